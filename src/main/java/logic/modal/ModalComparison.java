package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;
import logic.value.HasDomain;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueTerm;

import util.ProgramError;

/**
 * Equality comparison between two value terms
 **/

public class ModalComparison extends ModalFormula {

    // The left and right terms

    final private ValueTerm left, right;

    final private ValueDomain domain;

    /** Progress an already installed formula one timestep */
    public ModalFormula progress(StateInterpretation si, int level) throws NotWFFException {

        // Evaluate the left and right terms
        Value v0 = left.evalvalue(-5011, si), v1 = right.evalvalue(-5111, si);

        // If both have a single value, compare them
        if (v0 != null && v1 != null) {
            // Progression compares with equals, unlike simplify below, which compares by identity.
            if (v0.equals(v1)) {
                return ModalFormula.TRUE;
            } else {
                return ModalFormula.FALSE;
            }
        } else {
            throw new ProgramError("Assumed that " + v0 + ", " + v1 + " would have a single possible value");
        }

    }

    public ModalFormula progressSimplify(StateInterpretation si, int level) throws NotWFFException {

        // Evaluate the left and right terms
        Value v0 = left.evalvalue(-5011, si), v1 = right.evalvalue(-5111, si);

        // If both have a single value, compare them
        if (v0 != null && v1 != null) {
            if (v0.equals(v1)) {
                return ModalFormula.TRUE;
            } else {
                return ModalFormula.FALSE;
            }
        } else {
            throw new ProgramError("Assumed that " + v0 + ", " + v1 + " would have a single possible value");
        }
    }

    /** Emit a string embedding that sensibly reflects ordering */
    public final String toString(boolean b) {
        return "{" + left.toString(b) + " = " + right.toString(b) + "}";
    }

    /** Emit a Lisp string */
    public final String toLispString() {
        // Lisp form prints both terms with toString(false).
        return "(= " + left.toString(false) + " " + right.toString(false) + ")";
    }

    // Key operations

    /**
     * Perform a substitution where strings are replaced by alternatives extracted
     * from an association list.
     */
    public ModalFormula substitute(Substitution a, StateInterpretation si) {
        // A new node is built only when a term changed, preserving identity otherwise.
        ValueTerm v_new0 = (ValueTerm) left.substitute(a), v_new1 = (ValueTerm) right.substitute(a);
        if ((v_new0 != left) || (v_new1 != right))
            return new ModalComparison(v_new0, v_new1);
        else
            return this;
    }

    public int count() {
        return 1;
    }

    // Simplify in the presence of centralized definitions
    public ModalFormula simplify(StateInterpretation vs) throws NotWFFException {

        // If either side is not constant in the context the comparison is left unchanged.
        Value v0 = left.tryevalconstant(vs.context);
        if (v0 == null) {
            return this;
        }

        Value v1 = right.tryevalconstant(vs.context);
        if (v1 == null) {
            return this;
        }

        // Compared by identity, so this is correct only if equal constants share one Value
        // instance.
        if (v0 == v1) {
            return ModalFormula.TRUE;
        } else {
            return ModalFormula.FALSE;
        }

    }

    public ModalComparison(ValueTerm left, ValueTerm right) {
        this.left = left;
        this.right = right;
        // The domain is the least upper bound of both sides' domains, using the declared domains
        // when both have one, otherwise each side's top domain.
        if (left instanceof HasDomain && right instanceof HasDomain) {
            this.domain = ((HasDomain) left).getDomain().leastUpperBound(((HasDomain) right).getDomain());
        } else {
            this.domain = left.getTopDomain().leastUpperBound(right.getTopDomain());
        }
    }
}
