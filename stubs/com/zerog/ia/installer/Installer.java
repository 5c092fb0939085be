// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer;

import com.zerog.ia.installer.actions.MakeExecutable;
import com.zerog.ia.installer.util.BindingWin32;
import java.util.Vector;

/** The root of the model that loadScript() returns. */
public class Installer extends Piece
{
	private static String scriptBuildInfo;
	private final ExternalPropertyLoader externalPropertyLoader = new ExternalPropertyLoader();

	/** What getExternalPropertyLoader() hands the script: it keeps the id it is given. */
	public static class ExternalPropertyLoader
	{
		private int id;
		public void setID(int id) { this.id = id; }
		public int getID() { return id; }
	}

	public static void setScriptBuildInfo(String s) { scriptBuildInfo = s; }
	public static String getScriptBuildInfo() { return scriptBuildInfo; }
	public ExternalPropertyLoader getExternalPropertyLoader() { return externalPropertyLoader; }

	/** Only stored: the stand-in checks and grants nothing. */
	public void setAuthorization(byte[] key) { set("authorization", key); }

	public void setWizardME(MakeExecutable m) { set("wizardME", m); }
	public void setClasspath(Vector v) { set("classpath", v); }
	public void setLocalesToBuild(Vector v) { set("localesToBuild", v); }
	public void setInstallerIcon(BindingWin32 b) { set("installerIcon", b); }
	public void setInstallerName(String s) { set("installerName", s); }
	public void setProductName(String s) { set("productName", s); }
	public void setInstallerWindowName(String s) { set("installerWindowName", s); }
	public void setInstallationDestinationPath(String s) { set("installationDestinationPath", s); }
	public void setRulesFailedMessage(String s) { set("rulesFailedMessage", s); }
	public void setUserSplashPath(String s) { set("userSplashPath", s); }
	public void setUserSplashName(String s) { set("userSplashName", s); }
	public void setUnixUmask(String s) { set("unixUmask", s); }
	public void setDefaultInstallSetIndex(int i) { set("defaultInstallSetIndex", i); }
	public void setInstallationDestinationRelativeTo(int i) { set("installationDestinationRelativeTo", i); }
	public void setShortcutDestinationRelativeToWin32(int i) { set("shortcutDestinationRelativeToWin32", i); }
	public void setShortcutDestinationRelativeToMacOS(int i) { set("shortcutDestinationRelativeToMacOS", i); }
	public void setShortcutDestinationRelativeToSolaris(int i) { set("shortcutDestinationRelativeToSolaris", i); }
	public void setShortcutDestinationRelativeToOS2(int i) { set("shortcutDestinationRelativeToOS2", i); }
	public void setShortcutDestinationAbsoluteWin32(boolean b) { set("shortcutDestinationAbsoluteWin32", b); }
	public void setShortcutDestinationAbsoluteMacOS(boolean b) { set("shortcutDestinationAbsoluteMacOS", b); }
	public void setShortcutDestinationAbsoluteSolaris(boolean b) { set("shortcutDestinationAbsoluteSolaris", b); }
	public void setShortcutDestinationAbsoluteOS2(boolean b) { set("shortcutDestinationAbsoluteOS2", b); }
	public void setInstallationDestinationAbsolute(boolean b) { set("installationDestinationAbsolute", b); }
	public void setInstallationDestinationAbsoluteSolaris(boolean b) { set("installationDestinationAbsoluteSolaris", b); }
	public void setWantWindows(boolean b) { set("wantWindows", b); }
	public void setWantWindowsNoVM(boolean b) { set("wantWindowsNoVM", b); }
	public void setWantMacOS(boolean b) { set("wantMacOS", b); }
	public void setWantMacOSNoVM(boolean b) { set("wantMacOSNoVM", b); }
	public void setWantSolaris(boolean b) { set("wantSolaris", b); }
	public void setWantUnixNoVM(boolean b) { set("wantUnixNoVM", b); }
	public void setWantOS2NoVM(boolean b) { set("wantOS2NoVM", b); }
	public void setWantPureJava(boolean b) { set("wantPureJava", b); }
	public void setWantWeb(boolean b) { set("wantWeb", b); }
	public void setWantCdRom(boolean b) { set("wantCdRom", b); }
	public void setWantUnInstaller(boolean b) { set("wantUnInstaller", b); }
	public void setDisplayProductName(boolean b) { set("displayProductName", b); }
	public void setMungeNamesSolaris(boolean b) { set("mungeNamesSolaris", b); }
	public void setAllowCustomizeInstallSets(boolean b) { set("allowCustomizeInstallSets", b); }
}
