package logic.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import logic.base.Constants;
import logic.base.FeatureExpression;
import logic.base.InternalFormula;
import logic.base.LogicBinary;
import logic.base.LogicFormula;
import logic.base.LogicQuantified;
import logic.base.MultipleValuesException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.OcclusionInterval;
import logic.base.SingleSubstitution;
import logic.base.Substitution;
import logic.base.TimelineFeature;
import logic.base.Variable;
import logic.container.ArrayAO;
import logic.container.ArrayLF;
import logic.container.ArrayTV;
import logic.container.ArrayVar;
import logic.planner.ActionFinderTools;
import logic.time.TemporalInfinity;
import logic.time.TemporalInterval;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.ValueVariable;

/**
 * The scenario with the law schemas instantiated for the action occurrences: each occurrence
 * becomes a schedule statement.
 */
public final class InstantiatedScenario extends Scenario {

  /**
   * One conjunct of a formula, with the universally quantified variables around it.
   */
  public static final class SimpleChange implements Serializable {
    public final LogicFormula changeFormula;
    public final ArrayVar quantifiers;

    public SimpleChange(LogicFormula changeFormula, ArrayVar quantifiers) {
      this.changeFormula = changeFormula;
      this.quantifiers = quantifiers;
    }
  }

  /**
   * Splits f into its simple changes: conjunctions and universal quantifiers are taken apart,
   * every other node is one change with the universal variables collected on the way to it.
   */
  public static void separateConjunctions(LogicFormula f, List result) {
    separateConjunctions(f, new ArrayVar(), result);
  }

  private static void separateConjunctions(LogicFormula f, ArrayVar vars, List result) {
    // Both sides get the same vars, so each conjunct of "forall x (a and b)" becomes its own
    // change with x.
    if (f instanceof LogicBinary && ((LogicBinary) f).getOperator() == AND) {
      separateConjunctions(((LogicBinary) f).getLeft(), vars, result);
      separateConjunctions(((LogicBinary) f).getRight(), vars, result);
    } else if (f instanceof LogicQuantified && ((LogicQuantified) f).getKind() == UNIVERSAL) {
      // Pushed before the body and popped after it, so vars holds exactly the universals that
      // enclose the current node.
      vars.add(((LogicQuantified) f).getVariable());
      separateConjunctions(((LogicQuantified) f).getRight(), vars, result);
      vars.pop();
    } else {
      // Each change gets its own ArrayVar built from vars, because vars itself keeps changing
      // during the walk.
      result.add(new SimpleChange(f, new ArrayVar(vars)));
    }
  }

  /**
   * Returns the precondition of a change: the left side of a top-level implication, otherwise
   * true.
   */
  public static LogicFormula getPrecondOfDepcon(LogicFormula f) {
    // Only a top-level implication counts. Conjunctions have been split off by
    // separateConjunctions before this is called.
    if (f instanceof LogicBinary && ((LogicBinary) f).getOperator() == IMP) {
      return ((LogicBinary) f).getLeft();
    }
    return Constants.LOGICTRUE;
  }

  public InstantiatedScenario(InputScenario original) throws IllegalActionException, NotWFFException {
    // The law schemas are passed as null; after instantiation the schedule statements carry the
    // laws.
    super(original.context, null, original.Observations, instantiate(original),
          original.AcausalConstraints, original.CausalConstraints, original.GoalStatements,
          original.FeatureDefinitions, original.ControlRules, original.ModalControlRules);
  }

  /** The original schedule statements, if any, and an instance of its law schema per occurrence. */
  private static ArrayLF instantiate(InputScenario original) throws IllegalActionException {
    // Starts from the original schedule statements, or empty when there are none; occurrences are
    // appended after them.
    ArrayLF schedule = original.ScheduleStatements == null ? new ArrayLF() : new ArrayLF(original.ScheduleStatements);
    ArrayAO occurrences = original.context.ActionOccurrences;
    for (int i = 0; i < occurrences.size(); i++) {
      ActionOccurrence occ = occurrences.get(i);
      LawSchema schema = findSchema(original, occ.getAction());
      // Every occurrence needs a law schema for its action.
      if (schema == null) {
        throw new IllegalActionException(occ.getAction());
      }
      schedule.add(schema.instantiate(occ));
    }
    return schedule;
  }

  private static LawSchema findSchema(InputScenario original, Action action) {
    // If several schemas share an action, the first one the map yields wins.
    for (Iterator it = original.LawSchemas.values().iterator(); it.hasNext();) {
      LawSchema schema = (LawSchema) it.next();
      if (schema.getAction().equals(action)) return schema;
    }
    return null;
  }

  /** The statement groups whose occlusion is fixed in time (no quantified time variable). */
  private ArrayLF[] fixedGroups() {
    // Causal constraints are left out. latestPossibleOcclusion skips them, and occlusionDefinition
    // adds them separately.
    return new ArrayLF[] {ScheduleStatements, Observations, AcausalConstraints};
  }

  /**
   * The latest time point at which a feature can be occluded: the end of the last action
   * occurrence, the end of the last occlusion interval with a known time, or the maxocc
   * declaration, whichever is latest.
   */
  public int latestPossibleOcclusion() throws NotWFFException {
    // maxocc is the lower bound; a later occurrence end or interval end raises it.
    int latest = context.maxocc;
    ArrayAO occurrences = context.ActionOccurrences;
    for (int i = 0; i < occurrences.size(); i++) {
      latest = Math.max(latest, latestTime(occurrences.get(i).getEnd()));
    }
    ArrayLF[] groups = fixedGroups();
    for (int g = 0; g < groups.length; g++) {
      for (int i = 0; i < groups[g].size(); i++) {
        Set intervals = new HashSet();
        // A fresh interval set per statement, collected with an empty variable list.
        groups[g].get(i).addOcclusionIntervals(intervals, new ArrayVar());
        for (Iterator it = intervals.iterator(); it.hasNext();) {
          latest = Math.max(latest, latestTime(((OcclusionInterval) it.next()).getInterval().end));
        }
      }
    }
    return latest;
  }

  /** The largest value of a term without variables, infinity and maxocc; otherwise 0. */
  private int latestTime(TemporalTerm term) throws NotWFFException {
    ArrayTV vars = new ArrayTV();
    term.addTemporalVariables(vars);
    // Terms with a variable, infinity or maxocc count as 0 rather than as a bound of their own.
    if (vars.size() > 0 || term instanceof TemporalInfinity || term.containsMaxocc()) return 0;
    // The largest value, so the bound covers every value the term can take.
    return term.evalmax(context);
  }

  /**
   * Builds the occlusion definition of the scenario: every reassignment (R, X, I) occludes its
   * features over its interval under the precondition of its change. Fixed times give occlusion
   * intervals, times that are not yet known give term occlusion, and changes quantified over a
   * time variable (causal constraints) give offset occlusion. Value variables are instantiated.
   */
  public OcclusionDefinition occlusionDefinition() throws NotWFFException {
    OcclusionDefinition occdef = new OcclusionDefinition(context);
    ArrayLF[] groups = fixedGroups();
    for (int g = 0; g < groups.length; g++) {
      for (int i = 0; i < groups[g].size(); i++) {
        addOcclusion(occdef, groups[g].get(i));
      }
    }
    for (int i = 0; i < CausalConstraints.size(); i++) {
      addOcclusion(occdef, CausalConstraints.get(i));
    }
    return occdef;
  }

  private void addOcclusion(OcclusionDefinition occdef, LogicFormula statement) throws NotWFFException {
    // Static statements occlude nothing.
    if (statement.isStatic()) return;
    // Checked before the split, for the whole statement.
    if (statement.getNegativeOcclusion(true) != null) {
      throw new NotWFFException("Occlusion in a negative position: " + statement);
    }
    List changes = new ArrayList();
    separateConjunctions(statement, changes);
    for (int c = 0; c < changes.size(); c++) {
      SimpleChange change = (SimpleChange) changes.get(c);
      // Both checks reject a statement whose occlusion would differ between models.
      if (!getPrecondOfDepcon(change.changeFormula).isStatic()
          || !ActionFinderTools.getConclusionOfDepcon(change.changeFormula).isBalanced(true)) {
        throw new NotWFFException("The occlusion of this statement depends on a choice: " + statement);
      }
      ArrayVar valuevars = new ArrayVar();
      TemporalVariable timevar = null;
      // Value variables are all instantiated. At most one time variable is allowed, and it becomes
      // the base of the offsets.
      for (int v = 0; v < change.quantifiers.size(); v++) {
        Variable var = change.quantifiers.get(v);
        if (var instanceof ValueVariable) {
          valuevars.add(var);
        } else if (timevar == null) {
          // Any quantifier that is not a value variable is cast to a temporal one.
          timevar = (TemporalVariable) var;
        } else {
          throw new NotWFFException("Occlusion quantified over more than one time variable: " + statement);
        }
      }
      addInstances(occdef, change.changeFormula, valuevars, 0, timevar);
    }
  }

  /** Instantiates the value variables from index k on, then adds the occlusion of each instance. */
  private void addInstances(OcclusionDefinition occdef, LogicFormula change, ArrayVar valuevars, int k,
                            TemporalVariable timevar) throws NotWFFException {
    if (k < valuevars.size()) {
      ValueVariable var = (ValueVariable) valuevars.get(k);
      // One instance per domain value, recursively. Domains of 3 and 4 values give 12 instances,
      // and an empty domain gives none.
      for (int i = 0; i < var.getDomain().size(); i++) {
        Substitution s = new SingleSubstitution(var, var.getDomain().get(i));
        addInstances(occdef, change.substitute(s), valuevars, k + 1, timevar);
      }
      return;
    }
    // Taken after substitution, so the condition belongs to this instance.
    LogicFormula condition = getPrecondOfDepcon(change);
    InternalFormula icondition = null;
    Set intervals = new LinkedHashSet();
    change.addOcclusionIntervals(intervals, new ArrayVar());
    for (Iterator it = intervals.iterator(); it.hasNext();) {
      OcclusionInterval oi = (OcclusionInterval) it.next();
      TemporalInterval interval = oi.getInterval();
      // Open ends are closed by one step, so (2, 5) becomes 3 to 4. An infinite end stays as it
      // is.
      TemporalTerm start = interval.startIncluded ? interval.start : interval.start.plus(1);
      boolean infinite = interval.end instanceof TemporalInfinity;
      TemporalTerm end = interval.endIncluded || infinite ? interval.end : interval.end.plus(-1);
      NormalFeatureExpression[] efes = groundEFEs(oi.getFEs());
      // Interval bound to the time variable: it is recorded as offsets from that variable, not as
      // times.
      if (timevar != null && (start.containsVariable(timevar) || end.containsVariable(timevar))) {
        TemporalTerm startoffset = start.getOffsetFrom(timevar), endoffset = end.getOffsetFrom(timevar);
        if (startoffset == null || endoffset == null) {
          throw new NotWFFException("Occlusion must lie at an offset from " + timevar + ": " + interval);
        }
        occdef.addoffsetcondition(timevar, condition, startoffset, endoffset, efes, context);
        continue;
      }
      // Converted at most once per instance, and only when a fixed or term interval needs it.
      if (icondition == null) icondition = condition.toInternal(context, true, new ArrayVar()).simplified();
      int from, to;
      try {
        from = start.evaluate(context);
        // An infinite end runs to the horizon maxtime.
        to = infinite ? context.maxtime : end.evaluate(context);
      } catch (MultipleValuesException e) {
        for (int i = 0; i < efes.length; i++) {
          occdef.addtermcondition(efes[i], icondition, start, end);
        }
        continue;
      }
      // An empty interval, such as open (3, 4) becoming 4 to 3, occludes nothing.
      if (from > to) continue;
      for (int i = 0; i < efes.length; i++) {
        occdef.addcondition(efes[i], icondition, from, to, false);
      }
    }
  }

  /**
   * The ground expressions of the given feature expressions (value variables bound inside the
   * reassignment are expanded); each must belong to an occludable feature.
   */
  private NormalFeatureExpression[] groundEFEs(Set fes) throws NotWFFException {
    // Duplicate ground expressions are dropped, and the first order is kept.
    Set ground = new LinkedHashSet();
    for (Iterator it = fes.iterator(); it.hasNext();) {
      FeatureExpression fe = (FeatureExpression) it.next();
      if (!(fe instanceof NormalFeatureExpression) || !(fe.getFeature() instanceof TimelineFeature)) {
        throw new NotWFFException("Only timeline features can be reassigned: " + fe);
      }
      // A feature expression may stand for several ground expressions, each checked and added.
      for (Iterator e = FeatureExpression.expansion(fe).iterator(); e.hasNext();) {
        NormalFeatureExpression efe = (NormalFeatureExpression) e.next();
        // Offsets from maxOccludable on belong to features that are not occludable.
        if (((TimelineFeature) efe.feature).offset >= context.maxOccludable) {
          throw new NotWFFException("This feature can not be reassigned: " + efe);
        }
        ground.add(efe);
      }
    }
    return (NormalFeatureExpression[]) ground.toArray(new NormalFeatureExpression[ground.size()]);
  }
}
