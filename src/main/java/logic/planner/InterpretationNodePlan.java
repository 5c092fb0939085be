/*
 * Holds the constraints of one planner search node, sorting a scenario's constraints into four
 * lists: ordinary constraints, time-quantified constraints, LimitedQuantified ones (universal time
 * quantifications with fixed nonnegative offsets) and LimitedSimple ones (formulas whose time
 * terms are all numerals). The scenario constructor does this sorting once, and the second
 * constructor takes lists that are already sorted. deepclone and getChild use the copy
 * constructor, so a child gets its own constraint arrays before a split option is applied to it.
 * Each boolean flag array is parallel to its list and starts all false whenever a node is built.
 */
package logic.planner;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import logic.container.ArrayConstraint;
import logic.container.ArrayTQConstraint;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;
import logic.scenario.TimeQuantifiedConstraint;

/**
     * <code>InterpretationNodePlan</code> uses lists of constraints.
     */
public class InterpretationNodePlan
    extends logic.reasoning.InterpretationNode
    implements logic.base.Constants
{
    public final ArrayConstraint constraints;
    public final ArrayTQConstraint tqconstraints; 
    /**
     * formulaString casts every entry to LimitedQuantified.
     */
    public final List limitedconstraints;
    /**
     * One flag per entry of limitedconstraints, at the same index; every constructor allocates it
     * fresh, so flags are never carried over from another node.
     */
    public final boolean [] lcapplied;
    /**
     * Entries are LimitedSimple objects; formulaString does not print them.
     */
    public final List lsconstraints;
    public final boolean [] lsapplied;
    public InterpretationNode getSimilarNodeForInterpretation(
        Interpretation interpretation)
    {
        // Always throws, so a node of this type cannot be derived from an interpretation this way.
        throw new util.ProgramError("Not implemented");
    }
    public InterpretationNode deepclone(){return new InterpretationNodePlan(this);}
    /**
     * Counts only the ordinary and time-quantified lists; the two limited lists are not included.
     */
    public int numConstraints(){return constraints.size() + tqconstraints.size();}
    public InterpretationNode getChild(int option)
        throws logic.base.ContradictionException
    {
	// The split option is applied to a deep copy, so this node's own lists stay unchanged; a
	// ContradictionException from apply propagates to the caller.
	InterpretationNode ret = deepclone();
	split.instantiate(option).apply(ret);
	// The child is returned with no split chosen.
	ret.split = null;
	return ret;
    }
    public String formulaString(boolean detailed)
    {
	StringBuffer r = new StringBuffer();
	int csize = constraints.size();
	int tsize = tqconstraints.size();
	int lcsize = limitedconstraints.size();
	for(int i = 0; i < csize; ++i)
	    r.append(constraints.get(i).scenarioString(detailed)).append("\n");
	for(int i = 0; i < tsize; ++i)
	    r.append(tqconstraints.get(i).scenarioStringWithTime(detailed))
		.append("\n");
	for(int i = 0; i < lcsize; ++i){
           r.append(
              ((LimitedQuantified) limitedconstraints.get(i))
                .scenarioString(detailed))
            .append("\n");	    
	}
	r.append("\n")
	    .append(occdef == null ?
		    "No features are occluded" :
		    occdef.toString(detailed));
	return r.toString();
    }
    public void writeInterpretation(DataOutputStream bufferedOutput,
				    boolean indocument)
	throws java.io.IOException
    {
	// Only the ordinary and time-quantified lists are written, in their toString forms, followed
	// by the non-detailed occlusion text.
	bufferedOutput.writeBytes(constraints.toString());
	bufferedOutput.writeBytes("\n");
	bufferedOutput.writeBytes(tqconstraints.toString());
	bufferedOutput.writeBytes("\n");
	bufferedOutput.writeBytes(occdef == null ?
				  "No features are occluded" :
				  occdef.toString(false));
    }
    public void addConstraint(logic.base.InternalFormula i)
    { 
	// kind UNIVERSAL: forall
	if(i instanceof logic.base.InternalQuantified &&
	   ((logic.base.InternalQuantified) i).getKind() == UNIVERSAL &&
	   ((logic.base.InternalQuantified) i).getVariable() instanceof
	   logic.time.TemporalVariable){
	    // A universal formula over a temporal variable becomes a TimeQuantifiedConstraint bounded
	    // by inter.maxtime, and any other formula becomes a plain Constraint; unlike the
	    // constructor, this never produces a limited constraint.
	    tqconstraints.add(new logic.scenario.TimeQuantifiedConstraint(
		(logic.base.InternalQuantified) i,inter.maxtime));
	}
	else
	    constraints.add(new logic.scenario.Constraint(i));
    }
    public InterpretationNodePlan(ScenarioContext context,
				  InternalScenario scenario, 
				  OcclusionDefinition occdef)
	throws logic.base.NotWFFException
    {
	super(context, scenario, occdef);
	constraints = new ArrayConstraint();
	tqconstraints = new ArrayTQConstraint();
	limitedconstraints = new ArrayList();
	lsconstraints = new ArrayList();
	int nt = scenario.tqconstraints.size();
        for(int i = 0; i < nt; ++i){
           // A time-quantified constraint whose body uses only fixed offsets from its variable
           // becomes a LimitedQuantified; otherwise a new TimeQuantifiedConstraint built from it
           // goes into tqconstraints.
           LimitedQuantified lq=
              LimitedQuantified.find(
                 scenario.tqconstraints.get(i).getCompleteFormula(),context);
	   if (lq==null)
              tqconstraints.add(
                 new TimeQuantifiedConstraint(scenario.tqconstraints.get(i)));	           
	   else
              limitedconstraints.add(lq);
        }	    
	int nc = scenario.constraints.size();
        for(int i = 0; i < nc; ++i){
           // Every formula whose time terms are all numerals becomes a LimitedSimple; only
           // constraints with some other time term stay in constraints, and they are added without
           // copying.
           LimitedSimple ls=
              LimitedSimple.find(
                 scenario.constraints.get(i).getFormula(),context);
	   if (ls==null)
              constraints.add(scenario.constraints.get(i));
	   else
              lsconstraints.add(ls);
        }
        // The flag arrays can only be sized after both limited lists are filled.
        lcapplied=new boolean[limitedconstraints.size()];
        lsapplied=new boolean[lsconstraints.size()];	    
    }
    public InterpretationNodePlan(
	ScenarioContext context,
	InternalScenario scenario, 
	OcclusionDefinition occdef,
	ArrayConstraint constraints,
	ArrayTQConstraint tqconstraints, List limitedconstraints, List lscon,
	Interpretation inter)
	throws logic.base.NotWFFException
    {
	super(context, scenario, occdef,inter);
	// A non-empty array is copied, while an empty one is shared with the caller; both limited
	// lists are shared exactly as given.
	this.constraints = (constraints.size() == 0 ?
			    constraints : new ArrayConstraint(constraints));
	this.tqconstraints = (tqconstraints.size() == 0 ?
			      tqconstraints :
			      new ArrayTQConstraint(tqconstraints));
        this.limitedconstraints = limitedconstraints;
        this.lsconstraints = lscon;	    
        lcapplied = new boolean[limitedconstraints.size()];
        lsapplied = new boolean[lscon.size()];		      
	// Each time-quantified constraint is replaced by its plan clone for context.maxtime, and one
	// line is printed to standard output per entry.
	for(int i = tqconstraints.size() - 1; i >= 0; --i){
System.out.println("Cloning tqconstraint");
	    this.tqconstraints.put(i,this.tqconstraints.get(i).getPlanClone(
		context.maxtime));
	}
    }
    protected InterpretationNodePlan(InterpretationNodePlan x)
    {
	super(x);
	// The lists are copied shallowly, so limited constraint objects are shared with x, while each
	// time-quantified constraint is replaced below by a new one built from it.
	constraints = new ArrayConstraint(x.constraints);
	tqconstraints = new ArrayTQConstraint(x.tqconstraints);
        limitedconstraints = new ArrayList(x.limitedconstraints);
        lcapplied=new boolean[limitedconstraints.size()];	
        lsconstraints = new ArrayList(x.lsconstraints);
        lsapplied=new boolean[lsconstraints.size()];		
    	for(int i = tqconstraints.size() - 1; i >= 0; --i){
	    tqconstraints.put(i,new TimeQuantifiedConstraint(tqconstraints.get(i)));
	}
}
    }
