/*
 * Lets a value term stand in a temporal position by reading its fixed-point values as integer time
 * indices. The constructor requires the term's top domain to be a fixed-point domain whose minimum
 * is zero and which has no decimals, so each value index is a time point from 0 up to the domain
 * maximum. Every evaluation needs an Interpretation. Any other ConstantEvaluator either gets an
 * exception or the whole domain range as its answer.
 */
package logic.time;

import java.util.List;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.semantics.fixedpoint.FixedPointValue;
import logic.semantics.fixedpoint.FixedPointValueDomain;
import logic.value.IntervalValueSet;
import logic.value.Value;
import logic.value.ValueTerm;

import util.BooleanIntervalMap;

public final class TemporalValue extends TemporalTerm {

    private final ValueTerm value;
    /**
     * Domain maximum captured at construction. evalmax falls back to it when the term is not
     * well-formed under the interpretation.
     */
    private final int dommax;
    /**
     * One exception instance is created per object and rethrown each time evaluation cannot yield
     * a single value.
     */
    private final MultipleValuesTimeException mvte = new MultipleValuesTimeException("Can't evaluate a temporal value term");

    @Override
    public boolean containsVariable(Variable var) { return value.containsVariable(var); }

    @Override
    public boolean containsMaxocc() { return false; }

    @Override
    public void addValueVariables(ArrayVV set) { value.addValueVariables(set); }

    @Override
    public void addTemporalVariables(ArrayTV set) {}

    @Override
    public int evaluate(ConstantEvaluator engine) throws NotWFFException, MultipleValuesTimeException {
        if (!(engine instanceof Interpretation)) throw mvte;
        // Each method passes its own fixed call id. A null result means the term has no single
        // value under this interpretation.
        Value val = value.evalvalue(-6111,(Interpretation)engine);
        if (val == null) throw mvte;
	    // The fixed-point value's index is returned directly as the time point.
	    return ((FixedPointValue)val).getindex();
    }

    @Override
    public BooleanIntervalMap evalset(ConstantEvaluator engine) throws NotWFFException {
        // Without an interpretation, the answer is the set the top domain gives for getSet(true),
        // not a narrowed one.
        if (!(engine instanceof Interpretation))
            return ((IntervalValueSet)value.getTopDomain().getSet(true)).getset();
        else return ((IntervalValueSet)value.evalvalues(-6211,(Interpretation)engine,value.getTopDomain())).getset();
    }

    @Override
    public int evalmax(ConstantEvaluator engine) throws NotWFFException {
        // With no interpretation, the bound is the largest index of the domain. For example, a
        // domain of size 11 gives 10.
        if (!(engine instanceof Interpretation)) return value.getTopDomain().size()-1;
        try {
            // Uses the last index in the candidate set. If the term is not well-formed here, the
            // domain maximum from construction is used, so the result stays an upper bound.
            return ((IntervalValueSet)value.evalvalues(-6311,(Interpretation)engine,value.getTopDomain())).getset().lasttrueindex();
        } catch (NotWFFException nwffe) {
            return dommax;
        }
    }

    @Override
    public int evalmin(ConstantEvaluator engine) throws NotWFFException {
        if (!(engine instanceof Interpretation)) return 0;
        try {
            // Uses the first index in the candidate set. The failure fallback 0 is the domain
            // minimum the constructor enforces.
            return ((IntervalValueSet)value.evalvalues(-6411,(Interpretation)engine,value.getTopDomain())).getset().firsttrueindex();
        } catch (NotWFFException nwffe) {
            return 0;
        }
    }

    @Override
    public boolean findSplit(Interpretation i, SplitPointEvaluator spe) throws NotWFFException {
        return value.findSplit(i,spe,-6511,false);
    }

    @Override
    public TemporalTerm substitute(Substitution s) {
        ValueTerm vt = (ValueTerm)(value.substitute(s));
        // Returning this when the substitution leaves the term unchanged avoids building an equal
        // copy.
        return (vt==value) ? (this) : (new TemporalValue(vt));
    }

    @Override
    public boolean equals(Object o) { return (o instanceof TemporalValue && ((TemporalValue)o).value.equals(value)); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString(boolean isunicode) { return value.toString(isunicode); }

    @Override
    public void appendtex(StringBuffer sb) { value.appendtex(sb); }

    @Override
    public void addTerms(boolean positive, List trueTerms, List falseTerms) {
        if (positive) {
            trueTerms.add(this);
        } else {
            falseTerms.add(this);
        }
    }

    @Override
    public void addEvaluationDescriptions(StringBuffer sb, int spaces, int numspaces, Interpretation i, boolean isunicode) throws NotWFFException {
        for (int count = 0 ; count < spaces ; count ++) sb.append(" ");
        sb.append("Temporal value: "+toString(isunicode));
        sb.append(" -- value: "+evalset(i));
        sb.append("\n");
    }

    public TemporalValue(ValueTerm val) {
        // The cast fails for any domain that is not a FixedPointValueDomain. The checks below
        // reject a nonzero minimum or any decimals, so that indices count from 0 in whole steps.
        FixedPointValueDomain dom = (FixedPointValueDomain)val.getTopDomain();
        value = val;
        dommax = dom.getMax();

        if (dom.getMin() != 0) throw new IllegalArgumentException("Min(domain) must be zero");
        if (dom.getDecimals() != 0) throw new IllegalArgumentException("Decimals(domain) must be zero");
    }
}
