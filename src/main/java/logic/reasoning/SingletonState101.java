/*
 * Specializes the packed singleton state for layouts with no short run. Every entry at or above
 * maxBits is read and written in byteindices at index-maxShort, which lands on the right slot only
 * when maxShort equals maxBits. The default semidynamic values are a byte array of 2s, one per
 * entry from maxOccludable to numEFEs. They are written over the tail of byteindices whenever a
 * copy or successor is made.
 */
package logic.reasoning;

import logic.value.Value;
import logic.value.ValueSet;

// Singleton state without short-indexed entries
public class SingletonState101 extends SingletonState {
   private final byte[] canonicalSemidynamic;
    
   public void setDefaultSemidynamic() {
        // For example, maxShort 10, maxOccludable 14 and numEFEs 17 give a byteindices length of
        // 7, and 2 is written into positions 4 to 6.
        if (byteindices != null) System.arraycopy(canonicalSemidynamic, 0, byteindices, maxOccludable - maxShort, canonicalSemidynamic.length);
    }
    
    public AbstractState cloneWithoutOcclusion() {
	return new SingletonState101(this);
    }
    
    public AbstractState makeSuccessor() {
    	return new SingletonState101(this);
    }
    
    /**
     * Same as the inherited version, except that no short array is copied.
     */
    public void makeSuccessorOf(AbstractState a) {
	SingletonState101 s = (SingletonState101)a;
	if(boolarray != null) System.arraycopy(s.boolarray, 0, boolarray, 0, boolarray.length);
	if(byteindices != null) System.arraycopy(s.byteindices, 0, byteindices, 0, byteindices.length);
	setDefaultSemidynamic();
    }
 
    public void setval(int index, ValueSet vs) {
	if(index < maxBits) {
	    if(vs.onlyindex() == 0) boolarray[index/32] &= ~power[index%32];
	    else boolarray[index/32] |= power[index%32];
	}
	else {
	    byteindices[index-maxShort] = (byte)vs.onlyindex();
	    if(byteindices[index-maxShort] < 0) System.out.println("FIXME (domain.size()");
	}
    }

    public ValueSet getval(int index) {
	if(index < maxBits) {
	    if((boolarray[index/32] & power[index%32]) == 0) return canonicalFalse;
	    else return canonicalTrue;
	}
	else return canonicalsets[featureindices[index]][byteindices[index-maxShort]];
    }


    public Value getonlyval(int index) {
	if(index < maxBits) {
	    if((boolarray[index/32] & power[index%32]) == 0) return BOOLEANFALSE;
	    else return BOOLEANTRUE;
	}
	else return canonicalvalues[featureindices[index]][byteindices[index-maxShort]];
    }
	
    public int getonlyvalindex(int index) {
	if(index < maxBits) return (((boolarray[index/32] & power[index%32]) == 0) ? 0 : 1);
	else return byteindices[index-maxShort];
    }

    public void setval(int index, int valueindex) {
	if(index < maxBits) {
	    if(valueindex == 0) boolarray[index/32] &= ~power[index%32];
	    else boolarray[index/32] |= power[index%32];
	}
	else  byteindices[index-maxShort] = (byte)valueindex; 
    }

    /**
     * Compares the bits and the non-semidynamic bytes; there are no short entries to compare.
     */
    public boolean equals(Object o) {
    	int[] bo = ((SingletonState)o).boolarray;
	for(int i = 0, zz = (maxBits+31) / 32; i < zz; i++) if(boolarray[i] != bo[i]) return false;
	byte[] bytj = ((SingletonState)o).byteindices;
	for(int i = 0, z = maxOccludable - maxShort; i < z; i++) if(byteindices[i] != bytj[i]) return false;
	return true;
    }
        
   public SingletonState101(SetState initial, ValueSet[][] canonicalsets, ValueSet[] fullsets, Value[][] values) {
	super(initial, canonicalsets, fullsets, values);
        // The inherited constructor already put 2 into undefined semidynamic entries, so this
        // first state keeps its initial semidynamic values; only copies and successors are reset.
        int numSemidynamic = numEFEs - maxOccludable;
        this.canonicalSemidynamic = new byte [numSemidynamic];
        for  (int i =0 ; i< numSemidynamic; i++) { canonicalSemidynamic[i] = (byte)2;}
    }
    
    public SingletonState101(SingletonState101 s) {
        super(s);
        this.canonicalSemidynamic = s.canonicalSemidynamic;
	// Runs after super has copied s's bytes, so the copy's semidynamic entries become 2 whatever s
	// held.
	setDefaultSemidynamic();
    }
 
}
