package logic.base;

/**
 * Implementers append their TeX form to the caller's buffer instead of returning a new string.
 */
public interface Texified {

    /** define how to transmit value */
    public void appendtex(StringBuffer sb);

}
