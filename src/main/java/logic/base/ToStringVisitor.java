/*
 * Renders a formula tree as text by double dispatch: each node's accept calls back into the
 * matching visit method here, which appends to a ToStringBuffer passed along as the Object
 * argument and returns that same buffer. The buffer carries both the growing StringBuffer and the
 * useUnicode flag, so every nested call writes to one output with one symbol set. Connective nodes
 * recurse through this visitor and add parentheses by comparing priorities, while atoms, terms and
 * the subformulas of LogicFFF are printed through their own toString(useUnicode). Unknown operator
 * or kind codes raise ProgramError.
 */
package logic.base;

import logic.container.ArrayIF;

import util.ProgramError;

public final class ToStringVisitor implements LogicFormulaVisitor, LogicFFF.FormulaKind {
	/**
	 * One shared instance; the visitor has no fields of its own, so all per-call state lives in
	 * the buffer argument.
	 */
	private static final ToStringVisitor visitor = new ToStringVisitor();

	/**
	 * Starts a fresh buffer for each call and hands back its underlying StringBuffer, not the
	 * wrapper.
	 */
	public static final StringBuffer operate(LogicFormula f, boolean useUnicode) {
		return ((ToStringBuffer)f.accept(visitor, new ToStringBuffer(useUnicode))).buf;
	}

	/**
	 * Appends to a buffer the caller already holds, using that buffer's own useUnicode, so several
	 * formulas can be written into one output in turn.
	 */
	public static final StringBuffer operate(LogicFormula f, ToStringBuffer buf) {
		return ((ToStringBuffer)f.accept(visitor, buf)).buf;
	}

	/**
	 * A child gets parentheses as LogicBinary.bracket decides, so the printed text keeps the
	 * grouping: "(a -> b) -> c", but "a & b & c".
	 */
	public Object visit(LogicBinary f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// The left and right operands are asked with different flags, so bracket can treat the two
		// sides differently, which is what keeps "(a -> b) -> c" apart from "a -> (b -> c)".
		boolean pl = f.bracket(f.getLeft(), true);
		boolean pr = f.bracket(f.getRight(), false);
		if (pl) {
			buf.append("(");
		}
		// Recursion reuses the same buffer object o, so the operand's text lands between the
		// parentheses just written.
		f.getLeft().accept(this, o);
		if (pl) {
			buf.append(")");
		}
		// Operator codes AND to NEQ each map to a fixed symbol pair; any other code is a program
		// error, not bad input.
		switch (f.getOperator()) {
		case AND:
			buf.append(buf.useUnicode ? " \u2227 " : " & ");
			break;
		case OR:
			buf.append(buf.useUnicode ? " \u2228 " : " | ");
			break;
		case IMP:
			buf.append(buf.useUnicode ? " \u2192 " : " -> ");
			break;
		case REVIMP:
			buf.append(buf.useUnicode ? " \u2190 " : " <- ");
			break;
		case NAND:
			buf.append(buf.useUnicode ? " \u2191 " : " !& ");
			break;
		case NOR:
			buf.append(buf.useUnicode ? " \u2193 " : " !| ");
			break;
		case NIMP:
			// The ASCII forms for NIMP and NREVIMP have no trailing space, so the right operand
			// follows the arrow directly.
			buf.append(buf.useUnicode ? " \u219b " : " !->");
			break;
		case NREVIMP:
			buf.append(buf.useUnicode ? " \u219a " : " !<-");
			break;
		case EQ:
			buf.append(buf.useUnicode ? " \u2194 " : " <-> ");
			break;
		case NEQ:
			buf.append(buf.useUnicode ? " \u21ae " : " !<-> ");
			break;
		default:
			// Reached only for an operator code outside the ten listed, which the switch treats as
			// an internal inconsistency.
			throw new ProgramError("Illegal operator: " + f.getOperator());
		}
		if (pr) {
			buf.append("(");
		}
		f.getRight().accept(this, o);
		if (pr) {
			buf.append(")");
		}
		return buf;
	}

	/**
	 * The operand gets parentheses only when its priority is strictly lower than this node's.
	 */
	public Object visit(LogicNegation f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// Strictly greater, so equal priorities print without parentheses; e.g. node priority 5
		// over an operand of priority 3 gives "!(…)", over priority 5 gives "!…".
		boolean pr = f.getpri() > f.getRight().getpri();
		buf.append(buf.useUnicode ? "\u00ac" : "!");
		if (pr) {
			buf.append("(");
		}
		f.getRight().accept(this, o);
		if (pr) {
			buf.append(")");
		}
		return buf;
	}

	public Object visit(LogicFFF f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// HOLDS prints interval and subformula without a wrapper; OCCLUDE to CHANGETRUE add a prefix
		// and closing parenthesis. Subformulas are rendered separately, not through this visitor.
		switch (f.getKind()) {
		case HOLDS:
			// The interval writes straight into the raw StringBuffer, bypassing the wrapper's
			// append.
			f.getInterval().append(buf.buf, buf.useUnicode);
			buf.append(" ");
			buf.append(f.getFormula().toString(buf.useUnicode));
			break;
		case OCCLUDE:
			buf.append("X(");
			f.getInterval().append(buf.buf, buf.useUnicode);
			buf.append(" ");
			buf.append(f.getFormula().toString(buf.useUnicode));
			buf.append(")");
			break;
		case REASSIGN:
			buf.append("R(");
			f.getInterval().append(buf.buf, buf.useUnicode);
			buf.append(" ");
			buf.append(f.getFormula().toString(buf.useUnicode));
			buf.append(")");
			break;
		case INTERVAL:
			buf.append("I(");
			f.getInterval().append(buf.buf, buf.useUnicode);
			buf.append(" ");
			buf.append(f.getFormula().toString(buf.useUnicode));
			buf.append(")");
			break;
		case CHANGETRUE:
			buf.append("Ct(");
			f.getInterval().append(buf.buf, buf.useUnicode);
			buf.append(" ");
			buf.append(f.getFormula().toString(buf.useUnicode));
			buf.append(")");
			break;
		default:
			throw new ProgramError("Unknown formula type: " + f.getKind());
		}
		return buf;
	}

	public Object visit(LogicHolds f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// Produces "Holds(time, expression, value)", each part printed by its own toString rather
		// than by this visitor.
		buf.append("Holds(").append(f.getTime().toString(buf.useUnicode));
		buf.append(", ");
		buf.append(f.getEFE().toString(buf.useUnicode)).append(", ").append(f.getValue().toString(buf.useUnicode));
		buf.append(")");
		return buf;
	}

	public Object visit(LogicOcclude f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("Occlude(").append(f.getTime().toString(buf.useUnicode));
		buf.append(", ");
		buf.append(f.getEFE().toString(buf.useUnicode));
		buf.append(")");
		return buf;
	}

	public Object visit(LogicObserve f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("Observe(").append(f.getTime().toString(buf.useUnicode));
		buf.append(", ");
		buf.append(f.getEFE().toString(buf.useUnicode));
		buf.append(")");
		return buf;
	}

	public Object visit(LogicQuantified f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		if (buf.useUnicode) {
			// The Unicode quantifier symbol has no trailing space, so the variable follows it
			// directly, unlike the ASCII words.
			buf.append(f.getKind() == UNIVERSAL ? "\u2200" : "\u2203");
		} else {
			buf.append(f.getKind() == UNIVERSAL ? "forall " : "exists ");
		}
		buf.append(f.getVariable().toString(buf.useUnicode));
		LogicFormula qfff = f.getRight();
		// Folds a chain of quantifiers of the same kind into one prefix: forall x [forall y [p]]
		// prints as "forall x, y [p]"; the chain stops at the first node of another kind or a
		// non-quantifier.
		while (qfff instanceof LogicQuantified && ((LogicQuantified)qfff).getKind() == f.getKind()) {
			buf.append(", ").append(((LogicQuantified)qfff).getVariable().toString(buf.useUnicode));
			qfff = ((LogicQuantified)qfff).getRight();
		}
		buf.append(" [");
		// Only the innermost body left after the folding loop is visited, inside square brackets.
		qfff.accept(this, o);
		buf.append("]");
		return buf;
	}

	/**
	 * Parts are joined by the node's connective; a part is parenthesized when its priority is not
	 * higher than this node's, e.g. an equivalence that is a part of an equivalence. An empty parts
	 * list prints nothing.
	 */
	public Object visit(InternalMultiArity f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		ArrayIF parts = f.getParts();
		boolean p;
		int i = 0;
		while (i < parts.size()) {
			p = f.getpri() >= parts.get(i).getpri();
			// The connective goes before every part except the first, so parts a, b, c print as a,
			// conn, b, conn, c.
			if (i != 0) {
				buf.append(f.getconn(buf.useUnicode));
			}
			if (p) {
				buf.append("(");
			}
			parts.get(i).accept(this, o);
			if (p) {
				buf.append(")");
			}
			i++;
		}
		return buf;
	}

	public Object visit(InternalNegation f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		boolean pr = f.getpri() > f.getRight().getpri();
		buf.append(buf.useUnicode ? "\u00ac" : "!");
		if (pr) {
			buf.append("(");
		}
		f.getRight().accept(this, o);
		if (pr) {
			buf.append(")");
		}
		return buf;
	}

	public Object visit(InternalBecomes f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// Prints as "if(time>0, body)", with the body rendered through this visitor.
		buf.append("if(").append(f.getTime().toString(buf.useUnicode)).append(">0, ");
		f.getRight().accept(this, o);
		buf.append(")");
		return buf;
	}

	public Object visit(LogicTemporalComparison f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append(f.getLeft().toString(buf.useUnicode));
		// EQUALS prints "=", LESSTHAN prints "<", and any other relation falls through to the
		// less-or-equal symbol.
		buf.append(f.getRelation() == EQUALS ? "=" : f.getRelation() == LESSTHAN ? "<" : (buf.useUnicode ? "\u2264" : "<="));
		buf.append(f.getRight().toString(buf.useUnicode));
		return buf;
	}

	public Object visit(LogicFluentEquality f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append(f.getLeft().toString(buf.useUnicode)).append("=").append(f.getRight().toString(buf.useUnicode));
		return buf;
	}

	public Object visit(LogicValueEquality f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append(f.getLeft().toString(buf.useUnicode));
		buf.append(f.isPositive() ? "=" : (buf.useUnicode ? "\u2260" : "!="));
		buf.append(f.getRight().toString(buf.useUnicode));
		return buf;
	}

	public Object visit(LogicHoldsSet f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		int n = f.getSize();
		buf.append("Holds(").append(f.getTime().toString(buf.useUnicode));
		// Reference comparison: the end point is shown only when it is a different object from the
		// start time, giving "Holds(t ... e, …)".
		if (f.getEnd() != f.getTime()) {
			buf.append(" ... ").append(f.getEnd().toString(buf.useUnicode));
		}
		buf.append(", ").append(f.getEFE().toString(buf.useUnicode)).append(", ");
		// Exactly one value prints bare; any other count, including zero, is wrapped in braces,
		// e.g. n=2 gives "{a, b}" and n=0 gives "{}".
		if (n != 1) {
			buf.append("{");
		}
		for (int i = 0; i < n; i++) {
			if (i != 0) {
				buf.append(", ");
			}
			buf.append(f.getValues().get(i).toString(buf.useUnicode));
		}
		if (n != 1) {
			buf.append("}");
		}
		buf.append(")");
		return buf;
	}

	public Object visit(LogicHoldsVariable f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("HoldsV(").append(f.getTime().toString(buf.useUnicode));
		buf.append(", ").append(f.getEFE().toString(buf.useUnicode)).append(", ");
		buf.append(f.getVariable().toString(buf.useUnicode));
		buf.append(")");
		return buf;
	}

	public Object visit(LogicHoldsSingle f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("Holds1(").append(f.getTime().toString(buf.useUnicode));
		buf.append(", ");
		buf.append(f.getEFE().toString(buf.useUnicode)).append(", ").append(f.getValue().toString(buf.useUnicode));
		buf.append(")");
		return buf;
	}

	public Object visit(LogicTruthConstant f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		// Identity check against the shared true constant; any other truth-constant instance
		// prints "False".
		buf.append(f == Constants.LOGICTRUE ? "True" : "False");
		return buf;
	}

	public Object visit(InternalQuantified f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		if (buf.useUnicode) {
			buf.append(f.getKind() == UNIVERSAL ? "\u2200" : "\u2203 ");
		} else {
			buf.append(f.getKind() == UNIVERSAL ? "forall " : "exists ");
		}
		buf.append(f.getVariable().toString(buf.useUnicode));
		// A limited quantifier also shows its range; the interval is printed with plain toString,
		// so useUnicode does not reach it.
		if (f instanceof InternalQuantifiedLimited) {
			buf.append(" in ").append(((InternalQuantifiedLimited)f).interval.toString());
		}
		LogicFormula qfff = f.getRight();
		// Same folding as for LogicQuantified, adding each merged variable's range when it has
		// one.
		while (qfff instanceof InternalQuantified && ((InternalQuantified)qfff).getKind() == f.getKind()) {
			buf.append(", ").append(((InternalQuantified)qfff).getVariable().toString(buf.useUnicode));
			if (qfff instanceof InternalQuantifiedLimited) {
				buf.append(" in ").append(((InternalQuantifiedLimited)qfff).interval.toString());
			}
			qfff = ((InternalQuantified)qfff).getRight();
		}
		buf.append(" [");
		qfff.accept(this, o);
		buf.append("]");
		return buf;
	}

	public Object visit(LogicGoal f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("goal(");
		// The goal is printed through its plain toString, so useUnicode is not applied here,
		// unlike InternalGoal which recurses through this visitor.
		buf.append(f.getGoal().toString());
		buf.append(")");
		return buf;
	}

	public Object visit(InternalGoal f, Object o) throws IllegalOperationException {
		ToStringBuffer buf = (ToStringBuffer)o;
		buf.append("goal(");
		f.getGoal().accept(this, o);
		buf.append(")");
		return buf;
	}

	/**
	 * Private so the shared instance above is the only one this class creates.
	 */
	private ToStringVisitor() {
	}

	/**
	 * Wraps the output with the symbol choice; useUnicode is fixed at construction and append
	 * returns this so calls can be chained.
	 */
	public static class ToStringBuffer {
		final boolean useUnicode;
		final StringBuffer buf = new StringBuffer();

		public final ToStringBuffer append (String s) {
			buf.append(s);
			return this;
		}

		public final String toString() {
			return buf.toString();
		}

		public ToStringBuffer(boolean useUnicode) {
			this.useUnicode = useUnicode;
		}
	}
}
