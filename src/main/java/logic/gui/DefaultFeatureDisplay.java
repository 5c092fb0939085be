/*
 * Stores one display mode per timeline feature in an array indexed by the feature's index, and
 * sets the starting mode from each feature's own show and singledisplay flags.
 */
package logic.gui;

import java.util.Iterator;

import logic.base.TimelineFeature;
import logic.scenario.ScenarioContext;

/**
 * For a given interpretation, keeps track of how fluents, etc., are to be
 * displayed (none, name, timelines).
 *
 */
public class DefaultFeatureDisplay implements FeatureDisplay {

//////////
// interface FeatureDisplay
///////

    public int getDisplay(TimelineFeature p) {
        // Relies on every feature index lying below the feature count read in init.
        return display[p.index] ;
    }

    public void setDisplay(TimelineFeature p, int d) {
        display[p.index] = d ;
    }

//////////
// internal
///////

    private int[] display ;

    private void init(ScenarioContext sc) {
        // Sized by the number of all features; entries for features that are not timeline features
        // stay 0, which is none of the three modes.
        display = new int[sc.Features.size()] ;
        for (Iterator it = sc.Features.iterator(); it.hasNext(); ) {
            Object o = it.next() ;
            if (o instanceof TimelineFeature) {
                TimelineFeature p = (TimelineFeature)o ;
                if (!p.show) {
                    display[p.index] = DISPLAY_NONE ;
                } else if (p.singledisplay) {
                    display[p.index] = DISPLAY_NAME ;
                } else {
                    display[p.index] = DISPLAY_TIMELINES ;
                }
            }
        }
    }

    public DefaultFeatureDisplay(ScenarioContext sc) {
        init(sc) ;
    }
}
