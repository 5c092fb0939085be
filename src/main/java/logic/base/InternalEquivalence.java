package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;

/**
 * N-ary equivalence, TRUE when every part has the same truth value.
 */
public final class InternalEquivalence extends InternalMultiArity {

  // Factory method ============================================================

  @Override
public InternalFormula make(ArrayIF parts) {
    return new InternalEquivalence(parts);
  }

  // Evaluation ================================================================

  @Override
public Truth evaluate(Interpretation interpretation)
      throws NotWFFException {
    // Part 0 is the reference, so at least one part is required. The result depends on order: [T,
    // F, U] gives FALSE, but [T, U, F] gives UNKNOWN.
    Truth basevalue = parts.get(0).evaluate(interpretation);
    if (basevalue == Truth.UNKNOWN) {
      return Truth.UNKNOWN;
    }

    int nparts = parts.size();
    for (int i = 1; i < nparts; ++i) {
      Truth v = parts.get(i).evaluate(interpretation);
      if (v == Truth.UNKNOWN) {
        return v;
      }
      if (v != basevalue) {
        return Truth.FALSE;
      }
    }

    return Truth.TRUE;
  }

  @Override
public boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException {
    // Needs at least one part, like evaluate.
    boolean basevalue = parts.get(0).evaluateSimple(interpretation);
    int nparts = parts.size();
    for (int i = 1; i < nparts; ++i) {
      boolean v = parts.get(i).evaluateSimple(interpretation);
      if (v != basevalue) {
        return false;
      }
    }

    return true;
  }

  @Override
public boolean apply(Interpretation interpretation, boolean value)
      throws ContradictionException, NotWFFException {
    // Once some part is known, apply the matching value to all other parts.
    // Otherwise, do nothing.
    int nparts = parts.size();
    for (int i = 0; i < nparts; ++i) {
      InternalFormula part = parts.get(i);
      Truth v = part.evaluate(interpretation);
      if (v != Truth.UNKNOWN) {
        // The other parts get v when making it true, and the opposite of v when making it false.
        // Example: v TRUE with value false gives vb false.
        boolean vb = (v == Truth.TRUE) == value;
        boolean modified = false;
        for (int j = 0; j < nparts; ++j) {
          if (j == i) {
            continue;
          }
          modified |= parts.get(j).apply(interpretation, vb);
        }
        return modified;
      }
    }
    // All parts undefined, no need to set the value yet
    interpretation.applyAgain = true;
    return false;
  }

  // General operations ========================================================

  @Override
public String gettexconn() {
    return " \\logequiv ";
  }

  @Override
public String getconn(boolean utf8) {
    return utf8 ? " \u2194 " : " <-> ";
  }

  @Override
public int getpri() {
    return 0;
  }

  // Simplification ============================================================

  @Override
public InternalFormula simplified() {
    // Constant parts are dropped (each false one flips the result),
    // complex parts are moved to the end of the list.

    boolean result = true;
    // Each LOGICFALSE flips result, so [a, FALSE] simplifies to ~a and [a, FALSE, FALSE] to a.
    ArrayIF newparts = new ArrayIF(parts);
    int nnewparts = newparts.size();
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      f = f.simplified();
      if (f == LogicTruthConstant.LOGICTRUE) {
        newparts.remove(i);
        --nnewparts;
        --i;
        continue;
      }
      if (f == LogicTruthConstant.LOGICFALSE) {
        result = !result;
        newparts.remove(i);
        --nnewparts;
        --i;
        continue;
      }
      // nnewparts shrinks so the moved complex part is not met again. It is added already
      // simplified.
      if (f.containsComplex()) {
        newparts.remove(i);
        newparts.add(f);
        --nnewparts;
        --i;
        continue;
      }
      newparts.put(i, f);
    }

    nnewparts = newparts.size();
    if (nnewparts == 0) {
      return result ? LogicTruthConstant.LOGICTRUE : LogicTruthConstant.LOGICFALSE;
    } else if (nnewparts == 1) {
      InternalFormula arg = newparts.get(0);
      // With an odd number of dropped FALSE constants, the single remaining part is negated.
      return result ? arg : arg.inegated().simplified();
    } else {
      // With an odd number of FALSE constants, the remaining equivalence is wrapped in a negation.
      return result ? new InternalEquivalence(newparts) : new InternalEquivalence(newparts).inegated();
    }
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Creation ==================================================================

  public InternalEquivalence(InternalFormula left, InternalFormula right) {
    // An equivalence argument contributes its parts rather than itself.
    if (left instanceof InternalEquivalence) {
      this.parts.add(((InternalEquivalence) left).parts);
    } else {
      this.parts.add(left);
    }

    if (right instanceof InternalEquivalence) {
      this.parts.add(((InternalEquivalence) right).parts);
    } else {
      this.parts.add(right);
    }
  }

  public InternalEquivalence(ArrayIF others) {
    super(others);
  }
}
