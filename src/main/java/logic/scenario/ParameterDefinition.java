/*
 * Resolves a value constant to its ValueSet and a temporal constant to a BooleanIntervalMap within
 * a ScenarioContext, throwing IllegalParameterDefinitionException for illegal definitions.
 */
package logic.scenario;

import logic.time.TemporalConstant;
import logic.value.ValueConstant;
import logic.value.ValueSet;

import util.BooleanIntervalMap;

public interface ParameterDefinition {

	public ValueSet getValueParameterDefinition(ValueConstant cns, ScenarioContext context)
		throws IllegalParameterDefinitionException;

	public BooleanIntervalMap getTemporalParameterDefinition(TemporalConstant cns, ScenarioContext context)
		throws IllegalParameterDefinitionException;

}
