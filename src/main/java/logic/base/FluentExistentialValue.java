/*
 * Models an existential quantifier over a value variable in a fluent formula. Each translation
 * pushes the bound variable onto the caller's evars stack while the body is translated and pops it
 * afterwards, so the stack only grows for the duration of that call. Instantiated feature
 * expressions are gathered by stepping the variable through its values and substituting each one
 * into the body. Printing merges directly nested existentials into one quantifier list.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVar;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.ValueVariable;

public class FluentExistentialValue extends FluentQuantified {

    public final ValueVariable variable;
    public final FluentFormula right;

    public void addEFFs(Set set)
    {
	right.addEFFs(set);
    }
    
    /**
     * Steps the variable through its loop (initloop, moreloop, steploop) and adds the expressions
     * of each instance of the body, so a variable with three values yields the expressions of
     * three substituted copies.
     */
    public void addInstantiatedEFEs(Set set)
    {
	variable.initloop();
	while (variable.moreloop()) {
	    final FluentFormula ff = right.substitute
	      (new SingleSubstitution(variable, variable.getBinding()));
	    ff.addInstantiatedEFEs(set);
	    variable.steploop();
	}
    }

    public String getconn(boolean unicode) {
	return unicode ? "\u2203" : "exists ";
    }

    /**
     * The push before and pop after the body's translation must stay paired; an exception in
     * between leaves the variable on the stack.
     */
    public LogicFormula toLFL
      (ScenarioContext context, 
       TemporalTerm tterm, 
       ArrayVar evars)
    {
	evars.add(variable);

	final LogicQuantified result = new LogicQuantified
	  (EXISTENTIAL, variable, right.toLFL(context, tterm, evars));

	evars.pop();
	return result;
    }

    public FluentFormula toLSD() {
	return new FluentExistentialValue(variable, right.toLSD());
    }

    /**
     * The body's result is wrapped in a universal quantifier here and in toObserve, and null from
     * the body means no contribution, which is passed on.
     */
    public LogicFormula toOcclusion
      (TemporalTerm tterm, ArrayVar evars)
    {
	evars.add(variable);
	LogicFormula right1 = right.toOcclusion(tterm, evars);
	evars.pop();
	
	if (right1 == null)
	    return null;
	else
	    return new LogicQuantified
	      (UNIVERSAL, variable, right1);
    }

    public LogicFormula toObserve
      (TemporalTerm tterm, ArrayVar evars)
    {
	evars.add(variable);
	LogicFormula right1 = right.toObserve(tterm, evars);
	evars.pop();
	
	if (right1 == null)
	    return null;
	else
	    return new LogicQuantified
	      (UNIVERSAL, variable, right1);
    }
    
    /**
     * In the negative case the body is still converted positively and the whole quantified formula
     * is negated afterwards with inegated.
     */
    public InternalFormula toInternal
      (ScenarioContext context, TemporalTerm now, boolean positive, ArrayVar evars) 
    {
	evars.add(variable);
	final InternalFormula result;
	
	if (positive) {
	    result = new InternalQuantified
	      (EXISTENTIAL, variable, right.toInternal(context, now, true, evars));
	}
	else {
	    result = new InternalQuantified
	      (EXISTENTIAL, variable, right.toInternal(context, now, true, evars)).
		inegated();
	}

	evars.pop();
	return result;
    }


    /**
     * Drops the bound variable from the substitution first; if nothing is left to replace, the
     * node is returned unchanged.
     */
    public FluentFormula substitute(Substitution sub) {
	final Substitution sub1 = sub.without(variable);
	if (sub1.isEmpty())
	    return this;
	else
	    return new FluentExistentialValue(variable, right.substitute(sub1));
    }


    public boolean equals(Object o)
    {
	return
	(
	  o instanceof FluentExistentialValue &&
	    variable.equals(((FluentExistentialValue)o).variable) &&
	      right.equals(((FluentExistentialValue)o).right)
	);
    }

    public boolean equals(FluentExistentialValue q)
    {
	return
	(
	  variable.equals(q.variable) &&
	    right.equals(q.right)
	);
    }

    /**
     * exists x [exists y [f]] prints as exists x, y [f], walking down while the body is another
     * existential.
     */
    public String toString(boolean unicode) {

	final StringBuffer sb = new StringBuffer();

	if (unicode)
	    sb.append("\u2203");
	else
	    sb.append("exists ");

	sb.append(variable.toString(unicode));

	FluentFormula mover = right;

	while (mover instanceof FluentExistentialValue) {
	    sb.append(", ").append(((FluentExistentialValue)mover).variable.toString(unicode));
	    mover = ((FluentExistentialValue)mover).right;
	} 
	
	sb.append(" [");
	sb.append(mover.toString(unicode));
	sb.append("]");

	return sb.toString();
    }
    
    public void appendtex(StringBuffer sb)
    {
	sb.append("\\exists ");
	variable.appendtex(sb);

	FluentFormula mover = right;

	while (mover instanceof FluentExistentialValue) {
	    sb.append(", ");
	    ((FluentExistentialValue)mover).variable.appendtex(sb);
	    mover = ((FluentExistentialValue)mover).right;
	} 
	
	sb.append(" \\;[");
	mover.appendtex(sb);
	sb.append("]");
    }
    
    /**
     * Compares the bound variable by reference, and also reports variables found in the body.
     */
    public boolean containsVariable(logic.base.Variable v) {
	return 
	  (variable == v || right.containsVariable(v));
    }

    public FeatureExpression findNonReassignable() {
	return right.findNonReassignable();
    }

    public FluentExistentialValue(ValueVariable uv, FluentFormula r)
    {
	variable = uv;
	right = r; 
    }
}

/* eof */
