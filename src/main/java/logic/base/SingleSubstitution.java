/*
 * Substitution that replaces one object, matched by identity, with another; every other object
 * maps to itself.
 */
package logic.base;

import util.ProgramError;

public class SingleSubstitution extends Substitution
{
    final Object from;

    Object to;


    public boolean isEmpty()
    { return false; }

  
    /**
     * Removing the source yields the empty substitution; removing anything else leaves this
     * unchanged.
     */
    public Substitution without(Object a)
    { return a == from ? EmptySubstitution.getInstance() : this; }


    public boolean add(Object a, Object b)
    { throw new ProgramError("Not implemented"); }

    /**
     * Changes only the target; the source is final.
     */
    public void remap(Object a)
    { to = a; }

    public Object result(Object a)
    { return a == from ? to : a; }

   
    public String toString()
    { return "subst<" + from + " -> " + to+">"; }


    public SingleSubstitution(Object from, Object to)
    {
	this.from = from;
	this.to = to;
    }
}
