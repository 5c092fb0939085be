/*
 * Wraps a logic formula as a value term over a two-valued domain: a TRUE truth gives domain.TRUE,
 * FALSE gives domain.FALSE, and any other truth gives no single value, or the full set. The
 * formula is evaluated and applied through InternalFormula, so the evaluation methods need f in
 * internal form, as toInternal produces. Singleton and full sets are built once in the constructor
 * and reused, and getCloneFor maps them to other domains. The rewriting methods return this when
 * the formula object comes back unchanged.
 */
package logic.value;

import java.util.Set;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.LogicFormula;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Truth;
import logic.base.Variable;
import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

import util.ProgramError;

public class ToBoolean implements ValueTerm, HasDomain
{ 
  private final LogicFormula f;
  private final ValueDomain domain;
  private final ValueSet empty, onlytrue, onlyfalse, full;
  
  public ValueDomain getDomain() { return domain; }
  
  public boolean containsVariable(Variable v) { return f.containsVariable(v); }
  public void addValueVariables(ArrayVV result)
  {
    throw new ProgramError("981118: Not implemented yet");
  }
  public void addOccurringTimeFEs(TemporalTerm t, Set result) { }
  
  public Value evalvalue(int t, Interpretation interp) throws NotWFFException
  {
    // The time argument t is not used; the cast throws ClassCastException unless f is an
    // InternalFormula.
    Truth b = ((InternalFormula) f).evaluate(interp);
    if (b == Truth.TRUE) return domain.TRUE;
    else
    if (b == Truth.FALSE) return domain.FALSE;
    else return null;
  }
  
  public ValueSet evalvalues(int t,
                             Interpretation interp,
                             ValueDomain otherdomain)
    throws NotWFFException
  {
    // An undetermined truth allows both values, so the full set is returned; otherdomain must be
    // this domain or a parent of it.
    Truth b = ((InternalFormula) f).evaluate(interp);
    if (b == Truth.TRUE) return onlytrue.getCloneFor(otherdomain);
    else
    if (b == Truth.FALSE) return onlyfalse.getCloneFor(otherdomain);
    else return full.getCloneFor(otherdomain);
  }
  
  public void addvalues(ValueSet v,
                        int t,
                        Interpretation interp)
    throws NotWFFException
  {
    Truth b = ((InternalFormula) f).evaluate(interp);
    // getCloneFor with the set's own domain returns the precomputed set itself, which is then
    // unioned into v.
    if (b == Truth.TRUE)  v.add(onlytrue.getCloneFor(domain));
    else
    if (b == Truth.FALSE) v.add(onlyfalse.getCloneFor(domain));
    else       v.add(full.getCloneFor(domain));
  }

  public boolean restrict(Value v, boolean positive, int t,
                          Interpretation interp)
    throws ContradictionException, NotWFFException
  {
    // Any value other than domain.TRUE is treated as false, so the formula is applied with the
    // sign flipped.
    if (v == domain.TRUE)
      return ((InternalFormula) f).apply(interp, positive);
    else
      return ((InternalFormula) f).apply(interp, !positive);
  }
  
  public boolean restrict(ValueSet v,
                          int t,
                          Interpretation interp)
    throws ContradictionException, NotWFFException
  {
    // Only a one-value set restricts the formula; larger sets leave it untouched and return false.
    if (v.singleton())
    {
      if (v.contains(domain.TRUE))
        return ((InternalFormula) f).apply(interp, true);
      else
        return ((InternalFormula) f).apply(interp, false);
    }
    return false;
  }
  
  public HasValue substitute(Substitution tau)
  {
    LogicFormula newf = f.substitute(tau);
    // Compares by identity: a new wrapper is made only when substitution returned a different
    // formula object.
    if (newf != f) return new ToBoolean(newf, domain);
    else return this;
  }
  
  public final String toString()
  {
    return toString(false);
  }
  
  public String toString(boolean specs)
  {
    StringBuffer b = new StringBuffer();
    b.append("toboolean(").append(f.toString(specs)).append(")");
    return b.toString();
  }
  
  public void appendtex(StringBuffer b)
  {
    b.append("\\textit{toboolean}(");
    f.appendtex(b);
    b.append(")");
  }
  
  public boolean equals(Object o)
  {
    if (!(o instanceof ToBoolean)) return false;
    return ( ((ToBoolean) o).f.equals(f) &&
             ((ToBoolean) o).domain.equals(domain));
  }
  
  /**
   * Hashes f alone, which stays consistent with equals because equal objects have equal f.
   */
  public int hashCode() { return f.hashCode(); }
  
  public boolean findSplit(Interpretation interp,
                            SplitPointEvaluator r,
                           int delta,
                           boolean countempty)
    throws NotWFFException
  {
    // delta and countempty are not passed on.
    return ((InternalFormula) f).findSplit(interp, r);
  }

  public HasValue toLSD()
  {
    LogicFormula newf = f.toLSD();
    if (newf != f) return new ToBoolean(newf, domain);
    else return this;
  }
  
  public HasValue toLFL(ScenarioContext scen, ArrayVar result)
  {
    LogicFormula newf = f.toLFL(scen, result);
    if (newf != f) return new ToBoolean(newf, domain);
    else return this;
  }

  public HasValue toInternal(ScenarioContext scen, ArrayVar result)
  {
    InternalFormula newf = f.toInternal(scen, true, result);
    if (newf != f) return new ToBoolean(newf, domain);
    else return this;
  }
  
  public void addEvaluationDescriptions(StringBuffer result,
                                        int prec, // don't care
                                        int pl, int dt, Interpretation interp, ValueDomain d)
    throws NotWFFException
  {
    // d is not used either, and the formula's description always gets true as its second argument.
    f.addEvaluationDescriptions(result, true, pl, dt, interp);
  }
  
  public ValueDomain getTopDomain() { return domain; }
    
  public boolean belongsTo(ValueDomain d)
  {
    return d == domain;
  }

  public Value tryevalconstant(ScenarioContext scen) throws NotWFFException
  {
    return null;  // formulas may be evaluated to Boolean but not to constant
  }
  
  /**
   * domain.TRUE and domain.FALSE are read here, so they should be assigned, as addboolean does,
   * before a ToBoolean is built.
   */
  public ToBoolean(LogicFormula f, ValueDomain domain)
  {
    this.f = f;
    this.domain = domain;

    empty = domain.getSet(false);
    onlytrue = domain.getSet(domain.TRUE);
    onlyfalse = domain.getSet(domain.FALSE);
    full = domain.getSet(true);
  }

}
