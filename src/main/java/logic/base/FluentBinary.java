/*
 * Represents a binary connective between two fluent formulas, picked by an operator code from 1 to
 * 10 that the constructor enforces. Translation to internal form pushes a pending negation down to
 * the leaves, using De Morgan's laws and the definitions of the derived connectives, so only
 * conjunctions, disjunctions and equivalences remain. Printing to text and TeX asks getpri and
 * LogicBinary.bracket whether a side needs brackets. Substitution and LSD conversion rebuild the
 * node only when a side actually changed, otherwise returning this object.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

import util.ProgramError;

/**
* 1: and<br>
* 2: or<br>
* 3: implies<br>
* 4: follows<br>
* 5: nand<br>
* 6: nor<br>
* 7: ninplies<br>
* 8: nnfollows<br>
* 9: iff<br>
* 10: xor/ niff
*/
public
class FluentBinary extends FluentFormula
 implements Constants
{
    /**
     * Fixed at construction; every switch below throws ProgramError for a code outside the ten
     * known ones.
     */
    final public int op;
    final public FluentFormula left;
    final public FluentFormula right;

    public FluentFormula getLeft() { return left; }
    public FluentFormula getRight() { return right; }
    public int getOperator() { return op; }

    /**
     * Collects from both sides into the caller's set; duplicates merge only as far as the set's
     * equality allows.
     */
    public void addEFFs(Set set) 
    {
	left.addEFFs(set);
	right.addEFFs(set);
    }
    
    public void addInstantiatedEFEs(Set set)
    {
	left.addInstantiatedEFEs(set);
	right.addInstantiatedEFEs(set);
    }

    /**
     * Returns this when neither side changed, so callers can detect "no change" by comparing
     * references.
     */
    public FluentFormula substitute(Substitution sub) {
	final FluentFormula sl = left.substitute(sub);
	final FluentFormula sr = right.substitute(sub);

	if (sl == left && sr == right)
	    return this;

	return new FluentBinary(sl, op, sr);
    }

    /**
     * The positive flag says whether the result should mean this formula or its negation, so
     * negation never survives as a separate node above a binary connective.
     */
    public InternalFormula toInternal
      (ScenarioContext context, TemporalTerm now, boolean positive, ArrayVar vars) 
    {
	if (positive) {
	    switch (op) {
	    case AND: // and

		return new InternalConjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, true, vars));

	    case OR: // or 

		return new InternalDisjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, true, vars));

	    // a -> b is rewritten as not a or b, which is why only the left side is converted with
	    // positive false.
	    case IMP: // implication 

		return new InternalDisjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, true, vars));
		

	    case REVIMP: // follows 

		return new InternalDisjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, false, vars));

	    // nand(a,b) = not a or not b, and ninplies(a,b) below = a and not b, each expressed with
	    // the flag instead of a negation node.
	    case NAND: // nand

		return new InternalDisjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, false, vars));

	    case NOR: // nor

		return new InternalConjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, false, vars));

	    case NIMP: // ninplies

		return new InternalConjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, false, vars));

	    case NREVIMP: // nfollows 

		return new InternalConjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, true, vars));

	    // If both converted sides came out as negations, both are stripped, since not a <-> not b
	    // means the same as a <-> b.
	    case EQ: // equivalence 

		InternalFormula l1 = left.toInternal(context, now, true, vars);
		InternalFormula r1 = right.toInternal(context, now, true, vars);

		boolean isneg1 =
		  (l1 instanceof InternalNegation) && (r1 instanceof InternalNegation);

		if (isneg1)
		    return new InternalEquivalence
		      (l1.inegated(), r1.inegated());
		else
		    return new InternalEquivalence(l1, r1);
		
	    // a xor b is expressed as not a <-> b, so only the left side is negated before building an
	    // equivalence.
	    case NEQ: // niff

		InternalFormula l2 = left.toInternal(context, now, false, vars);
		InternalFormula r2 = right.toInternal(context, now, true, vars);

		boolean isneg2 =
		  (l2 instanceof InternalNegation) && (r2 instanceof InternalNegation);

		if (isneg2)
		    return new InternalEquivalence
		      (l2.inegated(), r2.inegated());
		else
		    return new InternalEquivalence(l2, r2);

	    default:

		throw new ProgramError("Illegal operator: "+op);
	    }
	}
	else { // !
	    // Negative branch: each case produces the De Morgan dual, e.g. not (a and b) becomes not a
	    // or not b, and not (a -> b) becomes a and not b.
	    switch (op) {
	    case AND: // and

		return new InternalDisjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, false, vars));

	    case OR: // or 

		return new InternalConjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, false, vars));

	    case IMP: // implication 

		return new InternalConjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, false, vars));

	    case REVIMP: // follows 

		return new InternalConjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, true, vars));

	    case NAND: // nand

		return new InternalConjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, true, vars));

	    case NOR: // nor

		return new InternalDisjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, true, vars));

	    case NIMP: // ninplies

		return new InternalDisjunction
		  (left.toInternal(context, now, false, vars),
		   right.toInternal(context, now, true, vars));

	    case NREVIMP: // nfollows 

		return new InternalDisjunction
		  (left.toInternal(context, now, true, vars),
		   right.toInternal(context, now, false, vars));

	    // not (a <-> b) is built exactly like the positive niff case, with the left side negated.
	    case EQ: // equivalence

		InternalFormula l1 = left.toInternal(context, now, false, vars);
		InternalFormula r1 = right.toInternal(context, now, true, vars);

		boolean isneg1 =
		  (l1 instanceof InternalNegation) && (r1 instanceof InternalNegation);

		if (isneg1)
		    return new InternalEquivalence
		      (l1.inegated(), r1.inegated());
		else
		    return new InternalEquivalence(l1, r1);

	    // not (a xor b) is a <-> b, so both sides are converted positively.
	    case NEQ: // niff

		InternalFormula l2 = left.toInternal(context, now, true, vars);
		InternalFormula r2 = right.toInternal(context, now, true, vars);

		boolean isneg2 =
		  (l2 instanceof InternalNegation) && (r2 instanceof InternalNegation);

		if (isneg2)
		    return new InternalEquivalence
		      (l2.inegated(), r2.inegated());
		else
		    return new InternalEquivalence(l2, r2);

	    default:

		throw new ProgramError("Illegal operator: "+op);
	    }
	}
    }


    /**
     * Like substitute, keeps the original node when neither side changed.
     */
    public FluentFormula toLSD() {

	final FluentFormula sl = left.toLSD();
	final FluentFormula sr = right.toLSD();

	if (sl == left && sr == right)
	    return this;

	return new FluentBinary(sl, op, sr);
    }


    /**
     * The operator code is passed on unchanged, so LogicBinary must read the same ten codes.
     */
    public LogicFormula toLFL
      (ScenarioContext context, 
       TemporalTerm tterm, 
       ArrayVar evars)
    {
	LogicFormula clleft = left.toLFL(context, tterm, evars);
	LogicFormula clright = right.toLFL(context, tterm, evars);

	return new LogicBinary(clleft, op, clright);
    }

    /**
     * A side returning null contributes nothing; two present sides are joined with AND whatever
     * this node's operator is, and two absent sides give null.
     */
    public LogicFormula toObserve(TemporalTerm now, ArrayVar evars)
    {
	LogicFormula sleft = left.toObserve(now, evars);
	LogicFormula sright = right.toObserve(now, evars);
	
	if (sleft == null) {
	    if (sright == null) return null;
	    else return sright;
	} 
	else {
	    if (sright == null) return sleft;
	    else return new LogicBinary
		   (sleft, AND, sright);
	}
    }
    
    public LogicFormula toOcclusion(TemporalTerm now, ArrayVar evars)
    {
	LogicFormula sleft = left.toOcclusion(now, evars);
	LogicFormula sright = right.toOcclusion(now, evars);
	
	if (sleft == null) return sright;
	else if (sright == null) return sleft;	
	else return new LogicBinary
	       (sleft, AND, sright);
    }
    
    /**
     * Uses exact class equality, so an instance of a subclass never equals a plain FluentBinary.
     */
    public boolean equals(Object o) {

	return (
	  o.getClass().equals(getClass()) &&
	    op == ((FluentBinary)o).op &&
	      left.equals(((FluentBinary)o).left) &&
		right.equals(((FluentBinary)o).right)
	);
    }    

    /**
     * Overload chosen at compile time when the argument's static type is FluentBinary.
     */
    public boolean equals(FluentBinary and) {

	return (
	  and.getClass().equals(getClass()) &&
	    op == and.op &&
	      left.equals(and.left) &&
		right.equals(and.right)
	);
    }    

    /**
     * A side needs brackets by the rule of LogicBinary.bracket: when it binds more loosely than
     * this operator, or as loosely on the side the parser would not put it.
     */
    private boolean bracket(FluentFormula side, boolean isleft) {
	return LogicBinary.bracket(op, getpri(), side.getpri(),
				   side instanceof FluentBinary ? ((FluentBinary) side).op : 0, isleft);
    }

    public String toString(boolean unicode) {

	// A side is wrapped in brackets as bracket decides, e.g. with and at 300 an or child at 200
	// gets brackets.
	final boolean lbra = bracket(left, true);
	// The right side is tested with isleft false, so a same-priority child may be bracketed on one
	// side but not the other.
	final boolean rbra = bracket(right, false);
	
	final StringBuffer sb = new StringBuffer();
	
	if (lbra) sb.append("(");
	sb.append(left.toString(unicode));
	if (lbra) sb.append(")");

	switch (op) {
	case AND: // and

	    sb.append(unicode ? " \u2227 " : " & ");
	    break;

	case OR: // or 

	    sb.append(unicode ? " \u2228 " : " | ");
	    break;

	case IMP: // impl 

	    sb.append(unicode ? " \u2192 " : " -> ");
	    break;

	case REVIMP: // follows 

	    sb.append(unicode ? " \u2190 " : " <- ");
	    break;

	case NAND: // nand 

	    sb.append(unicode ? " \u2191 " : " !& ");
	    break;

	case NOR: // nor 

	    sb.append(unicode ? " \u2193 " : " !| ");
	    break;

	case NIMP: // ninpl 

	    sb.append(unicode ? " \u219b " : " !->");
	    break;

	case NREVIMP: // nnfollows 

	    sb.append(unicode ? " \u219a " : " !<-");
	    break;

	case EQ: // equiv 

	    sb.append(unicode ? " \u2194 " : " <-> ");
	    break;

	case NEQ:

	    sb.append(unicode ? " \u21ae " : " !<-> ");
	    break;

	default:

	    throw new ProgramError("Illegal operator: "+op);
	}

	if (rbra) sb.append("(");
	sb.append(right.toString(unicode));
	if (rbra) sb.append(")");

	return sb.toString();
    }
    
    /**
     * Same bracketing as toString, but writes TeX macros and puts a newline after the operator so
     * long formulas break between operands.
     */
    public void appendtex(StringBuffer sb) {

	final boolean lbra = bracket(left, true);
	final boolean rbra = bracket(right, false);

	if (lbra) sb.append("(");
	left.appendtex(sb);
	if (lbra) sb.append(")");

	switch (op) {
	case AND: // and

	    sb.append(" \\logand ");
	    break;

	case OR: // or 

	    sb.append(" \\logor ");
	    break;

	case IMP: // impl 

	    sb.append(" \\logimp ");
	    break;

	case REVIMP: // follows 

	    sb.append(" \\leftarrow ");
	    break;

	case NAND: // nand 

	    sb.append(" \\not\\wedge ");
	    break;

	case NOR: // nor 

	    sb.append(" \\not\\vee ");
	    break;

	case NIMP: // ninpl 

	    sb.append(" \\not\\rightarrow ");
	    break;

	case NREVIMP: // nnfollows 

	    sb.append(" \\not\\leftarrow ");
	    break;

	case EQ: // equiv 

	    sb.append(" \\logequiv ");
	    break;

	case NEQ:

	    sb.append(" \\not\\leftrightarrow ");
	    break;

	default:

	    throw new ProgramError("Illegal operator: "+op);
	}

	sb.append("\n");

	if (rbra) sb.append("(");
	right.appendtex(sb);
	if (rbra) sb.append(")");
    }

    
    /**
     * Higher numbers bind tighter: and/nand 300, or/nor 200, the implications 100, and the
     * equivalences MAXPRI-10000, which is 0, the loosest.
     */
    public int getpri() {

	switch (op) {
	case AND: // and

	    return 300;

	case OR: // or 

	    return 200;

	case IMP: // impl 

	    return 100;

	case REVIMP: // follows 

	    return 100;

	case NAND: // nand 

	    return 300;

	case NOR: // nor 

	    return 200;

	case NIMP: // ninpl 

	    return 100;

	case NREVIMP: // nnfollows 

	    return 100;

	case EQ: // equiv 

	    return FluentFormula.MAXPRI-10000;

	case NEQ:

	    return FluentFormula.MAXPRI-10000;

	default:

	    throw new ProgramError("Illegal operator: "+op);
	}
    }
    
    public boolean containsVariable(logic.base.Variable v) {
	return (left.containsVariable(v) || right.containsVariable(v));
    }

    /**
     * Searches the left side first and returns the first hit, or null when neither side has one.
     */
    public FeatureExpression findNonReassignable() {
	FeatureExpression cand = left.findNonReassignable();
	if (cand != null) return cand;
	else return right.findNonReassignable();
    }

    /**
     * Rejects codes outside 1 to 10 with IllegalArgumentException, so the ProgramError branches
     * elsewhere can only be reached through the copy constructor.
     */
    public FluentBinary(FluentFormula fml1, int op, FluentFormula fml2) {

	if (op < 1 || op > 10)
	    throw new IllegalArgumentException
	      ("Illegal operator ID: " + op);

	this.op = op;
	this.left = fml1;
	this.right = fml2;
    }

    /**
     * Copies the operator and shares both child formulas instead of copying them; no range check
     * is made.
     */
    public FluentBinary(FluentBinary fmlb) {

	this.op = fmlb.op;
	this.left = fmlb.left;
	this.right = fmlb.right;
    }
}

/* eof */
