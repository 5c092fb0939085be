package logic.scenario;

import logic.base.DefinedFeature;
import logic.base.LogicFormula;
import logic.container.ArrayVar;
import logic.time.TemporalVariable;
import logic.value.ValueVariable;

/**
 This class represents a statement of the form
 <pre>
 forall t, v1, v2 [[t] frel(v1, v2) <-> w]
 </pre>
 with a formula <tt>w</tt>. <P>
 The {@code FeatureDefinition} is made up of five objects:
 the defined feature <tt>frel</tt>, the quantified temporal variable
 <tt>t</tt>, the array <tt>v1,v2</tt> of parameters for the value
 arguments of <TT>frel</TT>, an array of saved value variables,
 and the defining formula <tt>w</tt>.
 @see Scenario */
public final class FeatureDefinition {

  // the defined feature
  private final DefinedFeature feature;
  // the quantified temporal variable
  private final TemporalVariable timequant;
  // the parameters for the value arguments of the feature
  private final ValueVariable[] args;
  // the saved value variables
  private final ValueVariable[] savevars;
  // the defining formula
  private final LogicFormula definition;

  public DefinedFeature getFeature() {return feature;}
  public TemporalVariable getTimequant() {return timequant;}
  public ValueVariable[] getValuevars() {return args;}
  public ValueVariable[] getSavevars() {return savevars;}
  public LogicFormula getDefinition() {return definition;}
  /**
   * The output has the form "forall t, v1, v2 [[t] frel(v1, v2) <-> w]"; the saved variables are
   * not printed.
   */
  public String toString() {
    StringBuffer stbuf = new StringBuffer();
    stbuf.append("forall ").append(timequant);
    // The value parameters follow the time variable, each preceded by a comma, so no parameters
    // gives "forall t [[t] frel() <-> w]".
    for (int i=0; i<args.length; i++) {
      stbuf.append(", ").append(args[i]);
    }
    stbuf.append(" [[").append(timequant).append("] ").append(feature).append("(");
    for (int i=0; i<args.length; i++) {
      if (i != 0) stbuf.append(", ");
      stbuf.append(args[i]);
    }
    stbuf.append(")");
    stbuf.append(" <-> ").append(definition).append("]");
    return stbuf.toString();
  }
  /**
   * Only the definition is converted; the feature, variables and saved variables are shared with
   * this object.
   */
  public FeatureDefinition toLSD() {
    return new FeatureDefinition(feature, timequant, args, savevars, definition.toLSD());
  }
  /**
   * The context and allvars are passed on to the definition's conversion only.
   */
  public FeatureDefinition toLFL(ScenarioContext context, ArrayVar allvars) {
    return new FeatureDefinition(feature, timequant, args, savevars, definition.toLFL(context, allvars));
  }

  /**
   * The constructor for @code{FeatureDefinition} simply sets
   * the fields to the values of the formal arguments of the constructor.
   * @param df the defined feature
   * @param id the quantified temporal variable
   * @param aa the parameters for the value arguments of the feature
   * @param ss the saved value variables
   * @param dd the defining formula
   */
  public FeatureDefinition(DefinedFeature df,
                           TemporalVariable id, ValueVariable[] aa,
                           ValueVariable[] ss,
                           LogicFormula dd) {
    // The arrays are stored without copying, so callers must not change them afterwards.
    feature = df;
    timequant = id;
    args = aa;
    savevars = ss;
    definition = dd;
  }
}
