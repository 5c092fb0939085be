package logic.parse;

import java.io.Writer;

import logic.base.FeatureExpression;
import logic.base.LogicFormula;
import logic.scenario.InputScenario;
import logic.scenario.ParameterDefinition;
import logic.scenario.ScenarioContext;

/**
 * A parser for scenario (narrative) text. LogicParser, generated from LogicParser.jj, is the
 * implementation; each instance reads one input.
 */
public interface Parser {

    /** Warnings go to this writer, which is flushed after each one; none are written when unset. */
    void setWarnings(Writer warnings);

    /** Gives the values of the constants declared with the attribute parameter; may be null. */
    void setParameterDefinition(ParameterDefinition parameters);

    /** The context whose names only_one_logicformula and featureexpressionlist resolve. */
    void setContext(ScenarioContext context);

    /**
     * Parses a whole scenario into a fresh context. With need_names the context's tables of
     * ground timeline feature expressions are built too; otherwise callers that need them call
     * context.miniCreateEFEs().
     */
    InputScenario scenario(boolean need_names) throws ParseException;

    /** Parses one formula, the whole input, against the context given by setContext. */
    LogicFormula only_one_logicformula() throws ParseException;

    /** Parses a list of ground timeline feature expressions, separated by blanks or commas. */
    FeatureExpression[] featureexpressionlist() throws ParseException;
}
