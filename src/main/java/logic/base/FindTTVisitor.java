/*
 * Collects into a java.util.Set every temporal term that occurs in a formula already converted to
 * internal form, using one shared stateless visitor whose second visit argument carries the set
 * being filled. Internal connectives and quantifiers recurse into their parts, becomes and
 * holds-set nodes add their own time points plus those found in their feature expressions, and
 * atomic comparisons and internal goals add nothing. Any user-level Logic node other than
 * comparisons, equalities, holds sets and truth constants throws IllegalOperationException. The
 * one-argument operate starts from a fresh empty set and returns nothing.
 */
package logic.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.container.ArrayIF;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;

import util.Pair;

final public
class FindTTVisitor implements  LogicFormulaVisitor,
			       LogicFFF.FormulaKind
{
    /**
     * One instance serves every call; it holds no fields, so sharing it across formulas cannot mix
     * their results.
     */
    private static final FindTTVisitor visitor = new FindTTVisitor();

    public static final void operate(LogicFormula formula)
    {
	formula.accept(visitor, new HashSet());
    }

    /**
     * Adds into the caller's set and returns that same set, so several formulas can be gathered
     * into one set by passing it along.
     */
    public static final Set operate(LogicFormula formula, Set set)
    {
	return (Set)(formula.accept(visitor, set));
    }        

    /**
     * User-level connectives must already be rewritten to internal form before this visitor runs,
     * so meeting one here is an error.
     */
    public Object visit(LogicBinary left, Object void_or_set)
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicNegation negation, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicFFF negation, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicHolds holds, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicOcclude occlude, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicObserve occlude, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    public Object visit(LogicQuantified occlude, Object void_or_set) 
    throws IllegalOperationException
    {
	throw new IllegalOperationException();
    }

    /**
     * Each part is visited with the same set, so terms from all parts accumulate in it; an empty
     * part list leaves the set unchanged.
     */
    public Object visit(InternalMultiArity ma, 
			Object void_or_set) 
    throws IllegalOperationException
    {
	ArrayIF parts = ma.getParts();

	for (int i=0; i<parts.size(); i++) {
	    parts.get(i).accept(this, void_or_set);
	}

	return void_or_set;
    }

    public Object visit
      (InternalNegation negation,
       Object void_or_set) 
    throws IllegalOperationException
    {
	negation.getRight().accept(this, void_or_set);
	return void_or_set;
    }

    /**
     * The time of the change is recorded before descending, so it is present even when the body
     * holds no temporal terms of its own.
     */
    public Object visit
      (InternalBecomes becomes,
       Object void_or_set) 
    throws IllegalOperationException
    {
	((Set)(void_or_set)).add(becomes.getTime());
	becomes.getRight().accept(this, void_or_set);
	return void_or_set;
    }

    /**
     * Comparisons and fluent equalities are treated as holding no time points to collect.
     */
    public Object visit
      (LogicTemporalComparison tc,
       Object void_or_set)
    throws IllegalOperationException
    {
	return void_or_set;
    }

    public Object visit
      (LogicFluentEquality tc,
       Object void_or_set)
    throws IllegalOperationException
    {
	return void_or_set;
    }

    public Object visit
      (LogicValueEquality ve,
       Object void_or_set)
    throws IllegalOperationException
    {
	java.util.Set set = new HashSet();
	
	// Terms are gathered into a private set of pairs; only the first element of each pair, cast to
	// TemporalTerm, is copied into the shared set.
	ve.getLeft().addOccurringTimeFEs(new TemporalNumeral(4711 /*dummy*/), set);

	for(Iterator itor = set.iterator(); itor.hasNext(); ) {
	    final Pair pair = (Pair)(itor.next());
	    final TemporalTerm tt = (TemporalTerm)(pair.first);
	    ((Set)(void_or_set)).add(tt);
	}

	return void_or_set;
    }

    /**
     * Both ends of the interval go in first, then every time point found in the feature expression
     * and in the value set, each looked up relative to the start time.
     */
    public Object visit
      (LogicHoldsSet hs, Object void_or_set)
    throws IllegalOperationException
    {
	((Set)(void_or_set)).add(hs.getTime());
	((Set)(void_or_set)).add(hs.getEnd());

	java.util.Set set = new HashSet();
	hs.getEFE().addOccurringTimeFEs(hs.getTime(), set);
	hs.getValues().addOccurringTimeFEs(hs.getTime(), set);

	for(Iterator itor = set.iterator(); itor.hasNext(); ) {
	    final Pair pair = (Pair)(itor.next());
	    final TemporalTerm tt = (TemporalTerm)(pair.first);
	    ((Set)(void_or_set)).add(tt);
	}

	return void_or_set;
    }	

    /**
     * Both holds variants are handled by the LogicHoldsSet overload through the cast.
     */
    public Object visit
      (LogicHoldsVariable hs, Object void_or_set)
    throws IllegalOperationException
    {
	return visit((LogicHoldsSet)hs, void_or_set);
    }	

    public Object visit
      (LogicHoldsSingle hs, Object void_or_set)
    throws IllegalOperationException
    {
	return visit((LogicHoldsSet)hs, void_or_set);
    }	

    public Object visit(LogicTruthConstant constant, Object void_or_set) 
    throws IllegalOperationException
    {
	return void_or_set;
    }


    public Object visit
      (InternalQuantified q,
       Object void_or_set) 
    throws IllegalOperationException
    {
	q.getRight().accept(this, void_or_set);
	return void_or_set;
    }

    /**
     * A user-level goal throws, while the internal goal below is returned unchanged; neither is
     * searched.
     */
    public Object visit(LogicGoal goal, Object void_or_set) 
    throws IllegalOperationException
    { // does not see through
	throw new IllegalOperationException();
    }

    public Object visit(InternalGoal goal, Object void_or_set) 
    throws IllegalOperationException
    { // does not see through
	return void_or_set;
    }


    /**
     * Private so the shared instance above stays the only one.
     */
    private FindTTVisitor()
    {
    }
}

/* eof */
