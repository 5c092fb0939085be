/*
 * Builds the full text of an Otter input file for a FullScenario and returns it as one string,
 * writing through a PrintWriter into an in-memory character buffer. The form argument picks how
 * fluents are encoded (boolean Holds(t, f), valued Holds(t, f, v), or functional value(t, f) = v)
 * and decides which persistence, distinctness and totality clauses are written. After a fixed
 * header and evaluable declarations, it writes the context-level axioms and constant restrictions.
 * It then calls CircumscribedScenario.addCircumscription on the expanded scenario and prints that
 * scenario's four formula lists through ToOtterVisitor, all inside one usable list.
 */
package logic.misc;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Iterator;

import logic.base.Feature;
import logic.base.LogicFormula;
import logic.base.ToOtterVisitor;
import logic.scenario.CircumscribedScenario;
import logic.scenario.FullScenario;
import logic.scenario.Scenario;
import logic.scenario.ScenarioContext;
import logic.time.TemporalConstant;
import logic.time.TemporalConstantRestriction;
import logic.value.ValueConstant;
import logic.value.ValueConstantRestriction;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.BooleanIntervalMap;

/**
 * This class packages static methods to convert a scenario to otter text
 * description
 */
public class ToOtter {

    /**
     * Form code for the boolean encoding Holds(t, f), which has no value argument, so the
     * distinctness and totality clauses are skipped.
     */
    public final static int OTTER_BOOLEAN = 0;

    /**
     * Form code for the valued encoding Holds(t, f, v), where the value is a third argument.
     */
    public final static int OTTER_HOLDS = 1;

    /**
     * Form code for the functional encoding value(t, f) = v.
     */
    public final static int OTTER_VALUE = 2;

    /**
     * The form is matched only against the three constants above. Any other value gets no
     * persistence, distinctness or totality clauses but still gets the header, the restrictions
     * and the scenario formulas. The same form is passed on to ToOtterVisitor so that the formulas
     * use the predicate shape the axioms assume.
     */
    public static String toOtter(FullScenario fs, int form) {

        // Easy forward reference
        ScenarioContext context = fs.context;

        // Setup the printstream
        CharArrayWriter carr = new CharArrayWriter();
        // Output only accumulates in carr; the flush before the final toString is what makes all
        // printed text part of the returned string.
        PrintWriter pw = new PrintWriter(carr);

        // Header
        pw.println("set(auto).");
        pw.println();

        /** Install various otter evaluatables */
        pw.println("make_evaluable(_-_, $DIFF(_,_)).");
        pw.println("make_evaluable(_+_, $SUM(_,_)).");
        pw.println("make_evaluable(_<_, $LT(_,_)).");
        pw.println("make_evaluable(_<=_, $LE(_,_)).");
        pw.println("make_evaluable(_>=_, $GE(_,_)).");
        pw.println("make_evaluable(_>_, $GT(_,_)).");
        pw.println("make_evaluable(_==_, $EQ(_,_)).");
        pw.println();

        // Every clause written below goes into this single usable list, which is closed by
        // end_of_list at the end.
        pw.println("formula_list(usable).");

        // General Theorems
        if (form == OTTER_VALUE) {
            // Persistence: if f is not occluded at t+1, its value at t carries over to t+1; the
            // next line states the same thing backward from t to t-1.
            pw.println("	all t f v (-Occlude(t+1,f) -> (value(t, f) = v <-> value(t+1, f) = v)).");
            pw.println("	all t f v (-Occlude(t,f) -> (value(t-1, f) = v <-> value(t, f) = v)).");
            pw.println();
            // Uniqueness: a feature has at most one value at any time; the boolean form has no
            // such axiom because Holds carries no value.
            pw.println("	all t f v1 v2 (value(t, f) = v1 & value(t, f) = v2 -> v1 = v2).");
            pw.println();
        } else if (form == OTTER_HOLDS) {
            pw.println("	all t f v (-Occlude(t+1,f) -> (Holds(t, f, v) <-> Holds(t+1, f, v))).");
            pw.println("	all t f v (-Occlude(t,f) -> (Holds(t-1, f, v) <-> Holds(t, f, v))).");
            pw.println();
            pw.println("	all t f v1 v2 (Holds(t, f, v1) & Holds(t, f, v2) -> v1 = v2).");
            pw.println();
        } else if (form == OTTER_BOOLEAN) {
            pw.println("	all t f (-Occlude(t+1,f) -> (Holds(t, f) <-> Holds(t+1, f))).");
            pw.println("	all t f (-Occlude(t,f) -> (Holds(t-1, f) <-> Holds(t, f))).");
            pw.println();
        }

        // Distinctness of values
        if (form == OTTER_VALUE || form == OTTER_HOLDS) {
            // Writes one inequality per unordered pair j < k in each value domain, so a domain {a,
            // b, c} yields a != b, a != c and b != c, and a domain of size 0 or 1 yields none.
            int inum = fs.context.vdarray.size();
            for (int i = 0; i < inum; i++) {
                ValueDomain vd = fs.context.vdarray.get(i);
                for (int j = 0; j < vd.size(); j++) {
                    for (int k = j+1; k < vd.size(); k++) {
                        pw.println("	" + vd.get(j) + " != " + vd.get(k) + ".");
                    }
                }
            }
            pw.println();

            // Totality
            for (Iterator<Feature> i = fs.context.Features.iterator(); i.hasNext();) {
                Feature f = i.next();
                ValueDomain vd = f.getDomain();
                // Totality: at every time, each feature takes one of its domain values, written as
                // a disjunction; for a domain {a, b} in value form this prints all t ( value(t, f)
                // = a | value(t, f) = b).
                pw.print("	all t ( ");
                for (int j = 0; j < vd.size(); j++) {
                    if (j != 0)
                        pw.print(" | ");
                    if (form == OTTER_VALUE) {
                        pw.print("value(t, " + f + ") = " + vd.get(j));
                    } else {
                        pw.print("Holds(t, " + f + ", " + vd.get(j) + ")");
                    }
                }
                pw.println(").");
            }
            pw.println();
        }

        // Reflexivity of equality.
        pw.println("	all x (x = x).");
        pw.println();

        for (Iterator<TemporalConstantRestriction> i = context.TemporalRestrictions.iterator(); i.hasNext();) {
            TemporalConstantRestriction tcr = i.next();
            TemporalConstant t = tcr.getConstant();
            BooleanIntervalMap bim = tcr.getSet();

            // Restricts each temporal constant to one of the members of its set, joined with |;
            // the first member is printed unconditionally, so the set must have at least one
            // member.
            pw.print("	" + t + " = " + bim.nth(0));
            int sz = bim.size();
            for (int j = 1; j < sz; j++) {
                pw.print(" | " + t + " = " + bim.nth(j));
            }
            pw.println(".");
        }

        for (Iterator<ValueConstantRestriction> i = context.ValueRestrictions.iterator(); i.hasNext();) {
            ValueConstantRestriction vcr = i.next();
            ValueConstant v = vcr.getConstant();
            ValueSet vs = vcr.getSet();

            // Same disjunction shape for value constants and their allowed value sets, with the
            // same need for at least one member.
            pw.print("	" + v + " = " + vs.nth(0));
            int sz = vs.size();
            for (int j = 1; j < sz; j++) {
                pw.print(" | " + v + " = " + vs.nth(j));
            }
            pw.println(".");
        }

        // Now emit the scenario itself
        Scenario s = fs.expanded;
        // Called before any list of s is iterated, so any change it makes to s shows up in the
        // printed formulas.
        CircumscribedScenario.addCircumscription(s, fs.occdef);

        // Observations
        for (Iterator<LogicFormula> i = s.Observations.iterator(); i.hasNext();) {
            LogicFormula lf = i.next();
            // Each formula is converted with the chosen form and ended with a period, which is how
            // Otter terminates a formula.
            String otterText = ToOtterVisitor.operate(lf, form).toString();
            pw.println("	" + otterText + ".");
        }

        // Schedule Statements
        for (Iterator<LogicFormula> i = s.ScheduleStatements.iterator(); i.hasNext();) {
            LogicFormula lf = i.next();
            String otterText = ToOtterVisitor.operate(lf, form).toString();
            pw.println("	" + otterText + ".");
        }

        // Acausal Constraints
        for (Iterator<LogicFormula> i = s.AcausalConstraints.iterator(); i.hasNext();) {
            LogicFormula lf = i.next();
            String otterText = ToOtterVisitor.operate(lf, form).toString();
            pw.println("	" + otterText + ".");
        }

        // Causal Constraints
        for (Iterator<LogicFormula> i = s.CausalConstraints.iterator(); i.hasNext();) {
            LogicFormula lf = i.next();
            String otterText = ToOtterVisitor.operate(lf, form).toString();
            pw.println("	" + otterText + ".");
        }

        pw.println("");
        // Footer
        pw.println("end_of_list.");
        pw.flush();

        return carr.toString();
    }
}
