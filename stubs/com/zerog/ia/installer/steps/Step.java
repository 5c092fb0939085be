// Part of the stand-in for the installer host: the common base of the wizard steps (a name of
// the stand-in's own, not one the script uses), written from the calls in
// src/main/java/InstallScript.java only. It records what the script sets; it installs nothing.
package com.zerog.ia.installer.steps;

import com.zerog.ia.installer.Piece;

/** A wizard step (panel) of the installer. */
public class Step extends Piece
{
	public void setEnabled(boolean b) { set("enabled", b); }
	public void setTitle(String s) { set("title", s); }
	public void setDisplayText(String s) { set("displayText", s); }
}
