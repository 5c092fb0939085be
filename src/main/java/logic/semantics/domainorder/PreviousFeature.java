/*
 * Maps a value to its predecessor in the argument domain, cyclically, so the first element's
 * predecessor is the last. The single-value and constant evaluators use the same index step, and
 * addvalues_feature lifts it to sets by shifting each run of member indices down by one.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class PreviousFeature extends ArithmeticFeature
{
	public Value evalvalue_feature(int time, Interpretation state, HasValue[]
	  args)
		throws NotWFFException
	{
		Value v = args[0].evalvalue(time, state);
		if(v == null)
			return null;
		int index = v.getindex(argdomain);
		// Index 0 wraps to domainsize - 1; in a domain of size 5, index 0 gives index 4 and index
		// 3 gives index 2.
		if(index == 0)
			return argdomain.get(domainsize - 1);
		else
			return argdomain.get(index - 1);
	}

	// override
	public Value tryevalconstant_feature(ScenarioContext context,
	  HasValue[] args)
		throws NotWFFException
	{
		Value v = args[0].tryevalconstant(context);
		if(v == null)
			return null;
		int index = v.getindex(argdomain);
		if(index == 0)
			return argdomain.get(domainsize - 1);
		else
			return argdomain.get(index - 1);
	}

	// override
	protected void addvalues_feature(ValueSet vset, int time,
	  Interpretation state, HasValue[] args)
		throws NotWFFException
	{
		ValueSet vset1 = args[0].evalvalues(time, state, this.argdomain);

		// getend returns the last index of the run containing start, member or not, so the loop
		// steps run by run.
		for(int start = 0; start < this.domainsize; )
		{
			boolean member = vset1.contains(start);
			int end = vset1.getend();

			if(member)
			{
				if(start == 0)
				{
					vset.add(this.domainsize - 1);
					vset.add(0, end - 1);
				}
				else
					vset.add(start - 1, end - 1);
			}

			start = end + 1;
		}
	}

	public PreviousFeature(String name, ValueDomain d)
	{
		super(name, new ValueDomain[] { d }, d);
	}

} // class PreviousFeature
