/*
 * Abstract base for features whose value depends on a list of iteration variables, a condition
 * formula and an accumulated expression. Subclasses supply three evaluation hooks: one value, a
 * set of values within a domain, and adding values into an existing set.
 * AccumulatingFeatureExpression forwards its evaluation to these hooks with its own variables,
 * condition and accumulated term. The remaining methods build plain-text and TeX forms from symbol
 * and domain.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

public abstract class AccumulatingFeature extends Feature
    {
    /**
     * The parameter type is NormalFeature, so this overloads rather than overrides Object.equals,
     * and it compares only the symbol strings.
     */
    public boolean equals( NormalFeature feature )
        { return symbol.equals( feature.symbol ); }

    public void appendTexSymbolArgsDomain( StringBuffer buffer )
        {
        appendTexSymbol( buffer );
        // Produces symbol(iteration variables, condition, D) : D in TeX, with the domain D written
        // both as the last argument and as the result.
        buffer.append( "(\\textsc{iteration variables},\\textsc{condition}," );
        domain.appendTexSymbol( buffer );
        buffer.append( ") : " );
        domain.appendTexSymbol( buffer );
        }

    public String toString() { return symbol; }

    public abstract Value evalvalue_accfeature( int time, Interpretation interpretation,
            ValueVariable[] iterationvars, InternalFormula condition, HasValue accumulate )
        throws NotWFFException, NegativeTimeException;

    public abstract ValueSet evalvalues_accfeature( int time, Interpretation interpretation,
            ValueVariable[] iterationvars, InternalFormula condition, HasValue accumulate, ValueDomain domain )
        throws NotWFFException, NegativeTimeException;

    protected abstract void addvalues_accfeature( ValueSet set, int time, Interpretation interpretation,
            ValueVariable[] iterationvars, InternalFormula condition, HasValue accumulate )
        throws NotWFFException, NegativeTimeException;

    /**
     * showDomain is not consulted. With symbol sum and domain name D the result is sum(variables,
     * condition, D): D.
     */
    public String nameAndArgsString( boolean showDomain )
        {
        StringBuffer buffer = new StringBuffer();
        buffer.append( symbol ).append( "(variables, condition, " ).append( domain.domainNameString() ).append( ")" );
        buffer.append( ": " ).append( domain.domainNameString() );
        return buffer.toString();
        }

    public void appendtex( StringBuffer buffer )
        {
        buffer.append( "\\textsf{" ).append( TexTools.quote( symbol ) ).append( "}" );
        }

    public AccumulatingFeature( String symbol, ValueDomain domain )
        { super( symbol, domain ); }
    }
