/*
 * Converts a scenario's logic formulas into simplified internal formulas and sorts them into plain
 * constraints, goal constraints and control rules, and it installs internal definitions directly
 * on each defined feature. The two full constructors convert every statement group in a fixed
 * order, sharing one temporary variable list that must end up empty, and finish by calling split.
 * split moves unlimited universal temporal quantifications into tqconstraints and breaks
 * conjunctions into separate constraints. The constructor taking an older scenario starts from
 * that scenario's lists and adds only the new schedule statements before splitting again. Text and
 * TeX output list plain constraints before time quantified ones.
 */
package logic.scenario;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import logic.base.Constants;
import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.InternalQuantified;
import logic.base.InternalQuantifiedLimited;
import logic.base.LogicFormula;
import logic.base.Texified;
import logic.container.ArrayConstraint;
import logic.container.ArrayIF;
import logic.container.ArrayTQConstraint;
import logic.container.ArrayVar;
import logic.time.TemporalVariable;

import util.ProgramError;

/** Represents the scenario statements and constraints in internal representations.
 * 
 * <p> The class has the name of &#8220;InternalScenario&#8221; because it holds
 * all of the statements and constraints in internal representations.
 * 
 * <p> The copying constructor makes a new list of the constraints, goal
 * constraints and control rules, and clones each time quantified constraint.
 */

final public class InternalScenario implements Constants, Serializable {
	/**
	 * Once any constructor has run split, no entry here is a conjunction or an unlimited universal
	 * quantification over a temporal variable.
	 */
	public final ArrayConstraint constraints;
	public final ArrayIF goalconstraints;
	/**
	 * Each entry is built, or plan cloned, with the context's maxtime.
	 */
	public final ArrayTQConstraint tqconstraints;
	public final ArrayIF controlrules;
	public final ScenarioContext context;

	/** Moves time quantified constraints into tqconstraints and splits
	 * conjunctions into separate constraints. */
	public static void split(ArrayConstraint constraints,
			ArrayTQConstraint tqconstraints, int maxtime) {
		Constraint constraint;
		InternalFormula formula;
		int index = 0;
		int size = constraints.size();
		// index advances only when the constraint at it is kept. After a removal the next element
		// slides into index. After a split the first part takes the slot and is checked again, so
		// nested conjunctions flatten fully and a part that is a temporal universal is also moved
		// out.
		while (index < size) {
			constraint = constraints.get(index);
			formula = constraint.getFormula();
			// Only unlimited UNIVERSAL quantifiers over a temporal variable are moved out; limited
			// quantifiers and other kinds stay as ordinary constraints.
			if (formula instanceof InternalQuantified
					&& !(formula instanceof InternalQuantifiedLimited)
					&& ((InternalQuantified) formula).getKind() == UNIVERSAL
					&& ((InternalQuantified) formula).getVariable() instanceof TemporalVariable) {
				constraints.remove(index);
				tqconstraints.add(new TimeQuantifiedConstraint(
						(InternalQuantified) formula, maxtime));
				// The list shrank by one and index already points at the following element, so
				// only the bound changes.
				size--;
			} else if (formula instanceof InternalConjunction) {
				ArrayIF array = ((InternalConjunction) formula).getParts();
				int amt = array.size();
				// Parts are inserted from last to second, each at index+1, which keeps their
				// order. For A∧B∧C this inserts C and then B, and the put below replaces the
				// conjunction with A, giving A, B, C and size growing by 2.
				for (int i = amt - 1; i > 0; i--) {
					constraints.insert(index + 1, new Constraint(array.get(i)));
				}
				constraints.put(index, new Constraint(array.get(0)));
				size += amt - 1;
			} else
				index++;
		}
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean forDisplay) {
		return scenarioString(forDisplay);
	}

	/**
	 * Lists one line per constraint, plain constraints first. Goal constraints and control rules
	 * are not included.
	 */
	public String scenarioString(boolean forDisplay) {
		StringBuffer ndx = new StringBuffer();
		int limit = constraints.size();
		for (int i = 0; i < limit; i++) {
			ndx.append(constraints.get(i).scenarioString(forDisplay)).append(
					"\n");
		}
		limit = tqconstraints.size();
		for (int i = 0; i < limit; i++) {
			ndx.append(tqconstraints.get(i).scenarioString(forDisplay)).append(
					"\n");
		}
		return ndx.toString();
	}

	public String texString() {
		StringBuffer buf = new StringBuffer();
		appendtex(buf);
		return buf.toString();
	}

	/**
	 * Labels are numbered from 1 separately for each list, so the output reads constraint1,
	 * constraint2, …, then tqconstraint1, and so on. Each element must be Texified or the cast
	 * fails.
	 */
	public void appendtex(StringBuffer buf) {
		int i = 1;
		buf.append("\\begin{statements}%\n");
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			buf.append("\\mylabel{constraint").append(i).append("}%\n");
			buf.append("$");
			((Texified) it.next()).appendtex(buf);
			buf.append("$\n\n");
			i++;
		}
		i = 1;
		for (Iterator it = tqconstraints.iterator(); it.hasNext();) {
			buf.append("\\mylabel{tqconstraint").append(i).append("}%\n");
			buf.append("$");
			((Texified) it.next()).appendtex(buf);
			buf.append("$\n\n");
			i++;
		}
		buf.append("\\end{statements}\n");
	}

	/**
	 * Observations, schedule statements, acausal and causal constraints are added in that order,
	 * which fixes their numbering in the TeX labels. Only a null schedule statement is skipped.
	 */
	public InternalScenario(InstantiatedScenario s) {
		context = s.context;
		constraints = new ArrayConstraint();
		tqconstraints = new ArrayTQConstraint();
		goalconstraints = new ArrayIF();
		controlrules = new ArrayIF();
		ArrayVar temp = new ArrayVar();
		InternalFormula formula;
		for (Iterator it = s.Observations.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.ScheduleStatements.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			if (formula != null) {
				constraints.add(new Constraint(formula));
			}
		}
		for (Iterator it = s.AcausalConstraints.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.CausalConstraints.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.GoalStatements.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			goalconstraints.add(formula);
		}
		// The converted definition is stored on the feature object itself rather than in this
		// scenario, so the step has an effect beyond this instance.
		for (FeatureDefinition f : (List<FeatureDefinition>) s.FeatureDefinitions) {
			f.getFeature().setDefinition(f.getTimequant(), f.getValuevars(),
					f.getSavevars(),
					f.getDefinition().toInternal(context, true, temp).simplified());
		}
		for (Iterator it = s.ControlRules.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			controlrules.add(formula);
		}
		// Every toInternal call shares temp. Anything left in it means some conversion did not
		// remove the variables it added.
		if (temp.size() != 0)
			throw new ProgramError("Someone didn't clean up");
		// Runs last so that constraints from every group are flattened. Goal constraints and
		// control rules are never split.
		split(constraints, tqconstraints, context.maxtime);
	}

	/**
	 * Follows the same conversion path as the instantiated form but has no schedule statements to
	 * convert.
	 */
	public InternalScenario(InputScenario s) {
		context = s.context;
		constraints = new ArrayConstraint();
		tqconstraints = new ArrayTQConstraint();
		goalconstraints = new ArrayIF();
		controlrules = new ArrayIF();
		ArrayVar temp = new ArrayVar();
		InternalFormula formula;
		for (Iterator it = s.Observations.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.AcausalConstraints.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.CausalConstraints.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			constraints.add(new Constraint(formula));
		}
		for (Iterator it = s.GoalStatements.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			goalconstraints.add(formula);
		}
		for (FeatureDefinition f : (List<FeatureDefinition>) s.FeatureDefinitions) {
			f.getFeature().setDefinition(f.getTimequant(), f.getValuevars(),
					f.getSavevars(),
					f.getDefinition().toInternal(context, true, temp).simplified());
		}
		for (Iterator it = s.ControlRules.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			controlrules.add(formula);
		}
		if (temp.size() != 0)
			throw new ProgramError("Someone didn't clean up");
		split(constraints, tqconstraints, context.maxtime);
	}

	/**
	 * The entries taken from old have already been split, so the split at the end only changes the
	 * newly added schedule statements.
	 */
	public InternalScenario(InstantiatedScenario s, InternalScenario old) {
		context = s.context;
		constraints = new ArrayConstraint(old.constraints);
		tqconstraints = new ArrayTQConstraint();
		goalconstraints = new ArrayIF(old.goalconstraints);
		controlrules = new ArrayIF(old.controlrules);
		// Plan clones take the new context's maxtime, not the one the old constraints were built
		// with.
		for (int i = 0, amt = old.tqconstraints.size(); i < amt; i++) {
			tqconstraints.add(old.tqconstraints.get(i)
					.getPlanClone(context.maxtime));
		}
		InternalFormula formula;
		ArrayVar temp = new ArrayVar();
		for (Iterator it = s.ScheduleStatements.iterator(); it.hasNext();) {
			LogicFormula logic = (LogicFormula) it.next();
			formula = logic.toInternal(context, true, temp).simplified();
			if (formula != null) {
				constraints.add(new Constraint(formula));
			}
		}
		split(constraints, tqconstraints, context.maxtime);
	}

} // class InternalScenario
