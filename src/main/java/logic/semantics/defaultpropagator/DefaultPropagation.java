/*
 * Runs one pass of constraint propagation over a node's plain and time-quantified constraints,
 * dropping those that report they need no further application, and searches the same lists for a
 * split point. propagate returns whether any constraint changed the interpretation.
 * findConstraintSplit stops at the first constraint that offers a split. initialize reads the
 * option string, which decides whether temporal constraints are applied as a whole or time point
 * by time point.
 */
package logic.semantics.defaultpropagator;

import logic.base.ContradictionException;
import logic.base.NotEvaluableException;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.reasoning.SplitPointEvaluator;
import logic.reasoning.StoppedException;
import logic.scenario.InputScenario;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;

import util.StatusInfo;

/**
 * This object handles proposition logic constraint propagation and
 * also does default propagation for temporal constraints.
 *
 */

public class DefaultPropagation extends StandardPropagationMethod implements SemanticAttachment {
/**
 * Set by initialize; when true and more than one time-quantified constraint remains, temporal
 * constraints are applied per time point.
 */
public boolean byTime;
/**
 * does the actual constraint propagation.
 */
protected boolean propagate(InterpretationNode node, int loopno, StatusInfo status) throws NotEvaluableException, ContradictionException, StoppedException {
  InterpretationNodeStandard nodedata = (InterpretationNodeStandard)node;
  int nc = nodedata.constraints.size();
  int ncd = nodedata.tqconstraints.size();
  int nc2 = 0;
  int ncd2 = 0;
  Interpretation i = nodedata.inter;
  boolean changed = false;
  int tmax = i.maxtime;
  int ix=0;
  // A kept constraint advances ix; a removed one shifts the list down, so ix stays put and the
  // bound nc shrinks. nc2 counts the kept ones.
  while (ix<nc) {
	if (status!=null && status.isStopping()) throw new StoppedException();
	if (nodedata.inter.changer!=null) System.out.println("---"+nodedata.constraints.get(ix));
    // Reset before each apply so the flag reflects only this constraint's request to be kept.
    i.applyAgain = false;
    changed |= nodedata.constraints.get(ix).apply(i);
    if (i.applyAgain) {
	  ix++;
	  nc2++;
    } else {
      nodedata.constraints.remove(ix);
      nc--;
    }
    if (status!=null) status.setshort(2, "Loop "+loopno+": "+nc+"/"+nc2+" constr, "+ncd+"/"+ncd2+" tqconstr");
  }
  // With byTime off, or at most one temporal constraint, each constraint is applied over the whole
  // interpretation and removed once alldone reports it finished.
  if (!byTime || ncd<=1) {
    ix=0;
    while (ix<ncd) {
	  if (status!=null && status.isStopping()) throw new StoppedException();
	  if (nodedata.inter.changer!=null) System.out.println("---"+nodedata.tqconstraints.get(ix));
	  changed |= nodedata.tqconstraints.get(ix).apply(i);
	  if (nodedata.tqconstraints.get(ix).alldone()) {
	    nodedata.tqconstraints.remove(ix);
	    ncd--;
	  } else {
	    ix++;
	    ncd2++;
	  }
	  if (status!=null) status.setshort(2, "Loop "+loopno+": "+nc+"/"+nc2+" constr, "+ncd+"/"+ncd2+" tqconstr");
    }
  } else if (ncd>1) {
    if (nodedata.inter.changer!=null) System.out.println("---Dependency constraints");
    boolean[] result = new boolean[ncd];
    for (ix=0;ix<ncd;ix++) result[ix]=true;
    // apply all temporal constraints at each time point until nothing changes there
    for (int t=0;t<=tmax;t++) {
	  if (status!=null && status.isStopping()) throw new StoppedException();
	  boolean changed2;
	  do {
	    changed2 = false;
        for (ix=0;ix<ncd;ix++) {
          changed2 |= nodedata.tqconstraints.get(ix).apply(i,t);
          // A constraint that asks to be applied again at any time point is kept; one that never
          // does is removed below.
          if (i.applyAgain) result[ix] = false;
        }
        changed |= changed2;
	  } while (changed2);
    }
    // y walks the list, which shrinks on each removal, while ny walks the fixed-size result array.
    // For result [true,false,true], entry 0 is removed, the next is kept at y=0→1, then the last
    // is removed, leaving one constraint.
    int ny=0;
    int y=0;
    while (y<ncd) {
      if (result[ny]) {
		nodedata.tqconstraints.remove(y);
		ncd--;
	  } else {
	    y++;
	    ncd2++;
	  }
      ny++;
    }
    if (status!=null) status.setshort(2, "Loop "+loopno+": "+nc+"/"+nc2+" constr, "+ncd+"/"+ncd2+" tqconstr");
  }
  return changed;
}

/** finds a split point out of a set of constraints.
 * 
 */
protected boolean findConstraintSplit(InterpretationNode node, SplitPointEvaluator eval, StatusInfo status) throws NotEvaluableException, StoppedException {
  InterpretationNodeStandard nodedata = (InterpretationNodeStandard)node;
  Interpretation i = nodedata.inter;
    int nc = nodedata.constraints.size();
    for (int ix=0;ix<nc;ix++) {
      if (nodedata.constraints.get(ix).findSplit(i, eval)) return true;
    }
  // Stop requests are checked only between the two passes, not inside them.
  if (status!=null && status.isStopping()) throw new StoppedException();
    int ncd = nodedata.tqconstraints.size();
    for (int ix=0;ix<ncd;ix++) {
      if (nodedata.tqconstraints.get(ix).findSplit(i, eval)) return true;
    }
    return false;
}
public String documentation() {
	return "<<To be documented>>";
}

public void initialize(String commandline, InputScenario inp) throws SemanticException {
	// A non-empty option string enables propagation of temporal constraints time point by time point.
	byTime = !commandline.equals("");
	// chronologicalSplitting, an inherited field, is set when the option string contains "chron";
	// such a string is non-empty, so byTime is also true. The option string must not be null.
	chronologicalSplitting = commandline.indexOf("chron")>=0;
}
}
