package logic.gui;

import logic.base.TimelineFeature;

/**
 * Keeps track of how fluents, etc., are to be displayed (none, name,
 * timelines) and which are to be displayed at all.
 *
 */
public interface FeatureDisplay {

    /**
     * The values are distinct and nonzero, so a default 0 in an int array matches none of them.
     */
    public static final int DISPLAY_NONE = 42 ;
    public static final int DISPLAY_NAME = 43 ;
    public static final int DISPLAY_TIMELINES = 44 ;

    /**
     * Return DISPLAY_NONE, DISPLAY_NAME, or DISPLAY_TIMELINES depending on how
     * feature <code>p</code> is to be displayed.
     */
    public int getDisplay(TimelineFeature p) ;

    /**
     * Set the display behavior for feature <code>p</code> to <code>d</code>,
     * which must be DISPLAY_NONE, DISPLAY_NAME, or DISPLAY_TIMELINES.
     */
    public void setDisplay(TimelineFeature p, int d) ;
}
