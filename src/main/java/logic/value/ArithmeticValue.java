/*
 * Exposes a value as a double for numeric computation.
 */
package logic.value;

public interface ArithmeticValue {

    public double getDouble();

}
