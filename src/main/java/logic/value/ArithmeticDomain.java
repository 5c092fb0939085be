/*
 * Accessors for an integer domain's offset, multiplier, minimum and maximum.
 */
package logic.value;

public interface ArithmeticDomain {

    public int getOffset();

    public int getMultiplier();

    public int getMin();

    public int getMax();

}
