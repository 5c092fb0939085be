/*
 * Records an interval from start to end together with a condition formula. findSplit simply
 * delegates to that condition.
 */
package logic.scenario;

import java.io.Serializable;

import logic.base.InternalFormula;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

public class Occlusion implements Serializable {

   public int start;

   public final int end;

   public InternalFormula condition;

   /**
    * Only start feeds the hash, so occlusions with the same start collide. equals is not
    * overridden, so equality stays by identity.
    */
   public int hashCode() {
      return start;
   }

   /**
    * The clone and the copy constructor share the same condition object rather than copying it.
    */
   public Object clone() {
      return new Occlusion(start, end, condition);
   }

   public String toString() {
      return new StringBuffer().append("<Normal: [").append(start)
      .append(", ").append(end).append("] if ").append(condition)
      .append(">").toString();
   }

   public int getStart() {
      return start;
   }

   public int getEnd() {
      return end;
   }

   public boolean findSplit(Interpretation interp, SplitPointEvaluator eval)
   throws NotWFFException {
      return condition.findSplit(interp, eval);
   }

   public Occlusion(int start, int end, InternalFormula condition) {
      this.start = start;
      this.end = end;
      this.condition = condition;
   }

   public Occlusion(Occlusion toCopy) {
      start = toCopy.start;
      end = toCopy.end;
      condition = toCopy.condition;
   }

}
