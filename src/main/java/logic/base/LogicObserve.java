/*
 * An immutable formula that pairs a temporal term with a fluent term. A variable occurs in it when
 * it occurs in either term, and two instances are equal only when both terms are equal. It prints
 * as \textit{Observe}(time,fluent) and passes itself to a visitor's visit overload.
 */
package logic.base;

import logic.time.TemporalTerm;

/**Formula stating that a fluent term is observed at a time point.*/
public final class LogicObserve extends LogicFormula {
    private final TemporalTerm tt;
    private final FluentTerm ft;
    public TemporalTerm getTime() { return tt; }
    public FluentTerm getEFE() { return ft; }
    public boolean containsVariable(Variable v) { return tt.containsVariable(v) || ft.containsVariable(v); }
    public int getpri() { return MAXPRI; }

    public boolean equals(Object z) {
        return(z instanceof LogicObserve && tt.equals(((LogicObserve)z).tt) && ft.equals(((LogicObserve)z).ft)); }
    /**
     * This overload is chosen at compile time only when the argument's static type is
     * LogicObserve. Hash-based collections call equals(Object) instead.
     */
    public boolean equals(LogicObserve z) { return(tt.equals(z.tt) && ft.equals(z.ft)); }
    
    public void appendtex(StringBuffer buffer) {
        buffer.append("\\textit{Observe}(");
        tt.appendtex(buffer);
        buffer.append(",");
        ft.appendtex(buffer);
        buffer.append(")");
    }
        
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    public LogicObserve(TemporalTerm time,FluentTerm fluent) { tt=time;ft=fluent; }    
}
