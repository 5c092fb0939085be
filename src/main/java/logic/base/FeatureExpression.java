package logic.base;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

/** 
 *  A fluent term denoting the value of a feature.
 */
public abstract class 
FeatureExpression
extends FluentTerm {

  /**
   *  Returns true if this contains the given variable.
   */
  public abstract boolean containsVariable (Variable v);

  /**
   *  Adds the value variables occurring in this expression.
   */
  public abstract void addValueVariables (ArrayVV stillUninstantiated);

  public abstract boolean belongsTo (ValueDomain vd);

  /**
   * The hash is fixed by the subclass at construction, so equal expressions must be given equal
   * hashes.
   */
  private final int hash;

  public int hashCode () {return hash;}

  public final String toString () {return toString(false);}

  public abstract String toString (boolean useUnicode);

  /**
   *  @return false if this represents a non-reassignable.
   */
  public abstract boolean isReassignable ();

  public abstract Feature getFeature ();

  /**
   *  Returns the set of all instantiations of <code>fe</code> obtained by
   *  substituting, one variable at a time, each value of the domain of its
   *  value variables.
   */
  public static Set expansion (FeatureExpression fe) {
    // Worklist of partly instantiated expressions; each pop binds one more value variable until
    // none remain.
    Stack queue = new Stack();
    queue.push(fe);
    Set toret = new HashSet();
    NormalFeatureExpression currfe;
    ArrayVV vars = new ArrayVV();
    while (!queue.isEmpty()) {
      // The cast assumes the argument and every substitution result are NormalFeatureExpressions.
      currfe = (NormalFeatureExpression) queue.pop();
      vars.clear();
      currfe.addValueVariables(vars);
      // Only fully instantiated expressions are collected; the set drops duplicates.
      if (vars.size()==0) toret.add(currfe);
      else {
        ValueVariable varlvl1 = vars.get(0);
        // Pushes one copy per domain value of the first remaining variable, for example two
        // variables over 3 values each yield 3*3=9 results.
        for (int i=0,is=varlvl1.getDomain().size();i<is;++i) 
          queue.push(currfe.substitute(new SingleSubstitution(varlvl1, 
                              varlvl1.getDomain().get(i))));
      }
    }
    return toret;
  }


  public abstract boolean restrict(DomainHasValueArray values, boolean positive, int time, Interpretation i) throws ContradictionException, NotWFFException, MultipleValuesTimeException;


  public abstract Value evalvalue (int time, Interpretation inter) 
  throws NotWFFException;

  public abstract ValueSet evalvalues (int time, Interpretation inter, ValueDomain target)
  throws NotWFFException;

  public abstract void addvalues (ValueSet vs, int time, Interpretation inter)
  throws NotWFFException;


  /**
   *  Determine if <code>inter</code> can be restricted to derive this
   *  <code>FeatureExpression</code> being equal to (if
   *  <code>positive=true</code>) or different from the <code>Value</code>
   *  passed.
   */
  public abstract boolean restrict(Value value, boolean positive, int time, Interpretation i) throws ContradictionException, NotWFFException, MultipleValuesTimeException;


  /**
   *  @param values Set with domain a subtype of the topdomain of this expression
   */
  public abstract boolean restrict(ValueSet values, int time, Interpretation i) throws ContradictionException, NotWFFException, MultipleValuesTimeException;


  public abstract HasValue substitute (Substitution s); 

  /**
   *  Appends the TeX representation of this term
   */
  public abstract void appendtex (StringBuffer b);

  public abstract void addOccurringTimeFEs (TemporalTerm time, Set toset);

  /**
   *  @return Has a side effect: if it returns true, then
   *  <code>sep</code> is also set to a splitting point.
   */
  public abstract boolean
  findSplit (Interpretation i,
             SplitPointEvaluator sep, int time,
             boolean splitOnViolations
             ) throws NotWFFException;


  public abstract HasValue toLSD ();

  /** Returns a u-LFL version of this feature expression.
   */
  public abstract HasValue toLFL (ScenarioContext sc, ArrayVar vars);


  public abstract HasValue toInternal (ScenarioContext sc, ArrayVar vars);

  /**
   *  Appends descriptions of the evaluation of this
   *  <code>FeatureExpression</code> at the given time to <code>toin</code>.
   *  No newline is added at the end.
   */
  public abstract void
  addEvaluationDescriptions (StringBuffer toin, int indent, int addindent, 
                             int timeundercons, Interpretation d,
                             ValueDomain topdomain) throws NotWFFException;
  
  public abstract ValueDomain getTopDomain ();

  /**
   *  Tries to find a constant value
   */
  public abstract Value tryevalconstant (ScenarioContext sc) throws NotWFFException;

  public abstract ValueDomain getDomain ();


  protected FeatureExpression (int hash) {this.hash = hash;}
}
