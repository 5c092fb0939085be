/*
 * Converts formulas into plain LFL by expanding each LogicFFF into holds and occlusion formulas,
 * quantifying a fresh temporal variable over any interval that is not a single point. The polarity
 * argument is passed through unchanged and never read; newoperate passes null. Binary, negation,
 * quantified and value-equality nodes are rebuilt only when a child changes, otherwise the
 * original object is returned, so unchanged subtrees stay shared. Variables are pushed onto the
 * shared quantvars stack around each quantified body and popped afterwards.
 */
package logic.base;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalInterval;
import logic.time.TemporalNumeral;
import logic.time.TemporalVariable;
import logic.value.ValueTerm;

import util.ProgramError;

public final class ToLFLVisitor
	implements 	LogicFormulaVisitor, LogicFFF.FormulaKind
{
	/**
	 * Instance method that ignores this visitor's state and returns a new visitor bound to the
	 * given arguments.
	 */
	public ToLFLVisitor getInstance (ScenarioContext context, ArrayVar quantvars)
	{
		return new ToLFLVisitor(context,quantvars);
	}
	
	/**
	 * Translates a formula into its LFL form.
	 * 
	 * @param	f	the formula to translate
	 * @param	context		related scenario
	 * @param	quantvars	variables in scope
	 */
	public static final LogicFormula newoperate	(	LogicFormula f,
													ScenarioContext context,
													ArrayVar quantvars)
	{
		// Polarity plays no part in this translation, so null is passed.
		return (LogicFormula) f.accept(new ToLFLVisitor(context,quantvars),null);
	}
	
	/**
	 * Replaces both fields, so this and any later use of the visitor works against the new context
	 * and stack.
	 */
	public final LogicFormula reoperate	(	LogicFormula f,
											ScenarioContext context,
											ArrayVar quantvars)
	{
		this.context = context;
		this.quantvars = quantvars;
		return (LogicFormula) f.accept(this,null);
	}
	
	public Object visit (LogicBinary binary, final Object polarity) throws IllegalOperationException
	{
		LogicFormula left = (LogicFormula) binary.getLeft().accept(this,polarity);
		LogicFormula right = (LogicFormula) binary.getRight().accept(this,polarity);
		// Returning the same node when neither child changed avoids copying untouched subtrees.
		if (left == binary.getLeft() && right == binary.getRight())
			return binary;
		else return new LogicBinary(left, binary.getOperator(), right);
	}

	public Object visit (LogicNegation negation, final Object polarity) throws IllegalOperationException
	{
		// A changed operand is negated through negated() on the result rather than by wrapping it
		// in the old negation node.
		LogicFormula way = (LogicFormula) negation.getRight().accept(this,polarity);
		if (way != negation.getRight())
			return way.negated();
		else
			return negation;
	}

	public Object visit (LogicFFF fff, final Object polarity) throws IllegalOperationException
	{
		LogicFormula transformed;
		TemporalVariable quant_var;
		final TemporalInterval interval = fff.getInterval();
		switch (fff.getKind())
		{
		case HOLDS:
		{
			// A single point is translated directly at the interval's start, with no quantifier.
			if (interval.isSingleton())
			{
				return fff.getFormula().toLFL(context,interval.start, quantvars);
			}
			else
			{
				// The fresh variable is pushed so the body's translation sees it in scope, the
				// body is translated at that variable, the result is quantified over the interval,
				// and the variable is popped.
				quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff,context, quantvars); 
				quantvars.add(quant_var);
				transformed = fff.getFormula().toLFL(context, quant_var,quantvars);
				transformed = LogicFormula.quantify(quant_var, interval, transformed);
				quantvars.pop();
				return transformed;
			}
		}
		// OCCLUDE uses the occlusion form instead of holds.
		case OCCLUDE:
		{
			if (interval.isSingleton())
			{
				return fff.getFormula().toOcclusion(interval.start, quantvars);
			}
			else
			{
				quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff,context, quantvars); 
				quantvars.add(quant_var);
				transformed = fff.getFormula().toOcclusion(quant_var, quantvars);
				transformed = LogicFormula.quantify(quant_var, interval, transformed);
				quantvars.pop();
				return transformed;
			}
		}
		case REASSIGN:
		{
			if (interval.isSingleton())
			{
				// At a single point, REASSIGN means the formula holds and is occluded at that same
				// point.
				return new LogicBinary(	fff.getFormula().toLFL(context,interval.start, quantvars),
								AND,
								fff.getFormula().toOcclusion(interval.start, quantvars));
			}
			else
			{
				quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff,context, quantvars); 
				quantvars.add(quant_var);
				// For REASSIGN, the formula holds at the interval's end, and is occluded at each
				// quantified point in the interval.
				transformed = new LogicBinary(fff.getFormula().toLFL(context, interval.end,quantvars),
						AND,
						LogicFormula.quantify(quant_var, interval, fff.getFormula().toOcclusion(quant_var, quantvars))
						);
				quantvars.pop();
				return transformed;
			}
		}
		case INTERVAL:
		{
			if (interval.isSingleton())
			{
				// At a single point INTERVAL produces the same holds-and-occluded pair as
				// REASSIGN.
				return new LogicBinary(	fff.getFormula().toLFL(context,interval.start, quantvars),
						AND,
						fff.getFormula().toOcclusion(interval.start, quantvars));
			}
			else
			{
				quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff,context, quantvars); 
				quantvars.add(quant_var);
				// For INTERVAL, holds and occlusion are both required at each point of the
				// interval.
				transformed = new LogicBinary(fff.getFormula().toLFL(context, quant_var,quantvars),
									AND,
									fff.getFormula().toOcclusion(quant_var, quantvars));
				transformed = LogicFormula.quantify(quant_var, interval, transformed);
				quantvars.pop();
				return transformed;
			}
		}
		case CHANGETRUE :
		{
			// CHANGETRUE quantifies with no interval check, even for single-point intervals.
			quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff,context, quantvars);
			// Pushed so the body's translation sees the variable in scope. The implication
			// restricts only the t where end = t + 1: for end 5 that is t = 4, so the result
			// reads: the formula holds at 5 and does not hold at 4.
			quantvars.add(quant_var);
			// holds at the interval's end, combined with a quantified constraint
			// on the time points compared against it
			transformed = new LogicBinary (	fff.getFormula().toLFL(context,interval.end,quantvars),
											AND,
											new LogicQuantified (	UNIVERSAL,
																	quant_var,
																	new LogicBinary (	
																			new LogicTemporalComparison(
																				interval.end,
																				EQUALS, 
																				quant_var.plus(1)), 
																			IMP,
																			fff.getFormula().toLFL(context,quant_var,quantvars)
																					.negated() ) ) );
			quantvars.pop();
			return transformed;
		}
		// An unknown kind is a program error rather than an IllegalOperationException.
		default :	throw new ProgramError ("Unknown formula type: "+fff.getKind());
		}
	}
	
	/**
	 * Raw holds, occlude and observe nodes are rejected, as are the internal node kinds below.
	 */
	public Object visit (LogicHolds h, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}

	public Object visit (LogicOcclude occ, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicObserve obs, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException ();
	}
	
	/**
	 * The bound variable is in scope only while the body's toLFL runs; the original node is kept
	 * if the body comes back unchanged.
	 */
	public Object visit (LogicQuantified quantified, final Object polarity) throws IllegalOperationException
	{
		this.quantvars.add(quantified.getVariable());
		LogicFormula inside = quantified.getRight().toLFL(context,quantvars);
		this.quantvars.pop();
		if (inside == quantified.getRight())
			return quantified;
		else
			return new LogicQuantified(quantified.getKind(), quantified.getVariable(), inside);
	}
	
	public Object visit (InternalMultiArity internal, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (InternalNegation internal, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (InternalBecomes internal, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicTemporalComparison internal, final Object polarity) throws IllegalOperationException
	{
		// Temporal comparisons are already plain LFL and are returned unchanged.
		return internal;
	}
	
	public Object visit (LogicFluentEquality internal, final Object polarity)
			throws IllegalOperationException 
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicValueEquality internal, final Object polarity)
								throws IllegalOperationException
	{
		// The node is rebuilt only when a translated term is a different object; isPositive is
		// kept as is.
		ValueTerm newLeft = (ValueTerm) internal.getLeft().toLFL(context,quantvars), 
			newRight = (ValueTerm) internal.getRight().toLFL(context,quantvars);
		if (newLeft == internal.getLeft() && newRight == internal.getRight())
			return internal;
		else
			return new LogicValueEquality (	newLeft, 
										internal.isPositive(), 
										newRight	);
	}
	
	public Object visit (LogicHoldsSet internal, final Object polarity)
		throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicHoldsVariable internal, final Object polarity)
		throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object	visit (LogicHoldsSingle internal, final Object polarity)
		throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicTruthConstant constant, final Object polarity) throws IllegalOperationException
	{
		// Truth constants need no translation.
		return constant;
	}
	
	public Object visit (InternalQuantified q, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicGoal goal, final Object polarity) throws IllegalOperationException
	{
		// The goal is translated at time 0 and the goal wrapper itself is dropped.
		return goal.getGoal().toLFL(	context,
								new TemporalNumeral(0),
								this.quantvars	);
	}
	
	public Object visit (InternalGoal internal, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	
	/**
	 * Scenario passed to every toLFL call made during the visit.
	 */
	private ScenarioContext context;
	/**
	 * Caller's variable stack, used by reference and pushed and popped during translation.
	 */
	private ArrayVar quantvars;
	
	/**
	 * Private; instances come from newoperate or getInstance.
	 */
	private ToLFLVisitor (ScenarioContext context, ArrayVar quantvars)
	{
		this.context = context;
		this.quantvars = quantvars;
	}
}
