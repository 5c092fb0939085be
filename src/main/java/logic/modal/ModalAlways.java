package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

/**
 * Modal formula reading "(always Phi)"
 **/

public class ModalAlways extends ModalFormula {

    // The right subformula

    final private ModalFormula right;

    /** Progress an already installed formula one timestep */
    public ModalFormula progress(StateInterpretation si, int level) throws NotWFFException {

        // Progress the subformulas
        ModalFormula mf0 = right.progress(si, level);

        // Boil these results down according to the rules
        if (mf0 == FALSE)
            return FALSE;
        else if (mf0 == TRUE)
            return this;

        // Progressing "always Phi" yields "Phi now and always Phi later"; if Phi already
        // progressed to true only the obligation for later remains.
        return new ModalConjunction(mf0, this);
    }

    public ModalFormula progressSimplify(StateInterpretation si, int level) throws NotWFFException {

        // Progress the subformulas
        ModalFormula mf0 = right.progressSimplify(si, level);

        // Boil these results down according to the rules
        if (mf0 == FALSE)
            return FALSE;
        else if (mf0 == TRUE)
            return this;

        return new ModalConjunction(mf0, this);
    }

    /** Emit a string embedding that sensibly reflects ordering */
    public final String toString(boolean b) {
        return "(always " + right.toString(b) + ")";
    }

    /** Emit a Lisp string */
    public final String toLispString() {
        return "(always " + right.toLispString() + ")";
    }

    // Key operations

    /**
     * Perform a substitution where strings are replaced by alternatives extracted
     * from an association list.
     */
    public ModalFormula substitute(Substitution a, StateInterpretation si) {
        // Returns the same object when nothing changed, so callers can detect change by identity.
        ModalFormula mf_new = right.substitute(a, si);
        if (mf_new != right)
            return new ModalAlways(mf_new);
        else
            return this;
    }

    /**
     * Counts this node plus the nodes of its subformula.
     */
    public int count() {
        return 1 + right.count();
    }

    // Simplify in the presence of centralized definitions
    public ModalFormula simplify(StateInterpretation vs) throws NotWFFException {

        ModalFormula m0 = right.simplify(vs);

        // If the subformula is false
        if (m0 == FALSE) {
            return FALSE;
        }
        // If the subformula is true
        else if (m0 == TRUE) {
            // A subformula that simplifies to true makes the whole formula true for every future
            // state as well.
            return TRUE;
        }
        // If things didn't change, return this
        else if (m0 == this.right) {
            return this;
        }
        // Otherwise wrap the simplified subformula
        else {
            return new ModalAlways(m0);
        }
    }

    public ModalAlways(ModalFormula mf) {
        this.right = mf;
    }
}
