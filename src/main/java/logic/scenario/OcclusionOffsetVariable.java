/*
 * Handles occlusions whose offsets mention the quantified variable, so each candidate timepoint
 * must be bound before the offsets can be evaluated. Both methods scan timepoints run by run over
 * impknown, skipping marked runs, and bind timequant to -1 in a finally block.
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
import util.ProgramError;

public class OcclusionOffsetVariable extends OcclusionOffset {
	public Object clone() {
		return new OcclusionOffsetVariable(this);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<Variable offset: for {");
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
		// Only the terms that are checked without binding timequant are tried before the loop.
		if (Boffset != null && Boffset.findSplit(ip, spe)) return true;
		if (indepcondition.findSplit(ip, spe)) return true;

		/* Check the offsets and dependent condition at each timepoint not in impknown */
		int utp, utpe;
		try {
			timequant.bind(0);
			for (utp = 0; utp <= maxtime; utp = utpe + 1) {
				// True when utp is not in impknown; only such runs are scanned, and getend must
				// follow contains to give the run's end.
				boolean unknown = !impknown.contains(utp);
				utpe = impknown.getend();
				if (!unknown) {
					continue;
				}
				
				for (; utp <= utpe; utp++) {
					timequant.bind(utp);
					// Offsets are tested again at each timepoint because their value depends on
					// timequant.
					if (occoffsetfrom.findSplit(ip, spe)
							|| occoffsetto != occoffsetfrom
									&& occoffsetto.findSplit(ip, spe)
							|| depcondition.findSplit(ip, spe)) return true;
				}
			}
		} finally {
			timequant.bind(-1);
		}

		return false;
	}

	public boolean addPossibleIntersections(int ts, int te, Interpretation ip, BooleanIntervalMap bim) throws
		NotWFFException {
		boolean intersects = false;
		try {
			timequant.bind(0);
			int utp, utpe;
			for (utp = 0; utp <= te; utp = utpe + 1) {
				boolean known = impknown.contains(utp);
				utpe = impknown.getend();
				if (known) continue;
				for (; utp <= utpe; utp++) {
					timequant.bind(utp);
					int lofs = 0, uofs = 0;
					try {
						// Each bound timepoint gives [utp plus least start offset, utp plus
						// greatest end offset]; with ts 10, te 20 and offsets 3 and 5, utp 4 gives
						// [7, 9] with no overlap, while utp 6 gives [9, 11] and marks [10, 11].
						lofs = utp + occoffsetfrom.evalmin(ip);
						uofs = utp + occoffsetto.evalmax(ip);
					} catch (UnboundVariableException uve) {
						// timequant was bound just above, so an unbound variable here is turned
						// into an internal error.
						throw new ProgramError("Can't happen", uve);
					}
					if (lofs <= te && uofs >= ts) {
						bim.set((ts > lofs) ? ts : lofs, (te < uofs) ? te : uofs, true);
						intersects = true;
					}
				}
			}
		} finally {
			timequant.bind(-1);
		}
		return intersects;
	}
		
	public OcclusionOffsetVariable(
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

	private OcclusionOffsetVariable(OcclusionOffsetVariable occ) {
		super(occ);
	}

}
