package logic.semantics;

import java.io.Serializable;

import logic.scenario.InputScenario;

/**
 * The interface defining how semantic attachments are to be written.
 * Whenever a semantic attachment is needed, its initialize method is called
 * with the option string and the input scenario.
 *
 */
public interface SemanticAttachment extends Serializable {
/** 
 * documentation method intended for later use in interface 
 */
public String documentation();
/** 
 * is called and given the command line options for parsing
 */
public void initialize(String s, InputScenario inputS) throws SemanticException;
}
