/*
 * N-ary disjunction over parts in three-valued logic. evaluate returns TRUE at the first TRUE
 * part, otherwise UNKNOWN if any part is unknown, otherwise FALSE. Applying true is only possible
 * when exactly one disjunct is undecided and the rest are FALSE; several undecided ones defer via
 * applyAgain. Applying false forces every disjunct false. simplified flattens nested disjunctions,
 * merges holds sets, drops FALSE parts, collapses to TRUE on any TRUE part, and moves complex
 * parts to the end.
 */
package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;

public final class InternalDisjunction extends InternalMultiArity {

  // Factory method ============================================================

  @Override
public InternalFormula make(ArrayIF parts) {
    return new InternalDisjunction(parts);
  }

  // Evaluation ================================================================

  @Override
public Truth evaluate(Interpretation interpretation)
      throws NotWFFException {
    // For [FALSE, UNKNOWN, FALSE] the loop ends with anyUndefined set and returns UNKNOWN; [FALSE,
    // TRUE, x] returns at TRUE without evaluating x.
    boolean anyUndefined = false;
    int nparts = parts.size();
    for (int i = 0; i < nparts; ++i) {
      InternalFormula part = parts.get(i);
      Truth v = part.evaluate(interpretation);
      if (v == Truth.TRUE) {
        return v;
      }
      anyUndefined |= (v == Truth.UNKNOWN);
    }
    if (anyUndefined) {
      return Truth.UNKNOWN;
    } else {
      return Truth.FALSE;
    }
  }

  @Override
public boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException {
    int nparts = parts.size();
    for (int i = 0; i < nparts; ++i) {
      InternalFormula part = parts.get(i);
      boolean v = part.evaluateSimple(interpretation);
      // Short-circuits on the first true part; with no parts the result is false.
      if (v) {
        return true;
      }
    }
    return false;
  }

  @Override
public boolean apply(Interpretation interpretation, boolean value)
      throws ContradictionException, NotWFFException {
    if (value) {
      // Index of the only UNKNOWN disjunct seen so far, or -1 if there is none.
      int undef = -1;
      int nparts = parts.size();
      for (int i = 0; i < nparts; ++i) {
        InternalFormula part = parts.get(i);
        Truth v = part.evaluate(interpretation);
        if (v == Truth.TRUE) {
          return false;
        } else if (v == Truth.UNKNOWN) {
          // A second UNKNOWN was found; the rest is still scanned, since a TRUE part means the
          // request already holds. [UNKNOWN, FALSE, UNKNOWN] ends with applyAgain set and false
          // returned.
          if (undef >= 0) {
            // Several undefined disjuncts, no need to set the value yet
            i++;
            for (; i < nparts; ++i) {
              part = parts.get(i);
              v = part.evaluate(interpretation);
              if (v == Truth.TRUE) {
                return false;
              }
            }
            interpretation.applyAgain = true;
            return false;
          } else {
            undef = i;
          }
        }
      }
      // Every disjunct is FALSE, or there are no parts, so the disjunction cannot be made true.
      if (undef < 0) {
        throw new FormulaContradictionException(value, "Contradiction:  Can't make any disjunct true.\n", this, interpretation);
      } else {
        InternalFormula part = parts.get(undef);
        // Exactly one disjunct is undecided and all others are FALSE, so it must be true; for
        // [FALSE, UNKNOWN] the second part gets true.
        return part.apply(interpretation, value);
      }
    } else {
      // A false disjunction needs every disjunct false; |= keeps applying to all parts and records
      // whether any of them changed the interpretation.
      boolean modified = false;
      int nparts = parts.size();
      for (int i = 0; i < nparts; ++i) {
        InternalFormula part = parts.get(i);
        modified |= part.apply(interpretation, value);
      }
      return modified;
    }
  }

  // General operations ========================================================

  @Override
public String gettexconn() {
    return " \\logor ";
  }

  @Override
public String getconn(boolean utf8) {
    return utf8 ? " \u2297 " : " | ";
  }

  @Override
public int getpri() {
    return 200;
  }

  // Simplification ============================================================

  @Override
public InternalFormula simplified() {
    // Cases during simplifying:
    //  No parts left        False
    //  Any part true        True
    //  One part left        That part
    //
    // Other disjunctions embedded in this formula are flattened.
    // 
    // Parts that are complex formulae are moved to the end of the list.

    ArrayIF newparts = new ArrayIF(parts);
    // Each part is simplified first, so nested disjunctions produced by simplification are exposed
    // to the flattening loop.
    int nnewparts = newparts.size();
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      f = f.simplified();
      newparts.put(i, f);
    }
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      if (f instanceof InternalDisjunction) {
        // Example: parts [a, b|c|d] give moremax 2, so b and c are appended and d replaces the
        // nested disjunction, giving [a, d, b, c].
        ArrayIF moreparts = ((InternalDisjunction) f).parts;
        // Put the last child in the place of f (no reallocation or such),
        // and add the others at the end of the list
        int moremax = moreparts.size() - 1;
        for (int j = 0; j < moremax; ++j) {
          newparts.add(moreparts.get(j).simplified());
        }
        InternalFormula lastpart = moreparts.get(moremax);
        lastpart = lastpart.simplified();
        // In the place of f, we added the last of the other parts; 
        // check it.
        newparts.put(i, lastpart);
        // Steps back so the part just placed at i is itself checked for nesting.
        i--;
        // Widens the bound so the appended parts are scanned as well.
        nnewparts += moreparts.size() - 1;
      }
    }
    // Looks for pairs of form (holds(x,t1), holds(x,t2)) and merge them 
    // into holds(x, t1 \/ t2).
    for (int i = 0; i < nnewparts; ++i) {
      // Only holds sets with equal fe, tt and ttend are merged through disjoin; the merged set
      // stays at i and can absorb later matches.
      if (!(newparts.get(i) instanceof LogicHoldsSet)) {
        continue;
      }
      for (int j = i + 1; j < nnewparts; ++j) {
        if (!(newparts.get(j) instanceof LogicHoldsSet)) {
          continue;
        }
        LogicHoldsSet hsi = (LogicHoldsSet) newparts.get(i);
        LogicHoldsSet hsj = (LogicHoldsSet) newparts.get(j);
        if (hsi.fe.equals(hsj.fe) && hsi.tt.equals(hsj.tt)
            && hsi.ttend.equals(hsj.ttend)) {
          newparts.put(i, hsi.disjoin(hsj).simplified());
          newparts.remove(j);
          --nnewparts;
          // After a removal the next candidate has shifted into j, so j is stepped back to avoid
          // skipping it.
          --j;
        }
      }
    }

    for (int i = 0; i < nnewparts; ++i) {
      // One TRUE part makes the whole disjunction TRUE.
      if (newparts.get(i) == LogicTruthConstant.LOGICTRUE) {
        return LogicTruthConstant.LOGICTRUE;
      }
      if (newparts.get(i) == LogicTruthConstant.LOGICFALSE) {
        newparts.remove(i);
        --nnewparts;
        --i;
        continue;
      }
      InternalFormula f = newparts.get(i);
      // A complex part goes to the end and the bound shrinks, so it is not visited again by this
      // loop.
      if (f.containsComplex()) {
        newparts.remove(i);
        newparts.add(f);
        --nnewparts;
        --i;
        continue;
      }
    }
    // The bound was shrunk for moved parts, so the real size is read again.
    nnewparts = newparts.size();
    // An empty disjunction is FALSE; a single part is returned without a wrapper.
    if (nnewparts == 0) {
      return LogicTruthConstant.LOGICFALSE;
    } else if (nnewparts == 1) {
      return newparts.get(0);
    }
    return new InternalDisjunction(newparts);
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Creation ==================================================================

  public InternalDisjunction(InternalFormula left, InternalFormula right) {
    // A disjunction operand contributes its parts array rather than itself, which keeps the
    // structure flat.
    if (left instanceof InternalDisjunction) {
      this.parts.add(((InternalDisjunction) left).parts);
    } else {
      this.parts.add(left);
    }
    if (right instanceof InternalDisjunction) {
      this.parts.add(((InternalDisjunction) right).parts);
    } else {
      this.parts.add(right);
    }
  }

  public InternalDisjunction(ArrayIF others) {
    super(others);
  }
}
