/*
 * Writes features as a text table: initialize parses the feature list, and saveText then writes
 * one tab-separated column per feature and one row per time point.
 */
package logic.semantics.savetext;

import java.io.IOException;

import logic.base.FeatureExpression;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.InputScenario;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;
import logic.semantics.plot.PlotAttachment;
import logic.value.ValueSet;

import util.TextFile;

/**
 * Writes the values of a list of features in an interpretation as a plain-text table: a header
 * line, then one line per time point.
 */
public class SaveTextAttachment implements SemanticAttachment {

  private FeatureExpression[] features;

  public String documentation() {
    return "Syntax: <feature1> <feature2> ... <featureN>";
  }

  public void initialize(String definition, InputScenario scenario) throws SemanticException {
    // The list is parsed with PlotAttachment's parser, so it takes the same syntax as a plot
    // definition.
    features = new PlotAttachment().parselist(definition, scenario);
  }

  /**
   * initialize must have run first so that features is set.
   */
  public void saveText(Interpretation inter, TextFile file) throws IOException, NotWFFException {
    StringBuffer sb = new StringBuffer("time");
    for (int i = 0; i < features.length; i++) {
      sb.append('\t').append(features[i].toString());
    }
    sb.append('\n');
    // The loop includes maxtime, so a maxtime of 10 gives 11 rows, from 0 to 10.
    for (int t = 0; t <= inter.maxtime; t++) {
      sb.append(t);
      for (int i = 0; i < features.length; i++) {
        ValueSet values = features[i].evalvalues(t, inter, features[i].getDomain());
        // A value that is known is written bare, and one that is still open is written as a set.
        sb.append('\t').append(values.singleton() ? values.onlyvalue().toString() : values.toSetString());
      }
      sb.append('\n');
    }
    file.writelines(sb.toString());
  }
}
