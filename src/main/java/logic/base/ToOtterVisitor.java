/*
 * Writes a logic formula as infix prover text by appending to a ToStringBuffer passed along as the
 * visitor argument. Every node writes into that one buffer in tree order. The buffer's kind
 * decides how LogicHolds atoms print: as a Boolean Holds, a three-argument Holds, or a value
 * equation. Binary connectives and negation add parentheses around children by priority, and
 * quantifiers always wrap their body. LogicFFF, goals, internal nodes and the
 * holds-set/variable/single forms throw IllegalOperationException. The single visitor instance
 * keeps no state, and all output lives in the ToStringBuffer.
 */
package logic.base;

import util.ProgramError;

public final class ToOtterVisitor implements LogicFormulaVisitor, LogicFFF.FormulaKind{

  private static final ToOtterVisitor visitor = new ToOtterVisitor();
  //KINDS of toStringBuffer
  private static final int BOOLEAN = 0;
  private static final int HOLDS   = 1;
  /**
   * Any kind other than BOOLEAN or HOLDS takes the default branch in the LogicHolds visit, so
   * VALUE is one of several codes that print the value form.
   */
  private static final int VALUE   = 2;

  /**
   * Starts a fresh buffer of the given kind and returns its underlying StringBuffer.
   */
  public static final StringBuffer operate(LogicFormula lf, int kind) {
      return ((ToStringBuffer) lf.accept(visitor,new ToStringBuffer(kind))).buf;
  }
  /**
   * Appends to a caller's buffer, using that buffer's kind, so several formulas can be written one
   * after another into the same text.
   */
  public static final StringBuffer operate(LogicFormula lf, ToStringBuffer buff) {
      return ((ToStringBuffer) lf.accept(visitor,buff)).buf;
  }


  public Object visit(LogicBinary lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    // A child is parenthesized only when its priority is numerically below the parent's. For
    // example, parent pri 3 and left pri 2 gives "(left)", while equal or higher priority prints
    // bare.
    boolean lpar = (lf.getpri()<=lf.getLeft().getpri())?false:true;
    boolean rpar = (lf.getpri()<=lf.getRight().getpri())?false:true;
    if (lpar) buff.append("(");
    lf.getLeft().accept(this,arg);
    if (lpar) buff.append(")");
    switch (lf.getOperator()) {
	case AND: buff.append(" & ");
				break;
	case OR: buff.append(" | ");
				break;
	case IMP:	    buff.append(" -> ");
				break;
	case REVIMP: buff.append(" <- ");
				break;
	case NAND: 	    buff.append(" !& ");
				break;
	case NOR:  	    buff.append(" !| ");
				break;
	// NIMP and NREVIMP have a trailing space, like the others, so the right operand stays a separate token.
	case NIMP: buff.append(" !-> ");
				break;
	case NREVIMP: buff.append(" !<- ");
				break;
	case EQ: 	buff.append(" <-> ");
				break;
	case NEQ:  	buff.append(" !<-> ");
				break;
	
	// Operator codes must fall in AND to NEQ; anything else is a program error, not an
	// unsupported-operation error.
	default: throw new ProgramError("Illegal operator: "+lf.getOperator());
    }
    if (rpar) buff.append("(");
    lf.getRight().accept(this,arg);
    if (rpar) buff.append(")");
    // The same buffer is returned so operate can read its buf field.
    return buff;
  }
  
  public Object visit(LogicNegation lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    // When parenthesized, the operand prints as "- (…)"; otherwise it is written right after the
    // sign, as in "-Holds(…)".
    boolean rpar = (lf.getpri()<=lf.getRight().getpri())?false:true;
    buff.append("-");
    if (rpar) buff.append(" (");
       lf.getRight().accept(this,arg);
    if (rpar) buff.append(")");
    return buff;
  }

  public Object visit(LogicFFF lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
  }
  
  public Object visit(LogicHolds lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    switch (buff.kind) {
	case BOOLEAN:
	    // BOOLEAN output is only defined for Boolean domains; anything else is a ProgramError.
	    if (!lf.getEFE().getDomain().isBoolean()) {
	      throw new ProgramError("Boolean buffer, non-boolean feature");
	    }
	    // Compared by reference with the domain's TRUE. Any other value prints the negated atom
	    // "-Holds(t, f)".
	    if (lf.getValue()==lf.getEFE().getDomain().TRUE) {
	      buff.append("Holds(").append(lf.getTime().toString()).append(", ");
	      buff.append(lf.getEFE().toString()).append(")");
	    }
	    else {
	      buff.append("-");
	      buff.append("Holds(").append(lf.getTime().toString()).append(", ");
	      buff.append(lf.getEFE().toString()).append(")");
	    }
	    break;
	case HOLDS:
	    // HOLDS kind writes the value as a third argument: "Holds(t, f, v)".
	    buff.append("Holds(").append(lf.getTime().toString()).append(", ");
	    buff.append(lf.getEFE().toString()).append(", ");
	    buff.append(lf.getValue().toString()).append(")");
	    break;
	default:
		// Any other kind writes "value(t, f) = v".
		buff.append("value(").append(lf.getTime().toString()).append(", ");
	    buff.append(lf.getEFE().toString()).append(") = ");
	    buff.append(lf.getValue().toString());
    }
    return buff;
  }

  public Object visit(LogicOcclude lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    buff.append("Occlude(").append(lf.getTime().toString()).append(", ");
    buff.append(lf.getEFE().toString()).append(")");
    return buff;
  }

  public Object visit(LogicObserve lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    buff.append("Observe(").append(lf.getTime().toString()).append(", ");
    buff.append(lf.getEFE().toString()).append(")");
    return buff;
  }

  public Object visit(LogicQuantified lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    // UNIVERSAL prints as "all", any other kind as "exists"
    buff.append(( (lf.getKind()==UNIVERSAL) ?"(all ":"(exists "));
    // The result reads, for example, "(all x (body))", with the body written into the same buffer
    // by the recursive call.
    buff.append(lf.getVariable().toString()).append(" (");
    lf.getRight().accept(this,buff);
    buff.append("))");
    return buff;
  }

  public Object visit(InternalMultiArity lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
  }

  public Object visit(InternalNegation lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
  }

  public Object visit(InternalBecomes lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
  }

  public Object visit(LogicTemporalComparison lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    buff.append(lf.getLeft().toString());
    // EQUALS is equality, LESSTHAN strict less-than, anything else less-or-equal
    buff.append((lf.getRelation()==EQUALS)?"=":(lf.getRelation()==LESSTHAN)? "<":"<=");
    buff.append(lf.getRight().toString());
    return buff;
  }

  public Object visit(LogicFluentEquality lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    // Fluent equality carries no polarity here and always prints "=".
    buff.append(lf.getLeft().toString()).append(" = ");
    buff.append(lf.getRight().toString());
    return buff;
  }

  public Object visit(LogicValueEquality lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    buff.append(lf.getLeft().toString());
    // Polarity picks " = " or " != ".
    buff.append(lf.isPositive()?" = ":" != ");
    buff.append(lf.getRight().toString());
    return buff;
  }


  public Object visit(LogicHoldsSet lf, Object arg) throws IllegalOperationException{
	    throw new IllegalOperationException();
 }

  public Object visit(LogicHoldsVariable lf, Object arg) throws IllegalOperationException{
	    throw new IllegalOperationException();
 }
  public Object visit(LogicHoldsSingle lf, Object arg) throws IllegalOperationException{
	    throw new IllegalOperationException();
 }
  
  public Object visit(LogicTruthConstant lf, Object arg) throws IllegalOperationException{
    ToStringBuffer buff = (ToStringBuffer) arg;
    // Compared by reference with Constants.LOGICTRUE, so any other truth constant prints "False".
    buff.append( (lf==Constants.LOGICTRUE) ? "True" : "False" );
    return buff;
  }

  public Object visit(InternalQuantified lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
	  }


  public Object visit(LogicGoal lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
 }

  public Object visit(InternalGoal lf, Object arg) throws IllegalOperationException{
    throw new IllegalOperationException();
 }

  /**
   * Pairs the output kind with the text being built. append returns this for chaining, and
   * toString yields the text so far.
   */
  public static class ToStringBuffer {
    // BOOLEAN | HOLDS | VALUE
    final int kind;
    final StringBuffer buf = new StringBuffer();
    public final ToStringBuffer append(String s) {
      buf.append(s);
      return this;
    }
    public final String toString() {
      return buf.toString();
    }
    public ToStringBuffer(int kind){
      this.kind = kind;
    }
  }

  /**
   * Private, so the static instance is the only one.
   */
  private ToOtterVisitor(){}

}
