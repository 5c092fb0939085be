package logic.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.Value;
import logic.value.ValueVariable;

import util.Pair;

/**
 *  An ElementaryFF relates a feature expression to a set of values (a
 *  <code>DomainHasValueArray</code>): the value of the feature expression is
 *  asserted to be among those values, or, if negative, not among them.
 */
public class ElementaryFF extends FluentFormula {

  public void addEFFs (Set soFar) {soFar.add(this);}

  public void addInstantiatedEFEs (Set soFar) {soFar.add(fe);}
  
  final FeatureExpression fe;
  final DomainHasValueArray values; // can be empty: this represents {}
  final boolean positive;

  /**
   *  @return MAXPRI
   */
  public int getpri () {return MAXPRI;}

  /**
   *  The feature expression of this elementary formula.  ElementaryFFs
   *  represent assertions that the value of the feature expression is either
   *  among a set of values (in the 
   *  <code>DomainHasValueArray</code> returned by <code>getValues</code>, if this
   *  <code>ElementaryFF</code> is positive), or not among those (if it's
   *  negative).
   */
  public FeatureExpression getFE () {return fe;}


  /**
   *  If this elementaryFF is positive, then it restricts the value of its
   *  feature expression to be among the values in the 
   *  <code>DomainHasValueArray</code> returned by <code>getValues</code> (as
   *  discussed above); if false, then it restricts the value of its feature
   *  expression to be among the values <b>not</b> in that array.
   */
  public boolean isPositive () {return positive;}



  /** 
   *  A (perhaps empty) <code>DomainHasValueArray</code> of the values
   *  potentially assigned to this formula.
   */
  public DomainHasValueArray getValues () {return values;} 


  public FluentFormula substitute (Substitution s) {
    FeatureExpression nfe = (FeatureExpression) fe.substitute(s);
    DomainHasValueArray nvalues = (DomainHasValueArray) values.substitute(s);
    // Returning this when neither part changed lets callers detect "no change" by identity and
    // avoids allocating a copy.
    if (nfe==fe && nvalues==values) return this;
    else return new ElementaryFF(nfe,nvalues,positive);
  }

  public FluentFormula toLSD () {
    FeatureExpression nfe = (FeatureExpression) fe.toLSD();
    DomainHasValueArray nvalues = (DomainHasValueArray) values.toLSD();
    // Same identity shortcut as substitute: an already-LSD formula comes back as the same object.
    if (nfe==fe && nvalues==values) return this;
    else return new ElementaryFF(nfe,nvalues,positive);
  } 

  /** Returns a u-LFL version of this formula: one holds formula per value,
   *  joined by binary formulas, and negated if this formula is negative.
   *  An empty value set yields a truth constant.
   */
  public LogicFormula toLFL (ScenarioContext sc, TemporalTerm time,
                             ArrayVar vars) {
    int cl = values.size();
    // An empty set means "among no values": positive is always false and negative always true, so
    // the constants are swapped relative to polarity.
    if (cl==0) return positive ? LogicTruthConstant.LOGICFALSE :
                                 LogicTruthConstant.LOGICTRUE;
    // The feature expression is converted once and shared by every holds formula built below.
    FeatureExpression l2fe = (FeatureExpression) fe.toLFL(sc,vars);
    LogicFormula result =
      new LogicHolds (time,l2fe,values.get(0).toLFL(sc,vars));
    // Builds a left-nested chain with operator OR, for example {a,b,c} gives ((holds a op
    // holds b) op holds c).
    for (int i=1;i<cl;++i) 
      result = 
        new LogicBinary (result,OR,
                         new LogicHolds(time,l2fe,values.get(i).toLFL(sc,vars)));
    // Negation wraps the whole chain, so a negative formula with several values denies every
    // member at once.
    return positive ? result : result.negated();
  }

  /** Returns the observation formulas for the feature expressions occurring
   *  in this formula, joined by binary formulas, or null if there are none.
   */
  public LogicFormula toObserve (TemporalTerm time,ArrayVar vars) {
    Set observees = new HashSet();
    fe.addOccurringTimeFEs(time,observees);
    // Stays null when the expression has no occurring time/feature pairs, and callers get null
    // then.
    LogicFormula result = null;
    // Observation formulas are chained with operator AND; their order follows HashSet iteration
    // and so is unspecified.
    for (Iterator i=observees.iterator();i.hasNext();) {
      Pair p = (Pair) i.next();
      if (result==null) result = new LogicObserve ((TemporalTerm)p.first,
                                                   (FeatureExpression)p.second);
      else result = new LogicBinary (result,AND,
                                     new LogicObserve ((TemporalTerm)p.first,
                                                       (FeatureExpression)p.second));
    }
    return result;
  }

  /** Returns the occlusion formula for the feature expression of this
   *  formula at the given time.
   */
  public LogicFormula toOcclusion (TemporalTerm time,ArrayVar vars) {
    return new LogicOcclude(time, fe);
  }

  /** Returns the internal form of this formula with the requested polarity. */
  public InternalFormula toInternal (ScenarioContext sc, TemporalTerm time,
                                     boolean positive, ArrayVar vars) {
    // A polarity mismatch is solved by building the formula with this formula's own polarity and
    // negating it, so the recursion takes one step only.
    if (positive!=this.positive) 
      return toInternal(sc,time,!positive,vars).inegated();
    else if (values.size()==1 && values.get(0) instanceof Value)
      return new LogicHoldsSingle(time,(FeatureExpression)fe.toInternal(sc,vars),
                                  (Value)values.get(0));
    else if (values.size()==1 && values.get(0) instanceof ValueVariable)
      return new LogicHoldsVariable(time,(FeatureExpression)fe.toInternal(sc,vars),
                                    (ValueVariable)values.get(0));
    else return new LogicHoldsSet(time,(FeatureExpression)fe.toInternal(sc,vars),
                                    (DomainHasValueArray)values.toInternal(sc,vars));
  }

  /**
   *  Here the time point is first argument, the end second
   */
  public InternalFormula toInternal (ScenarioContext sc, TemporalTerm time,
                                     TemporalTerm end,
                                     boolean positive, ArrayVar vars) {
    // With an interval the general set form is always used, even for one value, and no singleton
    // shortcut is taken.
    InternalFormula toret = 
      new LogicHoldsSet(time,end,(FeatureExpression) fe.toInternal(sc,vars),
                        (DomainHasValueArray) values.toInternal(sc,vars));
    return positive ? toret : toret.inegated();
  }

  /**
   * Both overloads require the same expression, the same value array and the same polarity; a
   * subclass instance also passes the instanceof test.
   */
  public boolean equals (Object o) {
    return (o instanceof ElementaryFF) && equals((ElementaryFF) o);
  }

  public boolean equals (ElementaryFF eff) {
    return fe.equals(eff.fe) && values.equals(eff.values) && 
           positive == eff.positive;
  }

  public String toString (boolean useunicode) {
    int cl = values.size();
    // Single TRUE/FALSE values are shown in shortcut notation
    if (cl==1 && values.get(0)==fe.getDomain().TRUE) 
      return fe.toString(useunicode);
    else if (cl==1 && values.get(0)==fe.getDomain().FALSE) 
      return "!"+fe.toString(useunicode);
    StringBuffer toret = new StringBuffer();
    toret.append(fe.toString(useunicode)).
          append(useunicode?" \u2259 ":" == ");
    if (!positive) toret.append(useunicode ? "\u00ac" : "!");
    // Braces appear for zero or several values; an empty set prints as "{}".
    if (cl!=1) toret.append("{");
    for (int i=0;i<cl;++i) {
      if (i!=0) toret.append(", ");
      toret.append(values.get(i).toString(useunicode));
    }
    if (cl!=1) toret.append("}");
    return toret.toString();
  }

  /**
   *  Appends the TeX representation to a stringbuffer.
   */
  public void appendtex (StringBuffer toret) {
    int cl = values.size();
    fe.appendtex(toret); 
    // An empty set still prints the operator and "{}", keeping the negation mark.
    if (cl==0) toret.append(" \\isval ").append(positive ? "" : "\\neg ").
                     append("\\{\\}");
    else if (cl==1) {
      // A single TRUE value prints the bare expression with nothing appended, whatever the
      // polarity; FALSE takes no shortcut here.
      if (values.get(0)==fe.getDomain().TRUE) return;
      toret.append(" \\isval ").
            append(positive ? "" : "\\neg ");
      values.get(0).appendtex(toret);
    }
    else {
      toret.append(" \\isval ").
            append(positive ? "" : "\\neg ").
            append("\\{");
      for (int i=0;i<cl;++i) {
        // A penalty of 2000 discourages, but does not forbid, TeX line breaks between set members.
        if (i!=0) toret.append(",\\penalty2000 ");
        values.get(i).appendtex(toret);
      }
      toret.append("\\}");
    }
  }

  /** 
   *  Returns true if the feature expression or the values contain the given
   *  variable.
   */
  public boolean containsVariable (Variable v) {
    return fe.containsVariable(v) || values.containsVariable(v);
  }

  /** @return null if the feature expression is reassignable, otherwise the
   *  feature expression itself.
   */
  public FeatureExpression findNonReassignable () {
    // Returns the expression itself so callers can report which feature is not reassignable.
    return fe.isReassignable() ? null : fe;
  }

  /** @param fe The feature expression constrained in this formula
   *  @param values The values assigned to <code>fe</code>.
   *  @param positive If false, then this is a negation
   */
  public ElementaryFF (FeatureExpression fe, DomainHasValueArray values,
                       boolean positive) {
    // The value array is stored as given, not copied; equality and substitution then work on that
    // same array.
    this.fe=fe;
    this.values=values;
    this.positive=positive;
  }
}
