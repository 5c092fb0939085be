/*
 * Parses its definition as a list of feature expressions and requires them all to share the first
 * one's domain. It offers one interpretation operator, which opens a PlotFrame plotting those
 * features over the interpretation's time scale. initialize must run before the operator is
 * applied, because it sets fearr.
 */
package logic.semantics.plot;

import logic.base.FeatureExpression;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.reasoning.Interpretation;
import logic.scenario.InputScenario;
import logic.semantics.AttachmentArgumentException;
import logic.semantics.InterpretationOperator;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;

public class PlotAttachment implements SemanticAttachment,InterpretationOperator {

FeatureExpression[] fearr;

final String[] opnames = new String[] { "Plot features" };

public String documentation() {
	return "Syntax: <feature1> <feature2> ... <featureN>";
	}

public void initialize(String definition, InputScenario env) throws SemanticException {
	fearr = parselist(definition, env);
	for(int n = 1; n < fearr.length; n++) if(fearr[n].getDomain() != fearr[0].getDomain())
		throw new AttachmentArgumentException("All features must have the same domain");
	}

public FeatureExpression[] parselist(String def, InputScenario env) throws AttachmentArgumentException {
	try {
		// Compiler is disabled for the parse and re-enabled in finally even when parsing fails;
		// parse and token errors become AttachmentArgumentException with the error text.
		Compiler.disable();
		final Parser parser = new LogicParser(new ScanInputStream(def+"\n"));
		parser.setContext(env.context);
		return parser.featureexpressionlist();
		}
	catch (ParseException e) { throw new AttachmentArgumentException(e.toString()); }
	catch (TokenMgrError e) { throw new AttachmentArgumentException(e.toString()); }
	finally{Compiler.enable(); }
	}

public String[] getInterpretationOperatorNames() { return opnames; }

public void applyInterpretationOperator(int op, Interpretation inter, ApplicationFrame frame) {
	if(op != 0)
		throw new IllegalArgumentException("Called with operator ID " + op + ", should be in 0..0");
	// An ApplicationDestroyedException while building the frame is ignored, so the operator then
	// just returns.
	try { new PlotFrame(frame, inter, fearr, inter.context.timescale); } catch(ApplicationDestroyedException e) { }
	}
}
