/*
 * Boolean-valued feature that is true when the first argument's index in the argument domain is
 * strictly greater than the second's. Its possible truth values are estimated from the arguments'
 * lowest and highest possible indices.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class GreaterFeature extends ArithmeticFeature {

  public Value evalvalue_feature(int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].evalvalue(time, in)) == null) return null;
    if ((v2=parameters[1].evalvalue(time, in)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 > index2) ? domain.TRUE : domain.FALSE);
  }
  //end evalvalue_feature

  public Value tryevalconstant_feature(ScenarioContext context, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].tryevalconstant(context)) == null) return null;
    if ((v2=parameters[1].tryevalconstant(context)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 > index2) ? domain.TRUE : domain.FALSE);
  }
  //end tryevalconstant_feature

  protected void addvalues_feature(ValueSet result,
    int time,Interpretation in, HasValue[] parameters) throws NotWFFException {
    ValueSet vs1, vs2;
    vs1 = parameters[0].evalvalues(time, in, argdomain);
    vs2 = parameters[1].evalvalues(time, in, argdomain);
    // Strict comparison shifts both tests by one. With both arguments only at index 3, false is
    // possible since 3 <= 3, but true is not since 3 < 3 fails.
    int start1 = vs1.firstindex(), end1 = vs1.lastindex();
    int start2 = vs2.firstindex(), end2 = vs2.lastindex();
    // Can be false if the start of 1st <= the end of 2nd
    if (start1 <= end2) result.add(domain.FALSE);
    // Sometimes it can be true
    if (start2 < end1) result.add(domain.TRUE);
  }
  //end addvalues_feature

  public GreaterFeature(String funcsymbol,
                           ValueDomain domain, ValueDomain resultdomain)
  {
    // Both arguments share one domain, while the result uses the separately given domain.
    super(funcsymbol, new ValueDomain[] {domain,domain}, resultdomain);
  }

}
