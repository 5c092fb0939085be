/*
 * Pairs a fluent formula with a temporal interval under one of five kinds, and answers the
 * occlusion queries that the formula tree makes of its leaves. HOLDS and CHANGETRUE kinds are
 * static and carry no occlusions. OCCLUDE, REASSIGN and INTERVAL kinds are non-static, record an
 * occlusion interval, and count as a negative occlusion in negative position. Every kind is
 * balanced, and an unknown kind makes the switch-based queries throw ProgramError.
 */
package logic.base;

import java.util.HashSet;
import java.util.Set;

import logic.container.ArrayVar;
import logic.time.TemporalInterval;
import logic.time.TemporalTerm;
import logic.value.HasValue;
import logic.value.HasValueArray;
import logic.value.ValueTerm;

import util.ProgramError;

/**
 * A fluent formula associated with a temporal interval, of one of the
 * kinds listed in {@link FormulaKind}.
 */
public final class LogicFFF 
extends LogicFormula {
	/** The kind of formula. */
	private final int type;
	
	/** The temporal interval of the formula. */
	private final TemporalInterval interval;
	
	/** The fluent formula. */
	private final FluentFormula formula;
	
	/** Return the kind of the formula: */
	public int getKind() { return type; }
	
	/** Return the fluent formula held inside. */
	public FluentFormula getFormula() { return formula; }
	
	/** Return the interval object stored inside. */
	public  TemporalInterval getInterval() { return interval; }
	
	/**
	 * A HOLDS formula prints as the bare interval followed by the formula, so it takes the inner
	 * formula's priority. The other kinds print wrapped in a tag and parentheses, so they bind
	 * tightest at MAXPRI.
	 */
	public int getpri() { return (type == FormulaKind.HOLDS ? formula.getpri() : MAXPRI); }
	
	public boolean equals(final Object o) {
		// Any object that is not a LogicFFF, including null, is unequal.
		return o instanceof LogicFFF && equals((LogicFFF)o);
	}
	
	/**
	 * The kind, the interval and the fluent formula take part.
	 */
	public boolean equals(final LogicFFF that) {
		return type == that.type
			&& interval.equals(that.interval) 
			&& formula.equals(that.formula);
	}
	
	public boolean containsVariable(final Variable var) {
		return interval.containsVariable(var) 
			|| formula.containsVariable(var);
	}
	
	public Object accept(final LogicFormulaVisitor visitor, final Object o) {
		return visitor.visit(this, o);
	}
	
	/**
	 * True only for an elementary fluent formula over a normal feature expression whose values and
	 * parameters are all ValueTerm instances. A null value array or parameter array passes without
	 * being checked.
	 */
	public boolean isSimple() {
		if (!(formula instanceof ElementaryFF)) return false;
		final FeatureExpression fe = ((ElementaryFF)formula).fe;
		if (!(fe instanceof NormalFeatureExpression)) return false;
		final HasValueArray vals = ((ElementaryFF)formula).values;
		final HasValue[] pars = ((NormalFeatureExpression)fe).parameters;
		if (vals != null) {
			final int size = vals.size();
			for (int i = 0; i < size; i++) {
				final HasValue val = vals.get(i);
				if (!(val instanceof ValueTerm)) return false;
			}
		}
		if (pars != null) {
			for (HasValue par : pars) {
				if (!(par instanceof ValueTerm)) return false;
			}
			return true;
		}
		return true;		
	}
	
	/**
	 * Only the occluding kinds contribute. Each adds one OcclusionInterval holding this interval,
	 * the entries that formula.addInstantiatedEFEs collects, and a new ArrayVar built from bounds.
	 */
	public void addOcclusionIntervals(final Set addTo, final ArrayVar bounds) {
		switch (type) {
			case FormulaKind.HOLDS: case FormulaKind.CHANGETRUE: return; // No occlusions here 
			case FormulaKind.OCCLUDE: case FormulaKind.REASSIGN: case FormulaKind.INTERVAL: {
				final HashSet inst= new HashSet();
				formula.addInstantiatedEFEs(inst);
				addTo.add(new OcclusionInterval(interval, inst, new ArrayVar(bounds)));
				break;
			}
			default: throw new ProgramError();
		} 
	}
	
	/**
	 * An occluding kind is returned only in negative position (pos false) and only when addEFFs
	 * yields at least one entry for its formula. A HOLDS or CHANGETRUE kind never is.
	 */
	public LogicFFF getNegativeOcclusion(final boolean pos) {
		switch (type) {
			case FormulaKind.HOLDS: case FormulaKind.CHANGETRUE: return null; 
			case FormulaKind.OCCLUDE: case FormulaKind.REASSIGN: case FormulaKind.INTERVAL: {
				if (pos) return null;
				final Set efes = new HashSet();
				formula.addEFFs(efes);
				return (efes.isEmpty() ? null : this);
			}
			default: throw new ProgramError();
		} 		
	}
	
	public boolean isStatic() {
		switch (type) {
			case FormulaKind.HOLDS: return true; 
			case FormulaKind.CHANGETRUE: return true; 
			case FormulaKind.OCCLUDE: return false; 
			case FormulaKind.REASSIGN: return false; 
			case FormulaKind.INTERVAL: return false;
			default: throw new ProgramError();
		}
	}
	
	public boolean isBalanced(final boolean pos) {
		switch (type) {
			case FormulaKind.HOLDS: return true; 
			case FormulaKind.CHANGETRUE: return true; 
			case FormulaKind.OCCLUDE: return true; 
			case FormulaKind.REASSIGN: return true; 
			case FormulaKind.INTERVAL: return true;
			default: throw new ProgramError();
		}
	}
	
	/**
	 * A kind outside the five known values appends nothing.
	 */
	public void appendtex(final StringBuffer s) {
		switch (type) {
			case FormulaKind.HOLDS: 
				interval.appendtex(s); 
				formula.appendtex(s); 
				break;
			case FormulaKind.OCCLUDE:
				s.append("X(");
				interval.appendtex(s);
				formula.appendtex(s);
				s.append(")");
				break;
			case FormulaKind.REASSIGN:
				s.append("R(");
				interval.appendtex(s);
				formula.appendtex(s);
				s.append(")");
				break;			
			case FormulaKind.INTERVAL:
				s.append("I(");
				interval.appendtex(s);
				formula.appendtex(s);
				s.append(")");
				break;
			case FormulaKind.CHANGETRUE:
				s.append("Ct(");
				interval.appendtex(s);
				formula.appendtex(s);
				s.append(")");
				break;
		}
	}
		
	public LogicFFF(final int type, final TemporalInterval t, final FluentFormula f) {
		this.type = type;
		this.interval = t;
		this.formula = f;
		// A CHANGETRUE formula must sit on a single point: the interval has to include both ends,
		// and its start must be the same term as its end. Otherwise construction fails with a
		// numbered ProgramError.
		if (type == FormulaKind.CHANGETRUE) {
			if (!t.startIncluded) throw new ProgramError("Make error: 1");
			if (!t.endIncluded) throw new ProgramError("Make error: 2");
			if (t.start != t.end) throw new ProgramError("Make error: 3");
		}
	}
	
	/**
	 * Builds the closed point interval [t, t], which already meets the CHANGETRUE requirement
	 * checked by the other constructor.
	 */
	public LogicFFF(final int type, final TemporalTerm t, final FluentFormula f) {
		this.type = type;
		this.interval = new TemporalInterval(true, t, t, true);
		this.formula = f;
	}
	
	public static interface FormulaKind {
		int HOLDS = 42,
			OCCLUDE = 43,
			REASSIGN = 44,
			INTERVAL = 45,
			CHANGETRUE = 46;
	}
}
