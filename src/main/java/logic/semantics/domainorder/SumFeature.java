/*
 * Sums a value term over every binding of one or more variables for which a condition holds,
 * clamping each partial sum to the domain. Single-value evaluation gives up with null once the
 * condition is unknown or the term has no value, while set evaluation instead joins the possible
 * sums. Both unroll the one- and two-variable loops and recurse over the variable array for more,
 * and every return resets each started variable with stoploop. Index arithmetic shifts by the
 * domain offset so that sums act on the quantities the indices stand for.
 */
package logic.semantics.domainorder;

import logic.base.AccumulatingFeature;
import logic.base.InternalFormula;
import logic.base.NegativeTimeException;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.value.ArithmeticDomain;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.Mint;
import util.ProgramError;

public class SumFeature extends AccumulatingFeature
{
	/**
	 * Index i stands for shifted quantity i + offset, so adding indices i and j gives index i + j
	 * + offset.
	 */
	protected final int offset;
	protected final int multiplier;
	protected final int domainsize;

	public Value evalvalue_accfeature(int time, Interpretation state,
	  ValueVariable[] vars, InternalFormula condition, HasValue value)
		throws NotWFFException, NegativeTimeException
	{
		int nvars = vars.length;
		// Starts at index -offset, whose shifted quantity is zero; with offset -3 the start index
		// is 3, and adding a value at index 5 gives 3 + 5 - 3 = 5.
		int result = -this.offset;

		switch(nvars)
		{
		case 0:
			throw new ProgramError("Can't sum over zero variables");
		case 1:
			ValueVariable vi = vars[0];
			vi.initloop();
			while(vi.moreloop())
			{
				Truth ti = condition.evaluate(state);
				if(ti == Truth.TRUE)
				{
					Value vv = value.evalvalue(time, state);
					if(vv == null)
					{
						vi.stoploop();
						return null;
					}

					// A sum that leaves the domain is clamped to its first or last index rather
					// than wrapping.
					int first = result + vv.getindex(this.domain) + this.offset;
					if(first < 0)
						result = 0;
					else if(first >= this.domainsize)
						result = this.domainsize - 1;
					else
						result = first;
				}
				else if(ti == Truth.UNKNOWN)
				{
					// An unknown condition makes the sum undetermined, so evaluation stops at
					// once.
					vi.stoploop();
					return null;
				}

				vi.steploop();
			}
			vi.stoploop();
			return this.domain.get(result);
		case 2:
			vi = vars[0];
			ValueVariable vj = vars[1];

			vi.initloop();
			while(vi.moreloop())
			{
				vj.initloop();
				while(vj.moreloop())
				{
					Truth ti = condition.evaluate(state);
					if(ti == Truth.TRUE)
					{
						Value vv = value.evalvalue(time, state);
						if(vv == null)
						{
							vi.stoploop();
							vj.stoploop();
							return null;
						}

						int first = result + vv.getindex(this.domain) + this.offset;
						if(first < 0)
							result = 0;
						else if(first >= this.domainsize)
							result = this.domainsize - 1;
						else
							result = first;
					}
					else if(ti == Truth.UNKNOWN)
					{
						vi.stoploop();
						vj.stoploop();
						return null;
					}

					vj.steploop();
				}
				vi.steploop();
			}
			vi.stoploop();
			vj.stoploop();
			return this.domain.get(result);
		default:
			// A Mint holds the running sum so each recursive level can update it.
			Mint res = new Mint(result);
			if(!evalvalue_accfeature(res, time, state, vars, condition, value,
			  this.offset, 0, nvars - 1))
				return null;
			return this.domain.get(res.value());
		}
	}

	/**
	 * Recursive form for three or more variables: level start loops over vars[start] and calls the
	 * next level, and only the last level, next, tests the condition and adds. A false return
	 * means the result is undetermined; each level stops its own iterator as the false propagates.
	 */
	protected boolean evalvalue_accfeature(Mint result, int time,
	  Interpretation state, ValueVariable[] vars, InternalFormula condition,
	  HasValue value, int offs, int start, int next)
		throws NotWFFException, NegativeTimeException
	{
		ValueVariable iterator = vars[start];
		iterator.initloop();

		while(iterator.moreloop())
		{
			if(start < next)
			{
				if(!evalvalue_accfeature(result, time, state, vars, condition,
				  value, offs, start + 1, next))
				{
					iterator.stoploop();
					return false;
				}
			}
			else
			{
				Truth ti = condition.evaluate(state);
				if(ti == Truth.TRUE)
				{
					Value v = value.evalvalue(time, state);
					if(v == null)
					{
						iterator.stoploop();
						return false;
					}

					int r0 = result.value() + v.getindex(domain) + offs;
					if(r0 < 0)
						result.set(0);
					else if(r0 >= this.domainsize)
						result.set(this.domainsize - 1);
					else
						result.set(r0);
				}
				else if(ti == Truth.UNKNOWN)
				{
					iterator.stoploop();
					return false;
				}
			}

			iterator.steploop();
		}
		iterator.stoploop();
		return true;
	}

	// override
	public void addvalues_accfeature(ValueSet vset, int time,
	  Interpretation state, ValueVariable[] vars, InternalFormula condition,
	  HasValue value)
		throws NotWFFException
	{
		vset.add(evalvalues_accfeature(time, state, vars, condition, value,
		  vset.getDomain()));
	}

	public ValueSet evalvalues_accfeature(int time, Interpretation state,
	  ValueVariable[] vars, InternalFormula condition, HasValue value,
	  ValueDomain d)
		throws NotWFFException, NegativeTimeException
	{
		int nvars = vars.length;
		// The set begins holding only the zero index -offset, as in the single-value sum.
		ValueSet result = d.getSet(false);
		result.add(-this.offset);

		switch(nvars)
		{
		case 0:
			throw new ProgramError("Can't sum over zero variables");
		case 1:
			ValueVariable vi = vars[0];
			vi.initloop();
			while(vi.moreloop())
			{
				// A true condition replaces the set with all sums, while an unknown one unions
				// those sums into the current set, since the term may or may not be counted.
				Truth ti = condition.evaluate(state);
				if(ti == Truth.TRUE)
					result = sumsets(result, value.evalvalues(time, state, d));
				else if(ti == Truth.UNKNOWN)
					result.add(sumsets(result, value.evalvalues(time, state, d)));

				vi.steploop();
			}
			vi.stoploop();
			return result;
		case 2:
			vi = vars[0];
			ValueVariable vj = vars[1];

			vi.initloop();
			while(vi.moreloop())
			{
				vj.initloop();
				while(vj.moreloop())
				{
					Truth ti = condition.evaluate(state);
					if(ti == Truth.TRUE)
						result = sumsets(result, value.evalvalues(time, state, d));
					else if(ti == Truth.UNKNOWN)
						result.add(sumsets(result, value.evalvalues(time, state, d)));

					vj.steploop();
				}
				vi.steploop();
			}
			vi.stoploop();
			vj.stoploop();
			return result;
		default:
			return this.addvalues_accfeature(result, time, state, vars, condition,
			  value, 0, nvars - 1, d);
		}
	}

	/**
	 * Same recursion as the Mint version but never fails: each innermost binding updates the set,
	 * which is threaded back through the return value.
	 */
	protected ValueSet addvalues_accfeature(ValueSet result, int time,
	  Interpretation state, ValueVariable[] vars, InternalFormula condition,
	  HasValue value, int start, int next, ValueDomain d)
		throws NotWFFException, NegativeTimeException
	{
		ValueVariable iterator = vars[start];
		iterator.initloop();

		while(iterator.moreloop())
		{
			if(start < next)
				result = addvalues_accfeature(result, time, state, vars, condition,
				  value, start + 1, next, d);
			else
			{
				Truth ti = condition.evaluate(state);
				if(ti == Truth.TRUE)
					result = sumsets(result, value.evalvalues(time, state, d));
				else if(ti == Truth.UNKNOWN)
					result.add(sumsets(result, value.evalvalues(time, state, d)));
			}

			iterator.steploop();
		}
		iterator.stoploop();
		return result;
	}

	/**
	 * Forms every possible sum of one index from each set, run by run: adding runs [a,b] and [c,d]
	 * gives the clamped range [a+c+offset, b+d+offset]. With offset 0 and size 10, runs [1,2] and
	 * [7,9] give [8,11], clamped to [8,9].
	 */
	protected ValueSet sumsets(ValueSet vset1, ValueSet vset2)
	{
		ValueSet result = this.domain.getSet(false);

		for(int start1 = 0; start1 < this.domainsize; )
		{
			boolean member1 = vset1.contains(start1);
			int end1 = vset1.getend();

			if(member1)
			{
				for(int start2 = 0; start2 < this.domainsize; )
				{
					boolean member2 = vset2.contains(start2);
					int end2 = vset2.getend();

					if(member2)
					{
						int index1 = start1 + this.offset;
						int index2 = end1 + this.offset;
						int index3 = start2 + this.offset;
						int index4 = end2 + this.offset;

						index1 += index3;
						index2 += index4;
						index1 -= this.offset;
						index2 -= this.offset;

						if(index1 < 0)
							index1 = 0;
						else if(index1 >= this.domainsize)
							index1 = this.domainsize - 1;

						if(index2 < 0)
							index2 = 0;
						else if(index2 >= this.domainsize)
							index2 = this.domainsize - 1;

						result.add(index1, index2);
					}

					start2 = end2 + 1;
				}

				// Once every index is present, no further run can add anything.
				if(result.full())
					return result;
			}

			start1 = end1 + 1;
		}

		return result;
	}

	public SumFeature(String name, ValueDomain d)
	{
		super(name, d);
		this.domainsize = d.size();
		// Other domains use offset 0 and multiplier 1, so indices add directly.
		if(d instanceof ArithmeticDomain)
		{
			ArithmeticDomain ad = (ArithmeticDomain)d;
			this.offset = ad.getOffset();
			this.multiplier = ad.getMultiplier();
		}
		else
		{
			this.offset = 0;
			this.multiplier = 1;
		}
	}
		
} // class SumFeature
