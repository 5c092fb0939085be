/*
 * Abstract base for errors raised when a term has several possible values but one is needed.
 */
package logic.base;

public abstract class MultipleValuesException extends Exception {
    public MultipleValuesException() {}
    public MultipleValuesException(String message) {super(message);}
}
