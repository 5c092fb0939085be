package logic.base;

import logic.container.ArrayIF;
import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalInterval;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.DomainHasValueArray;

import util.ProgramError;

/**
 * Visitor that turns an internal formula, such as an occlusion condition, back into LFL, so that
 * it can be embedded in LFL sentences and written out. It is the inverse of ToInternalVisitor;
 * parts that are LFL already are kept, and subtrees that do not change are shared.
 */
public final class FromInternalToLFLVisitor
	implements 	LogicFormulaVisitor, LogicFFF.FormulaKind
{
	/**
	 * Translates an internal formula into LFL.
	 *
	 * @param	f	the formula to translate
	 * @param	context		related scenario, for fresh temporal variables
	 * @param	quantvars	variables in scope
	 */
	public static final LogicFormula newoperate	(	LogicFormula f,
													ScenarioContext context,
													ArrayVar quantvars)
	{
		// The walk pushes and pops on the caller's quantvars, so the array ends as it started but
		// is changed while the walk runs.
		return (LogicFormula) f.accept(new FromInternalToLFLVisitor(context,quantvars),null);
	}

	private LogicFormula convert (LogicFormula f)
	{
		return (LogicFormula) f.accept(this,null);
	}

	/** The parts joined left-nested by op, or empty when there are none. */
	private LogicFormula join (ArrayIF parts, int op, LogicFormula empty)
	{
		LogicFormula result = null;
		for (int i = 0; i < parts.size(); i++)
		{
			LogicFormula part = convert(parts.get(i));
			// Left nesting: parts a, b, c give (a op b) op c; one part is returned alone.
			result = result == null ? part : new LogicBinary(result, op, part);
		}
		return result == null ? empty : result;
	}

	/** The disjunction of Holds(time, fe, v) over the values v, as ElementaryFF.toLFL builds it. */
	private static LogicFormula holds (TemporalTerm time, FeatureExpression fe, DomainHasValueArray values)
	{
		// An empty value set gives false, the unit of disjunction.
		if (values.size() == 0) return LOGICFALSE;
		LogicFormula result = new LogicHolds(time, fe, values.get(0));
		for (int i = 1; i < values.size(); i++)
			result = new LogicBinary(result, OR, new LogicHolds(time, fe, values.get(i)));
		return result;
	}

	public Object visit (LogicBinary binary, final Object o) throws IllegalOperationException
	{
		LogicFormula left = convert(binary.getLeft());
		LogicFormula right = convert(binary.getRight());
		// Both sides unchanged means the original node is kept, so unchanged subtrees stay shared.
		if (left == binary.getLeft() && right == binary.getRight())
			return binary;
		else return new LogicBinary(left, binary.getOperator(), right);
	}

	public Object visit (LogicNegation negation, final Object o) throws IllegalOperationException
	{
		LogicFormula way = convert(negation.getRight());
		// Through negated() the result may collapse a double negation. An unchanged operand keeps
		// the original node.
		if (way != negation.getRight())
			return way.negated();
		else
			return negation;
	}

	public Object visit (LogicQuantified quantified, final Object o) throws IllegalOperationException
	{
		// The bound variable is in scope while the body is converted, so fresh temporal variables
		// made below avoid it. pop must follow every add.
		quantvars.add(quantified.getVariable());
		LogicFormula inside = convert(quantified.getRight());
		quantvars.pop();
		if (inside == quantified.getRight())
			return quantified;
		else
			return new LogicQuantified(quantified.getKind(), quantified.getVariable(), inside);
	}

	public Object visit (LogicFFF fff, final Object o) throws IllegalOperationException
	{
		// An LFL-level FFF is translated with the same scope.
		return ToLFLVisitor.newoperate(fff, context, quantvars);
	}

	public Object visit (LogicHolds h, final Object o) throws IllegalOperationException
	{
		return h;
	}

	public Object visit (LogicOcclude occ, final Object o) throws IllegalOperationException
	{
		return occ;
	}

	public Object visit (LogicObserve obs, final Object o) throws IllegalOperationException
	{
		return obs;
	}

	/**
	 * A conjunction or disjunction becomes a left-nested chain, and an empty one its unit. An
	 * equivalence says that all parts are equal, so it becomes the conjunction of p0 <-> pi.
	 */
	public Object visit (InternalMultiArity internal, final Object o) throws IllegalOperationException
	{
		ArrayIF parts = internal.getParts();
		if (internal instanceof InternalConjunction)
			return join(parts, AND, LOGICTRUE);
		if (internal instanceof InternalDisjunction)
			return join(parts, OR, LOGICFALSE);
		if (internal instanceof InternalEquivalence)
		{
			// An equivalence of no parts is true, and of one part is that part.
			if (parts.size() == 0) return LOGICTRUE;
			LogicFormula first = convert(parts.get(0));
			if (parts.size() == 1) return first;
			LogicFormula result = null;
			// Parts p0, p1, p2 give (p0 <-> p1) & (p0 <-> p2). The converted p0 object is shared
			// by every conjunct.
			for (int i = 1; i < parts.size(); i++)
			{
				LogicFormula eq = new LogicBinary(first, EQ, convert(parts.get(i)));
				result = result == null ? eq : new LogicBinary(result, AND, eq);
			}
			return result;
		}
		// Only these three subclasses are known; any other one is a program fault.
		throw new ProgramError("Unknown connective: "+internal.getClass().getName());
	}

	public Object visit (InternalNegation internal, final Object o) throws IllegalOperationException
	{
		// There is no identity check here, so a new formula is always built.
		return convert(internal.getRight()).negated();
	}

	/** The effect holds unless the time is 0: 0 < time -> right. */
	public Object visit (InternalBecomes internal, final Object o) throws IllegalOperationException
	{
		return new LogicBinary(new LogicTemporalComparison(new TemporalNumeral(0), LESSTHAN, internal.getTime()),
							   IMP,
							   convert(internal.getRight()));
	}

	public Object visit (LogicTemporalComparison internal, final Object o) throws IllegalOperationException
	{
		return internal;
	}

	public Object visit (LogicFluentEquality internal, final Object o) throws IllegalOperationException
	{
		return internal;
	}

	public Object visit (LogicValueEquality internal, final Object o) throws IllegalOperationException
	{
		return internal;
	}

	/**
	 * At a point, the disjunction of the Holds of each value. Over an interval, whose end is
	 * included and may be infinite, the same at each time of the interval.
	 */
	public Object visit (LogicHoldsSet internal, final Object o) throws IllegalOperationException
	{
		// A reference comparison: a point only when end is the same term object. Equal but
		// distinct terms take the interval branch, over the interval from time to time.
		if (internal.getEnd() == internal.getTime())
			return holds(internal.getTime(), internal.getEFE(), internal.getValues());
		// The fresh variable is kept in quantvars only while the quantified formula is built.
		TemporalVariable u = LogicFormula.getUnquantifiedTemporalVariable(internal, context, quantvars);
		quantvars.add(u);
		LogicFormula result = LogicFormula.quantify(u,
				new TemporalInterval(true, internal.getTime(), internal.getEnd(), true),
				holds(u, internal.getEFE(), internal.getValues()));
		quantvars.pop();
		return result;
	}

	public Object visit (LogicHoldsVariable internal, final Object o) throws IllegalOperationException
	{
		// The cast selects the LogicHoldsSet overload at compile time; without it this method
		// would call itself.
		return visit((LogicHoldsSet) internal, o);
	}

	public Object visit (LogicHoldsSingle internal, final Object o) throws IllegalOperationException
	{
		return visit((LogicHoldsSet) internal, o);
	}

	public Object visit (LogicTruthConstant constant, final Object o) throws IllegalOperationException
	{
		return constant;
	}

	/** A quantifier limited to an interval becomes a quantifier guarded by that interval. */
	public Object visit (InternalQuantified q, final Object o) throws IllegalOperationException
	{
		quantvars.add(q.getVariable());
		LogicFormula right = convert(q.getRight());
		quantvars.pop();
		// A limited quantifier must bind a temporal variable, or the cast fails.
		if (q instanceof InternalQuantifiedLimited)
			return LogicFormula.quantify((TemporalVariable) q.getVariable(),
										 ((InternalQuantifiedLimited) q).interval, right);
		return new LogicQuantified(q.getKind(), q.getVariable(), right);
	}

	/** Goals have no LFL inverse, and they never occur in occlusion conditions. */
	public Object visit (LogicGoal goal, final Object o) throws IllegalOperationException
	{
		// Reaching a goal means the formula was not an occlusion condition.
		throw new IllegalOperationException();
	}

	public Object visit (InternalGoal internal, final Object o) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}


	private final ScenarioContext context;
	private final ArrayVar quantvars;

	private FromInternalToLFLVisitor (ScenarioContext context, ArrayVar quantvars)
	{
		this.context = context;
		this.quantvars = quantvars;
	}
}
