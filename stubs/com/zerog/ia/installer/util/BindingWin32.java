// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Piece;

public class BindingWin32 extends Piece
{
	public void setInstaller(Installer i) { set("installer", i); }
	public void setSmallIconName(String s) { set("smallIconName", s); }
	public void setSmallIconPath(String s) { set("smallIconPath", s); }
	public void setLargeIconName(String s) { set("largeIconName", s); }
	public void setLargeIconPath(String s) { set("largeIconPath", s); }
}
