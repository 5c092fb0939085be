package logic.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.container.ArrayVar;

/**Logical quantifiers*/
public final class LogicQuantified extends LogicFormula {
    private final Variable v;
    private final LogicFormula l;
    private final int k;
    /**
     * The bound variable is compared by identity, while the body is searched through its own
     * containsVariable.
     */
    public boolean containsVariable(Variable vv) { return v==vv || l.containsVariable(vv); }
    public int getpri() { return MAXPRI; }

    public boolean equals(Object z) {
        return(z instanceof LogicQuantified && k==((LogicQuantified)z).k &&
               v.equals(((LogicQuantified)z).v) && l.equals(((LogicQuantified)z).l)); }
    public boolean equals(LogicQuantified z) { return(k==z.k&&v.equals(z.v)&&l.equals(z.l)); }
    
    /**The type of quantifier*/
    public int getKind() { return k; }
    /**Enclosed formula*/
    public LogicFormula getRight() { return l; }
    /**Bound variable*/
    public Variable getVariable() { return v; }

    public void appendtex(StringBuffer buffer) {
        // UNIVERSAL prints as a universal quantifier; every other kind as an existential one.
        buffer.append(getKind()==UNIVERSAL?"\\forall ":"\\exists ");
        getVariable().appendtex(buffer);
        Texified r=getRight();
        // Directly nested quantifiers of the same kind are merged into one list of variables, so
        // the body inside the brackets is the first node that is not such a quantifier.
        while(r instanceof LogicQuantified && ((LogicQuantified)r).getKind()==getKind()) {
            buffer.append(", ");
            ((LogicQuantified)r).getVariable().appendtex(buffer);
            r=((LogicQuantified)r).getRight();
        }
        buffer.append(" \\;[");
        r.appendtex(buffer);
        buffer.append("]");
    }
    public boolean isStatic() { return l.isStatic(); }
    public boolean isBalanced(boolean sign) {
        // When the sign matches the kind (true with UNIVERSAL, or false with any other kind), only
        // the body is checked.
        if(sign==(k==UNIVERSAL)) return l.isBalanced(sign);
        // unbalanced if the bound variable occurs in any occluded feature expression
        Set s=new HashSet();
        l.addOcclusionIntervals(s,new ArrayVar());
        Iterator i=s.iterator();
        while(i.hasNext()) {
            Iterator j=((OcclusionInterval)i.next()).getFEs().iterator();
            while(j.hasNext()) if(((FeatureExpression)j.next()).containsVariable(v)) return false;
        }
        return l.isBalanced(sign);
    }
    public LogicFFF getNegativeOcclusion(boolean sign) { return l.getNegativeOcclusion(sign); }
    public void addOcclusionIntervals(Set s,ArrayVar n) {
        // The bound variable is pushed while the body is visited and popped afterwards, so the
        // caller's stack is left as it was.
        n.add(v);
        l.addOcclusionIntervals(s,n);
        n.pop();
    }
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    public LogicQuantified(int kind,Variable variable,LogicFormula right) { k=kind;v=variable;l=right; }    
}
