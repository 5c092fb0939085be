/*
 * Wraps a formula whose time terms are all numerals and records the smallest and largest of them
 * as a closed interval, so the formula is only checked or applied at times inside it. find returns
 * null as soon as it meets a time term that is not a numeral. Outside the interval, evaluateSimple
 * reports true, and apply and findSplit report false without touching the formula.
 */
package logic.planner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.base.ContradictionException;
import logic.base.FindTTVisitor;
import logic.base.InternalFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;

// no equals/hashcode/clone
public final class LimitedSimple extends SingleTimepointConstraint {
   final int mintime;
   final int maxtime;
   final InternalFormula formula;
   public boolean evaluateSimple(Interpretation i, int t) 
      throws NotWFFException, MultipleValuesTimeException {
   	  // The t argument only decides whether to check; the formula itself refers to fixed numeral
   	  // times.
   	  if(t<mintime || t>maxtime) return true;
      return formula.evaluateSimple(i);
   }
   public void addEvaluationDescriptions(StringBuffer r, boolean detailed, 
      int effbr, int maxbr, Interpretation inter, int htime) {
   	 // htime is not used, because no variable needs binding.
   	 formula.addEvaluationDescriptions(r,detailed,effbr,maxbr,inter);
    }
   public boolean apply(Interpretation interpretation)
      throws ContradictionException,NotWFFException{
      int t=interpretation.maxtime;
      // Only the interpretation's latest time is tested; e.g. with interval [3, 5] apply acts at
      // maxtime 3, 4 or 5 and returns false otherwise.
      if (t<this.mintime || t>this.maxtime) return false;
      return formula.apply(interpretation,true);	    
   }
   public boolean findSplit(Interpretation interpretation, SplitPointEvaluator spe)
        throws NotWFFException {
      int t=interpretation.maxtime;
      if (t<this.mintime || t>this.maxtime) return false;
      return formula.findSplit(interpretation,spe);
   }
   public  static LimitedSimple find(InternalFormula f,ScenarioContext sc)
      throws NotWFFException {
      Set tts = new HashSet();
      FindTTVisitor.operate(f,tts);
      // min starts at a large sentinel and max at 0, so the first numeral sets both; e.g. numerals
      // 3 and 5 give the interval [3, 5].
      int min=1000000000;
      int max=0;
      for (Iterator i = tts.iterator(); i.hasNext();){
         TemporalTerm el = (TemporalTerm)i.next();	 
         if (!(el instanceof TemporalNumeral)) return null;
         int value = ((TemporalNumeral)el).value();
         if (max<value) max=value;
         if (min>value) min=value;
      }	  
      return new LimitedSimple(min, max, f);
    }
    public String toString()
      {return scenarioString(false);}
    public String toString(boolean detailed)
      {return new StringBuffer("[[").append(mintime).append(", ")
          .append(maxtime).append("]] [ ")
	  .append(formula.toString(detailed))
	  .append(" ]")
	  .toString();}
    public String scenarioString(boolean detailed)
      {return new StringBuffer("limsimple [[").append(mintime).append(", ")
          .append(maxtime).append("]] [ ")
	  .append(formula.toString(detailed))
	  .append(" ]")
	  .toString();}
    public LimitedSimple(int mintime, int maxtime, InternalFormula iform) 
    {
      this.mintime=mintime;
      this.maxtime=maxtime;
      this.formula=iform;
    }

}
