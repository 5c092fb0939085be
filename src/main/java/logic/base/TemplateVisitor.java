/*
 * Skeleton visitor whose visit methods return null without inspecting their node or data, so a new
 * visitor can be started from it by filling in only the cases it needs. The one exception is
 * LogicFFF, which checks its kind before returning null. A single instance is created at class
 * load, and the constructor is private, so no other instances can be made from outside the class.
 */
package logic.base;

import util.ProgramError;

/** a do-nothing template for building a LogicFormulaVisitor
 *  which can then be adapted only as necessary
 */
public final class TemplateVisitor implements LogicFormulaVisitor,
        LogicFFF.FormulaKind {

    private static final TemplateVisitor visitor = new TemplateVisitor();

    /**
     * Hands out the shared instance typed as the visitor interface rather than as this class.
     */
    public LogicFormulaVisitor getInstance() {
        return visitor;
    }

    /**
     * Null is the placeholder result for every node, so any caller that casts or dereferences
     * results from this visitor would receive null until the case is filled in.
     */
    public Object visit(LogicBinary fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicNegation fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicFFF fa, Object data)
            throws IllegalOperationException {
        // Only LogicFFF kinds HOLDS to CHANGETRUE are accepted. Any other kind raises ProgramError, so a new
        // kind cannot be silently ignored.
        switch (fa.getKind()) {
        case HOLDS:
        case OCCLUDE:
        case REASSIGN:
        case INTERVAL:
        case CHANGETRUE:
            return null;

        default:
            throw new ProgramError("Unknown formula type: " + fa.getKind());
        }

    }

    public Object visit(LogicHolds fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicOcclude fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicObserve fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicQuantified fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(InternalMultiArity fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(InternalNegation fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(InternalBecomes fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicTemporalComparison fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicFluentEquality fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicValueEquality fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicHoldsSet fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicHoldsVariable fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicHoldsSingle fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(LogicTruthConstant fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    public Object visit(InternalQuantified fa, Object data)
            throws IllegalOperationException {
        return null;
    }

    /**
     * Goal nodes follow the same null-returning placeholder pattern as the formula cases.
     */
    public Object visit(LogicGoal f, Object data)
    throws IllegalOperationException {
        return null;
    }
    
    public Object visit(InternalGoal f, Object data)
    throws IllegalOperationException {
        return null;
    }   
    
    /**
     * Private, so the static field holds the only instance and callers reach it through
     * getInstance.
     */
    private TemplateVisitor() {
    }
}
