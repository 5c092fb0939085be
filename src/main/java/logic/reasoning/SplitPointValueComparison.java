package logic.reasoning;

import logic.value.Value;
import logic.value.ValueConstant;
import logic.value.ValueSet;

import util.ProgramError;

/**

Represents the ability to split a value constant (e.g. head)
on whether it equals a given value.

@see  SplitPoint

*/

public class SplitPointValueComparison extends SplitPoint {

  /**
   * A two-way split on whether the value constant equals one value.
   */
  protected final ValueConstant vconst;
  protected final Value value;
  
  public SplitPoint instantiate(int c) {
    return new SplitPointValueComparison(this, c);
  }
  
  protected String toStringReal(boolean useUni) {
    if (instance < 0) return "["+vconst.toString(useUni)+" = "+value+"]";
    if (instance == 0) return ""+vconst.toString(useUni)+" = "+value.toString(useUni);
    else return vconst.toString(useUni)+(useUni?" \u2260 ":" != ")+value.toString(useUni);
  }

  public int numSplits() {
    if (instance >= 0) throw new ProgramError("Called numSplits on an instantiated SplitPoint");
    return 2;
  }

  /**
   * Fixed score of -2048, whatever the size of the restriction.
   */
  public int goodness() {
    return -(1 << 11);
  }
  
  public static int getGoodness(ValueConstant v, Value valu, Interpretation cur) {
    return -(1 << 11);
  }

  /**
   * Branch 0 keeps only the value; branch 1 removes it from the node's restriction, which may then
   * become empty.
   */
  public void apply(InterpretationNode in) {
    in.splitpath.add(this);
    ValueSet restriction =
      in.inter.getRestriction(vconst).getSet();
    // For the first instance, clear the set except for the value;
    // otherwise remove the value from the set.
    if (instance == 0) {
      restriction.clear();
      restriction.add(value);
    } else {
      restriction.remove(value);
    }
  }
  
  public SplitPointValueComparison(ValueConstant v, Value valu, Interpretation inter) {
    this.vconst = v;
    this.value = valu;
  }
  
  private SplitPointValueComparison(SplitPointValueComparison s, int c) {
    if (instance >= 0) throw new ProgramError("Tried to instantiate instantiated SplitPoint: "+this);
    this.vconst = s.vconst;
    this.value = s.value;
    this.instance = c;
  }
}
