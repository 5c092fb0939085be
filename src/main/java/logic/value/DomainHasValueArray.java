/*
 * Evaluates a list of value expressions into a set over one ValueDomain. The result is either the
 * values they take or, when positive is false, the domain minus those values. Two working sets,
 * one per evaluation kind, are allocated once per instance and cleared and refilled on every call.
 * So each returned set is overwritten by the next call of the same method and must be copied if
 * kept. The exact form gives up with null when any element has no single value, while the
 * overestimate form always returns a set.
 */
package logic.value;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;

public class DomainHasValueArray extends HasValueArray {

    private final ValueSet overestimate;
    private final ValueSet exact;

    private final ValueDomain domain;

    /**
     * Creates an empty instance with the given capacity, bound to the same domain.
     */
    HasValueArray makeEmpty(int capacity) {
        return new DomainHasValueArray(domain,capacity);
    }

    public ValueDomain getDomain() { return domain; }

    public ValueSet evalset_exact(int callid, boolean positive, Interpretation i) throws NotWFFException, MultipleValuesTimeException {
        ValueSet result = exact;
        if (positive) {
            result.clear();
            for (int count = 0 ; count < arr.length ; count ++) {
                Value v = arr[count].evalvalue(callid,i);
                // One undetermined element makes the exact set unknowable. Null is returned and
                // the working set is left partly filled.
                if (v == null) return null;
                result.add(v);
            }
        } else {
            result.setall();
            for (int count = 0 ; count < arr.length ; count ++) {
                Value v = arr[count].evalvalue(callid,i);
                if (v == null) return null;
                result.remove(v);
            }
        }
        return result;
    }

    public ValueSet evalset_overestimate(int callid, boolean positive, Interpretation i) throws NotWFFException, MultipleValuesTimeException {
        ValueSet result = overestimate;
        if (positive) {
            result.clear();
            // Each element adds all its candidate values, so the result covers every value the
            // list might hold.
            for (int count = 0 ; count < arr.length ; count ++) arr[count].addvalues(result,callid,i);
        } else {
            result.setall();
            for (int count = 0 ; count < arr.length ; count ++) {
                Value v = arr[count].evalvalue(callid,i);
                // Elements without a single value remove nothing. This keeps the complement an
                // overestimate instead of dropping values that are still possible.
                if (v != null) result.remove(v);
            }
        }
        return result;
    }

    public void addEvaluationDescriptions(StringBuffer sb, int spaces, int numspaces, int callid, Interpretation i, ValueDomain dom) throws NotWFFException {
        for (int count = 0 ; count < arr.length ; count ++)
            arr[count].addEvaluationDescriptions(sb,spaces,numspaces,callid,i,dom);
    }

    public DomainHasValueArray(ValueDomain domain) {
        super();
        this.domain = domain;
        overestimate = domain.getSet(false);
        exact = domain.getSet(false);
    }

    public DomainHasValueArray(ValueDomain domain, int capacity) {
        super(capacity);
        this.domain = domain;
        overestimate = domain.getSet(false);
        exact = domain.getSet(false);
    }

    public DomainHasValueArray(ValueDomain domain, HasValue hv) {
        super(hv);
        this.domain = domain;
        overestimate = domain.getSet(false);
        exact = domain.getSet(false);
    }

    public DomainHasValueArray(DomainHasValueArray dhva) {
        super(dhva);
        domain = dhva.domain;
        // The copy shares the domain but gets its own working sets, so the two instances' results
        // do not overwrite each other.
        overestimate = domain.getSet(false);
        exact = domain.getSet(false);
    }

}
