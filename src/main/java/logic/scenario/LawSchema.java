/*
 * Holds an action law schema: a formula bound to an action over a start and end temporal variable,
 * with optional argument values. instantiate turns the schema into the law for one action
 * occurrence by substituting the occurrence's start, end and arguments for the schema's own.
 * toString and appendtex render it as a bracketed interval, the action with any arguments, a
 * squiggle arrow and the law.
 */
package logic.scenario;

import java.io.Serializable;

import logic.base.HashSubstitution;
import logic.base.LogicFormula;
import logic.base.Substitution;
import logic.base.Texified;
import logic.time.TemporalVariable;
import logic.value.HasValueArray;

public final class LawSchema implements Texified, Serializable {

   private final TemporalVariable start;

   private final TemporalVariable end;

   private final Action action;

   private final LogicFormula law;

   private final HasValueArray args;

   public Action getAction() {
      return action;
   }

   public TemporalVariable getStart() {
      return start;
   }

   public TemporalVariable getEnd() {
      return end;
   }

   public LogicFormula getDefinition() {
      return law;
   }

   public HasValueArray getArgs() {
      return args;
   }

   /**
    * The unifier maps start and end to the occurrence's times, and the i-th schema argument to the
    * i-th occurrence argument. The occurrence therefore needs at least as many arguments as the
    * schema. A schema with null args substitutes only the two times.
    */
   public LogicFormula instantiate(ActionOccurrence occ) {
      Substitution unifier = new HashSubstitution(start, occ.getStart(), end, occ.getEnd());
      if (args != null)
         for (int i = 0, amt = args.size(); i < amt; i++) {
            unifier.add(args.get(i), occ.getArgs().get(i));
         }
      return law.substitute(unifier);
   }

   /**
    * Compares all five fields. A null args equals only another null args.
    */
   public boolean equals(Object obj) {
      if (!(obj instanceof LawSchema))
         return false;
      LawSchema other = (LawSchema) obj;
      return (start.equals(other.start) && end.equals(other.end)
         && action.equals(other.action) && law.equals(other.law)
         && (args == null ? other.args == null : args.equals(other.args)));
   }

   public final String toString() {
      return toString(false);
   }

   /**
    * Produces, for example, "[s, e] a(x, y) ~> law". The display form uses the arrow U+21DD, and
    * the argument list is omitted entirely when args is null.
    */
   public String toString(boolean forDisplay) {
      StringBuffer buf = new StringBuffer();
      if (args == null) {
         buf.append("[").append(start.toString(forDisplay)).append(", ");
         buf.append(end.toString(forDisplay)).append("] ");
         buf.append(action);
         buf.append((forDisplay ? " \u21dd " : " ~> "));
         buf.append(law.toString(forDisplay));
         return buf.toString();
      }
      buf.append("[").append(start.toString(forDisplay)).append(", ");
      buf.append(end.toString(forDisplay)).append("] ");
      buf.append(action);
      buf.append("(");
      for (int i = 0, amt = args.size(); i < amt; i++) {
         if (i != 0)
            buf.append(", ");
         buf.append(args.get(i).toString(forDisplay));
      }
      buf.append(")");
      buf.append((forDisplay ? " \u21dd " : " ~> "));
      buf.append(law.toString(forDisplay));
      return buf.toString();
   }


   /**
    * The parenthesised argument list appears only when args is non-null, matching toString.
    */
   public void appendtex(StringBuffer b) {
      b.append("[");
      start.appendtex(b);
      b.append(",");
      end.appendtex(b);
      b.append("]\\thickspace ");
      action.appendtex(b);
      if (args != null) {
         b.append("(");
         for (int i = 0, amt = args.size(); i < amt; i++) {
            if (i != 0) {
               b.append(",");
            }
            args.get(i).appendtex(b);
         }
         b.append(") ");
      }
      b.append("\\rightsquigarrow ");
      law.appendtex(b);
   }

   public LawSchema(TemporalVariable start, TemporalVariable end,
         Action action, HasValueArray args, LogicFormula law) {
      this.start = start;
      this.end = end;
      this.action = action;
      this.law = law;
      this.args = args;
   }

}
