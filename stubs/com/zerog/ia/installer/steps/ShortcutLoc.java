// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.steps;

public class ShortcutLoc extends Step
{
	public void setWin32Title(String s) { set("win32Title", s); }
	public void setMacOSTitle(String s) { set("macOSTitle", s); }
	public void setSolarisTitle(String s) { set("solarisTitle", s); }
	public void setOs2Title(String s) { set("os2Title", s); }
}
