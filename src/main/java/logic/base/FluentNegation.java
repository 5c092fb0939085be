package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

/**
 * Negation of a fluent formula. Elementary formulas negate themselves through their polarity;
 * this node wraps any other formula.
 */
public class FluentNegation extends FluentFormula {

    final public FluentFormula right;

    public FluentFormula getRight() { return right; }

    public void addEFFs(Set set) { right.addEFFs(set); }

    public void addInstantiatedEFEs(Set set) { right.addInstantiatedEFEs(set); }

    /** Same priority as LogicNegation and InternalNegation. */
    public int getpri() { return 1000; }

    public FluentFormula substitute(Substitution sub) {
	final FluentFormula sr = right.substitute(sub);
	// Returns this when the operand comes back as the same object, so callers can tell "unchanged"
	// by identity and share the subtree.
	return sr == right ? this : new FluentNegation(sr);
    }

    public FluentFormula toLSD() {
	// The same identity rule as substitute: a new node only when the operand changed.
	final FluentFormula sr = right.toLSD();
	return sr == right ? this : new FluentNegation(sr);
    }

    public LogicFormula toLFL(ScenarioContext context, TemporalTerm tterm, ArrayVar evars) {
	// negated() is applied to the translated operand rather than wrapping it, so the LFL side may
	// simplify a double negation.
	return right.toLFL(context, tterm, evars).negated();
    }

    /**
     * Observation and occlusion do not depend on polarity, so the operand's parts are used as
     * they are.
     */
    public LogicFormula toObserve(TemporalTerm now, ArrayVar evars) {
	return right.toObserve(now, evars);
    }

    public LogicFormula toOcclusion(TemporalTerm now, ArrayVar evars) {
	return right.toOcclusion(now, evars);
    }

    /** The polarity is pushed into the operand. */
    public InternalFormula toInternal(ScenarioContext context, TemporalTerm now, boolean positive, ArrayVar vars) {
	// Negation flips the requested polarity instead of adding a node, so the operand alone is
	// translated.
	return right.toInternal(context, now, !positive, vars);
    }

    /** A double negation gives back the operand itself. */
    public FluentFormula negated() { return right; }

    public boolean equals(Object o) {
	return o instanceof FluentNegation && right.equals(((FluentNegation) o).right);
    }

    public String toString(boolean unicode) {
	// Brackets only when the operand binds more loosely: "!p", but "!(p & q)".
	final boolean bra = getpri() > right.getpri();
	final StringBuffer sb = new StringBuffer(unicode ? "\u00ac" : "!");
	if (bra) sb.append("(");
	sb.append(right.toString(unicode));
	if (bra) sb.append(")");
	return sb.toString();
    }

    public void appendtex(StringBuffer sb) {
	final boolean bra = getpri() > right.getpri();
	sb.append("\\neg ");
	if (bra) sb.append("(");
	right.appendtex(sb);
	if (bra) sb.append(")");
    }

    public boolean containsVariable(Variable v) { return right.containsVariable(v); }

    public FeatureExpression findNonReassignable() { return right.findNonReassignable(); }

    public FluentNegation(FluentFormula right) {
	this.right = right;
    }
}
