/*
 * Represents a sum or difference of two temporal terms and answers every TemporalTerm query by
 * recursing into both kids and combining their results. Integer evaluation, min/max bounds and set
 * evaluation all branch on the operator char: they handle '+' and '-' and throw ProgramError for
 * any other char. Set evaluation pairs every true run of the left kid's BooleanIntervalMap with
 * every true run of the right kid's. addTerms flattens the tree into positive and negative leaf
 * lists, which TemporalTerm.plus and getOffsetFrom use to rebuild simplified terms through make.
 */
package logic.time;

import java.util.List;

import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

import util.BooleanIntervalMap;
import util.ProgramError;

/** Operator expression in the Temporal portion of the DTDL
 */
public final class TemporalExpression extends TemporalTerm {
  //INVARIANT: left != null && right != null
  /*-------  kids and getters  ---------------*/
  //left argument
  private final TemporalTerm left;
  public TemporalTerm getleft() {return left;}
  //right argument
  private final TemporalTerm right;
  public TemporalTerm getright() {return right;}
  //operator
  private final char fn;
  public char getfn() {return fn;}

  /*-------  methods  ---------------*/
  public boolean containsVariable(Variable v)
  {return left.containsVariable(v) || right.containsVariable(v);}

  /**
   * True when either kid is, or contains, a maxocc leaf.
   */
  public boolean containsMaxocc()
  {return left.containsMaxocc() || right.containsMaxocc();}

  public void addValueVariables(ArrayVV vvr)
  {left.addValueVariables(vvr);
   right.addValueVariables(vvr);
  }
   
   
  public void addTemporalVariables(ArrayTV tvr)
  {left.addTemporalVariables(tvr);
   right.addTemporalVariables(tvr);
  }
   

  /**
   * Gives exact integer arithmetic on the kids' values, so it fails whenever either kid cannot
   * yield a single value.
   */
  public int evaluate(ConstantEvaluator s)
  throws MultipleValuesTimeException,NotWFFException
  {if (fn == '+')
     return left.evaluate(s) + right.evaluate(s); 
   else if (fn == '-')
   {int i = left.evaluate(s) - right.evaluate(s);
    // A difference below zero is rejected rather than clamped. To build the message, both kids are
    // evaluated a second time.
    if(i < 0) throw new NegativeTimeException
                       ("Expression: "+this+" ("+
                        left.evaluate(s)+" - "+right.evaluate(s)+")");
    else return i;
   }else throw new ProgramError("Unknown temporal operator: "+fn);}

  /**
   * The result holds every sum or difference reachable by picking one time from each kid's set.
   * For each true run in the left map, the code scans all runs in the right map.
   */
  public BooleanIntervalMap evalset(ConstantEvaluator s)
  throws NotWFFException
  {/*We evaluate the sets for the args and apply the operator
    to each pair of intervals taken from the two sets (a sort
    of Cartesian product), collecting the results*/
   int i, j;  //main  arg indices
   boolean aval, bval; //whether an arg in the pos. is set

   if(fn == '+')
   {BooleanIntervalMap a = left.evalset(s),
                       b = right.evalset(s);
    // x and y are one past the last true position, so scanning stops after the final true run of
    // each kid.
    int x = a.lasttrueindex()+1,
        y = b.lasttrueindex()+1;
    // Sized x+y because the largest possible sum, (x-1)+(y-1), is below that.
    BooleanIntervalMap result = new BooleanIntervalMap(x+y,false);
   
   //for the first arg, find intervals
    for(i = 0; i < x; i = a.getend()+1)
    {
      // The loop steps with getend()+1 after each contains call. It therefore relies on getend()
      // reporting the run probed by the latest contains on that same map. The outer step reads a's
      // state, and the inner loop only touches b.
      aval = a.contains(i);
      if(aval)
      {j = 0;
       //for the second arg, find intervals
       while(j<y)
       {
         bval = b.contains(j);
         // Adding run [2,3] to run [5,5] marks 7 through 8, which is start+start up to end+end.
         if(bval) result.set(i+j,a.getend()+b.getend(),true);
         j = b.getend()+1;
       }//end while

       // Once every slot is true, no further pair can add anything, so the remaining runs are
       // skipped.
       if(result.full()) return result;
      }//end if
    }//end for
   return result;

   //subtraction
   }else if(fn == '-')
   {BooleanIntervalMap a = left.evalset(s),
                       b = right.evalset(s);
    int x = a.lasttrueindex()+1,
        y = b.lasttrueindex()+1;
    BooleanIntervalMap result = new BooleanIntervalMap(x+y,false);
    for(i = 0; i < x; i = a.getend()+1)
    {
      aval = a.contains(i);
      if(aval)
      {j = 0;
       //for the second arg, find intervals
       while(j<y)
       {
         bval = b.contains(j);
         if(bval)
         {int l = i-b.getend();
          int u = a.getend()-j;

          // Bounds below zero are pinned to 0, unlike evaluate, which throws.
          if(l<0) l = 0; //negative time
          if(u<0) u = 0; //negative time
          result.set(l,u,true);
         }
         j = b.getend()+1;
       }//end while

       if(result.full()) return result;
      }//end if
    }//end for
   return result;}
    
   //else
   else throw new ProgramError("Unknown temporal operator: "+fn);
  }

  /**
   * Uses interval arithmetic: the largest difference comes from the left maximum minus the right
   * minimum. For example, left in [4,9] and right in [1,3] gives 9-1=8.
   */
  public int evalmax(ConstantEvaluator s)
  throws NotWFFException
  {if(fn == '-')
     return left.evalmax(s) - right.evalmin(s);
   else
   if(fn == '+')
     return left.evalmax(s) + right.evalmax(s);
   else throw new ProgramError("Unknown temporal operator: "+fn);}

  /**
   * Mirrors evalmax. For the same ranges, [4,9] and [1,3], the minimum difference is 4-3=1.
   */
  public int evalmin(ConstantEvaluator s)
  throws NotWFFException
  {if(fn == '-')
     return left.evalmin(s) - right.evalmax(s);
   else
   if(fn == '+')
     return left.evalmin(s) + right.evalmin(s);
   else throw new ProgramError("Unknown temporal operator: "+fn);}


  public boolean findSplit(Interpretation s, SplitPointEvaluator eval)
  throws NotWFFException //keep looking
  {return (left.findSplit(s,eval) || right.findSplit(s,eval));}

  /**
   * Always builds a new node, even when neither kid changes.
   */
  public TemporalTerm substitute(Substitution s)
  {return new TemporalExpression(left.substitute(s),fn,right.substitute(s));}

  /*-------  together forever  ---------------*/
  public boolean equals(Object a)
  {return  (a instanceof TemporalExpression)
         && left.equals(((TemporalExpression)a).left)
         && right.equals(((TemporalExpression)a).right)
         && (fn == ((TemporalExpression)a).fn);
  }
  public boolean equals(TemporalExpression a)
  {return left.equals(a.left) && right.equals(a.right) && (fn == a.fn);}
  /**
   * Equal expressions have equal kids, so this stays consistent with equals, even though fn is
   * left out of the hash.
   */
  public int hashCode()
  {return left.hashCode() * right.hashCode();}

  /**
   * Wraps the right kid in parentheses when it is itself a subtraction, so a − (b − c) prints
   * differently from (a − b) − c. The right kid is concatenated through its plain toString().
   */
  public String toString(boolean u)
  //@param u is whether or not to give unicode output
  {char opchar = (u?(fn=='-'?'\u2212':'+'):(fn));
   if((right instanceof TemporalExpression)
   && ((TemporalExpression)right).fn == '-')
     return left.toString(u)+" "+opchar+" ("+right+")";
   else
     return left.toString(u)+" "+opchar+" "+right;}

  /**
   * Uses the same parenthesization rule as toString and appends the raw operator char.
   */
  public void appendtex(StringBuffer s)
  {if((right instanceof TemporalExpression)
   && ((TemporalExpression)right).fn == '-')
     {left.appendtex(s);
      s.append(fn).append("(");
      right.appendtex(s);
      s.append(")");}
   else
     {left.appendtex(s);
      s.append(fn);
      right.appendtex(s);}
  }

  public void addTerms(boolean b, List pos, List neg)
  {left.addTerms(b, pos, neg);
   // Subtraction flips the sign for the right subtree. For example, a-(b-c) puts a and c into pos
   // and b into neg.
   right.addTerms((fn == '+'?b:!b), pos, neg);  
  }

  public void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u)
  throws NotWFFException
  {int j;
   for(j = 0; j < indent; j++) s.append(" ");
   // The node's own line shows its evaluated set. Each kid then adds its own lines, indented by a
   // further extra spaces.
   s.append("Temporal expression: ").append(toString(u))
    .append(" -- value: ").append(evalset(i)).append("\n");
   left.addEvaluationDescriptions(s,indent+extra,extra,i,u);
   right.addEvaluationDescriptions(s,indent+extra,extra,i,u);
  }


  /*-------  birth  ---------------*/
  public TemporalExpression(TemporalTerm a, char f, TemporalTerm b)
  {left = a; fn = f; right = b;}

}
