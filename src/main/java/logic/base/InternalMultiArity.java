package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

/**
 * Some formulas take several subformulas as arguments. Of course, this includes the special
 * (n = 2) case of binary connectives.
 * 
 * @see logic.base.InternalFormula
 */

public abstract class InternalMultiArity extends InternalFormula {
	
	/**
	 * Collection of subformulas in an array 
	 */
	final ArrayIF parts;

	public ArrayIF getParts() {
		return parts;
	}

	/**
	 * True as soon as any part mentions the variable, so an empty parts array gives false.
	 */
	public boolean containsVariable(Variable v) {
		int i;
		for (i = 0; i < parts.size(); i++)
			if (parts.get(i).containsVariable(v))
				return true;
		return false;
	}

	public abstract String gettexconn();

	public abstract String getconn(boolean uni);

	public abstract InternalFormula make(ArrayIF newparts);
	
	/**
	 * Returns false when this formula already evaluates to TRUE or FALSE, so a search never
	 * descends below a decided node. Otherwise the parts are tried in order and the first one that
	 * finds a split wins.
	 */
	public boolean findSplit(Interpretation I, SplitPointEvaluator splitPointEvaluator) throws NotWFFException {
		// First check if we are at a split point
		if (evaluate(I) != Truth.UNKNOWN)
			return false;
		// Just try on all operands
		int i;
		for (i = 0; i < parts.size(); i++)
			if (parts.get(i).findSplit(I, splitPointEvaluator))
				return true;
		return false;
	}

	/**
	 * Test if two formulas are built with the same top operator.
	 * If yes, check that their operands are identical. Note
	 * that this requires that commutativity is handled identically!!!
	 * 
	 * @param other The formula to compare to.
	 * @return 'true' if formulas are known to be identical. 'false' on uncertain answers.
	 */
	public boolean equals(Object other) {
		// Requires the same concrete class and equal parts in the same order, so two conjunctions
		// with their operands swapped compare as unequal.
		return other.getClass().equals(getClass())
			&& parts.equals(((InternalMultiArity)other).parts);
	}

	public boolean equals(InternalMultiArity other) {
		return other.getClass().equals(getClass())
			&& parts.equals(other.parts);
	}

	public void appendtex(StringBuffer s) {
		int i;
		boolean needparen;

		// An operand is parenthesised when its priority is not higher than this connective's, so
		// an equivalence kept as a part of an equivalence is told from a three-part one.
		// Connectives go between operands, so a single part prints with no connective at all.
		for (i = 0; i < parts.size(); i++) {
			needparen = getpri() >= parts.get(i).getpri();
			if (i != 0)
				s.append(gettexconn()).append("\n");
			if (needparen) s.append("(");
			parts.get(i).appendtex(s);
			if (needparen) s.append(")");
		}
	}

	public boolean containsComplex() {
		for (int i = 0; i < parts.size(); i++)
			if (parts.get(i).containsComplex())
				return true;
		return false;
	}

	protected InternalMultiArity() {
		parts = new ArrayIF();
	}

	protected InternalMultiArity(ArrayIF a) {
		parts = a;
	}

	/**
	 * Constructs a Formula with two parts
	 *
	 * @param p1 The first part
	 * @param p2 The second part
	 */
	public InternalMultiArity(InternalFormula p1, InternalFormula p2) {
		// This always builds a two-part formula; the order p1, p2 is kept in parts.
		parts = new ArrayIF();
		parts.add(p1);
		parts.add(p2);
	}
}
