/*
 * Value-bearing terms that can also collect their value variables.
 */
package logic.value;

import logic.container.ArrayVV;

public interface ValueTerm extends HasValue
{
	void addValueVariables(ArrayVV vv);
}
