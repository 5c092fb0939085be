package logic.planner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.LogicFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.container.ArrayConstraint;
import logic.container.ArrayIF;
import logic.container.ArrayTQConstraint;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.scenario.Constraint;
import logic.scenario.InputScenario;
import logic.scenario.InternalScenario;

/**
 * Represents the initial state, and can evaluate state constraints
 * and propagate other constraints.
 */
public final class StatePropagator {

    /**
     * List of initial constraints.
     */
    public final ArrayIF initconstraints;

    /**
     * Control rules that LimitedQuantified or LimitedSimple could reduce, evaluated per time step;
     * filled in the order the rules appear in the scenario.
     */
    public final SingleTimepointConstraint [] limited;

    /**
     * List of constraints that can't be reduced to SingleTimepointConstraints.
     */
    public final InternalFormula [] unlimited;

    /**
     * Flag to include {@link #initconstraints} in evaluation.
     */
    public final boolean useInitialConstraints;

    /**
     * Converts a scenario to internal representation.
     * For a single scenario, we use
     * {@link logic.scenario.InternalScenario#split InternalScenario.split} to
     * compute
     * the internal representation as well as the correct time quantifications.
     * The results are stored in the arrays
     *
     * @param scenario Scenario to convert.
     * @param constraints Array to store constraints.
     * @param timeQuantified Array to store time-quantified constraints.
     * @param goals Array to store goal statements.
     * @param controlRules Array to store control rules.
     */
    public static void convertToInternal ( InputScenario scenario,
                                           ArrayConstraint constraints,
                                           ArrayTQConstraint timeQuantified,
                                           ArrayIF goals,
                                           ArrayIF controlRules )
    {
        // Scratch holder for each converted formula before it is wrapped in a Constraint.
        InternalFormula _if;

        // One shared auxiliary-variable array for every formula of the scenario, so auxiliaries
        // introduced by different formulas do not collide.
        ArrayVar auxvars = new ArrayVar();

        // Convert scenario formulas to internal form
        for (Iterator it = scenario.Observations.iterator(); it.hasNext();)
        {
            _if = ((LogicFormula) it.next()).toInternal(scenario.context, true,
                                                         auxvars).simplified();
            constraints.add(new Constraint(_if));
        }

        // Acausal constraints go into the same array as observations; both end up as initial
        // constraints.
        for (Iterator it = scenario.AcausalConstraints.iterator(); it
                .hasNext();)
        {
            _if = ((LogicFormula) it.next()).toInternal(scenario.context, true,
                                                         auxvars).simplified();

            constraints.add(new Constraint(_if));
        }

        // Goals and control rules are kept as plain formulas, not Constraints, so split below
        // never sees them.
        for (Iterator it = scenario.GoalStatements.iterator(); it.hasNext();)
            goals.add(((LogicFormula) it.next()).toInternal(scenario.context,
                                                             true, auxvars)
                       .simplified());

        for (Iterator it = scenario.ControlRules.iterator(); it.hasNext();)
            controlRules.add(((LogicFormula) it.next())
                              .toInternal(scenario.context, true, auxvars)
                              .simplified());

        // Now split off the time quantified constraints
        InternalScenario.split(constraints, timeQuantified,
                               scenario.context.maxtime);
    }

    /**
     * True when there is at least one control rule, limited or unlimited.
     */
    public boolean hasControl()
    {
        return (limited.length + unlimited.length != 0);
    }

    /**
     * Check and propagate state constraints.
     * @param interpretation Interpretation of the state.
     * @param timestep Time step to evaluate the constraints in.
     * @return True if all constraints have been successfully applied, or false
     *         if there is a contradiction with the state.
     */
    public boolean evaluateConstraints ( Interpretation interpretation,
                                         int timestep )
        throws NotWFFException, MultipleValuesTimeException
    {
        int j, i;
        boolean changed;

        // Initial constraints are consumed only at time step zero; later calls skip straight to
        // the control rules.
        if (timestep == 0 && useInitialConstraints)
        {
            try
            {
                // Repeat full passes until a pass changes nothing, since one constraint's
                // restriction can enable another's.
                for (changed = true; changed;)
                {
                    for (changed = false, i = 0, j = initconstraints.size(); i < j; i++)
                    {
                        // Reset before each apply so the flag reflects only this constraint.
                        interpretation.applyAgain = false;
                        changed |= initconstraints.get(i).apply(interpretation,
                                                                 true);
                        // Constraints that need not be applied again are dropped
                        if (!interpretation.applyAgain)
                        {
                            // Removal is permanent: initconstraints is emptied as it is used, so a
                            // second call at time zero finds nothing left to apply.
                            initconstraints.remove(i);
                            j--;
                            // Stepping i back keeps the element that shifted into slot i from
                            // being skipped.
                            i--;
                        }
                    }
                }

            } catch (ContradictionException cxe)
                {
                    // A contradiction means the initial state is inconsistent; it is reported and
                    // the state rejected rather than rethrown.
                    cxe.printStackTrace();
                    System.out.println(interpretation);

                    return false;
                }
            // Reached only once the loop reaches a fixpoint; any constraint still asking to be
            // applied again is treated as not well formed.
            if (initconstraints.size() != 0)
                throw new NotWFFException("Initconstraints left: " +
                                          initconstraints);
        }

        // Limited rules are checked before unlimited ones, and the first failure returns false
        // without evaluating the rest.
        for (i = 0; i < limited.length; i++)
            if (!limited[i].evaluateSimple(interpretation, timestep))
                return false;
        for (i = 0; i < unlimited.length; i++)
            if (!unlimited[i].evaluateSimple(interpretation))
            {
                return false;
            }
        return true;
    }

    /**
     *
     * @param scenario Scenario to analyze.
     * @param initconstraints If this is true, then the initial constraints of
     *         the scenario will be used in this propagator. Initial
     *         constraints are only applied if evaluation begins at time step
     *         zero.
     */
    public StatePropagator ( InputScenario scenario, boolean initconstraints )
        throws NotWFFException
    {
        ArrayConstraint constraints = new ArrayConstraint();
        ArrayTQConstraint timeQuantified = new ArrayTQConstraint();
        ArrayIF goals = new ArrayIF();
        ArrayIF controlRules = new ArrayIF();

        convertToInternal(scenario, constraints, timeQuantified, goals,
                          controlRules);

        // The initial state is a single time point, so constraints quantified over time cannot be
        // expressed here.
        if (timeQuantified.size() != 0)
            throw new NotWFFException(
                    "There are time-quantified constraints for the initial state");

        List limitedlist = new ArrayList ();
        List unlimitedlist = new ArrayList();
        InternalFormula cr;

        for (int i = 0; i < controlRules.size(); i++)
        {
            cr = controlRules.get(i);
            // Try the quantified form first, then the simple form; only rules neither accepts fall
            // back to full evaluation.
            LimitedQuantified lq = LimitedQuantified.find(cr, scenario.context);
            if (lq != null)
                limitedlist.add(lq);
            else
            {
                LimitedSimple ls = LimitedSimple.find(cr, scenario.context);
                if (ls != null)
                    limitedlist.add(ls);
                else
                    unlimitedlist.add(cr);
            }
        }

        this.useInitialConstraints = initconstraints;

        // Convert the lists to arrays
        this.initconstraints = new ArrayIF();
        this.limited = new SingleTimepointConstraint [limitedlist.size()];
        this.unlimited = new InternalFormula [unlimitedlist.size()];

        // Only the formulas are kept; the Constraint wrappers are discarded.
        for (int i = 0, size = constraints.size(); i < size; i++)
            this.initconstraints.add(constraints.get(i).getFormula());

        for (int i = 0, size = limitedlist.size(); i < size; i++)
        {
            this.limited[i] = (SingleTimepointConstraint) limitedlist.get(i);
        }

        for (int i = 0, size = unlimitedlist.size(); i < size; i++)
            this.unlimited[i] = (InternalFormula) unlimitedlist.get(i);
    }
}
