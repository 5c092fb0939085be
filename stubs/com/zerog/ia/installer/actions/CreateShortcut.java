// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.Piece;

public class CreateShortcut extends Piece
{
	public void setTargetAction(MakeExecutable m) { set("targetAction", m); }
	public void setWorkingDir(String s) { set("workingDir", s); }
	public void setArgs(String s) { set("args", s); }
}
