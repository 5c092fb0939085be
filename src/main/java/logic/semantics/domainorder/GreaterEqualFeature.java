/*
 * Boolean-valued feature that is true when the first argument's index in the argument domain is at
 * least the second's. Besides exact and constant evaluation, it estimates possible truth values
 * from the arguments' index bounds. Its two restrict_feature methods work backwards: with the
 * result fixed to one truth value, each argument is narrowed to the indices that can still satisfy
 * it, using bounds from the other argument's possible set.
 */
package logic.semantics.domainorder;

import logic.base.ContradictionException;
import logic.base.HoldsContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

public class GreaterEqualFeature extends ArithmeticFeature {

  public Value evalvalue_feature(int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].evalvalue(time, in)) == null) return null;
    if ((v2=parameters[1].evalvalue(time, in)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 >= index2) ? domain.TRUE : domain.FALSE);
  }

  public Value tryevalconstant_feature(ScenarioContext context, HasValue[] parameters) throws NotWFFException {
    Value v1, v2;
    // [feature] [value] d -> argdomain
    if ((v1=parameters[0].tryevalconstant(context)) == null) return null;
    if ((v2=parameters[1].tryevalconstant(context)) == null) return null;
    int index1 = v1.getindex(argdomain);
    int index2 = v2.getindex(argdomain);
    return ((index1 >= index2) ? domain.TRUE : domain.FALSE);
  }

  protected void addvalues_feature(ValueSet result,
    int time,Interpretation in, HasValue[] parameters) throws NotWFFException {
    ValueSet vs1, vs2;
    vs1 = parameters[0].evalvalues(time, in, argdomain);
    vs2 = parameters[1].evalvalues(time, in, argdomain);
    // Only the lowest and highest possible indices matter. With the first argument in 1..3 and the
    // second in 3..5, false is possible since 1 < 5, and true is possible since 3 <= 3.
    int start1 = vs1.firstindex(), end1 = vs1.lastindex();
    int start2 = vs2.firstindex(), end2 = vs2.lastindex();
    // Can be false if the start of 1st < the end of 2nd
    if (start1 < end2) result.add(domain.FALSE);
    // Sometimes it can be true
    if (start2 <= end1) result.add(domain.TRUE);
  }
  //end addvalues_feature

  public boolean restrict_feature(ValueSet result,
    int time,Interpretation in, NormalFeatureExpression nfe)
  throws ContradictionException, NotWFFException {
    ValueSet vs = nfe.evalvalues(time, in, domain);
    // There is nothing to narrow when every possible result is already allowed, and no overlap at
    // all is a contradiction.
    if (vs.subset(result)) return false;
    // No possible value is allowed: throw a contradiction
    if (vs.disjoint(result))
      throw new HoldsContradictionException(nfe, null, true, Truth.UNKNOWN, time, time, vs, null, result, in, domain);

    // result is a one-valued valueset

    Value result_const = result.onlyvalue();
    if (result_const == null) throw new ProgramError("Can't happen");

    // Both argument sets are read before either is restricted, so the second argument's bound uses
    // the first argument's range as it stood on entry.
    ValueSet Va = nfe.parameters[0].evalvalues(time, in, argdomain);
    ValueSet Vb = nfe.parameters[1].evalvalues(time, in, argdomain);

    // For true, a >= b must hold. With Va 2..6 and Vb 4..8, the first argument is kept at 4 and
    // above and the second at 6 and below.
    if (result_const == domain.TRUE) {
      ValueSet new_va = argdomain.getSet(false);
      new_va.add(Vb.firstindex(), new_va.maxsize()-1);
      // A MultipleValuesTimeException from restricting one argument is ignored, and the other
      // argument is still narrowed.
      try {
       nfe.parameters[0].restrict(new_va, time, in);
      } catch (MultipleValuesTimeException e) {}

      ValueSet new_vb = argdomain.getSet(false);
      new_vb.add(0, Va.lastindex());
      try {
        nfe.parameters[1].restrict(new_vb, time,in);
      } catch (MultipleValuesTimeException e) {}
    } else {
      // For false, a < b must hold: the first argument must lie below Vb's top index and the
      // second above Va's bottom index.
      ValueSet new_va = argdomain.getSet(false);
      new_va.add(0, Vb.lastindex()-1);
      try {
       nfe.parameters[0].restrict(new_va, time, in);
      } catch (MultipleValuesTimeException e) {}

      ValueSet new_vb = argdomain.getSet(false);
      new_vb.add(Va.firstindex()+1, Va.maxsize()-1);
      try {
        nfe.parameters[1].restrict(new_vb, time, in);
      } catch (MultipleValuesTimeException e) {}
    }
    // applyAgain is set after the narrowing attempts, and every path that does not throw returns
    // false.
    in.applyAgain = true;
    return false;
  }
  //end restrict_feature

  public boolean restrict_feature(Value result_const, boolean holds,
    int time,Interpretation in, NormalFeatureExpression nfe)
  throws ContradictionException, NotWFFException {
    // Variant taking a single result value and whether it must hold or must not hold; the possible
    // results are computed in that value's top domain.
    ValueSet vs = nfe.evalvalues(time, in, result_const.getTopDomain());

    // A result already fixed to one value needs no narrowing: it either agrees with the
    // requirement and returns, or throws a contradiction.
    if (vs.singleton()) {
      if (vs.contains(result_const))
        if (holds) return false;
        else
          throw new HoldsContradictionException(nfe, null, holds, Truth.UNKNOWN,
            time, time, vs, null, domain.getSet(result_const), in, domain);
      else if (!holds) return false;
      else
        throw new HoldsContradictionException(nfe, null, holds, Truth.UNKNOWN,
          time, time, vs, null, domain.getSet(result_const), in, domain);
    }

    ValueSet Va = nfe.parameters[0].evalvalues(time, in, argdomain);
    ValueSet Vb = nfe.parameters[1].evalvalues(time, in, argdomain);

    // The required truth is result_const when holds is true and its opposite otherwise. For
    // example, FALSE with holds false means a >= b and takes this first branch.
    if ((result_const == domain.TRUE) == (holds)) {
      ValueSet new_va = argdomain.getSet(false);
      new_va.add(Vb.firstindex(), new_va.maxsize()-1);
      try {
       nfe.parameters[0].restrict(new_va, time, in);
      } catch (MultipleValuesTimeException e) {}

      ValueSet new_vb = argdomain.getSet(false);
      new_vb.add(0, Va.lastindex());
      try {
        nfe.parameters[1].restrict(new_vb, time,in);
      } catch (MultipleValuesTimeException e) {}
    } else {
      ValueSet new_va = argdomain.getSet(false);
      new_va.add(0, Vb.lastindex()-1);
      try {
       nfe.parameters[0].restrict(new_va, time, in);
      } catch (MultipleValuesTimeException e) {}

      ValueSet new_vb = argdomain.getSet(false);
      new_vb.add(Va.firstindex()+1, Va.maxsize()-1);
      try {
        nfe.parameters[1].restrict(new_vb, time, in);
      } catch (MultipleValuesTimeException e) {}
    }
    in.applyAgain = true;
    return false;
  }
  //end restrict

  public GreaterEqualFeature(String funcsymbol,
                                ValueDomain domain, ValueDomain resultdomain)
  {
    super(funcsymbol, new ValueDomain[] {domain,domain}, resultdomain);
  }

}
