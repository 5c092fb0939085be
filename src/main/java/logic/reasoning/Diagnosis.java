package logic.reasoning;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logic.base.FeatureExpression;
import logic.base.NegativeTimeException;
import logic.value.Value;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * A class for representing Diagnosis information
 */
public class Diagnosis {
   /**
    * A class representing a fault instance
    */
  public static class Fault {
    /** A fault feature expression. */
    public final FeatureExpression fe;

    /** The time when the fault starts. */
    public final int time;

    /** The time when the fault ends. */
    public final int to;

    /** The valueset associated with that time point,
     * with respect to the fault feature. */
    public final ValueSet valset;

    /** Required by overwriting equals, required because this might
     * be used in sets */
    public int hashCode() {
      // Hashes only fe and time, which equals also compares, so equal faults always hash alike;
      // the end time to is in neither.
      return fe.hashCode() + (time*1044480);
    }

    /** equals method */
    public boolean equals(Object o) {
      // Only another Fault can be equal; anything else, null included, gives false.
      return ((o instanceof Fault) && equals((Fault) o));
    }

    /** equals method */
    public boolean equals(Fault fault) {
      // The end time to is not compared, so faults that differ only in where they end count as
      // equal and collapse in a Set.
      return fe.equals(fault.fe) && valset.equals(fault.valset) && time == fault.time;
    }

    /** Appends the fault to a StringBuffer. */
    public void appendTo(StringBuffer buf) {
      buf.append("[").append(time).append(",").append(to).append("] ").append(fe).append(" in ").append(valset.toSetString());
    }

    /** Constructor. */
    public Fault(FeatureExpression fe, ValueSet valset, int time, int to) {
      this.fe = fe;
      this.valset = valset;
      this.time = time;
      this.to = to;
    }
  }

  /**
   * Given an InterpretationSet, it constructs an explanation set
   * where each element is made up by faulty timeline features.
   * Note that each element may not be a minimal set.
   */
  public static List explanations(InterpretationSet iset) {
    // One explanation Set per interpretation node, in node order; a node whose fault timelines
    // hold only zero-index values yields an empty Set.
    List explanations = new ArrayList();
    int maxtime = iset.maxtime;
    for (int i = 0, size = iset.nodes.size(); i < size; i++) {
      Interpretation inter = iset.nodes.get(i).inter;
      Set explanation = new HashSet();
      for (int j = 0, eflength = iset.context.IndexTimelineEFEs.length; j < eflength; j++) {
        Timeline tl = inter.gettl(j);
        if (!tl.rft.feature.fault) {
          continue;
        }

        int to;
        ValueSet valset;
        Value oval;
        // Steps one value interval at a time: to is the end of the interval that holds time, so
        // the next pass starts just past it and every time up to maxtime is visited once.
        for (int time = 0; time <= maxtime; time = to + 1) {
          try {
            valset = tl.getval(time);
            to = tl.getvalend();
            // A single value is a fault only when its index in the domain is non-zero.
            if ((oval = valset.onlyvalue()) != null) {
              // A non-zero value index marks a fault
              if (oval.getindex(tl.rft.feature.getDomain()) != 0) {
                System.out.println("Adding fault [1]");
                explanation.add(new Fault(tl.rft, valset, time, to));
              }

            } else {
              // A value set with more than one member still allows a fault, so it is recorded as
              // one.
              System.out.println("Adding fault [2]");
              explanation.add(new Fault(tl.rft, valset, time, to));
            }
          }
          catch (NegativeTimeException e) {
            // time starts at 0 and only grows, so a negative time cannot reach getval.
            throw new ProgramError("Can't happen");
          }
        }
      }

      explanations.add(explanation);
    }
    return explanations;
  }

  /** Returns an explanation list as a formatted, indented string. */
  public static String explanationString(List explanations) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0, size = explanations.size(); i < size; i++) {
      buf.append("Explanation #" + (i+1) + ":\n\n");
      // Each element must be a Set of Fault, as built by explanations.
      if (!((Set) explanations.get(i)).isEmpty()) {
        for (Iterator it = ((Set) explanations.get(i)).iterator(); it.hasNext(); ) {
          Fault f = (Fault) it.next();
          buf.append("    ");
          f.appendTo(buf);
          buf.append("\n");
        }
        buf.append("\n");
      } else {
        buf.append("    No faults\n");
      }
    }
    return buf.toString();
  }
}
