/*
 * Object stream that, during deserialization, swaps each Truth, LogicTruthConstant and
 * TemporalInfinity it reads for the shared constant, so == comparisons against those constants
 * hold for restored data.
 */
package logic.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

import logic.time.TemporalInfinity;

public class ResolvingObjectInputStream extends ObjectInputStream
{
    protected Object resolveObject(Object o) throws IOException
    { 
	if(o instanceof Truth)
	    {
		// Truth is rebuilt from its index: 0, 1 and 2 map to FALSE, TRUE and UNKNOWN, and any
		// other index fails the read.
		switch(((Truth) o).getindex())
		    {
		    case 0: return Truth.FALSE;
		    case 1: return Truth.TRUE;
		    case 2: return Truth.UNKNOWN;
		    default: 
			throw new IOException("Unknown truth value with index " + 
					      ((Truth) o).getindex());
		    }
	    }

	// These are singletons as well.
	if(o instanceof LogicTruthConstant)
	    { return ((LogicTruthConstant) o).value ? LogicTruthConstant.LOGICTRUE : LogicTruthConstant.LOGICFALSE; }

	if(o instanceof TemporalInfinity)
	    { return TemporalInfinity.INF; }

	
	
	return o;
    }
    

    public ResolvingObjectInputStream(InputStream in) 
	throws StreamCorruptedException, IOException
    {
	super(in);
	// Without this call ObjectInputStream never invokes resolveObject.
	enableResolveObject(true);
    }
}
