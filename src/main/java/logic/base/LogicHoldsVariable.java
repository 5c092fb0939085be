package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.ValueSet;
import logic.value.ValueVariable;

/**
 * The LogicHoldsSet object with only a single ValueVariable as value set.
 */
public class LogicHoldsVariable extends LogicHoldsSet {

  /** The variable */
  private final ValueVariable var;

  public ValueVariable getVariable() {
    return var;
  }

  public Truth evaluate(Interpretation I) throws NotWFFException {
    ValueSet s;            
    try {
      s=fe.evalvalues(tt.evaluate(I),I,domain);
    } catch (MultipleValuesTimeException e) {
      return Truth.UNKNOWN;
      }
    // The test uses the variable's current binding, so the result changes as the binding changes.
    if (!s.contains(var.getBinding()))
      return Truth.FALSE;
    else if (s.singleton())
      return Truth.TRUE;
      else return Truth.UNKNOWN;
      }

    public boolean evaluateSimple (Interpretation I) throws NotWFFException, MultipleValuesTimeException {
        return fe.evalvalue(tt.evaluate(I),I).equals(var.getBinding());
    }

  public boolean apply(Interpretation I, boolean asserted) throws ContradictionException, NotWFFException {
    Truth tv = this.evaluate(I);       // use code above to figure out what to do
      // A known truth opposite to the asserted one throws; a matching one returns false without
      // changes.
      if (tv == Truth.TRUE) {
        if (asserted)
          return false;
        else
          throw new FormulaContradictionException(asserted,
              "Can't change the value of formula\n",this,I);
        }
      else if (tv == Truth.FALSE) {
        if (asserted) {
          throw new FormulaContradictionException(asserted,
              "Can't change the value of formula\n",this,I);
          }
        else
          return false;
        }

      try {
        // Use fluent formula implementations to restrict to the variable's binding
        return fe.restrict(var.getBinding(),asserted,tt.evaluate(I),I);
        }
      catch (MultipleValuesTimeException e) {
        // Only reason not to apply is only calculable later. So
        // note that we need to apply again, and do nothing.
        I.applyAgain = true;
        return false;
        }
    }

  public boolean findSplit(Interpretation I, SplitPointEvaluator spe)
      throws NotWFFException {
    int tI;
    try {
      if (evaluate(I)!=Truth.UNKNOWN)
        return false;
      tI = tt.evaluate(I);
      }
    catch (MultipleValuesTimeException e) {
      // t is the reason for the UNKNOWN. Split there.
      return tt.findSplit(I,spe);
      }

    /* At this point, we know that we have a concrete time point.
        There is a single possible value in our set so we don't have to worry
        about unions. */

    if (fe.findSplit(I,spe,tI,true))
        return true;
    if ( fe instanceof NormalFeatureExpression ) {
        NormalFeatureExpression nfe = (NormalFeatureExpression) ((NormalFeatureExpression)fe).ground(tI,I);
        if (nfe==null)
          return false; // Outside TLDom!
        // No value set is passed, since the variable's value is given only by its current binding.
        return spe.goodenough(nfe,tI,I);
    }
    return false;
  }

  public int getpri() {
    return MAXPRI;
  }

  public boolean equals(Object o) {
    return o instanceof LogicHoldsVariable
       && equals((LogicHoldsVariable) o);
  }

  public boolean equals(LogicHoldsVariable s) {
    // Variables are compared by identity, so two distinct variables with the same name are not
    // equal.
    return tt.equals(s.tt) && fe.equals(s.fe) && var==s.var;
  }

  public void appendtex(StringBuffer out) {
        out.append("\\textit{HoldsV}(");
        tt.appendtex(out);
        TexTools.comma(out);
        fe.appendtex(out);
        TexTools.comma(out);
        var.appendtex(out);
        out.append(")");
  }

  public InternalFormula simplified() {
     return this;
  }

    public Object accept(LogicFormulaVisitor v, Object a) {
        return v.visit(this, a);
    }

  /**
   * Wraps the variable as a one-element array so the inherited size and value set hold.
   */
  public LogicHoldsVariable(TemporalTerm tt, FeatureExpression fe, ValueVariable Var) {
    super(tt,fe,new DomainHasValueArray(fe.getDomain(), Var));
    var = Var;
  }
}
