// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer;

public class InstallSet extends Piece
{
	public void setInstallSetName(String s) { set("installSetName", s); }
}
