package logic.reasoning;

import java.io.Serializable;

import logic.base.Constants;
import logic.base.ContradictionException;

/**

Represents an object on which the program might want to split.

*/

public abstract class SplitPoint implements Constants, Serializable {

  /**
   * Counts every SplitPoint constructed, instantiated copies included.
   */
  public static int num = 0;
  /**
   * -1 marks an uninstantiated split point; instantiate() makes copies numbered 0 to
   * numSplits()-1, each naming one branch.
   */
  int instance = -1;

  public abstract int goodness(); // Higher is better.
  public abstract int numSplits();
  public abstract SplitPoint instantiate(int instance);
  public abstract void apply(InterpretationNode in) throws ContradictionException;
  
  protected abstract String toStringReal(boolean useUnicode);
  
  private String toStringBuffer, toUnicodeBuffer;
  
  public final String toString() {
    return toString(false);
  }
  
  public final String toString(boolean useUnicode) {
    // Each form is computed once and cached.
    if (useUnicode) {
      if (toStringBuffer == null)
        toStringBuffer = toStringReal(useUnicode);
      return toStringBuffer;
    } else {
      if (toUnicodeBuffer == null)
        toUnicodeBuffer = toStringReal(useUnicode);
      return toUnicodeBuffer;
    }
  }
  
  
  public SplitPoint() {
    num++;
  }

}
