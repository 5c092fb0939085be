package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/** a feature implemented with a timeline */

public class TimelineFeature extends NormalFeature {

    /**
     * for a TimelineFeature, the value in variable's domain is found by
     * applying a particular operator; this returns the result
     */
    public Value evalvalue_feature(int timepoint, Interpretation m,
            HasValue[] args) throws NotWFFException, NegativeTimeException {
        // A negative index means the arguments do not resolve to one stored cell, and the result
        // is then null.
        int k= m.getindex(this, args, timepoint);
        if (k < 0) return null;
        return m.getonlyval(k, timepoint);
    }

    /**
     * for a TimelineFeature, include in set the values possible for this
     * feature in m, using target as a model
     */
    public ValueSet evalvalues_feature(int timepoint, Interpretation m,
            HasValue[] args, ValueDomain target) throws NotWFFException,
            NegativeTimeException {
        // CAUTION: for efficiency we assume that m. declare()
        // was successfully called for the feature.
        int k= m.getindex(this, args, timepoint);
        // When a single cell is known, its value set is cloned into the target domain. Otherwise
        // the union is built over every cell the arguments could name.
        if (k >= 0) {
            return m.getval(k, timepoint).getCloneFor(target);
        } else {
            // unable to find an index that matches these arguments;
            // we'll have to build the list of all ranges possible
            ValueSet set= target.getSet(false);
            addvalues_feature(set, timepoint, m, args);
            return set;
        }
    }

    /** for a TimelineFeature, append set the values possible in m */
    protected void addvalues_feature(ValueSet set, int timepoint,
            Interpretation m, HasValue[] args) throws NotWFFException {
        // CAUTION: for efficiency we assume that m. declare()
        // was successfully called for the feature.
        switch (arity) {
        case 0:
            set.add(m.getval(offset, timepoint));
            break;

        case 1: {
            ValueSet arg1= args[0].evalvalues(timepoint, m, sorts[0]);
            int d0= sorts[0].size();
            // The step reads getend() after contains(), so each pass skips a whole run of members.
            // This relies on getend() reporting the run found by the latest contains() query.
            for (int a= 0;a < d0;a= arg1.getend() + 1) {
                if (!arg1.contains(a)) continue;
                int last= arg1.getend();
                for (int k= a;k <= last;k++) {
                    set.add(m.getval(offset + k, timepoint)
                            .getCloneFor(set.getDomain()));
                }
            }
        }
            break;

        case 2: {
            ValueSet arg1= args[0].evalvalues(timepoint, m, sorts[0]);
            ValueSet arg2= args[1].evalvalues(timepoint, m, sorts[1]);
            int d0= sorts[0].size();
            int d1= sorts[1].size();
            int o0= offsets[0];
            for (int a= 0;a < d0;a= arg1.getend() + 1) {
                if (!arg1.contains(a)) continue;
                int last= arg1.getend();
                for (int b= 0;b < d1;b= arg2.getend() + 1) {
                    if (!arg2.contains(b)) continue;
                    int blast= arg2.getend();
                    for (int k= a;k <= last;k++) {
                        for (int l= b;l <= blast;l++) {
                            // The cell index is offset + k*offsets[0] + l, because the last
                            // argument's stride is 1. For example, with sizes 3 and 4, offsets are
                            // {4,1} and cell (2,3) is offset+11.
                            set.add(m.getval(offset + k * o0 + l, timepoint)
                                    .getCloneFor(set.getDomain()));
                        }
                    }
                }
            }
        }
            break;

        case 3: {
            ValueSet arg1= args[0].evalvalues(timepoint, m, sorts[0]);
            ValueSet arg2= args[1].evalvalues(timepoint, m, sorts[1]);
            ValueSet arg3= args[2].evalvalues(timepoint, m, sorts[2]);
            int d0= sorts[0].size();
            int d1= sorts[1].size();
            int d2= sorts[2].size();
            int o0= offsets[0];
            int o1= offsets[1];
            for (int a= 0;a < d0;a= arg1.getend() + 1) {
                if (!arg1.contains(a)) continue;
                int last= arg1.getend();
                for (int b= 0;b < d1;b= arg2.getend() + 1) {
                    if (!arg2.contains(b)) continue;
                    int blast= arg2.getend();
                    for (int c= 0;c < d2;c= arg3.getend() + 1) {
                        if (!arg3.contains(c)) continue;
                        int clast= arg3.getend();
                        for (int k= a;k <= last;k++) {
                            for (int l= b;l <= blast;l++) {
                                // The stride for the third argument is 1, so the first two terms
                                // are computed once per (k,l) pair.
                                int offby= offset + k * o0 + l * o1;
                                for (int q= c;q <= clast;q++) {
                                    set.add(m.getval(offby + q, timepoint)
                                            .getCloneFor(set.getDomain()));
                                }
                            }
                        }
                    }
                }

            }
        }

            break;

        default:
            // Arity above 3 uses the general recursive form, starting at the feature's base
            // offset.
            addValues(set, timepoint, m, args, offset, 0, arity - 1);

        }

    }

    /**
     * append to set all values indexed by the arguments starting from the
     * designated position using the arguments in args at indices other
     * than the position targetd. Precondition: m. declare()was successfully
     * called for the feature.
     */
    private void addValues(ValueSet set, int timepoint, Interpretation m,
            HasValue[] args, int prior, int position, int terminus)
            throws NotWFFException {

        // generate all possible values for argument
        ValueSet arg= args[position].evalvalues(timepoint, m,
                sorts[position]);

        // for all possible values
        int d= sorts[position].size();
        // prior carries the index contributed by arguments already fixed. Recursion ends at
        // terminus, where cells are added.
        for (int i= 0;i < d;i= arg.getend() + 1) {
            if (!arg.contains(i)) continue;
            // i is now an instance of this argument;the range of indices of
            // values with the same i appears to run from i to B. getend()
            int last= arg.getend();

            // check whether we are the last index in the list
            if (position < terminus) { // no, we are not
                for (int k= i;k <= last;k++) {
                    addValues(set, timepoint, m, args, prior + k * offsets[position], position + 1,
                            terminus);
                }
            } else { // we are the last index
                for (int k= i;k <= last;k++) {
                    // add every value in range from i to last
                    set.add(m.getval(prior + k * offsets[position], timepoint)
                            .getCloneFor(set.getDomain()));
                }
            }
        }
    }

    /**
     * try to restrict the value indicated by this WMEX. Precondition: m.
     * declare()was successfully called for the feature.
     */
    public boolean restrict_feature(ValueSet set, int timepoint,
            Interpretation m, NormalFeatureExpression wmex)
            throws ContradictionException, NotWFFException {
        // we want the index; the value below declared values
        int k= m.getindex((TimelineFeature) wmex.feature,
                wmex.parameters, timepoint);

        // With no single cell to restrict, applyAgain asks for another application pass, and false
        // reports that nothing was restricted now.
        if (k < 0) { // no interpretation
            // indicate that application should be retried
            m.applyAgain= true;
            return false;
        }

        // restrict the correct value
        return m.restrict(k, timepoint, timepoint, set);
    }

    /**
     * try to restrict the value indicated by this WMEX. Precondition: m.
     * declare()was successfully called for the feature.
     */
    public boolean restrict_feature(Value value, boolean positivity,
            int timepoint, Interpretation m, NormalFeatureExpression wmex)
            throws ContradictionException, NotWFFException {
        // we want the index; the value below declared values
        int k= m.getindex((TimelineFeature) wmex.feature,
                wmex.parameters, timepoint);

        // The value cannot be placed yet, but the arguments themselves may still be narrowed by
        // the value and its positivity.
        if (k < 0) { // no interpretation
            // indicate that application should be retried
            m.applyAgain= true;
            // see if we can restrict the arguments
            return m.restrictArguments(wmex, timepoint, timepoint, value,
                    positivity);
        }

        // restrict the correct value
        return m.restrict(k, timepoint, timepoint, value, positivity);
    }

    /**
     * findSplit for a feature. When this is reached, the arguments and
     * instant have already been grounded and no value has been finalized.
     */
    public boolean findSplit_feature(Interpretation interp,
            SplitPointEvaluator c, int timepoint,
            NormalFeatureExpression expr) throws NotWFFException {
        try {

            // we want the index; the value below declared values
            int k= interp.getindex((TimelineFeature) expr.feature,
                    expr.parameters, timepoint);

            // A split needs one identified cell. A singleton value offers nothing further to cut.
            if (k < 0) { // no interpretation
                return false;
            }

            // see if we can cut the interpretation further
            if (interp.getval(k, timepoint).singleton()) return false;

            // ground it. Note that we assume that it's already grounded.
            NormalFeatureExpression g= (NormalFeatureExpression) expr
                    .ground(timepoint, interp);
            if (g == null) return false;
            return c.goodenough(g, timepoint, interp);
        } catch (NegativeTimeException e) {
            // Grounding here is not expected to reach a negative time, so the exception is turned
            // into a ProgramError.
            throw new ProgramError("Can't happen");
        }
    }

    /**
     * a feature that can be overridden/reassigned. (This doesn't mean that
     * the feature must be nondurational, however.)
     * @see #isFunction
     */

    public boolean function= false;

    /** whether the feature can reassigned */

    public boolean isReassignable() {
        // Reassignable is exactly the negation of function.
        return !function;
    }

    public boolean durational= false;

    /** whether there is a value default while the feature is not observed */

    public boolean isDurational() {
        return durational;
    }

    /**
     * whether the feature has a single value during the entire timeline;
     * Note that a function may still be durational
     */

    public boolean isFunction() {
        return function;
    }

    /**
     * the value for use during an unobserved duration for the feature, if
     * any
     */

    public Value durationalDefault;

    /**
     * the value for use during an unobserved duration for the feature, if
     * any
     */

    public Value getDurationalDefault() {
        return durationalDefault;
    }

    // known constant value
    public Value tryevalconstant_feature(ScenarioContext context,
            HasValue[] arglist) throws NotWFFException {
        // Timeline features have no value known without an interpretation, so this always returns
        // null.
        return null;
    }

    // construct
    public TimelineFeature(String name, ValueDomain[] sigma, ValueDomain target) {
        super(name, sigma, target);
        show= true;
        durational= false;
        function= false;

        // indices
        if (arity > 0) {
            // Strides are row-major, with the last argument at stride 1. For example, domain sizes
            // {2,3,4} give offsets {12,4,1} and maxoffset 24. Arity 0 has a single cell.
            int k, j= 1;
            offsets= new int[arity];
            sizes= new int[arity];
            for (k= arity - 1;k >= 0;k--) {
                offsets[k]= j;
                sizes[k]= sigma[k].size();
                j*= sigma[k].size();
            }
            maxoffset= j;
        } else {
            offsets= null;
            sizes= null;
            maxoffset= 1; // special
        }
    }

    // bookkeeping for use in interpretation indices
    public int index;

    // offsets to convert query cube to segment index
    public int offset;

    /**
     * Stride of each argument position when forming a cell index; null when arity is 0.
     */
    public final int[] offsets;

    // sizes to identify if a query is contained within the cube
    public final int[] sizes;

    // max number of feature combinations
    public int maxoffset;

    public int declindex;

    public int decloffset; // precalculated element offset in cube
}
