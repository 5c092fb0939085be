package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.HasValueArray;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/**
 * Integer division on domain numbers, with the result clamped to the domain.
 */
public class DivFeature extends ArithmeticFeature {

  public Value evalvalue_feature(int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].evalvalue(time, in)) == null) return null;
    if ((v2=parameters[1].evalvalue(time, in)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);

    // The divisor's number, not its index, must be nonzero.
    if (index2+offset == 0) {
      StringBuffer errbuf = new StringBuffer();
      HasValueArray.addEvaluationDescriptions(parameters,errbuf, 4,4, time,in,sorts);
      throw new NotWFFException("Division by zero: "+parameters+"\n"+errbuf);
    }

    // Cast to a long prevents integer overflow errors
    int index = (int)(((long)(index1+offset) * multiplier) / (index2+offset)) - offset;

    // Fit the index into the range [0,domainsize[
    if (index < 0) index = 0;
    else if (index >= domainsize) index = domainsize-1;

    // Out-of-range quotients have already been clamped. For example, with offset 0, multiplier 1
    // and size 10, the values 9/1 give index 9, and 7/2 gives 3 by truncation.
    return (argdomain.get(index));
  }
  //end evalvalue_feature

  public Value tryevalconstant_feature(ScenarioContext context, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].tryevalconstant(context)) == null) return null;
    if ((v2=parameters[1].tryevalconstant(context)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);

    if (index2+offset == 0) {
      StringBuffer errbuf = new StringBuffer();
      // No interpretation is available for a constant, so the time is 0 and the interpretation is
      // null.
      HasValueArray.addEvaluationDescriptions(parameters,errbuf, 4,4, 0,null,sorts);
      throw new NotWFFException("Division by zero: "+parameters+"\n"+errbuf);
    }

    // Cast to a long prevents integer overflow errors
    int index = (int)(((long)(index1+offset) * multiplier) / (index2+offset)) - offset;

    // Fit the index into the range [0,domainsize[
    if (index < 0) index = 0;
    else if (index >= domainsize) index = domainsize-1;

    return (argdomain.get(index));
  }
  //end tryevalconstant_feature

  protected void addvalues_feature(ValueSet result,
    int time,Interpretation in, HasValue[] parameters) throws NotWFFException {

    // Get possible values of the arguments
    ValueSet args1 = parameters[0].evalvalues(time, in, argdomain);
    ValueSet args2 = parameters[1].evalvalues(time, in, argdomain);

    int start1, start2, end1, end2, start, end, a,b,low,high;
    // Local copies of the fields for the nested loops.
    int offset = this.offset;
    int multiplier = this.multiplier;
    int domainsize = this.domainsize;

    // Add possible results from division of 1st by 2nd argument
    for (int i = 0; i < domainsize; ) {
      // Each run of possible values [i, end of run] of the 1st argument
      // is combined with each run of possible values of the 2nd argument
      if (args1.contains(i)) {

        start1 = i;
        end1 = args1.getend();

        // Each run of the divisor is combined with the current run of the dividend.
        for (int j = 0; j < domainsize; ) {
          if (args2.contains(j)) {

            start2 = j;
            end2 = args2.getend();

            // Compute the minimum and maximum values that the
            // function can take in this interpretation, then add
            // the "range" between those as the possible result
            if (start2+offset <= 0 && end2+offset >= 0) {
              // Division by zero -- an error if the divisor can only be zero
              if (start2 == end2 && args2.singleton()) {
                StringBuffer errbuf = new StringBuffer();
                HasValueArray.addEvaluationDescriptions(parameters,errbuf, 4,4, time,in,sorts);
                throw new NotWFFException("Division by zero: "+parameters+"\n"+errbuf);
              }
              // Just set all values as possible --
              // maybe a few are in this range...
              result.setall();
              return;
            }

            // The extremes are taken from the four corner quotients of the two runs.
            a = (int)(((long)(start1+offset) * multiplier) / (start2+offset));
            b = (int)(((long)(start1+offset) * multiplier) / (end2+offset));
            low = a;
            high = a;
            if (low > b) low = b;
            if (high < b) high = b;

            a = (int)(((long)(end1+offset) * multiplier) / (start2+offset));
            if (low > a) low = a;
            if (high < a) high = a;
            b = (int)(((long)(end1+offset) * multiplier) / (end2+offset));
            if (low > b) low = b;
            if (high < b) high = b;

            start = low - offset;
            end = high - offset;

            // Clamps the range the same way the single-value evaluation clamps its result.
            if (start < 0) start = 0;
            else if (start >= domainsize) start = domainsize-1;
            if (end < 0) end = 0;
            else if (end >= domainsize) end = domainsize-1;

            result.add(start, end);
          }

          j = args2.getend()+1;
        }
        // Stops early once every value is already possible.
        if (result.full()) return;
      }

      i = args1.getend()+1;
    }

  }
  //end addvalues_feature

  public DivFeature(String funcsymbol, ValueDomain domain)
  {
    super(funcsymbol, new ValueDomain[] {domain,domain}, domain);
  }

}
