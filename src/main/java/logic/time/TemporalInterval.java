/*
 * Holds an immutable time interval: two bounding temporal terms, each with a flag saying whether
 * that end is inclusive. It prints in bracket notation or TeX and turns "t lies in the interval"
 * into a LogicTemporalComparison. Several methods use reference identity, start==end, to detect a
 * single-point interval. substitute keeps that identity when it rewrites the bounds.
 */
package logic.time;

import java.io.Serializable;

import logic.base.Constants;
import logic.base.LogicFormula;
import logic.base.LogicTemporalComparison;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayTV;
import logic.container.ArrayVV;

/** Time interval, used in the Temporal portion of the DTDL
 */
public final class TemporalInterval
implements Constants, Serializable
{//INVARIANT: start and end must be non-null
 //INVARIANT: start <= end in all evaluations
 /*-------  kids  ---------------*/
 public final boolean startIncluded;
 public final TemporalTerm start;
 public final TemporalTerm end;
 public final boolean endIncluded;

 /*-------  methods  ---------------*/
  public boolean equals(Object a)
  {return  (a instanceof TemporalInterval)
    && equals((TemporalInterval)a);}

  public boolean equals(TemporalInterval a)
  {return (startIncluded==a.startIncluded) && start.equals(a.start)
       && end.equals(a.end)&& (endIncluded ==a.endIncluded);}

  public int hashCode()
  {return start.hashCode() * end.hashCode();}

  /**
   * Tests object identity, not equals, so two separately built but equal terms do not count as a
   * singleton.
   */
  public boolean isSingleton()
  {return start==end;}

  public boolean containsVariable(Variable v)
  {return start.containsVariable(v) || end.containsVariable(v);}

  public void addValueVariables(ArrayVV vvr)
  {start.addValueVariables(vvr);
   // Skips end when it is the same object as start, so its variables are not collected twice.
   if(end!=start) end.addValueVariables(vvr);}
   
   
  public void addTemporalVariables(ArrayTV tvr)
  {start.addTemporalVariables(tvr);
   if(end!=start) end.addTemporalVariables(tvr);}
   


 public final String toString()
 {return toString(false);}

 public String toString(boolean u)
 {StringBuffer buffer = new StringBuffer();
  append(buffer,u);
  return buffer.toString();}

  /**
   * Prints the short form [t] only when both ends are inclusive and share one object. Otherwise it
   * shows both bounds with their own brackets.
   */
  public void append(StringBuffer b, boolean u)
  {if(startIncluded && endIncluded && start==end)
   {b.append("[");
    b.append(start.toString(u));
    b.append("]");
   }else
   {b.append(startIncluded?"[":"(");
    b.append(start.toString(u));
    b.append(", ");
    b.append(end.toString(u));
    b.append(endIncluded?"]":")");
   }
  }

  /**
   * Unlike append, this chooses the single-point form from identity alone and ignores the
   * inclusion flags.
   */
  public void appendtex(StringBuffer s)
  {if(start==end)
   {s.append("[");
    start.appendtex(s);
    s.append("]\\; ");
   }else
   {s.append(startIncluded ? "[" : "(");
    start.appendtex(s);
    s.append(",");
    end.appendtex(s);
    s.append(endIncluded ? "]\\; " : ")\\; ");
   }
  }



  public TemporalInterval substitute(Substitution s)
  {TemporalTerm s1 = start.substitute(s);
   // Reuses s1 for a shared bound, so the result keeps start==end and stays a singleton.
   TemporalTerm e1 = (end == start) ? s1 : end.substitute(s);

   // Returns this when neither bound changed identity. Leaf terms return themselves from
   // substitute, but TemporalExpression always returns a new node.
   if(s1 == start && e1 == end) return this;
   else return new 
    TemporalInterval(startIncluded, s1, e1, endIncluded);}

  /**
   * Each bound's flag chooses the comparison. For example, [2, 5) yields 2 <= t < 5.
   */
  public LogicFormula makeComparison(TemporalTerm t)
  /*construct the literal stating that
    t is in this temporal interval (ti)
    @param t is the temporal term*/
  {return LogicTemporalComparison.make
    (start, (startIncluded ? LESSEQUAL : LESSTHAN), t,
     (endIncluded ? LESSEQUAL : LESSTHAN), end);}


  /*-------  birth  ---------------*/
  public TemporalInterval(boolean x,TemporalTerm a, TemporalTerm b, boolean y)
  {startIncluded = x;
   start = a;
   end = b;
   endIncluded = y;
  }

}
