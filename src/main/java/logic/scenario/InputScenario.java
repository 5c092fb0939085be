/*
 * Keeps a scenario as parsed, with its law schemas not yet instantiated, and renders the context's
 * symbol tables as text. contextString builds one section per table (value domains, features,
 * actions, temporal and value constants), with one tab-indented line per entry, and passes the
 * verbose flag on to each entry's own printer.
 */
package logic.scenario;

import java.util.List;
import java.util.Map;

import logic.base.AccumulatingFeature;
import logic.base.Feature;
import logic.base.NormalFeature;
import logic.container.ArrayLF;
import logic.container.ArrayMF;

/**
 * The scenario as parsed: the narrative with its law schemas, before instantiation.
 */
public final class InputScenario extends Scenario {

  public InputScenario(ScenarioContext sc, Map lawSchemas, ArrayLF observations,
                       ArrayLF scheduleStatements,
                       ArrayLF acausalConstraints, ArrayLF causalConstraints,
                       ArrayLF goalStatements,
                       List fdefinitions, ArrayLF controlRules,
                       ArrayMF modalControlRules) {
    super(sc, lawSchemas, observations, scheduleStatements, acausalConstraints,
          causalConstraints, goalStatements, fdefinitions, controlRules, modalControlRules);
  }

  /**
   * A readable description of the context: value domains, features, actions and the
   * restrictions of the constants.
   */
  public String contextString(boolean verbose) {
    StringBuffer sb = new StringBuffer();
    sb.append("Value domains:\n");
    // The context's constructor adds the boolean domain first, so it always heads this list.
    for (int i = 0; i < context.vdarray.size(); i++) {
      sb.append("\t").append(context.vdarray.get(i).domainDescriptionString()).append("\n");
    }
    sb.append("\nFeatures:\n");
    for (Feature f : context.Features) {
      sb.append("\t");
      if (f instanceof NormalFeature) {
        sb.append(((NormalFeature) f).nameAndArgsString(verbose));
      } else if (f instanceof AccumulatingFeature) {
        sb.append(((AccumulatingFeature) f).nameAndArgsString(verbose));
      } else {
        // Any other kind of feature is printed with its toString, which ignores verbose.
        sb.append(f);
      }
      sb.append("\n");
    }
    sb.append("\nActions:\n");
    // Actions is a LinkedHashMap, so the actions appear in declaration order.
    for (Action a : context.Actions.values()) {
      sb.append("\t").append(a.nameAndArgsString(verbose)).append("\n");
    }
    sb.append("\nTemporal constants:\n").append(context.TemporalRestrictions.toString(verbose));
    sb.append("\nValue constants:\n").append(context.ValueRestrictions.toString(verbose));
    return sb.toString();
  }
}
