package util.application;

/** Diese exception wird geworfen, wenn versucht wird, eine tote Application zu benutzen.
 */
public class ApplicationDestroyedException extends Exception {}
