/*
 * The single-value error for value terms; it carries no extra data.
 */
package logic.base;

public class MultipleValuesValueException extends MultipleValuesException {
    public MultipleValuesValueException() {}
    public MultipleValuesValueException(String message) { super(message);}
}
