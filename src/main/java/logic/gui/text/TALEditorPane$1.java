package logic.gui.text;

import util.gui.Act;

/** Action bound to a TALEditorPane. */
class TALEditorPane$1 extends Act
{
	/**
	 * The pane is kept for the action's use; this type adds no behaviour beyond it.
	 */
	private final TALEditorPane pane;

	public TALEditorPane$1(TALEditorPane _pane, String n)
	{
		super(n);
		pane=_pane;
	}
}
