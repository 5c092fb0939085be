package logic.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * A variable ranging over the fluents of one value domain, as in the no-change axiom
 * {@code forall t, f, v [...]}. There is one instance per name and domain, obtained through
 * getCanonical; equality is identity. Formulas with fluent variables are written out, not
 * evaluated, so the evaluation and loop methods refuse to work.
 */
public final class FluentVariable extends FluentTerm implements Variable {

  private static final Map<ValueDomain, Map<String, FluentVariable>> canonical =
    new HashMap<ValueDomain, Map<String, FluentVariable>>();

  private final String symbol;
  private final String unicode;
  private final ValueDomain domain;

  /**
   * Returns the fluent variable named name over vd, creating it if needed. The lookup and the put
   * are not atomic.
   */
  public static FluentVariable getCanonical(String name, ValueDomain vd) {
    // Variables are kept per domain, so the same name over two domains gives two distinct
    // instances.
    Map<String, FluentVariable> vars = canonical.get(vd);
    if (vars == null) {
      vars = new HashMap<String, FluentVariable>();
      canonical.put(vd, vars);
    }
    FluentVariable result = vars.get(name);
    if (result == null) {
      result = new FluentVariable(name, vd);
      vars.put(name, result);
    }
    return result;
  }

  public ValueDomain getDomain() { return domain; }

  public ValueDomain getTopDomain() { return domain; }

  /**
   * True when d is a parent of this variable's domain, as isParentOf decides.
   */
  public boolean belongsTo(ValueDomain d) { return d.isParentOf(domain); }

  public boolean containsVariable(Variable v) { return this == v; }

  /**
   * The cast requires that the substitution bind a fluent variable only to a HasValue; anything
   * else fails with ClassCastException.
   */
  public HasValue substitute(Substitution s) { return (HasValue) s.result(this); }

  /**
   * Identity is enough because getCanonical hands out one instance per name and domain.
   */
  public boolean equals(Object o) { return this == o; }

  /**
   * Consistent with identity equality. Variables with the same name over different domains share a
   * hash but stay unequal.
   */
  public int hashCode() { return symbol.hashCode(); }

  public String getName() { return symbol; }

  public String toString(boolean useunicode) { return useunicode ? unicode : symbol; }

  public String toString() { return symbol; }

  public void appendtex(StringBuffer sb) { TexTools.appendLettersDigitsPrimeTex(symbol, sb); }

  /**
   * A variable has no further translation, so every translation returns it unchanged.
   */
  public HasValue toLSD() { return this; }

  public HasValue toLFL(ScenarioContext sc, ArrayVar freevars) { return this; }

  public HasValue toInternal(ScenarioContext sc, ArrayVar freevars) { return this; }

  /** A variable is not a concrete feature expression, so it adds nothing. */
  public void addOccurringTimeFEs(TemporalTerm binder, Set fes) {}

  /**
   * Evaluation reports a NotWFFException, so callers treat a formula with fluent variables as not
   * well formed.
   */
  public Value evalvalue(int callid, Interpretation i) throws NotWFFException {
    throw new NotWFFException("Can't evaluate fluent variable: " + this);
  }

  public ValueSet evalvalues(int callid, Interpretation i, ValueDomain vd) throws NotWFFException {
    throw new NotWFFException("Can't evaluate fluent variable: " + this);
  }

  public void addvalues(ValueSet set, int callid, Interpretation i) throws NotWFFException {
    throw new NotWFFException("Can't evaluate fluent variable: " + this);
  }

  public boolean restrict(Value value, boolean pos, int callid, Interpretation i) throws NotWFFException {
    throw new NotWFFException("Can't restrict fluent variable: " + this);
  }

  public boolean restrict(ValueSet vs, int callid, Interpretation i) throws NotWFFException {
    throw new NotWFFException("Can't restrict fluent variable: " + this);
  }

  /**
   * A variable offers no split point.
   */
  public boolean findSplit(Interpretation i, SplitPointEvaluator spe, int callid, boolean goal) { return false; }

  /**
   * null means the variable has no constant value.
   */
  public Value tryevalconstant(ScenarioContext context) { return null; }

  public void addEvaluationDescriptions(StringBuffer sb, int spaces, int numspaces, int callid,
                                        Interpretation i, ValueDomain d) {
    // Indents by the given number of spaces, like the other evaluation descriptions.
    for (int j = 0; j < spaces; j++) sb.append(" ");
    sb.append("Fluent variable: ").append(symbol).append("\n");
  }

  /** There is no set of fluents to loop over. */
  public void initloop() { throw new ProgramError("Can't loop over fluent variable: " + this); }

  /**
   * Looping signals a ProgramError, not a NotWFFException, so reaching it counts as a program
   * fault.
   */
  public void steploop() { throw new ProgramError("Can't loop over fluent variable: " + this); }

  public boolean moreloop() { throw new ProgramError("Can't loop over fluent variable: " + this); }

  public void stoploop() { throw new ProgramError("Can't loop over fluent variable: " + this); }

  private FluentVariable(String name, ValueDomain vd) {
    symbol = name;
    domain = vd;
    // The Unicode spelling is computed once, here.
    unicode = TexTools.getLettersDigitsPrimeUnicode(name);
  }
}
