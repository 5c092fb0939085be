package logic.time;

import java.util.List;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.TexTools;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.BooleanIntervalMap;

/**
 * A named unknown time point. Equality is by identity and hashCode is the id. The constant's
 * possible times live in the evaluator's restriction set, not in this object; instances come from
 * ConstantDefinitions.makeConstant.
 */
public final class TemporalConstant extends TemporalTerm {

  private final String symbol;
  private final String unicode;
  final int id;
  final boolean cut;

  public String getName() { return symbol; }

  /** The restriction of this constant in s; a constant without one is not well formed. */
  private TemporalConstantRestriction restriction(ConstantEvaluator s) throws NotWFFException {
    TemporalConstantRestriction r = s.getRestriction(this);
    if (r == null) throw new NotWFFException("No restriction for temporal constant " + this);
    return r;
  }

  /**
   * The live set, not a copy; the callers here only read it.
   */
  private BooleanIntervalMap getSet(ConstantEvaluator s) throws NotWFFException {
    return restriction(s).getSet();
  }

  /**
   * Meaningful only once the restriction has been narrowed to a single time.
   */
  public int evaluate(ConstantEvaluator s) throws MultipleValuesTimeException, NotWFFException {
    TemporalConstantRestriction r = restriction(s);
    // A negative onlyindex is reported as MultipleValuesTimeException carrying the restriction.
    int only = r.getSet().onlyindex();
    if (only < 0) throw new MultipleValuesTimeException(r);
    return only;
  }

  public int evalmax(ConstantEvaluator s) throws NotWFFException {
    // Bounds come from the current restriction, so they tighten as it narrows.
    return getSet(s).lasttrueindex();
  }

  public int evalmin(ConstantEvaluator s) throws NotWFFException {
    return getSet(s).firsttrueindex();
  }

  /** A copy, so the caller may change it without narrowing the constant. */
  public BooleanIntervalMap evalset(ConstantEvaluator s) throws NotWFFException {
    return (BooleanIntervalMap) getSet(s).clone();
  }

  /**
   * Only a constant not yet fixed to one time is offered as a split point, and the evaluator
   * decides whether it is good enough.
   */
  public boolean findSplit(Interpretation i, SplitPointEvaluator eval) throws NotWFFException {
    if (!getSet(i).singleton())
      return eval.goodenough(this, i);
    else
      return false;
  }

  /**
   * A constant holds no variables, so substitution leaves it unchanged.
   */
  public TemporalTerm substitute(Substitution s) { return this; }

  /**
   * Two constants with the same name are still different unless they are the same object.
   */
  public boolean equals(Object a) { return this == a; }

  /**
   * Consistent with equals, since an identical object has the same id.
   */
  public int hashCode() { return id; }

  public String toString(boolean u) { return u ? unicode : symbol; }

  public void appendtex(StringBuffer s) {
    s.append("\\texttt{").append(symbol).append("}");
  }

  public boolean containsVariable(Variable v) { return false; }

  public boolean containsMaxocc() { return false; }

  public void addValueVariables(ArrayVV vvr) {}

  public void addTemporalVariables(ArrayTV tvr) {}

  /**
   * b chooses the list: positive occurrences go to pos, negative ones to neg.
   */
  public void addTerms(boolean b, List pos, List neg) {
    if (b) pos.add(this);
    else neg.add(this);
  }

  public void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u) throws NotWFFException {
    // Indented by indent spaces; extra is not used here.
    for (int j = 0; j < indent; j++) s.append(" ");
    s.append("Temporal constant: ").append(toString(u))
     .append(" -- restriction: ").append(getSet(i)).append("\n");
  }

  /**
   * Package-private, so constants are created only within logic.time. The Unicode form is computed
   * once here.
   */
  TemporalConstant(String symbol, int id, boolean cut) {
    this.symbol = symbol;
    this.id = id;
    this.cut = cut;
    this.unicode = TexTools.getLettersDigitsPrimeUnicode(symbol);
  }
}
