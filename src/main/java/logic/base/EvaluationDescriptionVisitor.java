/*
 * Writes an indented, line-by-line account of how an internal formula evaluates under an
 * Interpretation: each node's text and truth value, followed by descriptions of its operands or
 * terms. One stateless visitor instance is shared by all calls. All traversal state (output
 * buffer, current indentation, indent step, interpretation, unicode flag) travels in the
 * ToStringBuffer passed as the visitor argument. On success, each handled visit prints its header
 * through indent, which deepens the indentation, then describes its children and steps the
 * indentation back. LFL-level formula kinds are rejected with IllegalOperationException. When
 * evaluation throws NotWFFException, the exception text is appended and that branch stops.
 */
package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;

public final class 
EvaluationDescriptionVisitor 
implements LogicFormulaVisitor, LogicFFF.FormulaKind {

  private final static EvaluationDescriptionVisitor visitor = 
    new EvaluationDescriptionVisitor();

  /**
   * Entry point that wraps the caller's buffer in a fresh ToStringBuffer starting at indentnow, so
   * all output lands directly in toappend.
   */
  public static final void operate (LogicFormula lf, StringBuffer toappend,
                                    boolean useunicode, int indentnow,
                                    int addindent, Interpretation i) {
    lf.accept(visitor,new ToStringBuffer(useunicode, indentnow, addindent, i,
                                         toappend));
  }

  /**
   * Variant for callers that already hold a traversal state; it returns the wrapped buffer,
   * relying on each handled visit returning the ToStringBuffer it was given.
   */
  public static final StringBuffer operate (LogicFormula lf, ToStringBuffer tsb) {
    return ((ToStringBuffer) lf.accept(visitor,tsb)).buf;
  }

  /**
   * LFL-level formula kinds are not described here; reaching any of them aborts the whole
   * traversal with IllegalOperationException.
   */
  public Object visit (LogicBinary lb, Object o) 
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicNegation ln, Object o) 
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicFFF lfff, Object o) 
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicHolds lh, Object o)
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicOcclude lo, Object o)
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicObserve lo, Object o)
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  public Object visit (LogicQuantified lq, Object o)
  throws IllegalOperationException {
    throw new IllegalOperationException();
  }

  /**
   * Writes indentnow spaces and the text, then raises indentnow by addindent so children print one
   * step deeper; callers lower it again after the children. Example: indentnow 2 and addindent 3
   * print two spaces, and children start at 5.
   */
  private void indent (ToStringBuffer tsb, String tos) {
    for (int i=0;i<tsb.indentnow;++i) tsb.buf.append(" ");
    tsb.append(tos);
    tsb.indentnow+=tsb.addindent;
  }


  /**
   * The try covers only the header, so a NotWFFException leaves the parts undescribed.
   */
  public Object visit (InternalMultiArity fa, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+fa.toString(tsb.useUnicode)+
                 " -- value: "+fa.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
    }
    catch (NotWFFException nwffe) {tsb.buf.append(nwffe); return tsb;} // Evaluation impossible
    final ArrayIF cont = fa.getParts();
    // Each part receives the same state object, so the parts share the one buffer and indentation
    // counter.
    for (int i=0;i<cont.size();++i) cont.get(i).accept(this,o);
    tsb.indentnow-=tsb.addindent;
    return tsb;
  }

  /**
   * A negation has a single operand, which is described after the header.
   */
  public Object visit (InternalNegation i, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+i.toString(tsb.useUnicode)+
                 " -- value: "+i.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
    }
    catch (NotWFFException nwffe) {tsb.buf.append(nwffe); return tsb;} // Evaluation impossible
    i.getRight().accept(this,tsb);
    tsb.indentnow-=tsb.addindent;
    return tsb;
  }

  public Object visit (InternalBecomes lb, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+lb.toString(tsb.useUnicode)+
                 " -- value: "+lb.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
      // The time term is described at the already deepened indentation, before the right-hand
      // formula.
      lb.getTime().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   tsb.inter,tsb.useUnicode);
      lb.getRight().accept(this,tsb);
      tsb.indentnow-=tsb.addindent;
      return tsb;
    }
    catch (NotWFFException nwffe) {
      tsb.buf.append(nwffe);  // Evaluation impossible
      return tsb;
    } 
  }

  /**
   * A temporal comparison has terms, not subformulas, as operands, so both terms are described and
   * nothing is visited recursively.
   */
  public Object visit (LogicTemporalComparison ltc, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+ltc.toString(tsb.useUnicode)+
                 " -- value: "+ltc.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
      ltc.getLeft().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   tsb.inter,tsb.useUnicode);
      ltc.getRight().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   tsb.inter,tsb.useUnicode);
      tsb.indentnow-=tsb.addindent;
      return tsb;
    }
    catch (NotWFFException nwffe) {
      tsb.buf.append(nwffe);  // Evaluation impossible
      return tsb;
    } 
  }

  public Object visit (LogicFluentEquality lfe, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+lfe.toString(tsb.useUnicode)+
                 " -- value: "+lfe.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
      // Each side is described against its own top domain, not against a domain shared by both
      // sides.
      lfe.getLeft().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   -6611,tsb.inter,lfe.getLeft().getTopDomain());
      lfe.getRight().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   -6711,tsb.inter,lfe.getRight().getTopDomain());
      tsb.indentnow-=tsb.addindent;
      return tsb;
    }
    catch (NotWFFException nwffe) {
      tsb.buf.append(nwffe);  // Evaluation impossible
      return tsb;
    } 
  }

  public Object visit (LogicValueEquality lfe, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+lfe.toString(tsb.useUnicode)+
                 " -- value: "+lfe.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
      // Handled exactly like fluent equality: the header first, then each side against its own top
      // domain.
      lfe.getLeft().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   -6811,tsb.inter,lfe.getLeft().getTopDomain());
      lfe.getRight().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   -6911,tsb.inter,lfe.getRight().getTopDomain());
      tsb.indentnow-=tsb.addindent;
      return tsb;
    }
    catch (NotWFFException nwffe) {
      tsb.buf.append(nwffe);  // Evaluation impossible
      return tsb;
    }
  }

  public Object visit (LogicHoldsSet set, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+set.toString(tsb.useUnicode)+
                 " -- value: "+set.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
      // Start and end times are both described before any attempt to fix a single time point.
      set.getTime().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   tsb.inter,tsb.useUnicode);
      set.getEnd().
         addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,
                                   tsb.inter,tsb.useUnicode);
      int stime;
      // MultipleValuesTimeException means the start time does not evaluate to a single point; a
      // note replaces the value descriptions, and the indentation is restored before returning.
      try {stime=set.getTime().evaluate(tsb.inter);} catch (MultipleValuesTimeException mvte) {
        tsb.append("[Not evaluating feature expression/values, since time is not restricted to a singleton interval]");
        tsb.indentnow-=tsb.addindent;
        return tsb;
      }
      // The comparison is by reference, so distinct but equal start and end terms also produce the
      // note that only the start time is shown.
      if (set.getTime()!=set.getEnd()) tsb.buf.append("[Showing feature expression/values only at time ").append(set.getTime()).append("]");
      // The feature expression and the value set are both evaluated at stime against the feature's
      // domain, so their descriptions line up value for value.
      set.getEFE().addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,stime,
                                             tsb.inter,set.getEFE().getFeature().getDomain());
      set.getValues().addEvaluationDescriptions(tsb.buf,tsb.indentnow,tsb.addindent,stime,
                                                tsb.inter,set.getEFE().getFeature().getDomain());
      tsb.indentnow-=tsb.addindent;
      return tsb;
    }
    catch (NotWFFException nwffe) {
      tsb.buf.append(nwffe); // Evaluation impossible
      return tsb;
    }
  }

  /**
   * Passed on as LogicHoldsSet, so a holds-variable formula is described exactly like a holds-set
   * formula.
   */
  public Object visit (LogicHoldsVariable set, Object o) 
  throws IllegalOperationException {return visit((LogicHoldsSet) set, o);}

  /**
   * Passed on as LogicHoldsSet as well, giving single-value holds formulas the same description.
   */
  public Object visit (LogicHoldsSingle set, Object o) 
  throws IllegalOperationException {return visit((LogicHoldsSet) set, o);}


  /**
   * A truth constant has no parts, so the indentation is lowered straight after the header.
   */
  public Object visit (LogicTruthConstant let, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    indent(tsb,"Formula: "+let.toString(tsb.useUnicode)+
               " -- value: "+let.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
    tsb.indentnow-=tsb.addindent;
    return tsb;
  }

  public Object visit (InternalQuantified lq, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    try {
      indent(tsb,"Formula: "+lq.toString(tsb.useUnicode)+
                 " -- value: "+lq.evaluate(tsb.inter).toString(tsb.useUnicode)+"\n");
    }
    catch (NotWFFException nwffe) {tsb.buf.append(nwffe); return tsb;} // Evaluation impossible
    // Only the quantified formula's own value is shown; its body is never visited.
    tsb.buf.append("[No recursion into quantified formulas]\n");
    tsb.indentnow-=tsb.addindent;
    return tsb;
  }

  public Object visit (LogicGoal lg, Object o) 
  throws IllegalOperationException {throw new IllegalOperationException();}

  public Object visit (InternalGoal lg, Object o) 
  throws IllegalOperationException {
    ToStringBuffer tsb = (ToStringBuffer) o;
    // Goals get a fixed placeholder with no value and no trailing newline.
    indent(tsb,"Goal formula:  Not shown");
    return tsb;
  }

  private EvaluationDescriptionVisitor () {}

  /** Bundles together the state of a traversal: output buffer, indentation,
   *  interpretation and unicode flag. */
  public static class ToStringBuffer {
    final boolean useUnicode;
    /**
     * The only mutable field; visits raise and lower it around their children to nest the output.
     */
    int  indentnow;
    final int addindent;
    final Interpretation inter;
    /**
     * Shared output; visitors also append to it directly, bypassing append.
     */
    final StringBuffer buf;

    /**
     * Returns this, so calls can be chained.
     */
    public final ToStringBuffer append (String s) {buf.append(s); return this;}

    public final String toString () {return buf.toString();}
    
    public ToStringBuffer (boolean useUnicode, int indent, int addindent,
                           Interpretation inter, StringBuffer buf) {
      this.useUnicode = useUnicode;
      this.indentnow = indent;
      this.addindent = addindent;
      this.inter = inter;
      this.buf = buf;
    }
  }

}
