package logic.gui.text;

import util.gui.Act;

/** Action that clears the text of a TALEditorPane. */
class TALEditorPane$2 extends Act
{
	/**
	 * The pane whose text perform replaces with the empty string.
	 */
	private final TALEditorPane pane;

	public void perform()
	{
		pane.setText("");
	}

	public TALEditorPane$2(TALEditorPane _pane, String n)
	{
		super(n);
		pane=_pane;
	}
}
