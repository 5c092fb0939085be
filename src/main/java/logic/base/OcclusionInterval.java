/*
 * Immutable record pairing a temporal interval with a set of feature expressions and an array of
 * argument variables. Equality compares all three parts.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayTV;
import logic.container.ArrayVar;
import logic.time.TemporalInterval;

public final class  OcclusionInterval
{
    private final TemporalInterval interval;
    private final Set fes;
    private final ArrayVar vars; //argument variables
    

    public TemporalInterval getInterval()
    { return interval;}

    public Set getFEs()
    { return fes; }

    public ArrayVar getVars()
    { return vars; }

    
    public boolean equals(Object o)
    { return o instanceof OcclusionInterval && equals((OcclusionInterval) o); }
    

    public boolean equals(OcclusionInterval o)
    {
	return  interval.equals(o.interval) && fes.equals(o.fes) && vars.equals(o.vars);
    }

    public int hashCode()
    {
	// Hashes on the expression set alone, which agrees with equals because equal records also have
	// equal sets; records that differ only in interval or variables collide.
	return fes.hashCode();
    }


    public boolean timeContainsVariable(Variable v)
    { return interval.containsVariable(v); }

    public void addTemporalVariables(ArrayTV result)
    { interval.addTemporalVariables(result); }

   

    public String toString()
    {
	return interval.toString() + " <" + vars +"> " +fes;
    }



    public OcclusionInterval(TemporalInterval interval, Set fes, ArrayVar vars)
    {
	this.interval = interval;
	this.fes = fes;
	this.vars = vars;
    }

}
