/*
 * Abstract mapping from variables to replacement expressions; the substitution visitor narrows it
 * with without and stops descending once isEmpty holds.
 */
package logic.base;

public abstract class Substitution {

    public abstract boolean isEmpty();

    public abstract Substitution without(Object var);

    public abstract boolean add(Object var, Object expr);

    public abstract Object result(Object var);

}
