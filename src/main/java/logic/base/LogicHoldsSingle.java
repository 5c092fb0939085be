/*
 * Holds atom for one time point and one literal value, built on the set version with a one-element
 * value array and the end time equal to tt. It evaluates by comparing fe's possible values at the
 * evaluated time with that value. The apply method uses that result to do nothing, signal a
 * contradiction or restrict fe. The findSplit method proposes a split only while the truth is
 * unknown.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/**
 * The {@code LogicHoldsSet} object where the value set is just a single literal
 * from the domain, instead of a value set.
 */
public class LogicHoldsSingle extends LogicHoldsSet {

  /** The value */
  private final Value value;

  public Value getValue() {
    return value;
  }

  public Truth evaluate(Interpretation I) throws NotWFFException {
    ValueSet s;
    
    try {
      // The result has three cases. If the possible values at the point are {a,b} and value is a,
      // the result is UNKNOWN. If they are {a}, the result is TRUE, and if they are {b}, it is
      // FALSE.
      s=fe.evalvalues(tt.evaluate(I),I,domain);
    }
    catch (MultipleValuesTimeException e) {
      return Truth.UNKNOWN;
    }
   catch (IndexOutOfBoundsException e) {
        
        // Diagnostic output prints fe and the domain. For a NormalFeature it also prints each
        // argument sort and its parent chain, then rethrows the same exception.
        System.err.println("ArrayIndexOutOfBoundsException: "+fe + "/"+domain);
        if(fe.getFeature() instanceof NormalFeature)
        {
	      for (int i=0;i<((NormalFeature) fe.getFeature()).sorts.length;i++)        
	      for (ValueDomain vd = ((NormalFeature) fe.getFeature()).sorts[i];vd !=null; vd = vd.getParent()) 
	        System.err.println(""+i+": "+vd.domainDescriptionString());
      	
       }  
       throw e;      
      
     
    }
       
    if (!s.contains(value))
      return Truth.FALSE;
    else if (s.singleton())
      return Truth.TRUE;
    else return Truth.UNKNOWN;
  }

    public boolean evaluateSimple (Interpretation I) throws NotWFFException, MultipleValuesTimeException {
      // Compares by reference with value, using a single value of fe at the evaluated time.
      return fe.evalvalue(tt.evaluate(I),I)==value;
    }

  public boolean apply(Interpretation I, boolean asserted) throws ContradictionException, NotWFFException {
    Truth truth = this.evaluate(I);
    // Only UNKNOWN reaches restrict. TRUE when asserted and FALSE when denied return false,
    // meaning no change. The opposite pairs throw a contradiction.
    if (truth == Truth.TRUE) {
      if (asserted)
        return false;
      else
        throw new FormulaContradictionException(asserted,
            "Can't change the value of formula\n",this,I);
    }
    else if (truth == Truth.FALSE) {
      if (asserted) {
        throw new FormulaContradictionException(asserted,
            "Can't change the value of formula\n",this,I);
      }
      else
        return false;
    }

    try {
      // Use fluent formula implementation to restrict the value
      return fe.restrict(value,asserted,tt.evaluate(I),I);
    }
    catch (MultipleValuesTimeException e) {
      // The time becomes known only later, so the interpretation is flagged to apply again and
      // nothing changes.
      I.applyAgain = true;
      return false;
    }
  }

  public boolean findSplit(Interpretation I, SplitPointEvaluator spe)
      throws NotWFFException {
    int t;
    try {
      // Evaluation comes before fixing t, because a known truth value leaves nothing to split on.
      if (evaluate(I)!=Truth.UNKNOWN)
        return false;
      t = tt.evaluate(I);
    }
    catch (MultipleValuesTimeException e) {
      // t is the reason for the UNKNOWN. Split there.
      return tt.findSplit(I,spe);
    }

    /* At this point, we know that we have a concrete time point.
        There is a single possible value in our set so we don't have to worry
        about unions. */

    if (fe.findSplit(I,spe,t,true))
      return true;
    if (fe instanceof NormalFeatureExpression) {
        NormalFeatureExpression nfe
            = (NormalFeatureExpression)
                ((NormalFeatureExpression)fe).ground(t,I);
        if (nfe==null)
          return false; // Outside TLDom!
        // Asks the evaluator whether splitting the grounded expression at t on the singleton set
        // of value is good enough.
        return spe.goodenough(nfe,t,nfe.feature.getDomain().getSet(value),I);
    }
    return false;
  }

  public int getpri() {
    return MAXPRI;
  }

  public boolean equals(Object o) {
    return o instanceof LogicHoldsSingle
    && equals((LogicHoldsSingle) o);
  }

  public boolean equals(LogicHoldsSingle s) {
    // The end time needs no comparison here, since the constructor always sets it equal to tt.
    return tt.equals(s.tt) && fe.equals(s.fe) && value.equals(s.value);
  }

  public InternalFormula inegated() {
    // With a two-element domain the negation is the other literal, so value domain.get(0) becomes
    // Holds1 with domain.get(1). Larger domains are wrapped in InternalNegation instead.
    if(domain.size() == 2) // single valued can have inverse as abbrev.
      return new LogicHoldsSingle(tt,fe,value.equals(domain.get(0)) ? domain.get(1) : domain.get(0));
    else
      return new InternalNegation(this);
  }

  public void appendtex(StringBuffer out) {
    out.append("\\textit{Holds1}(");
    tt.appendtex(out);
    TexTools.comma(out);
    fe.appendtex(out);
    // Leaves out the value when it is the domain's TRUE constant, so boolean atoms print as
    // Holds1(t,f).
    if (value!=fe.getDomain().TRUE) {
      TexTools.comma(out);
      value.appendtex(out);
    }
    out.append(")");
  }
  
  public InternalFormula simplified() {
     return this;
  }

  public Object accept(LogicFormulaVisitor v, Object arg) {
    return v.visit(this,arg);
  }

  public LogicHoldsSingle(TemporalTerm tt, FeatureExpression fe, Value Singl) {
    super(tt,fe,new DomainHasValueArray(fe.getDomain(), Singl));
    this.value = Singl;
  }
}
