/*
 * Holds atom made of a time term, a fluent term and a value, where the value may be null. TeX
 * output treats a null value like the domain's TRUE and prints a two-argument Holds. Equality and
 * variable lookup both guard against the null value.
 */
package logic.base;

import logic.time.TemporalTerm;
import logic.value.HasValue;

/**
 * Logic representation of the Holds(t,fe,value) atom.
 **/
public final class LogicHolds extends LogicFormula {

  /** The time term */
  private final TemporalTerm  tt;
  /** The fluent expression */
  private final FluentTerm     ft;
  /** The value */
  private final HasValue       value;

  public TemporalTerm getTime() {
    return tt;
  }

  public FluentTerm getEFE() {
    return ft;
  }

  public HasValue getValue() {
    return value;
  }

  @Override
  public int getpri() {
    return MAXPRI;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LogicHolds 
        && equals((LogicHolds) o);
  }

  /**
   * Compares all three parts. When this atom's value is null, it matches only an atom whose value
   * is also null.
   */
  public boolean equals(LogicHolds s) {
    return tt.equals(s.tt) && ft.equals(s.ft)
        && (value == null ? s.value == null : value.equals(s.value));
  }

  @Override
  public void appendtex(StringBuffer out) {
    // Uses reference comparison against the domain's TRUE and FALSE constants. A null or TRUE
    // value prints Holds(t,f), and FALSE prints \neg Holds(t,f). Any other value is printed as a
    // third argument, Holds(t,f,v).
    if (value == null || value == ft.getDomain().TRUE) {
      out.append("\\textit{Holds}(");
      tt.appendtex(out);
      TexTools.comma(out);
      ft.appendtex(out);
      out.append(")");
    }
    else if(value == ft.getDomain().FALSE)
    {
   	    out.append("\\neg\\textit{Holds}(");
    	tt.appendtex(out);
        TexTools.comma(out);
        ft.appendtex(out);
        out.append(")");
    }
    else {
      out.append("\\textit{Holds}(");
      tt.appendtex(out);
      TexTools.comma(out);
      ft.appendtex(out);
      TexTools.comma(out);
      value.appendtex(out);
      out.append(")");
    }
  }

  // Constructor
  public LogicHolds(TemporalTerm tt, FluentTerm ft, HasValue val) {
    this.tt = tt;
    this.ft = ft;
    this.value = val;
  }

  public Object accept(LogicFormulaVisitor v, Object arg) {
    return v.visit(this, arg);
  }

@Override
public boolean containsVariable(Variable var) {
    // Like appendtex, this allows a null value.
    return tt.containsVariable(var) || ft.containsVariable(var)
        || (value != null && value.containsVariable(var));
}
}
