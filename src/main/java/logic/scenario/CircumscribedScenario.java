package logic.scenario;

import logic.base.Constants;
import logic.base.FluentVariable;
import logic.base.FromInternalToLFLVisitor;
import logic.base.InternalConjunction;
import logic.base.LogicBinary;
import logic.base.LogicFormula;
import logic.base.LogicHolds;
import logic.base.LogicOcclude;
import logic.base.LogicQuantified;
import logic.base.LogicTemporalComparison;
import logic.base.NormalFeatureExpression;
import logic.base.SingleSubstitution;
import logic.container.ArrayLF;
import logic.container.ArrayOT;
import logic.container.ArrayOcc;
import logic.container.ArrayVar;
import logic.time.TemporalExpression;
import logic.time.TemporalNumeral;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.ValueDomain;
import logic.value.ValueVariable;

import util.Mint;

/**
 * {@code CircumscribedScenario} represents an expanded scenario to whose
 * observations the no-change formulas and the occlusion circumscription
 * have been added.
 */
public final class CircumscribedScenario extends Scenario implements Constants {

  /**
   * Adds, for every value domain, a formula that relates a change of the
   * value of a feature between t and t+1 to the occlusion of that feature
   * at t+1.
   */
  public static void addNochange(Scenario s) {
    // For each value domain the formula reads: forall t, f, v [(holds(t) & not holds(t+1)) or
    // (holds(t+1) & not holds(t))] op occlude(t+1, f).
    ScenarioContext context = s.context;
    TemporalVariable t = TemporalVariable.getCanonical("t", context);
    TemporalExpression tplus1 = new TemporalExpression(t, '+', new TemporalNumeral(1));
    LogicFormula formula;

    int vdarraysize = context.vdarray.size();
    ValueDomain vd;
    FluentVariable f;
    ValueVariable v;

    for (int i=0; i<vdarraysize; i++) {
      vd = context.vdarray.get(i);
      // The variables are canonical per domain name, so every domain gets its own f_ and value
      // variable.
      f = FluentVariable.getCanonical("f_" + vd.getName(), vd);
      v = ValueVariable.getCanonical(vd.getName(), vd);

      formula = new LogicHolds(t, f, v);
      formula =
	new LogicBinary(formula, AND,
			new LogicHolds(tplus1, f, v).negated());
      formula =
	new LogicBinary(formula, OR,
			new LogicBinary
			( new LogicHolds(tplus1, f, v), AND,
			  new LogicHolds(t, f, v).negated() ) );
      formula = new LogicQuantified(UNIVERSAL, t,
				    new LogicQuantified(UNIVERSAL, f,
							new LogicQuantified(UNIVERSAL, v,
									    new LogicBinary
									    ( formula, IMP,
									      new LogicOcclude(tplus1, f) ) ) ) );

      s.Observations.add(formula);
    }
  }

  /**
   * Adds sentences to render the occlusion circumscription.
   */
  public static void addCircumscription(Scenario s, OcclusionDefinition occ) {
    ScenarioContext context = s.context;
    NormalFeatureExpression[] allfeatures = context.IndexTimelineEFEs;
    int maxocc = context.maxOccludable;
    NormalFeatureExpression f;
    LogicFormula nothing;
    TemporalVariable u;

    // Only the first maxOccludable entries of IndexTimelineEFEs are circumscribed; features beyond
    // that index get no sentence.
    for (int i=0; i<maxocc; i++) {
      f = allfeatures[i];

      // The first pass with u only serves to find a temporal variable not bound in the conditions;
      // its result is otherwise discarded.
      LogicFormula uoccludesf = null;
      u = TemporalVariable.getCanonical("u", context);
      ArrayVar occlusionvars = new ArrayVar(u);
      uoccludesf = disjoinSimpleOcclusion(occ, u, occlusionvars, f, uoccludesf);
      uoccludesf = disjoinTermOcclusion(occ, u, occlusionvars, f, uoccludesf);
      uoccludesf = disjoinOffsetOcclusion(occ, u, occlusionvars, f, uoccludesf);
      uoccludesf = disjoinLoopOcclusion(occ, u, occlusionvars, f, uoccludesf);
      // With no occlusion clause at all the pass yields LOGICFALSE, so the feature may never be
      // occluded.
      if (uoccludesf == null) {uoccludesf = LOGICFALSE;}

      // The occlusion conditions are rebuilt with a temporal variable that
      // does not occur quantified in them.
      TemporalVariable tst = LogicFormula.getUnquantifiedTemporalVariable(uoccludesf, context, occlusionvars);
      // The variable list is reset so that the second pass sees tst alone as the free temporal
      // variable.
      occlusionvars.clear();
      occlusionvars.add(tst);
      nothing = disjoinSimpleOcclusion(occ, tst, occlusionvars, f, null);
      nothing = disjoinTermOcclusion(occ, tst, occlusionvars, f, nothing);
      nothing = disjoinOffsetOcclusion(occ, tst, occlusionvars, f, nothing);
      nothing = disjoinLoopOcclusion(occ, tst, occlusionvars, f, nothing);
      if (nothing == null) {nothing = LOGICFALSE;}

      LogicFormula formula = new LogicOcclude(tst,f);
      formula = new LogicBinary(formula, EQ, nothing);
      // Each sentence has the form forall tst [occlude(tst, f) op conditions], with LOGICFALSE
      // when nothing occludes f.
      formula = new LogicQuantified(UNIVERSAL, tst, formula);

      s.Observations.add(formula);
    }
  }

  // For every Occlusion in the conditions of occlfun whose condition is not
  // false, disjoinSimpleOcclusion adds the disjunct
  //
  //      start <= tst <= end & condition
  //
  // to formula.
  public static LogicFormula disjoinSimpleOcclusion(OcclusionDefinition occ,
                                                    TemporalVariable tst, ArrayVar occlusionvars,
                                                    NormalFeatureExpression occlfun,LogicFormula formula) {
    if (occ == null) {return formula;}  // nothing to add

    ArrayOcc conditions = occ.getConditions(occlfun);
    if (conditions == null) {return formula;}  // nothing to add

    int condsize = conditions.size();
    Occlusion it;
    LogicFormula timequant, condition;

    for (int i=0; i<condsize; i++) {
      it = conditions.get(i);

      // Clauses with a false condition contribute nothing to the disjunction and are skipped.
      if (it.condition == LOGICFALSE) {continue;}

      // The clause's location is converted into a temporal condition.
      if (it.getStart() == it.getEnd()) {
        timequant = new LogicTemporalComparison(tst, EQUALS,
                                                new TemporalNumeral(it.getEnd()));
      } else {
        timequant = LogicTemporalComparison.make(new TemporalNumeral(it.getStart()), LESSEQUAL,
                                                 tst, LESSEQUAL,
                                                 new TemporalNumeral(it.getEnd()));
      }

      condition = timequant;

      // A true condition adds nothing, so only the time bound is kept.
      if (it.condition != LOGICTRUE) {
        condition = new LogicBinary(timequant, AND,
                                    FromInternalToLFLVisitor.newoperate(it.condition,occ.context,occlusionvars));
      }

      // The first disjunct starts the formula; later ones are joined with operator OR, the same
      // disjunction used elsewhere.
      if (formula == null) {
        formula = condition;
      } else {
        formula = new LogicBinary(formula, OR, condition);
      }
    } // for all conditions

    return formula;
  } // method disjoinSimpleOcclusion

  // For every OcclusionTerm of occlfun whose condition is not false,
  // disjoinTermOcclusion adds the disjunct
  //
  //       start <= tst <= end & condition
  //
  // to formula.

  public static LogicFormula disjoinTermOcclusion(OcclusionDefinition occ,
                                                  TemporalVariable tst, ArrayVar occlusionvars,
                                                  NormalFeatureExpression occlfun,LogicFormula formula) {
    if (occ == null) {return formula;}  // nothing to add

    ArrayOT complexterms = occ.getTermConditions(occlfun);
    if (complexterms == null) {return formula;}  // nothing to add

    int termsize = complexterms.size();
    OcclusionTerm cttli;
    LogicFormula lowerbound, consequence;

    for (int j=0; j<termsize; j++) {
      cttli = complexterms.get(j);

      if (cttli.condition == LOGICFALSE) {continue;}

      // The clause's location is converted into a temporal condition.
      lowerbound = LogicTemporalComparison.make(cttli.getStart(),LESSEQUAL,
					      tst,LESSEQUAL,
					      cttli.getEnd());
      if (cttli.condition == LOGICTRUE) {
        consequence = lowerbound;
      } else {
        consequence = new LogicBinary(lowerbound, AND,
                                      FromInternalToLFLVisitor.newoperate(cttli.condition,occ.context,occlusionvars));
      }

      // Clauses are still added only when a consequence was built, so a null consequence leaves
      // the formula unchanged.
      if (consequence != null) {
        if (formula == null) {
          formula = consequence;
        } else {
          formula = new LogicBinary(formula, OR, consequence);
        }
      }
    } //  for all complex terms

    return formula;
  } // method disjoinTermOcclusion

  // For every offset occlusion clause that occludes occlfun,
  // disjoinOffsetOcclusion adds the condition under which occlfun is
  // occluded at tst to formula.
  public static LogicFormula
    disjoinOffsetOcclusion(OcclusionDefinition occ, TemporalVariable tst, ArrayVar occlusionvars,
                           NormalFeatureExpression occlfun, LogicFormula formula) {
    if (occ == null) {return formula;}

    Mint numoccluded = (Mint) occ.numComplexOccluded.get(occlfun);
    // With no counted complex occlusion for this feature, the offset clauses are not searched at
    // all.
    if (numoccluded == null || numoccluded.value() <= 0) {return formula;}

    int offsetsize = occ.offsetOccluded.size();
    OcclusionOffset offclause;

    for (int k=0; k<offsetsize; k++) {
      offclause = occ.offsetOccluded.get(k);
      if (! offclause.hasConsequence(occlfun)) {continue;}

      TemporalTerm frombound = new TemporalExpression(offclause.timequant, '+', offclause.occoffsetfrom).plus(0);
      TemporalTerm tobound = new TemporalExpression(offclause.timequant, '+', offclause.occoffsetto).plus(0);
      InternalConjunction offsetoccludecondition =
        new InternalConjunction(offclause.indepcondition, offclause.depcondition);
      LogicFormula kstmtcondition;

      // If the bound is a single temporal variable, then tst is substituted
      // for it instead of quantifying over it.
      if ( (frombound instanceof TemporalVariable) &&
           frombound.equals(tobound)) {
        TemporalVariable U = (TemporalVariable) frombound;

        kstmtcondition =
          FromInternalToLFLVisitor.newoperate(offsetoccludecondition,
                                               occ.context,
                                               occlusionvars);
        SingleSubstitution timequantSusbtitution =
          new SingleSubstitution(U, tst);
        kstmtcondition = kstmtcondition.substitute(timequantSusbtitution);
      } else {
        LogicFormula timecondition;
        if (frombound.equals(tobound)) {
          timecondition = new LogicTemporalComparison(tst, EQUALS, frombound);
        } else {
          timecondition = LogicTemporalComparison.make(frombound, LESSEQUAL, tst, LESSEQUAL, tobound);
        }
        kstmtcondition =
          new LogicQuantified(EXISTENTIAL, offclause.timequant,
                              new LogicBinary(timecondition, AND,
                                              FromInternalToLFLVisitor.newoperate(offsetoccludecondition,
                                                                                   occ.context,
                                                                                   occlusionvars)));
      }

      if (formula == null) {
        formula = kstmtcondition;
      } else {
        formula = new LogicBinary(formula, OR, kstmtcondition);
      }
    } /* for all offsets */

    return formula;
  } // end of method disjoinOffsetOcclusion



  // For every OcclusionLoop that occludes occlfun, disjoinLoopOcclusion
  // adds the disjunct
  //
  //    quants: start <= tst <= end & condition
  //
  // to formula.
  public static LogicFormula disjoinLoopOcclusion(OcclusionDefinition occ,
                                                  TemporalVariable tst, ArrayVar occlusionvars,
                                                  NormalFeatureExpression occlfun,LogicFormula formula) {
    if (occ == null) {return formula;}

    int loopscount = occ.loopOccluded.size();
    OcclusionLoop loop;

    for (int l=0; l<loopscount; l++) {
      loop = occ.loopOccluded.get(l);

      // Loops that do not occlude occlfun are skipped.
      if (! loop.hasConsequence(occlfun)) {continue;}

      LogicFormula ocoloccludb =
        new LogicBinary(LogicTemporalComparison
                        .make(loop.start, LESSEQUAL, tst, LESSEQUAL, loop.end), AND,
                        FromInternalToLFLVisitor.newoperate(loop.condition, occ.context, occlusionvars) );
      int unboundedcount = loop.quants.size();

      // Each loop quantifier wraps the disjunct in turn, so the last entry of quants ends up
      // outermost.
      for (int o=0; o<unboundedcount; o++) {
        ocoloccludb =
          new LogicQuantified(EXISTENTIAL, loop.quants.get(o), ocoloccludb);
      }

      if (formula == null) {
        formula = ocoloccludb;
      } else {formula = new LogicBinary(formula, OR, ocoloccludb);}
    } /* for all loops */

    return formula;
  } // end of method disjoinLoopOcclusion()

  public CircumscribedScenario(LFLScenario is, OcclusionDefinition occ) {
    // The observations are copied into a new ArrayLF, so the sentences added below do not change
    // the expanded scenario's list.
    super(is.context,                    // context
          null,
          new ArrayLF(is.Observations),  // Observations
          is.ScheduleStatements,         // ScheduleStatements
          is.AcausalConstraints,         // AcausalConstraints
          is.CausalConstraints,          // CausalConstraints
          is.GoalStatements,             // GoalStatements
          is.FeatureDefinitions,         // FeatureDefinitions
          is.ControlRules,
          is.ModalControlRules);

    // The no-change sentences are added before the circumscription sentences, and that order fixes
    // their order among the observations.
    addNochange(this);
    addCircumscription(this, occ);
  } // end of constructor


} // end of class CircumscribedScenario
