package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.ProgramError;

/**
 * For data and operations on quantifiers.
 *
 * @see logic.base.InternalFormula
 */
public class InternalQuantified extends InternalFormula {

	/**
	 * The quantified variable
	 */
	final Variable variable;

	/**
	 * The kind of quantifier, UNIVERSAL or EXISTENTIAL.
	 */
	final int kind;

	/**
	 * The right side formula.
	 */
	final InternalFormula right;

	public boolean containsVariable(Variable v) {
		return (variable == v || right.containsVariable(v));
	}

	public int getpri() { return MAXPRI; }

	public InternalFormula getRight() {
		return right;
	}

	public int getKind() {
		return kind;
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * UNIVERSAL loops over the values of the variable like a conjunction and stops at the first
	 * FALSE. Any other kind loops like a disjunction and stops at the first TRUE. An UNKNOWN only
	 * takes effect once the loop is over without a decisive value. stoploop runs on every exit
	 * path, so the variable's loop state is always closed.
	 */
	public Truth evaluate(Interpretation I) throws NotWFFException {
		Truth rval;
		boolean unknown = false;

		if (kind == UNIVERSAL) {
			variable.initloop();
			while (variable.moreloop()) {
				rval = right.evaluate(I);
				if (rval == Truth.UNKNOWN)
					unknown = true;
				else if (rval == Truth.FALSE) {
					variable.stoploop();
					return rval;
				}
				variable.steploop();
			}
			variable.stoploop();
			return (unknown) ? Truth.UNKNOWN : Truth.TRUE;
		} // universal
		else {
			variable.initloop();
			while (variable.moreloop()) {
				rval = right.evaluate(I);
				if (rval == Truth.UNKNOWN)
					unknown = true;
				else if (rval == Truth.TRUE) {
					variable.stoploop();
					return rval;
				}
				variable.steploop();
			}
			variable.stoploop();
			return (unknown) ? Truth.UNKNOWN : Truth.FALSE;
		}
	} // evaluate

	public boolean evaluateSimple(Interpretation I)
			throws NotWFFException, MultipleValuesTimeException {
		if (kind == UNIVERSAL) { // universal
			variable.initloop();
			while (variable.moreloop()) {
				if (!right.evaluateSimple(I)) {
					variable.stoploop();
					return false;
				}
				variable.steploop();
			}
			variable.stoploop();
			return true;
		} // universal
		else {
			variable.initloop();
			while (variable.moreloop()) {
				if (right.evaluateSimple(I)) {
					variable.stoploop();
					return true;
				}
				variable.steploop();
			}
			variable.stoploop();
			return false;
		}
	} // evaluateSimple

	public boolean apply(Interpretation I, boolean TorF)
			throws ContradictionException, NotWFFException {
		boolean changed;

		if (kind == UNIVERSAL) { // Universal
			changed = false;
			if (TorF) {
				for (variable.initloop(); variable.moreloop(); variable.steploop())
					changed |= right.apply(I, true);
				variable.stoploop();
			} else {
				Truth res = this.evaluate(I);
				if (res == Truth.TRUE)
					throw new FormulaContradictionException(TorF,
							"Can't change the value of formula\n", this, I);
				else if (res == Truth.FALSE)
					changed = false; // I is ready
				else {
					// Can't handle it. Some subformula must change
					changed = false;
					I.applyAgain = true;
				}
			}
			return changed;
		} // universal
		else {
			changed = false;
			if (TorF) {
				Truth res = this.evaluate(I);
				if (res == Truth.FALSE)
					throw new FormulaContradictionException(TorF,
							"Can't change the value of formula\n", this, I);
				else if (res == Truth.TRUE)
					changed = false; // I is ready
				else {
					// Can't handle it. Some subformula must change
					changed = false;
					I.applyAgain = true;
				}
			} else {
				for (variable.initloop(); variable.moreloop(); variable.steploop())
					changed |= right.apply(I, false);
				variable.stoploop();
			}
			return changed;
		}
	} // apply

	/**
	 * The split search descends only while the quantified formula as a whole is still UNKNOWN.
	 */
	public boolean findSplit(Interpretation I, SplitPointEvaluator splitPointEvaluator) throws NotWFFException {
		if (kind == UNIVERSAL) { // universal
		    if (this.evaluate(I) != Truth.UNKNOWN)
		        return false;
			for (variable.initloop(); variable.moreloop(); variable.steploop())
				if (right.findSplit(I, splitPointEvaluator)) {
					variable.stoploop();
					return true;
				}
			variable.stoploop();
			return false;
		} // universal
		else {
		    if (this.evaluate(I) != Truth.UNKNOWN)
		        return false;			
			for (variable.initloop(); variable.moreloop(); variable.steploop())
				if (right.findSplit(I, splitPointEvaluator)) {
					variable.stoploop();
					return true;
				}
			variable.stoploop();
			return false;
		}
	} // split

	/**
	 * Test if two formulas are built with the same top operator.
	 * If yes, check that their operands are identical. Note
	 * that this requires that commutativity is handled identically!!!
	 * 
	 * @param other The formula to compare to.
	 * @return 'true' if formulas are known to be identical. 'false' on uncertain answers.
	 */
	public boolean equals(Object other) {
		return (other instanceof InternalQuantified) && equals((InternalQuantified) other);
	}

	public boolean equals(InternalQuantified other) {
		return variable.equals(other.variable)
				&& right.equals(other.right)
				&& kind == other.kind;
	}

	public void appendtex(StringBuffer s) {
		InternalFormula f;

		s.append(getKind() == UNIVERSAL ? "\\forall " : "\\exists ");
		getVariable().appendtex(s);
		// Directly nested quantifiers of the same kind print as one quantifier with a
		// comma-separated variable list. Any limited variable in the list is followed by its
		// interval.
		for (f = getRight(); f instanceof InternalQuantified
				&& ((InternalQuantified) f).getKind() == getKind();
				f = ((InternalQuantified) f).getRight()) {
			s.append(", ");
			((InternalQuantified) f).getVariable().appendtex(s);
			if (f instanceof InternalQuantifiedLimited) {
				s.append(" \\in ");
				((InternalQuantifiedLimited) f).interval.appendtex(s);
			}
		}
		s.append(" \\;[");
		f.appendtex(s);
		s.append("]");
	}

	/**
	 * Rebuilds a conjunction, disjunction or equivalence to match form. Any other connective is
	 * treated as a program error.
	 */
	protected InternalFormula makesame(InternalMultiArity form, ArrayIF b) {
		if (form instanceof InternalConjunction)
			return new InternalConjunction(b);
		if (form instanceof InternalDisjunction)
			return new InternalDisjunction(b);
		if (form instanceof InternalEquivalence)
			return new InternalEquivalence(b);
		throw new ProgramError("Can't happen: " + form);
	}

	public InternalFormula simplified() {
		InternalFormula n, m;
		InternalMultiArity mf;
		ArrayIF a;
		ArrayIF b;

		// Operands of a conjunction or disjunction that do not mention the variable are moved out
		// of the quantifier's scope. For example, forall x (A and P(x)) becomes A and forall x
		// P(x). If every operand moves out, the quantifier is dropped entirely.
		if (kind == UNIVERSAL) { // universally quantified
			m = right.simplified();
			if (m instanceof InternalMultiArity && !(m instanceof InternalEquivalence)) {
				mf = (InternalMultiArity) m;
				b = new ArrayIF(mf.parts);
				a = new ArrayIF();
				for (int i = 0; i < b.size(); i++)
					if (!b.get(i).containsVariable(variable)) { // Does not contain the variable
						a.add(b.get(i));
						b.remove(i);
						// Steps the index back after a removal, so the element that shifted into
						// slot i is still checked.
						i--;
					}
				if (a.size() > 0) { // contains something
					switch (b.size()) {
						case 0:
							n = null;
							break;
						case 1:
							n = b.get(0);
							break;
						default:
							n = makesame(mf, b);
							break;
					}
					if (n != null)
						a.add(new InternalQuantified(UNIVERSAL, variable, n));
					return makesame(mf, a);
				} else
					return new InternalQuantified(UNIVERSAL, variable, m);
			} //InternalMultiArity
			else if (!m.containsVariable(variable))
				return m;
			else
				return new InternalQuantified(UNIVERSAL, variable, m);
		} // universal
		else { // existentially quantified
			m = right.simplified();
			if (m instanceof InternalMultiArity && !(m instanceof InternalEquivalence)) {
				mf = (InternalMultiArity) m;
				b = new ArrayIF (mf.parts);
				a = new ArrayIF();
				for (int i = 0; i < b.size(); i++)
					if (!b.get(i).containsVariable(variable)) { // Does not contain the variable
						a.add(b.get(i));
						b.remove(i);
						i--;
					}
				if (a.size() > 0) {
					// contains something
					switch (b.size()) {
						case 0:
							n = null;
							break;
						case 1:
							n = b.get(0);
							break;
						default:
							n = makesame(mf, b);
							break;
					}
					if (n != null)
						a.add(new InternalQuantified(EXISTENTIAL, variable, n));
					return makesame(mf, a);
				} else
					return new InternalQuantified(EXISTENTIAL, variable, m);
			} // InternalMultiArity
			else if (!m.containsVariable(variable))
				return m;
			else
				return new InternalQuantified(EXISTENTIAL, variable, m);
		} // existentially quantified
	} // simplified

	public Object accept(LogicFormulaVisitor visitor, Object extra) {
		return visitor.visit(this, extra);
	}


	public boolean containsComplex() {
		return right.containsComplex();
	}

	/**
	 * Constructs a Quantified Formula
	 *
	 * @param kind  The internal kind, UNIVERSAL or EXISTENTIAL.
	 * @param v     The quantified variable
	 * @param right The right hand side formula
	 */
	public InternalQuantified(int kind, Variable v, InternalFormula right) {
		this.kind = kind;
		variable = v;
		this.right = right;
	}
}
