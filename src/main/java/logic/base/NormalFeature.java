package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.value.DomainHasValueArray;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/** Normal features are defined by formulas, the other features are time features (timelines).
 */

public abstract class NormalFeature extends Feature
{
    /**
     * Indexed by argument position; the length of this array is the arity, so sorts[i] is the
     * domain of argument i.
     */
    public final ValueDomain[] sorts;
    public final int arity;
    
    /** does the feature selector need to be displayed explicitly no matter what?
     */

    public boolean singledisplay;

    /** should the feature be displayed at all?
     */

    public boolean show;

    /** does the feature have a fault variable associated with it?
     */

    public boolean fault;

    /** splitting heuristics are used to determine which of several comparable split points
     * to choose. The higher the splitting priority, the more likely it is to be chosen
     */

    public int splitpri;

    /** If the feature always occurs positively on DomainHasValueArrays from occurrences,
     * then the number of occurrences of the past fluent can be reduced to two copies of
     * the occurrence, one for len=0 and one for len=1. We call such features 'cut-down
     * past features', or just 'cut parents' or 'cut features'.
     */

    public boolean cut;

    /** A feature is 'semi' dynamic if it is neither static by itself nor in conjunction
     * with a cut.
     */

    public boolean semidynamic;

    /** whether this feature is injective, that is, whether for two different value sequences
     * or values, the result is always different.
     */

    public boolean injective;

    // ------------------------------------------------------
    

    public boolean equals(Object o)
    { return  o instanceof NormalFeature && symbol.equals(((NormalFeature) o) . symbol); }

    /**
     * Overload picked at compile time when the static type is NormalFeature; it agrees with
     * equals(Object) and hashCode, all keyed on the symbol alone.
     */
    public boolean equals(NormalFeature o)
    { return symbol.equals(o.symbol); }

    public boolean isCut()
    { return cut; }

    public boolean isSemidynamic()
    { return semidynamic; }

    // ------------------------------------------------------

    public abstract Value evalvalue_feature(int time, Interpretation ip, HasValue[] parameters)
	throws NotWFFException, NegativeTimeException;

    /**
     * Builds a fresh set in the requested domain on every call, so the caller may keep or change
     * it.
     */
    public ValueSet evalvalues_feature(int time, Interpretation ip, HasValue[] parameters, ValueDomain vd)
	throws NotWFFException, NegativeTimeException
    {
	ValueSet result = vd.getSet(false);
	addvalues_feature(result, time, ip, parameters);
	return result;
    }

    protected abstract void addvalues_feature(ValueSet result, int time, Interpretation ip, HasValue[] parameters)
	throws NotWFFException, NegativeTimeException;

    /**
     * Tries an exact evaluation of the parameter set first; if that gives null, an overestimate is
     * used and the interpretation is flagged for another pass, since the result may narrow later.
     */
    public boolean restrict_feature(DomainHasValueArray parameters, boolean valid, int time, Interpretation ip, NormalFeatureExpression offender)
	throws ContradictionException, NotWFFException, MultipleValuesTimeException
    {
	ValueSet vs = parameters.evalset_exact(time,valid,ip);
	if(vs != null)
	    return restrict_feature(vs,time,ip,offender);
	
	ip.applyAgain = true;
	vs = parameters.evalset_overestimate(time,valid,ip);
	return restrict_feature(vs,time,ip,offender);
    }

 
    /**
     * Returns false in every case; the work is done by throwing or by setting applyAgain. A subset
     * needs no more work, a disjoint set is a contradiction, and a partial overlap asks for
     * another pass.
     */
    public boolean restrict_feature(ValueSet vs, int time, Interpretation ip, NormalFeatureExpression offender)
	throws ContradictionException, NotWFFException
    {
	ValueSet res = offender.evalvalues(time,ip, vs.getDomain());
	if(res.subset(vs))
	    return false;

	if(res.disjoint(vs))
	    throw new HoldsContradictionException(offender, null, true, Truth.UNKNOWN, time, time, res, null, vs, ip, domain);

	ip.applyAgain = true;
	return false;
    }

  
    /**
     * valid means the expression must equal val, otherwise it must differ. A singleton result
     * decides this now; a larger set containing val is still open, so another pass is requested.
     */
    public boolean restrict_feature(Value val, boolean valid, int time, Interpretation ip, NormalFeatureExpression offender)
	throws ContradictionException, NotWFFException
    {
	ValueSet res = offender.evalvalues(time,ip, val.getTopDomain());

	if(res.singleton())
	    {
		// The only possible value is val, which contradicts a required inequality.
		if(res.contains(val))
		    if(valid) return false;
		    else
			    throw new HoldsContradictionException(offender, null, valid, Truth.UNKNOWN, time, time, res, null, domain.getSet(val), ip, domain);
		
		// The only possible value is some other value, which contradicts a required equality.
		if(valid)
		    throw new HoldsContradictionException(offender, null, valid, Truth.UNKNOWN, time, time, res, null, domain.getSet(val), ip, domain);
		
		return false;
	    }

	if(res.contains(val))
	    {
		ip.applyAgain = true;
		return false;
	    }

	// val is not even possible, so a required equality fails at once.
	if(valid)
	    throw new HoldsContradictionException(offender, null, valid, Truth.UNKNOWN, time, time, res, null, domain.getSet(val), ip, domain);
	
	return false;
    }


    public abstract boolean findSplit_feature(Interpretation ip, SplitPointEvaluator spe, int time, NormalFeatureExpression offender) 
	throws NotWFFException;

    public abstract  Value tryevalconstant_feature(ScenarioContext ctx, HasValue[] parameters)
	throws NotWFFException;


    /**
     * Hashes on the symbol so that it agrees with both equals overloads.
     */
    public int hashCode() { return symbol.hashCode(); }
    public String toString() { return symbol; }
    public void appendto(StringBuffer sb) { sb.append(symbol); }

    public void appendTexSymbolArgsDomain(StringBuffer sb)
    {
	appendTexSymbol(sb);
	if(arity != 0)
	    {
		sb.append("(");
		for(int i = 0; i < arity; ++i)
		    {
			// The TeX penalty discourages a line break between arguments.
			if(i != 0) sb.append(",\\penalty1000 ");
			sorts[i].appendTexSymbol(sb);
		    }
		sb.append(")");
	    }
	sb.append(" : ");
	domain.appendTexSymbol(sb);
    }

    public String nameAndArgsString(boolean texp)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(symbol);
	if(arity != 0)
	    {
		sb.append("(");
		for(int i = 0; i < arity; ++i)
		    {
			if(i != 0) sb.append(", ");
			sb.append(sorts[i].toString(texp));
		    }
		sb.append(")");
	    }
	sb.append(": ").append(domain.domainNameString());
	return sb.toString();
    }

    public abstract boolean isReassignable();

    public NormalFeature(String symbol, ValueDomain[] sorts, ValueDomain vd)
    {
	super(symbol, vd);
	this.show = false;
	this.singledisplay = false;
	this.fault = false;
	this.arity = sorts.length;
	this.sorts = sorts;
	// Default splitting priority; a higher value makes this feature more likely to be chosen among
	// comparable split points.
	splitpri = 1024;
	cut = false;
	semidynamic = false;
	injective = false;
    }
}
