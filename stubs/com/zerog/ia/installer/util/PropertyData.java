// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.Piece;

/** One property of the launcher's property list. */
public class PropertyData extends Piece
{
	public void setPropertyName(String s) { set("propertyName", s); }
	public void setPropertyValue(String s) { set("propertyValue", s); }
	public void setPropertyComment(String s) { set("propertyComment", s); }
}
