/*
 * Wraps one fluent formula as a goal atom. Variable lookup, equality and TeX output forward to the
 * wrapped formula. The occlusion and balance queries return constants and never look at it.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;

/**
 * Logic representation of the atom {@code goal(fluentformula)}.
 **/
public final class LogicGoal extends LogicFormula {
  private final FluentFormula  goal;

  @Override
  public boolean containsVariable(Variable var) {
    return goal.containsVariable(var);
  }

  @Override
  public int getpri() {
    // Returns MAXPRI, the same priority the Holds atoms return.
    return MAXPRI;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LogicGoal 
        && goal.equals(((LogicGoal) o).goal);
  }

  public boolean equals(LogicGoal g) {
    return goal.equals(g.goal);
  }

  public FluentFormula getGoal() {
    return goal;
  }

//Constructor
  public LogicGoal(FluentFormula goal) {
    this.goal = goal;
    }

  @Override
  public void appendtex(StringBuffer out) {
   out.append("\\textsf{goal}(");

   goal.appendtex(out);
   out.append(")");
  }

  @Override
  public boolean isStatic() {
    return true;
  }

@Override
public boolean isBalanced(boolean negated) {
    // Returns true whatever the polarity flag.
    return true;
}

@Override
public LogicFFF getNegativeOcclusion(boolean negated) {
    // Returns null for either polarity.
    return null;
}

/**
 * Adds nothing to occlpoints.
 */
@Override
public void addOcclusionIntervals(Set occlpoints, ArrayVar env) {
}


@Override
public Object accept(LogicFormulaVisitor v, Object arg) {
    return v.visit(this, arg);
}

  
}
