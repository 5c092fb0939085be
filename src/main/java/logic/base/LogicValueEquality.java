/*
 * Tests equality or inequality of two value terms. When both terms have domains, the constructor
 * stores their least upper bound, and evaluate compares the terms' possible-value sets in that
 * domain. Otherwise it compares single values and returns UNKNOWN if either is null. apply only
 * checks the result against the wanted sign and never narrows anything.
 */
package logic.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.value.HasDomain;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueTerm;

import util.Pair;

/**Equality or inequality of two value terms.*/
public final class LogicValueEquality extends InternalFormula {
    private final ValueTerm left,right;
    private final boolean positive;
    /**
     * This is null unless both terms implement HasDomain. It may also be null when the two domains
     * have no least upper bound.
     */
    private final ValueDomain domain;
    
    public ValueTerm getLeft() { return left; }
    public ValueTerm getRight() { return right; }
    public boolean isPositive() { return positive; }
    public boolean containsVariable(Variable v) { return left.containsVariable(v) || right.containsVariable(v); }
    public Truth evaluate(Interpretation pd) throws NotWFFException {
        if(domain!=null) {
            ValueSet lset=left.evalvalues(-4811,pd,domain),rset=right.evalvalues(-4911,pd,domain);
            // Disjoint sets mean the terms can never be equal, so a positive equality is FALSE and
            // an inequality is TRUE.
            if(lset.disjoint(rset)) return positive?Truth.FALSE:Truth.TRUE;
            // Equality is certain when the left set is a singleton whose index the right set also
            // reports. Any other overlap is UNKNOWN.
            if(lset.singleton() && lset.onlyindex()==rset.onlyindex()) return positive?Truth.TRUE:Truth.FALSE;
            return Truth.UNKNOWN;
        }
        else {
            Value lval=left.evalvalue(-5011,pd),rval=right.evalvalue(-5111,pd);
            // A null from either side means that term has no single known value yet.
            if(lval!=null && rval!=null) {
                if(lval.equals(rval)) return positive?Truth.TRUE:Truth.FALSE;
                else return positive?Truth.FALSE:Truth.TRUE;
            }
            else return Truth.UNKNOWN;
        }
    }

    public boolean evaluateSimple(Interpretation pd) throws NotWFFException, MultipleValuesTimeException
        {
            // This compares with == and !=, so the result depends on Value identity rather than
            // Value.equals.
            if(positive) return left.evalvalue(-5211,pd)==right.evalvalue(-5511,pd);
            else return left.evalvalue(-5311,pd)!=right.evalvalue(-5411,pd);
        }
    public boolean apply(Interpretation pd,boolean s) throws ContradictionException, NotWFFException
        {
            // A known result that contradicts s throws a FormulaContradictionException. UNKNOWN
            // only requests another pass. Every path returns false, because this formula never
            // narrows the interpretation.
            Truth r=evaluate(pd);
            if(r==Truth.FALSE && s) throw new FormulaContradictionException(s,"The following is false but should be true: ",this, pd);
            if(r==Truth.TRUE && !s) throw new FormulaContradictionException(s,"The following is true but should be false: ",this, pd);
            if(r==Truth.UNKNOWN) {
                pd.applyAgain=true;
                return false;
            }
            else return false;
        }

    public boolean findSplit(Interpretation pd,SplitPointEvaluator dc) throws NotWFFException {
        // The right term is searched only when the left finds no split point.
        return left.findSplit(pd,dc,-5611,false) || right.findSplit(pd,dc,-5711,false);
    }

    public int getpri() { return 900; }

    public boolean equals(Object z) {
        return(z instanceof LogicValueEquality && equals((LogicValueEquality)z)); }
    public boolean equals(LogicValueEquality z) {
        return(left.equals(z.left) && right.equals(z.right)&& positive==z.positive); }

    public void appendtex(StringBuffer buffer) {
        left.appendtex(buffer);
        if(positive) buffer.append("=");
        else buffer.append("\\neq ");
        right.appendtex(buffer);
    }
    /**
     * When both terms have domains but their least upper bound is null, a positive equality
     * simplifies to LOGICFALSE. Every other case is returned unchanged.
     */
    public InternalFormula simplified() { if(positive && left instanceof HasDomain && right instanceof HasDomain && domain==null)return LogicTruthConstant.LOGICFALSE;else return this; }
    public boolean isStatic() { return true; }
    public boolean isBalanced(boolean sign) { return true; }
    public LogicFFF getNegativeOcclusion(boolean sign) { return null; }
    public void addOcclusionIntervals(Set s,ArrayVar n) {}
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    /**
     * Negation flips positive and keeps both terms. The new instance recomputes the same domain.
     */
    public InternalFormula inegated() { return new LogicValueEquality(left,!positive,right); }
    public LogicFormula negated() { return new LogicValueEquality(left,!positive,right); }
    /**
     * The formula counts as complex when either term refers to a feature expression whose feature
     * is a DefinedFeature. The null first argument is passed through to addOccurringTimeFEs as it
     * stands.
     */
    public boolean containsComplex() {
        Set fes=new HashSet();
        left.addOccurringTimeFEs(null,fes);
        right.addOccurringTimeFEs(null,fes);
        Iterator i=fes.iterator();
        while(i.hasNext()) if(((FeatureExpression)((Pair)i.next()).second).getFeature() instanceof DefinedFeature) return true;
        return false;        
    }
    
    public LogicValueEquality(ValueTerm left,boolean positive,ValueTerm right) { this.left=left;this.right=right;this.positive=positive;
                                                                            if(left instanceof HasDomain && right instanceof HasDomain)
                                                                                domain=((HasDomain)left).getDomain().leastUpperBound(((HasDomain)right).getDomain());
                                                                            else domain=null;
                                                                            }
}
