/*
 * Restores every hidden timeline feature of the list's scenario to name display, then recalculates
 * sizes and repaints; it is attached to the unhide-all menu items.
 */
package logic.gui;

import logic.base.TimelineFeature;

import util.gui.Act;

class UnhideAllFeaturesAction extends Act {
    private final InterpretationList list;

    public void perform() {
	// Resets every hidden feature to DISPLAY_NAME, visiting each adjacent run of the same
	// feature once.
	for (int i=0, m=list.context.DeclTimelineEFEs.length; i<m; i++) {
	    if ((i == 0 ||
		 list.context.DeclTimelineEFEs[i].feature !=
		 list.context.DeclTimelineEFEs[i-1].feature)
		&&
		list.featuredisplay
		.getDisplay
		((TimelineFeature)
		 list.context.DeclTimelineEFEs[i].feature)
		==
		FeatureDisplay.DISPLAY_NONE) {
		list.featuredisplay.setDisplay
		    ((TimelineFeature)
		     list.context.DeclTimelineEFEs[i].feature,
		     FeatureDisplay.DISPLAY_NAME);
	    }
	}
	// Each feature shown again enlarges the timeline areas, so sizes must be recalculated before
	// revalidate can report the new preferred size.
	list.renderer.recalculateSizes();
	list.revalidate();
	list.repaint();
    }
    
    public UnhideAllFeaturesAction(InterpretationList list, String name) {
	super(name);
	this.list = list;
    }
}
