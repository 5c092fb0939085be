/*
 * Translates an LFL formula tree into internal formulas by visiting each node with a polarity
 * argument: Constants.LOGICTRUE asks for the node itself, any other value for its negation.
 * Negation nodes build nothing and only flip the polarity for their operand, so negations are
 * pushed down to the leaves. Binary connectives become n-ary or binary conjunctions, disjunctions
 * and equivalences with each operand's polarity chosen per operator. Quantifier and interval nodes
 * push a variable onto the shared quantvars stack while their body is translated and pop it
 * afterwards. Node kinds with no translation here throw IllegalOperationException.
 */
package logic.base;

import logic.container.ArrayIF;
import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalInfinity;
import logic.time.TemporalInterval;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.ValueTerm;

import util.ProgramError;

public final class ToInternalVisitor
	implements 	LogicFormulaVisitor , LogicFFF.FormulaKind
{
	/**
	 * Instance method that ignores this visitor's own state and returns a new visitor bound to the
	 * given context and variable stack.
	 */
	public ToInternalVisitor getInstance (ScenarioContext context, ArrayVar quantvars)
	{
		return new ToInternalVisitor(context, quantvars);
	}
	
	/**
	 * Translates an LFL formula into its internal form.
	 * 
	 * @param	f			the formula to translate
	 * @param	context		related scenario
	 * @param	quantvars	variables in scope
	 * @param	polarity	<code>Constants.LOGICTRUE</code> for the formula itself,
	 * 						anything else for its negation
	 */
	public static final InternalFormula newoperate (	LogicFormula f,
												ScenarioContext context,
												ArrayVar quantvars,
												Object polarity	)
	{
		// A new visitor per call, so its fields are not shared with any other translation; the
		// polarity is passed straight to the root node.
		return (InternalFormula) f.accept(new ToInternalVisitor(context, quantvars),polarity);
	}
	
	/**
	 * Reuses this visitor by replacing both fields; every nested visit of this call, and any later
	 * use of the visitor, sees the new context and stack.
	 */
	public final InternalFormula reoperate (
			LogicFormula f, ScenarioContext context, ArrayVar quantvars, Object polarity)
	{
		this.context = context;
		this.quantvars = quantvars;
		
		return (InternalFormula) f.accept(this,polarity);
	}
	
	// flattens nested conjunctions (operator AND) into one list
	private void addConjunctions (LogicBinary b, ArrayIF formulas)
	{
		// A left operand that is itself an AND is flattened recursively, so (a & b) & c yields [a,
		// b, c]; any other operand, including a negated AND, which is not a LogicBinary, is
		// translated whole. Operands are translated positively because this is only reached from
		// the positive AND case.
		if (b.getLeft() instanceof LogicBinary &&
				((LogicBinary)b.getLeft()).getOperator() == AND)
		{
			addConjunctions((LogicBinary)b.getLeft(), formulas);
		}
		else formulas.add((InternalFormula) b.getLeft().accept(this,Constants.LOGICTRUE));
		
		// The left side is handled before the right, so the list keeps the operands in source
		// order.
		if (b.getRight() instanceof LogicBinary &&
				((LogicBinary)b.getRight()).getOperator() == AND)
		{
			addConjunctions((LogicBinary)b.getRight(), formulas);
		}
		else formulas.add((InternalFormula) b.getRight().accept(this,Constants.LOGICTRUE));
	}
	
	// flattens nested disjunctions (operator OR) into one list
	private void addDisjunctions (LogicBinary binary, ArrayIF features)
	{
		// Same flattening as for conjunctions, for operator OR: a | (b | c) yields [a, b, c].
		if (binary.getLeft() instanceof LogicBinary &&
				((LogicBinary) binary.getLeft()).getOperator() == OR)
		{
			addDisjunctions((LogicBinary) binary.getLeft(), features);
		}
		else features.add((InternalFormula) binary.getLeft().accept(this, Constants.LOGICTRUE));
		
		if (binary.getRight() instanceof LogicBinary &&
				((LogicBinary) binary.getRight()).getOperator() == OR)
		{
			addDisjunctions((LogicBinary) binary.getRight(), features);
		}
		else features.add((InternalFormula) binary.getRight().accept(this, Constants.LOGICTRUE));
	}
	
	/**
	 * Each operator is rewritten by its definition; no negation node is built, because each
	 * operand is translated with the polarity its position needs.
	 */
	public Object visit (LogicBinary binary, final Object polarity) throws IllegalOperationException
	{
		if ( polarity == Constants.LOGICTRUE )
		{
			switch ( binary.getOperator() )
			{
			// Nested ANDs collapse into one InternalConjunction, so a & (b & c) gives one
			// conjunction of three formulas rather than two nested ones.
			case AND : // l & r
			{
				ArrayIF conjuncts = new ArrayIF();
				addConjunctions(binary,conjuncts);
				return new InternalConjunction(conjuncts);
			}
			case OR : // l | r
			{
				ArrayIF disjuncts = new ArrayIF();
				addDisjunctions(binary,disjuncts);
				return new InternalDisjunction(disjuncts);
			}
			// The left operand is visited with LOGICFALSE, so it arrives already negated; the same
			// pattern gives every other operator below.
			case IMP : // !l | r
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
									(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			case REVIMP : // l | !r
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			case NAND : // !l | !r
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			case NOR : // !l & !r
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			case NIMP : // l & !r
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			case NREVIMP : // !l & r
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			// If both sides translate to negations, inegated() is applied to each, relying on !l
			// <-> !r being equivalent to l <-> r; for example !p <-> !q becomes an equivalence
			// built from p and q.
			case EQ : // l <-> r
			{
				InternalFormula l = (InternalFormula) binary.getLeft().accept(this,Constants.LOGICTRUE), 
					r = (InternalFormula) binary.getRight().accept(this,Constants.LOGICTRUE);
				if (l instanceof InternalNegation && r instanceof InternalNegation)
				{
					return new InternalEquivalence(l.inegated(),r.inegated());
				}
				else return new InternalEquivalence(l,r);
			}
			// The negated equivalence is expressed by negating only the left side, since !l <-> r
			// is equivalent to !(l <-> r).
			case NEQ : // !l <-> r
			{
				InternalFormula l = (InternalFormula) binary.getLeft().accept(this,Constants.LOGICFALSE),
					r = (InternalFormula) binary.getRight().accept(this,Constants.LOGICTRUE);
				if (l instanceof InternalNegation && r instanceof InternalNegation)
				{
					return new InternalEquivalence(l.inegated(),r.inegated());
				}
				else return new InternalEquivalence(l,r);
			}
				// An operator outside this switch is treated as a program error, not as an
				// IllegalOperationException.
				default : throw new ProgramError("Illegal operator: "
										+ binary.getOperator());
			}
		}
		else
		{
			// Negated branch applies De Morgan: for operator AND, !(l & r) becomes !l | !r, and
			// operators IMP to NREVIMP swap conjunction with disjunction and flip each operand's polarity.
			switch ( binary.getOperator() )
			{
			case AND :
			{
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			}
			case OR :
			{
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			}
			case IMP :
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
									(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			case REVIMP :
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			case NAND :
				return new InternalConjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			case NOR :
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			case NIMP :
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICFALSE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICTRUE));
			case NREVIMP :
				return new InternalDisjunction((InternalFormula)binary.getLeft().accept(this,Constants.LOGICTRUE),
						(InternalFormula)binary.getRight().accept(this,Constants.LOGICFALSE));
			// !(l <-> r) is translated like positive NEQ, as !l <-> r.
			case EQ :
			{
				InternalFormula l = (InternalFormula) binary.getLeft().accept(this,Constants.LOGICFALSE), 
						r = (InternalFormula) binary.getRight().accept(this,Constants.LOGICTRUE);
				if (l instanceof InternalNegation && r instanceof InternalNegation)
				{
					return new InternalEquivalence(l.inegated(),r.inegated());
				}
				else return new InternalEquivalence(l,r);
			}
			// !(!l <-> r) reduces to l <-> r, so both sides are translated positively.
			case NEQ :
			{
				InternalFormula l = (InternalFormula) binary.getLeft().accept(this,Constants.LOGICTRUE),
					r = (InternalFormula) binary.getRight().accept(this,Constants.LOGICTRUE);
				if (l instanceof InternalNegation && r instanceof InternalNegation)
				{
					return new InternalEquivalence(l.inegated(),r.inegated());
				}
				else return new InternalEquivalence(l,r);
			}
				default	: throw new ProgramError("Illegal operator: "
										+ binary.getOperator());
			}
		}
	}
	
	/**
	 * Any polarity other than LOGICTRUE counts as negative and flips to LOGICTRUE; for !!p at
	 * LOGICTRUE, p is visited at LOGICTRUE.
	 */
	public Object visit (	LogicNegation negation,
							final	Object polarity) throws IllegalOperationException
	{
		return negation.getRight().accept(this,polarity == Constants.LOGICTRUE ? Constants.LOGICFALSE : Constants.LOGICTRUE);
	}
	
	public Object visit (LogicFFF fff, final Object polarity) throws IllegalOperationException
	{
		TemporalInterval interval;
		FluentFormula f;
		InternalFormula quantified;
		TemporalVariable quant_var;
		switch ( fff.getKind() )
		{
		// HOLDS and INTERVAL share one translation; it tries cheaper forms first and falls back to
		// quantification over the interval.
		case HOLDS :
		case INTERVAL :
		{
			interval = fff.getInterval();
			f = fff.getFormula();
			// A single-point interval needs no quantifier; the formula is translated at its start
			// point, with polarity passed as a boolean.
			if (interval.isSingleton())
			{
				return f.toInternal(context,interval.start, polarity == Constants.LOGICTRUE, quantvars);
			}
			else if (fff.isSimple())
			{
				// Open bounds are closed by shifting inward: (2, 5) gives start 3 and end 4; an
				// infinite end is left unshifted.
				TemporalTerm start = interval.start.plus(interval.startIncluded ? 0 : 1), 
						end = interval.end instanceof TemporalInfinity
						? interval.end
						: interval.end.plus (interval.endIncluded	? 0 : -1);
				// A NotWFFException from the shortcuts below is swallowed, so translation falls
				// through to quantification over the interval.
				try
				{
					// Bounds that close onto one numeral become a point translation, e.g. (2, 4)
					// gives 3 to 3.
					if (start instanceof TemporalNumeral &&
							end instanceof TemporalNumeral &&
							((TemporalNumeral)start).value() == ((TemporalNumeral)end).value())
					{
						return f.toInternal(context,start, polarity == Constants.LOGICTRUE, quantvars);
					}
					else if 	(interval.endIncluded || interval.end instanceof TemporalInfinity
								|| interval.end.evalmin(context) > 0 )
					{
						// The range form is used when the end is included, infinite, or has a
						// positive minimum in the context; an excluded end whose minimum can be
						// zero or below falls through to quantification.
						return ((ElementaryFF)f).toInternal(	context,start,end,
																polarity == Constants.LOGICTRUE,
																quantvars);
					}
				}
				catch (NotWFFException e)
				{}
			}
			else if 	(interval.start instanceof TemporalNumeral &&
						interval.end instanceof TemporalNumeral)
			{
				// For formulas that are not simple, only numeral bounds that close onto one point
				// avoid quantification, e.g. [3, 4) gives 3 to 3; any wider range falls through.
				int start = ((TemporalNumeral)interval.start).value()
						+ (interval.startIncluded ? 0 : 1);
				int end = ((TemporalNumeral)interval.end).value()
						- (interval.endIncluded ? 0 : 1);
				if (start == end) {
					return f.toInternal(context, new TemporalNumeral(start),
							polarity == Constants.LOGICTRUE,
							quantvars);
				}
			}
			// fall back to quantifying a fresh time variable over the interval
			quant_var = LogicFormula.getUnquantifiedTemporalVariable(fff, context, quantvars);
			// The fresh variable must be on the stack while the body is translated and is popped
			// right after, so the stack returns to its depth on entry.
			quantvars.add(quant_var);
			// The body is rebuilt as a HOLDS formula at the single time point of the variable
			// and always translated positively; polarity is applied to the whole quantified
			// result.
			quantified = new InternalQuantifiedLimited (UNIVERSAL, quant_var,
					(InternalFormula) new LogicFFF(HOLDS, quant_var,f).accept(this,Constants.LOGICTRUE),
					interval);
			quantvars.pop();
			// Polarity is applied once to the whole quantified formula by inegated().
			return polarity == Constants.LOGICTRUE
					? quantified 
					: quantified.inegated();
		}
		case OCCLUDE :
		{
			// OCCLUDE translates to a truth constant chosen by polarity alone; the formula is not
			// inspected.
			return polarity == Constants.LOGICTRUE ? Constants.LOGICTRUE : Constants.LOGICFALSE;
		}
		case REASSIGN :
		{
			// REASSIGN only looks at the interval's end point.
			return fff.getFormula().toInternal(context, fff.getInterval().end, polarity == Constants.LOGICTRUE, quantvars);
		}
		case CHANGETRUE :
		{
			// CHANGETRUE means the formula holds at the end, combined with an InternalBecomes at the
			// end built from the formula negated one step earlier, at end - 1.
			InternalFormula releases = new InternalConjunction(
					fff.getFormula().toInternal(context,fff.getInterval().end,true, quantvars),
					new InternalBecomes (fff.getInterval().end,
							fff.getFormula().toInternal(context,
									fff.getInterval().end.plus(-1), false, quantvars)));
			// Negative polarity negates the whole conjunction rather than its parts.
			return polarity == Constants.LOGICTRUE ? releases : releases.inegated();
		}
		default : throw new ProgramError("Unknown formula type: "+fff.getKind());
		}
	}
	
	/**
	 * Raw holds, occlude and observe nodes have no translation here and are rejected.
	 */
	public Object visit (LogicHolds holds, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicOcclude occ, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicObserve obs, final Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	/**
	 * The bound variable is in scope only while the body is translated; the body is always
	 * translated positively and any negation is applied to the finished quantifier by inegated().
	 */
	public Object visit (LogicQuantified quantified, final Object polarity)
					throws IllegalOperationException
	{
		quantvars.add(quantified.getVariable());
		InternalFormula right = (InternalFormula) quantified.getRight().accept(this, Constants.LOGICTRUE);
		quantvars.pop();
		if (polarity == Constants.LOGICTRUE)
			return new InternalQuantified(quantified.getKind(),quantified.getVariable(),right);
		else
			return new InternalQuantified(quantified.getKind(), quantified.getVariable(), right).inegated();
	}
	
	/**
	 * Internal nodes are already translated, so meeting one here is rejected.
	 */
	public Object visit (InternalMultiArity internal, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (InternalNegation internal, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (InternalBecomes internal, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	/**
	 * Comparisons are kept as they are, or negated by inegated() for negative polarity.
	 */
	public Object visit (LogicTemporalComparison internal, Object polarity) throws IllegalOperationException
	{
		return polarity == Constants.LOGICTRUE ? internal : internal.inegated();
	}
	
	public Object visit (LogicFluentEquality internal, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	/**
	 * Both value terms are translated first; when each comes back as the same object, the original
	 * node is reused, otherwise a new equality is built. On that path negative polarity flips
	 * isPositive instead of calling inegated(), so a = b with changed terms becomes a != b.
	 */
	public Object visit (LogicValueEquality internal, Object polarity)
								throws IllegalOperationException
	{
		ValueTerm newLeft = (ValueTerm) internal.getLeft().toInternal(context,quantvars), 
			newRight = (ValueTerm) internal.getRight().toInternal(context,quantvars);
		if (newLeft == internal.getLeft() && newRight == internal.getRight())
		{
			return polarity == Constants.LOGICTRUE ? internal : internal.inegated();
		}
		else return	polarity == Constants.LOGICTRUE
					? new LogicValueEquality(newLeft, internal.isPositive(), newRight)
					: new LogicValueEquality(newLeft, ! internal.isPositive(), newRight);
	}
	
	public Object visit (LogicHoldsSet internal, Object polarity)
								throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicHoldsVariable internal, Object polarity)
								throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicHoldsSingle internal, Object polarity)
					throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (	LogicTruthConstant constant,
							Object polarity) throws IllegalOperationException
	{
		// Truth constants are returned as they are or negated, with no further translation.
		return polarity == Constants.LOGICTRUE ? constant : constant.inegated();
	}
	
	public Object visit (InternalQuantified q, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	public Object visit (LogicGoal goal, Object polarity) throws IllegalOperationException
	{
		// The goal is wrapped as HOLDS over the closed interval from 0 to 0 and translated
		// positively; polarity is applied only to the InternalGoal wrapper.
		TemporalNumeral zero = new TemporalNumeral(0);
		TemporalInterval interval = new TemporalInterval(true,zero,zero,true);
		if (polarity == Constants.LOGICTRUE)
			return new InternalGoal ((InternalFormula) new LogicFFF(HOLDS,interval,goal.getGoal()).accept(this,Constants.LOGICTRUE));
		else
			return new InternalGoal ((InternalFormula) new LogicFFF(HOLDS,interval,goal.getGoal()).accept(this,Constants.LOGICTRUE))
						.inegated();
	}
	
	public Object visit (InternalGoal goal, Object polarity) throws IllegalOperationException
	{
		throw new IllegalOperationException();
	}
	
	
	/**
	 * Scenario passed to every toInternal call made during the visit.
	 */
	private ScenarioContext context;
	/**
	 * Stack of variables in scope, used by reference and not copied, so the caller's stack grows
	 * during translation; each add here is matched by a pop in the same visit.
	 */
	private ArrayVar quantvars;
	
	/**
	 * Private; instances come from newoperate or getInstance.
	 */
	private ToInternalVisitor (ScenarioContext context, ArrayVar quantvars)
	{
		this.context = context;
		this.quantvars = quantvars;
	}
}
