/*
 * Splits a temporal constant into one branch per time it may still take. The constant's
 * restriction is fetched from the interpretation at construction, and numSplits is the size of its
 * set. Branch c pins the constant in the node's interpretation to the c-th time of that captured
 * set and logs the branch in the split path.
 */
package logic.reasoning;

import logic.time.TemporalConstant;
import logic.time.TemporalConstantRestriction;

import util.ProgramError;

/**

Represents the ability to split a temporal constant (e.g. tag).

@see  SplitPoint

*/

public class SplitPointTemporalConstant extends SplitPoint {

  protected final TemporalConstant tconst;
  protected final TemporalConstantRestriction tr;
  
  public SplitPoint instantiate(int c) {
    return new SplitPointTemporalConstant(this, c);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+tconst.toString(useUni)+" in "+tr.getSet()+"]";
    return ""+tconst.toString(useUni)+"="+tr.getSet().nth(instance);
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return tr.getSet().size();
  }

  public int goodness() {
    // Temporal constants get a fixed goodness, regardless of
    // the size of their restriction.
    return -(1<<11);
  }
  
  public static int getGoodness(TemporalConstant terse, Interpretation cur) {
    return -(1<<11);
  }

  public void apply(InterpretationNode in) {
    in.splitpath.add(this);
    TemporalConstantRestriction trin = in.inter.getRestriction(tconst);
    // Clearing first and then adding one time leaves the constant fixed to exactly that time,
    // which is read through the restriction captured at construction.
    trin.getSet().clear();
    trin.getSet().add(tr.getSet().nth(instance));
  }
  
  public SplitPointTemporalConstant(TemporalConstant t, Interpretation i) {
    this.tconst = t;
    this.tr = i.getRestriction(tconst);
  }
  
  private SplitPointTemporalConstant(SplitPointTemporalConstant s, int c) {
    if (s.instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.tconst = s.tconst;
    this.tr = s.tr;
    this.instance = c;
  }
}
