package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

/**
 * Negation description and handling. 
 * 
 * @see logic.base.InternalFormula
 */

public final class InternalNegation extends InternalFormula {
	private final InternalFormula right;

	public InternalFormula getRight() {
		return right;
	}

	public boolean containsVariable(Variable v) {
		return (right.containsVariable(v));
	}

	public boolean findSplit(Interpretation I, SplitPointEvaluator splitPointEvaluator) throws NotWFFException {
		return (right.findSplit(I, splitPointEvaluator));
	}

	/**
	 * Three-valued negation: TRUE and FALSE swap, and UNKNOWN stays UNKNOWN.
	 */
	public Truth evaluate(Interpretation I) throws NotWFFException {
		Truth rval;

		rval = right.evaluate(I);
		if (rval == Truth.TRUE)
			return Truth.FALSE;
		if (rval == Truth.FALSE)
			return Truth.TRUE;
		return Truth.UNKNOWN;
	}

	public boolean evaluateSimple(Interpretation I) throws NotWFFException, MultipleValuesTimeException {
		return !right.evaluateSimple(I);
	}

	public boolean apply(Interpretation I, boolean TorF)
	throws ContradictionException, NotWFFException {
		// Asserting the negation with a given value is the same as asserting the operand with the
		// opposite value.
		return (right.apply(I, !TorF));
	}

	/**
	 * Negation binds tighter than the connectives, so its operand is parenthesised only when its
	 * own priority is lower than 1000.
	 */
	public int getpri() { return 1000; }

	/**
	 * Test if two formulas are built with the same top operator.
	 * If yes, check that their operands are identical. Note
	 * that this requires that commutativity is handled identically!!!
	 * 
	 * @param other The formula to compare to.
	 * @return 'true' if formulas are known to be identical. 'false' on uncertain answers.
	 */
	public boolean equals(Object other) {
		// Two negations are equal when their operands are equal.
		return other instanceof InternalNegation && equals((InternalNegation) other);
	}
	
	public boolean equals(InternalNegation other) {
		return right.equals(other.right);
	}
	
	public void appendtex(StringBuffer s) {
		boolean needparen;
		needparen = getpri() > right.getpri();
		s.append("\\neg ");
		if (needparen) s.append("(");
		right.appendtex(s);
		if (needparen) s.append(")");
	}

	/**
	 * Negating a negation gives back its operand, so a double negation disappears without a new
	 * node.
	 */
	public InternalFormula inegated() {
		return right;
	}

	public InternalFormula simplified() {
		// The operand is simplified first and then negated through inegated, so the operand's own
		// negation rules decide the resulting shape.
		return right.simplified().inegated();
	}

	public Object accept(LogicFormulaVisitor visitor, Object extra) {
		return visitor.visit(this, extra);
	}
	
	public boolean containsComplex() {
		return right.containsComplex();
	}

	public InternalNegation(InternalFormula operand) {
		right = operand;
	}
}
