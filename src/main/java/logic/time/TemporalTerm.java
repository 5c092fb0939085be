package logic.time;

import java.io.Serializable;
import java.util.ArrayList;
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

/** 
 * Term in the Temporal portion of the DTDL
 */
public abstract class TemporalTerm
implements Serializable
{
  /*-------  methods  ---------------*/
  public abstract int evaluate(ConstantEvaluator s)
  throws MultipleValuesTimeException,NotWFFException;

  public abstract int evalmax(ConstantEvaluator s)
  throws NotWFFException;

  public abstract int evalmin(ConstantEvaluator s)
  throws NotWFFException;

  public abstract BooleanIntervalMap evalset(ConstantEvaluator s)
  throws NotWFFException;

  public abstract boolean findSplit(Interpretation s, SplitPointEvaluator eval)
  throws NotWFFException;

  public abstract TemporalTerm substitute(Substitution s);

  /*-------  together forever  ---------------*/
  public abstract boolean equals(Object a);
  public abstract int hashCode();

  public abstract String toString(boolean u);
  public final String toString()
  {return toString(false);}

  public abstract void appendtex(StringBuffer s);

  public abstract boolean containsVariable(Variable v);

  public abstract boolean containsMaxocc();

  public abstract void addValueVariables(ArrayVV vvr);

  public abstract void addTemporalVariables(ArrayTV tvr);

  public abstract void addTerms(boolean b, List pos, List neg);

  /**
   * For example, (x+3)-1 plus 2 flattens to pos [x,3] and neg [1]. The numerals fold into 2+3-1 =
   * 4, giving x+4.
   */
  public TemporalTerm plus(int i)
  /**@param i is an increment (number)
     to add to this
     return is a new temporal expression*/
  {/*we do this in a "smart" way, using our knowledge
     of temporal expressions, so we can fold all numeric
     offsets into a single numeral */
   List pos = new ArrayList();
   List neg = new ArrayList();
   addTerms(true, pos, neg);
   int ii = i, j, k;

   for(j=0, k=pos.size(); j<k;)
   {
    if(pos.get(j) instanceof TemporalNumeral)
    {
      ii += ((TemporalNumeral)pos.get(j)).value();
      // After a removal the index stays put, and k shrinks so the next element is not skipped.
      pos.remove(j);
      k--;
    }else j++;
   }

   for(j=0, k=neg.size(); j<k;)
   {
    if(neg.get(j) instanceof TemporalNumeral)
    {
      ii -= ((TemporalNumeral)neg.get(j)).value();
      neg.remove(j);
      k--;
    }else j++;
   }

   //re-add the int
   if(ii !=0)
    if(ii < 0) neg.add(new TemporalNumeral(-ii));
    else pos.add(new TemporalNumeral(ii));

   return make(pos,neg);}

  /**
   * The result is left-nested: positives are summed first, then each negative is subtracted. With
   * no positives it starts from 0.
   */
  public static TemporalTerm make(List pos, List neg)
  /*we assemble a temporal expression based on info in the lists*/
  {TemporalTerm t = null;
   int i,j;
   if(pos.size() != 0)
   {t = (TemporalTerm) pos.get(0);
    for(i=1, j= pos.size(); i<j; i++)
      t = new TemporalExpression(t,'+',(TemporalTerm) pos.get(i));
   }else t = new TemporalNumeral(0);

   for(i=0, j=neg.size(); i<j; i++)
    t = new TemporalExpression(t,'-',(TemporalTerm) neg.get(i));
   return t;}


  public TemporalTerm getConstantOffsetFrom(TemporalVariable tv)
  /** If possible, extracts a constant offset of this term
      from the Temporal variable tv
     @return null iff there is no constant offset*/
  {TemporalTerm t = getOffsetFrom(tv);
   // The offset is only constant when tv does not appear again, such as in x+x-3.
   if(t == null || t.containsVariable(tv)) return null;
   else return t;
  }

  public TemporalTerm getOffsetFrom(TemporalVariable tv)
  /**Extracts the offset of this term from the variable tv,
     i.e. this term with one positive occurrence of tv removed
     @return still-symbolic thing; it may still contain tv
     @return null if tv is not a positive term of this term*/
  {List pos = new ArrayList();
   List neg = new ArrayList();
   addTerms(true,pos,neg);

   // Only a positive occurrence qualifies. With duplicates, remove drops just the first equal
   // term.
   if(!pos.contains(tv)) return null;

   pos.remove(tv);
   return make(pos,neg);}


  public abstract void addEvaluationDescriptions(StringBuffer s, int indent, int extra,
                                        Interpretation i, boolean u)
    throws NotWFFException;



}
