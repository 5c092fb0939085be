package logic.semantics.domainorder;

import logic.base.NormalFeature;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.value.ArithmeticDomain;
import logic.value.ValueDomain;

// The ArithmeticFeature class is a parent for the features attached
// to "value domain order" features.  It adds some useful methods and shared
// values.
abstract public class ArithmeticFeature extends NormalFeature {

  /**
   * Adding offset to an index gives the number it stands for. It is 0 for domains that are not
   * arithmetic, so the index itself is the number.
   */
  protected final int offset;      // offset of an ArithmeticDomain
  /**
   * Used by DivFeature to scale the quotient. It is 1 for domains that are not arithmetic.
   */
  protected final int multiplier;  // multiplier of an ArithmeticDomain
  /**
   * The first parameter's domain. All subclasses read every argument index through it.
   */
  protected final ValueDomain argdomain;

  final protected int domainsize;
  // Reassignable features should override 'isReassignable()'
  public boolean isReassignable() { return false; }

  // Data features should override 'findSplit_feature()'
  public boolean findSplit_feature(Interpretation in,
     SplitPointEvaluator pred, int time, NormalFeatureExpression nfe)
  throws NotWFFException {
    // These features hold no data of their own, so there is never a split point to find.
    return false;
  }

  public ArithmeticFeature(String funcsymbol, ValueDomain[] parameterdomains,
                           ValueDomain returndomain)
  {
    super(funcsymbol, parameterdomains, returndomain);
    argdomain = parameterdomains[0];
    domainsize = argdomain.size();
    if (argdomain instanceof ArithmeticDomain) {
      offset = ((ArithmeticDomain)argdomain).getOffset();
      multiplier = ((ArithmeticDomain)argdomain).getMultiplier();
    } else {
      offset = 0;
      multiplier = 1;
    }
    // Hides these generated features from output.
    this.show = false;
  }
}
