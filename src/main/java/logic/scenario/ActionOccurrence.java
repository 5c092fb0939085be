package logic.scenario;

import java.io.Serializable;

import logic.base.Texified;
import logic.time.TemporalTerm;
import logic.value.HasValueArray;

/**
 * An ActionOccurrence is an execution of an action in the course of the
 * simulated run of a system.
 *
 * <P> An ActionOccurrence is represented by a tuple <tt>&lt;a,s,e;args&gt;</tt>,
 * where a is an Action, s is the time point at which the action starts, e is
 * the time at which the action finishes, and args is a list of values: the
 * <EM>arguments</EM> of the action.  The list of arguments may be null.
 */
public final class ActionOccurrence implements Texified, Serializable {

  /** The start of the action occurrence. */
  private final TemporalTerm start;

  /** The end of the action occurrence. */
  private final TemporalTerm end;

  /** the action */
  private final Action action;

  /**
   * {@code args} holds the list of value terms that are the arguments
   * of the action, or null.
   */
  private final HasValueArray args;

  public Action getAction()
    {return action;}

  public HasValueArray getArgs()
    {return args;}

  public TemporalTerm getStart()
    {return start;}

  public TemporalTerm getEnd()
    {return end;}

  public boolean equals(Object o) {
    // The occurrence compares equal only if times, action and arguments all match; a null args
    // matches only a null args.
    return (o instanceof ActionOccurrence) &&
      start.equals(((ActionOccurrence) o).start) &&
      end.equals(((ActionOccurrence) o).end) &&
      action.equals(((ActionOccurrence) o).action) &&
      (args == null ? ((ActionOccurrence) o).args == null
                    : args.equals(((ActionOccurrence) o).args));
  }

  /**
   * This method generates the name of this action followed after a
   * left parenthesis by the value terms in the argument list of this
   * action occurrence that are separated by commas and that are
   * followed by a right parenthesis.  The value |verbose|, which
   * chooses between the verbose and non-verbose native
   * representations, is passed to the methods that compute
   * the representations of the arguments.
   */
  public String actionAndArgsString(boolean verbose) {
    StringBuffer answer = new StringBuffer();
    // A null argument list prints the action alone, while an empty non-null list prints empty
    // parentheses.
    if (args == null) {
      answer.append(action);
    } else {
      answer.append(action).append("(");
      int size = args.size();
      for (int i = 0; i<size; i++) {
        if (i != 0) answer.append(", ");
        answer.append(args.get(i).toString(verbose));
      }
      answer.append(")");
    }

    return answer.toString();
  }

  /**
   * The {@code toString()} method for an ActionOccurrence does not
   * generate the verbose representations of its time points and its
   * value terms.
   */
  public final String toString() {
    return toString(false);
  }

  /**
   * The String representation of an ActionOccurrence consists of the
   * String representations of the start time and the end time of the
   * ActionOccurrence, of the name of the action, eventually followed
   * by a comma-separated list of the arguments enclosed in
   * parentheses.  The value |verbose|, which chooses between the
   * verbose and non-verbose native representations, is passed to the
   * methods that compute the representations of the time points and
   * the arguments.
   */
  public String toString(boolean verbose) {
    // Both branches write the same time interval prefix, for example "[3, 5] a(x, y)" or "[3, 5]
    // a" when args is null.
    StringBuffer answer = new StringBuffer();
    if (args == null) {
      answer.append("[").append(start.toString(verbose)).append(", ");
      answer.append(end.toString(verbose)).append("] ");
      answer.append(action);
    } else {
      answer.append("[").append(start.toString(verbose)).append(", ");
      answer.append(end.toString(verbose)).append("] ");
      answer.append(action).append("(");
      int size = args.size();
      for (int i = 0; i<size; i++) {
        if (i != 0) answer.append(", ");
        answer.append(args.get(i).toString(verbose));
      }
      answer.append(")");
    }

    return answer.toString();
  }

  public void appendtex(StringBuffer stbuf) {
    stbuf.append("[");
    start.appendtex(stbuf);
    stbuf.append(",");
    end.appendtex(stbuf);
    // The time interval is set apart from the action by a LaTeX thick space, with no separator
    // after the comma inside the brackets.
    stbuf.append("]\\thickspace ");
    action.appendtex(stbuf);
    if (args != null) {
      stbuf.append("(");
      int size = args.size();
      for (int i = 0; i<size; i++) {
        if (i != 0) stbuf.append(",");
        args.get(i).appendtex(stbuf);
      }
      stbuf.append(")");
    }
  }

  /**
   * Constructs an ActionOccurrence object with the specified start
   * time, end time, action and list of arguments.
   * @param start Start time of occurrence
   * @param end End time of occurrence
   * @param action The action
   * @param args Arguments
   */
  public ActionOccurrence(TemporalTerm start, TemporalTerm end,
                          Action action, HasValueArray args) {
    this.start = start;
    this.end = end;
    this.action = action;
    this.args = args;
  }
}
