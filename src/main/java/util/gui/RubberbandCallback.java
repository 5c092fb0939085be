/*
 * Receives the two corners of a finished rubber-band drag, or its abort.
 */
package util.gui;

public interface RubberbandCallback {
	void RubberbandDone(int x, int y, int x2, int y2);
	void RubberbandAbort();
}
