/*
 * Turns a formula into an observation form for a scenario, and only a LogicFFF of kind HOLDS
 * actually yields one. That case calls toObserve on the fluent formula at the start of its
 * interval, passing the visitor's quantvars. Temporal comparisons, fluent and value equalities,
 * truth constants and goals yield null, and every other node throws IllegalOperationException.
 * Connectives and quantifiers are not traversed, so the formula handed in must be one of these
 * leaf kinds. State lives in the context and quantvars fields: newoperate builds a fresh visitor
 * per call, while reoperate overwrites both fields on an existing one and reuses it.
 */
package logic.base;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;

import util.ProgramError;

public final class ToObserveVisitor implements LogicFormulaVisitor, LogicFFF.FormulaKind{


	  private ScenarioContext context;
	  private ArrayVar quantvars;
	  
	  /**
	   * Builds a separate visitor from the given arguments; the receiver's own fields are left
	   * untouched.
	   */
	  public ToObserveVisitor getInstance(ScenarioContext scen, ArrayVar quantvars) {
		  return new ToObserveVisitor(scen,quantvars);
	  }

	public static final LogicFormula newoperate(LogicFormula lf, ScenarioContext scen, ArrayVar quantvars) {
		ToObserveVisitor visitor = new ToObserveVisitor(scen,quantvars);
		return (LogicFormula) lf.accept(visitor,null);
	}
	/**
	 * Both fields are overwritten before the visit starts, so one instance must not run two
	 * reoperate calls at the same time.
	 */
	public final LogicFormula reoperate(LogicFormula lf, ScenarioContext scen, ArrayVar quantvars) {
			this.context   = scen;
			this.quantvars = quantvars;
			return (LogicFormula) lf.accept(this,null);
	}


  /**
   * Binary connectives are not descended into, so a compound formula at the root fails here.
   */
  public Object visit(LogicBinary lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
  }
  
  public Object visit(LogicNegation lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
  }

  public Object visit(LogicFFF lf, Object arg) throws IllegalOperationException{
    // only kind HOLDS is translated, at the start of its interval; the other known kinds are unsupported
    switch (lf.getKind()) {
	    	case HOLDS:
	    		// The interval's start is the single time point passed on, and the current
	    		// quantvars go with it.
	    		return lf.getFormula().toObserve(lf.getInterval().start, quantvars);
	    	case OCCLUDE:
	    	case REASSIGN:
	    	case INTERVAL:
	    	case CHANGETRUE:
	    			throw new IllegalOperationException();
	    	// Kinds outside HOLDS to CHANGETRUE mean a constant not handled here and fail with ProgramError
	    	// rather than IllegalOperationException.
	    	default: throw new ProgramError("Unknown formula type: "+lf.getKind());
    	}
  }

  public Object visit(LogicHolds lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
  }

  public Object visit(LogicOcclude lf, Object arg) throws IllegalOperationException{
      throw new IllegalOperationException();
  }

  public Object visit(LogicObserve lf, Object arg) throws IllegalOperationException{
      throw new IllegalOperationException();
  }

  
  public Object visit(LogicQuantified lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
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
	  // Null means "no observation" for this node, so callers of newoperate and reoperate must
	  // handle a null result.
	  return null;
  }

  public Object visit(LogicFluentEquality lf, Object arg) throws IllegalOperationException{
		  return null;
  }

  public Object visit(LogicValueEquality lf, Object arg) throws IllegalOperationException{
      return null;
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
      return null;
  }

  public Object visit(InternalQuantified lf, Object arg) throws IllegalOperationException{
 		  throw new IllegalOperationException();
}


  public Object visit(LogicGoal lf, Object arg) throws IllegalOperationException{
    return null;
  }

  public Object visit(InternalGoal lf, Object arg) throws IllegalOperationException{
	  throw new IllegalOperationException();
}


	  /**
	   * Private, so instances come only from newoperate or getInstance.
	   */
	  private ToObserveVisitor(ScenarioContext scen,  ArrayVar quantvars) {
		  this.context = scen;
		  this.quantvars = quantvars;
	  }


}
