package logic.base;

/**
 * Visitor over the logical formula classes.  Each visit method receives
 * the visited formula and a passed-through input, and returns the
 * visitor's result.
 */

public interface LogicFormulaVisitor
extends Constants {
    
    /**
     * Visiting method for binary boolean expressions, e.g. {@link LogicBinary}.
     * @param b The binary expression
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicBinary b, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visiting method for boolean expressions that are negated, e.g.
     * {@link LogicNegation}.
     * @param n The (necessarily) negated expression
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicNegation n, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visiting method for boolean expressions that are quantified, e.g.
     * {@link LogicQuantified}.
     * @param f The (necessarily) quantified expression
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicQuantified f, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visit a fluent formula over a temporal interval, {@link LogicFFF}.
     * @param f The formula
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicFFF f, final Object input)
    throws IllegalOperationException;
    
    /**
     * Processing method for {@link LogicHolds} formulas.
     * @param h The expression
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicHolds h, final Object input)
    throws IllegalOperationException;
    /**
     * Visit method for LogicOcclude formulas. It has the same input and result conventions as the
     * other visit methods.
     */
    public Object visit(final LogicOcclude h, final Object input)
    throws IllegalOperationException;
    /**
     * Visit method for LogicObserve formulas. It has the same input and result conventions as the
     * other visit methods.
     */
    public Object visit(final LogicObserve h, final Object input)
    throws IllegalOperationException;
    
    /**
     * Processing method for N-ary operators distributed
     * over a number of subformulas, {@link InternalMultiArity}.
     * @param b The expression
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final InternalMultiArity b, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visit method for an internal negation,
     * {@link InternalNegation}.
     * @param n The negation
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final InternalNegation n, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visit method for {@link InternalBecomes} formulas.
     * @param b The formula
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final InternalBecomes b, final Object input)
    throws IllegalOperationException;
    
    /**
     * Processing method that deals with comparison operators between
     * temporal terms, e.g. {@link LogicTemporalComparison}.  
     * @param c The logical formula
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicTemporalComparison c, final Object input)
    throws IllegalOperationException;

    /**
     * Processing method that deals with equality between
     * fluent terms, e.g. {@link LogicFluentEquality}.
     * @param c The logical formula
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicFluentEquality c, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for {@link LogicValueEquality} formulas.
     * @param c The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicValueEquality c, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for {@link LogicHoldsSet} formulas.
     * @param s The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicHoldsSet s, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for {@link LogicHoldsVariable} formulas.
     * @param s The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicHoldsVariable s, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for {@link LogicHoldsSingle} formulas.
     * @param s The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicHoldsSingle s, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visiting method for truth constants.
     * @param tc the truth constant symbol
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicTruthConstant tc, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visiting method for internal quantified formulas.
     * @param iq the quantified formula
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final InternalQuantified iq, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for goal formulas.
     * @param g The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final LogicGoal g, final Object input)
    throws IllegalOperationException;
    
    /**
     * Visitor method for internal goal formulas.
     * @param g The formula structure
     * @param input Passed-through visitor input
     * @return The visitor's processed result
     */
    public Object visit(final InternalGoal g, final Object input)
    throws IllegalOperationException;    
}
