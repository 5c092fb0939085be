/*
 * Represents an n-ary conjunction of modal formulas, held in the array mf, of which only the first
 * count entries are used. progress, progressSimplify and simplify follow one scheme. Each applies
 * its operation to every conjunct, returns FALSE at the first FALSE result and drops TRUE results.
 * It then shrinks what is left to TRUE, the single survivor, a binary ModalConjunction, or a new
 * ModalBigConjunction. substitute builds a new object only when some conjunct came back as a
 * different object; otherwise it returns this.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

/**
 * Conjunction of an arbitrary number of modal formulas
 **/

public class ModalBigConjunction extends ModalFormula {

    /**
     * The array is stored as passed in, not copied, and may be longer than count; slots at count
     * and beyond are never read.
     */
    private ModalFormula[] mf;

    /**
     * Number of live conjuncts in mf; every loop and the count() size use it rather than
     * mf.length.
     */
    private int count;

    /** Progress an already installed formula one timestep */
    public ModalFormula progress(StateInterpretation si, int level) throws NotWFFException {
        // Sized for the worst case where no conjunct becomes TRUE; when some are dropped, the
        // trailing slots stay null and the new object gets inewsize, so those slots are ignored.
        ModalFormula arr[] = new ModalFormula[count];
        int inewsize = 0;
        for (int i = 0; i < count; i++) {
            ModalFormula res = mf[i].progress(si, level);
            // Short-circuits: conjuncts after the first FALSE are not progressed at all.
            if (res == ModalFormula.FALSE)
                return ModalFormula.FALSE;
            else if (res != ModalFormula.TRUE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            // Example: results (TRUE, p, q, r) give inewsize 3 and a new big conjunction of p, q,
            // r; (TRUE, p) give just p; all TRUE gives TRUE.
            return ModalFormula.TRUE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalConjunction(arr[0], arr[1]);
        } else {
            return new ModalBigConjunction(arr, inewsize);
        }
    }

    /**
     * Same drop-and-shrink scheme as progress, but each conjunct is handled by its own
     * progressSimplify.
     */
    public ModalFormula progressSimplify(StateInterpretation si, int level) throws NotWFFException {

        ModalFormula arr[] = new ModalFormula[count];
        int inewsize = 0;
        for (int i = 0; i < count; i++) {
            ModalFormula res = mf[i].progressSimplify(si, level);
            if (res == ModalFormula.FALSE)
                return ModalFormula.FALSE;
            else if (res != ModalFormula.TRUE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            return ModalFormula.TRUE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalConjunction(arr[0], arr[1]);
        } else {
            return new ModalBigConjunction(arr, inewsize);
        }
    }

    /** Emit a string embedding that sensibly reflects ordering */
    public final String toString(boolean b) {
        StringBuffer sb = new StringBuffer();

        sb.append("(");
        for (int i = 0; i < count; i++) {
            // Uses the logical-and symbol when b is true and & otherwise, between conjuncts only.
            if (i != 0)
                sb.append(b ? " \u2227 " : " & ");
            sb.append(mf[i].toString(b));
        }
        sb.append(")");
        return sb.toString();
    }

    /** Emit a Lisp string */
    public final String toLispString() {
        StringBuffer sb = new StringBuffer();

        sb.append("(and ");
        for (int i = 0; i < count; i++) {
            if (i != 0)
                sb.append(" ");
            sb.append(mf[i].toLispString());
        }
        sb.append(")");
        return sb.toString();
    }

    // Key operations

    /**
     * Perform a substitution where strings are replaced by alternatives extracted
     * from an association list.
     */

    public ModalFormula substitute(Substitution a, StateInterpretation si) {
        ModalFormula arr[] = new ModalFormula[count];
        boolean newex = false;
        for (int i = 0; i < count; i++) {
            ModalFormula mf_new = mf[i].substitute(a, si);
            // Compares by identity, so newex becomes true only when some conjunct returned a
            // different object.
            newex = newex | (mf_new != mf[i]);
            arr[i] = mf_new;
        }
        if (newex) {
            // Substitution never drops conjuncts, so the new conjunction keeps the same count.
            return new ModalBigConjunction(arr, count);
        } else {
            return this;
        }
    }

    public int count() {
        // Counts count - 1 connectives plus the size of each conjunct; three conjuncts of size 1
        // give 2 + 3 = 5.
        int ret = count - 1;
        for (int i = 0; i < count; i++)
            ret += mf[i].count();
        return ret;
    }

    // Simplify in the presence of centralized definitions
    public ModalFormula simplify(StateInterpretation vs) throws NotWFFException {

        ModalFormula arr[] = new ModalFormula[count];
        int inewsize = 0;
        for (int i = 0; i < count; i++) {
            // simplify also short-circuits on FALSE and discards TRUE conjuncts before shrinking.
            ModalFormula res = mf[i].simplify(vs);
            if (res == ModalFormula.FALSE)
                return ModalFormula.FALSE;
            else if (res != ModalFormula.TRUE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            return ModalFormula.TRUE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalConjunction(arr[0], arr[1]);
        } else {
            return new ModalBigConjunction(arr, inewsize);
        }
    }

    /**
     * Package-private; callers pass an array and how many of its leading slots are filled.
     */
    ModalBigConjunction(ModalFormula[] b, int count) {
        this.mf = b;
        this.count = count;
    }
}
