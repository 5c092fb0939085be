/*
 * Abstract base of all fluent formulas, declaring the operations each node kind must give:
 * substitution, conversion to LSD, LFL, observation, occlusion and internal form, priority for
 * bracketing, collection of feature expressions, and printing as text or TeX.
 */
package logic.base;

import java.io.Serializable;
import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

public
abstract class FluentFormula implements Constants, Cloneable, Serializable {

    /**
     * Priority of nodes that never need brackets; binary connectives use lower values.
     */
    public static final int MAXPRI = 10000;

    public abstract FluentFormula substitute(Substitution sub);

    public abstract FluentFormula toLSD();


    public abstract LogicFormula toLFL
      (ScenarioContext context, 
       TemporalTerm tterm, 
       ArrayVar evars);

    public abstract LogicFormula toObserve
      (TemporalTerm now, ArrayVar evars);
    
    public abstract LogicFormula toOcclusion
      (TemporalTerm now, ArrayVar evars);
    
 
   public abstract InternalFormula
      toInternal(ScenarioContext context, TemporalTerm now, boolean positive, ArrayVar vars);

    public abstract int getpri();
    public abstract void addEFFs(Set set);
    public abstract void addInstantiatedEFEs(Set set);

    public abstract boolean equals(Object o);

    public abstract String toString(boolean unicode);

    /**
     * Final, so plain toString always gives the non-unicode form of toString(boolean).
     */
    final public String toString() { return toString(false); }

    public abstract void appendtex(StringBuffer sb);

    /**
     * Wraps in a negation node rather than pushing the negation inward.
     */
    public FluentFormula negated() { return new FluentNegation(this); }

    public abstract boolean containsVariable(Variable v);

    public abstract FeatureExpression findNonReassignable();
}
    
 
/* eof */
