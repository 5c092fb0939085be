package logic.semantics.fixedpoint;

import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.ArithmeticValue;
import logic.value.HasValue;
import logic.value.NormalValueDomain;
import logic.value.Value;
import logic.value.ValueDomain;

import util.ProgramError;

/**
 * A value of a domain that contains only int values, optionally scaled with a specified number of decimals.
 * For example, to have values 1.0, 1.1, 1.2, ..., 4.8, 4.9, one could use min = 1, max = 5, decimals = 1.
 * The min and max values as well as the internal values can be negative.
 */
public class FixedPointValue extends Value implements ArithmeticValue {
	
	/**
	 * The internal value is the index plus the domain offset, i.e. the real number times the
	 * multiplier. With min=1 and decimals=1, index 5 gives 15, which stands for 1.5.
	 */
	final int value; // internal value
	final int index;
	public final FixedPointValueDomain domain;
	private String bufname;
	
	/**
	 * Gets the name of this value
	 */
	public String toString(boolean n) {
		// The name is computed from the domain once and cached.
		if (bufname == null) {
			bufname = domain.getValueName(index);
		}	
		return bufname;
	}
	
	/**
	 * Returns the canonical value domain for this value.
	 */
	public ValueDomain getDomain() {
		return domain;
	}
	
	public ValueDomain getTopDomain() {
	    return domain;	  
	}
	
	public boolean belongsTo(ValueDomain d) {
	    return d.isParentOf(domain);
	}
	
    public double getDouble() {
	// This divides by the multiplier to get the real number, e.g. 15 / 10 = 1.5.
	return ((double)value) / domain.multiplier;
    }
	
	public boolean equals(Object arg){
		if (!(arg instanceof FixedPointValue)) { return false; }
		FixedPointValue fpval = (FixedPointValue)arg;
		// Equality is by index and by the same domain object; two domains with equal parameters
		// still give unequal values.
		return index == fpval.index && domain == fpval.domain;
	}
	
	/**
	 * Appends a short printable name given for this value
	 * @param buf the string buffer in which the result is stored
	 */
	public void appendtex(StringBuffer buf) {
		buf.append("\\textit{").append(toString()).append("}");
	}
	
	/**
	 * Gets the index of this value
	 */
	public int getindex(ValueDomain d) {
		// An index is only defined relative to this value's own domain.
		if (d == domain) {
			return index;
		} else {
			throw new ProgramError("Not implemented for value domain "+d);
		}
	}
	
	/**
	 * Gets the index of this value
	 */
	public int getindex() {
		return index;
	}
	
	/**
	 * Not supported for fixed-point values.
	 **/
	public void associate(int index, NormalValueDomain d) {
		throw new ProgramError("Not implemented for fixed-point values");
	}
	
	/**
	 * Transforms this value to a flat set data value
	 */
	public HasValue toLSD(){
		return this;
	}
	/**
	 * Transforms this value to a flat logical set value container
	 */
	public HasValue toLFL(ScenarioContext context, ArrayVar vari
	){
		return this;
	}
	/**
	 * Returns the internal value
	 */
	public HasValue toInternal(ScenarioContext context, ArrayVar variables){
		return this;
	}
	/**
	 * Appends an indented description of this value
	 */
	public void addEvaluationDescriptions(StringBuffer sb, int len, int maxvarwidth, int maxvalwidth, final Interpretation i, ValueDomain vd) {
		for (int k=0; k<len; k++) { sb.append(" "); }
		sb.append("Fixpoint value: "+this);
	}
	public String getName() {
		if (bufname == null) {
			bufname = domain.getValueName(index);
		}
		return bufname;
	}
	
	/**
	 * Create a value with the specified index. The index is zero-based in the usual way.
	 **/
	public FixedPointValue(int index, FixedPointValueDomain domain2) {
		// The domain is assigned before the value, because the offset is read from it.
		domain = domain2;
		value = index + domain.offset;
		this.index = index;
		if (index > domain.size || index < 0) {
			throw new IllegalArgumentException("Fixed point value index "+index+" is not in the range 0.." + domain.size);
		}
	}
}
