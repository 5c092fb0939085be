package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalInterval;
import logic.time.TemporalNumeral;
import logic.time.TemporalVariable;

import util.ProgramError;

/**
 * Quantified formula where variable is limited to an interval.
 * 
 * @see logic.base.InternalQuantified
 */
public final class InternalQuantifiedLimited extends InternalQuantified
{  
  /**
   * The temporal range the variable steps over. Its start and end are treated as subformulas in
   * containsVariable and findSplit.
   */
  public final TemporalInterval interval;
  
  public boolean containsVariable(Variable v)
  {
    return (super.containsVariable(v)
            || interval.start.containsVariable(v)
            || interval.end.containsVariable(v));
  }
  
  public int getpri() { return MAXPRI; }
  
  public Truth evaluate(Interpretation I)
         throws NotWFFException
  {
    Truth rval;
    boolean unknown = false;

    // The loop is bounded by the interval under I. If the interval does not resolve to single
    // values, MultipleValuesTimeException is raised and is reported as not well-formed.
    try { 
      ((TemporalVariable) variable).initloop(I, interval);
      while (variable.moreloop()) {
        rval= right.evaluate(I);
        if (rval == Truth.UNKNOWN) unknown= true;
        else if (rval == Truth.FALSE) {
          variable.stoploop();
          return rval;
        }
        variable.steploop();
      } 
      variable.stoploop();
      return unknown ? Truth.UNKNOWN : Truth.TRUE;
    }
    catch (MultipleValuesTimeException e)
    { throw new NotWFFException("Not a singleton: " + e); }
  } // evaluate

  public boolean evaluateSimple(Interpretation I)
         throws NotWFFException, MultipleValuesTimeException
  {
    ((TemporalVariable) variable).initloop(I, interval);
    while (variable.moreloop()) {
      if (!right.evaluateSimple(I)) {
        variable.stoploop();
        return false;
      }
      variable.steploop();
    } 
    variable.stoploop();
    return true;
  } // evaluateSimple
  
  /**
   * This is always universal, as the constructor enforces. Asserting it true applies true to each
   * instance in the interval. If the interval bounds are not single values, the method changes
   * nothing and asks for another pass.
   */
  public boolean apply(Interpretation I, boolean TorF)
         throws ContradictionException, NotWFFException
  { 
    boolean changed;
    try {
      changed= false;
      if (TorF) {
        for (((TemporalVariable)variable).initloop(I, interval);
             variable.moreloop();
             variable.steploop())
          changed |= right.apply(I, true);
        variable.stoploop();
      }
      else {
        ((TemporalVariable) variable).initloop(I, interval);
        variable.stoploop();
        Truth res= this.evaluate(I);
        if (res == Truth.TRUE)
          throw new FormulaContradictionException(TorF, 
            "Can't change the value of formula\n", this, I);
        else if (res == Truth.FALSE) changed= false; // I is ready
        else { // Can't handle it. Some subformula must change
          changed= false;
          I.applyAgain= true;
        }
      }
      return changed;
    }
    catch (MultipleValuesTimeException e) {
      I.applyAgain= true;
      return false;
    }
  } // apply

  /**
   * If the interval bounds themselves are not single values, the split is sought in the bounds
   * instead. Once the bounds are fixed, the body can then be iterated.
   */
  public boolean findSplit(Interpretation I, SplitPointEvaluator splitPointEvaluator)
      throws NotWFFException
  {
      try {
          ((TemporalVariable) variable).initloop(I, interval);
          variable.stoploop();
          if (this.evaluate(I) != Truth.UNKNOWN)
              return false;
          for (((TemporalVariable)variable).initloop(I, interval);
          variable.moreloop(); variable.steploop())
              if (right.findSplit(I, splitPointEvaluator)) {
                  variable.stoploop();
                  return true;
              }
          variable.stoploop();
          return false;
      } catch (MultipleValuesTimeException e) {
          return interval.start.findSplit(I, splitPointEvaluator) ||
          interval.end.findSplit(I, splitPointEvaluator);
      }
  } // split

  /**
   * Test if two formulas are built with the same top operator.
   * If yes, check that their operands are identical. Note
   * that this requires that commutativity is handled identically!!!
   * 
   * @param other The formula to compare to.
   * @return 'true' if formulas are known to be identical. 'false' on uncertain answers.
   */
  public boolean equals(Object other)
  { 
    return (other instanceof InternalQuantifiedLimited)
    && equals((InternalQuantifiedLimited)other);
  }
  
  public boolean equals(InternalQuantifiedLimited other)
  {
    return variable.equals(other.variable)
    && right.equals(other.right)
    && kind == other.kind
    && interval.equals(other.interval);
  }
  
  /**
   * Works like the universal case of the parent class, but the rebuilt quantifiers keep the
   * interval, and parts without the variable leave it only over a non-empty interval. UNIVERSAL
   * is fixed because the constructor rejects anything else.
   */
  public InternalFormula simplified()
  { 
    InternalFormula n,m;
    InternalMultiArity mf;
    ArrayIF a;
    ArrayIF b;

    System.out.println(this + "simplified: ");
    m= right.simplified();
    if (m instanceof InternalMultiArity && !(m instanceof InternalEquivalence)) {
      mf= (InternalMultiArity) m;
      b= new ArrayIF (mf.parts);
      a= new ArrayIF();
      for (int i= 0; i < b.size(); i++)
        if (!b.get(i).containsVariable(variable)) { // Does not contain the variable
          a.add(b.get(i));
          b.remove(i);
          i--;
        }
      if (a.size() > 0 && nonempty()) { // contains something
        switch (b.size()) {
          case 0: n= null; break;
          case 1: n= b.get(0); break;
          // This has no break, but it is the last case, so nothing falls through.
          default: n= makesame(mf, b);
        }
        if (n != null)
          a.add(new InternalQuantifiedLimited(UNIVERSAL, (TemporalVariable) 
                                              variable, n, interval));
        System.out.println("simplified 1: " + makesame(mf, a));
        return makesame(mf, a); 
      }
      else {
        System.out.println("simplified 2: " + new InternalQuantifiedLimited
                           (UNIVERSAL, (TemporalVariable) variable, m, interval));
        return new InternalQuantifiedLimited(UNIVERSAL, (TemporalVariable) variable,
                                             m, interval);
      }
    } //InternalMultiArity
    else if (!m.containsVariable(variable) && nonempty()) {
      System.out.println("simplified 3: " + m);
      return m;
    }
    else {
      System.out.println("simplified 3: " + new InternalQuantifiedLimited
                         (UNIVERSAL, (TemporalVariable) variable, m, interval));
      return new InternalQuantifiedLimited(UNIVERSAL, (TemporalVariable) variable, m, interval);
    } 
  } // simplified
  
  /**
   * Whether the interval holds a time point under every binding: only numeral ends tell. Over an
   * empty interval the formula is true, so parts without the variable may not leave it.
   */
  private boolean nonempty()
  {
    return interval.start instanceof TemporalNumeral && interval.end instanceof TemporalNumeral
      && ((TemporalNumeral) interval.start).value() + (interval.startIncluded ? 0 : 1)
         <= ((TemporalNumeral) interval.end).value() - (interval.endIncluded ? 0 : 1);
  }

  public Object accept(LogicFormulaVisitor visitor, Object extra)
  {
    return visitor.visit(this, extra);
  }
  
  /**
   * Constructs a Quantified Temporal Formula
   * @param kind The internal kind, must be UNIVERSAL.
   * @param v The quantified variable
   * @param right The right hand side formula
   * @param i The interval the variable ranges over
   */
  public InternalQuantifiedLimited(int kind, TemporalVariable v, 
                                   InternalFormula right, TemporalInterval i)
  {
    super(kind, v, right);
    // Only universal quantification is allowed over an interval, so the evaluation and apply logic
    // here handles only UNIVERSAL.
    if (kind != UNIVERSAL) throw new ProgramError("InternalQuantifiedLimited must be universal");
    interval= i;
  }
} // InternalQuantifiedLimited
