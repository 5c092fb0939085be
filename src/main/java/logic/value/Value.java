/*
 * Base for concrete values that stand for themselves: evaluating one returns it, substitution
 * leaves it unchanged, and it holds no variables or time terms. A fixed value cannot be narrowed.
 * The restrict methods therefore only check that the requested equality or membership already
 * holds. They return false when it does and throw a contradiction when it does not. Subclasses
 * supply printing, domain membership, format conversions and index lookup.
 */
package logic.value;

import java.util.Set;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

public abstract class Value implements ValueTerm
{
	/**
	 * Final so every value prints in its plain form by default; subclasses change output through
	 * toString(boolean).
	 */
	public final String toString()
	{
		return toString(false);
	}

	public abstract String toString(boolean unicode);
	public abstract void appendtex(StringBuffer sb);

	public abstract HasValue toLSD();
	public abstract HasValue toLFL(ScenarioContext sc, ArrayVar args);
	public abstract HasValue toInternal(ScenarioContext sc, ArrayVar args);

	public abstract void addEvaluationDescriptions(StringBuffer sb,int indent,int left,int width,Interpretation interp,ValueDomain dom) throws NotWFFException;

	public abstract ValueDomain getTopDomain();
	/**
	 * Interface methods
	 */

	public abstract boolean belongsTo(ValueDomain dom);

	public Value evalvalue(int time, Interpretation interp)	{ return this; }

	/**
	 * The set is built by dom, not by this value's own domain, so the result is expressed in the
	 * requested domain.
	 */
	public ValueSet evalvalues(int time, Interpretation interp, ValueDomain dom)
	{
		return dom.getSet(this);
	}

	public void addvalues(ValueSet vs, int time, Interpretation interp)
	{
		vs.add(this);
	}

	/**
	 * A fixed value never changes, so a pass returns false. Any other combination throws. For
	 * example, asking v1 to be not equal to v1 fails.
	 */
	public boolean restrict(Value v, boolean yes, int time, Interpretation interp) throws ContradictionException, NotWFFException
	{
		if(this.equals(v)==yes) return false;
		throw new GenericContradictionException(
			"Can't make "+this+(yes ? " equal to " : " not equal to " )+v);
	}

	public boolean restrict(ValueSet vs, int time, Interpretation interp) throws ContradictionException, NotWFFException
	{
		// A one-element set must hold exactly this value; any other single value is a
		// contradiction.
		if(vs.singleton())
		{
			if(vs.onlyvalue().equals(this)) return false;
			throw new GenericContradictionException("Can't make "+this+" equal to "+vs.onlyvalue());
		}
		if(vs.contains(this))
		{
			// The value lies in a larger set, so the check passes. The set is not narrowed, so
			// applyAgain is raised on the interpretation while false is still returned.
			interp.applyAgain = true;
			return false;
		}
		throw new GenericContradictionException("Can't make "+this+" a member of "+vs);
	}

	public HasValue substitute(Substitution bind) { return this; }
	public boolean containsVariable(Variable v) { return false; }
	public void addValueVariables(ArrayVV vv) {}
	public void addOccurringTimeFEs(TemporalTerm root, Set tfset) {}

	public abstract int getindex(ValueDomain vdom);
	public abstract void associate(int binding, NormalValueDomain nvd);

	/**
	 * A plain value has no choices left, so it never offers a split point.
	 */
	public boolean findSplit(Interpretation interp, SplitPointEvaluator se, int flags, boolean background)
	{
		return false;
	}

	public Value tryevalconstant(ScenarioContext sc) throws NotWFFException { return this; }

	public abstract String getName();
}
