/*
 * Maps each grounded timeline feature expression to an arbitrary object, stored in a flat array
 * laid out like the timeline slots. A position is the feature's base offset plus, for each
 * parameter, that parameter's stride from the feature's offsets times the value's index in its
 * sort. The get and put variants that take a time and Interpretation evaluate parameters at that
 * time first; the others require parameters that already are Values. A nullary expression uses the
 * base offset alone.
 */
package logic.base;

import java.io.Serializable;

import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;

import util.ProgramError;

public final class EFEMap implements Serializable {
    /**
     * One slot per position; the field is public and final, so the array reference is fixed but
     * any holder may write its elements.
     */
    public final Object[] mapping;

    /**
     * Formats as a bracketed, comma-separated list; the Object version below uses each element's
     * string form.
     */
    private String arraystring(int[] array) {
        StringBuffer sb = new StringBuffer().append("[");
        for (int i=0;i<array.length;i++) {
            if (i>0) sb.append(",");
            sb.append(array[i]);
        }
        sb.append("]");
        return sb.toString();
    }

    private String arraystring(Object[] array) {
        StringBuffer sb = new StringBuffer().append("[");
        for (int i=0;i<array.length;i++) {
            if (i>0) sb.append(",");
            sb.append(array[i]);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * For example, a feature with offset 20, offsets {1,4} and parameter value indices 3 and 2
     * lands at 20 + 1*3 + 4*2 = 31. Parameters are cast to Value, so a parameter that is not yet a
     * Value throws ClassCastException.
     */
    public int getindex(NormalFeatureExpression efe) {
        int size = efe.size;
        if (size == 0) return ((TimelineFeature) efe.feature).offset;
        TimelineFeature feature = (TimelineFeature) efe.feature;
        int[] offsets = feature.offsets;
        int offset = feature.offset;
        ValueDomain[] sorts = feature.sorts;
        HasValue[] parameters = efe.parameters;
        for (int i=0;i<size;i++) {
            offset += offsets[i] * ((Value) parameters[i]).getindex(sorts[i]);
        }
        return offset;
    }

    /**
     * Returns null when any parameter evaluates to null at time, so a null result may mean an
     * unresolved parameter as well as a stored null. UnboundVariableException and NotWFFException
     * are turned into ProgramError.
     */
    public Object get(NormalFeatureExpression efe, int time, Interpretation ipt)  {
        int size = efe.size;
        if (size == 0) return mapping[((TimelineFeature) efe.feature).offset];
        try {
            TimelineFeature feature = (TimelineFeature) efe.feature;
            int[] offsets = feature.offsets;
            int offset = feature.offset;
            ValueDomain[] sorts = feature.sorts;
            HasValue[] parameters = efe.parameters;
            for (int i=0;i<size;i++) {
                Value v = parameters[i].evalvalue(time,ipt);
                if (v == null) return null;
                offset += offsets[i] * v.getindex(sorts[i]);
            }
            return mapping[offset];
        }
        catch(UnboundVariableException e) {
            throw new ProgramError("Unbound variable in EFEmap.get()\n"+e);
        }
        catch(NotWFFException e) {
            throw new ProgramError("Not well-formed formula in EFEMap.get()\n"+e);
        }
    }

    /**
     * Get the mapped value for an EFE that is grounded.
     */
    public Object get(NormalFeatureExpression efe)  {
        // Only this variant checks the feature type, throwing IllegalArgumentException rather than
        // failing later on the cast.
        if (!(efe.feature instanceof TimelineFeature)) {
            throw new IllegalArgumentException("Not a TimelineFeature: "+efe.feature);
        }
        int size = efe.size;
        if (size == 0) return mapping[((TimelineFeature) efe.feature).offset];
        TimelineFeature feature = (TimelineFeature) efe.feature;
        int[] offsets = feature.offsets;
        int offset = feature.offset;
        ValueDomain[] sorts = feature.sorts;
        HasValue[] parameters = efe.parameters;
        for (int i=0;i<size;i++) {
            int index = ((Value) parameters[i]).getindex(sorts[i]);
            offset += offsets[i] * index;
        }
        return mapping[offset];
    }

    /**
     * Unlike get, a parameter that evaluates to null is an error here, because there is no
     * position to write to.
     */
    public void put(NormalFeatureExpression efe, int time, Interpretation ipt, Object value) {
        int size = efe.size;
        if (size == 0) {
            mapping[((TimelineFeature) efe.feature).offset] = value;
            return;
        }
        try {
            TimelineFeature feature = (TimelineFeature) efe.feature;
            int[] offsets = feature.offsets;
            int offset = feature.offset;
            ValueDomain[] sorts = feature.sorts;
            HasValue[] parameters = efe.parameters;
            for (int i=0;i<size;i++) {
                Value v = parameters[i].evalvalue(time,ipt);
                if (v == null) throw new ProgramError
                    ("Called EFEMap.put() with non-evaluable feature expression "+efe);
                offset += offsets[i] * v.getindex(sorts[i]);
            }
            mapping[offset] = value;
        }
        catch(UnboundVariableException e) {
            throw new ProgramError("Unbound variable in EFEmap.put()\n"+e);
        }
        catch(NotWFFException e) {
            throw new ProgramError("Not well-formed formula in EFEMap.put()\n"+e);
        }
    }

    /**
     * Requires every parameter to already be a Value; the position is computed exactly as in
     * getindex.
     */
    public void put(NormalFeatureExpression efe, Object value) {
        int size = efe.size;
        if (size == 0) {
            mapping[((TimelineFeature) efe.feature).offset] = value;
            return;
        }
        TimelineFeature feature = (TimelineFeature) efe.feature;
        int[] offsets = feature.offsets;
        int offset = feature.offset;
        ValueDomain[] sorts = feature.sorts;
        HasValue[] parameters = efe.parameters;
        for (int i=0;i<size;i++) {
            int index = ((Value) parameters[i]).getindex(sorts[i]);
            offset += offsets[i] * index;
        }
        mapping[offset] = value;
    }

    /**
     * One line per slot, labeled with the context's timeline expression at the same position.
     */
    public String toString(ScenarioContext ctx) {
        StringBuffer buf = new StringBuffer();
        for (int i=0;i<mapping.length;i++) {
            buf.append(ctx.IndexTimelineEFEs[i]).append("\t-> ").append(mapping[i]).append("\n");
        }
        return buf.toString();
    }

    /**
     * A full map has one slot per timeline expression in ctx; otherwise it has ctx.maxOccludable
     * slots, and a computed position at or past that length throws ArrayIndexOutOfBoundsException.
     */
    public EFEMap(ScenarioContext ctx, boolean full) {
        mapping = new Object[full?ctx.IndexTimelineEFEs.length:ctx.maxOccludable];
    }

    /**
     * Copies only references, so both maps share the stored objects but their slots can be changed
     * independently.
     */
    public EFEMap(EFEMap map) {
        int len = map.mapping.length;
        mapping = new Object[len];
        System.arraycopy(map.mapping,0,mapping,0,len);
    }
}
