/*
 * Holds a state in which every stored entry has exactly one value. Values are packed by entry
 * index into three runs: leading plain boolean entries as bits in int words, then entries whose
 * domains have 128 or more values as short value indices, then the rest as byte value indices. The
 * run boundaries are fixed once, from an initial SetState whose entries must be single values.
 * Reads map a stored index back to a shared canonical ValueSet or Value through the feature's row
 * of the canonical tables. Successors copy the packed arrays, then the subclass resets semidynamic
 * byte entries through setDefaultSemidynamic.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.DefinedFeature;
import logic.base.Feature;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

// XXX: need to be able to restrict in singleton states
abstract public class SingletonState extends AbstractState {
    /**
     * power[i] is 1 << i, the mask for bit i within a boolarray word; power[31] is the sign bit.
     */
    static final int[] power = new int[32];
    
    static {
	int b = 1;
	for(int i = 0; i < 32; i++) {
	    power[i] = b;
	    b <<= 1;
	}
    }
    
    private int findBooleanDomain(Feature[] fs) {
	for(int c = 0; c < fs.length; c++)
	    if(fs[c].getDomain().isBoolean()) return c;
	return -1;
    }
    
    /**
     * Entry i < maxBits lives in bit i%32 of word i/32: a clear bit means value index 0 and a set
     * bit means 1.
     */
    final int[] boolarray;
    /**
     * Value index of entry i, stored at position i-maxBits, for maxBits <= i < maxShort.
     */
    private final short[] shortindices;
    /**
     * Value index of entry i, stored at position i-maxShort, for maxShort <= i < numEFEs; indices
     * from 128 up turn negative when cast to byte.
     */
    final byte[] byteindices;

    final ValueSet[][] canonicalsets; // do not modify
    final Value[][] canonicalvalues; // do not modify
    private final ValueSet[] fullsets; // do not modify
    
    final int maxBits;
    final int maxShort;
    final int maxOccludable;
    /**
     * End of the byte run. It can be smaller than the initial SetState's entry count, because
     * maxByte stops at the first uncached DefinedFeature and later entries are not stored.
     */
    final int numEFEs;
    
    final ValueSet canonicalFalse;
    final ValueSet canonicalTrue;
    final Value BOOLEANFALSE;
    final Value BOOLEANTRUE;

    // end of the leading run of plain boolean entries, which are stored as bits
    private static int maxBits(SetState a, Feature[] fs, ValueSet[] fu, byte[] featureindices) {
	// The run stops at the first entry whose domain is not boolean, or whose feature is
	// semidynamic or defined. For example, boolean, boolean, five-valued gives 2.
	for (int i=0; i<a.numEFEs; i++)
	    if (!fu[featureindices[i]].getDomain().isBoolean() ||
	        ((TimelineFeature)fs[featureindices[i]]).isSemidynamic() ||
	        fs[featureindices[i]] instanceof DefinedFeature) return i;
	return a.numEFEs;
    }

    // end of the run of entries stored as shorts
    private static int maxShort(SetState a, Feature[] fs, ValueSet[] fu, byte[] featureindices, int start) {
	// The run ends at the first domain smaller than 128 or the first defined feature; a result
	// equal to start means there are no short entries.
	for (int i=start; i<a.numEFEs; i++)
	    if (fu[featureindices[i]].getDomain().size() < 128 
            || fs[featureindices[i]] instanceof DefinedFeature) return i;
	return a.numEFEs;
    }

    // end of the run of entries stored as bytes
    private static int maxByte(SetState a, Feature[] fs, ValueSet[] fu, byte[] featureindices, int start) {
	// Cached defined features still count as byte entries; the first uncached one ends storage.
	for (int i=start; i<a.numEFEs; i++)
	    if (fs[featureindices[i]] instanceof DefinedFeature && !((DefinedFeature)fs[featureindices[i]]).isCached()) return i;
	return a.numEFEs;
    }

    abstract public AbstractState cloneWithoutOcclusion();
    
     abstract public void setDefaultSemidynamic();

    abstract public AbstractState makeSuccessor();

    /**
     * The arrays are copied value by value first, and setDefaultSemidynamic then overwrites the
     * semidynamic byte slots. Reversing the order would bring back a's semidynamic values.
     */
    public void makeSuccessorOf(AbstractState a) {
	SingletonState s = (SingletonState)a;
	if(boolarray != null) System.arraycopy(s.boolarray, 0, boolarray, 0, boolarray.length);
	if(shortindices != null) System.arraycopy(s.shortindices, 0, shortindices, 0, shortindices.length);
	if(byteindices != null) System.arraycopy(s.byteindices, 0, byteindices, 0, byteindices.length);
	setDefaultSemidynamic();
    }

    public ValueSet getval(int index) {
	if(index < maxBits) {
	    // For example, entry 37 reads word 1 with mask power[5] = 32, and a clear bit gives the
	    // shared canonical false set.
	    if((boolarray[index/32] & power[index%32]) == 0) return canonicalFalse;
	    else return canonicalTrue;
	}
	else if(index < maxShort) return canonicalsets[featureindices[index]][shortindices[index-maxBits]];
	else return canonicalsets[featureindices[index]][byteindices[index-maxShort]];
    }

    public Value getonlyval(int index) {
	if(index < maxBits) {
	    if((boolarray[index/32] & power[index%32]) == 0) return BOOLEANFALSE;
	    else return BOOLEANTRUE;
	}
	else if(index < maxShort) return canonicalvalues[featureindices[index]][shortindices[index-maxBits]];
	else return canonicalvalues[featureindices[index]][byteindices[index-maxShort]];
    }
	
    public int getonlyvalindex(int index) {
	// Booleans yield 0 or 1, the same value indices that setval accepts.
	if(index < maxBits) return (((boolarray[index/32] & power[index%32]) == 0) ? 0 : 1);
	else if(index < maxShort) return shortindices[index-maxBits];
	else return byteindices[index-maxShort];
    }


    public Truth getocc(int index) {
	System.out.println("SingletonState.getocc() shouldn't be called!");
	return Truth.TRUE;
    }
	
    public boolean restrict(int index, ValueSet vs) throws ContradictionException {
	throw new ProgramError("Not implemented since we don't restrict things in singleton states in the planner.\n" +
	                           "Most of the needed source is in VITAL 2.249 / BooleanBigSingletonState, but it needs\n" +
		                   "to be updated.");
    }
    
    public boolean restrict(int index, Value value, boolean positive) throws ContradictionException {
	throw new ProgramError("Not implemented since we don't restrict things in singleton states in the planner.\n" +
	                           "Most of the needed source is in VITAL 2.249 / BooleanBigSingletonState, but it needs\n" +
		                   "to be updated.");
    }

    public void setval(int index, ValueSet vs) {
	if(index < maxBits) {
	    // Only index 0 clears the bit; every other index sets it.
	    if(vs.onlyindex() == 0) boolarray[index/32] &= ~power[index%32];
	    else boolarray[index/32] |= power[index%32];
	}
	else if(index < maxShort) {
	    shortindices[index-maxBits] = (short)vs.onlyindex();
	    if(shortindices[index-maxBits] < 0) System.out.println("FIXME (domain.size()");
	}
	else {
	    byteindices[index-maxShort] = (byte)vs.onlyindex();
	    if(byteindices[index-maxShort] < 0) System.out.println("FIXME (domain.size()");
	}
    }

    public void setval(int index, int valueindex) {
	if(index < maxBits) {
	    if(valueindex == 0) boolarray[index/32] &= ~power[index%32];
	    else boolarray[index/32] |= power[index%32];
	}
	else if(index < maxShort) { shortindices[index-maxBits] = (short)valueindex; }
	else { byteindices[index-maxShort] = (byte)valueindex; }
    }


    public void setocc(int index, Truth occ) {
	throw new ProgramError("SingletonState.setocc() shouldn't be called!");
    }

    // semidynamic byte entries (from maxOccludable on) are not compared
    public boolean equals(Object o) {
    	int[] bo = ((SingletonState)o).boolarray;
	// The word count (maxBits+31)/32 is 0 when maxBits is 0, so a null boolarray is never read.
	// Bits above maxBits in the last word stay 0 from construction, so comparing whole words is
	// exact.
	for(int i = 0, zz = (maxBits+31) / 32; i < zz; i++) if(boolarray[i] != bo[i]) return false;
	short[] so = ((SingletonState)o).shortindices;
	// All short entries are compared; o's arrays are read at this state's lengths, so the two
	// states are taken to share one layout.
	if(shortindices != null) for(int i = 0; i < shortindices.length; i++) if(shortindices[i] != so[i]) return false;
	byte[] bytj = ((SingletonState)o).byteindices;
	if(byteindices != null) for(int i = 0, z = maxOccludable - maxShort; i < z; i++) if(byteindices[i] != bytj[i]) return false;
	return true;
    }

    /**
     * No separate handling is needed, because equals already skips the semidynamic byte slots.
     */
    public boolean equalsModuloSemidynamic(AbstractState a) {
	return equals(a);
    }
    
    public boolean appendSingleString(int i, StringBuffer sb, boolean started) {
	if(i < maxBits) {
	    int zz = ((boolarray[i/32] & power[i%32]) == 0) ? 0 : 1; 
	    return appendSingleString(i, sb, started, canonicalsets[featureindices[i]][zz]);
	}
	else if(i < maxShort) return appendSingleString(i, sb, started, canonicalsets[featureindices[i]][shortindices[i-maxBits]]);
	else return appendSingleString(i, sb, started, canonicalsets[featureindices[i]][byteindices[i-maxShort]]);
    }
    
    /**
     * Every stored value is a value index that reads back through canonicalsets, so there is
     * nothing to canonicalize.
     */
    public void canonicalize(CanonicalSets cs) {
    }
    
    public void canonicalizeIncludingFull(CanonicalSets cs) {
    }
    
    public void canonicalizeSemidynamic(CanonicalSets cs) {
    }

   public SingletonState(SetState initial, ValueSet[][] canonicalsets, ValueSet[] fullsets, Value[][] values) {
	super(initial.featureindices, initial.features);
	// Each run starts where the previous one ended. For example, 40 leading booleans followed by 6
	// entries with small domains give maxBits 40, maxShort 40 and numEFEs 46.
	maxBits = maxBits(initial, features, fullsets, featureindices);
	maxShort = maxShort(initial, features, fullsets, featureindices, maxBits);
	maxOccludable = initial.maxOccludable;
	numEFEs = maxByte(initial, features, fullsets, featureindices, maxShort);

	// An empty run leaves its array null; 40 bits need (40+31)/32 = 2 words.
	boolarray = (maxBits == 0) ? null : new int[(maxBits+31)/32];
	shortindices = (maxShort == maxBits) ? null : new short[maxShort - maxBits];
	byteindices = (numEFEs == maxShort) ? null : new byte[numEFEs - maxShort];

	this.canonicalsets = canonicalsets;
	this.canonicalvalues = values;
	this.fullsets = fullsets;
	
	// Boolean entries must be decided: index 1 sets the bit, 0 leaves it clear, and anything else
	// is an error.
	for(int c = 0; c < maxBits; c++) {
	    if (initial.sets[c].onlyindex() == 1)
		boolarray[c/32] |= power[c%32];
	    else if (initial.sets[c].onlyindex() != 0)
		throw new ProgramError("Feature was not completely defined in the initial state: " + getEFEName(c) + " = " + initial.sets[c] + "\n\n" + initial);
	}

	for(int c = maxBits; c < maxShort; c++) {
	    shortindices[c-maxBits] = (short)initial.sets[c].onlyindex();
	    // A negative onlyindex marks a set that is not a single value.
	    if(shortindices[c-maxBits] < 0)
	        throw new ProgramError("Feature was not completely defined in the initial state: " + getEFEName(c) + " = " + initial.sets[c] + "\n\n" + initial);
	}
	for(int c = maxShort; c < numEFEs; c++) {
	    byteindices[c-maxShort] = (byte)initial.sets[c].onlyindex();
	    if(byteindices[c-maxShort] < 0) {
		// Undefined values are tolerated only in the semidynamic range, from maxOccludable on.
		if(c < maxOccludable)
		    throw new ProgramError("Feature was not completely defined in the initial state: " + getEFEName(c) + " = " + initial.sets[c] + "\n\n" + initial);
		else
		    byteindices[c-maxShort] = 2; // undefined semidynamic entries get the default index 2
	    }
	}
	int fbd = findBooleanDomain(features);
	// At least one feature must have a boolean domain, since bit entries read back through its
	// false and true sets.
	if(fbd < 0) throw new ProgramError("No boolean domain found");
	// Value index 0 is false and 1 is true, matching the bit encoding used by getval and setval.
	canonicalFalse = (canonicalsets[fbd])[0];
	canonicalTrue = (canonicalsets[fbd])[1];
	ValueDomain booleandomain = canonicalFalse.getDomain();
	BOOLEANTRUE = booleandomain.TRUE;
	BOOLEANFALSE = booleandomain.FALSE;
    }


     public SingletonState(SingletonState s) {
	super(s.featureindices, s.features);
	numEFEs = s.numEFEs;
	maxBits = s.maxBits;
	maxShort = s.maxShort;
	maxOccludable = s.maxOccludable;

	canonicalsets = s.canonicalsets; // do not modify
	canonicalvalues = s.canonicalvalues;
	fullsets = s.fullsets;
	canonicalTrue = s.canonicalTrue;
	canonicalFalse = s.canonicalFalse;
	BOOLEANTRUE = s.BOOLEANTRUE;
	BOOLEANFALSE = s.BOOLEANFALSE;

	// The canonical tables are shared, but the packed arrays are fresh copies, so writing to this
	// state leaves s unchanged; null arrays stay null for empty runs.
	if(s.boolarray == null) boolarray = null;
	else {boolarray = new int[(maxBits+31) / 32]; System.arraycopy(s.boolarray, 0, boolarray, 0, boolarray.length); }
	if(s.shortindices == null) shortindices = null;
	else {shortindices = new short[maxShort - maxBits]; System.arraycopy(s.shortindices, 0, shortindices, 0, shortindices.length); }
	if(s.byteindices == null) byteindices = null;
	else {byteindices = new byte[numEFEs - maxShort]; System.arraycopy(s.byteindices, 0, byteindices, 0, byteindices.length); }
    }

 
}
