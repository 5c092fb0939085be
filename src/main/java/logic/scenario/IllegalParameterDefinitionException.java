package logic.scenario;

/**
 * This exception signals an illegal parameter definition.
 */
public final class IllegalParameterDefinitionException extends Exception {
  /**
   * The message is the only content of this exception.
   */
  public IllegalParameterDefinitionException(String s) {
    super(s);}
}
