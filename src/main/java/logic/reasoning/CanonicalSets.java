/*
 * Builds, for each timeline feature index, one shared singleton ValueSet per domain value, one
 * shared full ValueSet and the array of values. Features whose ValueDomain is the same object
 * reuse the arrays already built for that domain. The canonicalize methods swap a caller's
 * singleton or full set for the shared instance.
 */
package logic.reasoning;

import logic.base.Feature;
import logic.base.TimelineFeature;
import logic.scenario.ScenarioContext;
import logic.value.NormalValueDomain;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/**
 * Shared Values and ValueSets for the timeline features of a ScenarioContext,
 * indexed by feature index and value index.
 */
public class CanonicalSets {

    /**
     * These getters return the internal arrays themselves, not copies, so writes through them
     * change the shared sets. Rows of features that are not timeline features stay null.
     */
    public final ValueSet [] [] getSets () { return sets; }
    public final ValueSet [] getFullSets () { return fullsets; }
    public final Value [] [] getValues () { return values; }
    public final ValueSet getSet (int feature, int val) {
        return sets [feature] [val];
    }

    /**
     * A singleton is mapped by its only value index: for a three-value domain, a set holding only
     * the value at index 2 becomes sets[feat][2]. Any set with zero or several values is returned
     * unchanged.
     */
    public final ValueSet canonicalize (int feat, ValueSet vs)
    {
        if (vs.singleton())
            return sets [feat] [vs.onlyindex()];
        else
            return vs;
    }

    public final ValueSet canonicalizeIncludingFull (int feat, ValueSet vs)
    {
        if (vs.singleton())
            return sets [feat] [vs.onlyindex()];
        else if (vs.full())
            return fullsets [feat];
        else
            return vs;
    }

    private final ValueSet [] [] sets;
    private final ValueSet [] fullsets;
    private final Value [] [] values;

    /**
     * @param context Scenario context whose features are indexed.
     */
    public CanonicalSets (ScenarioContext context) {
        sets = new ValueSet
            [context.Features.size()] [];
        fullsets = new ValueSet
            [context.Features.size()];
        values = new Value
            [context.Features.size()] [];

        TimelineFeature fi;
        ValueDomain [] domains = new ValueDomain [context.Features.size()];

        for (int i = 0, s = context.Features.size(); i < s; i++) {
            Feature f = context.Features.get(i);
            if (! (f instanceof TimelineFeature))
                continue;
            fi = (TimelineFeature)f;

            ValueDomain dom = fi.getDomain();
            // Domain reuse is by identity (==), not equals, and scans every slot, so two features
            // with the same domain object point at the same arrays.
            for (int j = 0; j < domains.length; j++)
                if (domains [j] == dom) {
                    sets [fi.index] = sets [j];
                    fullsets [fi.index] = fullsets [j];
                    values [fi.index] = values [j];
                    break;
                }

            if (sets [fi.index] == null) {
                domains [fi.index] = dom;

                // use the value and set arrays from the domain wherever they
                // are available ...
                if (dom instanceof NormalValueDomain) {
                    sets [fi.index] = ((NormalValueDomain)dom).sets;
                    values [fi.index] = ((NormalValueDomain)dom).looparray;
                    // The full set sits one past the last value, at index dom.size(). The fallback
                    // branch below keeps the same layout and leaves its last values slot null.
                    fullsets [fi.index] = ((NormalValueDomain)dom).sets[dom.size()];
                // ... otherwise we're on our own
                } else {
                    sets [fi.index] = new ValueSet
                        [fi.getDomain().size() + 1];
                    values [fi.index] = new Value
                        [fi.getDomain().size() + 1];
                    for (int j = 0; j < fi.getDomain().size(); j++) {
                        values [fi.index] [j] = fi.getDomain().get(j);
                        sets [fi.index] [j] = fi.getDomain().getSet
                            (values [fi.index] [j]);
                    }
                    fullsets [fi.index] = sets [fi.index] [fi.getDomain().size()]
                        = fi.getDomain().getSet(true);
                }
            }
        }
    }
}
