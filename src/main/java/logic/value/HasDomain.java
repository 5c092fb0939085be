/*
 * Implemented by objects that report the ValueDomain they use.
 */
package logic.value;

public interface HasDomain {

    public ValueDomain getDomain();

}
