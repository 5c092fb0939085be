package logic.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A substitution with any number of bindings. Variables compare by identity, so a hash map keyed
 * by them maps each variable to its replacement; every other object maps to itself.
 */
public final class HashSubstitution extends Substitution {

  private final Map map;

  public boolean isEmpty() { return map.isEmpty(); }

  /**
   * Never changes this substitution, which may be shared: returns this when var is unbound, else
   * a copy without var.
   */
  public Substitution without(Object var) {
    if (!map.containsKey(var)) return this;
    // Removing the last binding gives the shared empty substitution instead of an empty map.
    if (map.size() == 1) return EmptySubstitution.getInstance();
    // Copies before removing, so this instance and anyone sharing it stay unchanged.
    HashSubstitution copy = new HashSubstitution(new HashMap(map));
    copy.map.remove(var);
    return copy;
  }

  /**
   * Binds var to expr.
   *
   * @return false if var is already bound to something else; the old binding is kept then.
   */
  public boolean add(Object var, Object expr) {
    if (map.containsKey(var)) {
      Object old = map.get(var);
      // Rebinding to an equal value counts as success. A null binding matches only null.
      return old == null ? expr == null : old.equals(expr);
    }
    map.put(var, expr);
    return true;
  }

  public Object result(Object var) {
    // containsKey, not a null check, so a variable bound to null yields null rather than itself.
    return map.containsKey(var) ? map.get(var) : var;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("subst<");
    for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      sb.append(e.getKey()).append(" -> ").append(e.getValue());
      if (i.hasNext()) sb.append(", ");
    }
    return sb.append(">").toString();
  }

  public HashSubstitution(Object from1, Object to1, Object from2, Object to2) {
    map = new HashMap();
    // When from1 and from2 are the same with different targets, the second add is refused and the
    // first binding wins.
    add(from1, to1);
    add(from2, to2);
  }

  private HashSubstitution(Map map) {
    this.map = map;
  }
}
