package logic.scenario;

import java.io.Serializable;

import logic.base.TexTools;
import logic.value.ValueDomain;

/**
 * Every symbol that denotes an action is represented by an object of type Action.
 * Actions have a name and know the sorts of the value-type parameters of that action.
 */
public final class Action implements Serializable {
  /** LFL name of the action */
  public final String name;

  /** number of parameters of that action */
  public final int arity;

  /** array of value domains for the parameters of that action */
  public final ValueDomain[] sorts;

  /** index of the action */
  public final int index;

  /**
   * The hash uses only the name, matching equals, so two actions with the same name but different
   * sorts or index collide and compare equal.
   */
  public int hashCode() {
    return name.hashCode();
  }

  public boolean equals(Object other) {
    // Actions are identified by their name.
    return (other instanceof Action) && name.equals(((Action) other).name);
  }

  /**
   * The String representation of an Action is just its name.
   */
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * This method generates the name of this action followed after a
   * left parenthesis by the names of the value domains of its
   * arguments that are separated by commas and that are followed by a
   * right parenthesis.  The value |verbose|, which chooses between
   * the verbose and non-verbose native representations of value
   * domains, is passed to the method of ValueDomain that computes
   * this representation.
   */
  public String nameAndArgsString(boolean verbose) {
    // A nullary action prints as its bare name, without empty parentheses.
    if (arity == 0) {
      return name;
    }

    StringBuffer answer = new StringBuffer();

    answer.append(name).append("(");

    for (int i=0; i<arity; i++) {
      if (i != 0) answer.append(", ");
      answer.append(sorts[i].toString(verbose));
    }

    answer.append(")");

    return answer.toString();
  }

  public void appendtex(StringBuffer stbuf)
    {stbuf.append("\\textsf{").append(TexTools.quote(name)).append("}");}

  public Action(String name, ValueDomain[] sorts, int index) {
    this.name = name;
    // The arity always equals the length of sorts, and the array is stored as given, so a later
    // change to it is seen here.
    arity = sorts.length;
    this.sorts = sorts;
    this.index = index;
  }
}
