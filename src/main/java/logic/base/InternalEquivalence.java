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
    // Constant parts are dropped (one of them is kept when several other parts remain),
    // complex parts are moved to the end of the list.

    boolean result = true;
    boolean sawtrue = false;
    // A LOGICFALSE sets result to false, so [a, FALSE] and [a, FALSE, FALSE] simplify to ~a.
    ArrayIF newparts = new ArrayIF(parts);
    int nnewparts = newparts.size();
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      f = f.simplified();
      if (f == LogicTruthConstant.LOGICTRUE) {
        sawtrue = true;
        newparts.remove(i);
        --nnewparts;
        --i;
        continue;
      }
      if (f == LogicTruthConstant.LOGICFALSE) {
        result = false;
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
    if (sawtrue && !result) {
      return LogicTruthConstant.LOGICFALSE;
    }
    if (nnewparts == 0) {
      // Only constants of one value were there, and these are all the same.
      return LogicTruthConstant.LOGICTRUE;
    } else if (nnewparts == 1) {
      InternalFormula arg = newparts.get(0);
      // With a dropped FALSE constant, the single remaining part is negated.
      return result ? arg : arg.inegated().simplified();
    } else {
      // With a dropped constant, one copy of it is kept in the remaining equivalence.
      if (sawtrue || !result) {
        newparts.add(result ? LogicTruthConstant.LOGICTRUE : LogicTruthConstant.LOGICFALSE);
      }
      return new InternalEquivalence(newparts);
    }
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Creation ==================================================================

  public InternalEquivalence(InternalFormula left, InternalFormula right) {
    // An equivalence argument is kept as a single part, since its parts cannot be merged.
    this.parts.add(left);
    this.parts.add(right);
  }

  public InternalEquivalence(ArrayIF others) {
    super(others);
  }
}
