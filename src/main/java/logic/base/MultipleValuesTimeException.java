/*
 * The single-value error for time. It can carry the restriction of the temporal constant whose
 * value could not be fixed.
 */
package logic.base;

import logic.time.TemporalConstantRestriction;

public class MultipleValuesTimeException extends MultipleValuesException {
    private final TemporalConstantRestriction tr;

    public String toString() {
        // Without a restriction, the default exception text is used. With one, the text names the
        // constant and its remaining set.
        if(tr==null) return super.toString();
        return "Temporal constant "+tr.getConstant()+" cannot be evaluated: "+tr.getSet()+"]";
    }
    
    public MultipleValuesTimeException() { tr=null; }
    public MultipleValuesTimeException(String message) { super(message);tr=null; }
    public MultipleValuesTimeException(TemporalConstantRestriction af) { tr=af; }
    
}
