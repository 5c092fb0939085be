/*
 * Same reporting wrapper as for fluents, here around FunctionTimeline. setval, both restrict
 * variants and setocc each delegate to the superclass first and then pass a message and rft to
 * changer.step. A change that throws in the superclass, such as a ContradictionException from
 * restrict, is never reported. Unlike the fluent variant, the class is not final and setocc
 * declares no MaxoccException.
 */
package logic.reasoning;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

/**
 * {@link FunctionTimeline} with breakpoint handling.
 */

public class BreakpointFunctionTimeline extends FunctionTimeline
    implements Serializable
{

    /**
     * Shared by every clone and copy: the copy constructor takes the reference rather than making
     * a new changer.
     */
    protected final InterpretationChanger changer;

    @Override
	public Object clone()
    {
        return new BreakpointFunctionTimeline(this);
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
        final boolean retval = super.restrict(index, time, set);

        // retval is false when super.restrict left the value set as it was. In that case " [Not
        // changed]" is added to the message, but the step is still reported.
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

        changer.step("[" + index + "," + time
                + "] Value of " + rft + " restricted to " + (posneg ? "" : "!")
                + val + (retval ? "" : " [Not changed]"), rft);

        return retval;
    }

    @Override
	public void setocc(final int index, final int time, final Truth set)
	    throws NegativeTimeException
    {
        super.setocc(index, time, set);

        changer.step("[" + index + "," + time
                + "] Occlusion of " + rft + " set to " + set, rft);
    }

    /**
     * Constructor.
     */
    public BreakpointFunctionTimeline (final BreakpointFunctionTimeline ft)
    {
        // Copies the timeline state through FunctionTimeline's copy constructor, and clone relies
        // on this to keep both the subclass and the changer.
        super(ft);

        this.changer = ft.changer;
    }

    public BreakpointFunctionTimeline (final FunctionTimeline ft,
                                     final InterpretationChanger changer)
    {
        super(ft);

        this.changer = changer;
    }

    /**
     * Constructor.
     */
    public BreakpointFunctionTimeline (final NormalFeatureExpression rft,
                                       final int maxtime,
                                       final InterpretationChanger changer)
    {
        super(rft,maxtime);

        this.changer = changer;
    }

}
