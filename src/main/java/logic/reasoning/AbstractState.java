package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * Abstract super class for interpretations of planning states.
 */
public abstract class AbstractState {

    /**
     * Indices of the value features of this state, into the {@link
     * #features} array. */
    public final byte [/* valueindex */] featureindices;


    /**
     * The functional (fluent) features of the context.
     */
    public final TimelineFeature [/* featureindex */] features;


    /**
     * @return Clone with reset occlusion.
     */
    public abstract AbstractState cloneWithoutOcclusion ();


    /**
     * @return Successor state, with reset occlusion.
     */
    public abstract AbstractState makeSuccessor ();

    /**
     * Makes this state a successor of the given state.
     */
    public abstract void makeSuccessorOf (AbstractState as);

    /**
     * Get the valueset for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @return Current valueset for the given feature.
     */
    public abstract ValueSet getval (int index);

    /**
     * Get the only value for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @return Current value for the given feature.
     */
    public abstract Value getonlyval (int index);

    /**
     * Get the index of the only value for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @return Index of the current value for the given feature.
     */
    public abstract int getonlyvalindex (int index);

    /**
     * Get the occlusion for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @return Occlusion Truth for the given feature.
     */
    public abstract Truth getocc (int index);

    /**
     * Restricts the valueset for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param set ValueSet to restrict on.
     * @return Whether the value has been restricted.
     * @throws ContradictionException If no value for the feature is possible at the given time.
     */
    public abstract boolean restrict (int index, ValueSet set)
        throws ContradictionException;

    /**
     * Restricts the value of the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param value Value to restrict to/away from.
     * @param posneg Whether to restrict sign (true) or negation (false) of val.
     * @return Whether the value has been restricted.
     * @throws ContradictionException If no value for the feature is possible
     *         at the given time.
     */
    public abstract boolean restrict (int index, Value value, boolean posneg)
        throws ContradictionException;

    /**
     * Allows the given value for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param set ValueSet to allow.
     */
    public void allow (int index, ValueSet set) {
        // Planner states never widen a value set, only restrict or set it, so subclasses that need
        // this must override it.
        throw new ProgramError("Not implemented for planner states");
    }

    /**
     * Sets the valueset for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param set ValueSet to set to.
     */
    public abstract void setval (int index, ValueSet set);

    /**
     * Sets the value of the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param valindex Index of value to set to.
     */
    public abstract void setval (int index, int valindex);

    /**
     * Sets the occlusion for the given feature at the current time.
     * @param index Index of the feature in the interpretation.
     * @param occ Occlusion truth to set to.
     */
    public abstract void setocc (int index, Truth occ);

    /**
     * Equality.
     */
    public abstract boolean equals (Object o);

    /**
     * A combination of {@link #equals(Object)} and {@link
     * #canonicalizeSemidynamic(CanonicalSets)}.
     */
    public abstract boolean equalsModuloSemidynamic (AbstractState as);

    /**
     * Go through all the static and inertial features, and canonicalize sets.
     */
    public abstract void canonicalize (CanonicalSets canon);

    /**
     * Go through all the features, and canonicalize sets, including the full
     * set.
     */
    public abstract void canonicalizeIncludingFull (CanonicalSets canon);

    /**
     * Go through all the semidynamic features, and canonicalize sets.
     */
    public abstract void canonicalizeSemidynamic (CanonicalSets canon);

    /**
     * Prints the elementary fluent expression at the given index.
     * @param index Index of the feature in the interpretation.
     * @return String representation.
     */
    public String getEFEName (int index)
    {
        StringBuffer out = new StringBuffer();
        // featureindices maps a value index to its owning feature, e.g. index 7 of a feature with
        // offset 5 is that feature's third instance.
        TimelineFeature feature = features[featureindices[index]];

        // Always true for a non-null feature, since the array element type is TimelineFeature; the
        // else branch is only reached for formatting a non-timeline feature if that type changes.
        if (feature instanceof TimelineFeature) {
            TimelineFeature tlf = feature;
            // Position of this instance among the feature's argument combinations, counted from
            // zero.
            int relindex = index - tlf.offset;

            out.append(tlf);

            if (tlf.arity != 0) {
                out.append("(");

                for (int i = 0; i < tlf.arity; i++) {
                    if (i != 0)
                        out.append(", ");

                    // Mixed-radix decoding: with offsets {3,1} and sort sizes {2,3}, relindex 4
                    // gives argument indices 4/3%2 = 1 and 4/1%3 = 1.
                    out.append(tlf.sorts[i].get(relindex / tlf.offsets[i]
                                    % tlf.sorts[i].size()));
                }

                out.append(")");
            }
        } else
           out.append("<").append(feature).append(">");

        return out.toString();
    }

    /**
     * Returns a string representing some of the value features.
     */
    @Override
	public String toString() {
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < featureindices.length; i++) {
            // A separator follows every shown feature, so the result ends with a trailing ", "
            // when anything is shown.
            if (appendSingleString (i, out, false)) {
                out.append(", ");
            }
        }

        return out.toString();
    }

    /**
     * Adds this feature to a string buffer.
      * @param index The index of the feature to add.
     * @param buf The string buffer to add to.
     * @param full Whether to include features not in the state.
     * @return Whether the feature should be shown.
     */
    public abstract boolean appendSingleString(int index, StringBuffer buf,
            boolean full);

    /**
      * Adds this feature to a string buffer.
      * @param index The index of the feature to add.
      * @param buf The string buffer to add to.
      * @param full Whether to include features not in the state.
      * @param set The valueset to represent.
      * @return Whether the feature should be shown.
      */

    public boolean appendSingleString(int index, StringBuffer buf,
            boolean full, ValueSet set) {
        ValueDomain dom = set.getDomain();

        if (dom.isBoolean()) {
            // Known boolean features print as name or !name; false ones are hidden unless full is
            // set, and unknown ones are bracketed with ?? markers.
            if (set.singleton())
                if (set.contains(dom.TRUE))
                    buf.append(getEFEName(index));
                else if (full)
                    buf.append("!").append(getEFEName(index));
                else
                    return false;
            else
                buf.append("[??"). append(getEFEName(index)).append("??]");
        } else if (set.singleton())
            buf.append(getEFEName(index)).append(" = ").append(set.onlyvalue());
        else
            buf.append("[").append(getEFEName(index)).append(" = ").append(set).append("]");

        return true;
    }

    /** Compares states and prints differences. */
    public String toDiffString (AbstractState o)
    {
        StringBuffer out = new StringBuffer();
        int unknown1 = 0;
        int unknown2 = 0;

        // Both states are indexed the same way; o must have at least as many value features as
        // this state.
        for (int i = 0; i < featureindices.length; i++)
        {
            if (!getval(i).equals(o.getval(i)))
            {
                out.append("\t");
                out.append(i);
                out.append("\t");

                appendSingleString (i, out, true);

                out.append("\t");

                // Columns: index, this state's value, the other state's value.
                o.appendSingleString (i, out, true);

                out.append("\n");
            }
            // Unknown counts cover every feature, not just differing ones, so the summary compares
            // overall uncertainty of the two states.
            if (! getval(i).singleton())
                unknown1++;
            if (! o.getval(i).singleton())
                unknown2++;
        }
        out.append("\tUnknown: ").append(unknown1).append("/").append(unknown2)
            .append("\n");

        return out.toString();
    }

    /** Get number of unknown fluents in this state */
    public int getUnknown()
    {
        int unknown = 0;

        for (int i = 0; i < featureindices.length; i++)
            if (! getval(i).singleton())
                unknown++;

        return unknown;
    }

    public AbstractState(final byte [/* valueindex */] featureindices,
                            final TimelineFeature [] features) {
        this.featureindices = featureindices;
        this.features = features;
    }
}
