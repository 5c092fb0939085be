// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.Piece;

public class InstallDirectory extends Piece
{
	public void setSourceName(String s) { set("sourceName", s); }
	public void setSourcePath(String s) { set("sourcePath", s); }
	/** Only noted: the stand-in reads and copies no files. */
	public void restoreContents() { set("contentsRestored", true); }
}
