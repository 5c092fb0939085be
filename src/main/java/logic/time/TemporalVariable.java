/*
 * Implements a time variable that holds an integer binding and can be stepped through a range of
 * time points. getCanonical keeps one instance per symbol in each ScenarioContext, which is why
 * equality is identity. A negative binding means unbound, and every evaluate method then throws
 * UnboundVariableException. A loop runs initloop, then moreloop and steploop until moreloop is
 * false, then stoploop. The upper bound is held in maxtime and is inclusive.
 */
package logic.time;

import java.util.List;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.TexTools;
import logic.base.UnboundVariableException;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;

import util.BooleanIntervalMap;

public final class TemporalVariable extends TemporalTerm implements Variable {

    private final String symbol;
    private final String unicode;
    /**
     * Current time point. Any value below zero counts as unbound.
     */
    private       int    binding;
    /**
     * Inclusive upper bound for the running loop, set by either initloop.
     */
    private       int    maxtime = -1;

    private final ScenarioContext context;

    @Override
    public boolean containsVariable(Variable v) { return (this == v); }

    @Override
    public boolean containsMaxocc() { return false; }

    @Override
    public void addValueVariables(ArrayVV set) {}

    @Override
    public void addTemporalVariables(ArrayTV set) { if (!set.contains(this)) set.add(this); }

    @Override
    public int evaluate(ConstantEvaluator engine) throws NotWFFException {
        if (binding < 0) throw new UnboundVariableException("Can't evaluate unbound temporal variable: "+this);
        return binding;
    }

    @Override
    public BooleanIntervalMap evalset(ConstantEvaluator engine) throws NotWFFException {
        if (binding < 0) throw new UnboundVariableException("Can't evaluate unbound temporal variable: "+this);
        // Builds the singleton set holding only the bound time point.
        BooleanIntervalMap result = new BooleanIntervalMap(binding,false);
        result.add(binding);
        return result;
    }

    @Override
    public int evalmax(ConstantEvaluator engine) throws NotWFFException {
        if (binding < 0) throw new UnboundVariableException("Can't evaluate unbound temporal variable: "+this);
        return binding;
    }

    @Override
    public int evalmin(ConstantEvaluator engine) throws NotWFFException {
        if (binding < 0) throw new UnboundVariableException("Can't evaluate unbound temporal variable: "+this);
        return binding;
    }

    /**
     * Looking up the symbol before inserting makes later calls with the same symbol return the
     * same object. Identity-based equals and containsVariable depend on this.
     */
    public static TemporalVariable getCanonical(String sym, ScenarioContext con) {
        TemporalVariable result = (TemporalVariable)(con.temporalvariables.get(sym));
        if (result == null) {
            result = new TemporalVariable(sym,con);
            con.temporalvariables.put(sym,result);
        }
        return result;
    }

    @Override
    public boolean findSplit(Interpretation i, SplitPointEvaluator spe) throws NotWFFException { return false; }

    @Override
    public TemporalTerm substitute(Substitution s) { return (TemporalTerm)(s.result(this)); }

    @Override
    public boolean equals(Object o) { return (this == o); }

    /**
     * Hashing the symbol is consistent with identity equality, since equal objects are the same
     * object.
     */
    @Override
    public int hashCode() { return symbol.hashCode(); }

    @Override
    public String toString(boolean useunicode) { return (useunicode ? unicode : symbol); }

    @Override
    public String getName() { return symbol; }

    public void bind(int i) { binding = i; }

    public int getBinding() { return binding; }

    @Override
    public void appendtex(StringBuffer sb) { TexTools.appendLettersDigitsPrimeTex(symbol,sb); }

    @Override
    public void initloop() {
        // Covers every time point from 0 through context.maxtime+1 inclusive. With maxtime 9, the
        // loop visits 0 to 10, eleven values.
        binding = 0;
        maxtime = context.maxtime+1;
    }

    public void initloop(ConstantEvaluator engine, TemporalInterval ti) throws MultipleValuesTimeException, NotWFFException {
        // An excluded start moves the first point up by one. An excluded end moves the last point
        // down by one, and an infinite end is capped at context.maxtime+1.
        int tmpmin = ti.start.evaluate(engine) + ((ti.startIncluded) ? 0 : 1);
        int tmpmax = (ti.end instanceof TemporalInfinity) ? context.maxtime+1 : ti.end.evaluate(engine) + ((ti.endIncluded) ? 0 : -1);
        // Only a non-empty range is clamped to context.maxtime+1, and never below its start. With
        // maxtime 9: (3,20] gives 4 to 10. [15,20] gives tmpmax 10, raised back to 15, so there is
        // one pass at 15. [5,2] stays empty and moreloop is false at once.
        if ((tmpmin <= tmpmax) && (tmpmax > context.maxtime+1)) {
            tmpmax = context.maxtime+1;
            if (tmpmax < tmpmin) tmpmax = tmpmin;
        }
        binding = tmpmin;
        maxtime = tmpmax;
    }

    @Override
    public void steploop() { ++binding; }

    @Override
    public boolean moreloop() { return (binding <= maxtime); }

    /**
     * Marking the variable unbound makes any evaluation after the loop throw instead of reading
     * the last time point.
     */
    @Override
    public void stoploop() { binding = -1; }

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
        sb.append("Temporal variable: "+toString(isunicode));
        sb.append(" -- value: "+binding);
        sb.append("\n");
    }

    private TemporalVariable(String s, ScenarioContext con) {
        symbol  = s;
        context = con;
        unicode = TexTools.getLettersDigitsPrimeUnicode(symbol);
    }

}
