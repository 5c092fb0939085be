/*
 * Uses the base class's full three-run packed layout and supplies its default semidynamic values:
 * a byte array of 2s, one per entry from maxOccludable to numEFEs. These are copied over the tail
 * of byteindices each time a copy or successor is made.
 */
package logic.reasoning;

import logic.value.Value;
import logic.value.ValueSet;

public class SingletonState111 extends SingletonState {
   private final byte[] canonicalSemidynamic;
    
   public void setDefaultSemidynamic() {
        if (byteindices != null) System.arraycopy(canonicalSemidynamic, 0, byteindices, maxOccludable - maxShort, canonicalSemidynamic.length);
    }
    
    public AbstractState cloneWithoutOcclusion() {
	return new SingletonState111(this);
    }
    
    public AbstractState makeSuccessor() {
    	return new SingletonState111(this);
    }
        
    public SingletonState111(SetState initial, ValueSet[][] canonicalsets, ValueSet[] fullsets, Value[][] values) {
	super(initial, canonicalsets, fullsets, values);
        int numSemidynamic = numEFEs - maxOccludable;
        this.canonicalSemidynamic = new byte [numSemidynamic];
        for  (int i =0 ; i< numSemidynamic; i++) { canonicalSemidynamic[i] = (byte)2;}
    }
    
    public SingletonState111(SingletonState111 s) {
        super(s);
        this.canonicalSemidynamic = s.canonicalSemidynamic;
	// Runs after super has copied s, so every copy starts its semidynamic entries at index 2.
	setDefaultSemidynamic();
    }
 
}
