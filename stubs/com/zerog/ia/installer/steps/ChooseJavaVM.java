// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.steps;

public class ChooseJavaVM extends Step
{
	public void setUserHasVMChoice(boolean b) { set("userHasVMChoice", b); }
	public void setCanUseJRE(boolean b) { set("canUseJRE", b); }
	public void setCanUseJDK(boolean b) { set("canUseJDK", b); }
	public void setCanUseMicrosoft(boolean b) { set("canUseMicrosoft", b); }
}
