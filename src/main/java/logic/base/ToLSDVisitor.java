/*
 * Rewrites a logic formula tree by calling toLSD on every fluent formula and value term it holds,
 * using one shared instance that operate hands to the root's accept. Binary, negation and
 * quantified nodes recurse into their children, while LogicFFF, LogicGoal and value equalities
 * convert their inner parts directly. Temporal comparisons and truth constants pass through, and
 * the other node kinds throw IllegalOperationException. Each visit returns the original node
 * whenever no part changed, judged by reference identity, so unchanged subtrees are shared rather
 * than rebuilt.
 */
package logic.base;

import logic.value.ValueTerm;

public final class ToLSDVisitor implements LogicFormulaVisitor, LogicFFF.FormulaKind{

  /**
   * The visitor has no fields, so this one instance serves every call, and the private constructor
   * keeps it the only one.
   */
  private static final ToLSDVisitor visitor = new ToLSDVisitor();

  /**
   * The visitor argument is null because no visit method reads it.
   */
  public static final LogicFormula operate(LogicFormula lf) {
      return (LogicFormula) lf.accept(visitor,null);
  }

  public Object visit(LogicBinary lf, Object arg) throws IllegalOperationException{
    LogicFormula left = (LogicFormula) lf.getLeft().accept(this,arg);
    LogicFormula right = (LogicFormula) lf.getRight().accept(this,arg);
    // Reference comparison: if both children came back as the same objects, the node itself is
    // returned, letting callers detect "nothing changed" with ==.
    if (left==lf.getLeft() && right==lf.getRight())
      return lf;
    return new LogicBinary(left,lf.getOperator(),right);
  }
  
  public Object visit(LogicNegation lf, Object arg) throws IllegalOperationException{
    LogicFormula right = (LogicFormula) lf.getRight().accept(this,arg);
    if (right==lf.getRight())
      return lf;
    // Instead of wrapping the rewritten operand in a new LogicNegation, the operand builds its own
    // negation through negated().
    return right.negated();
  }

  public Object visit(LogicFFF lf, Object arg) throws IllegalOperationException{
    // Only the fluent formula is converted; the kind and interval are carried unchanged into any
    // rebuilt node.
    FluentFormula newformula =lf.getFormula().toLSD();
    if (newformula==lf.getFormula())
      return lf;
    return new LogicFFF(lf.getKind(),lf.getInterval(), newformula);
  }

  public Object visit(LogicHolds lf, Object arg) throws IllegalOperationException{
    // Holds, occlude and observe atoms, the holds-set/variable/single forms and all internal nodes
    // are not accepted by this rewrite and fail here.
    throw new IllegalOperationException();
  }

  public Object visit(LogicOcclude lf, Object arg) throws IllegalOperationException{
      throw new IllegalOperationException();
  }

  public Object visit(LogicObserve lf, Object arg) throws IllegalOperationException{
      throw new IllegalOperationException();
  }

  
  public Object visit(LogicQuantified lf, Object arg) throws IllegalOperationException{
     LogicFormula right = (LogicFormula) lf.getRight().accept(this,arg);
    if (right==lf.getRight())
      return lf;
    return new LogicQuantified(lf.getKind(),lf.getVariable(),right);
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
	  // A temporal comparison holds no fluent formula, so it is returned as is.
	  return lf;
  }

  public Object visit(LogicFluentEquality lf, Object arg) throws IllegalOperationException{
 		  throw new IllegalOperationException();
  }

  public Object visit(LogicValueEquality lf, Object arg) throws IllegalOperationException{
      // Both toLSD results are cast to ValueTerm, so a conversion returning another kind of term
      // fails with ClassCastException.
      ValueTerm left = (ValueTerm) ( lf.getLeft().toLSD());
      ValueTerm  right = (ValueTerm) (lf.getRight().toLSD());
      if (left==lf.getLeft() && right==lf.getRight()) return lf;
      // The polarity from isPositive is kept in the rebuilt equality.
      return new LogicValueEquality(left,lf.isPositive(),right);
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
      return lf;
  }

  public Object visit(InternalQuantified lf, Object arg) throws IllegalOperationException{
 		  throw new IllegalOperationException();
  }


  public Object visit(LogicGoal lf, Object arg) throws IllegalOperationException{
    FluentFormula newformula =lf.getGoal().toLSD();
    if (newformula==lf.getGoal()) return lf;
    // The rebuilt goal wraps only the converted formula.
    return new LogicGoal(newformula);
}

  public Object visit(InternalGoal lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
}


  private ToLSDVisitor() {}


}
