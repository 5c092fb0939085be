/*
 * Registers a family of order and arithmetic features over one named value domain in an input
 * scenario. initialize splits its argument string on whitespace and looks up the domain. It then
 * reads one feature name per feature kind in a fixed order and builds each feature on that domain;
 * the comparison features return values of the scenario's boolean domain. Each feature goes
 * through addFeature, which rejects a symbol already declared and otherwise records it in both the
 * scenario's feature list and its declared-name map. The attachment offers no propagation step.
 */
package logic.semantics.domainorder;

import java.util.StringTokenizer;

import logic.base.AccumulatingFeature;
import logic.base.NormalFeature;
import logic.reasoning.InterpretationNode;
import logic.scenario.InputScenario;
import logic.semantics.AttachmentArgumentException;
import logic.semantics.DuplicateFeatureException;
import logic.semantics.SemanticAttachment;
import logic.semantics.SemanticException;
import logic.value.ArithmeticDomain;
import logic.value.NormalValueDomain;
import logic.value.ValueDomain;

import util.StatusInfo;

public class DomainOrderAttachment implements SemanticAttachment {

  /**
   * Both this method and propagate return false: the attachment only adds features at
   * initialization and has nothing to propagate.
   */
  public boolean hasPropagationMethod() {
    return false;
  }
  public boolean propagate(InterpretationNode node, int time, StatusInfo os) {
    return false;
  }

  // Return attachment documentation
  public String documentation() {
    return "This attachment takes a space-separated list of one value domain name and "+
           "twelve new feature names, and adds the corresponding ordering functions.  "+
           "<<To be documented>>"+
           "";
  }

  // Overridden method to initialize the attachment
  public void initialize(String arguments, InputScenario cs) throws SemanticException {
    // Parse the arguments
    StringTokenizer st = new StringTokenizer(arguments," \t\n\r");
    // The first token is the domain name and the next fifteen are feature names. Sixteen tokens
    // give every feature except the absolute value one, and a 17th token names that one. Any other
    // count is rejected before anything is registered.
    int m = st.countTokens();
    if (m != 16 && m != 17) {
      throw new AttachmentArgumentException("Expected 16 or 17 arguments, got "+m);
    }
    // A domain name followed by feature names; names starting with "-" are skipped
    String domainname, featurename_min, featurename_minus, featurename_plus,
    featurename_max, featurename_root, featurename_mult, featurename_div,
    featurename_sum, featurename_abs,
    featurename_prev, featurename_next,
    featurename_great, featurename_less,
    featurename_gre,
    featurename_leq, featurename_equ;
    domainname = st.nextToken();
    // An unknown domain name yields null from the lookup and stops initialization before any
    // feature is added.
    ValueDomain domain = (ValueDomain)cs.context.ValueDomains.get(domainname);
    if (domain == null)
      throw new AttachmentArgumentException(
        "Can't define an ordering for value domain '"+domainname+"': Domain does not exist.");
    NormalValueDomain booleandomain = cs.context.booleandomain;

    // Tokens are consumed strictly in this order, so the argument list must follow it: min, minus,
    // prev, less, leq, equ, gre, great, next, plus, max, root, mult, div, sum, then optionally
    // abs. A name beginning with "-" keeps its position but registers nothing.
    featurename_min = st.nextToken();
    if (!featurename_min.startsWith("-")) addFeature(cs, new MinFeature(featurename_min, domain));
    featurename_minus = st.nextToken();
    if (!featurename_minus.startsWith("-")) addFeature(cs, new MinusFeature(featurename_minus, domain));
    featurename_prev = st.nextToken();
    if (!featurename_prev.startsWith("-")) addFeature(cs, new PreviousFeature(featurename_prev, domain));

    // Boolean features
    featurename_less = st.nextToken();
    // Comparison features take two arguments from the domain and return values of the boolean
    // domain.
    if (!featurename_less.startsWith("-")) addFeature(cs,
      new LessFeature(featurename_less, domain, booleandomain));
    featurename_leq = st.nextToken();
    if (!featurename_leq.startsWith("-")) addFeature(cs,
      new LessEqualFeature(featurename_leq, domain, booleandomain));
    featurename_equ = st.nextToken();
    if (!featurename_equ.startsWith("-")) addFeature(cs,
      new EqualFeature(featurename_equ, domain, booleandomain));
    featurename_gre = st.nextToken();
    if (!featurename_gre.startsWith("-")) addFeature(cs,
      new GreaterEqualFeature(featurename_gre, domain, booleandomain));
    featurename_great = st.nextToken();
    if (!featurename_great.startsWith("-")) addFeature(cs,
      new GreaterFeature(featurename_great, domain, booleandomain));

    featurename_next = st.nextToken();
    if (!featurename_next.startsWith("-")) addFeature(cs, new NextFeature(featurename_next, domain));
    featurename_plus = st.nextToken();
    if (!featurename_plus.startsWith("-")) addFeature(cs, new PlusFeature(featurename_plus, domain));
    featurename_max = st.nextToken();
    if (!featurename_max.startsWith("-")) addFeature(cs, new MaxFeature(featurename_max, domain));
    featurename_root = st.nextToken();
    if (!featurename_root.startsWith("-")) addFeature(cs, new RootFeature(featurename_root, domain));
    featurename_mult = st.nextToken();
    if (!featurename_mult.startsWith("-")) addFeature(cs, new MultFeature(featurename_mult, domain));
    featurename_div = st.nextToken();
    if (!featurename_div.startsWith("-")) addFeature(cs, new DivFeature(featurename_div, domain));
    featurename_sum = st.nextToken();
    if (!featurename_sum.startsWith("-")) addFeature(cs, new SumFeature(featurename_sum, domain));

    if (m == 17) {
      featurename_abs = st.nextToken();
      if (!featurename_abs.startsWith("-")) {
        if (domain instanceof ArithmeticDomain) {
          int min = ((ArithmeticDomain)domain).getMin();
          int max = ((ArithmeticDomain)domain).getMax();
          // Repeats the absolute value feature's own domain check, so the failure surfaces as an
          // attachment argument error. For example, min -5 with max 5 is rejected since 5 >= 5,
          // while min -3 with max 5 passes.
          if (min < 0 && -min >= max)
            throw new AttachmentArgumentException(
              "Can only create an absolute value feature for value domains "+
              "where min>=0 or abs(min)<max."
            );
        }
        addFeature(cs, new AbsFeature(featurename_abs, domain));
      }
    }

  }

  // Add a NormalFeature to the InputScenario
  private void addFeature(InputScenario cs, NormalFeature nf)
  throws DuplicateFeatureException {
    // Features are registered one at a time, so a duplicate found here leaves every feature added
    // before it in the scenario.
    String sym = nf.symbol;
    if (cs.context.declared.get(sym)!=null)
      throw new DuplicateFeatureException(sym);
    cs.context.Features.add(nf);
    cs.context.declared.put(sym, nf);
  }

  // Add an AccumulatingFeature to the InputScenario
  private void addFeature(InputScenario cs, AccumulatingFeature af)
  throws DuplicateFeatureException {
    // Same duplicate check and double registration as the NormalFeature overload, for accumulating
    // features.
    String sym = af.symbol;
    if (cs.context.declared.get(sym)!=null)
      throw new DuplicateFeatureException(sym);
    cs.context.Features.add(af);
    cs.context.declared.put(sym, af);
  }

}
