/*
 * Splits a ground feature expression at one time into exactly two branches: the value lies in a
 * given set, or it lies in that set's complement. Branch 0 restricts the fluent to the set and
 * branch 1 to the complement, and each applied branch is appended to the node's split path. Its
 * goodness depends only on the feature's split priority, scored as if two values remained.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.value.ValueSet;

import util.ProgramError;

/**

Unlike SplitPointEFE, this is for situations where we don't split on a
single value like Holds(4, x) = Noun, but on a set of values like
Holds(4, x) in {Noun, [Noun,Verb]}.

@see  SplitPoint

*/

public class SplitPointEFESet extends SplitPoint {

  protected final NormalFeatureExpression EFE;
  protected final int time;
  protected final ValueSet values;
  
  public SplitPoint instantiate(int c) {
    return new SplitPointEFESet(this, c);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+EFE+" == "+values+" at "+time+"]";
    // Only the uninstantiated point prints with brackets; the value set is printed in its plain
    // form even when Unicode is requested.
    if (instance == 0)
      return "Holds("+Integer.toString(time, 10)+", "+EFE.toString(useUni)
        +", "+values.toString()+")";
    else return (useUni?"\u00ac":"!")+"Holds("+Integer.toString(time, 10)+", "+EFE.toString(useUni)
                               +", "+values.toString()+")";
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return 2;
  }

  public int goodness() {
    // Higher = better.
    return -2*EFE.feature.splitpri;
  }
  
  /**
   * Ignores the time, restriction and interpretation and returns the same fixed score as goodness;
   * split priority 3 gives -6.
   */
  public static int getGoodness(NormalFeatureExpression EFE, int time, ValueSet restriction, Interpretation cur) {
    return -2*EFE.feature.splitpri;
  }

  public void apply(InterpretationNode in) throws ContradictionException{
    in.splitpath.add(this);
    try {
      int fluent = in.inter.getindex((TimelineFeature)EFE.feature, EFE.parameters, 0);
      if (fluent < 0)
        throw new ProgramError("Tried to split on a nonground feature expression:\n"+EFE);
      // Instance 0 keeps the chosen values, and any other instance keeps everything else.
      ValueSet restrict = (instance==0) ? (values) : (values.complement());
      in.inter.restrict(fluent, time, time, restrict);
    } catch (NegativeTimeException e) {
      throw new ProgramError("Can't happen: "+e);
    }
  }
  
  public SplitPointEFESet(NormalFeatureExpression EFE, int time, ValueSet values, Interpretation inter) {
    if (time <0) throw new ProgramError("Tried to split Holds at time "+time);
    this.EFE = EFE;
    this.time = time;
    this.values = values;
    // A set as large as its domain would leave the complement branch empty, so such a split is
    // rejected.
    if (values.size() == values.getDomain().size()) {
      throw new ProgramError("Invalid splitpoint: "+this);
    }
  }
  
  private SplitPointEFESet(SplitPointEFESet s, int c) {
    if (instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.EFE = s.EFE;
    this.time = s.time;
    this.values = s.values;
    this.instance = c;
  }
}
