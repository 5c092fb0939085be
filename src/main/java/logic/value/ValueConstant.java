/*
 * A named constant of a value domain whose value is not fixed by the term itself but by the
 * interpretation's restriction set for it. Evaluation, adding values and split search read that
 * set. The restrict methods narrow it in place and report whether it shrank, throwing a
 * contradiction when it would become empty or conflict. Equality is identity and the hash is the
 * id given at construction, so two objects with the same symbol are never equal. Outside
 * reasoning, tryevalconstant reads the same kind of restriction from a scenario context.
 */
package logic.value;

import java.util.Set;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.TexTools;
import logic.base.Variable;
import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

import util.ProgramError;

public final class ValueConstant implements ValueTerm, HasDomain
{
	private final String symbol;
	private final String unicode;
	final int id;
	final ValueDomain domain;
	final boolean cut;

	public ValueDomain getDomain()
	{
		return domain;
	}

	public ValueDomain getTopDomain()
	{
		return domain;
	}

	public final String toString()
	{
		return toString(false);
	}

	public final boolean equals(Object o)
	{
		return this==o;
	}

	public final int hashCode()
	{
		return id;
	}

	public boolean belongsTo(ValueDomain dom)
	{
		return dom.isParentOf(domain);
	}

	public Value evalvalue(int time, Interpretation interp)
	{
		// Meant for a restriction already narrowed to one value, since onlyvalue is asked for the
		// single member.
		return interp.getRestriction(this).getSet().onlyvalue();
	}

	public ValueSet evalvalues(int time, Interpretation interp, ValueDomain dom)
	{
		// The stored restriction is converted to dom through getCloneFor.
		return interp.getRestriction(this).getSet().getCloneFor(dom);
	}

	/**
	 * Restricts this constant to be equal (yes) or not equal (!yes) to v.
	 *
	 * @return true if the restriction on the constant changed
	 */
	public boolean restrict(Value v, boolean yes, int time, Interpretation interp) throws ContradictionException, NotWFFException
	{
		// This is the interpretation's stored restriction itself, so the clear, add and remove
		// calls below change it directly.
		ValueSet constantvalue = interp.getRestriction(this).getSet();
		if (yes)
		{
			if (constantvalue.singleton())
			{
				// A singleton containing v is already {v}.
				if (constantvalue.contains(v))
				//
				// constant already restricted to v
				//
				{
					return false;
				}
			}
			else
			{
				// With several candidates left, the set shrinks to {v}. For example, {a,b,c}
				// restricted to b becomes {b} and true is returned.
				if (constantvalue.contains(v))
				{
					constantvalue.clear();
					constantvalue.add(v);
					return true;
				}
			}
			// Reached when the set is a singleton other than v, or when v is not among the
			// candidates.
			throw new GenericContradictionException
				("Can't restrict constant "+this+" to value "+v+"\n"+
				 "Current restriction on constant: "+constantvalue);
		}
		else
		{
			if (constantvalue.singleton())
			{
				if (!constantvalue.contains(v))
				//
				// constant already restricted not to v
				//
				{
					return false;
				}
				// A constant already fixed to v cannot be made different from it.
				throw new GenericContradictionException
					("Can't restrict constant "+this+" to not "+v+"\n"+
					 "Current restriction on constant: "+constantvalue);
			}
			else
			{
				// For example, {a,b,c} restricted to not b leaves {a,c} and returns true. If v is
				// already absent, nothing changes.
				if (constantvalue.contains(v))
				//
				// restrict constant not to v
				//
				{
					constantvalue.remove(v);
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Restricts this constant to the values of vs.
	 *
	 * @return true if the restriction on the constant changed
	 */
	public boolean restrict(ValueSet vs, int time, Interpretation interp) throws ContradictionException, NotWFFException
	{
		ValueSet constantvalue = interp.getRestriction(this).getSet();
		// vs may belong to the constant's domain or to a subdomain of it; it is converted to the
		// constant's domain before intersecting.
		if(constantvalue.getDomain()==vs.getDomain() || constantvalue.getDomain().isParentOf(vs.getDomain()))
		{
			// The copy is taken first so a change can be detected and the old value shown in the
			// error.
			ValueSet oldvalue = (ValueSet)constantvalue.clone();
			constantvalue.intersect(vs.getCloneFor(constantvalue.getDomain()));
			if(constantvalue.empty())
				throw new GenericContradictionException("Can't make "+this+" a member of "+vs+"\n"+
														"Current value of "+this+": "+oldvalue);

			// For example, {a,b,c} intersected with {b,c,d} gives {b,c}, which differs from the
			// old set, so true is returned.
			return !constantvalue.equals(oldvalue);
		}
		// A domain outside the constant's domain tree is a program error, not a logical
		// contradiction.
		throw new ProgramError("Domain mismatch: "+constantvalue.getDomain().getName()+"/"+vs.getDomain());
	}

    public HasValue toLSD() { return this; }
    public HasValue toLFL(ScenarioContext sc, ArrayVar args) { return this; }
    public HasValue toInternal(ScenarioContext sc, ArrayVar args) { return this; }

	public void addEvaluationDescriptions(StringBuffer sb,int indent,int left,int width,Interpretation interp,ValueDomain dom) throws NotWFFException
    {

		 for(int j=0; j<indent; j++) sb.append(" ");
		 sb.append("Value constant: "+this+" -- restriction: "+interp.getRestriction(this)+"\n");
	}

	public void addvalues(ValueSet vs, int time, Interpretation interp)
	{
		// Adds every remaining candidate, converted to vs's domain, not just one value.
		vs.add(interp.getRestriction(this).getSet().getCloneFor(vs.getDomain()));
	}

	public HasValue substitute(Substitution bind) { return this; }
	public void addValueVariables(ArrayVV vv) {}
	public boolean containsVariable(Variable v) { return false; }
	public void addOccurringTimeFEs(TemporalTerm root, Set tfset) {}

	public String getName()
	{
		return symbol;
	}

	public String toString(boolean unicode)
	{
		return (unicode ? this.unicode : symbol);
	}

	public void appendtex(StringBuffer sb)
	{
		sb.append("\\texttt{").append(symbol).append("}");
	}

	public boolean findSplit(Interpretation interp, SplitPointEvaluator se, int flags, boolean background)
	{
		ValueSet constantvalue = interp.getRestriction(this).getSet();
		// Only a constant with more than one candidate left can be split; the evaluator decides
		// whether it is worth choosing.
		if(!constantvalue.singleton())
			return se.goodenough(this,interp);
		else
			return false;
	}

	public Value tryevalconstant(ScenarioContext sc) throws NotWFFException
	{
		// Uses the scenario context's restrictions instead of an interpretation's.
		return sc.ValueRestrictions.getRestriction(this).getSet().onlyvalue();
	}

	public ValueConstant(ValueDomain domain, String symbol, int id, boolean cut)
	{
		this.domain = domain;
		this.symbol = symbol;
		this.id = id;
		// The unicode form is computed once from the symbol and reused by toString(true).
		this.unicode = TexTools.getLettersDigitsPrimeUnicode(symbol);
		this.cut = cut;
	}

}
