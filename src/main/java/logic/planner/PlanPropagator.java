/*
 * Drives constraint propagation on a planning interpretation node until a pass changes nothing,
 * then looks for a split point and marks the node final when there is none. Each pass runs four
 * constraint groups of an InterpretationNodePlan in a fixed order. Plain and temporally quantified
 * constraints are removed from their lists once finished. Limited quantified and limited simple
 * constraints stay listed and are flagged in lcapplied and lsapplied instead. findConstraintSplit
 * searches the same groups and skips the flagged entries.
 */
package logic.planner;

import logic.base.ContradictionException;
import logic.base.NotEvaluableException;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.reasoning.MaxoccException;
import logic.reasoning.SplitPointEvaluator;
import logic.reasoning.StoppedException;
import logic.scenario.InputScenario;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;
import logic.semantics.defaultpropagator.StandardPropagationMethod;

import util.StatusInfo;

public class PlanPropagator extends StandardPropagationMethod implements SemanticAttachment {
  /**
   * Set by initialize. When true and there are two or more temporally quantified constraints, they
   * are applied one time point at a time.
   */
  public boolean byTime;

  public void propagate (InterpretationNode node, StatusInfo status) throws NotEvaluableException, ContradictionException, StoppedException, MaxoccException {
    Interpretation inter = node.inter;
    // loops starts at -1 so the first pass is numbered 0. Afterwards this.loops holds the pass
    // count, e.g. 3 when pass 2 changes nothing.
    int loops = -1;
    boolean changed;
    do {
      ++loops;
      changed = false;
      if (inter.changer != null) inter.changer.setStepPrefix("[Propagator " + loops + "] ");

      // Subtracting the start time here and adding the end time in finally adds the pass's elapsed
      // milliseconds to timeConstraints, even if the pass throws.
      timeConstraints -= System.currentTimeMillis();
      try {
        changed = propagate (node, loops, status);
      } finally {
        timeConstraints += System.currentTimeMillis();
      }
      if (status != null && status.isStopping()) throw new StoppedException();

    } while (changed);
    this.loops = loops + 1;
    if (status != null) status.setshort(2, " ");
    
    timeSplit -= System.currentTimeMillis();
    try {
      findSplit (node, status);
    } finally {
      timeSplit += System.currentTimeMillis();
    }
    if (node.split == null) node.isFinal = true;
    
  } // propagate

  /**
   * Returns whether any apply call in this pass changed the interpretation. The n*a counters only
   * feed the status line.
   */
  protected boolean propagate (InterpretationNode abstractnode, int loop, StatusInfo status) throws NotEvaluableException, ContradictionException, StoppedException {
    InterpretationNodePlan node = (InterpretationNodePlan)abstractnode;
    int 
        nc = node.constraints.size(),
        nt = node.tqconstraints.size(),
        nl = node.limitedconstraints.size(),
        nls = node.lsconstraints.size(),
        nca = 0,
        nta = 0,
        nla = 0,
        nsa = 0;
    Interpretation inter = node.inter;
    boolean changed = false;
    int maxtime = inter.maxtime;
    
    for (int i = 0; i < nc; ) {
      if (status != null && status.isStopping()) throw new StoppedException();
      if (node.inter.changer != null) {
        System.out.println("---" + node.constraints.get (i));
      }
      // applyAgain is reset so that only this constraint can set it. If it is set, the constraint
      // is kept; otherwise the constraint is removed and i stays put, because the next entry
      // shifts into its place.
      inter.applyAgain = false;
      changed |= node.constraints.get (i).apply (inter);
      if (inter.applyAgain) {
        ++i;  
        ++nca;
      } else {
        node.constraints.remove (i);
        --nc;
      }
      if (status != null) status.setshort(2, "Loop "+loop+": " + nc + "/"+nca+" constr, "+nt+"/"+nta+" tqconstr, "+nl+"/"+nla+" limconstr");
    } 
    // Without by-time mode, or with at most one such constraint, each constraint is applied once
    // and dropped when alldone() reports it finished.
    if (!byTime || nt <= 1) {
      for (int i = 0; i < nt; ) {
        if (status != null && status.isStopping()) throw new StoppedException();
        if (node.inter.changer != null) {
          System.out.println("---" + node.tqconstraints.get (i));
        }
        changed |= node.tqconstraints.get (i).apply (inter);
        if (node.tqconstraints.get (i).alldone()) {
          node.tqconstraints.remove (i);
          --nt;
        } else {
          ++i;  
          ++nta;
        }
        if (status != null) status.setshort(2, "Loop "+loop+": " + nc + "/"+nca+" constr, "+nt+"/"+nta+" tqconstr, "+nl+"/"+nla+" limconstr");
      } // for
    } else if (nt > 1) {
      // propagate by time
      if (node.inter.changer != null) {
        System.out.println("---Dependency constraints");
      }
      // done[i] starts true and is cleared once constraint i asks for another application at any
      // time point. Entries still true after the time sweep are removed.
      boolean[] done = new boolean[nt];
      for (int i = 0; i < nt; ++i) done[i] = true;
      // Time points 0..maxtime are handled in order, and at each one all constraints are reapplied
      // until none of them changes anything.
      for (int t = 0; t <= maxtime; ++t) {
        if (status != null && status.isStopping()) throw new StoppedException();
        boolean timechanged;
        do {
          timechanged = false;
          for (int i = 0; i < nt; ++i) {
            timechanged |= node.tqconstraints.get (i).apply (inter, t);
            if (inter.applyAgain) done[i] = false;
          }
        changed |= timechanged; }  while (timechanged);
      }
      // i indexes the shrinking list and j the fixed done array. E.g. nt=3 and
      // done=[true,false,true]: j=0 removes entry 0 (nt=2), j=1 keeps the entry now at 0 (i=1),
      // j=2 removes the entry at 1 (nt=1), and the loop ends.
      for (int i = 0, j = 0; i < nt; ++j) {
        if (done[j]) {
          node.tqconstraints.remove (i);
          --nt;
        } else {
          ++i;  
          ++nta;
        }
      }
      if (status != null) status.setshort(2, "Loop "+loop+": " + nc + "/"+nca+" constr, "+nt+"/"+nta+" tqconstr, "+nl+"/"+nla+" limconstr");
    }
    // Finished entries get their lcapplied flag set instead of being removed, and flagged entries
    // are skipped in later passes and in split search. lsapplied plays the same role for the loop
    // below.
    for (int i = 0; i < nl; ++i) {
      if (!node.lcapplied[i]) {
        inter.applyAgain = false;
        changed |= ((LimitedQuantified)node.limitedconstraints.get (i)).apply (inter);
        if (inter.applyAgain) {
          ++nla;
        } else {
          node.lcapplied[i] = true;  
        }
        if (status != null) status.setshort(2, "Loop "+loop+": " + nc + "/"+nca+" constr, "+nt+"/"+nta+" tqconstr, "+nl+"/"+nla+" limconstr");
      }
    }
    for (int i = 0; i < nls; ++i) {
      if (!node.lsapplied[i]) {
        inter.applyAgain = false;
        changed |= ((LimitedSimple)node.lsconstraints.get (i)).apply (inter);
        if (inter.applyAgain) {
          ++nsa;
        } else {
          node.lsapplied[i] = true;  
        }
        if (status != null) status.setshort(2, "Loop "+loop+": " + nc + "/"+nca+" constr, "+nt+"/"+nta+" tqconstr, "+nl+"/"+nla+" limconstr");
      }
    }
    return changed;
  } // propagate


  /**
   * Returns true at the first open constraint that finds a split point, and false when none does.
   */
  protected boolean findConstraintSplit (InterpretationNode abstractnode, SplitPointEvaluator eval, StatusInfo status) throws NotEvaluableException, StoppedException {
    InterpretationNodePlan node = (InterpretationNodePlan)abstractnode;
    Interpretation inter = node.inter;
    int n = node.constraints.size();
    for (int i = 0; i < n; ++i) {
      if (node.constraints.get (i).findSplit (inter, eval)) return true;
    }
    if (status != null && status.isStopping()) throw new StoppedException();

    n = node.tqconstraints.size();
    for (int i = 0; i < n; ++i) {
      if (node.tqconstraints.get (i).findSplit (inter, eval)) return true;
    }
    n = node.limitedconstraints.size();
    for (int i = 0; i < n; ++i) {
      if (!node.lcapplied[i]) {
        if (((LimitedQuantified)node.limitedconstraints.get (i)).findSplit (inter, eval)) return true;
      }
    }
    n = node.lsconstraints.size();
    for (int i = 0; i < n; ++i) {
      if (!node.lsapplied[i]) {
        if (((LimitedSimple)node.lsconstraints.get (i)).findSplit (inter, eval)) return true;
      }
    }
    return false;
  } // findConstraintSplit



  public String documentation() {
    return "<<To be documented>>";
  }

  /**
   * Any non-empty spec enables by-time propagation.
   */
  public void initialize(String spec, InputScenario problem) throws SemanticException {
    byTime = !spec.equals("");
  }

}
