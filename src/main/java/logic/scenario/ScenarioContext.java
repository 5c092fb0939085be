package logic.scenario;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logic.base.DefinedFeature;
import logic.base.Feature;
import logic.base.NormalFeature;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.container.ArrayAO;
import logic.container.ArrayVD;
import logic.reasoning.TimelineFactory;
import logic.semantics.ConstraintPropagator;
import logic.semantics.InterpretationNodeFactory;
import logic.time.ConstantDefinitions;
import logic.time.ConstantEvaluator;
import logic.time.TemporalConstant;
import logic.time.TemporalConstantRestriction;
import logic.value.HasValue;
import logic.value.NormalValue;
import logic.value.NormalValueDomain;
import logic.value.Value;
import logic.value.ValueDomain;

/**
 * The symbol tables of a scenario and the layout of its timelines. The parser fills the tables;
 * numberFeatures() and the EFE methods lay out the ground timeline feature expressions.
 */
public class ScenarioContext implements Serializable, ConstantEvaluator {

  /** All declared features, in declaration order. */
  public final List<Feature> Features = new ArrayList<Feature>();

  /** Every declared name (features, variables, constants) and what it stands for. */
  public final Map declared = new HashMap();

  /** Value domains by name. */
  public final Map ValueDomains = new HashMap();

  /** Value domains in declaration order, the boolean domain first. */
  public final ArrayVD vdarray = new ArrayVD();

  /** The built-in domain "boolean": index 0 is false, index 1 is true. */
  public final NormalValueDomain booleandomain;

  /** Declared actions by name, in declaration order; an action's index is its position. */
  public final Map<String, Action> Actions = new LinkedHashMap<String, Action>();

  /** The action occurrences of the scenario. */
  public final ArrayAO ActionOccurrences = new ArrayAO();

  public final logic.value.ConstantDefinitions ValueRestrictions = new logic.value.ConstantDefinitions();

  public final ConstantDefinitions TemporalRestrictions = new ConstantDefinitions();

  /** Canonical temporal variables by name (TemporalVariable.getCanonical). */
  public final Map temporalvariables = new HashMap();

  /** Creates the timelines of an interpretation; planners replace it. */
  public transient TimelineFactory tlfactory = new TimelineFactory();

  /** Factor for the time axis of plots (timescale declaration). */
  public double timescale = 1.0;

  /** The propagation method of the scenario. */
  public ConstraintPropagator Propagator;

  /** The factory of initial nodes an attachment installs, or null for the standard nodes. */
  public InterpretationNodeFactory NodeFactory;

  /** The semantic attachments of the scenario, in order. */
  public final List Attachments = new ArrayList();

  /** Whether a cut feature or constant was declared. */
  public boolean hasCut = false;

  /** The last time point of the current horizon. */
  public int maxtime = 0;

  /** The time point given by a maxocc declaration up to which occlusion is assumed, or 0. */
  public int maxocc = 0;

  /** Timeline indices below this belong to occludable features. */
  public int maxOccludable = 0;

  /** Number of ground timeline feature expressions. */
  public int numTimelineEFEs = 0;

  /** The ground timeline feature expressions by timeline index. */
  public NormalFeatureExpression[] IndexTimelineEFEs = new NormalFeatureExpression[0];

  /** The same expressions in declaration order, those of one feature together. */
  public NormalFeatureExpression[] DeclTimelineEFEs = new NormalFeatureExpression[0];

  public ScenarioContext() {
    booleandomain = new NormalValueDomain("boolean", null, true);
    booleandomain.addboolean(new NormalValue("false", 0, booleandomain), false);
    booleandomain.addboolean(new NormalValue("true", 1, booleandomain), true);
    booleandomain.compress();
    ValueDomains.put("boolean", booleandomain);
    // Domains added later come after boolean in vdarray.
    vdarray.add(booleandomain);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // tlfactory is transient and would be null after reading, so a standard factory is set; a
    // factory installed by a planner is not restored.
    tlfactory = new TimelineFactory();
  }

  /** @return the value with this name in any domain, or null */
  public Value getValueWithName(String name) {
    for (int i = 0; i < vdarray.size(); i++) {
      // Domains are searched in vdarray order, so when two domains share a value name, the earlier
      // domain wins.
      Value v = vdarray.get(i).get(name);
      if (v != null) return v;
    }
    return null;
  }

  /** @return whether some feature is a fault feature, so that diagnosis applies */
  public boolean hasDiagnosis() {
    for (Feature f : Features) {
      if (f instanceof NormalFeature && ((NormalFeature) f).fault) return true;
    }
    return false;
  }

  public TemporalConstantRestriction getRestriction(TemporalConstant c) {
    return TemporalRestrictions.getRestriction(c);
  }

  /**
   * Layout group of a timeline feature: occludable features first (boolean, then domains of 128
   * values or more, then other domains), then functions and semidynamic features, then cached and
   * uncached defined features.
   */
  private static int group(TimelineFeature f) {
    // For example, a non-boolean, non-function feature with 200 values is group 1; the same
    // feature as a function is group 4.
    int sub = f.getDomain().isBoolean() ? 0 : f.getDomain().size() >= 128 ? 1 : 2;
    // Defined features are tested before functions, and their domain does not matter.
    if (f instanceof DefinedFeature) return ((DefinedFeature) f).isCached() ? 6 : 7;
    if (f.isFunction() || f.semidynamic) return 3 + sub;
    return sub;
  }

  /**
   * Gives each timeline feature its index and its range of timeline indices, and sets
   * numTimelineEFEs and maxOccludable. The numbering depends only on the declarations, so calling
   * it again gives the same result.
   */
  public void numberFeatures() {
    int index = 0;
    for (Feature f : Features) {
      // index counts timeline features only, in declaration order.
      if (f instanceof TimelineFeature) ((TimelineFeature) f).index = index++;
    }
    int offset = 0;
    // Reset, so a second call gives the same values.
    maxOccludable = 0;
    // Eight passes over Features, one per group, in declaration order within a group. A boolean
    // feature with 4 ground expressions and a 10-value one with 3 get offsets 0 and 4, and
    // maxOccludable is 7 if no other feature falls in groups 0 to 2.
    for (int g = 0; g <= 7; g++) {
      for (Feature f : Features) {
        if (f instanceof TimelineFeature && group((TimelineFeature) f) == g) {
          ((TimelineFeature) f).offset = offset;
          offset += ((TimelineFeature) f).maxoffset;
        }
      }
      // After group 2, offset covers exactly the occludable groups 0 to 2.
      if (g == 2) maxOccludable = offset;
    }
    numTimelineEFEs = offset;
    // The same sizes laid out in declaration order, so each feature's expressions stay together
    // there.
    int declindex = 0, decloffset = 0;
    for (Feature f : Features) {
      if (f instanceof TimelineFeature) {
        TimelineFeature tf = (TimelineFeature) f;
        tf.declindex = declindex++;
        tf.decloffset = decloffset;
        decloffset += tf.maxoffset;
      }
    }
  }

  /** Adds the ground expressions of f, in row-major order of its arguments, to IndexTimelineEFEs and possibly DeclTimelineEFEs. */
  private void createEFEs(TimelineFeature f, boolean decl) {
    for (int k = 0; k < f.maxoffset; k++) {
      HasValue[] args = null;
      // args stays null for a feature without arguments.
      if (f.arity > 0) {
        args = new HasValue[f.arity];
        int rest = k;
        for (int j = 0; j < f.arity; j++) {
          // Decodes k with offsets[j] as the stride of argument j. With strides 2 and 1, k = 5
          // gives value indices 2 and 1.
          args[j] = f.sorts[j].get(rest / f.offsets[j]);
          rest %= f.offsets[j];
        }
      }
      NormalFeatureExpression efe = new NormalFeatureExpression(f, args);
      IndexTimelineEFEs[f.offset + k] = efe;
      if (decl) DeclTimelineEFEs[f.decloffset + k] = efe;
    }
  }

  /** Numbers the features and builds both tables of ground timeline feature expressions. */
  public void createEFEs() {
    numberFeatures();
    // Rebuilt from scratch, so earlier tables are dropped.
    IndexTimelineEFEs = new NormalFeatureExpression[numTimelineEFEs];
    DeclTimelineEFEs = new NormalFeatureExpression[numTimelineEFEs];
    for (Feature f : Features) {
      if (f instanceof TimelineFeature) createEFEs((TimelineFeature) f, true);
    }
  }

  /**
   * Completes the context after parsing for the planners: numbers the features and builds
   * IndexTimelineEFEs, unless they are already there.
   */
  public void miniCreateEFEs() {
    numberFeatures();
    // An earlier build is recognised by the current size and a filled first slot. With no EFEs,
    // the empty table is enough.
    if (IndexTimelineEFEs.length == numTimelineEFEs && (numTimelineEFEs == 0 || IndexTimelineEFEs[0] != null)) return;
    IndexTimelineEFEs = new NormalFeatureExpression[numTimelineEFEs];
    for (Feature f : Features) {
      // Only IndexTimelineEFEs is built; DeclTimelineEFEs is left as it is.
      if (f instanceof TimelineFeature) createEFEs((TimelineFeature) f, false);
    }
  }
}
