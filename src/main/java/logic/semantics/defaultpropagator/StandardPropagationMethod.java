/*
 * Drives propagation for one InterpretationNode to a fixpoint and then picks a split point. Each
 * pass runs no-change (inertia) propagation, the subclass's constraint propagation and occlusion
 * propagation in that order, repeating while any stage reports a change. findSplit then asks first
 * the constraints and then the occlusion definition for candidates. The stages share the node's
 * interpretation timelines and its occlusion definition, whose simple, offset and loop occlusion
 * entries and timeline indices are removed as they become fully decided. The occlusion helpers
 * report through the DONE/NOTDONE result codes, telling propagateOcclusion whether an entry can be
 * dropped and whether anything changed.
 */
package logic.semantics.defaultpropagator;

import logic.base.Constants;
import logic.base.ContradictionException;
import logic.base.EFEMap;
import logic.base.GenericContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotEvaluableException;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.base.UnknownButNoSplitpointException;
import logic.base.Variable;
import logic.container.ArrayOL;
import logic.container.ArrayOO;
import logic.container.ArrayOcc;
import logic.reasoning.ChronologicalSplitPointEvaluator;
import logic.reasoning.FunctionTimeline;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.reasoning.MaxoccException;
import logic.reasoning.SplitPointEvaluator;
import logic.reasoning.StoppedException;
import logic.reasoning.Timeline;
import logic.reasoning.TimelineInterpretation;
import logic.scenario.Occlusion;
import logic.scenario.OcclusionLoop;
import logic.scenario.OcclusionOffset;
import logic.scenario.OcclusionOffsetConstant;
import logic.scenario.OcclusionOffsetVariable;
import logic.semantics.ConstraintPropagator;
import logic.value.Value;
import logic.value.ValueSet;

import util.BooleanIntervalMap;
import util.Mint;
import util.ProgramError;
import util.StatusInfo;

/**
 An abstract base for constraint propagation extended with occlusion,
 and for split finding.  Subclasses supply the propagation of the normal
 constraints and the search for constraint splits.
 */
public abstract class StandardPropagationMethod implements ConstraintPropagator,
  Constants {

  /**
   For evaluating performance.
   */
  public static long timeNochange=0, timeConstraints=0, timeOcclusion=0,
    timeSplit=0;

  /**
   * Result codes of the occlusion helpers. DONE means the occlusion is fully decided, so
   * propagateOcclusion removes its entry; NOTDONE keeps it for a later pass. CHANGES means a
   * timeline or impknown map was altered, which makes propagate() run another pass.
   */
  protected static final int DONE_CHANGES = 1;
  protected static final int DONE_NOCHANGES = 2;
  protected static final int NOTDONE_CHANGES = 3;
  protected static final int NOTDONE_NOCHANGES = 4;
  /**
   * The _FALSE codes come only from propagateSimpleOcclusion; they ask propagateOcclusion to keep
   * the occlusion but replace it with one whose condition is LOGICFALSE.
   */
  protected static final int NOTDONE_CHANGES_FALSE = 5;
  protected static final int NOTDONE_NOCHANGES_FALSE = 6;

  /**
   Keeps track of how many times we looped over the propagateNoChange,
   propagate, and propagateOcclusion steps in the last call of
   propagate().  Useful for evaluating performance.
   */
  public int loops=0;

  /**
   Use ChronologicalSplitPointEvaluator or SplitPointEvaluator.
   Default: <code>false</code> = use SplitPointEvaluator
   */
  public boolean chronologicalSplitting=false;

  /**
   * Scratch map reused by propagateSimpleOcclusion for the times where other occlusions may still
   * apply; it is built lazily from the interpretation's maxtime and cleared before each later use.
   */
  protected BooleanIntervalMap cacheIntersectionMap = null;

  /**
   Repeatedly calls
   {@link #propagateNoChange(InterpretationNode, StatusInfo)},
   {@link #propagate(InterpretationNode, int, StatusInfo)} and
   {@link #propagateOcclusion(InterpretationNode, StatusInfo)}
   until nothing changes any more, then calls
   {@link #findSplit(InterpretationNode, StatusInfo)}.
   If no split was found, the node is marked final.
   */
  public void propagate(InterpretationNode node, StatusInfo status)
  throws NotEvaluableException,ContradictionException,StoppedException,
  MaxoccException {
    Interpretation inter=node.inter;
    boolean changed;
    int loopno=0;

    // Each pass runs the three stages. The loop ends only after a pass in which no stage changed
    // the interpretation, so a change made by a later stage can enable more no-change propagation
    // in the next pass.
    do {
      // Timing subtracts the start time and adds the end time in finally, so elapsed time is
      // counted even when the stage throws.
      timeNochange-=System.currentTimeMillis();
      try {
        changed = false;
        // The changer, when present, gets a prefix naming the stage and pass for the changes
        // recorded after it.
        if (inter.changer!=null) {
          inter.changer.setStepPrefix("[Nochange "+loopno+"] ");
        }
        // Without an occlusion definition, neither no-change nor occlusion propagation runs; only
        // the subclass constraints are propagated.
        if (node.occdef!=null) {
          changed = propagateNoChange(node,status);
        }
      }
      catch (NegativeTimeException e) {
        // propagateNoChange declares NegativeTimeException; here it is turned into an unchecked
        // ProgramError.
        throw new ProgramError("Can't happen");
      }
      finally {
        timeNochange+=System.currentTimeMillis();
      }
      // Stop requests are checked after every stage, so a stop takes effect within one stage.
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      if (inter.changer!=null) {
        inter.changer.setStepPrefix("[Propagator "+loopno+"] ");
      }
      timeConstraints-=System.currentTimeMillis();
      try {
        // The results are or-ed, so a change from any stage keeps the loop going.
        changed |= propagate(node,loopno,status);
      }
      finally {
        timeConstraints+=System.currentTimeMillis();
      }
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      if (inter.changer!=null) {
        inter.changer.setStepPrefix("[Occlusion "+loopno+"] ");
      }
      timeOcclusion-=System.currentTimeMillis();
      try {
        if (node.occdef!=null) {
          changed |= propagateOcclusion(node,status);
        }
      }
      finally {
        timeOcclusion+=System.currentTimeMillis();
      }
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      loopno++;
    }
    while (changed);
    // loops counts every pass, including the final unchanged one. A pass with changes followed by
    // one without gives loops=2.
    loops=loopno;
    if (status!=null) {
      status.setshort(2, " "); // clear status field 2
    }
    timeSplit-=System.currentTimeMillis();
    try {
      // Split search runs only on the fixpoint reached above.
      findSplit(node,status);
    }
    finally {
      timeSplit+=System.currentTimeMillis();
    }
    // findSplit leaves node.split null only when it found no candidate and the node has no
    // constraints left; such a node is marked final.
    if (node.split==null) {
      node.isFinal=true;
    }
  }

  /**
   Propagate normal constraints (not about no-change).
   Returns whether the interpretation changed.
   */
  protected abstract boolean propagate(InterpretationNode node, 
                                       int loopno, StatusInfo status) 
  throws NotEvaluableException,ContradictionException,StoppedException;

  /**
   Looks for a split among the constraints of <code>node</code>, offering
   candidates to <code>evaluator</code>.
   Returns <code>true</code> <i>iff</i> a constraint split was found.
   */
  protected abstract boolean findConstraintSplit(InterpretationNode node,
                                                 SplitPointEvaluator evaluator,
                                                 StatusInfo status) 
  throws NotEvaluableException,StoppedException;

  /**
   Looks for the best split, first among the constraints and, if none was
   found there, in the occlusion definition.  Sets node.split to the best
   split found, or to <code>null</code> if there is none.
   Returns <code>true</code> <i>iff</i> a split was found.
   */
  public boolean findSplit(InterpretationNode node, StatusInfo status)
  throws NotEvaluableException,StoppedException {
    Interpretation inter=node.inter;

    // The evaluator is seeded with the goodness of the split previously taken on this node. It
    // collects the best candidate from both searches below.
    SplitPointEvaluator evaluator = 
      chronologicalSplitting?new ChronologicalSplitPointEvaluator(node.previousGoodness)
      :new SplitPointEvaluator(node.previousGoodness);

    // The occlusion definition is consulted only when no constraint split was found.
    if (!findConstraintSplit(node,evaluator,status)) {
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      try {
        // Occlusion candidates are offered to the same evaluator. The boolean result is not used;
        // the outcome is read from evaluator.bestSoFar() below.
        if(node.occdef!=null &&
           node.occdef.findSplit(inter,evaluator)
           ){
        }
      }
      catch (UnknownButNoSplitpointException e) {
        // An unknown occlusion formula without a split point becomes a ProgramError. It carries
        // the node's formulas, occlusion definition, split path and interpretation.
        throw new ProgramError("There is an unknown formula in the occlusion "
                               +"definition, but no splitpoint.\n"
                               +node.formulaString(false)+"\n"
                               +"================================================================================\n"
                               +node.occdef.toString(false)+"\n"
                               +"================================================================================\n"
                               +node.splitpath+"\n"
                               +inter);
      }
    }
    // With no candidate at all and constraints still left, a ProgramError with a full dump is
    // thrown. With no constraints left, the node simply has no split.
    if (evaluator.bestSoFar()==null) {
      if (node.numConstraints()>0) {
        String msg="There is an unknown formula, but no splitpoint.\n";
        msg+=node.formulaString(false)+"\n";
        msg+="================================================================================\n";
        msg+=(node.occdef==null?"occdef == null":node.occdef.toString(false)+"\n");
        msg+="================================================================================\n";
        msg+=inter;
        throw new ProgramError(msg);
      }
      node.split=null;
      return false;
    }
    node.split=evaluator.bestSoFar();
    // The chosen split's goodness is stored to seed the evaluator the next time findSplit runs on
    // this node.
    node.previousGoodness=node.split.goodness();
    return true;
  }

  /**
   Called by propagateOcclusion.  Handles a loop occlusion, looping
   recursively over its quantified variables starting at
   <code>loopnumber</code>, and sets the occlusion to TRUE wherever the
   condition holds.
   Returns
   <ul>
   <li/>DONE_CHANGES
   <li/>DONE_NOCHANGES,
   <li/>NOTDONE_CHANGES,
   <li/>NOTDONE_NOCHANGES,
   </ul>
   */
  protected int propagateLoopOcclusion(InterpretationNode node, 
                                       Interpretation inter, 
                                       OcclusionLoop loop, 
                                       int loopnumber) 
                                       throws NegativeTimeException, 
                                              NotWFFException, 
                                              MaxoccException {
    int i;
    Variable v;
    Timeline tl;

    boolean changed = false;
    boolean somethingUnknown = false;
    
    // v is the quantified variable at depth loopnumber. Deeper levels are handled by the recursive
    // call, so every variable is bound when the innermost level evaluates the condition.
    v=loop.quants.get(loopnumber);
    
    if (loopnumber==loop.quants.size()-1) {
      // v is the last quantifier.
      for (v.initloop();v.moreloop();v.steploop()) {
        // The condition is evaluated under the current bindings of every quantifier of the loop.
        Truth truth=loop.condition.evaluate(inter);
        if (truth==Truth.TRUE) {
          int start,end;
          // the condition is satisfied here, so what is the interval?
          try {
            // If start or end has several possible values, the method returns NOTDONE at once. The
            // code returned still reports whether changes were made so far.
            start=loop.start.evaluate(inter);
            end=loop.end.evaluate(inter);
          }
          catch (MultipleValuesTimeException e) {
            if (changed) return NOTDONE_CHANGES;
            return NOTDONE_NOCHANGES;
          }
          // An occlusion ending past maxtime cannot be stored, so a MaxoccException reports the
          // interval and the occluded EFEs.
          if (end>node.inter.maxtime) {
            StringBuffer error=new StringBuffer();
            error.append("Tried to set occlusion at [");
            error.append(start);
            error.append("..");
            error.append(end);
            error.append("] for ");
            for (i=0; i<loop.occludedEFEs.length; i++) {
              error.append(loop.occludedEFEs[i]);
              error.append(" ");
            }
            error.append("but maxocc = ");
            error.append(node.inter.maxtime);
            throw new MaxoccException(error.toString());
          }
          // For each occluded EFE, the occlusion timeline is walked run by run: getocc(t) gives
          // the value at t and getoccend() the last time of that run. With start=3, end=10, an
          // UNKNOWN run 3..5 and then a TRUE run 6..20, times 3..5 are set TRUE, then t=6, then
          // t=21 ends the walk.
          for (i=0; i<loop.occludedEFEs.length; i++) {
            NormalFeatureExpression fe=loop.occludedEFEs[i];
            tl=inter.gettl((TimelineFeature)fe.feature,fe.parameters,0);
            int t = start;
            int occend;
            while (t<=end) {
              Truth val=tl.getocc(t);
              occend=tl.getoccend();
              if (val==Truth.UNKNOWN) {
                // The run is clipped at end, so no time outside [start,end] is set.
                tl.setocc(t, occend<end?occend:end, Truth.TRUE);
                changed = true;
              }
              else if (val==Truth.FALSE) {
                // A FALSE occlusion inside a true loop interval is a conflict. The variable's loop
                // is stopped and the details go to standard error before the ProgramError is
                // thrown.
                v.stoploop();

                System.err.println("start: "+start);
                System.err.println("end:   "+end);
                System.err.println("fe:    "+fe);
                System.err.println("time:  "+t);
                System.err.println("occend:"+occend);

                throw new ProgramError("Time "+t+": "+
                    "Occlusion was already false; "+
                    "now we tried to make it true.  "+
                    "Can't happen.");
              }
              t=occend+1;
            }
          }
        }
        else if (truth==Truth.UNKNOWN) {
          // An unknown condition at some binding means this loop must be revisited in a later
          // pass.
          somethingUnknown = true;
        }
      }
    }
    else {
      // v is NOT the last quantifier.
      for (v.initloop(); v.moreloop(); v.steploop()) {
        // For each value of v, the deeper quantifiers are handled recursively and their result
        // codes are folded: any NOTDONE makes this level NOTDONE, and any CHANGES makes it
        // CHANGES.
        int r = propagateLoopOcclusion(node,inter,loop,loopnumber+1);
        if (r==NOTDONE_CHANGES) {
          somethingUnknown = true;
          changed = true;
        }
        else if (r==NOTDONE_NOCHANGES) {
          somethingUnknown = true;
        }
        else if (r==DONE_CHANGES) {
          changed = true;
        }
      }
    }
    // Ends the iteration over v after its loop has run.
    v.stoploop();

    if (somethingUnknown) {
      return changed?NOTDONE_CHANGES:NOTDONE_NOCHANGES;
    }
    else {
      return changed?DONE_CHANGES:DONE_NOCHANGES;
    } 

  }

  /**
   Called by propagateOcclusion.  Handles a simple occlusion on
   <code>tl</code>.  When the condition is false and
   <code>doIntersections</code> is set, times where other occlusions may
   still apply are left alone.
   @return
   <ul>
   <li/><code>DONE_CHANGES</code> iff changed anything and done,
   <li/><code>DONE_NOCHANGES</code> iff no changes but done,
   <li/><code>NOTDONE_CHANGES</code> iff changed anything but not done,
   <li/><code>NOTDONE_NOCHANGES</code> iff didn't change anything and not done,
   <li/><code>NOTDONE_CHANGES_FALSE</code> and
   <code>NOTDONE_NOCHANGES_FALSE</code> likewise, when the occlusion
   should be replaced by one whose condition is false.
   </ul>
   */
  protected int propagateSimpleOcclusion(InterpretationNode node,
                                         Interpretation inter,
                                         Timeline tl,
                                         Occlusion occlusion,
                                         boolean doIntersections,
                                         NormalFeatureExpression fe)
                                         throws NotEvaluableException, 
                                                NegativeTimeException, 
                                                MaxoccException {
    // The three cases of the condition below decide how much of [start,end] can be fixed on tl.
    Truth truth=occlusion.condition.evaluate(inter);
    if (truth==Truth.FALSE) {
      // occ condition is false
      if (!doIntersections) {
        // no range info needed
        tl.setocc(occlusion.start,occlusion.end,Truth.FALSE);
        // Without other occlusions on this timeline, the whole interval is set FALSE and
        // DONE_CHANGES is reported, even if it was already false.
        return DONE_CHANGES;
      }
      // A false condition may only make the fluent non-occluded where no other occlusion for this
      // timeline can apply. Those times are collected into the reused cache map.
      if (cacheIntersectionMap==null) {
        cacheIntersectionMap = new BooleanIntervalMap(inter.maxtime,false);
      } else {
        cacheIntersectionMap.clear();
      }
      // Fills the map with the times in [start,end] where other occlusions of fe may still hold,
      // and reports whether there is any such time.
      boolean intersectionsPossible=node.occdef.addPossibleIntersections
        (fe,occlusion.start,occlusion.end,inter,cacheIntersectionMap);
      if (intersectionsPossible) {
        boolean changed=false;
        int high = occlusion.end;
        int highCut;
        // Walks the map run by run: contains gives the value at end, and getend the last time of
        // that run, clipped to the occlusion end. With [2..9] and possible intersections at 4..6,
        // the runs 2..3 and 7..9 are made FALSE where unknown, and 4..6 is left alone.
        for (int end = occlusion.start; end <= high; end = highCut + 1) {
          boolean value = cacheIntersectionMap.contains(end);
          int stop = cacheIntersectionMap.getend();
          highCut = high < stop ? high : stop;
          if (!value) {
            // no other occlusion may apply here
            int t = end;
            int occend;
            // Within a run, only UNKNOWN stretches of the occlusion timeline are set, each clipped
            // to highCut.
            while (t <= highCut) {
              Truth val=tl.getocc(t);
              occend=tl.getoccend();
              if (val==Truth.UNKNOWN) {
                tl.setocc(t, occend<highCut?occend:highCut, Truth.FALSE);
                changed = true;
              }
              t=occend+1;
            }
          }
        }
        // Times with possible intersections stay open, so the result is NOTDONE. Unless the
        // condition is already LOGICFALSE, the _FALSE codes make the caller store the occlusion
        // with LOGICFALSE.
        if (changed) {
          if (occlusion.condition==LOGICFALSE) {
            return NOTDONE_CHANGES;
          } else {
            return NOTDONE_CHANGES_FALSE;
          }
        }
        else {
          if (occlusion.condition==LOGICFALSE) {
            return NOTDONE_NOCHANGES;
          } else {
            return NOTDONE_NOCHANGES_FALSE;
          }
        }
      } else {
        // When no intersection is possible, every UNKNOWN stretch of [start,end] is set FALSE and
        // the occlusion is done. The result is DONE_NOCHANGES if everything was already known.
        int end = occlusion.start;
        boolean changed = false;
        while (end <= occlusion.end) {
          Truth val=tl.getocc(end);
          int occend=tl.getoccend();
          if (val==Truth.UNKNOWN) {
            tl.setocc(end, occend<occlusion.end?occend:occlusion.end,
                  Truth.FALSE);
            changed = true;
          }
          end=occend+1;
        }
        if (changed) return DONE_CHANGES; else return DONE_NOCHANGES;
      }
    }

    // occ condition is not false.

    else if (truth==Truth.TRUE) {
      // A true condition occludes the whole interval at once.
      tl.setocc(occlusion.start,occlusion.end,truth);
      return DONE_CHANGES;
    }

    else {
      // occ condition is unknown
      Truth state = tl.getocc(occlusion.start);
      // With an unknown condition, the occlusion is done only if the whole interval already lies
      // in one known run, TRUE or FALSE. For example, start=2, end=8 and a FALSE run 0..10 gives
      // DONE_NOCHANGES.
      if (state==Truth.UNKNOWN || tl.getoccend() < occlusion.end) {
        return NOTDONE_NOCHANGES;
      }
      return DONE_NOCHANGES;
    }
  }

  /**
   * Marks as known in <code>occ.impknown</code> the times whose implied
   * occlusion interval is already known for every occluded EFE.
   * Does nothing for variable offsets.
   *
   * <P> Does not change occdef.
   */
  protected void updateImpknown(Interpretation inter,
      OcclusionOffset occ) throws NotWFFException, MaxoccException {
    NormalFeatureExpression[] fes=occ.occludedEFEs;
    NormalFeatureExpression fe;
    Timeline tl;
    int len=fes.length;
    int maxtime=inter.maxtime;
    int t=0;
    int from, to, occend;

    // Variable offsets depend on the time point, so they have no shared from/to and nothing is
    // marked.
    if (occ instanceof OcclusionOffsetVariable) return;
    try {
      // If either offset has several possible values, nothing is marked.
      from=occ.occoffsetfrom.evaluate(inter);
      to=occ.occoffsetto.evaluate(inter);
    }
    catch (MultipleValuesTimeException e) {
      return;
    }
    // Scans 0..maxtime over the runs of impknown, skipping runs that are already known.
    while (t<=maxtime) {
      boolean known=occ.impknown.contains(t);
      int end=occ.impknown.getend();
      if (known) {
        t=end+1;
        continue;
      }
      // Inside an unknown run, t advances to just past the shortest occlusion run among all
      // occluded EFEs. Each step therefore covers times where every EFE's occlusion value is
      // constant.
      for (; t<=end; t=occend+1) {
        boolean allknown=true;
        occend=Integer.MAX_VALUE;
        for (int i=0; i<len; i++) {
          fe=fes[i];
          tl=inter.gettl((TimelineFeature)fe.feature,fe.parameters,0);
          if (tl.getocc(t)==Truth.UNKNOWN) {
            allknown=false;
          }
          int tlend=tl.getoccend();
          if (occend>tlend) occend=tlend;
        }
        // If every EFE's occlusion is known on [t,occend], then each i with i+from>=t and
        // i+to<=occend has its implied interval known. With from=1, to=3, t=5 and occend=12, this
        // marks 4..9; the lower bound is clipped to 0.
        if (allknown && occend>=to) {
          int first=t-from;
          occ.impknown.set(first>0?first:0,occend-to,true);
        }
      }
    }
  }

  /**
   * Dispatches to the propagation method for the kind of offset occlusion.
   * Returns one of DONE_CHANGES, DONE_NOCHANGES, NOTDONE_CHANGES and
   * NOTDONE_NOCHANGES.
   */
  protected int propagateOffsetOcclusion(InterpretationNode node, 
                                         Interpretation inter,
                                         OcclusionOffset occ) 
                                         throws NotEvaluableException, 
                                                MaxoccException {
    // Dispatches on the runtime class; any other OcclusionOffset subclass is a ProgramError.
    if (occ instanceof OcclusionOffsetVariable) {
      return propagateVarOffsetOcclusion(node, inter,
                (OcclusionOffsetVariable) occ);
    }
    else if (occ instanceof OcclusionOffsetConstant) {
      return propagateConstOffsetOcclusion(node, inter,
                (OcclusionOffsetConstant) occ);
    }
    else {
      throw new ProgramError("Unknown occlusion class: "+occ);
    }
  }

  /**
   * Propagates an occlusion with a constant offset.
   * Returns one of DONE_CHANGES, DONE_NOCHANGES, NOTDONE_CHANGES and
   * NOTDONE_NOCHANGES.
   */
  protected int propagateConstOffsetOcclusion(InterpretationNode node, 
                                              Interpretation inter,
                                              OcclusionOffsetConstant occ) 
                                              throws NotEvaluableException, 
                                                     MaxoccException {

    boolean changed;
    Truth occval;
    int i,j,from,to,end,bShift;
    Timeline tl;
    boolean tokUNKNOWN;

    NormalFeatureExpression [] fes=occ.occludedEFEs;
    int len=fes.length;
    NormalFeatureExpression fe;

    Object o;
    changed=false;

    // The time-independent part of the condition is checked first; if it is unknown, nothing can
    // be done yet.
    occval=occ.indepcondition.evaluate(inter);
    if (occval==Truth.UNKNOWN) {
      return NOTDONE_NOCHANGES;
    }
    else if (occval==Truth.FALSE) {
      // A false independent condition rules the occlusion out at every time. All times become
      // known, and each EFE's complex-occlusion counter, if present, is decremented.
      occ.impknown.set(0,inter.maxtime,true);
      for (i=0; i<fes.length; i++) {
        fe=fes[i];
        if ((o=node.occdef.numComplexOccluded.get(fe))!=null) {
          ((Mint)o).dec();
        }
      }
      return DONE_CHANGES;
    }

    try {
      // The B offset shift and the constant offsets are evaluated once. If any of them has several
      // values, the occlusion waits.
      bShift=(occ.Boffset==null?0:occ.Boffset.evaluate(inter));
      from=occ.occoffsetfrom.evaluate(inter);
      to=occ.occoffsetto.evaluate(inter);
    }
    catch (MultipleValuesTimeException e) {
      return NOTDONE_NOCHANGES;
    }

    // tokUNKNOWN stays true only if no condition evaluated to UNKNOWN during the scan; it decides
    // DONE versus NOTDONE at the end.
    tokUNKNOWN=true;
    int maxtime=inter.maxtime;
    // maxendtime is the last i whose occlusion start i+from does not pass maxtime.
    int maxendtime=maxtime-from;
    int mytStop;
    NormalFeatureExpression[] bfes=occ.BEFEs;
    int tpulen= (bfes==null?0:bfes.length);
    // Prefilling impknown lets the scan skip the times whose implied occlusion is already known.
    updateImpknown(inter,occ);
    // timequant is bound to the time being examined while conditions are evaluated. It is reset to
    // -1 before returning or throwing.
    occ.timequant.bind(0);
    i=0;
    // Scans the time points, jumping over known runs of impknown; end is the last time of the
    // current unknown run.
    while (i<=maxendtime) {
      if (occ.impknown.contains(i)) {
        i=occ.impknown.getend()+1;
        continue;
      }
      end=occ.impknown.getend();
      for (; i<=end && i<=maxendtime; i=mytStop) {
        occ.timequant.bind(i);
        // Evaluates the time-dependent condition with the time bound to i.
        occval=occ.depcondition.evaluate(inter);
        if (occval==Truth.UNKNOWN) {
          tokUNKNOWN=false;
        }
        else if (occval != Truth.FALSE) {
          // A non-false condition occludes every EFE on [i+from, i+to]. An interval ending past
          // maxtime raises NotWFFException instead.
          occ.impknown.set(i,true);
          for (int depi=0; depi<len; depi++) {
            fe=fes[depi];
            tl=inter.gettl((TimelineFeature)fe.feature,fe.parameters,0);
            if (i+to>maxtime) {
              occ.timequant.bind(-1);
              throw new NotWFFException("Causal constraint implies "+
                                        "occlusion at time "+(i+to)+",\nwhich is "+
                                        "after the calculated latest timepoint "+
                                        "of occlusion.\n"+
                                        "Maybe the dependency laws are not "+
                                        "stratified?\n"+
                                        occ);
            }
            tl.setocc(i+from,i+to,Truth.TRUE);
          }
          changed=true;
        }
        else {
          // A false condition settles time i without touching any timeline.
          occ.impknown.set(i,true);
          changed=true;
        }
        // When there are B-EFEs and i is not at the run end, mytStop becomes the first time after
        // i at which some B-EFE's value may change, capped at end+1. With bShift=1, i=4 and a
        // value run at time 5 ending at 8, j=8, so times 5..7 see the same B values.
        if (bfes!=null && i!=end) {
          // skip ahead while the values the B condition depends on stay the same
          mytStop=end+1;
          for (int epuNr=0; epuNr<tpulen; epuNr++) {
            fe=bfes[epuNr];
            if ((tl=inter.gettl((TimelineFeature)fe.feature,
                                fe.parameters,-5911))==null) {
              occ.timequant.bind(-1);
              throw new ProgramError("Nested fluent or non-timeline fluent, "+
                                     "can't happen due to the code in "+
                                     "OcclusionOffset.get(): "+fe);
            }
            // A B-EFE read past maxtime puts no limit on the block.
            if (i+bShift<=maxtime) {
              tl.getval(i+bShift);
              j=tl.getvalend()+1-bShift;
              if (mytStop>j) mytStop=j;
            }
          }
        }
        else {
          mytStop=i+1;
        }
        // The block i+1..mytStop-1 is decided by one evaluation of Bcondition at its first time.
        // FALSE marks the whole block known, UNKNOWN leaves it unmarked for a later pass, and TRUE
        // is treated as an internal error. In every non-throwing case, the loop continues at
        // mytStop.
        if (++i<mytStop) {
          occ.timequant.bind(i);
          occval=occ.Bcondition.evaluate(inter);
          if (occval==Truth.UNKNOWN) {
            tokUNKNOWN=false;
            continue;
          }
          else if (occval!=Truth.FALSE) {
            occ.timequant.bind(-1);
            throw new ProgramError("Can't be true");
          }
          changed=true;
          occ.impknown.set(i,mytStop-1,true);
        }

      }
    }
    occ.timequant.bind(-1);
    // Once every time is settled, the occlusion is done and each EFE's complex-occlusion counter
    // is decremented.
    if (tokUNKNOWN) {
      for (i=0; i<fes.length; i++) {
        fe=fes[i];
        if ((o=node.occdef.numComplexOccluded.get(fe))!=null) {
          ((Mint)o).dec();
        }
      }
      return (changed?DONE_CHANGES:DONE_NOCHANGES);
    }
    else return (changed?NOTDONE_CHANGES:NOTDONE_NOCHANGES);
  }

  /**
   * Propagates an occlusion whose offsets are evaluated at each time point.
   * Returns one of DONE_CHANGES, DONE_NOCHANGES, NOTDONE_CHANGES and
   * NOTDONE_NOCHANGES.
   */
  protected int propagateVarOffsetOcclusion(InterpretationNode node, 
                                            Interpretation inter,
                                            OcclusionOffsetVariable occ) 
                                            throws NotEvaluableException, 
                                                   MaxoccException {
    boolean changed;
    Truth occval;
    int i,j,from,to,end,bShift;
    Timeline tl;
    boolean tokUNKNOWN;

    NormalFeatureExpression [] fes=occ.occludedEFEs;
    int len=fes.length;
    NormalFeatureExpression fe;

    Object o;
    changed=false;

    // The independent condition is handled the same way as for constant offsets.
    occval=occ.indepcondition.evaluate(inter);
    if (occval==Truth.UNKNOWN) {
      return NOTDONE_NOCHANGES;
    }
    else if (occval==Truth.FALSE) {
      occ.impknown.set(0,inter.maxtime,true);
      for (i=0; i<fes.length; i++) {
        fe=fes[i];
        if ((o=node.occdef.numComplexOccluded.get(fe))!=null) {
          ((Mint)o).dec();
        }
      }
      return DONE_CHANGES;
    }

    try {
      // Only the B shift is evaluated once here. from and to are evaluated per time point, because
      // they are evaluated with the time bound.
      bShift=(occ.Boffset==null?0:occ.Boffset.evaluate(inter));
    }
    catch (MultipleValuesTimeException e) {
      return NOTDONE_NOCHANGES;
    }

    tokUNKNOWN=true;
    int maxtime=inter.maxtime;
    // Without a fixed from, the scan runs to maxtime, and each interval is checked against maxtime
    // separately.
    int maxendtime=maxtime;
    int mytStop;
    NormalFeatureExpression[] bfes=occ.BEFEs;
    int tpulen= (bfes==null?0:bfes.length);
    updateImpknown(inter,occ);
    occ.timequant.bind(0);
    i=0;
    while (i<=maxendtime) {
      if (occ.impknown.contains(i)) {
        i=occ.impknown.getend()+1;
        continue;
      }
      end=occ.impknown.getend();
      // Unlike the constant case, this inner loop has no maxendtime bound of its own.
      for (; i<=end; i=mytStop) {
        occ.timequant.bind(i);
        occval=occ.depcondition.evaluate(inter);
        if (occval==Truth.UNKNOWN) {
          tokUNKNOWN=false;
        }
        else if (occval == Truth.FALSE) {
          // A false condition settles time i without occluding anything.
          changed=true;
          occ.impknown.set(i,true);
        }
        else try {
          // from and to are evaluated with timequant bound to i; when both offsets are the same
          // expression object, it is evaluated only once.
          from=occ.occoffsetfrom.evaluate(inter);
          to=(occ.occoffsetfrom==occ.occoffsetto?from:occ.occoffsetto.evaluate(inter));
          int depi;
          for (depi=0; depi<len; depi++) {
            fe=fes[depi];
            tl=inter.gettl((TimelineFeature)fe.feature,fe.parameters,0);
            if (i+to>maxtime) {
              occ.timequant.bind(-1);
              throw new NotWFFException("Causal constraint implies "+
                                        "occlusion at time "+(i+to)+",\nwhich is "+
                                        "after the calculated latest timepoint "+
                                        "of occlusion.\n"+
                                        "Maybe the dependency laws are not "+
                                        "stratified?\n"+
                                        occ);
            }
            // Occludes each EFE on [i+from, i+to]. If either offset had several values, the catch
            // below leaves i unmarked for a later pass.
            tl.setocc(i+from,i+to,Truth.TRUE);
          }
          occ.impknown.set(i,true);
          changed=true;
        }
        catch (MultipleValuesTimeException e) {
          // from or to has several possible values here
          tokUNKNOWN=false;
        }
        // Blocks are bounded by the B-EFE value runs as in the constant case, but here each block
        // is decided with depcondition.
        if (bfes!=null && i!=end) {
          // skip ahead while the values the condition depends on stay the same
          mytStop=end+1;
          for (int epuNr=0; epuNr<tpulen; epuNr++) {
            fe=bfes[epuNr];
            if ((tl=inter.gettl((TimelineFeature)fe.feature,
                                fe.parameters,-6011))==null){
              occ.timequant.bind(-1);
              throw new ProgramError("Nested fluent, can't happen: "+fe);
            }
            if (i+bShift<=maxtime) {
              tl.getval(i+bShift);
              j=tl.getvalend()+1-bShift;
              if (mytStop>j) mytStop=j;
            }
          }
        }
        else {
          mytStop=i+1;
        }
        // The block is checked with depcondition at its first time; only FALSE or UNKNOWN are
        // accepted.
        if (++i<mytStop) {
          occ.timequant.bind(i);
          occval=occ.depcondition.evaluate(inter);
          if (occval==Truth.UNKNOWN) {
            tokUNKNOWN=false;
            continue;
          }
          else if (occval!=Truth.FALSE) {
            occ.timequant.bind(-1);
            throw new ProgramError("Can't be true");
          }
          changed=true;
          occ.impknown.set(i,mytStop-1,true);
        }

      }
    }
    occ.timequant.bind(-1);
    // The occlusion is done only when no time point was left unknown. In that case, the EFEs'
    // complex-occlusion counters are decremented.
    if (tokUNKNOWN) {
      for (i=0; i<fes.length; i++) {
        fe=fes[i];
        if ((o=node.occdef.numComplexOccluded.get(fe))!=null) {
          ((Mint)o).dec();
        }
      }
      return (changed?DONE_CHANGES:DONE_NOCHANGES);
    }
    else return (changed?NOTDONE_CHANGES:NOTDONE_NOCHANGES);

  }

  /**
   Deals with occlusion: propagates the simple, offset and loop occlusions
   of the node's occlusion definition, removing those that are fully dealt
   with.  Returns <code>true</code> iff anything changed.
   */
  public boolean propagateOcclusion(InterpretationNode node, StatusInfo status) 
                                       throws NotEvaluableException, 
                                              StoppedException, 
                                              MaxoccException {
    // With no occlusion definition, there is nothing to propagate.
    if(node.occdef==null){
      return false;
    }
    Interpretation inter=node.inter;
    boolean changed=false;

    int i;
    NormalFeatureExpression fe;
    Timeline tl;
    Occlusion S;

    // constOccluded maps each timeline index to its list of simple occlusions. termOccluded holds
    // other occlusions per index and is used here only to decide doNC below.
    EFEMap constOccluded=node.occdef.constOccluded;
    EFEMap termOccluded=node.occdef.termOccluded;
    NormalFeatureExpression [] timelineEFEs=
      inter.context.IndexTimelineEFEs;
    int index;
    ArrayOcc myFSO;
    Object[] mappingSO=constOccluded.mapping;
    Object[] mappingCO=termOccluded.mapping;
    int len;
    // Only the first maxOccludable timelines take part in occlusion.
    int max=inter.context.maxOccludable;
    Timeline[] sptimelines=((TimelineInterpretation)inter).timelines;

    // Evaluate any time expressions to time that aren't already.
    changed|=node.occdef.tryEvaluatingTime(inter);

    // simple occlusions.
    for (index=0; index<max; index++) {
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      } 
      tl=sptimelines[index];
      // Occludable indices are expected to hold occlusion timelines; a FunctionTimeline here is an
      // internal error.
      if (tl instanceof FunctionTimeline) {
        throw new ProgramError("Can't happen");
      }
      // Fully known timelines need no occlusion work.
      if (tl.isAllknown()) {
        continue;
      }
      myFSO=(ArrayOcc)(mappingSO[index]);
      len=myFSO.size();
      if (len==0) {
        continue;
      }
      // doNC is true when this timeline also has term occlusions or a complex-occlusion counter.
      // In that case, false simple occlusions must leave the times of possible intersections open.
      Mint usedNC=(Mint)node.occdef.numComplexOccluded.mapping[index];
      fe=timelineEFEs[index];
      boolean doNC=
        mappingCO[index]!=null
        || usedNC!=null
        ;

      i=0;
      // After a remove, i is kept and len is reduced, so the list's next entry is handled at the
      // same index; the NOTDONE codes advance i instead.
      while (i<len) {
        S=myFSO.get(i);

        switch (propagateSimpleOcclusion(node,inter,tl,S,doNC,fe)){
          case DONE_NOCHANGES:
            myFSO.remove(i);
            len--;
            continue;
          case DONE_CHANGES:
            changed=true;
            myFSO.remove(i);
            len--;
            continue;
          case NOTDONE_NOCHANGES:
            i++;
            continue;
          case NOTDONE_CHANGES:
            changed=true;
            i++;
            continue;
          case NOTDONE_NOCHANGES_FALSE:
            // The entry is kept, but its condition is replaced by LOGICFALSE.
            myFSO.put(i,
                      new Occlusion(S.start,
                                    S.end,
                                    LOGICFALSE));
            ++i;
            continue;
          case NOTDONE_CHANGES_FALSE:
            myFSO.put(i,
                      new Occlusion(S.start,
                                    S.end,
                                    LOGICFALSE));
            ++i;
            changed=true;
            continue;
        }

      } // while i<len
    }

    // offset occlusions.
    ArrayOO myFOO=node.occdef.offsetOccluded;
    // Offset occlusions follow the same remove-or-advance scheme. Occlusion they set is seen by
    // the simple occlusions only in a later pass of propagate().
    i=0;
    len=node.occdef.offsetOccluded.size();
    while (i<len) {
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      OcclusionOffset ro=myFOO.get(i);
      switch (propagateOffsetOcclusion(node,inter,ro)) {
        case DONE_NOCHANGES:
          myFOO.remove(i);
          len--;
          continue;
        case DONE_CHANGES:
          changed=true;
          myFOO.remove(i);
          len--;
          continue;
        case NOTDONE_NOCHANGES:
          i++;
          continue;
        case NOTDONE_CHANGES:
          changed=true;
          i++;
          continue;
      }
    }

    // loop occlusions.
    ArrayOL myFLO=node.occdef.loopOccluded;
    // Loop occlusions start their recursion at quantifier 0.
    len=myFLO.size();
    i=0;
    while (i<len) {
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }
      switch (propagateLoopOcclusion(node,inter,myFLO.get(i),0)) {

        case DONE_NOCHANGES:
          myFLO.remove(i);
          len--;
          continue;
        case DONE_CHANGES:
          changed=true;
          myFLO.remove(i);
          len--;
          continue;
        case NOTDONE_NOCHANGES:
          i++;
          continue;
        case NOTDONE_CHANGES:
          changed=true;
          i++;
          continue;

      }
    }

    return changed;
  }

  /**
   Propagates that a fluent does not change where it is not occluded;
   durational fluents take their default value there.
   Timelines that are already all known are skipped.
   Returns <code>true</code> iff the interpretation has changed.
   */
  public boolean propagateNoChange(InterpretationNode node, StatusInfo status) 
                                      throws ContradictionException, 
                                             NegativeTimeException, 
                                             StoppedException {
    int t;
    boolean changed=false;
    Value val;

    // If there are no occludable timelines, there is nothing to do.
    if (node.inter.context.maxOccludable==0) return false;

    Interpretation inter=node.inter;

    int maxtime=inter.maxtime;
    Truth val1;
    Truth UNKNOWN=Truth.UNKNOWN;
    Truth FALSE=Truth.FALSE;

    int index;
    for (index=0;index<inter.context.maxOccludable;index++) {
      if (status!=null && status.isStopping()) {
        throw new StoppedException();
      }

      Timeline timeline=((TimelineInterpretation)inter).timelines[index];

      // Function timelines and fully known timelines are skipped.
      if(timeline instanceof FunctionTimeline)
        continue;

      if(timeline.isAllknown())
        continue;

      // Durational fluents take their default value wherever occlusion is FALSE.
      if(timeline.getEFE().getFeature().isDurational()){
        val=timeline.getEFE().getFeature().getDurationalDefault();
        boolean allknown=true;
        int grrelt;
        // Walks the occlusion runs; grrelt is the last time of the run at t.
        for(t=0; t<=maxtime; t=grrelt+1){
          val1=timeline.getocc(t);
          grrelt=timeline.getoccend();
          // A non-occluded run is restricted to the default. This is skipped only when the value
          // at t is already just the default and that value run covers the whole occlusion run.
          if(val1==FALSE){
            // not occluded: the fluent has its default value
            if(timeline.getval(t).onlyindex() !=
               val.getindex(timeline.getEFE().getFeature().getDomain())
               ||
               timeline.getvalend()<grrelt){
              changed |=timeline.restrict(t,grrelt,val, true);
            }
          }
          else if(val1==UNKNOWN){
            allknown=false;
          }
        }
        // If no occlusion run was UNKNOWN, the timeline is complete. It is marked all known, and
        // its index is removed from the occlusion definition.
        if (allknown) {
          timeline.setAllknown(true);
          node.occdef.remove(index);
        }
      }
      else {
        // Non-durational fluents are inertial: inside a stretch of FALSE occlusion the value
        // cannot change, so the intersection of its values over the stretch is written back.
        // deterministic means the walk is inside such a stretch.
        boolean alldeter=true, deterministic=false;
        boolean firstInIntersection = false;
        // start: first time of the current non-occluded stretch (one before
        // the first non-occluded time point)
        int start=0, ts=-1, endovl=-1, occend=-1;
        // grr accumulates the value set of the current stretch. ts is the start of the current
        // value run, endovl is its end, and occend is the end of the current occlusion run.
        ValueSet grr=null;
        Truth o;
        // Each step ends at the nearer of the current value-run end and occlusion-run end, so both
        // stay constant within a step.
        for(t=0; t<=maxtime; t=Math.min(occend+1,endovl+1)){
          // A new value run starts at t.
          if(t>endovl){
            ts=t;
            // Inside a stretch that still covers t, the new value run is intersected into grr. An
            // empty result means the fluent changed without occlusion, which is a contradiction.
            if(deterministic && occend>=t){
              // firstInIntersection tells whether grr already holds an intersection computed here.
              // If so, it is narrowed with intersect; otherwise a new set is taken with
              // intersection and the flag is set.
              if(firstInIntersection){
                grr.intersect(timeline.getval(t));
                if(grr.empty())
                  throw new GenericContradictionException
                    ("Change without occlusion somewhere between time "+
                     (start==0?0:start-1)+" and time "+t+" for "+
                     timeline.getEFE());
              }
              else{
                firstInIntersection = true;
                grr=grr.intersection(timeline.getval(t));
                if(grr.empty())
                  throw new GenericContradictionException
                    ("Change without occlusion at time "+t+" for "+
                     timeline.getEFE());
              }
              endovl=timeline.getvalend();
            }
            else{
              // Outside a stretch, only the value run's end is read.
              timeline.getval(t);
              endovl=timeline.getvalend();
            }
          }
          // A new occlusion run starts at t.
          if(occend<t){
            o=timeline.getocc(t);
            occend=timeline.getoccend();
            // A single UNKNOWN occlusion run is enough to keep the timeline from being marked all
            // known.
            if(alldeter && o==UNKNOWN)
              alldeter = false;
            // The stretch ends at t. If an intersection was taken, grr is written to [start, t-1].
            if(deterministic && o!=FALSE){
              deterministic=false;
              if(firstInIntersection){
                timeline.setval(start, t-1, grr);
                changed=true;
              }
              // After a stretch ends, the timeline stays fully determined only if the stretch
              // collapsed to a single value.
              alldeter&=grr.singleton();
            }
            else if(!deterministic && o==FALSE){
              // If a value run also begins at t, grr starts as val(t-1)∩val(t); otherwise val(t)
              // lies in the same run as val(t-1). For example, FALSE occlusion from 5 to 9 with a
              // new value run at 5 gives start=4 and grr=val(4)∩val(5), written to 4..9 when
              // occlusion turns non-false at 10.
              start=(t==0?0:t-1);
              deterministic=true;
              if(ts==t && t!=0){
                grr=timeline.getval(t-1).intersection
                    (timeline.getval(t));
                firstInIntersection = true;
                if(grr.empty())
                  throw new GenericContradictionException
                    ("Change without occlusion at time "+t+" for "+
                     timeline.getEFE());
              }
              else{
                grr=timeline.getval(t);
                firstInIntersection = false;
              }
            }
          }
        }
        // A stretch still open at the end of the walk is closed the same way, up to t-1, and its
        // singleton check decides alldeter.
        if (deterministic) {
          if (alldeter) {
            alldeter = grr.singleton();
          }
          if (firstInIntersection) {
            timeline.setval(start, t-1, grr);
            changed=true;
          }
        }
        // A fully determined timeline is marked all known and dropped from the occlusion
        // definition.
        if(alldeter){
          timeline.setAllknown(true);
          node.occdef.remove(index);
        }
      }
    }
    return changed;
  }
}
