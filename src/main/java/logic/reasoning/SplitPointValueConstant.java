/*
 * Splits a value constant into one branch per value it may still take, using the restriction set
 * read from the interpretation at construction. Branch c fixes the constant in the node's
 * interpretation to the c-th value of that set and adds itself to the split path.
 */
package logic.reasoning;

import logic.value.ValueConstant;
import logic.value.ValueSet;

import util.ProgramError;

/**

Represents the ability to split a value constant (e.g. head).

@see  SplitPoint

*/

public class SplitPointValueConstant extends SplitPoint {

  protected final ValueConstant vconst;
  protected final ValueSet set; // Taken from the interpretation's restriction.
  
  public SplitPoint instantiate(int c) {
    return new SplitPointValueConstant(this, c);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+vconst.toString(useUni)+" in "+set+"]";
    return ""+vconst.toString(useUni)+"="+set.nth(instance);
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return set.size();
  }

  /**
   * Three remaining values give -(3<<10) = -3072, while two give -2048, tying the fixed temporal
   * score, and a single value gives -1024.
   */
  public int goodness() {
    // Number of remaining values, scaled by 1024.
    return -(set.size()<<10);
  }
  
  public static int getGoodness(ValueConstant terse, Interpretation cur) {
    return -(cur.getRestriction(terse).getSet().size()<<10);
  }

  public void apply(InterpretationNode in) {
    in.splitpath.add(this);
    ValueSet restriction =
      in.inter.getRestriction(vconst).getSet();
    // Clear then add leaves the node's restriction holding only the chosen value.
    restriction.clear();
    restriction.add(set.nth(instance));
  }
  
  public SplitPointValueConstant(ValueConstant t, Interpretation i) {
    this.vconst = t;
    this.set = i.getRestriction(vconst).getSet();
  }
  
  private SplitPointValueConstant(SplitPointValueConstant s, int c) {
    if (s.instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.vconst = s.vconst;
    this.set = s.set;
    this.instance = c;
  }
}
