/*
 * Records, in order, the split points applied to reach an interpretation node, as each
 * SplitPoint.apply adds itself here. The joined text is cached per form, and add clears both
 * caches so printing reflects the current list.
 */
package logic.reasoning;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
  Manages the list of SplitPoints in an InterpretationNode.
  
*/

public class SplitPath implements Serializable {

  private String stringval, unicodeval;
  
  public final List splits;
  public int numsplits;
  
  public Object clone() {
    return new SplitPath(this);
  }
  
  public final String toString() {
    return toString(false);
  }
  
  /**
   * Returns the cached form when present; otherwise joins the first numsplits points with commas,
   * giving "[No splits]" for an empty path.
   */
  public String toString(boolean useUnicode) {
    String ret;
    if (useUnicode && unicodeval != null) return unicodeval;
    if (!useUnicode && stringval != null) return stringval;
    if (numsplits == 0) ret = "[No splits]";
    else {
      StringBuffer retb = new StringBuffer(((SplitPoint)splits.get(0)).toString(useUnicode));
      for (int i=1; i<numsplits; i++) {
        retb.append(", ").append(((SplitPoint)splits.get(i)).toString(useUnicode));
      }
      ret = retb.toString();
    }
    if (useUnicode) unicodeval = ret;
    else stringval = ret;
    
    return ret;
  }
  
  public void add(SplitPoint s) {
    splits.add(s);
    numsplits++;
    stringval = null;
    unicodeval = null;
  }
  
  public int size() {
    return splits.size();
  }

  public SplitPath() {
    splits = new ArrayList();
    numsplits = 0;
  }
  
  public SplitPath(SplitPath sp) {
    // A fresh list, so adding to the copy leaves the source path's list unchanged.
    splits = new ArrayList(sp.splits);
    numsplits = sp.numsplits;
  }
}
