package logic.value;

import java.io.Serializable;
import java.util.Set;

import logic.base.Constants;
import logic.base.ContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Variable;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

/**
* An interface implemented by objects that have values.
*
*/

public interface HasValue extends Constants, Serializable {

    /**
    * Evaluate and get the value of this HasValue expression, given an interpretation.
    * @param callid The id number for this evaluation.
    * @param i The interpretation.
    * @return The current value of this object for the given interpretation.
    * @exception NotWFFException if the expression is not well-formed.
    */
    Value evalvalue(int callid, Interpretation i) throws NotWFFException;

    /**
    * Evaluate and get the value set of this HasValue expression, given an interpretation.
    * The value set is an overestimate.
    * @param callid The id number for this evaluation.
    * @param i The interpretation.
    * @return The current value of this object for the given interpretation.
    * @exception NotWFFException if the expression is not well-formed.
    */
    ValueSet evalvalues(int callid, Interpretation i, ValueDomain vd) throws NotWFFException;

    /**
    * Add the value candidates for this HasValue expression to a ValueSet, given an interpretation.
    * Add only values for which the domain equals the domain of the given ValueSet!
    * @param set The set to add to.
    * @param callid The id number for this evaluation.
    * @param i The interpretation.
    * @exception NotWFFException if the expression is not well-formed.
    */
    void addvalues(ValueSet set, int callid, Interpretation i) throws NotWFFException;

    /**
    * Restrict this HasValue expression to a given value (or, if pos is false,
    * another than the given value), given an interpretation.
    * @param value The value to set.
    * @param pos   If true, the value is set, otherwise excluded.
    * @param callid The id number for this call.
    * @param i The interpretation.
    * @return true, if something actually got restricted, false otherwise.
    * @exception NotWFFException if the expression is not well-formed.
    * @exception ContradictionException if all possible values of the expression have been excluded
    */
    boolean restrict(Value value, boolean pos, int callid, Interpretation i)
       throws ContradictionException, NotWFFException, MultipleValuesTimeException;

    /**
    * Restrict this HasValue expression to a given set of values,
    * given an interpretation.
    * @param vs    The overestimate of allowed values.
    * @param callid The id number for this evaluation.
    * @param i The interpretation.
    * @return true, if something actually got restricted, false otherwise.
    * @exception NotWFFException if the expression is not well-formed.
    * @exception ContradictionException if all possible values of the expression have been excluded
    */
    boolean restrict(ValueSet vs, int callid, Interpretation i)
        throws ContradictionException, NotWFFException, MultipleValuesTimeException;

    /**
     * Get a new HasValue object with the given substitution.
     * @param s The Substitution.
     * @return A new HasValue object with the given substitution.
     *
     */
    HasValue substitute(Substitution s);

    /**
     * Get a String description of the object.
     * @param isunicode If true, the symbolic names are to be returned
     * in Unicode form, rather than as normal names.
     * @return A String description of the object.
     *
     */
    String toString(boolean isunicode);

    /**
     * Append to the StringBuffer a String description of the object in LaTeX format.
     * @param texout The StringBuffer to which to append the description.
     *
     */
    void appendtex(StringBuffer texout);

    /**
     * Test if the expression contains the given variable.
     * @param var The variable to test for.
     * @return true, if the expression contains the given variable, false otherwise.
     *
     */
    boolean containsVariable(Variable var);

    /**
     * Add to the given set all the first-order expressions that
     * occur in time arguments of this object.
     * These include first-order occurrences which only
     * occur as arguments of other expressions.
     * @param binder The TemporalTerm that binds the variable.
     * Used to distinguish bound variables; may be null here.
     * @param fes The set to add first-order temporal expressions to.
     *
     */
    void addOccurringTimeFEs(TemporalTerm binder, Set fes);

    /**
    * Test whether two objects of a class implementing
    * the HasValue interface are identical.
    * @param o The object to compare to.
    * @return true, if the objects are identical, false, otherwise.
    *
    */
    boolean equals(Object o);

    /**
     * Get the hash code for the object.
     * @return the hash code for the object.
     *
     */
    int hashCode();

    /**
     * Find a split point, given an Interpretation.
     * The boolean expression is assumed to evaluate to the boolean "goal".
     * @param i The Interpretation to check it against
     * @param spe The SplitPointEvaluator.
     * @param callid The id number for this evaluation.
     * @param goal The boolean value to which the expression is assumed to evaluate.
     * @exception NotWFFException if the expression is not well-formed.
     */
    boolean findSplit(Interpretation i, SplitPointEvaluator spe, int callid, boolean goal) throws NotWFFException;

    /**
     * Get the LSD representation for this expression.
     * The LSD representation contains no remaining 'holds' expression.
     * @return the LSD representation for this expression.
     *
     */
    HasValue toLSD();

    /**
     * Turn an expression into an equivalent LFL representation,
     * given a list of this object's free variables.
     * The LFL representation will be used inside further LFL expressions,
     * e.g., for evaluation, substitution, makeunique.
     * @param context The scenario context.
     * @param freevars equivalent positions for free variables in this object.
     * @return the equivalent LFL representation.
     *
     */
    HasValue toLFL(ScenarioContext context, ArrayVar freevars);

    /**
     * Turn an expression into an equivalent internal
     * representation, given a list of this object's free variables.
     * The internal representation will be used for making
     * internal datastructures of residual modules, merging them,
     * and similar operations.
     * @param context The scenario context.
     * @param freevars equivalent positions for free variables in this object.
     * @return the equivalent internal representation.
     *
     */
    HasValue toInternal(ScenarioContext context, ArrayVar freevars);

    /**
     * Add a descriptions of the evaluation of the atom to the StringBuffer.
     *
     * @param sb The String Buffer to which to add the evaluation descriptions.
     * @param spaces The number of spaces with which to indent the text.
     * @param numspaces The number of additional spaces at each nesting level.
     * @param callid The unique id to distinguish evaluation branches that are in
     * doubt or need reevaluation.
     * @param i The Interpretation to evaluate against.
     * @param domain The domain where used.
     * @exception NotWFFException if the expression is not well-formed.
     *
     */
    void addEvaluationDescriptions(StringBuffer sb, int spaces, int numspaces, int callid, Interpretation i, ValueDomain domain) throws NotWFFException;

    /**
     * Get the top domain of the expression.
     * @return the top domain of the expression.
     */
    ValueDomain getTopDomain();

    /**
     * Try to evaluate the term if all variables are replaced by constants.
     * @param context The context to extract the constants from.
     * @return The evaluated value.
     * @exception NotWFFException if the expression is not well-formed.
     */
    Value tryevalconstant(ScenarioContext context) throws NotWFFException;

    /**
     * Test whether the given domain is a super domain of this expression's domain.
     * @return true, if the given domain is a super domain of this expression's domain, false otherwise.
     */
    boolean belongsTo(ValueDomain domain);

}
