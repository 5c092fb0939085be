/*
 * Provides a single shared infinity term, INF; the private constructor stops any other instance
 * from being made. Any numeric or set evaluation throws InfinityException. Structural queries,
 * such as variable search, substitution and split finding, treat it as a constant leaf.
 */
package logic.time;

import java.util.List;

import logic.base.InfinityException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.BooleanIntervalMap;

/** Infinity in temporal terms.
 * This is limited. We really just have it
 * for allowing variables to appear in the
 * DTDL. Infinity is not meaningful in our
 * interval scheme
 */
public final class TemporalInfinity extends TemporalTerm {

  /*-------  constant  ---------------*/
  /** The Temporal Infinity */
  public static final TemporalInfinity INF = new TemporalInfinity();

  /*-------  methods  ---------------*/
  public int evaluate(ConstantEvaluator s)
  {throw new InfinityException();}

  /**
   * Set, min and max evaluation all throw as well, so any expression containing INF cannot be
   * evaluated numerically.
   */
  public BooleanIntervalMap evalset(ConstantEvaluator s)
  throws NotWFFException
  {throw new InfinityException();}

  public int evalmax(ConstantEvaluator s)
  {throw new InfinityException();}

  public int evalmin(ConstantEvaluator s)
  {throw new InfinityException();}

  public boolean containsVariable(Variable v)
  {return false;}

  public boolean containsMaxocc()
  {return false;}

  public void addValueVariables(ArrayVV vvr)
  {}

  public void addTemporalVariables(ArrayTV tvr)
  {}

  public boolean findSplit(Interpretation s, SplitPointEvaluator eval)
  throws NotWFFException //not here
  {return false;}

  /**
   * Holds no variables, so substitution leaves the shared instance unchanged.
   */
  public TemporalTerm substitute(Substitution s)
  {return this;}

  /*-------  together forever  ---------------*/
  public boolean equals(Object a) {return a instanceof TemporalInfinity;}
  public boolean equals(TemporalInfinity a) {return a instanceof TemporalInfinity;}
  /**
   * A fixed hash matches the type-only equality test.
   */
  public int hashCode() {return 42;}

  public String toString(boolean u) 
  {if(u) return "\u221E";
   else return "(infinity)";}

  public void appendtex(StringBuffer s)
  {s.append("\\infty");}

  /**
   * Goes into the list picked by the sign, like any other leaf, so plus keeps it in the rebuilt
   * expression.
   */
  public void addTerms(boolean b, List pos, List neg)
  {if(b) pos.add(this);
   else neg.add(this);
  }

  public void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u)
  throws NotWFFException
  {int j;
   for(j = 0; j < indent; j++) s.append(" ");
   // Indents like the other term types so that it lines up in a nested evaluation description.
   s.append("Temporal infinity -- can't happen\n");
  }

  /*-------  birth  ---------------*/
  private TemporalInfinity() {}

}
