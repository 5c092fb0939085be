/*
 * Bundles everything known about a failed attempt to set a feature expression's holds-equality
 * with a value array to a given truth value, and renders it as a multi-line diagnostic. The
 * constructor only stores its arguments. toString first prints the scalar state and the three
 * value sets, then asks the feature expression and each value to append their own evaluation
 * descriptions, using the stored interpretation and domain at valtime.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.value.HasValueArray;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class HoldsContradictionException extends ContradictionException {

  private final FeatureExpression fe;
  private final HasValueArray values;
  private final boolean maketrue;
  private final Truth currenttrue;
  private final int time;
  private final int valtime;
  private final ValueSet current;
  private final ValueSet exact;
  private final ValueSet overestimate;
  private final Interpretation inter;
  private final ValueDomain domain;

  @Override
public String toString() {
    StringBuffer sb = new StringBuffer();

    // The requested value maketrue is shown next to the truth value the formula had when the
    // change failed.
    sb.append("Can't change the value of " + fe + "==" + values +
                      " to " + maketrue + " (is " + currenttrue + ")\n");
    sb.append("Time: " + time + "\n");
    sb.append("Value time: " + valtime + "\n");
    sb.append("Current: " + current + "\n");
    sb.append("Exact: " + exact + "\n");
    sb.append("Overestimate: " + overestimate + "\n");
    sb.append("\n");

    // A NotWFFException while describing is appended as text, so one ill-formed term does not stop
    // the rest of the report.
    try {
      // Descriptions are evaluated at valtime rather than time.
      fe.addEvaluationDescriptions
          (sb, 0, 3, valtime, inter, domain);
    } catch (NotWFFException e) {
      sb.append(e);
    }

    // With a null value array only the feature expression is described.
    if (values != null) {
      for (int i = 0; i < values.size(); i++) {
        sb.append("\n");
        try {
          values.get(i).addEvaluationDescriptions
              (sb, 0, 3, valtime, inter, domain);
        } catch (NotWFFException e) {
          sb.append(e);
        }
      }
    }

    return sb.toString();
  }

  public HoldsContradictionException(FeatureExpression fe,
                                     HasValueArray values,
                                     boolean maketrue,
                                     Truth currenttrue,
                                     int time,
                                     int valtime,
                                     ValueSet current,
                                     ValueSet exact,
                                     ValueSet overestimate,
                                     Interpretation inter,
                                     ValueDomain domain) {
    this.fe = fe;
    this.values = values;
    this.maketrue = maketrue;
    this.currenttrue = currenttrue;
    this.time = time;
    this.valtime = valtime;
    this.current = current;
    this.exact = exact;
    this.overestimate = overestimate;
    this.inter = inter;
    this.domain = domain;
  }
}
