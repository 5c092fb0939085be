package logic.scenario;

import java.util.HashMap;
import java.util.Map;

import logic.time.TemporalConstant;
import logic.value.Value;
import logic.value.ValueConstant;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.BooleanIntervalMap;

/**
 * Parameter definitions given as text, as in {@code -params "x=y;a=b"}: each name is a constant
 * and its value lists what the constant may be, separated by commas. A value constant takes names
 * of values of its domain ({@code c=red,green}); a temporal constant takes time points and ranges
 * ({@code t=3,5..8}). The text is only split here; the getters report bad definitions.
 */
public final class TextParameterDefinition implements ParameterDefinition {

	/** The definition text of each name; a part without '=' gets an empty text. */
	private final Map<String, String> definitions = new HashMap<String, String>();

	/**
	 * Returns null when the constant has no definition, so the caller can tell an unset constant
	 * from a set one.
	 */
	public ValueSet getValueParameterDefinition(ValueConstant cns, ScenarioContext context)
		throws IllegalParameterDefinitionException
	{
		String def = definitions.get(cns.getName());
		if (def == null) return null;
		ValueDomain domain = cns.getDomain();
		ValueSet result = domain.getSet(false);
		// An empty definition, from a part without '=', fails in items with "Missing value".
		String[] names = items(cns.getName(), def);
		for (int i = 0; i < names.length; i++) {
			// Each name must be a value of the constant's own domain. The first unknown name
			// throws, and nothing is returned.
			Value v = domain.get(names[i]);
			if (v == null)
				throw new IllegalParameterDefinitionException
					("Unknown value "+names[i]+" of domain "+domain.getName()+" for constant "+cns.getName());
			result.add(v);
		}
		return result;
	}

	/**
	 * The map covers at least 0..context.maxtime, and further if a given point lies later.
	 */
	public BooleanIntervalMap getTemporalParameterDefinition(TemporalConstant cns, ScenarioContext context)
		throws IllegalParameterDefinitionException
	{
		String def = definitions.get(cns.getName());
		if (def == null) return null;
		String[] points = items(cns.getName(), def);
		// All items are parsed before the map is built, because the map's size depends on the
		// latest point.
		int[] from = new int[points.length], to = new int[points.length];
		int max = context.maxtime;
		for (int i = 0; i < points.length; i++) {
			// "5..8" gives from 5 and to 8, and spaces around ".." are allowed. "..8" or "5.."
			// fails to parse.
			int range = points[i].indexOf("..");
			try {
				if (range < 0) {
					from[i] = to[i] = Integer.parseInt(points[i]);
				} else {
					from[i] = Integer.parseInt(points[i].substring(0, range).trim());
					to[i] = Integer.parseInt(points[i].substring(range+2).trim());
				}
			} catch (NumberFormatException e) {
				throw new IllegalParameterDefinitionException
					("Not a time point or range: "+points[i]+" for constant "+cns.getName());
			}
			// Negative points and reversed ranges such as "8..5" are rejected.
			if (from[i] < 0 || from[i] > to[i])
				throw new IllegalParameterDefinitionException
					("Bad time point or range: "+points[i]+" for constant "+cns.getName());
			// With maxtime 10 and "3,5..12", the map is built for 12.
			max = Math.max(max, to[i]);
		}
		BooleanIntervalMap result = new BooleanIntervalMap(max, false);
		for (int i = 0; i < points.length; i++)
			result.set(from[i], to[i], true);
		return result;
	}

	/** The comma-separated items of a definition; there must be at least one, and none empty. */
	private static String[] items(String name, String def) throws IllegalParameterDefinitionException {
		String[] items = def.split(",", -1);
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
			if (items[i].length() == 0)
				throw new IllegalParameterDefinitionException("Missing value in definition of "+name+": \""+def+"\"");
		}
		return items;
	}

	/**
	 * "a=1;b=2" gives two definitions. A repeated name keeps its last definition, "a=b=c" gives
	 * name a the text "b=c", and empty parts as in "a=1;;b=2" are skipped.
	 */
	public TextParameterDefinition(String params) {
		String[] parts = params.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0) continue;
			int eq = part.indexOf('=');
			if (eq < 0) definitions.put(part, "");
			else definitions.put(part.substring(0, eq).trim(), part.substring(eq+1).trim());
		}
	}
}
