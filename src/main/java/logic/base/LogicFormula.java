package logic.base;

import java.io.Serializable;
import java.util.Set;
import java.util.Stack;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.time.TemporalInfinity;
import logic.time.TemporalInterval;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;

import util.ProgramError;

/**
 * The root class of the logical formulas.  The structure of a formula
 * can be processed by a {@link LogicFormulaVisitor} through the
 * {@link #accept(LogicFormulaVisitor, Object)} method.
 */
public abstract class LogicFormula 
implements Texified, Cloneable, Constants, Serializable {
	/**
	 * The priority of atomic formulas. It is above all operator priorities, so atoms are never
	 * wrapped in parentheses.
	 */
	public static final int MAXPRI = 10000;
	
	/**
     * Return the priority of the topmost operator of the formula.
     */
    public abstract int getpri();
    
    /** Check for structural equality with a different object. */
    public abstract boolean equals(final Object that);
    
    /**
     * Create the negation of the formula.  This is a fast method which does
     * not perform any simplifications or do any other advanced computations;
     * it merely wraps the current object inside a {@link LogicNegation}
     * instance.
     * @return Wrapped negation of the current object.
     */
    public LogicFormula negated() {
    	// No double negation is removed. Negating twice gives two nested wrappers.
    	return new LogicNegation(this);
    }
    
    /**
     * Determine if the formula is static.
     * The default implementation throws a {@link ProgramError}.
     * @return <code>true</code> iff the formula is static.
     */
    public boolean isStatic() {
    	throw new ProgramError("Not implemented for " + this);
    }
    
    /**
     * Determine if the formula is balanced with respect to its occlusions.
     * The default implementation throws a {@link ProgramError}.
     * @param pos Whether the formula occurs in positive position.
     * @return <code>true</code> iff the formula is balanced.
     */
    public boolean isBalanced(final boolean pos) {
    	throw new ProgramError("Not implemented for " + this);    	
    }
    
    /**
     * Check whether the formula contains the given variable.
     * @param var The variable to look for.
     * @return <code>true</code> iff the variable occurs in the formula.
     */
    public abstract boolean containsVariable(Variable var);
    
    /**
     * Return an occlusion that occurs negatively in the formula.
     * The default implementation throws a {@link ProgramError}.
     * @param pos Whether the formula occurs in positive position.
     * @return The occlusion, or <code>null</code> if there is none.
     */
    public LogicFFF getNegativeOcclusion(final boolean pos) {
		throw new ProgramError("Not implemented for " + this);    		
    }

    /**
     * Accumulate all of the occlusions into a {@link java.util.Set}.
     * The default implementation throws a {@link ProgramError}.
     * @param addTo The set where the occlusions will be added.
     * @param bounds Variables stored with each added occlusion.
     */
    public void addOcclusionIntervals(final Set addTo, final ArrayVar bounds) {
		throw new ProgramError("Not implemented for " + this);    		
    }
    
    /**
     * Accept method of the Visitor design pattern.
     * @param visitor The visitor object
     * @param obj The input to the visitor
     * @return The value computed by the visitor
     */
    public abstract Object accept(LogicFormulaVisitor visitor, Object obj);
    
    // ----- Creation -----
   
    /**
     * Quantify a logical formula on a temporal point, based on
     * a temporal interval.  Formulas for which the domain is 
     * unbounded on the right but the initial point is fixed at 0
     * are quantified using the pure
     * forall operator.  If the interval contains a single point,
     * that point is substituted for the variable instead.
     * @param var The variable which represents the temporal point.
     * @param when The interval that contains the possible values.
     * @param f The formula describing the property.
     * @return The resulting formula.
     */
    public static LogicFormula quantify(final TemporalVariable var,
            final TemporalInterval when, final LogicFormula f) {
    	// An open right end is quantified over all points, guarded by a lower-bound comparison.
    	// Only a closed start at numeral 0 drops the guard.
    	if (when.end instanceof TemporalInfinity) {
    		if (when.startIncluded && when.start instanceof TemporalNumeral
    				&& ((TemporalNumeral)when.start).value() == 0) {
    			// Very simple case
    			return new LogicQuantified(UNIVERSAL, var, f);
    		}
    		// LESSEQUAL is used for an included start and LESSTHAN for an excluded one, with the
    		// start term on the left.
    		final LogicFormula gr = new LogicTemporalComparison(when.start, 
    				when.startIncluded ? LESSEQUAL : LESSTHAN, var);
    		return new LogicQuantified(UNIVERSAL, var, new LogicBinary(gr, IMP, f));
    	}
    	else {
    		// The ends are made closed by shifting by one. For example, (2,5] becomes s=3, e=5.
    		// [4,5) becomes s=4, e=4, a single point that is substituted directly.
    		final TemporalTerm s = when.start.plus(when.startIncluded ? 0 : 1);
    		final TemporalTerm e = when.end.plus(when.endIncluded ? 0 : -1);
    		if (s.equals(e)) {
    			// Very simple case
    			return f.substitute(new SingleSubstitution(var, s));
    		}
        	// A bounded interval becomes "forall var: var within interval implies f".
        	final LogicFormula within = when.makeComparison(var);
    		return new LogicQuantified(UNIVERSAL, var, new LogicBinary(within, IMP, f));
    	}
    }
    
    /**
     * Return an appropriate name for a TemporalVariable that will actually be 
     * used to unquantify or otherwise introduce a new variable into a formula.
     * This picks the first unused name from t, u, t1, t2, t3, ...
     * A name is unused if it does not occur in the <code>ff</code> formula
     * and not in <code>except</code>.
     * @param ff The formula to check for name matches.
     * @param scen The scenario context to be used for lookup.
     * @param except Variables to be ruled out, or <code>null</code>.
     * @return fresh and canonicalized variable.
     */
    public static TemporalVariable getUnquantifiedTemporalVariable(
    		final LogicFormula ff, 
    		final ScenarioContext scen,
    		final ArrayVar except) {
        // Tries t, then u, then t1, t2, and so on. The loop ends only when a name is neither
        // excluded nor in the formula, which holds once the index exceeds every name in use.
        TemporalVariable v = TemporalVariable.getCanonical("t", scen);
        if ((except != null && except.contains(v)) || ff.containsVariable(v)) {
            v = TemporalVariable.getCanonical("u", scen);
            if ((except != null && except.contains(v)) || ff.containsVariable(v)) {
                for (int i = 1; true; i++) {
                    v = TemporalVariable.getCanonical("t" + i, scen);
                    if ((except != null && except.contains(v)) || ff.containsVariable(v)) continue;
                    break;
                }
            }
        }
        return v;
    }
    
    /*== Variable substitution methods ==*/
    
    /**
     * Return a copy of the formula with the specified variables changed
     * out for the substitution values.
     * @param subst The map of substitution values and the variables for which
     * 	they hold.
     * @return The resulting formula
     */
    public final LogicFormula substitute(final Substitution subst) {
        return SubstituteVisitor.operate(this, subst);
    }
    
    /*- Output -*/
    
    /**
     * Produce the content of the string by using standard pretty-printing
     * of details about the formula.
     */
    public final String toString() {
        return ToStringVisitor.operate(this, false).toString();        
    }
    
    /**
     * Produce the string by using different details about the formula.
     * @param details Whether to print details about the formula.
     * @see ToStringVisitor#operate(LogicFormula, boolean)
     */
    public final String toString(final boolean details) {
        return ToStringVisitor.operate(this, details).toString();        
    }
    
    /**
     * Produce the string buffer by using different details about the formula.
     * @param details Whether to print details about the formula.
     * @see ToStringVisitor#operate(LogicFormula, boolean)
     */
    public final StringBuffer toStringBuffer(final boolean details) {
        return ToStringVisitor.operate(this, details);        
    }  
    
    /*= LSD parsing & interpreting methods =*/

    /**
     * Return the Logical Specification Document form of the formula.
     * @return The formula object in LSD form.
     */
    public LogicFormula toLSD() {
        return ToLSDVisitor.operate(this);
    }
    
    /*= Internal evaluation methods =*/
    
    /**
     * Return the internal form of the formula.
     * @param scen The scenario context in which the formula will be
     *      translated.
     * @param truth The truth status which will be assigned to the formula
     * @param basic All of the basic variables and their associated quantifications
     * @return The formula object in internal form.
     */
    public InternalFormula toInternal(
            final ScenarioContext scen, final boolean truth, final ArrayVar basic) {
        return ToInternalVisitor.newoperate(this, scen, basic, truth ? LOGICTRUE : LOGICFALSE);
    }
    
    /**
     * Convert the formula to LFL form.
     * @param scen The scenario context in which the formula will be
     *      translated.
     * @param basic All of the basic variables.
     * @return The LFL equivalent of the formula.
     */
    public LogicFormula toLFL(final ScenarioContext scen, 
    		final ArrayVar basic) {
    	return ToLFLVisitor.newoperate(this, scen, basic);
    }

    /**
     * Convert the formula to its observation form.
     * @param scen The scenario context in which the formula will be
     *      translated.
     * @param basic All of the basic variables.
     * @return The converted formula.
     */
    public LogicFormula toObserve(final ScenarioContext scen,
			final ArrayVar basic) {
		return ToObserveVisitor.newoperate(this, scen, basic);
	}
    
    /**
     * Add evaluation descriptions of the formula to a text.
     * @param text The text where the evaluation descriptions will be written
     * @param nl Whether each description should be on a separate line
     * @param start The starting depth
     * @param upto The final depth
     * @param interpretation The interpretation used for the evaluation
     */
    public void addEvaluationDescriptions(final StringBuffer text, final boolean nl, 
			final int start, final int upto, final Interpretation interpretation) {
		EvaluationDescriptionVisitor.operate(this, text, nl, start, upto, interpretation);
	}
    
    /**
     * Return the conjunction of those conjuncts of the formula that do
     * not contain the given variable.  Conjunctions are split recursively;
     * other subformulas containing the variable are dropped.
     * @param var The temporal variable.
     * @return The conjunction, or true if there is none.
     */
    public LogicFormula getIndependent(final TemporalVariable var) {
		// Only conjunctions (operator AND) that contain the variable are opened. Any other part that
		// mentions the variable is dropped.
		LogicFormula out = null;
		final Stack<LogicFormula> next = new Stack<LogicFormula>();
		next.add(this);
		while (! next.isEmpty()) {
			// The right conjunct is pushed last and so popped first. The output therefore joins
			// conjuncts in reverse order, left-nested, as ((c3 & c2) & c1).
			final LogicFormula inext = next.pop();
			if (! inext.containsVariable(var)) {
				if (out == null) out = inext;
				else out = new LogicBinary(out, AND, inext);
				continue;
			}
			if (inext instanceof LogicBinary && ((LogicBinary)inext).getOperator() == AND) {
				next.add(((LogicBinary)inext).getLeft());
				next.add(((LogicBinary)inext).getRight());
			}
			
		}
		// Returns true when every conjunct depends on the variable.
		return (out == null ? LOGICTRUE : out);
	}
    
    /**
     * Return the conjunction of the conjuncts of the formula that
     * contain the given variable, i.e. those that do <i>not</i> appear
     * in the <code>getIndependent</code> output.
     * @param var The temporal variable.
     * @return The logical formula
     */
    public LogicFormula getDependent(final TemporalVariable var) {
		// This mirrors getIndependent. Parts without the variable are skipped, and conjunctions
		// are opened.
		LogicFormula out = null;
		final Stack<LogicFormula> next = new Stack<LogicFormula>();
		next.add(this);
		while (! next.isEmpty()) {
			final LogicFormula inext = next.pop();
			if (! inext.containsVariable(var)) continue;
			if (inext instanceof LogicBinary && ((LogicBinary)inext).getOperator() == AND) {
				next.add(((LogicBinary)inext).getLeft());
				next.add(((LogicBinary)inext).getRight());
			}
			else {
				if (out == null) out = inext;
				else out = new LogicBinary(out, AND, inext);
			}
		}
		// Returns true when no conjunct contains the variable.
		return (out == null ? LOGICTRUE : out);
	}
}
