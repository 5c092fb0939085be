/*
 * Holds a non-negative integer constant that evaluates to itself under any evaluator, so its min,
 * max and value all coincide. Both the constructor and set reject negative values.
 * TemporalTerm.plus uses value() to fold numeric leaves into a single offset.
 */
package logic.time;

import java.util.List;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.BooleanIntervalMap;

/** Numerals in a temporal term.
 */
public final class TemporalNumeral extends TemporalTerm {
  //INVARIANT: 0<=number
  /*-------  kids  -------------*/
  private int number;

  /*-------  methods  ---------------*/
  public int evaluate(ConstantEvaluator s)
  {return number;}
  /**
   * Reads the constant without needing an evaluator; TemporalTerm.plus relies on this.
   */
  public int value()
  {return number;}

  /**
   * Sized to the number itself, with that single position marked, so the set holds exactly one
   * time point.
   */
  public BooleanIntervalMap evalset(ConstantEvaluator s)
  throws NotWFFException
  {BooleanIntervalMap set = new BooleanIntervalMap(number,false);
   set.add(number);
   return set;
  }

  public int evalmax(ConstantEvaluator s)
  {return number;}

  public int evalmin(ConstantEvaluator s)
  {return number;}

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

  public TemporalTerm substitute(Substitution s)
  {return this;}

  /*-------  together forever  ---------------*/
  public boolean equals(Object a)
  {return (a instanceof TemporalNumeral)
    && number==((TemporalNumeral)a).number;}
  /**
   * Changes the value in place. Because hashCode returns number, a numeral already stored in a
   * hash-based collection would then sit under a different hash.
   */
  public void set(int n)
  {if(0>n) throw new IllegalArgumentException("Negative constant: "+n);
   else number = n;
  }

  public boolean equals(TemporalNumeral a)
  {return number == a.number;}
  /**
   * Uses the value directly as the hash, which fits equality by value.
   */
  public int hashCode()
  {return number;}

  public String toString(boolean u) 
  {return String.valueOf(number);}

  public void appendtex(StringBuffer s)
  {s.append(number);}

  public void addTerms(boolean b, List pos, List neg)
  {if(b) pos.add(this);
   else neg.add(this);
  }

  public void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u)
  throws NotWFFException
  {int j;
   for(j = 0; j < indent; j++) s.append(" ");
   s.append("Temporal constant: ").append(toString(u))
    .append(" -- value: ").append(number).append("\n");
  }

  /*-------  birth  ---------------*/
  public TemporalNumeral(int n)
  { if(0>n) throw new IllegalArgumentException("Negative constant: "+n);
    else number = n;  }

}
