/*
 * Wraps a FluentTimeline so that every value or occlusion change is also reported to an
 * InterpretationChanger. Each overriding mutator first makes the change in the superclass and only
 * then calls changer.step with a text message and the feature expression rft. The message
 * therefore describes a change that has already happened, and if the superclass throws, no step is
 * reported. Clones share the same changer.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

/**
 * {@link FluentTimeline} with breakpoint handling.
 */

public final class BreakpointFluentTimeline extends FluentTimeline
{

    /**
     * Receives the step reports. Copies made through the copy constructor or clone share this same
     * instance.
     */
    protected final InterpretationChanger changer;

    @Override
	public Object clone()
    {
        return new BreakpointFluentTimeline(this);
    }

    @Override
	public void setval(final int index, final int time, final ValueSet set)
	    throws NegativeTimeException
    {
        super.setval(index, time, set);

        changer.step("[" + index + "," + time
                + "] Value of " + rft + " set to " + set, rft);
    }

    @Override
	public boolean restrict(final int index, final int time, final ValueSet set)
	    throws ContradictionException, NegativeTimeException
    {
        // The result is kept so the report can mark a no-op. For index 3 and time 5 with no
        // change, the message reads "[3,5] Value of rft restricted to set [Not changed]".
        final boolean retval = super.restrict(index, time, set);

        changer.step("[" + index + "," + time
                + "] Value of " + rft + " restricted to " + set
                + (retval ? "" : " [Not changed]"), rft);

        return retval;
    }

    @Override
	public boolean restrict(final int index, final int time, final Value val, final boolean posneg)
	    throws ContradictionException, NegativeTimeException
    {
        final boolean retval = super.restrict(index, time, val, posneg);

        // A leading "!" in the message marks a restriction away from val (posneg false) rather
        // than to it.
        changer.step("[" + index + "," + time
                + "] Value of " + rft + " restricted to " + (posneg ? "" : "!")
                + val + (retval ? "" : " [Not changed]"), rft);

        return retval;
    }

    @Override
	public void setocc(final int index, final int time, final Truth set)
	    throws NegativeTimeException, MaxoccException
    {
        super.setocc(index, time, set);

        changer.step("[" + index + "," + time
                + "] Occlusion of " + rft + " set to " + set, rft);
    }

    /**
     * Constructor.
     */
    public BreakpointFluentTimeline (final BreakpointFluentTimeline ft)
    {
        super(ft);

        this.changer = ft.changer;
    }

    public BreakpointFluentTimeline (final FluentTimeline ft,
                                     final InterpretationChanger changer)
    {
        super(ft);

        this.changer = changer;
    }

    /**
     * Constructor.
     */
    public BreakpointFluentTimeline (final NormalFeatureExpression rft,
                                     final int maxtime,
                                     final InterpretationChanger changer)
    {
        super(rft,maxtime,false);
                
        this.changer = changer;
    }
    
}
