/*
 * Compares two temporal terms and offers several reasoning steps. evaluate gives a three-valued
 * answer from each term's min/max range or value set. evaluateSimple needs each term to have one
 * value. apply checks the result against the wanted sign s, and while the result is UNKNOWN it
 * narrows the allowed-value set of whichever side is a TemporalConstant. findSplit runs only while
 * evaluate is UNKNOWN and hands the constant and the other term's value to the
 * SplitPointEvaluator.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalConstant;
import logic.time.TemporalTerm;

import util.BooleanIntervalMap;
import util.ProgramError;

/**Comparison of two temporal terms by <, <= or =. When one side is a temporal constant,
 * applying the formula narrows the set of values that constant may take.*/
public final class LogicTemporalComparison extends InternalFormula {
    private final TemporalTerm left,right;
    /**
     * This holds LESSTHAN, LESSEQUAL or EQUALS. evaluate, evaluateSimple and apply throw
     * ProgramError on any other value.
     */
    private final int relation;

    public TemporalTerm getLeft() { return left; }
    public TemporalTerm getRight() { return right; }
    /**The comparison relation*/
    public int getRelation() { return relation; }

    /**left r middle l right*/
    public static LogicFormula make(TemporalTerm left,int r,TemporalTerm middle,int l,TemporalTerm right) {
        // Builds a chained comparison: the two comparisons joined by AND.
        return new LogicBinary(new LogicTemporalComparison(left,r,middle),AND,new LogicTemporalComparison(middle,l,right));
    }
    public boolean containsVariable(Variable v) { return left.containsVariable(v) || right.containsVariable(v); }
    /**
     * Interval reasoning over each term's range of possible values: a result is TRUE or FALSE only
     * when every value in both ranges gives it. LESSTHAN is <, LESSEQUAL is <= and EQUALS is =.
     */
    public Truth evaluate(Interpretation pd) throws NotWFFException {
        // Example: left in [2,4] and right in [5,7] gives 4<5, so LESSTHAN is TRUE. Left in [5,6]
        // and right in [3,5] gives 5>=5, so LESSTHAN is FALSE. Overlapping ranges give UNKNOWN.
        switch(relation) {
            case LESSTHAN:
                if(left.evalmax(pd)<right.evalmin(pd)) return Truth.TRUE;
                else if(left.evalmin(pd)>=right.evalmax(pd)) return Truth.FALSE;
                return Truth.UNKNOWN;
            case LESSEQUAL:
                if(left.evalmax(pd)<=right.evalmin(pd)) return Truth.TRUE;
                else if(left.evalmin(pd)>right.evalmax(pd)) return Truth.FALSE;
                else return Truth.UNKNOWN;
            case EQUALS:
                // The range tests come first and rule out equality cheaply. Only overlapping
                // ranges reach the exact value-set comparison below.
                if(left.evalmax(pd)<right.evalmin(pd))return Truth.FALSE;
                if(left.evalmin(pd) > right.evalmax(pd))return Truth.FALSE;
                BooleanIntervalMap restl=left.evalset(pd),restr=right.evalset(pd);
                if(restl.disjoint(restr)) return Truth.FALSE;
                else {
                    int lonly=restl.onlyindex();
                    // TRUE needs the left set to report a non-negative onlyindex that the right
                    // set also reports. A negative or differing index leaves the result UNKNOWN.
                    if(lonly<0 || lonly!=restr.onlyindex())return Truth.UNKNOWN;
                    return Truth.TRUE;
                }
            default:throw new ProgramError("Unknown temporal relation: "+relation);
        }
    }

    /**
     * Each term must evaluate to a single time. A term with several possible values raises the
     * declared MultipleValuesTimeException.
     */
    public boolean evaluateSimple(Interpretation pd) throws NotWFFException, MultipleValuesTimeException
        {
            switch(relation) {
                case LESSTHAN: return left.evaluate(pd)<right.evaluate(pd);
                case LESSEQUAL: return left.evaluate(pd)<=right.evaluate(pd);
                case EQUALS: return left.evaluate(pd)==right.evaluate(pd);
                default:throw new ProgramError("Unknown temporal relation: "+relation);
            }
        }
    
    /**Negate a temporal (in)comparison type*/
    public static int negate(int i) {
        // The result is the complement, not the mirror: negating < gives >=, and negating = gives
        // !=. apply uses this when s asks for the formula to be false.
        switch(i) {
            case LESSTHAN: return GREATEREQUAL;
            case LESSEQUAL: return GREATERTHAN;
            case EQUALS: return NOTEQUALS;
            case GREATEREQUAL: return LESSTHAN;
            case GREATERTHAN: return LESSEQUAL;
            case NOTEQUALS: return EQUALS;
            default: throw new IllegalArgumentException("Called with unknown relation "+i);
        }
    }
    /**
     * The method returns true only when it removed values from the constant's set. It returns
     * false when the result is already settled, when neither side is a TemporalConstant, or when
     * nothing would change. A known result that contradicts s throws.
     */
    public boolean apply(Interpretation pd,boolean s) throws ContradictionException, NotWFFException
        {
            Truth r=evaluate(pd);
            if(r==Truth.FALSE && s) throw new FormulaContradictionException(s,"The following is false but should be true: ",this, pd);
            if(r==Truth.TRUE && !s) throw new FormulaContradictionException(s,"The following is true but should be false: ",this, pd);
            if(r==Truth.UNKNOWN) {
                // Any UNKNOWN result asks the interpretation for another pass, even when no
                // narrowing follows.
                pd.applyAgain=true;
                TemporalConstant asnam;
                TemporalTerm ass;
                int ascomp;
                if(left instanceof TemporalConstant) {asnam=(TemporalConstant)left;ass=right;ascomp=relation;}
                else if(right instanceof TemporalConstant) {
                    asnam=(TemporalConstant)right;ass=left;
                    // When the constant is on the right the relation is mirrored: t < C becomes C
                    // > t (GREATERTHAN), t <= C becomes C >= t (GREATEREQUAL), and = stays EQUALS.
                    ascomp=relation==EQUALS?EQUALS:(relation==LESSTHAN?GREATERTHAN:GREATEREQUAL);}
                else return false;
                // For example, C < t with s false becomes C >= t, so only times below t's minimum
                // are removed.
                int ap=s?ascomp:negate(ascomp);
                BooleanIntervalMap st=pd.getRestriction(asnam).getSet();
                // leftm and rightm bound the other term's possible values. Each case keeps only
                // the constant values that can satisfy ap for at least one of them.
                int leftm=ass.evalmin(pd);
                int rightm=ass.evalmax(pd);
                switch(ap) {
                    case LESSTHAN:
                        {
                            // C < t needs C below t's largest value. With t in [3,5], the values 5
                            // through maxtime are cleared, so C can be at most 4.
                            if(st.disjoint(rightm,pd.maxtime)) return false;
                            st.set(rightm,pd.maxtime,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                        }
                    case LESSEQUAL:
                        {
                            // C <= t allows C to equal t's maximum. With t in [3,5], only 6
                            // through maxtime are cleared.
                            if(st.disjoint(rightm+1,pd.maxtime)) return false;
                            st.set(rightm+1,pd.maxtime,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                        }
                    case EQUALS:
                        {
                            // Equality keeps only [leftm,rightm]. If nothing lies outside that
                            // range, the set is unchanged and false is returned.
                            if(st.disjoint(0,leftm-1) && st.disjoint(rightm+1,pd.maxtime)) return false;
                            st.set(0,leftm-1,false);st.set(rightm+1,pd.maxtime,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                            
                        }
                    case NOTEQUALS:
                        {
                            // A value can be excluded only when the other term is pinned to one
                            // time that the constant still allows. A wider range proves nothing.
                            if(!(leftm==rightm && st.contains(leftm))) return false;
                            st.set(leftm,leftm,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                        }
                    case GREATERTHAN:
                        {
                            // C > t needs C above t's smallest value. With t in [3,5], the values
                            // 0 through 3 are cleared.
                            if(st.disjoint(0,leftm)) return false;
                            st.set(0,leftm,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                        }
                    case GREATEREQUAL:
                        {
                            // C >= t allows C to equal t's minimum. With t in [3,5], only 0
                            // through 2 are cleared.
                            if(st.disjoint(0,leftm-1)) return false;
                            st.set(0,leftm-1,false);
                            if(st.empty()) throw new FormulaContradictionException(s, "Temporal constant cannot have any value: ", this, pd);
                            return true;
                        }
                    default:throw new ProgramError("Unknown temporal relation: "+ap);
                }
            }
            return false;
        }

    public boolean findSplit(Interpretation pd,SplitPointEvaluator dc) throws NotWFFException {
        // A settled comparison offers no split point.
        if(evaluate(pd)!=Truth.UNKNOWN) return false;
        if(left instanceof TemporalConstant) {
            try {
                // If right has several possible times, its evaluate throws. The search then moves
                // into right's own subterms instead of using the constant.
                return dc.goodenough((TemporalConstant)left,relation,right.evaluate(pd),pd);
            }
            catch(MultipleValuesTimeException e) { return right.findSplit(pd,dc); } }
        if(right instanceof TemporalConstant) {
            try { return dc.goodenough((TemporalConstant)right,relation,left.evaluate(pd),pd); }
            catch(MultipleValuesTimeException e) { return left.findSplit(pd,dc); } }

        // Short-circuit evaluation means right is searched only when left finds no split point.
        return left.findSplit(pd,dc) || right.findSplit(pd,dc);
    }

    public int getpri() { return 900; }

    public boolean equals(Object z) {
        return(z instanceof LogicTemporalComparison && equals((LogicTemporalComparison)z)); }
    public boolean equals(LogicTemporalComparison z) {
        return(left.equals(z.left) && right.equals(z.right)&& relation==z.relation); }
    
    public void appendtex(StringBuffer buffer) {
        left.appendtex(buffer);
        // Any relation other than EQUALS or LESSTHAN prints as \leq.
        buffer.append(relation==EQUALS?"=":(relation==LESSTHAN?"<":"\\leq "));
        right.appendtex(buffer);
    }
    public InternalFormula simplified() { return this; }
    public boolean isStatic() { return true; }
    /**
     * A comparison has no occlusion and no quantified variables, so it counts as balanced for
     * either sign.
     */
    public boolean isBalanced(boolean sign) { return true; }
    public LogicFFF getNegativeOcclusion(boolean sign) { return null; }
    public void addOcclusionIntervals(Set s,ArrayVar n) {}
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    public boolean containsComplex() { return false; }

    /**Use the above make*/
    public LogicTemporalComparison(TemporalTerm left,int relation,TemporalTerm right)
    { this.left=left;this.relation=relation;this.right=right; }
}
