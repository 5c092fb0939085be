/*
 * A shared singleton substitution that maps nothing: result returns its argument unchanged,
 * without returns this same instance, and add always throws ProgramError, so it can never be
 * extended.
 */
package logic.base;

import util.ProgramError;

public final class EmptySubstitution extends Substitution {

  static final EmptySubstitution subst = new EmptySubstitution();

  /** @return The Singleton. */
  public static EmptySubstitution getInstance () {return subst;}

  public boolean isEmpty () {return true;}

  public Substitution without (Object v) {return this;}

  /** 
   *  @throws ProgramError Always:  Not supported
   */
  public boolean add (Object v, Object n) {
    throw new ProgramError ("Not implemented");
  }

  public Object result (Object b) {return b;}

  public String toString () {return "subst<>";}

  private EmptySubstitution () {}

}
