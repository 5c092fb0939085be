/*
 * Expression node that applies an accumulating feature to iteration variables, a condition formula
 * and an accumulated value expression. Single evaluation, value sets and value collection go to
 * the feature's *_accfeature hooks, with the condition cast to InternalFormula, so these calls
 * need a condition of that type. The restrict methods never narrow anything themselves: they
 * either detect a contradiction with the current value set or set interpretation.applyAgain to ask
 * for another pass. toLSD, toLFL, toInternal and substitute build new nodes that share the same
 * iteration-variable array, and findSplit walks the variable bindings recursively.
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
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.ProgramError;

/**
   represents a complex feature expression, of the form feature
   (x_1, ..., x_k, condition, accumulatedValue)
*/
public final class AccumulatingFeatureExpression extends FeatureExpression
    {
    private final AccumulatingFeature feature;
    private final ValueVariable[] iterationvars;
    private final LogicFormula condition;
    private final HasValue accumulate;

    public boolean containsVariable( Variable v )
        {
        // Iteration variables are matched by identity, so a separate variable object with the same
        // name does not count.
        for( int i = 0; i < iterationvars.length; i++ )
            if ( iterationvars[i] == v ) return true;
        return ( condition.containsVariable( v ) || accumulate.containsVariable( v ) );
        }

    /**
     * Contributes no time-indexed feature expressions to the set.
     */
    public void addOccurringTimeFEs( TemporalTerm index, Set set ) { /* do nothing */ }

    public ValueDomain getTopDomain() { return feature.domain; }
    public ValueDomain getDomain() { return feature.domain; }

    /**
     * True when domain.isParentOf accepts the feature's domain.
     */
    public boolean belongsTo( ValueDomain domain )
        { return domain.isParentOf( feature.domain ); }

    public Value evalvalue( int time, Interpretation interpretation )
        throws NotWFFException
        {
        return feature.evalvalue_accfeature( time, interpretation, iterationvars, (InternalFormula)condition, accumulate );
        }

    /**
     * Always returns null, without inspecting the condition or the accumulated value.
     */
    public Value tryevalconstant( ScenarioContext c ) throws NotWFFException { return null; }

    public ValueSet evalvalues( int time, Interpretation interpretation, ValueDomain dom )
        throws NotWFFException
        {
        return feature.evalvalues_accfeature( time, interpretation, iterationvars, (InternalFormula)condition, accumulate, dom );
        }

    public void addvalues( ValueSet set, int time, Interpretation interpretation )
        throws NotWFFException
        {
        feature.addvalues_accfeature( set, time, interpretation, iterationvars, (InternalFormula)condition, accumulate );
        }

    public boolean restrict( DomainHasValueArray array, boolean equal, int time, Interpretation interpretation )
	throws ContradictionException, NotWFFException, MultipleValuesTimeException
	{
	// Uses the exact set of allowed values when the array can give one. Otherwise it falls back to
	// an over-estimate and sets applyAgain to ask for another pass.
	ValueSet set = array.evalset_exact( time, equal, interpretation );
	if ( set != null ) return restrict( set, time, interpretation );
	interpretation.applyAgain = true;
	return restrict( array.evalset_overestimate( time, equal, interpretation ), time, interpretation );
	}

    public boolean restrict( Value value, boolean equal, int time, Interpretation interpretation )
	throws ContradictionException, NotWFFException, MultipleValuesTimeException
	{
        // Every path either throws or returns false, because the current set is only checked,
        // never narrowed. Example with current set {3} and value 3: equal true returns false, and
        // equal false throws.
        ValueSet set = evalvalues( time, interpretation, getDomain() );
        if ( set.singleton() )
            {
            if ( set.contains( value ) == equal ) return false;
            throw new GenericContradictionException( "Can't make " + this +
                ( equal ? " equal to " : " not equal to " ) + value + "\n" +
                "Current value: " + set );
            }
        // With several possible values, equality is possible only if value is among them, so a
        // missing value is a contradiction. Inequality against several values is never a
        // contradiction here.
        if ( equal )
            {
            if ( !set.contains( value ) ) throw new GenericContradictionException( "Can't make " + this + " equal to " + value + "\n"  +
                                                                                   "Current value: " + set );
            interpretation.applyAgain = true;
            return false;
            }
        interpretation.applyAgain = true;
        return false;
	}

    public boolean restrict( ValueSet restrictto, int time, Interpretation interpretation )
	throws ContradictionException, NotWFFException, MultipleValuesTimeException
	{
	ValueSet set = evalvalues( time, interpretation, getDomain() );
        // The requested set is re-expressed in the current set's domain so that disjoint and
        // onlyindex compare sets over the same domain.
        ValueSet clone = restrictto.getCloneFor( set.getDomain() );
        if ( set.disjoint( clone ) )
            throw new GenericContradictionException( "Can't make " + this + " a member of " + clone + "\n" +
                                                     "Current value: " + set );
        // Only when both sets are singletons with the same index is the restriction already met,
        // and in that case no further pass is requested.
        if ( restrictto.singleton() && set.singleton() && set.onlyindex() == clone.onlyindex() ) return false;
        interpretation.applyAgain = true;
        return false;
	}

    public void appendtex( StringBuffer buffer )
        {
        feature.appendTexSymbol( buffer );
        buffer.append( "(\\langle " );
        for( int i = 0; i < iterationvars.length; i++ )
            { if ( i != 0 ) TexTools.comma( buffer ); iterationvars[i].appendtex( buffer ); }
        // \penalty2000 discourages a line break after the variable list in the TeX output f(⟨x1,
        // x2⟩, condition, accumulate).
        buffer.append( "\\rangle,\\penalty2000 " );
        condition.appendtex( buffer );
        TexTools.comma( buffer );
        accumulate.appendtex( buffer );
        buffer.append( ")" );
        }

    public String toString( boolean print )
        {
        StringBuffer buffer = new StringBuffer( feature.symbol + "(<" );
        for( int i = 0; i < iterationvars.length; i++ )
            { if ( i != 0 ) buffer.append( ", " ); buffer.append( iterationvars[i].toString( print ) ); }
        buffer.append( ">, " ).append( condition.toString( print ) ).append( ", " ).append( accumulate.toString( print ) );
        buffer.append( ")" );
        return buffer.toString();
        }

    /**
     * The converted node reuses the same iterationvars array.
     */
    public HasValue toLSD() { return new AccumulatingFeatureExpression( feature, iterationvars, ToLSDVisitor.operate( condition ), accumulate.toLSD() ); }

    public HasValue toLFL( ScenarioContext c, ArrayVar v )
        {
        // Push Value variables onto domain stack
        int len = iterationvars.length;
        for( int i = 0; i < len; i++ ) v.add( iterationvars[i] );
        // The condition and the accumulated value are converted while the iteration variables are
        // on v, so references to them resolve there. The pops that follow remove exactly the len
        // entries pushed, which restores v for the caller.
        AccumulatingFeatureExpression newexpr = new AccumulatingFeatureExpression( feature, iterationvars, ToLFLVisitor.newoperate( condition, c, v ), accumulate.toLFL( c, v ) );
        len = iterationvars.length;
        for( int i = 0; i < len; i++ ) v.pop( );
        return newexpr;
        }

    public HasValue toInternal( ScenarioContext c, ArrayVar v )
        {
        // Push Value variables onto domain stack
        int len = iterationvars.length;
        for( int i = 0; i < len; i++ ) v.add( iterationvars[i] );
        // The condition is converted against LOGICTRUE and then simplified. As in toLFL, the
        // matching pops must come after both conversions.
        AccumulatingFeatureExpression newexpr = new AccumulatingFeatureExpression( feature, iterationvars, ToInternalVisitor.newoperate( condition, c, v, Constants.LOGICTRUE ).simplified(), accumulate.toInternal( c, v ) );
        len = iterationvars.length;
        for( int i = 0; i < len; i++ ) v.pop( );
        return newexpr;
        }

    public HasValue substitute( Substitution substitutions )
        {
        // Iteration variables are bound inside this expression, so any substitution for them is
        // dropped before descending, and their occurrences stay unchanged.
        Substitution newsubstitutions = substitutions;
        for( int i = 0; i < iterationvars.length; i++ )
            newsubstitutions = newsubstitutions.without( iterationvars[i] );
        LogicFormula newcondition = condition.substitute( newsubstitutions );
        HasValue newaccumulate = accumulate.substitute( newsubstitutions );
        // Returns this when neither part changed by identity, so no new node is allocated.
        if ( newcondition == condition && newaccumulate == accumulate ) return this;
        return new AccumulatingFeatureExpression( feature, iterationvars, newcondition, newaccumulate );
        }

    public boolean findSplit( Interpretation interpretation, SplitPointEvaluator splitPointEvaluator, int time, boolean isLeft )
        throws NotWFFException
        {
        // isLeft is not used. The search starts at the first iteration variable, with the last one
        // as the deepest level.
        return findSplit( interpretation, splitPointEvaluator, time, 0, iterationvars.length - 1 );
        }

    protected boolean findSplit( Interpretation interpretation, SplitPointEvaluator splitPointEvaluator, int time, int depth, int maxdepth )
        throws NotWFFException
        {
        try
            {
            // Each depth loops over one iteration variable and recurses to the next, so for
            // variables x and y the loop over y runs fully for each value of x. The condition is
            // evaluated only at the innermost level, once per combination.
            ValueVariable val = iterationvars[depth];
            for( val.initloop(); val.moreloop(); val.steploop() )
                {
                if ( depth < maxdepth )
                    {
                    // A true result from a deeper level ends the whole search. False moves on to
                    // the next value at this depth.
                    if ( findSplit( interpretation, splitPointEvaluator, time, depth + 1, maxdepth ) ) return true;
                    continue;
                    }
                Truth truthValue = ((InternalFormula)condition).evaluate( interpretation );
                // A condition that is still undecided hands the search over to the condition
                // itself.
                if ( truthValue == Truth.UNKNOWN )
                    return ((InternalFormula)condition).findSplit( interpretation, splitPointEvaluator );
                if ( truthValue != Truth.TRUE ) continue;
                // The first binding whose condition is TRUE decides the result: the accumulated
                // value's findSplit result is returned, and later bindings are not examined.
                return accumulate.findSplit( interpretation, splitPointEvaluator, time, false );
                }
            return false;
            }
        catch( NegativeTimeException n )
            { throw new ProgramError( "Can't happen" ); }
        }

    public void addEvaluationDescriptions( StringBuffer buffer, int indentation, int splittingindex, int time, Interpretation interpretation, ValueDomain dom )
        throws NotWFFException
        {
        // splittingindex is not used. One line is written with the given indentation, followed by
        // the current value set in dom.
        for( int i = 0; i < indentation; i++ ) buffer.append( " " );
        buffer.append( "Feature expression: " ).append( this ).append( " -- value: " ).append( evalvalues( time, interpretation, dom ) ).append( "\n" );
        }

    /**
     * Not reassignable. addValueVariables below always throws ProgramError.
     */
    public boolean isReassignable() { return false; }

    public void addValueVariables( ArrayVV v )
	{ throw new ProgramError( "Not implemented; only for use in reassignment" ); }

    public Feature getFeature() { return feature; }

    public AccumulatingFeatureExpression( AccumulatingFeature feature, ValueVariable[] iterationvars, LogicFormula condition, HasValue accumulate )
        {
        // The superclass receives the feature's hash code, so every expression over the same
        // feature passes the same value.
        super( feature.hashCode() );
        this.feature = feature;
        this.iterationvars = iterationvars;
        this.condition = condition;
        this.accumulate = accumulate;
        }
    }
