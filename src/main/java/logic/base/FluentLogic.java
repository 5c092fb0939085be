/*
 * Embeds a logic formula inside a fluent formula and hands most operations to it. It reports no
 * feature expressions, no non-reassignable expression, and null from observation and occlusion, so
 * FluentBinary leaves it out of those combined results. Its priority is MAXPRI, so it is never
 * bracketed.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

public
class FluentLogic extends FluentFormula 
{
    final public LogicFormula right;

    public LogicFormula getRight() { return right; }

    public void addEFFs(Set set) {}
    
    public void addInstantiatedEFEs(Set set) {}

    public int getpri() { return MAXPRI; }

    /**
     * Unlike FluentBinary, always builds a new wrapper even when the inner formula does not
     * change.
     */
    public FluentFormula substitute(Substitution sub) 
    {
        return new FluentLogic(right.substitute(sub));
    }

    public FluentFormula toLSD() {
	return new FluentLogic(right.toLSD());
    }


    /**
     * The time term is not passed on; the wrapped formula is translated with only the context and
     * the bound variables.
     */
    public LogicFormula toLFL
      (ScenarioContext context, 
       TemporalTerm tterm, 
       ArrayVar evars)
    {
	return right.toLFL(context, evars);
    }

    public LogicFormula toObserve(TemporalTerm now, ArrayVar evars)
    {
	return null;
    }

    public LogicFormula toOcclusion(TemporalTerm now, ArrayVar evars)
    {
	return null;
    }


    /**
     * The current time point is not used; the polarity flag goes straight to the wrapped formula.
     */
    public InternalFormula toInternal
      (ScenarioContext context, 
       TemporalTerm now, boolean positive,
       ArrayVar vars)
    {
	return right.toInternal(context, positive, vars);
    }
    
    public void appendtex(StringBuffer sb)
    {
	sb.append("\\textit{NestedLogic}(");
	right.appendtex(sb);
	sb.append(")");
    }

    public FeatureExpression findNonReassignable() {
        return null;
    }

    public boolean equals(Object o) 
    {
        return (
          o.getClass().equals(getClass()) &&
            right.equals(((FluentLogic)o).right)
        );
    }    

    public boolean equals(FluentLogic neg) 
    {
        return (
          neg.getClass().equals(getClass()) &&
            right.equals(neg.right)
        );
    }    

    public String toString(boolean unicode) {

        return "NestedLogic(" + right.toString(unicode) + ")";
    }
    
    public boolean containsVariable(logic.base.Variable v) {
        return right.containsVariable(v);
    }

    public FluentLogic(LogicFormula fml) {

        right = fml;
    }
}

/* eof */
