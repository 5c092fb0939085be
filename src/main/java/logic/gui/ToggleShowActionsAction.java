/*
 * Toggles whether actions are drawn in the list and recalculates renderer sizes so the layout
 * follows.
 */
package logic.gui;

import util.gui.Act;

class ToggleShowActionsAction extends Act {
    private final InterpretationList list;

    /**
     * The flag is flipped through the preferences setter before sizes are recalculated, so the
     * renderer measures with the new setting.
     */
    public void perform() {
	list.idprefs.setShowActions(!list.idprefs.showactions);
	list.renderer.recalculateSizes();
	list.revalidate();
	list.repaint();
    }

    public ToggleShowActionsAction(InterpretationList list, String name) {
	super(name);
	this.list = list;
    }
}
