/*
 * Two shared instances, LOGICTRUE and LOGICFALSE, stand for the literal truth values. The private
 * constructor keeps other instances from being created here. Equality, evaluation and negation all
 * test identity against these two instances.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

//Literal truth values, used among others as results of simplification
public final class LogicTruthConstant extends InternalFormula {
    public static final LogicTruthConstant LOGICTRUE=new LogicTruthConstant(true),LOGICFALSE=new LogicTruthConstant(false);
    /** Tells a deserialized copy which of the two it stands for (see ResolvingObjectInputStream). */
    final boolean value;
    public int getpri() { return MAXPRI; }
    /**
     * Identity with LOGICTRUE decides the result, so the value field is never read here.
     */
    public Truth evaluate(Interpretation pd) { return this==LOGICTRUE?Truth.TRUE:Truth.FALSE; }
    public boolean evaluateSimple(Interpretation pd) { return this==LOGICTRUE; }
    public boolean containsVariable(Variable vv) { return false; }
    public InternalFormula inegated() { return this==LOGICTRUE?LOGICFALSE:LOGICTRUE; }
    public boolean apply(Interpretation pd,boolean s) throws ContradictionException {
        // If the constant already has the wanted sign, there is nothing to do and false is
        // returned. Otherwise no narrowing can change a literal, so it throws.
        if((this==LOGICTRUE)==s) return false;
        throw new FormulaContradictionException(s,"Can't change the value of formula\n",this, pd);
    }
    public boolean findSplit(Interpretation pd, SplitPointEvaluator dc) throws NotWFFException { return false; }
    /**
     * Equality is by identity. A deserialized copy must be resolved back to the shared instance
     * for this to hold.
     */
    public boolean equals(Object z) { return this==z; }     
    public void appendtex(StringBuffer buffer) { buffer.append(this==LOGICTRUE?"\\syntrue{}":"\\synfalse{}"); }
    public InternalFormula simplified() { return this; }
    public boolean isStatic() { return true; }
    public boolean isBalanced(boolean sign) { return true; }
    public LogicFFF getNegativeOcclusion(boolean sign) { return null; }
    public void addOcclusionIntervals(Set s,ArrayVar n) {}
    public Object accept(LogicFormulaVisitor pv,Object arg) { return pv.visit(this,arg); }
    public boolean containsComplex() { return false; }
    private LogicTruthConstant(boolean value) { this.value=value; }
   
}
