/*
 * Represents a function over finite value domains as one flat lookup table and answers three
 * queries from it: the single value for given argument values, the value when every argument is a
 * constant, and the set of all values the function can take when the arguments range over value
 * sets. The constructor fixes the per-argument offsets and the table size. The table starts empty,
 * and createImage collects its entries into image once they are set. The set query walks runs of
 * argument indices, with dedicated loops for one to three arguments and recursion for higher
 * arities.
 */
package logic.semantics.function;

import logic.base.NormalFeature;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.UnboundVariableException;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.ProgramError;

//
// Stores a function as an array, indexed by a product of the values
// of the arguments to the function. First argument is most significant.
//
// For example, given a feature f(s1,s2,s3) : s4, the index of an application
// f(v1, v2, v3) will be
//	  (v1 * size(s2)*size(s3)) + (v2 * size(s3)) + v3
// where size(s2) = number of values in s2, etc.
//
public class FunctionFeature extends NormalFeature {
/**
 * offsets[a] is the product of the sizes of the sorts after argument a, so the last argument has
 * offset 1; for sizes 2,3,4 the offsets are 12,4,1.
 */
public final int[] offsets; //ArgIndex => multiplication factor for this arg as index (partial product of sizes)
/**
 * Equals the table length, for example 24 for sizes 2,3,4.
 */
public final int maxoffset; //Product of all sizes
/**
 * Entries are null until assigned, and every index computed in this class is assumed to lie below
 * maxoffset.
 */
public final Value[] definition; //The array functionality: Index => lookup value.
/**
 * Added wholesale when every argument set is full, so it must already hold the table's values;
 * within this class only createImage adds to it.
 */
public final ValueSet image; //All values occurring in definition

/**
 * Adds each table entry to image, and duplicates collapse in the set; entries assigned after this
 * call are not reflected.
 */
public void createImage() {
	for(int n = definition.length; --n >= 0; ) image.add(definition[n]);
	}

/********************************************************************
 *************************** EVALUATION *****************************
 ********************************************************************/

public Value evalvalue_feature(int time, Interpretation env, HasValue args[]) throws NotWFFException {
	Value argval;
	// Index accumulates each argument's domain index times its offset; with sizes 2,3,4 and
	// argument indices 1,2,3 it is 1*12 + 2*4 + 3 = 23.
	int index = 0;
	int[] offsets = this.offsets;
	int arity = this.arity;
	for(int n = 0; n < arity; n++) {
		argval = args[n].evalvalue(time,env);
		// An argument with no single value makes the whole application unknown, so null is
		// returned without evaluating the remaining arguments.
		if(argval == null) return null;
		index += argval.getindex(sorts[n]) * offsets[n];
		}
	return definition[index];
	}

/********************************************************************
 *****************************CONSTANT EVAL**************************
 ********************************************************************/

public Value tryevalconstant_feature(ScenarioContext env, HasValue args[]) throws NotWFFException {
	// Uses the same index arithmetic as evalvalue_feature, but each argument must reduce to a
	// constant in the scenario context; any non-constant argument yields null.
	Value argval;
	int index = 0;
	int[] offsets = this.offsets;
	int arity = this.arity;
	for(int n = 0; n < arity; n++) {
		argval = args[n].tryevalconstant(env);
		if(argval == null) return null;
		index += argval.getindex(sorts[n]) * offsets[n];
		}
	return definition[index];
	}

/********************************************************************
** UPDATION. Adds every value the function takes over the        **
**  possible argument values, by direct array lookups of          **
**  dimension arity.                                              **
********************************************************************/
protected void addvalues_feature(final ValueSet set, final int tim, final Interpretation inter, final HasValue args[])
									 throws NotWFFException {
	// Each case adds to set every entry whose index lies in the product of the argument value
	// sets.
	switch(arity) {
	case 0:
		throw new ProgramError("Can't handle a 0-ary function: " + this);

	case 1:  {
			HasValue argexpr = args[0];
			// A bound value variable pins the argument to one value, giving a single lookup; an
			// unbound one raises an exception rather than counting as unknown.
			if(argexpr instanceof ValueVariable) {
				final Value argval = ((ValueVariable) argexpr).getBinding();
				if(argval == null) throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
				set.add(definition[argval.getindex(sorts[0])]);
				return;
				}
			final ValueSet argset = argexpr.evalvalues(tim,inter, sorts[0]);
			int index = 0;
			final int sz = sorts[0].size();
			// A full argument set reaches every table entry, so image is added instead of
			// scanning.
			if(argset.full()) {
				set.add(image);
				return;
				}
			int end;
			while(index < sz)
				if(argset.contains(index)) {
					end = argset.getend();
					for(int count = index; count <= end; count++) {
						set.add(definition[count]);
						}
					index = end+1;
					}
				else index = argset.getend() + 1;
		} break;

	//Loop over 2D rectangle.
	case 2:  {
			HasValue argexpr0 = args[0], argexpr1 = args[1];
			if(argexpr0 instanceof ValueVariable) {
				if(argexpr1 instanceof ValueVariable) {
					//A slightly special case.
					final Value argval0 = ((ValueVariable) argexpr0).getBinding();
					final Value argval1 = ((ValueVariable) argexpr1).getBinding();

					if(argval0 == null) throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
					if(argval1 == null) throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
					// With two arguments offsets[1] is 1, so the index is index0*offsets[0] +
					// index1; for sizes 3,4 and indices 2,1 it is 2*4 + 1 = 9.
					set.add(definition[offsets[0]*argval0.getindex(sorts[0]) + argval1.getindex(sorts[1])]);
					return;
					}
				// With the first argument fixed, only the row starting at v1*offs is scanned, over
				// the runs of the second argument's set.
				final Value argval = ((ValueVariable) argexpr0).getBinding();
				if(argval == null) throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
				final int v1 = argval.getindex(sorts[0]);
				final ValueSet argset = args[1].evalvalues(tim,inter,sorts[1]);
				final int sz1 = sorts[1].size();
				final int offs = offsets[0];
				int index = 0;
				while(index < sz1)
					if(argset.contains(index)) {
						final int end1 = argset.getend();
						for(int m = index; m <= end1; m++) set.add(definition[v1*offs+m]);
						index = end1+1;
						}
					else index = argset.getend() + 1;
				return;
				}

			// With the second argument fixed, the scan steps down column v1, moving offsets[0]
			// entries per index of the first argument.
			if(argexpr1 instanceof ValueVariable) {
				final Value argval1 = ((ValueVariable) argexpr1).getBinding();
				if(argval1 == null) throw new UnboundVariableException("Can't evaluate unbound value variable: " + this);
				final int v1 = argval1.getindex(sorts[1]);
				final ValueSet argset = args[0].evalvalues(tim,inter,sorts[0]);
				final int sz0 = sorts[0].size();
				int index = 0;
				while(index < sz0)
					if(argset.contains(index)) {
						final int end0 = argset.getend();
						for(int m = index; m <= end0; m++) set.add(definition[m*offsets[0]+v1]);
						index = end0+1;
						}
					else index = argset.getend() + 1;
				return;
				}

			// Neither argument is a bound variable, so both are evaluated as sets, and each
			// rectangle formed by a run of one and a run of the other is added.
			final ValueSet argset0 = args[0].evalvalues(tim,inter,sorts[0]);
			final ValueSet argset1 = args[1].evalvalues(tim,inter,sorts[1]);
			if(argset0.full() && argset1.full()) { set.add(image); return; }
			final int sz0 = sorts[0].size(),
					sz1 = sorts[1].size(),
					offs = offsets[0];
			int index = 0;
			while(index < sz0)
				if(argset0.contains(index)) {
					final int end0 = argset0.getend();
					int index1 = 0;
					while(index1 < sz1)
						if(argset1.contains(index1)) {
							final int end1 = argset1.getend();
							for(int m0 = index; m0 <= end0; m0++)
								for(int m1 = index1; m1 <= end1; m1++)
									set.add(definition[m0*offs+m1]);
							index1 = end1+1;
							}
						else index1 = argset1.getend() + 1;
					index = end0 + 1;
					}
				else index = argset0.getend() + 1;
			return;
			}

		case 3:  {
			//All exprs can be variables, but values can also be function applications
			//that must fetch their new values from the interpretation.
			//We can't match eg "if(argexpr[1] instanceof ValueVariable)", since some
			//of the other arguments may be evaluatable functions.
			final ValueSet argset0 = args[0].evalvalues(tim,inter,sorts[0]);
			final ValueSet argset1 = args[1].evalvalues(tim,inter,sorts[1]);
			final ValueSet argset2 = args[2].evalvalues(tim,inter,sorts[2]);
			// The shortcut needs all three sets full; otherwise each run triple is expanded with
			// index m0*offs0 + m1*offs + m2, since the last offset is 1.
			if(argset0.full() && argset1.full() && argset2.full()) {
				set.add(image);
				return;
				}
			final int sz0 = sorts[0].size(), sz1 = sorts[1].size(), sz2 = sorts[2].size();
			final int offs0 = offsets[0], offs = offsets[1];
			for(int index = 0; index < sz0; ) {
				boolean cont = argset0.contains(index);
				// end0 is read straight after its own contains() call and before the inner loops
				// query the other two sets, so each run end belongs to the right set.
				int end0 = argset0.getend();
				if(cont)
					for(int index1 = 0; index1 < sz1; ) {
						cont = argset1.contains(index1);
						int end1 = argset1.getend();
						if(cont)
							for(int index2 = 0; index2 < sz2; ) {
								cont = argset2.contains(index2);
								int end2 = argset2.getend();
								if(cont)
									for(int m0 = index; m0 <= end0; m0++)
										for(int m1 = index1; m1 <= end1; m1++) {
											int base1 = m0*offs0 + m1*offs;
											for(int m2 = index2; m2 <= end2; m2++) set.add(definition[base1+m2]);
											}
								index2 = end2 + 1;
								}
						index1 = end1 + 1;
						}
				index = end0 + 1;
				}
		} break;

		// Above three arguments the recursive walk is used, with no full-set shortcut; valArg
		// names the last argument, where the lookups happen.
		default:
		//Higher arities: recurse over the arguments.
		addValues(set, tim, inter, args, 0, 0, arity-1);
		return;
	   }
	}

//Recursively walks argument arg and the following ones, accumulating the array index.
private void addValues(final ValueSet set, final int tim, final Interpretation inter, final HasValue args[], final int index, final int arg, final int valArg)
									 throws NotWFFException {
	// The set is evaluated on every call, so argument arg is evaluated again for each combination
	// of indices chosen for the earlier arguments.
	final ValueSet argset = args[arg].evalvalues(tim,inter,sorts[arg]);
	final int sz = sorts[arg].size();
	int lbinding;
	for(int argindex = 0; argindex < sz; ) {
		boolean cont = argset.contains(argindex);
		int end = argset.getend();
		if(cont) {
			if(arg < valArg)
				for(int lbotbinding = argindex; lbotbinding <= end; lbotbinding++) {
					// index carries the partial sum for the earlier arguments; for sizes 2,3,4,5
					// the offsets used are 60,20,5,1, and the last level adds its own index
					// directly.
					lbinding = index + lbotbinding*offsets[arg];
					addValues(set,tim,inter,args,lbinding,arg+1,valArg);
					}
			else
				for(int lbotbinding = argindex; lbotbinding <= end; lbotbinding++) {
					lbinding = index + lbotbinding*offsets[arg];
					set.add(definition[lbinding]);
					}
			}
		argindex = end + 1;
		}
	}

/********************************************************************
****************************SPLIT FINDING****************************
********************************************************************/
public boolean isReassignable() {return false; }

/**
 * Never offers a split point for this feature.
 */
public boolean findSplit_feature(Interpretation inter, SplitPointEvaluator spe, int t, NormalFeatureExpression e) {
	return false;
	}

/********************************************************************
******************************INIT***********************************
********************************************************************/
public FunctionFeature(String nm, ValueDomain s[], ValueDomain t) {
	super(nm,s,t);
	show = false;
	offsets = new int[arity];

	// image starts as the domain's getSet(false) and is filled later by createImage.
	image = domain.getSet(false);

	int m = 1;
	// Offsets are built from the last argument backwards; for sizes 2,3,4 the loop sets 1, then 4,
	// then 12, and leaves m at 24.
	for(int a = arity; --a >= 0; ) {
		offsets[a] = m;
		m *= s[a].size();
		}
	maxoffset = m;
	definition = new Value[maxoffset];
	}
}
