/*
 * Keeps, for each timeline entry index, the ValueSet of values still possible for it. Successor
 * and copy states share the set objects of entries below maxOccludable and reset the later,
 * semidynamic entries to their full domain set. Because sets are shared between states, restrict
 * always replaces a set with a modified clone instead of changing the shared object. Equality
 * looks only at the occludable range. canonicalsets, indexed by feature and then by value index,
 * supplies ready-made sets for setval by index and is shared, never copied, between states.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.scenario.ScenarioContext;
import logic.value.Value;
import logic.value.ValueSet;

import util.ProgramError;

public class SetState extends AbstractState {
    final ValueSet[] sets;
    /**
     * Boundary index: entries [0, maxOccludable) carry over to successors, while [maxOccludable,
     * numEFEs) are semidynamic and get reset.
     */
    final int maxOccludable;
    final int numEFEs;
    /**
     * Indexed by featureindices[entry] and then by value index; setval(int,int) stores these
     * objects directly.
     */
    public final ValueSet[][] canonicalsets; // do not modify
    
    public AbstractState cloneWithoutOcclusion() {
	return new SetState(this);
    }
    
    public AbstractState makeSuccessor() {
    	return new SetState(this);
    }

    public void makeSuccessorOf(AbstractState a) {
	// Occludable entries are taken from a by reference; this state's own semidynamic entries are
	// handled below rather than copied from a.
	System.arraycopy(((SetState)a).sets, 0, sets, 0, maxOccludable);
	// semidynamic entries that aren't already full are reset to the full set
	for(int i = maxOccludable; i < numEFEs; i++)
	    if(!sets[i].full()) sets[i] = sets[i].getDomain().getSet(true);
    }

    public ValueSet getval(int index) {return sets[index]; }
    
    public Value getonlyval(int index) {return sets[index].onlyvalue(); }
    
    public int getonlyvalindex(int index) {return sets[index].onlyindex(); }

    public Truth getocc(int index) {
	System.out.println("SetState.getocc() shouldn't be called!");
	return Truth.TRUE;
    }
	
    public boolean restrict(int index, ValueSet vs) throws ContradictionException {
	// If the current set already lies within vs, intersecting would change nothing, so false means
	// no change. Otherwise a clone is intersected, so other states sharing the old set keep it.
	if(sets[index].subset(vs)) return false;
	else {System.out.println("Warning:  Does this work?  1");  sets[index] = (ValueSet) sets[index].clone();  sets[index].intersect(vs);  return true; }
    }
    
    public boolean restrict(int index, Value v, boolean positive) throws ContradictionException {
	if(positive) {
	    if(sets[index].contains(v)) {
		// Containing v while being a singleton means the set is exactly {v}, so nothing changes.
		// For example, {a,b,c} restricted to b becomes a fresh {b} and returns true.
		if(sets[index].singleton()) return false;
		sets[index] = (ValueSet) sets[index].clone();
		sets[index].clear();
		sets[index].add(v);
		return true;
	    }
	    else {
		// v is already excluded, so requiring it is a contradiction.
		throw new GenericContradictionException("Contradiction in " + this + 
		               ": Old valueset " + sets[index] + ", tried to restrict to " + v);
	    }
	}
	else {
	    if(sets[index].contains(v)) {
		// Removing the only remaining value would leave nothing possible. For example, {b} with !b
		// throws, while {a,b} with !b gives a fresh {a}.
		if(sets[index].singleton()) throw new GenericContradictionException("Contradiction in " + this + 
		       				           ": Old valueset " + sets[index] + ", tried to restrict to !" + v);
		sets[index] = (ValueSet) sets[index].clone();
		sets[index].remove(v);
		return true;
	    }
	    else return false;
	}
    }
    
    public void setval(int index, ValueSet vs) { sets[index] = vs; }
    
    /**
     * For example, valueindex 1 for entry 5 stores canonicalsets[featureindices[5]][1], a shared
     * canonical object.
     */
    public void setval(int index, int valueindex) { sets[index] = canonicalsets[featureindices[index]][valueindex]; }
    
    public void setocc(int index, Truth occ) {
	System.out.println("SetState.setocc() shouldn't be called!");
	throw new ProgramError("SetState.setocc() shouldn't be called!");
    }
    
    public boolean equals(Object o) {
	if(!(o instanceof SetState)) return false;
	SetState s = (SetState)o;
	// Semidynamic entries are ignored, so two states that differ only there are equal.
	for(int i = 0; i < maxOccludable; i++)
	    if(!sets[i].equals(s.sets[i])) return false;
	return true;
    }
    
    public boolean equalsModuloSemidynamic(AbstractState a) {
	// Same comparison as equals, but the cast throws ClassCastException for a non-SetState
	// argument instead of returning false.
	SetState s = (SetState)a;
	for(int i = 0; i < maxOccludable; i++)
	    if(!sets[i].equals(s.sets[i])) return false;
	return true;
    }
    
    public boolean appendSingleString(int i, StringBuffer sb, boolean started) {
	return appendSingleString(i, sb, started, sets[i]);
    }

    public void canonicalize(CanonicalSets cs) {
	for(int c = 0; c < sets.length; c++)
	    sets[c] = cs.canonicalize(featureindices[c], sets[c]);
    }
    
    public void canonicalizeIncludingFull(CanonicalSets cs) {
	for(int c = 0; c < sets.length; c++)
	    sets[c] = cs.canonicalizeIncludingFull(featureindices[c], sets[c]);
    }
    
    public void canonicalizeSemidynamic(CanonicalSets cs) {
	// Only the semidynamic range is replaced; occludable entries keep their current objects.
	for(int c = maxOccludable; c < sets.length; c++)
	    sets[c] = cs.canonicalize(featureindices[c], sets[c]);
    }
    
    public SetState(ScenarioContext sc, byte[] feats, TimelineFeature[] fs, ValueSet[][] fulls) {
	super(feats, fs);
	numEFEs = sc.numTimelineEFEs;
	sets = new ValueSet[numEFEs];
	maxOccludable = sc.maxOccludable;
	canonicalsets = fulls;
	int size = sc.Features.size();
	// Each timeline feature owns slots offset to offset+maxoffset-1, and each starts as the full
	// domain set. For example, offset 4 and maxoffset 3 fill slots 4, 5 and 6. Slots that no
	// timeline feature covers stay null.
	for (int i=0; i<size; i++) {
	    if (!(sc.Features.get(i) instanceof TimelineFeature)) continue;
	    TimelineFeature mf = (TimelineFeature)sc.Features.get(i);
	    for (int j=0; j<mf.maxoffset; ++j) {
		sets[mf.offset + j] = mf.getDomain().getSet(true);
	    }
	}
    }
    
    public SetState(ScenarioContext sc, byte[] feats, TimelineFeature[] fs, ValueSet[][] fulls, boolean obughack) {
	super(feats, fs);
	numEFEs = sc.numTimelineEFEs;
	sets = new ValueSet[numEFEs];
	maxOccludable = sc.maxOccludable;
	canonicalsets = fulls;
	// When obughack is false, no slot is filled and every entry stays null.
	if(obughack) {
           for (int i=0; i<sc.Features.size(); i++) {
               if (!(sc.Features.get(i) instanceof TimelineFeature)) continue;
               TimelineFeature mf = (TimelineFeature)sc.Features.get(i);
               for (int j=0; j<mf.maxoffset; ++j) {
                   sets[mf.offset + j] = mf.getDomain().getSet(true);
               }
           }
	}

    }
    
    public SetState(SetState s) {
	super(s.featureindices, s.features);
	numEFEs = s.numEFEs;
	maxOccludable = s.maxOccludable;
	sets = new ValueSet[numEFEs];
	canonicalsets = s.canonicalsets;
	// Occludable sets are shared by reference with s, which is why restrict clones a set before
	// changing it.
	System.arraycopy(s.sets, 0, sets, 0, maxOccludable);
	for(int i = maxOccludable; i < numEFEs; i++)
	    sets[i] = s.sets[i].getDomain().getSet(true);
    }
    
    public SetState(SetState s, boolean allsemidynamic) {
	super(s.featureindices, s.features);
	numEFEs = s.numEFEs;
	maxOccludable = s.maxOccludable;
	sets = new ValueSet[numEFEs];
	canonicalsets = s.canonicalsets;
	System.arraycopy(s.sets, 0, sets, 0, maxOccludable);
	// With allsemidynamic false, the semidynamic slots stay null rather than being reset.
	if(allsemidynamic)
	    for(int i = maxOccludable; i < numEFEs; i++) {
		sets[i] = s.sets[i].getDomain().getSet(true);
	    }
    }
    
}
