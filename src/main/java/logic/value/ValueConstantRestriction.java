/*
 * Pairs a value constant with its set of still-possible values. The copy constructor clones the
 * set but shares the constant.
 */
package logic.value;

import java.io.Serializable;

public class ValueConstantRestriction implements Serializable
{
	final ValueConstant vc;
	final ValueSet set;

	public ValueConstant getConstant() { return vc; }
	public ValueSet getSet() { return set; }

	public String toString(boolean unicode)
	{
		return "["+vc.toString(unicode)+" in "+set+"]";
	}

    public final String toString()
    {
        return toString(false);
    }

	public ValueConstantRestriction(ValueConstant c, ValueSet s)
	{
		this.vc = c;
		this.set = s;
	}

	public ValueConstantRestriction(ValueConstantRestriction r)
	{
		this.vc = r.vc;
		this.set = (ValueSet)r.set.clone();
	}

}
