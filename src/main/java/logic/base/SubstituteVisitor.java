/*
 * Rewrites a logic formula tree under a Substitution by double dispatch. operate starts the walk
 * at the root, and each visit method substitutes into a node's children, either recursing with
 * accept on this visitor or calling the child's own substitute. A visit returns the original node
 * when every child comes back as the identical object, and builds a fresh node only otherwise, so
 * unchanged subtrees are shared rather than copied. Quantifier nodes narrow the substitution to
 * drop their bound variable before descending. The Substitution travels as the data argument, so
 * the single instance holds no per-call state.
 */
package logic.base;

import logic.container.ArrayIF;
import logic.time.TemporalInterval;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.DomainHasValueArray;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueTerm;
import logic.value.ValueVariable;

public final class SubstituteVisitor implements LogicFormulaVisitor, LogicFFF.FormulaKind {

    /**
     * Entry point: uses the shared stateless instance and casts the result, since each visit
     * returns either its input node or a rebuilt formula.
     */
    public static final LogicFormula operate(LogicFormula p, Substitution sub) {
        return (LogicFormula) p.accept(visitor, sub);
    }

    /** for LogicBinary */

    public Object visit(LogicBinary fa, Object data) throws IllegalOperationException {
        LogicFormula newleft= (LogicFormula) fa.getLeft().accept(this, data);
        LogicFormula newright= (LogicFormula) fa.getRight().accept(this, data);
        // Reference comparison, not equals: an unchanged child comes back as the same object, so
        // when both sides match, the original node is reused and nothing above it needs
        // rebuilding.
        if (newleft == fa.getLeft() && newright == fa.getRight()) return fa;
        return new LogicBinary(newleft, fa.getOperator(), newright);
    }

    /** for LogicNegation */
    public Object visit(LogicNegation fa, Object data) throws IllegalOperationException {
        // Only the single operand is rewritten, and a new negation is made only when it changed.
        LogicFormula newright= (LogicFormula) fa.getRight().accept(this, data);
        if (newright != fa.getRight()) return new LogicNegation(newright);
        return fa;
    }

    /** for LogicFFF */
    public Object visit(LogicFFF fa, Object data) throws IllegalOperationException {
        // The interval and the fluent formula are substituted through their own substitute methods
        // rather than through this visitor; the kind is copied unchanged into any rebuilt node.
        TemporalInterval newinterval= fa.getInterval().substitute((Substitution) data);
        FluentFormula newformula= fa.getFormula().substitute((Substitution) data);
        if (newinterval == fa.getInterval() && newformula == fa.getFormula()) return fa;
        return new LogicFFF(fa.getKind(), newinterval, newformula);
    }

    /** for LogicHolds */
    public Object visit(LogicHolds fa, Object data) throws IllegalOperationException {
        // Time, fluent term and value are substituted independently; the cast relies on
        // substituting a FluentTerm yielding another FluentTerm.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        FluentTerm newfe= (FluentTerm) fa.getEFE().substitute((Substitution) data);
        HasValue newvalue= fa.getValue().substitute((Substitution) data);
        if (newtime == fa.getTime() && newfe == fa.getEFE() && newvalue == fa.getValue()) return fa;
        return new LogicHolds(newtime, newfe, newvalue);
    }

    /** for LogicOcclude */
    public Object visit(LogicOcclude fa, Object data) throws IllegalOperationException {
        // Same pattern as LogicHolds without the value part: only the time and the fluent term are
        // substituted.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        FluentTerm newfe= (FluentTerm) fa.getEFE().substitute((Substitution) data);
        if (newtime == fa.getTime() && newfe == fa.getEFE()) return fa;
        return new LogicOcclude(newtime, newfe);
    }

    /** for LogicObserve */
    public Object visit(LogicObserve fa, Object data) throws IllegalOperationException {
        // Same two-part rewrite as LogicOcclude, keeping the observation's time and fluent term.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        FluentTerm newexpr= (FluentTerm) fa.getEFE().substitute((Substitution) data);
        if (newtime == fa.getTime() && newexpr == fa.getEFE()) return fa;
        return new LogicObserve(newtime, newexpr);
    }

    /** for LogicQuantified */
    public Object visit(LogicQuantified fa, Object data) throws IllegalOperationException {
        // The bound variable is removed so that occurrences inside the quantifier's scope are left
        // alone; for example, with a substitution mapping only x, a formula quantified over x
        // gives an empty substitution after without(x).
        Substitution newdata= ((Substitution) data).without(fa.getVariable());
        // Nothing is left to apply, so the body is not traversed at all and the node is returned
        // as is.
        if (newdata.isEmpty()) return fa;
        else {
            // The body is rewritten with the narrowed substitution, not the caller's data; the
            // kind and the variable are kept.
            LogicFormula newinner= fa.getRight().substitute(newdata);
            if (newinner == fa.getRight()) return fa;
            return new LogicQuantified(fa.getKind(), fa.getVariable(), newinner);
        }
    }

    /** for InternalMultiArity */
    public Object visit(InternalMultiArity fa, Object data) throws IllegalOperationException {
        // A new list is always filled, but it is used only if at least one part changed; otherwise
        // the original node is returned.
        ArrayIF portions= fa.getParts();
        ArrayIF newlist= new ArrayIF();
        boolean changes= false;
        InternalFormula newptn;
        for (int i= 0;i < portions.size();i++) {
            newptn= (InternalFormula) portions.get(i).substitute((Substitution) data);
            newlist.add(newptn);
            // Accumulates across all parts, so one changed part out of many is enough to rebuild.
            changes|= (newptn != portions.get(i));
        }
        // The node's own make builds the replacement from the new parts, kept in their original
        // order.
        if (changes) return fa.make(newlist);
        return fa;
    }

    /** for InternalNegation */
    public Object visit(InternalNegation fa, Object data) throws IllegalOperationException {
        InternalFormula newright= (InternalFormula) fa.getRight().accept(this, data);
        if (newright != fa.getRight()) return new InternalNegation(newright);
        return fa;
    }
    
    /** for InternalBecomes */
    public Object visit(InternalBecomes fa, Object data) throws IllegalOperationException {
        // The time is substituted directly while the internal operand goes back through this
        // visitor; both must be unchanged for the node to be reused.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        InternalFormula newright= (InternalFormula) fa.getRight().accept(this, data);
        if (newtime == fa.getTime() && newright == fa.getRight()) return fa;
        return new InternalBecomes(newtime, newright);
    }

    /** for LogicTemporalComparison */
    public Object visit(LogicTemporalComparison fa, Object data) throws IllegalOperationException {
        // The relation between the two temporal terms is carried over unchanged.
        TemporalTerm newleft= fa.getLeft().substitute((Substitution) data);
        TemporalTerm newright= fa.getRight().substitute((Substitution) data);
        if (newleft == fa.getLeft() && newright == fa.getRight()) return fa;
        return new LogicTemporalComparison(newleft, fa.getRelation(), newright);
    }

    /** for LogicFluentEquality */
    public Object visit(LogicFluentEquality fa, Object data) throws IllegalOperationException {
        // Both sides are cast back to FluentTerm, relying on substitution preserving the term
        // category.
        FluentTerm newleft= (FluentTerm) fa.getLeft().substitute((Substitution) data);
        FluentTerm newright= (FluentTerm) fa.getRight().substitute((Substitution) data);
        if (newleft == fa.getLeft() && newright == fa.getRight()) return fa;
        return new LogicFluentEquality(newleft, newright);
    }

    /** for LogicValueEquality */
    public Object visit(LogicValueEquality fa, Object data) throws IllegalOperationException {
        // Same as fluent equality but for value terms; the polarity from isPositive is preserved
        // in any rebuilt node.
        ValueTerm newleft= (ValueTerm) fa.getLeft().substitute((Substitution) data);
        ValueTerm newright= (ValueTerm) fa.getRight().substitute((Substitution) data);
        if (newleft == fa.getLeft() && newright == fa.getRight()) return fa;
        return new LogicValueEquality(newleft, fa.isPositive(), newright);
    }

    /** for LogicHoldsVariable */
    public Object visit(LogicHoldsVariable fa, Object data) throws IllegalOperationException {
        // The value variable itself is substituted, so the node's class may change to match what
        // it became.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        FeatureExpression newfe= (FeatureExpression) fa.getEFE().substitute((Substitution) data);
        HasValue newval= fa.getVariable().substitute((Substitution) data);
        // When anything changed, the result class depends on the new value: a Variable gives
        // LogicHoldsVariable, a Value gives LogicHoldsSingle, and anything else is wrapped in a
        // DomainHasValueArray over the feature expression's domain to give LogicHoldsSet.
        if (newtime == fa.getTime() && newfe == fa.getEFE() && newval == fa.getVariable()) return fa;
        else if (newval instanceof Variable) return new LogicHoldsVariable(newtime, newfe, (ValueVariable) newval);
        else if (newval instanceof Value) return new LogicHoldsSingle(newtime, newfe, (Value) newval);
        else return new LogicHoldsSet(newtime, newfe, new DomainHasValueArray(fa.getEFE().getDomain(), newval));
    }

    /** for LogicHoldsSingle */
    public Object visit(LogicHoldsSingle fa, Object data) throws IllegalOperationException {
        // The stored value is a constant, so only the time and the feature expression are
        // substituted, and the value is reused as is.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        FeatureExpression newfe= (FeatureExpression) fa.getEFE().substitute((Substitution) data);
        if (newtime == fa.getTime() && newfe == fa.getEFE()) return fa;
        return new LogicHoldsSingle(newtime, newfe, fa.getValue());
    }

    /** for LogicHoldsSet */
    public Object visit(LogicHoldsSet fa, Object data) throws IllegalOperationException {
        // Four parts, including the end time and the value array; the node is reused only when all
        // four come back identical.
        TemporalTerm newtime= fa.getTime().substitute((Substitution) data);
        TemporalTerm newend= fa.getEnd().substitute((Substitution) data);
        FeatureExpression newfe= (FeatureExpression) fa.getEFE().substitute((Substitution) data);
        DomainHasValueArray newarray= (DomainHasValueArray) fa.getValues().substitute((Substitution) data);
        if (newtime == fa.getTime() && newend == fa.getEnd() && newfe == fa.getEFE() && newarray == fa.getValues()) return fa;
        return new LogicHoldsSet(newtime, newend, newfe, newarray);
    }

    /** for LogicTruthConstant */
    public Object visit(LogicTruthConstant fa, Object data) throws IllegalOperationException {
        // Truth constants contain no variables, so substitution cannot change them.
        return fa;
    }

    /**
     * Same scoping rule as LogicQuantified: the bound variable is dropped first, and an empty
     * remainder skips the body.
     */
    public Object visit(InternalQuantified fa, Object data) throws IllegalOperationException {
        Substitution newdata= ((Substitution) data).without(fa.getVariable());
        if (newdata.isEmpty()) return fa;
        else {
            InternalFormula newinner= (InternalFormula) fa.getRight().substitute(newdata);
            if (newinner == fa.getRight()) return fa;
            return new InternalQuantified(fa.getKind(), fa.getVariable(), newinner);
        }
    }

    public Object visit(InternalQuantifiedLimited fa, Object data) throws IllegalOperationException {
        Substitution newdata= ((Substitution) data).without(fa.getVariable());
        if (newdata.isEmpty()) return fa;
        else {
            InternalFormula newinner= (InternalFormula) fa.getRight().substitute(newdata);
            // The limiting interval is also substituted with the narrowed substitution, so the
            // bound variable is left alone there as well.
            TemporalInterval newinterval= fa.interval.substitute(newdata);
            if (newinner == fa.getRight() && newinterval == fa.interval) return fa;
            return new InternalQuantifiedLimited(fa.getKind(), (TemporalVariable) fa.getVariable(), newinner, newinterval);
        }
    }
    
    
    /**
     * The goal's fluent formula is substituted by its own method; a new goal wraps it only on
     * change.
     */
    public Object visit(LogicGoal f, Object data) throws IllegalOperationException {
         FluentFormula newgoal= f.getGoal().substitute((Substitution) data);
        if (newgoal== f.getGoal()) return f;
        return new LogicGoal(newgoal);
    }
    
    /**
     * Like LogicGoal, with the internal goal cast back to InternalFormula.
     */
    public Object visit(InternalGoal f, Object data) throws IllegalOperationException {
        InternalFormula newgoal= (InternalFormula) f.getGoal().substitute((Substitution) data);
        if (newgoal== f.getGoal()) return f;
        return new InternalGoal(newgoal);
    }

    /** the lone instance */
    private static final SubstituteVisitor visitor= new SubstituteVisitor();

    /** private constructor */
    private SubstituteVisitor() {
    }

}
