package logic.gui.text;

import util.gui.Act;

/** Action bound to a TALEditorPane. */
class TALEditorPane$1 extends Act
{
	/**
	 * The pane whose text perform recolours.
	 */
	private final TALEditorPane pane;

	public void perform()
	{
		// Every paint scans the text anew, so a repaint recolours it.
		pane.repaint();
	}

	public TALEditorPane$1(TALEditorPane _pane, String n)
	{
		super(n);
		pane=_pane;
	}
}
