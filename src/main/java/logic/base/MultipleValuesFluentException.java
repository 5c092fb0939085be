/*
 * The single-value error for fluents, which carries the feature expression involved.
 */
package logic.base;

public class MultipleValuesFluentException extends MultipleValuesException {
    final FeatureExpression fe;
    /**
     * The no-argument form records no feature expression.
     */
    public MultipleValuesFluentException() { fe=null; }
    public MultipleValuesFluentException(String message,FeatureExpression arg) { super(message);fe=arg; }
}
