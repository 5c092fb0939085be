package logic.base;

import java.util.HashSet;
import java.util.Set;

import logic.container.ArrayVar;

import util.ProgramError;

/**
 * Representation of binary boolean propositional logical operations.
 * The operations are conjunction, disjunction, implication, reverse
 * implication and biconditional, along with their negations.
 * Operator IDs: 1 conjunction, 2 disjunction, 3 implication,
 * 4 reverse implication, 5 to 8 the negations of 1 to 4,
 * 9 biconditional, 10 its negation.
 */
public final class LogicBinary 
extends LogicFormula {
    /** The operator ID, from 1 to 10. */
    private final int op;
    
    /** The LHS of the binary operator. */
    private final LogicFormula left;
    
    /** The RHS of the binary operator. */
    private final LogicFormula right;
    
    /** Return the LHS of the binary operator. */
    public LogicFormula getLeft() { return left; }
    
    /** Return the RHS of the binary operator. */
    public LogicFormula getRight() { return right; }

    /** Return the ID of the binary operator. */
    public int getOperator() { return op; }

    /*= General methods =*/
    
    public boolean equals(final Object that) {
    	// Equal only when the other object has exactly the same runtime class, the same operator
    	// ID and structurally equal sides, in that order, so a mismatched class is rejected before
    	// the cast.
    	return that.getClass().equals(getClass()) 
    			&& op == (((LogicBinary)that).op)
				&& left.equals(((LogicBinary)that).left)
				&& right.equals(((LogicBinary)that).right);
    }
    
    /**
     * This is an optimized (casted) version of {@link #equals(Object)}.
     */
    public boolean equals(LogicBinary that) {
    	// Compares the same fields as equals(Object) without the cast. It is chosen at compile
    	// time only when the argument's static type is LogicBinary.
    	return that.getClass().equals(getClass()) 
    			&& op == that.op
				&& left.equals(that.left)
				&& right.equals(that.right);
    }
    
    /**
     * A side needs parentheses when its priority is lower than this operator's, or when it is a
     * binary formula of equal priority on the side the parser would not put it: the right one, as
     * in a !& (b !& c), or for the right-grouping implications (100) the left one, as in
     * (a -> b) -> c. A right side with the same and/or needs none, as these are associative.
     */
    boolean bracket(final LogicFormula side, final boolean isleft) {
        return bracket(op, getpri(), side.getpri(), side instanceof LogicBinary ? ((LogicBinary) side).op : 0, isleft);
    }

    /**
     * The rule of bracket(side, isleft) for a binary operator op of priority pri, shared with
     * FluentBinary; sideop is the side's binary operator, or 0 when the side is not binary.
     */
    static boolean bracket(final int op, final int pri, final int sidepri, final int sideop, final boolean isleft) {
        if (sideop == 0 || pri != sidepri) return pri > sidepri;
        if (pri == 100) return isleft;
        return !isleft && !(op <= OR && sideop == op);
    }

    /**
     * Writes "left op right" as TeX, with a newline after the operator. A side is wrapped in
     * parentheses as bracket decides. For example, a conjunction (300) with a disjunction (200) on
     * its left prints as "(a \logor b) \logand c".
     */
    public void appendtex(final StringBuffer s) {
        final int lpr = (bracket(left, true) ? 1 : 0);
        final int rpr = (bracket(right, false) ? 1 : 0);
        if (lpr != 0) s.append("(");
        left.appendtex(s);
        if (lpr != 0) s.append(")");
        switch (op) {
        case AND: s.append(" \\logand "); break;
        case OR: s.append(" \\logor "); break;
        case IMP: s.append(" \\logimp "); break;
        case REVIMP: s.append(" \\leftarrow "); break;
        case NAND: s.append(" \\not\\wedge "); break;
        case NOR: s.append(" \\not\\vee "); break;
        case NIMP: s.append(" \\not\\rightarrow "); break;
        case NREVIMP: s.append(" \\not\\leftarrow "); break;
        case EQ: s.append(" \\logequiv "); break;
        case NEQ: s.append(" \\not\\leftrightarrow "); break;
        default:
        	throw new ProgramError("Illegal operator: " + op);
        }
        s.append("\n");
        if (rpr != 0) s.append("(");
        right.appendtex(s);      
        if (rpr != 0) s.append(")");
    }
    
    /**
     * A higher value binds tighter. Each negated operator shares its base operator's priority:
     * NAND and AND are 300, NOR and OR are 200, NIMP, NREVIMP, IMP and REVIMP are 100. The
     * biconditionals EQ and NEQ are lowest at 0, so any other binary side of them prints without
     * parentheses.
     */
    public int getpri() {
    	switch (op) {
	        case AND: return 300;
	        case OR: return 200;
	        case IMP: return 100;
	        case REVIMP: return 100;
	        case NAND: return 300;
	        case NOR: return 200;
	        case NIMP: return 100;
	        case NREVIMP: return 100;
	        case EQ: return 0;
	        case NEQ: return 0;
	        default:
	        	throw new ProgramError("Illegal operator: " + op);
    	}
    }
    
    /**
     * True if either side mentions the variable, whatever the operator.
     */
    public boolean containsVariable(final Variable var) {
    	return left.containsVariable(var) || right.containsVariable(var);
    }
    
    /**
     * We don't check operator type, since all operators can be
     * static <i>only</i> if both of their arguments are static.
     */
    public boolean isStatic() {
    	// Every operator needs both sides static. The result therefore depends on the sides only.
    	return left.isStatic() && right.isStatic();
    }
    
    /**
     * A biconditional is balanced only when neither side is dynamic, since each side occurs both
     * positively and negatively. The other operators pass a polarity to each side: flipped for the
     * left of an implication and for the sides of a negated operator.
     */
    public boolean isBalanced(final boolean pos) {
    	if (op == EQ || op == NEQ) {
    		return left.isStatic() && right.isStatic();
    	}
    	// In negative position AND to REVIMP are swapped with their negations NAND to NREVIMP
    	final int natop = (pos ? op : ((op - 1) ^ 4) + 1);
    	switch (natop) {
	    	case AND:       
	    		return left.isBalanced(true) && right.isBalanced(true);
	    	// For a positive disjunction, both sides must also produce equal occlusion interval
	    	// sets. Each set is collected with an empty bound list.
	    	case OR: {
	    		final Set lefts = new HashSet();
	    		left.addOcclusionIntervals(lefts, new ArrayVar());
	    		final HashSet rights = new HashSet();
	    		right.addOcclusionIntervals(rights, new ArrayVar());
	    		return left.isBalanced(true) 
	    				&& right.isBalanced(true) 
	    				&& lefts.equals(rights);
    		}
	    	// For an implication, the left side is checked in negative position, and both sides
	    	// must produce the same occlusion intervals.
	    	case IMP: {
	    		final Set lefts = new HashSet();
	    		left.addOcclusionIntervals(lefts, new ArrayVar());
	    		final HashSet rights = new HashSet();
	    		right.addOcclusionIntervals(rights, new ArrayVar());
	    		return left.isBalanced(false) 
	    				&& right.isBalanced(true) 
	    				&& lefts.equals(rights);
	    	}
	    	case REVIMP: {
	    		final Set lefts = new HashSet();
	    		left.addOcclusionIntervals(lefts, new ArrayVar());
	    		final HashSet rights = new HashSet();
	    		right.addOcclusionIntervals(rights, new ArrayVar());
	    		return left.isBalanced(true) 
	    				&& right.isBalanced(false) 
	    				&& lefts.equals(rights);
	    	}
	    	// The negated conjunction behaves like a disjunction of negated sides, so both sides
	    	// are checked negatively and must have equal occlusion sets.
	    	case NAND: {
	    		final Set lefts = new HashSet();
	    		left.addOcclusionIntervals(lefts, new ArrayVar());
	    		final HashSet rights = new HashSet();
	    		right.addOcclusionIntervals(rights, new ArrayVar());
	    		return left.isBalanced(false) 
	    				&& right.isBalanced(false) 
	    				&& lefts.equals(rights);
	    	}
	    	// The negated disjunction and both negated implications need no occlusion comparison.
	    	// They only pass a polarity to each side.
	    	case NOR: 
	    		return left.isBalanced(false) && right.isBalanced(false);
	    	case NIMP: 
	    		return left.isBalanced(true) && right.isBalanced(false);
	    	case NREVIMP: 
	    		return left.isBalanced(false) && right.isBalanced(true);
	    	// Unreachable: op is 1-10 by construction, EQ and NEQ have returned, and natop stays in
	    	// 1-8.
	    	default: 
	    		throw new ProgramError("Can't happen");
    	}
    }
   
    /**
     * Returns the first occlusion found in negative position, trying the left side first, or null
     * if there is none.
     */
    public LogicFFF getNegativeOcclusion(final boolean pos) {
    	// Each side of a biconditional occurs in both polarities, so any occlusion on either side
    	// counts. The left side's occlusions are preferred. With several occlusions, the one
    	// returned depends on HashSet iteration order.
    	if (op == EQ || op == NEQ) {
    		final Set zlefts = new HashSet(),
				zrights = new HashSet();
    		final ArrayVar vars = new ArrayVar();
    		// Both sides share one bound list, unlike isBalanced, which gives each side its own.
    		left.addOcclusionIntervals(zlefts, vars);
    		right.addOcclusionIntervals(zrights, vars);
    		if (! zlefts.isEmpty()) return (LogicFFF)(zlefts.iterator().next());
    		if (! zrights.isEmpty()) return (LogicFFF)(zrights.iterator().next());
    		return null;
    	}
    	// In negative position AND to REVIMP are swapped with their negations NAND to NREVIMP
    	final int natop = (pos ? op : ((op - 1) ^ 4) + 1);
    	switch (natop) {
    		case AND: {
    			final LogicFFF l = left.getNegativeOcclusion(true);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(true);
    		}
    		case OR: {
    			final LogicFFF l = left.getNegativeOcclusion(true);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(true);    			
    		}
    		case IMP: {
    			final LogicFFF l = left.getNegativeOcclusion(false);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(true);    			
    		}
    		case REVIMP: {
    			final LogicFFF l = left.getNegativeOcclusion(true);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(false);    			
    		}
    		case NAND: {
    			final LogicFFF l = left.getNegativeOcclusion(false);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(false);    			
    		}
    		case NOR: {
    			final LogicFFF l = left.getNegativeOcclusion(false);
    			if (l != null) return l;
    			return right.getNegativeOcclusion(false);    			
    		}
	    	case NIMP: {
	    		final LogicFFF l = left.getNegativeOcclusion(true);
	    		if (l != null) return l;
	    		return right.getNegativeOcclusion(false);    			
	    	}
	    	case NREVIMP: {
	    		final LogicFFF l = left.getNegativeOcclusion(false);
	    		if (l != null) return l;
	    		return right.getNegativeOcclusion(true);    			
	    	}
	    	default: 
	    		throw new ProgramError("Can't happen");
    	}
    }
    
    /**
     * Occlusions are collected from both sides whatever the operator, since polarity does not
     * matter here. The left side is added first.
     */
    public void addOcclusionIntervals(final Set addTo, final ArrayVar bounds) {
    	// No need to check op type here
    	left.addOcclusionIntervals(addTo, bounds);
    	right.addOcclusionIntervals(addTo, bounds);
    }
    
    public Object accept(final LogicFormulaVisitor visitor, final Object o) {
    	return visitor.visit(this, o);
    }
    
    /**
     * Create a boolean operation.
     * @param l LHS of the operation.
     * @param o operation ID.
     * @param r RHS of the operation.
     * @throws IllegalArgumentException If the operation ID is not
     * 	between 1 and 10.
     */
    public LogicBinary(final LogicFormula l, final int o, final LogicFormula r) {
    	// The range is checked only here. The copy constructor relies on its source having passed
    	// this check.
    	if (o < 1 || o > 10) throw new IllegalArgumentException("Illegal operator ID: " + o);
    	op = o;
        left = l;
        right = r;
    }
    
    /** Create a copy of the logical operator
     * @param that The formula to be copied.
     */
    public LogicBinary(final LogicBinary that) {
    	op = that.op;
    	left = that.left;
    	right = that.right;
    }
}
