package logic.base;

import java.util.HashSet;
import java.util.Set;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalInfinity;
import logic.time.TemporalTerm;
import logic.value.DomainHasValueArray;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.Pair;
import util.ProgramError;

/**
 * The logical representation of the formula
 * {@code Holds(time,fe,s)} where {@code s} is a set of possible
 * values. The time may be a single point or an interval
 * {@code time..end}. There are single value versions
 * {@link LogicHoldsSingle} and {@link LogicHoldsVariable} as
 * well.
 */
public class LogicHoldsSet extends InternalFormula {

   final TemporalTerm tt;
   final TemporalTerm ttend;
   final FeatureExpression fe;
   final DomainHasValueArray values;
   final int size; // == values.size(), cached for efficiency
   
   final ValueDomain domain;
   
   public boolean containsVariable(Variable varq) {
	return
	     tt.containsVariable(varq) || ttend.containsVariable(varq) ||
	     fe.containsVariable(varq) || values.containsVariable(varq);
}
   
   public TemporalTerm getTime() {
   	return tt;
   }
   
   public TemporalTerm getEnd() {
    return ttend;
   }
   
   public FeatureExpression getEFE() {
   	return fe;
   }
   
   public DomainHasValueArray getValues() {
      return values;
   }
   
   public int getSize()
   {
   	 return size;
   }

    public Truth evaluate (Interpretation I) throws NotWFFException {
        // Same object means a point formula; an interval formula keeps a distinct end term, so
        // this is a reference test, not equals().
        if (tt!=ttend) { /*** interval version ***/
            int tI,ttendI;
            try {
                tI = tt.evaluate(I);
                // An infinite end is clipped to maxtime+1, so the loops below cover every stored
                // point plus the one just after, and stay finite.
                ttendI = ttend instanceof TemporalInfinity ?
                    I.maxtime+1 :
                    ttend.evaluate(I);
            }
            catch (MultipleValuesTimeException e) {
                return Truth.UNKNOWN;
            }

            HasValue efe_or_fe = fe;
            ValueSet overestimate;
            try {
                // With an exact value set the answer can be TRUE: it holds when every point's
                // values lie inside the set. One disjoint point makes the whole interval FALSE.
                if ((overestimate = values.evalset_exact(tI, true, I))!=null) { // Figure out truth in case of exact defs
                    boolean oneunknown = false;
                    for (int t=tI; t<=ttendI; t++) {
                        ValueSet val = efe_or_fe.evalvalues(t,I,domain);
                        if (overestimate.disjoint(val))
                            return Truth.FALSE;
                        if (!val.subset(overestimate))
                            oneunknown = true;
                    }
                    return oneunknown? Truth.UNKNOWN : Truth.TRUE;
                }
                // With only an overestimate, containment proves nothing, so the result is FALSE or
                // UNKNOWN, never TRUE.
                overestimate = values.evalset_overestimate(tI, true, I);
                // Figure out truth in case of approximate (or no) defs
                for (int t=tI; t<=ttendI; t++) {
                    if (overestimate.disjoint(efe_or_fe.evalvalues(t,I,domain)))
                        return Truth.FALSE;
                }
                return Truth.UNKNOWN;
            }
            catch (MultipleValuesTimeException e) {
                return Truth.UNKNOWN;
            }
        }
        else { /*** point version ***/
            /* First, evaluate */
            HasValue efe_or_fe = fe;
            int t;
            ValueSet efeval;
            try {
                efeval = efe_or_fe.evalvalues(t = tt.evaluate(I),I,domain);
            }
            catch (MultipleValuesTimeException e) {
                return Truth.UNKNOWN;
            }
            try {
                ValueSet overestimate;
                if ((overestimate = values.evalset_exact(t,true,I))!=null) {
                    if (overestimate.disjoint(efeval))
                        return Truth.FALSE;
                    else if (efeval.subset(overestimate))
                        return Truth.TRUE;
                    else
                        return Truth.UNKNOWN;
                }
                // Same rule as the interval case: an overestimate can only refute, never confirm.
                if (values.evalset_overestimate(t,true,I).disjoint(efeval))
                    return Truth.FALSE;
                return Truth.UNKNOWN;
            }
            catch (MultipleValuesTimeException e) {
                return Truth.UNKNOWN;
            }
        }
    }

    public boolean evaluateSimple (Interpretation I) throws NotWFFException, MultipleValuesTimeException {
		throw new ProgramError("Not implemented");
    }

    public InternalFormula simplified() { 
    	// An empty value set can never be matched, so the formula is constant false.
    	if(values.size() == 0)
    	{
    		return LogicTruthConstant.LOGICFALSE;    		
    	}
    	// If the set covers the whole domain, any value matches, so the formula is constant true.
    	if (values.contains(domain) )
    	{
    		return LogicTruthConstant.LOGICTRUE;
    	}    		
    	
       return this;
    }
    
    /**
     * Returns whether the interpretation changed. Truth is checked first, so a formula already at
     * the asserted value returns false at once.
     */
    public boolean apply(Interpretation I, boolean asserted) throws ContradictionException, NotWFFException {
    	/* If the formula already has the asserted truth value, there is nothing to do.
    	 * If it has the opposite one, signal a contradiction.
    	 * If the truth value is unknown, restrict fe on all points from tt to ttend s.t. its value
    	 * is in values if asserted, or exclude values at a single time point if not.
    	 */
    	 
      Truth tv = this.evaluate(I);       // use code above to figure out what to do
      
    	if(tv == Truth.TRUE)
    	{
    		 if(asserted)
    		 {
    		 	return false;
    		 }
    	}
    	else if(tv == Truth.FALSE )
    	{
    		if(!asserted)
    		{
    		   return false;
    		}
    	}
    	// The time terms are evaluated again here because the restriction below needs concrete
    	// bounds.
    	int tI,ttendI;
         
      try
      {
    		tI = tt.evaluate(I);	
    		ttendI = ttend instanceof TemporalInfinity ?
                    I.maxtime+1 :
                    ttend.evaluate(I);
    	}
        catch (MultipleValuesTimeException e) {
            // Only reason not to apply is only calculable later. So
            // note that we need to apply again, and do nothing.
           I.applyAgain = true;
           return false;
        }
    	 	
       // A known truth opposite to the asserted one is a contradiction. The exception reports only
       // the first time point, tI, for both bounds.
       if(tv != Truth.UNKNOWN)
       {
       	  try{
       	  	   throw  new HoldsContradictionException
       	  	    (fe, values, asserted, tv, tI, tI,
                fe.evalvalues(tI,I,domain), 
                values.evalset_exact(tI,asserted,I)==null ? null : (ValueSet) values.evalset_exact(tI,asserted,I).clone(),
                (ValueSet) values.evalset_overestimate(tI,asserted,I).clone(), I, domain);
       	  }
       	  catch(MultipleValuesTimeException e)
       	  {
       	  	// evaluate() returns UNKNOWN whenever a time term is ambiguous, so a known truth means
       	  	// every term evaluated cleanly.
       	  	throw new ProgramError("Can't happen, since we didn't get Truth.UNKNOWN from evaluate(), which we always get " +
        		    "when there is a MultipleValuesTimeException");
       	  } 	
       }
       // If we get here, we need to apply!
       boolean changed = false;
       if(asserted)
       {
       	    try
       	    {
       	    	// Asserting over an interval restricts each point on its own; the first failure
       	    	// sets applyAgain and drops the changes gathered so far.
       	    	for(int t = tI; t <= ttendI; t++)
       	    	{
       	    		changed |= fe.restrict(values, true, t, I);
       	    	}
       	    	return changed;
       	    }
       	    catch(MultipleValuesTimeException e)
       	    {
       	      I.applyAgain = true;
       	    }
       }
       else // not asserted
       {
         // Denying at a single point just removes the values there; denying over an interval only
         // requires one point to differ, so it is left for later.
         if(tI == ttendI)
         {
           try
           {
           	changed |= fe.restrict(values, false, tI, I);
           }
           catch(MultipleValuesTimeException e)
           { 
            I.applyAgain = true;
           }
         }
         else
         {
           // Denying over an interval can't be done as a restriction at each
           // single point, so we just note that we need to apply again.
           I.applyAgain = true;
         }
       }
       
   	return changed;
    }

  public boolean findSplit(Interpretation I, SplitPointEvaluator spe) throws NotWFFException {
      int tI,ttendI;
          // Only an undecided formula needs a split.
          if (evaluate(I)!=Truth.UNKNOWN)
              return false;
      try {
          tI = tt.evaluate(I);
          ttendI = ttend instanceof TemporalInfinity ?
              I.maxtime+1 :
              ttend.evaluate(I);
      }
      catch (MultipleValuesTimeException e) {
          // t is the reason for the UNKNOWN. Split there.
          return tt.findSplit(I,spe) || (ttend!=tt && ttend.findSplit(I,spe));
      }

      /* At this point, we know that we have a concrete interval. We can split on:
              - the values of our formula
              - the fluent expression itself
              - the value of the grounded fluent expression at each point of the interval */

      if (values.findSplit(I,spe,tI))
        return true;
      if (fe.findSplit(I,spe,tI,true))
        return true;
      if ( fe instanceof NormalFeatureExpression ) {
          NormalFeatureExpression nfe
          = (NormalFeatureExpression)
          ((NormalFeatureExpression)fe).ground(tI,I);
        if (nfe==null)
          return false; // Outside TLDom!
        ValueSet exactvalue,overestimate;
        int curtime;
        try {
            exactvalue = values.evalset_exact(tI,true,I);
            // Exactly one of exactvalue and overestimate is non-null from here on; the loop
            // branches on which one.
            overestimate = exactvalue!=null ? null : values.evalset_overestimate(tI,true,I);
            for (curtime=tI; curtime<=ttendI; curtime++) {
                    ValueSet curval = nfe.evalvalues(curtime,I,domain);
                    if (exactvalue!=null) {
                        // A point whose values are not all inside the set is where the truth is
                        // still open, so it is offered as a split candidate with a copy of the
                        // set.
                        if (!curval.subset(exactvalue) &&
                            spe.goodenough(nfe,curtime,(ValueSet)exactvalue.clone(),I))
                            return true;
                    }
                    else {
                        if (!curval.subset(overestimate) &&
                            spe.goodenough(nfe,curtime,(ValueSet) overestimate.clone(),I))
                            return true;
                    }
            } // for-loop over times
            return false;
        } // try at evaluation-time
        catch ( MultipleValuesTimeException e) {
            // An ambiguous time during grounded evaluation gives no usable split here.
            return false;
        }
    } // if fluentexpression is normal
    else return false;
  }
  
  public int getpri() {
    return MAXPRI;
  }

  public boolean equals(Object o) {
    return o instanceof LogicHoldsSet
    && equals((LogicHoldsSet) o); 
  }

  public boolean equals(LogicHoldsSet s) {
    return tt.equals(s.tt) && ttend.equals(s.ttend) && fe.equals(s.fe) && values.equals(s.values);
  }

  public void appendtex(StringBuffer out) {
    out.append("\\textit{Holds}(");
    tt.appendtex(out);
    if (ttend!=tt) {
      out.append("\\ldots");
      ttend.appendtex(out);
      }
    TexTools.comma(out);
    fe.appendtex(out);
    // The value list is left out when it holds only TRUE, so a boolean fluent prints as
    // Holds(t,f).
    if(!(size == 1 && values.get(0) == fe.getDomain().TRUE))
    {
     TexTools.comma(out);
     out.append("\\{");
     for (int i=0; i<size; i++) {
        if (i!=0) TexTools.comma(out);
        values.get(i).appendtex(out);
      }
     out.append("\\}");
    }
    out.append(")");
  }

  /**
   * Merges both value lists without duplicates, e.g. {a,b} with {b,c} gives {a,b,c}. A single
   * result becomes a narrower subclass. The interval end of other is ignored; this one's tt and
   * ttend are kept.
   */
  public LogicHoldsSet disjoin (LogicHoldsSet other) {
     DomainHasValueArray newvals = new DomainHasValueArray(values);
     int otsize = other.values.size();
    for (int i=0; i<otsize; i++)
      if (!newvals.contains(other.values.get(i)))
    	  newvals.add(other.values.get(i));
    if (newvals.size()==1) {
      if (newvals.get(0) instanceof Value)
        return new LogicHoldsSingle(tt,fe,(Value) newvals.get(0));
      if (newvals.get(0) instanceof Value)
          return new LogicHoldsVariable(tt,fe,(ValueVariable) newvals.get(0));
    }
    return new LogicHoldsSet(tt,ttend,fe,newvals);
  }

    @Override public Object accept(LogicFormulaVisitor v, Object arg) {
        return v.visit(this,arg);
    }

    @Override
    public boolean containsComplex() {
    	// Returns true if any fluent occurring in fe or in the values uses a DefinedFeature.
    	Set results = new HashSet();
    	fe.addOccurringTimeFEs(null, results);
    	values.addOccurringTimeFEs(null, results);
    	for(Object obj: results) {
    		Pair pair = (Pair) obj;
    		FeatureExpression f = (FeatureExpression) pair.second;
    		if (f.getFeature() instanceof DefinedFeature)
    			return true;
    	}
    	return false;
    }

   public LogicHoldsSet(TemporalTerm tt, TemporalTerm ttend, FeatureExpression fe, DomainHasValueArray values) {
       // A null end is rejected; a point formula must use the three-argument constructor, which
       // sets ttend to tt.
       if (ttend==null) throw new IllegalArgumentException("ttend == null");
      this.tt = tt;
      this.ttend = ttend;
      this.fe = fe;
      this.values = values;
      size = values.size();
   
      this.domain = fe.getDomain();
    }

   public LogicHoldsSet(TemporalTerm tt, FeatureExpression fe, DomainHasValueArray values) {
      this.tt = tt;
      // Setting ttend to the same object marks a point formula for the tt!=ttend tests above.
      ttend = tt;
      this.fe = fe;
      this.values = values;
      size = values.size();
    
      this.domain = fe.getDomain();
    }
}
