/*
 * Handles occlusions whose offsets do not depend on the quantified variable, so the offsets are
 * evaluated once rather than per timepoint. findSplit and addPossibleIntersections both walk
 * impknown segment by segment, skipping the timepoints it marks.
 */
package logic.scenario;

import logic.base.InternalFormula;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.UnboundVariableException;
import logic.container.ArrayFE;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;

import util.BooleanIntervalMap;

public class OcclusionOffsetConstant extends OcclusionOffset {
	public Object clone() {
		return new OcclusionOffsetConstant(this);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<Constant offset: for {");
		for (int i = 0; i < occludedEFEs.length; i++) {
			if (i > 0) buf.append(", ");
			buf.append(occludedEFEs[i]);
		}
		buf.append("} at all ")
			.append(timequant)
			.append(" + [")
			.append(occoffsetfrom)
			.append("..")
			.append(occoffsetto)
			.append("]");
		buf.append(" for ")
			.append(timequant)
			.append(" not in ")
			.append(impknown);
		buf.append(" if ").append(indepcondition);
		buf.append(" and ").append(depcondition);
		buf.append("; B = {");
		if(BEFEs != null) {
			for (int i = 0; i < BEFEs.length; i++) {
				if (i > 0) buf.append(", ");
				buf.append(BEFEs[i]);
			}
		}
		buf.append("}");
		if(Bcondition != null) {
			buf.append("; Bformula = ").append(Bcondition.toString(false));
		}
		return buf.toString();
	}

	public boolean findSplit(Interpretation ip, SplitPointEvaluator spe) throws
		NotWFFException {
		// Terms and the independent condition are tried before the per-timepoint loop; the ||
		// chain stops at the first split, and occoffsetto is skipped when it is the same object as
		// occoffsetfrom.
		if (occoffsetfrom.findSplit(ip, spe)
					|| occoffsetto != occoffsetfrom
							&& occoffsetto.findSplit(ip, spe)
					|| Boffset != null
							&& Boffset.findSplit(ip, spe)
					|| indepcondition.findSplit(ip, spe)) return true;

		// The scan bound is maxtime minus the least start offset: with maxtime 100 and evalmin 5
		// it stops at 95, and a zero or negative offset leaves it at maxtime.
		int amplification = occoffsetfrom.evalmin(ip);

		/** Don't need to go beyond this - knock out any 0 or -ve vals */
		int rlevel = maxtime - ((amplification > 0) ? amplification : 0);

		int t, te;
		try {
			timequant.bind(0);
			for (t = 0; t <= rlevel; t = te + 1) {
				// contains must be called before getend, which then gives the end of the run of
				// equal membership containing t; marked runs are skipped whole and unmarked ones
				// scanned to their end.
				boolean impknown = this.impknown.contains(t);
				te = this.impknown.getend();
				if (impknown) continue;
				for (; t <= te; t++) {
					timequant.bind(t);
					if (depcondition.findSplit(ip, spe)) return true;
				}
			}
		} finally {
			// Runs even when findSplit throws, so timequant is not left bound to a scanned
			// timepoint.
			timequant.bind(-1);
		}

		return false;
	}

	public boolean addPossibleIntersections(int ts, int te, Interpretation ip, BooleanIntervalMap bim) throws NotWFFException {
		int lofs = occoffsetfrom.evalmin(ip);
		// Even the smallest start offset, taken from timepoint 0, lies after te, so nothing can
		// reach the interval.
		if(te < lofs) return false;

		int lofs0 = lofs;
		int uofs0 = occoffsetfrom.evalmax(ip);
		int lofs1, uofs1;
		if(occoffsetto != occoffsetfrom) {
			lofs1 = occoffsetto.evalmin(ip);
			uofs1 = occoffsetto.evalmax(ip);
		} else {
			lofs1 = lofs0;
			uofs1 = uofs0;
		}
		
		// If either offset does not evaluate to a single value, the whole tail from max(ts, lofs)
		// to te is marked as possible.
		if(lofs0 != uofs0 || lofs1 != uofs1) {
			/* Don't bother for unevaluable cases - just return a possibility */
			bim.set((ts > lofs) ? ts : lofs, te, true);
			return true;
		}
		
		boolean intersects = false;
		/**
		 * Range of values of the quantified timepoint whose offset interval
		 * can reach [ts, te]
		 */
		int k1, k2;
		// Example: ts 10, te 20, offsets 2 and 3 give k from 7 to 18; an unmarked run 7..12 yields
		// start 9 raised to 10 and end 15, so [10, 15] is marked.
		k1 = ts - uofs1;
		if (k1 < 0) k1 = 0;
		k2 = te - lofs0;
		if (k2 < 0) k2 = 0;

		int k, kend;
		for (k = k1; k <= k2; k = kend + 1) {
			boolean impknown = this.impknown.contains(k);
			kend = this.impknown.getend();
			if (impknown) continue;
			int start = k + lofs0;
			if(start < ts) start = ts;
			if(start > te) continue;
			int end = kend + uofs1;
			if(end > te) end = te;
			bim.set(start, end, true);
			intersects = true;
		}
		return intersects;
	}
	
	public OcclusionOffsetConstant(
		TemporalVariable timequant,
		TemporalTerm occoffsetfrom,
		TemporalTerm occoffsetto,
		int maxtime,
		InternalFormula indepcondition,
		InternalFormula depcondition,
		NormalFeatureExpression[] occludedEFEs,
		BooleanIntervalMap impknown,
		TemporalTerm Beffectfrom,
		ArrayFE BEFEs,
		InternalFormula Bcondition)
		throws UnboundVariableException {
		super(
			timequant,
			occoffsetfrom,
			occoffsetto,
			maxtime,
			indepcondition,
			depcondition,
			occludedEFEs,
			impknown,
			Beffectfrom,
			BEFEs,
			Bcondition);
	}

	private OcclusionOffsetConstant(OcclusionOffset occ) {
		super(occ);
	}

}
