/*
 * Models a finite set of decimal numbers with a fixed count of decimal places, each addressed by a
 * zero-based index. A number is kept as an integer scaled by 10^decimals, and its index is that
 * scaled integer minus offset, the scaled min. get(String) and getIgnoreCase parse a prefixed
 * decimal literal into an index, getValueName turns an index back into such a literal, and
 * get(int) builds the value from an index directly. Value sets over the domain are
 * IntervalValueSet objects.
 */
package logic.semantics.fixedpoint;

import logic.value.ArithmeticDomain;
import logic.value.IntervalValueSet;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

public class FixedPointValueDomain extends ValueDomain implements ArithmeticDomain {
	final int min;
	final int max;
	final int decimals;
	final int multiplier;
	/**
	 * For min=1, max=5, decimals=1, multiplier is 10, offset 10 and size 40. Indices 0..39 then
	 * stand for 1.0 to 4.9, and max itself has no index.
	 */
	final int size; // min index is 0, max index is size-1
	final int offset; // internal fixed-point value = index + offset;
	final String prefix;
	
	/**
	 * Each pass divides range by ten and adds one to decimals, so range*10^decimals stays the same
	 * while range shrinks to at most 10. For min=0, max=1000, decimals=5, range goes 1000, 100, 10
	 * and decimals becomes 7, which is accepted. Nine decimals pass only while range stays below
	 * 2.147483648, the leading digits of 2^31.
	 */
	public static boolean canBeCreated(int min, int max, int decimals) {
	        double range = max - min;
		while (range > 10.0) {
		    range /= 10.0;
		    decimals++;
		}
		if (decimals >= 10 || (decimals == 9 && range >= 2.147483648)) {
		    return false;
		} else {
		    return true;
		}
	}
	/**
	 * True if this is a boolean value domain.
	 */
	public boolean isBoolean() {
	    	return false;
	}
	    
	/**
	 * Gets the number of values in this value domain.
	 */
	public int size() {
		return size;
	}
	
	public int getSize() {
	    return size;
	}
	
	public int getMax() {
		return max;
	}
	
	public int getMin() {
		return min;
	} 
	
	public int getOffset() {
		return offset;
	} 
	
	public int getMultiplier() {
	        return multiplier;
	}
	
	public int getDecimals() {
		  return decimals;
	}
	  
	/**
	 * This is the same parser as get(String), but the prefix is matched without regard to case.
	 */
	public Value getIgnoreCase(String identifier) {
	    
	    	// Check that the prefix matches
		if (identifier.length() <= prefix.length() || !identifier.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
		    // The identifier must begin with the prefix, ignoring case, and be longer than it;
		    // otherwise there is no value.
		    return null;
		}
		// value collects every digit with the decimal point removed, and decimalsread counts the
		// digits that follow the point.
		int value = 0;
		int i = prefix.length();
		int len = identifier.length();
		boolean decimalpoint = false;
		int decimalsread = 0;
		boolean minussign = false;
		char c;
		
		// A minus sign is accepted only directly after the prefix.
		if (identifier.charAt(i) == '-') {
			minussign = true;
			i++;
		}
		for (; i<len; i++) {
		       c = identifier.charAt(i); // Should be a digit or a decimal point
		       if (c == '.') {
			    if (decimalpoint) { return null; }
			    decimalpoint = true;
		       } else {
			    // A char is unsigned, so a code below '0' wraps to a large number; any non-digit
			    // therefore lands outside 0..9 and rejects the name.
			    c = (char)(((int)c)-(int)'0');
			    if (c < 0 || c > 9) {
				   return null;
			    }
			    value = value*10 + c;
			    if (decimalpoint) { decimalsread++; }
		       }
		}
		int intval;
		if (decimals != 0) {
			if (decimalsread > decimals) { return null; }
			// Missing decimals are padded with zeros. With decimals=1 and offset 10, "2" becomes
			// 20 and "2.3" becomes 23, giving indices 10 and 13; "2.35" has already been rejected
			// for having too many decimals.
			while (decimalsread < decimals) { value *= 10; decimalsread++; }
			if (minussign) { intval = -value - offset;	} 
			else { 	intval = value - offset; }
		} else {
			// With no decimals, any decimal point rejects the name, even in "5.".
			if (decimalpoint) { return null; }	
			if (minussign) { intval = -value - offset; }
			else { 	intval = value - offset; }
		}
		// Values below min, or at or above max, give null rather than an exception.
		if (intval < size && intval >= 0) {
			return new FixedPointValue(intval, this);
		} else {
		    return null;
		}
	}
	
	/**
	 * Returns the value with the given name (or null if a value with the name does not exist).
	 */
	public Value get(String identifier) {
	    	// Parses the same way as getIgnoreCase, but the prefix must match case exactly.
	    	if (!identifier.startsWith(prefix) || identifier.length() == prefix.length()) {
		    return null;
		}
		int value = 0;
		int i = prefix.length();
		int len = identifier.length();
		boolean decimalpoint = false;
		int decimalsread = 0;
		boolean minussign = false;
		char c;
		
		if (identifier.charAt(i) == '-') {
			minussign = true;
			i++;
		}
		for (; i<len; i++) {
		       c = identifier.charAt(i); // Should be a digit or a decimal point
		       if (c == '.') {
			    if (decimalpoint) { return null; }
			    decimalpoint = true;
		       } else {
			    c = (char)(((int)c)-(int)'0');
			    if (c < 0 || c > 9) {
				   return null;
			    }
			    value = value*10 + c;
			    if (decimalpoint) { decimalsread++; }
		       }
		}
		int intval;
		if (decimals != 0) {
			if (decimalsread > decimals) { return null; }
			while (decimalsread < decimals) { value *= 10; decimalsread++; }
			if (minussign) { intval = -value - offset;	} 
			else { 	intval = value - offset; }
		} else {
			if (decimalpoint) { return null; }	
			if (minussign) { intval = -value - offset; }
			else { 	intval = value - offset; }
		}
		if (intval < size && intval >= 0) {
			return new FixedPointValue(intval, this);
		} else {
		    return null;
		}
	}
	
	/**
	 * Returns the value with the given index
	 */
	public Value get(int index) {
	  	if (index >= size) {
		    throw new ArrayIndexOutOfBoundsException("Maximum index in domain is " + (size-1) + "; tried to get value with index " + index);
		}
		if (index < 0) {
		    throw new ArrayIndexOutOfBoundsException("Minimum index in domain is 0" + "; tried to get value with index " + index);
		}
		return new FixedPointValue(index, this);
	}
	  
	public ValueSet getSet(boolean value) {
		return new IntervalValueSet(this,value);
	}
	  
	public ValueSet getPossiblyCanonicalSet(boolean value) {
		return new IntervalValueSet(this,value);
	}
	  
	public ValueSet getSet(Value value) {
	  	return new IntervalValueSet(value, this);
	}
	
	public ValueSet getPossiblyCanonicalSet(Value value) {
	  	return new IntervalValueSet(value, this);
	}
	  
	public String domainDescriptionString() {
		StringBuffer append = new StringBuffer();
		
		append.append("{ Fixed point domain '");
		append.append(name);
		append.append("': ");
		append.append(" From ").append(min).append(" to ").append(max);
		append.append(" with ").append(decimals).append(" decimals }");
		
		return append.toString();
	}	
	/**
	 * Appends a tex value description in the argument string buffer
	 */
	public void appendTexValueDescription(StringBuffer append) {
		append.append("\\{\\textsc{");
		append.append(domainDescriptionString());
		append.append("}\\}");
	}
	  
	/**
	 * Builds the literal from right to left. With decimals=1 and offset 10, index 13 gives value
	 * 23 and prints "2.3".
	 */
	public String getValueName(int index) {
	        if (index < 0) { 
		    throw new ProgramError("Tried to get value with negative index");
		}
		// Digits are written from the end of the buffer backwards, so no reversal is
		// needed.
		char[] buf = new char[20 + prefix.length()];
		// Twenty chars hold the ten digits of any int magnitude plus a sign and a point.
		int bufptr = buf.length - 1;
		
		int value = index + offset;
		
		char c;
		boolean minussign;
		
		if (value < 0) {
			value = - value;
			minussign = true; // internal value < 0
		} else {
			minussign = false; // internal value >= 0
		}
		
		int decimalsleft = decimals;
		
		// Drop trailing zeros of the decimals, keeping at least one decimal
		while (value%10 == 0 && decimalsleft > 1) { decimalsleft--; value = value / 10; }
		
		// With decimals=2 and offset 0, index 150 drops one zero and prints 1.5, while index 100
		// prints 1.0.
		if (decimalsleft > 0) {
			for (int i=0; i<decimalsleft; i++) {
				buf[bufptr--] = (char)((value%10) + (int)'0');
				value = value / 10;
			}
			buf[bufptr--] = '.';
		}
		// The do-while always writes at least one integer digit, so min=-1, decimals=1, index 5
		// (value -5) prints "-0.5".
		do {
			c = (char)((value%10) + (int)'0');
			buf[bufptr--] = c;
			value = value / 10;
		} while (value != 0);
		if (minussign) {
			buf[bufptr--] = '-';
		}
		for (int i=prefix.length()-1; i >= 0; i--) {
			buf[bufptr] = prefix.charAt(i);
			bufptr--;
		}
		// bufptr ends one slot before the first written char, so stepping forward makes it the
		// start of the string.
		bufptr++;
		return new String(buf, bufptr, buf.length - bufptr);			
	}

	public FixedPointValueDomain(String name, int min2, int max2, int decimals2, String prefix2) {
		super(name,null);
		if (! canBeCreated(min2, max2, decimals2)) {
		    throw new IllegalArgumentException("Can't create a fixed point value domain with min="+min2+", max="+max2+", decimals = "+decimals2+" --- value indices would not fit in an integer.");
		}
		min = min2;
		max = max2;
		decimals = decimals2;
		prefix = prefix2;
		// multiplier is 10^decimals, built by repeated multiplication after the size check has
		// passed.
		int mult = 1;
		for (int i=0; i<decimals; i++) {
			mult *= 10;
		}
		multiplier = mult;
		offset = min*multiplier;
		size = (max - min) * multiplier;
	}
}
