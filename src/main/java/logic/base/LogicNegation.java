/*
 * Negation node around one formula. The polarity-dependent queries, isBalanced and
 * getNegativeOcclusion, flip the negated flag before forwarding to the operand. Variable lookup,
 * isStatic and occlusion intervals forward unchanged. The negated() method returns the operand
 * itself, so negating a negation yields the inner formula.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;

/**
 * Logic representation of negation {@code !f}.
 */
public final class LogicNegation extends LogicFormula
{
  /** The negated formula */
  private final LogicFormula right;

  public LogicFormula getRight() {
    return right;
    }

  public int getpri() {
    return 1000;
    }

  public boolean equals(Object o) {
    return o instanceof LogicNegation
        && right.equals(((LogicNegation) o).right);
    }

  public boolean equals(LogicNegation c) {
    return right.equals(c.right);
  }

    public void appendtex(StringBuffer out) {
        // Parenthesize the operand if it binds weaker than the negation
        boolean cb = getpri()>right.getpri();

        out.append("\\neg ");
        if (cb) out.append("(");
        right.appendtex(out);
        if (cb) out.append(")");
    }

  public LogicFormula negated() {
    return right;
  }

@Override
public boolean containsVariable(Variable var) {
	return right.containsVariable(var);
}

@Override
public boolean isStatic() {
	return right.isStatic();
}

@Override
public boolean isBalanced(boolean negated) {
	// Flipping at each level means !!f asks f with the original flag.
	return right.isBalanced(!negated);
}

@Override
public LogicFFF getNegativeOcclusion(boolean negated) {
    return right.getNegativeOcclusion(!negated);
}

@Override
public void addOcclusionIntervals(Set occlpoints, ArrayVar env) {
   // Passed through unchanged, since this method takes no polarity flag to flip.
   right.addOcclusionIntervals(occlpoints, env);	
}

    public Object accept (LogicFormulaVisitor v, Object arg) {
        return v.visit(this,arg);
    }


    public LogicNegation(LogicFormula right) {
    this.right = right;
  }

}
