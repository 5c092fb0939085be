package logic.reasoning;

import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.scenario.ScenarioContext;
import logic.value.ValueSet;

/**
 * A SetState that also keeps the occlusion of each entry, for planning with occlusion.
 */
public class OccludableState extends SetState {

    private final Truth[] occ;

    public OccludableState(ScenarioContext sc, byte[] feats, TimelineFeature[] fs, ValueSet[][] fulls) {
	super(sc, feats, fs, fulls);
	// One occlusion entry per EFE, all UNKNOWN until set.
	occ = new Truth[numEFEs];
	java.util.Arrays.fill(occ, Truth.UNKNOWN);
    }

    /** A copy whose occlusion is unknown again. */
    public OccludableState(OccludableState s) {
	super(s);
	// Occlusion is not taken from s: the new state starts with every entry UNKNOWN.
	occ = new Truth[numEFEs];
	java.util.Arrays.fill(occ, Truth.UNKNOWN);
    }

    public Truth getocc(int index) { return occ[index]; }

    public void setocc(int index, Truth t) { occ[index] = t; }

    public AbstractState cloneWithoutOcclusion() {
	return new OccludableState(this);
    }

    /**
     * A successor keeps the entries but starts with unknown occlusion.
     */
    public AbstractState makeSuccessor() {
	return new OccludableState(this);
    }
}
