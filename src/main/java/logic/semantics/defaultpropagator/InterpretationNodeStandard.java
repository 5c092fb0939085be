/*
 * Search-space node holding the constraints still to be propagated: plain constraints in one list,
 * and constraints universally quantified over a temporal variable in another. The constructors
 * build the lists from a scenario, from given lists or from another node, and each of these
 * replaces every time-quantified entry with a new TimeQuantifiedConstraint built from it. The
 * constructor for a new interpretation starts with empty lists. getChild clones the node and
 * applies one instantiation of its split, while formulaString and writeInterpretation render the
 * lists.
 */
package logic.semantics.defaultpropagator;

import java.io.DataOutputStream;
import java.io.IOException;

import logic.base.Constants;
import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.InternalQuantified;
import logic.container.ArrayConstraint;
import logic.container.ArrayTQConstraint;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.scenario.Constraint;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;
import logic.scenario.TimeQuantifiedConstraint;
import logic.time.TemporalVariable;

/**
 * This class is used to contain the constraints for each node.
 *
 */
public class InterpretationNodeStandard extends InterpretationNode implements Constants {
public final ArrayConstraint constraints;
public final ArrayTQConstraint tqconstraints;


/**
 * The returned node starts with empty constraint lists, built by the constructor for a new
 * interpretation.
 */
public InterpretationNode getSimilarNodeForInterpretation(Interpretation i) {
  return new InterpretationNodeStandard(this,i);
}
public InterpretationNode deepclone() {
  return new InterpretationNodeStandard(this);
}
public int numConstraints() { return constraints.size()+tqconstraints.size(); }
/**
 * Child number i is a deep clone with the i-th instantiation of split applied. The child's split
 * is cleared, so it carries no split of its own, and a ContradictionException from applying the
 * split reaches the caller.
 */
public InterpretationNode getChild(int i) throws ContradictionException {
  InterpretationNode res = deepclone();
  split.instantiate(i).apply(res);
  res.split = null;
  return res;
}
  /**
   * Plain constraints come first, then time-quantified ones with their time, one per line.
   */
  public String formulaString(boolean full) {
    StringBuffer b = new StringBuffer();
    int n = constraints.size();
    int n2 = tqconstraints.size();
    for (int i=0;i<n;i++) {
      b.append(constraints.get(i).scenarioString(full)).append("\n");
    }
    for (int i=0;i<n2;i++) {
      b.append(tqconstraints.get(i).scenarioStringWithTime(full)).append("\n");
    }
    return b.toString();
  }
  /**
   * writeBytes keeps only the low byte of each character.
   */
  public void writeInterpretation(DataOutputStream stream, boolean fullmeaning) throws IOException {
	  stream.writeBytes(constraints.toString());
	  stream.writeBytes("\n");
	  stream.writeBytes(tqconstraints.toString());
	  stream.writeBytes("\n");
	  stream.writeBytes(occdef==null?"No features are occluded":occdef.toString(false));
  }
  /**
   * Passes inter.maxtime to the new time-quantified constraint, so inter must be set before this
   * is called.
   */
  public void addConstraint(InternalFormula f) {
    // kind UNIVERSAL: universally quantified over a temporal variable
    if (f instanceof InternalQuantified && ((InternalQuantified)f).getKind()==UNIVERSAL && ((InternalQuantified)f).getVariable() instanceof TemporalVariable) {
	  tqconstraints.add(new TimeQuantifiedConstraint((InternalQuantified)f,inter.maxtime));
	} else {
	  constraints.add(new Constraint(f));
	}
  }
  
public InterpretationNodeStandard(ScenarioContext ctx, InternalScenario scen, OcclusionDefinition occ) {
    super(ctx,scen,occ);
    constraints = new ArrayConstraint((scen.constraints));
    tqconstraints = new ArrayTQConstraint(scen.tqconstraints);
    int tqcond = tqconstraints.size();
    for (int i=0;i<tqcond;i++) tqconstraints.put(i, new TimeQuantifiedConstraint(tqconstraints.get(i)));
}
  /**
   * The given lists are stored without copying, and the replacement loop runs on those same list
   * objects.
   */
  public InterpretationNodeStandard(ScenarioContext ctx, InternalScenario scen, OcclusionDefinition occ, ArrayConstraint constraints, ArrayTQConstraint constraints2, Interpretation inter) {
    super(ctx,scen,occ,inter);
    this.constraints = constraints;
    this.tqconstraints = constraints2;
    int tqcond = tqconstraints.size();
    for (int i=0;i<tqcond;i++) tqconstraints.put(i, new TimeQuantifiedConstraint(tqconstraints.get(i)));
  }
  /** 
   * makes a deep copy of the InterpretationNode.
   */
  protected InterpretationNodeStandard(InterpretationNodeStandard node) { 
    super(node);
    constraints = new ArrayConstraint(node.constraints);
    tqconstraints = new ArrayTQConstraint(node.tqconstraints);
    int tqcond = tqconstraints.size();
    for (int i=0;i<tqcond;i++) tqconstraints.put(i, new TimeQuantifiedConstraint(tqconstraints.get(i)));
  }
  protected InterpretationNodeStandard(InterpretationNodeStandard node, Interpretation newinter) { 
    super(node,newinter);
    constraints = new ArrayConstraint();
    tqconstraints = new ArrayTQConstraint();
  }

}
