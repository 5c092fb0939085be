/*
 * Splits a ground feature expression at one time point into one branch per value still allowed
 * there. The uninstantiated point reads the fluent's current value set from the interpretation at
 * construction and keeps it. instantiate(c) yields the branch for the c-th value, and apply
 * narrows the node's fluent at that single time to that value and logs the branch in the node's
 * split path. Goodness favours fluents with few remaining values.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/**

@see  SplitPoint

*/

public class SplitPointEFE extends SplitPoint {

  protected final NormalFeatureExpression EFE;
  protected final int time;
  private final ValueSet restriction;
  private final int restrictionsize;
  
  public SplitPoint instantiate(int c) {
    return new SplitPointEFE(this, c);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+EFE.toString(useUni)+" at "+time+"]";
    ValueDomain domain = EFE.feature.domain;
    HasValue thisval = restriction.nth(instance);
    // Values are matched by identity against the domain's TRUE and FALSE, so boolean branches
    // print as Holds or its negation, and any other value is spelled out as a third argument.
    if (thisval ==  domain.TRUE)
      return "Holds("+Integer.toString(time, 10)+", "+EFE.toString(useUni)+")";
    else if (thisval == domain.FALSE)
      return (useUni?"\u00ac":"!")+"Holds("+Integer.toString(time, 10)+", "+EFE.toString(useUni)+")";
    else return "Holds("+Integer.toString(time, 10)+", "+EFE.toString(useUni)
                               +", "+thisval.toString(useUni)+")";
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return restrictionsize;
  }

  /**
   * For example, three remaining values with split priority 2 give -6, which beats four values at
   * -8.
   */
  public int goodness() {
    // -(# values in restriction) * split priority
    return -(restrictionsize)*EFE.feature.splitpri;
  }
  
  /**
   * Computes the same score as goodness from the live interpretation without building a split
   * point, so the evaluator can reject weak candidates before constructing one.
   */
  public static int getGoodness(NormalFeatureExpression EFE, int time, Interpretation cur) {
    try {
      ValueSet restriction =
        cur.getval(cur.getindex((TimelineFeature)EFE.feature, EFE.parameters, time), time);
        
      return -restriction.size()*EFE.feature.splitpri;
    } catch (NegativeTimeException e) { throw new ProgramError("Can't happen"); }
  }

  public void apply(InterpretationNode in) throws ContradictionException{
    in.splitpath.add(this);
    try {
      int fluent = in.inter.getindex((TimelineFeature)EFE.feature, EFE.parameters, time);
      // A negative index means the expression has no ground fluent to restrict.
      if (fluent < 0)
        throw new ProgramError("Tried to split on a nonground feature expression:\n"+EFE);
      Value restrict = restriction.nth(instance);
      in.inter.restrict(fluent, time, time, restrict, true);
    } catch (NegativeTimeException e) {
      throw new ProgramError("Can't happen: "+e);
    }
  }
  
  public SplitPointEFE(NormalFeatureExpression EFE, int time, Interpretation inter) {
    if (time <0) throw new ProgramError("Tried to split Holds at time "+time);
    this.EFE = EFE;
    this.time = time;

    try { 
      restriction = inter.getval(inter.getindex((TimelineFeature)EFE.feature, EFE.parameters, time), time);
      restrictionsize = restriction.size();
    }
    catch (NegativeTimeException e) { throw new ProgramError("Can't happen"); }
  }
  
  private SplitPointEFE(SplitPointEFE s, int c) {
    if (instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.EFE = s.EFE;
    this.time = s.time;
    this.restriction = s.restriction;
    this.restrictionsize = s.restrictionsize;
    this.instance = c;
  }
}
