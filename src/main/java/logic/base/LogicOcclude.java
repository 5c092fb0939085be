/*
 * An immutable formula that pairs a temporal term with a fluent term. A variable occurs in it when
 * it occurs in either term, and two instances are equal only when both terms are equal. It prints
 * as \textit{Occlude}(time,fluent), with TexTools supplying the separator, and passes itself to a
 * visitor's visit overload.
 */
package logic.base;

import logic.time.TemporalTerm;

/**Formula stating that a fluent term is occluded at a time point.*/
public final class LogicOcclude extends LogicFormula {
    private final TemporalTerm tt;
    private final FluentTerm ft;
    public TemporalTerm getTime() { return tt; }
    public FluentTerm getEFE() { return ft; }
    public boolean containsVariable(Variable v) { return tt.containsVariable(v) || ft.containsVariable(v); }
    public int getpri() { return MAXPRI; }

    public boolean equals(Object z) {
        return(z instanceof LogicOcclude && tt.equals(((LogicOcclude)z).tt) && ft.equals(((LogicOcclude)z).ft)); }
    /**
     * This overload is chosen at compile time only when the argument's static type is
     * LogicOcclude. Hash-based collections call equals(Object) instead.
     */
    public boolean equals(LogicOcclude z) { return(tt.equals(z.tt) && ft.equals(z.ft)); }
    
    public void appendtex(StringBuffer buffer) {
        buffer.append("\\textit{Occlude}(");
        tt.appendtex(buffer);
        TexTools.comma(buffer);
        ft.appendtex(buffer);
        buffer.append(")");
    }
        
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    public LogicOcclude(TemporalTerm time,FluentTerm fluent) { tt=time;ft=fluent; }    
}
