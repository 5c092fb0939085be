/*
 * Splits a temporal constant into two branches by comparing it with a fixed time: branch 0 asserts
 * the comparison and branch 1 its negation. apply narrows the constant's restriction set in the
 * node's interpretation by clearing the times the branch rules out, and records the branch in the
 * node's split path. The display strings mirror the same pairing, and the score is a fixed
 * constant, independent of how many times remain possible.
 */
package logic.reasoning;

import logic.time.TemporalConstant;
import logic.time.TemporalConstantRestriction;

import util.ProgramError;

/**

Represents the ability to split a temporal constant (e.g. tag)
by comparing it with a time.

@see  SplitPoint

*/

public class SplitPointTemporalComparison extends SplitPoint {

  protected final TemporalConstant tconst;
  protected final int comp, time;
  
  public SplitPoint instantiate(int c) {
    return new SplitPointTemporalComparison(this, c);
  }
  
  // Comparison IDs: LESSTHAN <, LESSEQUAL <=, EQUALS =, GREATEREQUAL >=, GREATERTHAN >
  private String comparisonString(boolean unicode) {
    // Maps the comparison ID to its operator for the uninstantiated display; an ID outside the
    // five known ones raises an error.
    switch (comp) {
      case LESSTHAN: return " < ";
      case LESSEQUAL: return unicode?"\u2264":" <= ";
      case EQUALS: return " = ";
      case GREATEREQUAL: return unicode?"\u2265":" >= ";
      case GREATERTHAN: return " > ";
    }
    throw new ProgramError("Illegal comparison ID: "+comp);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+tconst.toString(useUni)+comparisonString(useUni)+time+"]";
    // Each case prints instance 1 as the logical negation of the comparison, so LESSTHAN pairs <
    // with >= and GREATERTHAN pairs > with <=.
    switch (comp) {
      case LESSTHAN:
        switch (instance) {
          case 0: return tconst.toString(useUni)+" < "+Integer.toString(time, 10);
          case 1: return tconst.toString(useUni)+(useUni?" \u2265 ":" >= ")+Integer.toString(time, 10);
        }
        break;
      case LESSEQUAL:
        switch (instance) {
          case 0: return tconst.toString(useUni)+(useUni?" \u2264 ":" <= ")+Integer.toString(time, 10);
          case 1: return tconst.toString(useUni)+" > "+Integer.toString(time, 10);
        }
        break;
      case EQUALS:
        switch (instance) {
          case 0: return tconst.toString(useUni)+" = "+Integer.toString(time, 10);
          case 1: return tconst.toString(useUni)+(useUni?" \u2260 ":" != ")+Integer.toString(time, 10);
        }
        break;
      case GREATEREQUAL:
        switch (instance) {
          case 0: return tconst.toString(useUni)+(useUni?" \u2265 ":" >= ")+Integer.toString(time, 10);
          case 1: return tconst.toString(useUni)+" < "+Integer.toString(time, 10);
        }
        break;
      case GREATERTHAN:
        switch (instance) {
          case 0: return tconst.toString(useUni)+" > "+Integer.toString(time, 10);
          case 1: return tconst.toString(useUni)+(useUni?" \u2264 ":" <= ")+Integer.toString(time, 10);
        }
        break;
    }
    throw new ProgramError("Illegal comparison: ID = "+comp+", instance = "+instance+", time = "+Integer.toString(time, 10));
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return 2;
  }

  /**
   * -1<<11 parses as (-1)<<11, which is -2048, the same value as the temporal-constant and
   * value-comparison scores.
   */
  public int goodness() {
    // Comparison split points get a fixed goodness.
    return -1<<11;
  }
  
  public static int getGoodness(TemporalConstant terse, int type, int time, Interpretation cur) {
    return -1<<11;
  }

  public void apply(InterpretationNode in) {
    in.splitpath.add(this);
    TemporalConstantRestriction tr = in.inter.getRestriction(tconst);
    // Upper bound for the cleared ranges: the smaller of the interpretation's last time and the
    // set's last mapped index, so no range runs past either.
    int max = Math.min(in.inter.maxtime(), tr.getSet().lastmapindex());
    switch (comp) {
      case LESSTHAN:
        switch (instance) {
          // For example, tag < 4: branch 0 clears times 4 through max, leaving 0 to 3, while
          // branch 1 clears 0 through 3, leaving 4 onward.
          case 0: tr.getSet().set(time,max,false); break;
          case 1: tr.getSet().set(0,time-1,false); break;
        }
        break;
      case LESSEQUAL:
        switch (instance) {
          case 0: tr.getSet().set(time+1,max,false); break;
          case 1: tr.getSet().set(0,time,false); break;
        }
        break;
      case EQUALS:
        switch (instance) {
          // Equality leaves exactly the one time, while its negation removes only that time.
          case 0: tr.getSet().clear();
                  tr.getSet().add(time); break;
          case 1: tr.getSet().set(time,false); break;
        }
        break;
      case GREATEREQUAL:
        switch (instance) {
          case 0: tr.getSet().set(0,time-1,false); break;
          case 1: tr.getSet().set(time,max,false); break;
        }
        break;
      case GREATERTHAN:
        switch (instance) {
          case 0: tr.getSet().set(0,time,false); break;
          case 1: tr.getSet().set(time+1,max,false); break;
        }
        break;
    }
  }
  
  public SplitPointTemporalComparison(TemporalConstant t, int comp, int time, Interpretation i) {
    // Negative comparison times are refused before any field is set.
    if (time <0) throw new ProgramError("Tried to split temporal comparison at negative time "+time);
    this.tconst = t;
    this.comp = comp;
    this.time = time;
  }
  
  private SplitPointTemporalComparison(SplitPointTemporalComparison s, int c) {
    if (instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.tconst = s.tconst;
    this.comp = s.comp;
    this.time = s.time;
    this.instance = c;
  }
}
