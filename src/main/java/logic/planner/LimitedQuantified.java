/*
 * Represents a universal quantification over a time variable whose body mentions times only at
 * constant, nonnegative offsets from that variable, so each check needs only one instance of the
 * body. find builds one from a formula or returns null. The other methods bind the shared time
 * variable to the chosen time minus maxadd and then evaluate, apply or describe the body right
 * after that bind.
 */
package logic.planner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.base.ContradictionException;
import logic.base.FindTTVisitor;
import logic.base.InternalFormula;
import logic.base.InternalQuantified;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;

public class LimitedQuantified extends SingleTimepointConstraint {
   final TemporalVariable timequant;
   /**
    * Largest offset found in the body; the bound instance is the one whose latest mentioned time
    * is the time being checked.
    */
   final int maxadd;
   final InternalFormula formula;
   public boolean evaluateSimple(Interpretation i, int t) 
      throws NotWFFException, MultipleValuesTimeException 
   {
    	// For t below maxadd the instance would start before time 0, so it counts as satisfied;
    	// e.g. with maxadd 2 and t 5 the variable is bound to 3.
    	if(t<maxadd)
            return true;
        else{
           timequant.bind(t - maxadd);
           return formula.evaluateSimple(i);
        }
   }
   public void addEvaluationDescriptions(StringBuffer r, boolean detailed, 
      int effbr, int maxbr, Interpretation inter, int htime) {
   	 // Binding mutates the variable shared with the body, so the description reflects the instance
   	 // ending at htime.
   	 timequant.bind(htime - maxadd);
   	 formula.addEvaluationDescriptions(r,detailed,effbr,maxbr,inter);
   }
   public boolean apply(Interpretation interpretation)
      throws ContradictionException,NotWFFException{
    	int t=interpretation.maxtime-maxadd;
        // There are too few timepoints for any instance yet, so nothing is applied and false is
        // returned.
        if (t<0)
           return false;
        timequant.bind(t);
        return formula.apply(interpretation,true);	    
   }
   public boolean findSplit(Interpretation interpretation, SplitPointEvaluator spe)
        throws NotWFFException {
        int t=interpretation.maxtime-maxadd;
        // Same rule as apply: no instance fits before time maxadd.
        if (t<0)
           return false;
        timequant.bind(t);
        return formula.findSplit(interpretation,spe);
   }
   public static LimitedQuantified find(InternalFormula f,ScenarioContext sc)
      throws NotWFFException {
      if (!(f instanceof InternalQuantified))
         return null;
      InternalQuantified q=(InternalQuantified)f;
      // kind UNIVERSAL: forall
      if (q.getKind()!=UNIVERSAL)
         return null;
      if (!(q.getVariable() instanceof TemporalVariable))
         return null;
      TemporalVariable tv=(TemporalVariable)q.getVariable();
      // Each time term must lie a single fixed offset from tv that does not itself contain tv; an
      // offset whose minimum and maximum differ, or that is negative, rejects the formula. With
      // offsets 0 and 2, maxadd becomes 2.
      Set tts = new HashSet();
      FindTTVisitor.operate(q.getRight(),tts);
      int maxadd=0;
      for (Iterator i = tts.iterator(); i.hasNext();){
         TemporalTerm toff = ((TemporalTerm)i.next()).getOffsetFrom(tv);
         if (toff==null)
            return null;
         if (toff.containsVariable(tv))
            return null;
         int vmin = toff.evalmin(sc);
         int vmax = toff.evalmax(sc);
         if (vmax!=vmin)
            return null;
         if (vmax<0) return null;
         if (maxadd<vmax)
           maxadd=vmax;	
      }	  
      return new LimitedQuantified(tv, maxadd, q.getRight());
   }
   public String toString()
     {return scenarioString(false);}
   public String toString(boolean detailed)
     {return new StringBuffer("forall ")
	.append(timequant.toString(detailed))
	.append(" [ ")
	.append(formula.toString(detailed))
	.append(" ]")
	.toString();}
   public String scenarioString(boolean detailed)
     {return new StringBuffer("limconstr forall ")
	.append(timequant.toString(detailed)).append(" offset ").append(maxadd)
	.append(" [ ")
	.append(formula.toString(detailed))
	.append(" ]")
	.toString();}
   public LimitedQuantified(TemporalVariable timequant, int maxadd,
                            InternalFormula iform) 
   {
      this.timequant=timequant;
      this.maxadd=maxadd;
      this.formula=iform;
   }
}
