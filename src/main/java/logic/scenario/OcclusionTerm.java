/*
 * Holds one occlusion interval from start to end under a condition, without a quantified variable.
 * findSplit tries the condition, then start, then end, stopping at the first split.
 * addPossibleIntersections marks in bim the part of the term that overlaps a query interval.
 */
package logic.scenario;

import java.io.Serializable;

import logic.base.InternalFormula;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;

import util.BooleanIntervalMap;
import util.ProgramError;

public class OcclusionTerm implements Serializable {
	public final TemporalTerm start;
	public final TemporalTerm end;
	public final InternalFormula condition;

	public int hashCode() {
		return start.hashCode();
	}

	public Object clone() {
		return new OcclusionTerm(start, end, condition);
	}

	public String toString() {
		return "<Term: ["
			+ start
			+ ", "
			+ end
			+ "] if "
			+ condition
			+ ">";
	}

	public TemporalTerm getStart() {
		return start;
	}

	public TemporalTerm getEnd() {
		return end;
	}

	public boolean findSplit(Interpretation ip, SplitPointEvaluator spe)
		throws NotWFFException {
		return condition.findSplit(ip, spe)
			|| start.findSplit(ip, spe)
			|| end.findSplit(ip, spe);
	}

	public boolean addPossibleIntersections(int lofs, int uofs, Interpretation ip, BooleanIntervalMap bim) {
		int olofs, ouofs;
		try {
			olofs = start.evalmin(ip);
			ouofs = end.evalmax(ip);
		} catch (NotWFFException e) {
			throw new ProgramError("Timepoints not evaluable in OcclusionTerm: " + e);
		}
		// Three cases by position: the query covers the term, the query start lies in the term, or
		// the query end lies in it. Example: term [5, 10] and query [8, 15] take the second case
		// and mark [8, 10].
		if(lofs <= olofs && uofs >= ouofs) {
			bim.set(olofs, ouofs, true);
			return true;
		} else if(lofs >= olofs && lofs <= ouofs) {
			bim.set(lofs, (uofs < ouofs) ? uofs : ouofs, true);
			return true;
		} else if(uofs >= olofs && uofs <= ouofs) {
			bim.set((lofs > olofs) ? lofs : olofs, uofs, true);
			return true;
		}
		return false;
	}
	
	public OcclusionTerm(TemporalTerm start, TemporalTerm end, InternalFormula condition) {
		this.start = start;
		this.end = end;
		this.condition = condition;
	}

	public OcclusionTerm(OcclusionTerm term) {
		this.start = term.start;
		this.end = term.end;
		this.condition = term.condition;
	}

}
