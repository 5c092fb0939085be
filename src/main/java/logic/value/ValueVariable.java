/*
 * A named placeholder for a domain value that gets its value from a mutable binding rather than
 * from an interpretation. Evaluation and restriction delegate to the bound value and throw an
 * unbound-variable exception when there is none. The loop methods let a caller enumerate the
 * domain's values in index order: initloop, then moreloop with steploop, then stoploop.
 * getCanonical keeps one instance per name and domain, which matters because equality is identity.
 */
package logic.value;

import java.util.Set;

import logic.base.ContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.TexTools;
import logic.base.UnboundVariableException;
import logic.base.Variable;
import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

public class ValueVariable implements ValueTerm,  Variable, HasDomain
{
	private final String symbol;
	private final String unicode;
	private final ValueDomain domain;

	/**
	 * Returns the variable named name in dom, creating and registering it if needed
	 */
	public static ValueVariable getCanonical(String name, ValueDomain dom)
	{
		// Variables are cached in the domain's valuevariables map, so asking again for a name
		// returns the same object.
		ValueVariable vv = (ValueVariable) dom.valuevariables.get(name);
		if (vv != null)
		{
			return vv;
		}
		// Normal domains get the subclass that loops over the domain's looparray; other domains
		// use domain.get.
		vv = (dom instanceof NormalValueDomain)
				? new NormalValueVariable(name, (NormalValueDomain) dom)
				: new ValueVariable(name, dom);
		dom.valuevariables.put(name, vv);
		return vv;
	}

	public final ValueDomain getDomain() {
		return domain;
	}

	public final ValueDomain getTopDomain() {
		return domain;
	}

	public final boolean belongsTo(ValueDomain dom) {
		return dom.isParentOf(domain);
	}

	public final boolean containsVariable(Variable v) {
		return this == v;
	}

	public final void addValueVariables(ArrayVV vv) {
		// Keeps vv free of duplicates when a variable occurs several times in a term.
		if (!vv.contains(this)) {
			vv.add(this);
		}
	}

	public final void addOccurringTimeFEs(TemporalTerm root, Set tfset) {
	}

	public final Value evalvalue(int time, Interpretation interp) throws UnboundVariableException {
		if (binding == null) {
			// Evaluation needs a binding, set by bind, rebind or the loop methods.
			throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
		}
		return binding;
	}

	public final ValueSet evalvalues(int time, Interpretation interp, ValueDomain dom) throws UnboundVariableException {
		if (binding == null) {
			throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
		}
		return binding.evalvalues(time, interp, dom);
	}

	public final void addvalues(ValueSet vs, int time, Interpretation interp) throws UnboundVariableException {
		if (binding == null) {
			throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
		}
		vs.add(binding);
	}

	/**
	 * Restricts the bound value to be equal (yes) or not equal (!yes) to v
	 * @throws UnboundVariableException
	 */
	public final boolean restrict(Value v, boolean yes, int time, Interpretation interp)
			throws ContradictionException, NotWFFException, MultipleValuesTimeException {
		if (binding == null) {
			throw new UnboundVariableException("Can't restrict unbound value variable: " + this);
		}
		// Restricting a variable restricts whatever it is bound to. A bound ValueConstant narrows
		// its restriction set, while a plain Value only checks.
		return binding.restrict(v, yes, time, interp);
	}

	/**
	 * Restricts the bound value to the values of vs
	 * @throws UnboundVariableException
	 */
	public final boolean restrict(ValueSet vs, int time, Interpretation interp)
			throws ContradictionException, NotWFFException, MultipleValuesTimeException {
		if (binding == null) {
			throw new UnboundVariableException("Can't restrict unbound value variable: " + this);
		}
		return binding.restrict(vs, time, interp);
	}

	public final HasValue substitute(Substitution bind) {
		return (HasValue) bind.result(this);
	}

	/**
	 * Additional interface methods
	 */
	public final boolean findSplit(Interpretation interp, SplitPointEvaluator s, int flags, boolean background) { return false; }

	public final boolean equals(Object o) {
		return this == o;
	}

	/**
	 * The hash comes from the symbol. Since equality is identity, same-named variables in
	 * different domains share a hash but are unequal.
	 */
	public final int hashCode() {
		return hashcode;
	}

	public final String toString() {
		return toString(false);
	}

	public final String toString(boolean unicode) {
		return (unicode ? this.unicode : symbol);
	}

	public final String getName() {
		return symbol;
	}

	public final void appendtex(StringBuffer sb)
	{
		TexTools.appendLettersDigitsPrimeTex(symbol, sb);
	}

	public final HasValue toLSD() {
		return this;
	}

	public final HasValue toLFL(ScenarioContext sc, ArrayVar args) {
		return this;
	}

	public final HasValue toInternal(ScenarioContext sc, ArrayVar arg) {
		return this;
	}

	public final void addEvaluationDescriptions(StringBuffer sb, int indent, int left, int width, Interpretation interp, ValueDomain dom) throws NotWFFException {
		for (int j = 0; j < indent; j++) {
			sb.append(" ");
		}
		sb.append("Value variable: " + this + " -- value: " + binding + "\n");
	}

	public void initloop() {
		// Enumeration starts at index 0.
		loopbinding = 0;
		binding = domain.get(loopbinding);
	}

	/**
	 * Past the last index the binding becomes null. For a domain of size 3, steps reach indices 1
	 * and 2; the next step reaches 3, which is not below loopmax, so the binding is null and
	 * moreloop turns false.
	 */
	public void steploop() {
		loopbinding++;
		binding = (loopbinding<loopmax ? domain.get(loopbinding) : null);
	}

	public final boolean moreloop() {
		return loopbinding < loopmax;
	}

	public final void stoploop() {
		// Ends an enumeration by leaving the variable unbound.
		binding = null;
	}

	public final void bind(Value v) {
		binding = v;
	}

	public final Value tryevalconstant(ScenarioContext sc) throws NotWFFException {
		// A variable has no constant value on its own, so null is returned instead of a value.
		return null;
	}

	public final Value getBinding() {
		return binding;
	}

	/**
	 * Unlike bind, this also moves the loop position to the value's index, so a following steploop
	 * continues after it. Null leaves the position unchanged.
	 */
	public final void rebind(Value v) {
		binding = v;
		if (binding != null) {
			loopbinding = binding.getindex(domain);
		}
	}

	/**
	 * The current value, or null when unbound; package-visible so the subclass loop methods can
	 * set it.
	 */
	Value binding;
	/**
	 * Index of the current loop value within the domain.
	 */
	int loopbinding;
	/**
	 * The domain size taken at construction bounds the loop.
	 */
	private final int loopmax;
	private final int hashcode;

	ValueVariable(String name, ValueDomain dom) {
		symbol = name;
		domain = dom;
		loopmax = domain.size();
		unicode = TexTools.getLettersDigitsPrimeUnicode(symbol);
		hashcode = symbol.hashCode();
	}

	/**
	 * Reads loop values from the domain's looparray instead of calling domain.get; moreloop and
	 * loopmax are inherited.
	 */
	public static final class NormalValueVariable extends ValueVariable {
		private final Value[] looparray;

		public void initloop() {
			loopbinding = 0;
			binding = looparray[0];
		}

		public void steploop() {
			// Pre-increments, so the position moves to the next index before that value is read.
			binding = looparray[++loopbinding];
		}

		NormalValueVariable(String name, NormalValueDomain dom) {
			super(name, dom);
			// Holds a reference to the domain's array; the array is not copied.
			looparray = dom.looparray;
		}
	}

}
