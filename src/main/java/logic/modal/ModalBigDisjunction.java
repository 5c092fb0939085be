/*
 * Represents an n-ary disjunction of modal formulas and mirrors the big conjunction with TRUE and
 * FALSE swapped. Only the first count entries of the array mf are used. progress, progressSimplify
 * and simplify apply their operation to each disjunct, return TRUE at the first TRUE and drop
 * FALSE results. They then shrink what is left to FALSE, the single survivor, a binary
 * ModalDisjunction, or a new ModalBigDisjunction. substitute returns this unless some disjunct
 * changed identity.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

public class ModalBigDisjunction extends ModalFormula {

    /**
     * Holds the disjuncts in the array passed to the constructor, without a copy; slots from count
     * onward are ignored.
     */
    private ModalFormula[] mf;

    /**
     * Number of live disjuncts in mf.
     */
    private int count;

    /**
     * Sized to count because at most every disjunct survives; disjuncts after the first TRUE are
     * never progressed.
     */
    public ModalFormula progress(StateInterpretation si, int level) throws NotWFFException {
        ModalFormula arr[] = new ModalFormula[count];
        int inewsize = 0;
        for (int i = 0; i < count; i++) {
            ModalFormula res = mf[i].progress(si, level);
            // A true disjunct makes the whole disjunction true, false ones are dropped
            if (res == ModalFormula.TRUE)
                return ModalFormula.TRUE;
            else if (res != ModalFormula.FALSE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            // Every disjunct progressed to FALSE, so the whole disjunction is FALSE. Example:
            // (FALSE, p, q) gives a binary ModalDisjunction of p and q.
            return ModalFormula.FALSE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalDisjunction(arr[0], arr[1]);
        } else {
            return new ModalBigDisjunction(arr, inewsize);
        }
    }

    /**
     * Same scheme as progress, but each disjunct goes through progressSimplify.
     */
    public ModalFormula progressSimplify(StateInterpretation si, int level) throws NotWFFException {

        ModalFormula arr[] = new ModalFormula[count];
        int inewsize = 0;
        for (int i = 0; i < count; i++) {
            ModalFormula res = mf[i].progressSimplify(si, level);
            // A true disjunct makes the whole disjunction true, false ones are dropped
            if (res == ModalFormula.TRUE)
                return ModalFormula.TRUE;
            else if (res != ModalFormula.FALSE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            return ModalFormula.FALSE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalDisjunction(arr[0], arr[1]);
        } else {
            return new ModalBigDisjunction(arr, inewsize);
        }
    }

    public final String toString(boolean b) {
        StringBuffer sb = new StringBuffer();

        sb.append("(");
        for (int i = 0; i < count; i++) {
            // Uses the logical-or symbol when b is true and | otherwise, between disjuncts only.
            if (i != 0)
                sb.append(b ? " \u2228 " : " | ");
            sb.append(mf[i].toString(b));
        }
        sb.append(")");
        return sb.toString();
    }

    public final String toLispString() {
        StringBuffer sb = new StringBuffer();

        // Lisp form is (or d1 d2 ...), with disjuncts separated by single spaces.
        sb.append("(or ");
        for (int i = 0; i < count; i++) {
            if (i != 0)
                sb.append(" ");
            sb.append(mf[i].toLispString());
        }
        sb.append(")");
        return sb.toString();
    }

    public ModalFormula substitute(Substitution a, StateInterpretation si) {
        ModalFormula arr[] = new ModalFormula[count];
        boolean newex = false;
        for (int i = 0; i < count; i++) {
            ModalFormula mf_new = mf[i].substitute(a, si);
            // Identity check; an unchanged tree returns this, so callers can detect no change by
            // reference.
            newex |= (mf_new != mf[i]);
            arr[i] = mf_new;
        }
        if (newex) {
            return new ModalBigDisjunction(arr, count);
        } else {
            return this;
        }
    }

    public int count() {
        // count - 1 connectives plus the sizes of the disjuncts; two disjuncts of size 1 give 1 +
        // 2 = 3.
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
            // Simplifying a disjunct to TRUE ends the loop with TRUE; FALSE disjuncts are
            // discarded.
            ModalFormula res = mf[i].simplify(vs);
            // A true disjunct makes the whole disjunction true, false ones are dropped
            if (res == ModalFormula.TRUE)
                return ModalFormula.TRUE;
            else if (res != ModalFormula.FALSE) {
                arr[inewsize++] = res;
            }
        }

        // Trim down as much as possible
        if (inewsize == 0) {
            return ModalFormula.FALSE;
        } else if (inewsize == 1) {
            return arr[0];
        } else if (inewsize == 2) {
            return new ModalDisjunction(arr[0], arr[1]);
        } else {
            return new ModalBigDisjunction(arr, inewsize);
        }
    }

    /**
     * Package-private; count says how many leading slots of b are filled.
     */
    ModalBigDisjunction(ModalFormula[] b, int count) {
        this.mf = b;
        this.count = count;
    }

}
