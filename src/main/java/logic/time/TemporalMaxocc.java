/*
 * Stands for the last time point of an interpretation. It takes its value from
 * Interpretation.maxtime when the evaluator is an Interpretation. With any other
 * ConstantEvaluator, each evaluation method throws, and the exception type differs by method. Its
 * containsMaxocc answers true, which makes containsMaxocc true on any TemporalExpression that has
 * this term as a leaf.
 */
package logic.time;

import java.util.List;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.BooleanIntervalMap;
import util.ProgramError;

/** Time until the end of an interpretation.
 */
public final class TemporalMaxocc extends TemporalTerm {

  /*-------  methods  ---------------*/
  public boolean containsVariable(Variable v)
  {return false;}

  public boolean containsMaxocc()
  {return true;}

  public void addValueVariables(ArrayVV vvr)
  {}

  public void addTemporalVariables(ArrayTV tvr)
  {}

  /**
   * Without an interpretation there is no fixed end time, so integer evaluation reports an
   * undetermined value.
   */
  public int evaluate(ConstantEvaluator s)
  throws MultipleValuesTimeException
  {if(s instanceof Interpretation)
     return ((Interpretation) s).maxtime;
   else throw new MultipleValuesTimeException
                ("Maxocc not evaluable without an interpretation");
  }

  public BooleanIntervalMap evalset(ConstantEvaluator s)
  throws NotWFFException
  {if(s instanceof Interpretation)
   {int t = ((Interpretation) s).maxtime;
    // The map is sized to maxtime and only that position is set true, giving a one-point set.
    BooleanIntervalMap set = new BooleanIntervalMap(t,false);
    set.set(t,true);
    return set;
   }else throw new NotWFFException
                  ("Maxocc not evaluable without an interpretation");
  }

  /**
   * Min and max coincide because the term has exactly one value under a given interpretation.
   * Other evaluators raise ProgramError here, not a checked exception.
   */
  public int evalmax(ConstantEvaluator s)
  {if(s instanceof Interpretation)
     return ((Interpretation) s).maxtime;
   else throw new ProgramError
                ("Maxocc not evaluable without an interpretation");
  }

  public int evalmin(ConstantEvaluator s)
  {if(s instanceof Interpretation)
     return ((Interpretation) s).maxtime;
   else throw new ProgramError
                ("Maxocc not evaluable without an interpretation");
  }

  public boolean findSplit(Interpretation s, SplitPointEvaluator eval)
  throws NotWFFException //not here
  {return false;}

  public TemporalTerm substitute(Substitution s)
  {return this;}

  /*-------  together forever  ---------------*/
  public boolean equals(Object a) {return a instanceof TemporalMaxocc;}
  /**
   * Every maxocc term is equal to every other, so this ignores its argument.
   */
  public boolean equals(TemporalMaxocc a) {return true;}
  /**
   * A constant hash keeps all instances equal under hashing, to match equals.
   */
  public int hashCode() {return 47;}

  public String toString(boolean u) 
  {return "maxocc";}

  public void appendtex(StringBuffer s)
  {s.append("\\texttt{maxocc}");}

  public void addTerms(boolean b, List pos, List neg)
  {if(b) pos.add(this);
   else neg.add(this);
  }

  public void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u)
  throws NotWFFException
  {int j;
   for(j = 0; j < indent; j++) s.append(" ");
   s.append("Temporal maxocc\n");
  }

}
