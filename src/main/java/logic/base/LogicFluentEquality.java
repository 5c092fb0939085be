/*
 * Represents equality between two fluent terms as a leaf of the formula tree. It reports itself
 * static and balanced, has no negative occlusion and adds no occlusion intervals, so the occlusion
 * checks of enclosing formulas pass through it unchanged.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.ProgramError;

/**
 * Equality between two fluent terms, e.g. <code>f1 = f2</code>.
 */
public final class LogicFluentEquality 
extends InternalFormula {
	private final FluentTerm left;
	private final FluentTerm right;
	
	public FluentTerm getLeft() { return left; }
	public FluentTerm getRight() { return right; }
	
    public boolean containsVariable(final Variable var) {
    	return left.containsVariable(var) || right.containsVariable(var);
    }
    
    public Truth evaluate(final Interpretation interpretation) throws NotWFFException {
    	throw new ProgramError("Not implemented");
    }
    
    public boolean evaluateSimple(final Interpretation interpretation) 
    	throws NotWFFException, MultipleValuesTimeException {
    	throw new ProgramError("Not implemented");
    }

    /**
     * Checks the truth value against the required position. FALSE where the formula must hold, or
     * TRUE where it must fail, raises a FormulaContradictionException; UNKNOWN raises
     * ProgramError; a consistent value returns false.
     */
    public boolean apply(final Interpretation interpretation, final boolean pos) 
    	throws ContradictionException, NotWFFException {
    	final Truth tr = evaluate(interpretation);
        if (tr == Truth.FALSE && pos) {
            throw new FormulaContradictionException(pos, 
            		"The following is false but should be true: ",
                    this, interpretation);
        }
        if (tr == Truth.TRUE && !pos) {
            throw new FormulaContradictionException(pos, 
            		"The following is true but should be false: ",
                    this, interpretation);
        }
        if (tr == Truth.UNKNOWN) {
            throw new ProgramError("Fluent equality unknown: " + this);
        }
    	return false;
    }
    
    /**
     * Never offers a split point, whatever the interpretation.
     */
    public boolean findSplit(final Interpretation interpretation, 
    		final SplitPointEvaluator eval) 
    	throws NotWFFException {
    	return false;
    }
    
    /**
     * The priority 900 is below MAXPRI but above every binary operator's priority, so an equality
     * used as a side of a binary formula is never bracketed.
     */
    public int getpri() { return 900; }
    
    public boolean equals(Object that) {
		return that instanceof LogicFluentEquality 
				&& equals((LogicFluentEquality)that);
	}
    
	/**
	 * Comparison is positional, so f1 = f2 does not equal f2 = f1.
	 */
	public boolean equals(LogicFluentEquality that) {
		return left.equals(that.left) && right.equals(that.right);
	}
	
    /**
     * Writes the two terms joined by a bare "=" with no surrounding spaces.
     */
    public void appendtex(final StringBuffer s) {
        left.appendtex(s);
        s.append("=");
        right.appendtex(s);
    }
    
    public InternalFormula simplified() {
    	throw new ProgramError("Not implemented: " + this);
    }
    
    /*== Methods for actual logical formulas ==*/
    
    public boolean isStatic() { return true; }
	public boolean isBalanced(final boolean pos) { return true; }
	public LogicFFF getNegativeOcclusion(boolean neg) { return null; }
	public void addOcclusionIntervals(final Set addTo, 
    		final ArrayVar bounds) {
		// Internal formula has no occlusion intervals
	}

    /** 
     * Accept method of the Visitor design pattern.  
     * @param visitor The visitor object
     * @param input The input to the visitor
     * @return The value computed by the visitor
     */
    public Object accept(LogicFormulaVisitor visitor, Object input) {
    	return visitor.visit(this, input);
    }

	public boolean containsComplex() {
		return false;
	}
	
    /**
     * Create the equality operator.
     * @param l LHS of equality.
     * @param r RHS of equality.
     */
    public LogicFluentEquality(final FluentTerm l, final FluentTerm r) {
    	// The terms are stored as given, with no null check.
    	left = l;
    	right = r;
    }
}
