package logic.reasoning;

import logic.base.TimelineFeature;
import logic.scenario.ScenarioContext;
import logic.value.ValueSet;

/**
 * A state of which nothing is known yet: every entry is the full set of its domain.
 */
public class UndefinedSetState extends SetState {

    public UndefinedSetState(ScenarioContext sc, byte[] feats, TimelineFeature[] fs, ValueSet[][] fulls) {
	// Entries are set by the superclass from fulls; nothing more is restricted here.
	super(sc, feats, fs, fulls);
    }
}
