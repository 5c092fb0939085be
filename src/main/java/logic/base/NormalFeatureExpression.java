/*
 * Applies a NormalFeature to an array of argument terms, forming a term whose value is looked up
 * through the feature. Evaluation, restriction, constant evaluation and split finding are
 * delegated to the feature's *_feature methods with the argument array, and restriction and
 * splitting pass this expression as the offender. The rewriting methods (ground, substitute,
 * toLSD, toLFL, toInternal) build a new expression over rewritten arguments. For non-timeline
 * features one scratch ValueSet is kept, and evalvalues refills it on each call for the feature's
 * own domain.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.HasValue;
import logic.value.HasValueArray;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.Pair;

public final class NormalFeatureExpression extends FeatureExpression
{
    public final HasValue[] parameters;
    public final NormalFeature feature;
    /**
     * Number of arguments, 0 when parameters is null.
     */
    final int size;

    /**
     * Scratch set reused by evalvalues for the feature's own domain; null for a TimelineFeature,
     * which never reaches the code that uses it.
     */
    final private ValueSet result;

    public boolean containsVariable(Variable v)
    { return parameters == null ? false : HasValueArray.containsVariable(parameters,v); }


    public ValueDomain getTopDomain()
    { return feature.domain; }

    public ValueDomain getDomain()
    { return feature.domain; }

    public boolean belongsTo(ValueDomain vd)
    { return vd.isParentOf(feature.domain); }


    public int arity()
    { return size; }

    public Value evalvalue(int time, Interpretation ip)
	throws NotWFFException
    {
	return feature.evalvalue_feature(time,ip,parameters);
    }

 
    public Value tryevalconstant(ScenarioContext ctx)
	throws NotWFFException
    {
	return feature.tryevalconstant_feature(ctx,parameters);
    }

   
    public ValueSet evalvalues(int time, Interpretation ip, ValueDomain vd)
	throws NotWFFException
    {
	// Timeline features, and any domain that is not the very same object as the feature's domain,
	// get a fresh set from the feature. Only the remaining case reuses the scratch set, so a set
	// returned below is overwritten by the next such call on this expression and must not be kept.
	if(feature instanceof TimelineFeature || vd != feature.domain)
	    return feature.evalvalues_feature(time,ip,parameters,vd);
	
	// Clearing is required because the set still holds the values from the previous call.
	result.clear();
	feature.addvalues_feature(result, time,ip, parameters);
	return result;
    }

    public void addvalues(ValueSet result, int time, Interpretation ip)
	throws NotWFFException
    {
	feature.addvalues_feature(result,time,ip, parameters);
    }
    

   
    public boolean restrict(DomainHasValueArray params, boolean valid, int time, Interpretation ip)
	throws ContradictionException, NotWFFException,
	MultipleValuesTimeException
    {
	return feature.restrict_feature(params,valid,time,ip,this);
    }

    public boolean restrict(Value val, boolean valid, int time, Interpretation ip)
	throws ContradictionException, NotWFFException,
	MultipleValuesTimeException
    {
	return feature.restrict_feature(val,valid,time,ip,this);
    }

    public boolean restrict(ValueSet vs, int time, Interpretation ip)
	throws ContradictionException, NotWFFException,
	MultipleValuesTimeException
    {
	return feature.restrict_feature(vs,time,ip,this);
    }


    public FeatureExpression ground(int time, Interpretation ip)
	throws NotWFFException
    {
	if(parameters == null) return this;
	// A null from HasValueArray.ground is passed on as null; an unchanged array (same reference)
	// gives back this expression, so callers can tell by identity that nothing was grounded.
	HasValue[] r = HasValueArray.ground(parameters, time, ip);
	if(r == null) return null;
	if(r == parameters) return this;
	return new NormalFeatureExpression(feature, r);
    }

  
    public HasValue toLSD()
    {
	// An argument-free expression is returned as is; otherwise a new expression is built even when
	// the converted arguments are unchanged.
	if(parameters == null) return this;
	return new NormalFeatureExpression(feature, HasValueArray.toLSD(parameters));
    }

  
    public HasValue toLFL(ScenarioContext ctx, ArrayVar vars)
    {
	if(parameters == null) return this;
	return new NormalFeatureExpression(feature, HasValueArray.toLFL(parameters,ctx,vars));
    }

    public HasValue toInternal(ScenarioContext ctx, ArrayVar vars)
    {
	if(parameters == null) return this;
	return new NormalFeatureExpression(feature, HasValueArray.toInternal(parameters, ctx, vars));
    }


   
    public boolean hasNakedFEArguments()
    {
	if(parameters == null) return false;
	for(int i = 0; i < size; ++i)
	    if(parameters[i] instanceof FeatureExpression)
		return true;
	return false;
    }

    public void addOccurringTimeFEs(TemporalTerm tt, Set result)
    {
	// The expression itself is recorded with the time term, then nested feature expressions inside
	// the arguments are collected under the same term.
	result.add(new Pair(tt,this));
	if(parameters != null)
	    for(int i = 0; i < size; ++i)
		parameters[i].addOccurringTimeFEs(tt,result);
    }

 
    public HasValue substitute(Substitution subst)
    {
	if(parameters == null) return this;
	HasValue[] r = HasValueArray.substitute(parameters, subst);
	if(r == parameters) return this;
	return new NormalFeatureExpression(feature, r);
    }

    public boolean equals(Object o)
    {
	if(!(o instanceof NormalFeatureExpression))
	    return false;
	NormalFeatureExpression e = (NormalFeatureExpression) o;
	// Features are compared by identity, not by symbol as NormalFeature.equals does; with size 0 a
	// null and an empty argument array count as equal.
	return
	    feature == e.feature && size == e.size &&
	    (size == 0 || HasValueArray.equals(parameters, e.parameters));
    }

    public boolean equals(NormalFeatureExpression e)
    {
	return
	    feature == e.feature && size == e.size &&
	    (size == 0 || HasValueArray.equals(parameters, e.parameters));
    }

    public String toString(boolean texp)
    {
	if(parameters == null) return feature.symbol;
	StringBuffer sb = new StringBuffer(feature.symbol+"(");
	for(int i = 0; i < size; ++i)
	    {
		if(i != 0) sb.append(", ");
		sb.append(parameters[i].toString(texp));
	    }
	return sb+")";
    }

    public void appendtex(StringBuffer s)
    {
	feature.appendTexSymbol(s);
	if(parameters != null)
	    {
		s.append("(");
		for(int i = 0; i < size; ++i)
		    {
			if(i != 0) TexTools.comma(s);
			parameters[i].appendtex(s);
		    }
		s.append(")");
	    }
    }



    /** Find split points for arguments and for fluent value itself
     */

    public boolean findSplit(Interpretation ip, SplitPointEvaluator spe, int time, boolean valueonly)
	throws NotWFFException
    {
	// look for split points in the arguments of the feature expression

	if(parameters != null)
	    if(HasValueArray.findSplit(parameters, ip, spe, time))
		return true;
	
	// if no splitting points were found in the arguments, look for split
        // points in the value of the fluent
	
	if(!valueonly)
	    return feature.findSplit_feature(ip, spe, time, this);

	return false;
    }

    public void addEvaluationDescriptions(StringBuffer sb, int indentation, int increment, int time, Interpretation ip, ValueDomain vd)
	throws NotWFFException
    {
	for(int i = 0; i < indentation; ++i) sb.append(" ");
	sb.append("Feature expression: "+this+" -- value: "+evalvalues(time, ip, vd) + "\n");
	if(parameters == null)
	    return;
	// Argument i is described against sorts[i], one indentation step deeper, so the argument array
	// must not be longer than sorts.
	for(int i = 0; i < parameters.length; ++i)
	    parameters[i].addEvaluationDescriptions(sb, indentation+increment, increment, time, ip, feature.sorts[i]);
    }

    

    public boolean isReassignable()
    { return feature.isReassignable(); }

    public void addValueVariables(ArrayVV result)
    {
	// Only direct arguments that are ValueVariables are added, each at most once; variables nested
	// inside argument terms are not collected here.
	if(parameters == null) return;
	int len = parameters.length;
	for(int j = 0; j < len; ++j)
	    if(parameters[j] instanceof ValueVariable)
		{
		    if(!result.contains((ValueVariable) parameters[j]))
			result.add((ValueVariable) parameters[j]);
		}
    }

    public Feature getFeature()
    { return feature; }

    public NormalFeatureExpression(NormalFeature feature, HasValue[] arguments)
    {
	// The hash is the feature's hash, so all expressions over one feature share a hash code, which
	// stays consistent with equals because equals requires the same feature.
	super(feature.hashCode());
	this.feature = feature;
	this.parameters = arguments;
	this.size = arguments == null ? 0 : arguments.length;
	result = feature instanceof TimelineFeature ? null : feature.domain.getSet(false);
    }

    public NormalFeatureExpression(NormalFeatureExpression o)
    {
	super(o.feature.hashCode());
	this.feature = o.feature;
	this.parameters = HasValueArray.getClone(o.parameters);
	this.size = o.size;
	// The copy gets its own scratch set, so evaluating the copy never overwrites a set returned by
	// the original.
	this.result = feature instanceof TimelineFeature ? null : feature .domain.getSet(false);
    }
}
