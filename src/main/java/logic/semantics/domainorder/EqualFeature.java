/*
 * Boolean-valued feature that is true when its two arguments have the same index in the shared
 * argument domain. Exact and constant evaluation compare the indices directly, while
 * addvalues_feature derives the possible truth values from the arguments' possible value sets.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class EqualFeature extends ArithmeticFeature {

  public Value evalvalue_feature(int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].evalvalue(time, in)) == null) return null;
    if ((v2=parameters[1].evalvalue(time, in)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 == index2) ? domain.TRUE : domain.FALSE);
  }
  //end evalvalue_feature

  public Value tryevalconstant_feature(ScenarioContext context, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].tryevalconstant(context)) == null) return null;
    if ((v2=parameters[1].tryevalconstant(context)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 == index2) ? domain.TRUE : domain.FALSE);
  }
  //end tryevalconstant_feature

  protected void addvalues_feature(ValueSet result,
    int time,Interpretation in, HasValue[] parameters) throws NotWFFException {
    ValueSet vs1, vs2;
    vs1 = parameters[0].evalvalues(time, in, argdomain);
    vs2 = parameters[1].evalvalues(time, in, argdomain);
    // This is false if the intersection of vs1 and vs2 is empty
    if (vs1.intersects(vs2)) {
      // Example: {2} against {2,3} can come out equal or not, so both truth values are added. {2}
      // against {2} gives only true, and {1} against {4} share nothing and give only false.
      result.add(domain.TRUE);
      // Only if both are singletons is the result "true" but not "false"
      if (!vs1.singleton() || !vs2.singleton())
        result.add(domain.FALSE);
    } else result.add(domain.FALSE);
  }

  /**
   * Both arguments use the same domain, so their indices are comparable.
   */
  public EqualFeature(String funcsymbol, ValueDomain domain, ValueDomain resultdomain)
  {
    super(funcsymbol, new ValueDomain[] {domain,domain}, resultdomain);
  }

}
