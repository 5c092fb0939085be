package logic.base;

import logic.container.ArrayIF;
import logic.reasoning.Interpretation;

/**
 * N-ary AND over parts, in three-valued logic.
 */
public final class InternalConjunction extends InternalMultiArity {

  // Factory method ============================================================

  @Override
public InternalFormula make(ArrayIF parts) {
    return new InternalConjunction(parts);
  }

  // Evaluation ================================================================

  @Override
public Truth evaluate(Interpretation interpretation)
      throws NotWFFException {
    // A FALSE conjunct decides the result even when others are UNKNOWN. UNKNOWN only outranks
    // TRUE, and with no parts the result is TRUE.
    boolean anyUndefined = false;
    int nparts = parts.size();
    for (int i = 0; i < nparts; ++i) {
      InternalFormula part = parts.get(i);
      Truth v = part.evaluate(interpretation);
      if (v == Truth.FALSE) {
        return v;
      }
      anyUndefined |= (v == Truth.UNKNOWN);
    }
    if (anyUndefined) {
      return Truth.UNKNOWN;
    } else {
      return Truth.TRUE;
    }
  }

  @Override
public boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException {
    int nparts = parts.size();
    for (int i = 0; i < nparts; ++i) {
      InternalFormula part = parts.get(i);
      boolean v = part.evaluateSimple(interpretation);
      if (!v) {
        return false;
      }
    }
    return true;
  }

  @Override
public boolean apply(Interpretation interpretation, boolean value)
      throws ContradictionException, NotWFFException {
    if (value) {
      // Making it true forces every conjunct. All parts are applied even after one reports a
      // change, and the result says whether any did.
      boolean modified = false;
      int nparts = parts.size();
      for (int i = 0; i < nparts; ++i) {
        InternalFormula part = parts.get(i);
        modified |= part.apply(interpretation, value);
      }
      return modified;
    } else {
      // Making it false needs only one false conjunct. If one is already FALSE there is nothing to
      // do. If exactly one is UNKNOWN and the rest TRUE, that one is forced false. With two or
      // more UNKNOWN, the choice is postponed.
      int undef = -1;
      int nparts = parts.size();
      for (int i = 0; i < nparts; ++i) {
        InternalFormula part = parts.get(i);
        Truth v = part.evaluate(interpretation);
        if (v == Truth.FALSE) {
          return false;
        } else if (v == Truth.UNKNOWN) {
          if (undef >= 0) {
            // Several undefined conjuncts, no need to set the value yet
            i++;
            // The rest is still scanned: a later FALSE conjunct means the formula already holds as
            // wanted, and no retry is needed.
            for (; i < nparts; ++i) {
              part = parts.get(i);
              v = part.evaluate(interpretation);
              if (v == Truth.FALSE) {
                return false;
              }
            }
            // Wait for a later pass, when fewer conjuncts may be unknown.
            interpretation.applyAgain = true;
            return false;
          } else {
            undef = i;
          }
        }
      }
      // Every conjunct is TRUE, so none can be made false.
      if (undef < 0) {
        throw new FormulaContradictionException(value, "Contradiction:  Can't make any conjunct false.\n", this, interpretation);
      } else {
        InternalFormula part = parts.get(undef);
        return part.apply(interpretation, value);
      }
    }
  }

  // General operations ========================================================

  @Override
public String gettexconn() {
    return " \\logand ";
  }

  @Override
public String getconn(boolean utf8) {
    return utf8 ? " \u2298 " : " & ";
  }

  @Override
public int getpri() {
    return 300;
  }

  // Simplification ============================================================

  @Override
public InternalFormula simplified() {
    // Cases during simplifying:
    //  No parts left        True
    //  Any part false       False
    //  One part left        That part
    //
    // Other conjunctions embedded in this one are flattened.
    //
    // Parts that are complex formulae are moved to the end of the list.
    ArrayIF newparts = new ArrayIF(parts);
    // newparts is edited in place, so nnewparts must be adjusted with every add and remove below.
    int nnewparts = newparts.size();
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      f = f.simplified();
      newparts.put(i, f);
    }
    for (int i = 0; i < nnewparts; ++i) {
      InternalFormula f = newparts.get(i);
      // Flattening example: [a, (b & c & d)] becomes [a, d, b, c]. d goes into a's neighbour slot
      // and is rechecked, and nnewparts grows by 2 so b and c are visited.
      if (f instanceof InternalConjunction) {
        ArrayIF moreparts = ((InternalConjunction) f).parts;
        // Put the last child in the place of f (no reallocation or such),
        // and add the others at the end of the list
        int moremax = moreparts.size() - 1;
        for (int j = 0; j < moremax; ++j) {
          newparts.add(moreparts.get(j).simplified());
        }
        InternalFormula lastpart = moreparts.get(moremax);
        lastpart = lastpart.simplified();
        newparts.put(i, lastpart);
        // In the place of f, we added the last of the other parts; 
        // check it.
        i--;
        // nnewparts must also be increased by the number of components 
        // we added (moreparts.size()-1)
        nnewparts += moreparts.size() - 1;
      }
    }
    // Looks for pairs of form (~holds(x,t1), ~holds(x,t2)) and merges them
    // into ~holds(x, t1\/t2).
    for (int i = 0; i < nnewparts; ++i) {
      // Only negated holds sets with equal fe, tt and ttend take part, since ~A & ~B equals
      // ~(A | B).
      if (!(newparts.get(i) instanceof InternalNegation) || !(((
          InternalNegation) newparts.get(i)).getRight() instanceof LogicHoldsSet)) {
        continue;
      }
      for (int j = i + 1; j < nnewparts; ++j) {
        if (!(newparts.get(j) instanceof InternalNegation) || !(((
            InternalNegation) newparts.get(j)).getRight() instanceof LogicHoldsSet)) {
          continue;
        }
        LogicHoldsSet hsi = (LogicHoldsSet)
            ((InternalNegation) newparts.get(i)).getRight();
        LogicHoldsSet hsj = (LogicHoldsSet)
            ((InternalNegation) newparts.get(j)).getRight();
        if (hsi.fe.equals(hsj.fe) && hsi.tt.equals(hsj.tt)
            && hsi.ttend.equals(hsj.ttend)) {
          newparts.put(i, hsi.disjoin(hsj).inegated().simplified());
          // The merged formula stays at i and can absorb later matches. j steps back because
          // removal shifts the next part into slot j.
          newparts.remove(j);
          --nnewparts;
          --j;
        }
      }
    }

    // FALSE ends simplification at once and TRUE parts are dropped. Complex parts go to the end so
    // that basic parts are evaluated and applied first.
    for (int i = 0; i < nnewparts; ++i) {
      if (newparts.get(i) == LogicTruthConstant.LOGICFALSE) {
        return LogicTruthConstant.LOGICFALSE;
      }
      if (newparts.get(i) == LogicTruthConstant.LOGICTRUE) {
        newparts.remove(i);
        --nnewparts;
        --i;
        continue;
      }
      InternalFormula f = newparts.get(i);
      // Decrementing nnewparts keeps the loop from reaching the moved part again; otherwise it
      // would be moved forever.
      if (f.containsComplex()) {
        newparts.remove(i);
        newparts.add(f);
        --nnewparts;
        --i;
        continue;
      }
    }
    // The size is re-read because the moved complex parts lie beyond nnewparts.
    nnewparts = newparts.size();
    if (nnewparts == 0) {
      return LogicTruthConstant.LOGICTRUE;
    } else if (nnewparts == 1) {
      return newparts.get(0);
    }
    return new InternalConjunction(newparts);
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Creation ==================================================================

  public InternalConjunction(InternalFormula left, InternalFormula right) {
    // A conjunction argument contributes its own parts rather than itself, so nesting is flattened
    // one level.
    if (left instanceof InternalConjunction) {
      this.parts.add(((InternalConjunction) left).parts);
    } else {
      this.parts.add(left);
    }
    if (right instanceof InternalConjunction) {
      this.parts.add(((InternalConjunction) right).parts);
    } else {
      this.parts.add(right);
    }
  }

  public InternalConjunction(ArrayIF others) {
    super(others);
  }
}
