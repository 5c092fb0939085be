/*
 * Maps a value to the rounded square root of its shifted index times the multiplier, shifted back
 * by the offset. Single-value and constant evaluation apply the same formula, and
 * addvalues_feature maps each run of the argument set through it at both ends.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class RootFeature extends ArithmeticFeature
{
	public Value evalvalue_feature(int time, Interpretation state, HasValue[]
	  args)
		throws NotWFFException
	{
		Value v = args[0].evalvalue(time, state);
		if(v == null)
			return null;
		int index = v.getindex(argdomain) + offset;
		// A shifted index below zero gives root 0, and the long casts keep the product from
		// overflowing int. With offset 0 and multiplier 1, index 10 gives sqrt 10 ≈ 3.16, which
		// rounds to index 3.
		double root = (index < 0)? 0.0: Math.sqrt((long)index * (long)multiplier);
		int index2 = (int)Math.round(root) - offset;
		return domain.get(index2);
	}

	// override
	public Value tryevalconstant_feature(ScenarioContext context,
	  HasValue[] args)
		throws NotWFFException
	{
		Value v = args[0].tryevalconstant(context);
		if(v == null)
			return null;
		int index = v.getindex(argdomain) + offset;
		double root = (index < 0)? 0.0: Math.sqrt((long)index * (long)multiplier);
		int index2 = (int)Math.round(root) - offset;
		return domain.get(index2);
	}

	// override
	protected void addvalues_feature(ValueSet vset, int time,
	  Interpretation state, HasValue[] args)
		throws NotWFFException
	{
		ValueSet vset1 = args[0].evalvalues(time, state, this.argdomain);

		for(int start1 = 0; start1 < this.domainsize; )
		{
			boolean member = vset1.contains(start1);
			int end1 = vset1.getend();

			if(member)
			{
				int start2 = start1 + offset;
				int end2 = end1 + offset;

				double root1 = (start2 < 0)? 0.0: Math.sqrt((long)start2 *
				  (long)multiplier);
				double root2 = (end2 < 0)? 0.0: Math.sqrt((long)end2 *
				  (long)multiplier);

				// The square root never decreases, so the images of a run's two ends bound the
				// image of every index between them.
				vset.add((int)Math.round(root1) - offset,
				  (int)Math.round(root2) - offset);
			}

			start1 = end1 + 1;
		}
	}

	public RootFeature(String name, ValueDomain d) throws IllegalArgumentException
	{
		super(name, new ValueDomain[] { d }, d);
	}

} // class RootFeature
