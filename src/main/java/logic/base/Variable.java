/*
 * Declares a named, TeX-printable variable with a four-method loop protocol.
 */
package logic.base;

public interface Variable extends Texified {

	void initloop();
	void steploop();
	boolean moreloop();
	void stoploop();
	String getName();
	String toString(boolean useUnicode);
}
