/*
 * Keeps the statement groups of a scenario and renders them either as LaTeX or as labelled plain
 * text. The groups are observations, action occurrences, law schemas, schedules, acausal and
 * causal constraints, goals, feature definitions, control rules and modal control rules. Every
 * group except action occurrences is a field of this class; action occurrences, value domains,
 * features and declared timeline expressions are read from the shared context. The LaTeX and
 * plain-text renderers walk the groups in the same order. Each renderer skips a null group and
 * numbers the statements in a group from 1.
 */
package logic.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logic.base.Constants;
import logic.base.Feature;
import logic.base.LogicFormula;
import logic.base.Texified;
import logic.container.ArrayLF;
import logic.container.ArrayMF;
import logic.modal.ModalFormula;
import logic.value.ValueDomain;

import util.ToStringComparator;

/*
 * [Scenario] "a finite collection, -successive (a particular kind of) tuples-
 * of formulas of equal type, and of other language-specific components."
 */

public abstract class Scenario implements Constants, Serializable {
  /*==========================================================================
   * Code fragment for LaTeX text output
  ==========================================================================*/
  public static final String texprefix =
      "\\documentclass[a4paper,10pt,twoside,fleqn]{article}\n" +
      "\\usepackage{amstex}\n\n" +
      "\\newcommand{\\exsize}{}\n\n" +
      "\\newenvironment{statements}{\\exsize\\smallskip\\setlength{\\parskip}{0pt}\\raggedright\\relpenalty1500\\binoppenalty700\\noindent{}}{\\par\\smallskip}\n\n" +
      "\\newlength{\\myhang}\n" +
      "\\setlength{\\myhang}{3em}\n" +
      "\\newcommand{\\mylabel}[1]{\\raggedright\\hangindent=\\myhang\\hangafter=1\\makebox[\\myhang][l]{\\textbf{#1}}}\n\n\n" +
      "\\parindent=0mm\n"+
      "\\newcommand{\\isval}{\\mathrel{\\hat{=}}}\n"+
      "\\raggedright\n" +
      "\\binoppenalty=500\n" +
      "\\relpenalty=700\n\n"+
      "\\begin{document}\n\n";
  /**
   * Closes the document opened by texprefix, so a standalone LaTeX file is texprefix, then
   * generated content, then texsuffix.
   */
  public static final String texsuffix =
      "\n\\end{document}\n\n";

  /**
   * Each tex*String method fills a fresh buffer through the matching append method and returns its
   * contents. The append methods can instead write into a shared buffer, for example between
   * texprefix and texsuffix.
   */
  public String texStringValues() {
    StringBuffer sb = new StringBuffer();
    appendtexValues(sb);
    return sb.toString();
  }

  public String texStringFluents() {
    StringBuffer sb = new StringBuffer();
    appendtexFluents(sb);
    return sb.toString();
  }

  public String texStringEFEs() {
    StringBuffer sb = new StringBuffer();
    appendtexEFEs(sb);
    return sb.toString();
  }

  public String texString() {
    StringBuffer sb = new StringBuffer();
    appendtex(sb);
    return sb.toString();
  }

  /**
   * An appendable representation as table of the value domains.
  **/
  public void appendtexValues(StringBuffer sb) {
    // A two-column table with a 30mm column for the domain symbol and an 80mm column for its value
    // description.
    sb.append("\\begin{tabular}{p{30mm}p{80mm}}\n");
    // Rows follow the order of context.vdarray, one row per value domain, with both cells in math
    // mode.
    for(int i=0,n=context.vdarray.size();i<n; i++) {
      ValueDomain vd = context.vdarray.get(i);
      sb.append("$");
      vd.appendTexSymbol(sb);
      sb.append("$ & $");
      vd.appendTexValueDescription(sb);
      // Closes the math of the second cell and ends the table row with a LaTeX line break.
      sb.append("$\\\\\n");
    }
    sb.append("\\end{tabular}\n\n");
  }

  public void appendtexFluents(StringBuffer sb) {
    // collect them together for the sake of beautiful order
    List noFeatureList = new ArrayList();
    // Features are copied into a separate list so they can be sorted for output without reordering
    // context.Features itself.
    Object currentFeature;
    for(Iterator it = context.Features.iterator(); it.hasNext(); ) {
      currentFeature = it.next();
      noFeatureList.add(currentFeature);
    }
    // The order is whatever ToStringComparator yields on the copied features, not their
    // declaration order.
    Collections.sort(noFeatureList, new ToStringComparator());
    int noFeatures = noFeatureList.size();
    int i = 0;
    StringBuffer sbg = new StringBuffer();
    for(; i<noFeatures; i++) {
      // Each feature becomes its own math-mode paragraph, separated from the next by a blank line.
      sb.append("$");
      ((Feature) noFeatureList.get(i)).appendTexSymbolArgsDomain(sb);
      sb.append("$\n\n");
    }
  }

  public void appendtexEFEs(StringBuffer sb) {
    // DeclTimelineEFEs is dereferenced without a null check, so the context must always supply an
    // array. An empty array produces no output.
    for(int i=0, n=context.DeclTimelineEFEs.length; i < n; i++) {
      sb.append("$");
      context.DeclTimelineEFEs[i].appendtex(sb);
      sb.append("$\n\n");
    }
  }

  public void appendtex(StringBuffer sb) {
    // Relies on the statements environment and the mylabel command defined in texprefix. Without
    // that preamble the output does not compile.
    sb.append("\\begin{statements}%\n");
    int lcount;
    if (Observations != null) {
      // The counter restarts at 1 for every group, so the labels run obs1, obs2, and so on, then
      // occ1, occ2, and so on.
      lcount = 1;
      for(Iterator it = Observations.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{obs").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    // Action occurrences live in the context, not in this class, but are numbered and printed like
    // the other groups.
    if (context.ActionOccurrences != null) {
      lcount = 1;
      for(Iterator it = context.ActionOccurrences.iterator(); it.hasNext();
          lcount++) {
        sb.append("\\mylabel{occ").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (LawSchemas!= null) {
      lcount = 1;
      // Law schemas come from the map's values, so their numbering follows the map's iteration
      // order.
      for(Iterator it = LawSchemas.values().iterator(); it.hasNext();
          lcount++) {
        sb.append("\\mylabel{acs").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (ScheduleStatements != null) {
      lcount = 1;
      for(Iterator it = ScheduleStatements.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{scd").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (AcausalConstraints != null) {
      lcount = 1;
      for(Iterator it = AcausalConstraints.iterator(); it.hasNext(); lcount++) {
        // LaTeX labels acausal constraints as dom and causal ones as dep, while plain-text output
        // uses acc and cc.
        sb.append("\\mylabel{dom").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (CausalConstraints != null) {
      lcount = 1;
      for(Iterator it = CausalConstraints.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{dep").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (GoalStatements != null) {
      lcount = 1;
      for(Iterator it = GoalStatements.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{goal").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (FeatureDefinitions != null) {
      lcount = 1;
      for(Iterator it = FeatureDefinitions.iterator(); it.hasNext(); lcount++) {
        // The element is still consumed so the iterator advances and the loop ends. Each
        // definition only yields a numbered placeholder.
        it.next();
        sb.append("\\mylabel{def").append(lcount).append("}%\n");
        sb.append("$");
        sb.append("NOT IMPLEMENTED");
        sb.append("$\n\n");
      }
    }
    if (ControlRules != null) {
      lcount = 1;
      for(Iterator it = ControlRules.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{control").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    if (ModalControlRules != null) {
      lcount = 1;
      for(Iterator it = ModalControlRules.iterator(); it.hasNext(); lcount++) {
        sb.append("\\mylabel{modal").append(lcount).append("}%\n");
        sb.append("$");
        ((Texified) it.next()).appendtex(sb);
        sb.append("$\n\n");
      }
    }
    sb.append("\\end{statements}\n");
  }

  /*==========================================================================
   * Code fragment for plain text output
  ==========================================================================*/
  public String toString() {
    // Defaults to the long form of every formula, with no blank lines between statements.
    return toString(false);
  }
	
  public String toString(boolean fgShort) {
    return toString(fgShort, false);
  }

  public String toString(boolean fgShort, boolean emptylines) {
    StringBuffer result = new StringBuffer();
    // When emptylines is true, ELE adds an extra newline after every statement, leaving a blank
    // line between entries.
    String ELE = (emptylines)? "\n" : "";
    if (Observations != null) {
      int lcount = 1;
      for(Iterator it = Observations.iterator(); it.hasNext(); lcount++) {
        LogicFormula f = (LogicFormula) it.next();
	// Each line reads as label, counter, a space and then the formula, for example "obs1 "
	// followed by the first observation. fgShort is passed through to the formula's own toString.
	result.append("obs"+lcount).append(" ").
	  append(f.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (context.ActionOccurrences != null) {
      int lcount = 1;
      for(Iterator it=context.ActionOccurrences.iterator(); it.hasNext();
          lcount++) {
	// Elements of context.ActionOccurrences must be ActionOccurrence instances for this cast to
	// succeed.
	ActionOccurrence ao = (ActionOccurrence) it.next();
	result.append("occ"+lcount).append(" ").
	  append(ao.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (LawSchemas!= null) {
      int lcount = 1;
      for(Iterator it = LawSchemas.values().iterator(); it.hasNext();
          lcount++) {
	// Values of LawSchemas must be LawSchema instances.
	LawSchema acs = (LawSchema) it.next();
	result.append("acs"+lcount).append(" ").
	  append(acs.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (ScheduleStatements != null) {
      int lcount = 1;
      for(Iterator it = ScheduleStatements.iterator(); it.hasNext(); lcount++) {
        LogicFormula s = (LogicFormula) it.next();
	result.append("scd"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (AcausalConstraints != null) {
      int lcount = 1;
      for(Iterator it = AcausalConstraints.iterator(); it.hasNext(); lcount++) {
        LogicFormula s = (LogicFormula) it.next();
	// Acausal constraints are labelled acc here, while LaTeX output calls them dom.
	result.append("acc"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (CausalConstraints != null) {
      int lcount = 1;
      for(Iterator it = CausalConstraints.iterator(); it.hasNext(); lcount++) {
        LogicFormula s = (LogicFormula) it.next();
	result.append("cc"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (GoalStatements != null) {
      int lcount = 1;
      for(Iterator it = GoalStatements.iterator(); it.hasNext(); lcount++) {
        LogicFormula s = (LogicFormula) it.next();
	result.append("goal"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (FeatureDefinitions != null) {
      int lcount = 1;
      for(Iterator it = FeatureDefinitions.iterator(); it.hasNext(); lcount++) {
        // Feature definitions are printed with their plain toString, so fgShort has no effect on
        // them.
        FeatureDefinition s = (FeatureDefinition) it.next();
	result.append("def"+lcount).append(" ").
	  append(s.toString());
	result.append("\n");
        result.append(ELE);
      }
    }
    if (ControlRules != null) {
      int lcount = 1;
      for(Iterator it = ControlRules.iterator(); it.hasNext(); lcount++) {
        LogicFormula s = (LogicFormula) it.next();
	result.append("control"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    if (ModalControlRules != null) {
      int lcount = 1;
      for(Iterator it = ModalControlRules.iterator(); it.hasNext(); lcount++) {
        // Modal control rules are cast to ModalFormula, unlike the other formula groups, which are
        // cast to LogicFormula.
        ModalFormula s = (ModalFormula) it.next();
	result.append("modal"+lcount).append(" ").
	  append(s.toString(fgShort));
	result.append("\n");
        result.append(ELE);
      }
    }
    return result.toString();
  }

  /**
   * Every LaTeX method dereferences context, and so does the plain-text one, so a scenario needs a
   * non-null context.
   */
  public final ScenarioContext context;

  /*
   * May not have instantiated fields:
   */
  public final Map LawSchemas;
  public final ArrayLF Observations;
  public final ArrayLF ScheduleStatements;
  public final ArrayLF AcausalConstraints;
  public final ArrayLF CausalConstraints;
  public final ArrayLF GoalStatements;
  public final List FeatureDefinitions;
  public final ArrayLF ControlRules;
  public final ArrayMF ModalControlRules;

  /**
   * Stores each argument reference as given. Any statement group may be null, and both renderers
   * then leave that group out entirely.
   */
  public Scenario(ScenarioContext sc, Map lawSchemas, ArrayLF observations,
                     ArrayLF scheduleStatements,
                     ArrayLF acausalConstraints, ArrayLF causalConstraints,
                     ArrayLF sgoalStatements,
                     List fdefinitions, ArrayLF controlRules,
                     ArrayMF modalControlRules) {
    context = sc;
    LawSchemas = lawSchemas;
    Observations = observations;
    ScheduleStatements = scheduleStatements;
    AcausalConstraints = acausalConstraints;
    CausalConstraints = causalConstraints;
    GoalStatements = sgoalStatements;
    FeatureDefinitions = fdefinitions;
    ControlRules = controlRules;
    ModalControlRules = modalControlRules;
  }
}
