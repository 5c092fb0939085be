/*
 * Builds the complete installer definition in one static call and hands back the root installer
 * object. loadScript creates the installer, install set, bundle, directory, action and wizard-step
 * objects and configures each through setters. It then links them into two trees: a visual tree
 * under the installer and an install tree running installer, install set, bundle, actions. The
 * static fields feed the progress monitor and the build-info string. Any Throwable raised along
 * the way is printed and turned into a null return instead of propagating.
 */
import com.zerog.ia.installer.Billboard;
import com.zerog.ia.installer.GhostDirectory;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.CreateShortcut;
import com.zerog.ia.installer.actions.InstallDirectory;
import com.zerog.ia.installer.actions.MakeExecutable;
import com.zerog.ia.installer.steps.ChooseInstallSet;
import com.zerog.ia.installer.steps.ChooseJavaVM;
import com.zerog.ia.installer.steps.ImportantNote;
import com.zerog.ia.installer.steps.InstallComplete;
import com.zerog.ia.installer.steps.InstallDir;
import com.zerog.ia.installer.steps.InstallProgress;
import com.zerog.ia.installer.steps.Intro;
import com.zerog.ia.installer.steps.LicenseAgr;
import com.zerog.ia.installer.steps.ShortcutLoc;
import com.zerog.ia.installer.util.BindingWin32;
import com.zerog.ia.installer.util.ProgressMonitor;
import com.zerog.ia.installer.util.PropertyData;

import java.util.Vector;

/**
 * Holds no instance state; everything is reached through the static fields and the single static
 * factory method.
 */
public class InstallScript
{
	/**
	 * Prefix of the build-info string passed to Installer.setScriptBuildInfo at the end of
	 * loadScript.
	 */
	public static String scriptVersion = "2.5.3 Now!";

	/**
	 * Declared to ProgressMonitor before any object is built, as the number of script increments
	 * to expect.
	 */
	public static int numIncrements = 7;
	/**
	 * loadScript does not read majorVersion, minorVersion or revisionVersion; any caller that does
	 * reads them directly, as public statics.
	 */
	public static int majorVersion = 2;
	public static int minorVersion = 5;
	public static int revisionVersion = 3;

	/**
	 * Returns a fully wired Installer, or null when anything thrown during construction is caught,
	 * so callers must check for null before using the result.
	 */
	public static Installer loadScript()
	{
		// The catch is on Throwable, so Errors such as a missing class are absorbed as well as
		// exceptions, and all of them end in the same null return.
		try
		{
			// Runs first so the increment total is registered before the two updateScriptIncrement
			// calls further down.
			ProgressMonitor.setScriptNumIncrements(numIncrements);
			//Create the objects
			Installer GEN_Installer = new Installer();
			// Only one install set is created, which is what lets the default install set index
			// below be 0.
			InstallSet GEN_InstallSet = new InstallSet();
			InstallBundle GEN_InstallBundle = new InstallBundle();
			GhostDirectory GEN_GhostDirectory = new GhostDirectory();
			MakeExecutable GEN_MakeExecutable = new MakeExecutable();
			InstallDirectory GEN_InstallDirectory = new InstallDirectory();
			// pmonDirectory is shared by three links: it is the only classpath entry, a visual
			// child of GEN_InstallDirectory, and an install child of the bundle.
			InstallDirectory pmonDirectory = new InstallDirectory();
			// A second ghost directory, separate from GEN_GhostDirectory, used only to hold the
			// shortcut action.
			GhostDirectory shortcutGhostDirectory = new GhostDirectory();
			// Configured below to target GEN_MakeExecutable, so the shortcut points at the
			// generated launcher rather than at a copied file.
			CreateShortcut GEN_CreateShortcut = new CreateShortcut();
			Intro GEN_Intro = new Intro();
			LicenseAgr GEN_LicenseAgr = new LicenseAgr();
			ImportantNote GEN_ImportantNote = new ImportantNote();
			InstallDir GEN_InstallDir = new InstallDir();
			ShortcutLoc GEN_ShortcutLoc = new ShortcutLoc();
			ChooseJavaVM GEN_ChooseJavaVM = new ChooseJavaVM();
			ChooseInstallSet GEN_ChooseInstallSet = new ChooseInstallSet();
			InstallProgress GEN_InstallProgress = new InstallProgress();
			InstallComplete GEN_InstallComplete = new InstallComplete();
			Billboard GEN_Billboard = new Billboard();

			//Push values onto the objects
			GEN_Installer.setWizardME( GEN_MakeExecutable );
			// Platform flags are set one by one; web and pure-Java output are turned on, while the
			// plain Windows, Solaris, Mac OS and CD-ROM outputs are off.
			GEN_Installer.setWantWindows( false );
			GEN_Installer.setWantCdRom( false );
			// The classpath vector holds the directory action object itself, not a path string.
			Vector classpath = new Vector();
			classpath.addElement( pmonDirectory );
			GEN_Installer.setClasspath( classpath );
			// The destination is a relative name, as setInstallationDestinationAbsolute(false)
			// below states; the base it is relative to is the number passed to
			// setInstallationDestinationRelativeTo.
			GEN_Installer.setInstallationDestinationPath( "VITAL" );
			GEN_Installer.setWantSolaris( false );
			GEN_Installer.setInstallerName( "install-vital" );
			GEN_Installer.setProductName( "VITAL" );
			GEN_Installer.setShortcutDestinationRelativeToSolaris( 994 );
			GEN_Installer.setInstallationDestinationAbsoluteSolaris( false );
			GEN_Installer.setWantWeb( true );
			GEN_Installer.setShortcutDestinationRelativeToMacOS( 16 );
			GEN_Installer.setInstallationDestinationAbsolute( false );
			GEN_Installer.setShortcutDestinationRelativeToOS2( 16 );
			GEN_Installer.setRulesFailedMessage( "The installer has determined that it cannot run on your configuration. It will now quit." );
			GEN_Installer.setWantPureJava( true );
			GEN_Installer.setShortcutDestinationAbsoluteOS2( false );
			GEN_Installer.setShortcutDestinationRelativeToWin32( 2 );
			// The splash image is located as this resource folder plus the file name set by
			// setUserSplashName, giving com/zerog/ia/installer/images/Splash.jpg.
			GEN_Installer.setUserSplashPath( "com/zerog/ia/installer/images/" );
			GEN_Installer.setWantUnInstaller( false );
			GEN_Installer.setShortcutDestinationAbsoluteWin32( false );
			GEN_Installer.setDisplayProductName( false );
			GEN_Installer.setShortcutDestinationAbsoluteMacOS( false );
			GEN_Installer.setWantOS2NoVM( false );
			GEN_Installer.setMungeNamesSolaris( true );
			// An empty locales vector is passed, so no locale is added here.
			Vector locales = new Vector();
			GEN_Installer.setLocalesToBuild( locales );
			GEN_Installer.setWantMacOSNoVM( true );
			GEN_Installer.setWantMacOS( false );
			GEN_Installer.setUserSplashName( "Splash.jpg" );
			GEN_Installer.setAllowCustomizeInstallSets( false );
			// The icon binding is linked back to its installer before being attached with
			// setInstallerIcon, giving a two-way reference.
			BindingWin32 installerIcon = new BindingWin32();
			installerIcon.setInstaller( GEN_Installer );
			installerIcon.setSmallIconName( "installIconSmall.gif" );
			installerIcon.setLargeIconName( "installIcon.gif" );
			installerIcon.setReferenceName( "installIconSmall_gifIcon" );
			installerIcon.setSmallIconPath( "com/zerog/ia/installer/images/" );
			installerIcon.setLargeIconPath( "com/zerog/ia/installer/images/" );
			GEN_Installer.setInstallerIcon( installerIcon );
			GEN_Installer.setShortcutDestinationAbsoluteSolaris( false );
			GEN_Installer.setWantWindowsNoVM( true );
			// Index 0 selects GEN_InstallSet, the single set added as install child; customizing
			// sets and the choose-set step are both disabled to match.
			GEN_Installer.setDefaultInstallSetIndex( 0 );
			GEN_Installer.setWantUnixNoVM( true );
			GEN_Installer.setInstallationDestinationRelativeTo( 159 );
			GEN_Installer.setInstallerWindowName( "VITAL" );
			// By the usual umask rule, a file requested with 777 under umask 002 ends up 775,
			// since the write bit for others is cleared.
			GEN_Installer.setUnixUmask( "002" );
			GEN_Installer.setExternalID( "Installer.2" );
			// External IDs follow TypeName.N, with N running from 2 on the installer to 15 on the
			// shortcut; the ghost and install directories and the progress step get none.
			GEN_InstallSet.setImagePath( "com/zerog/ia/installer/images/" );
			GEN_InstallSet.setDescription( "This will install all the files for your application." );
			GEN_InstallSet.setImageName( "typicalIcon.gif" );
			GEN_InstallSet.setShortName( "Full" );
			GEN_InstallSet.setInstallSetName( "Full Install" );
			GEN_InstallSet.setExternalID( "InstallSet.3" );
			// The description is shown as text, not an image, by the two flags below.
			GEN_InstallBundle.setBundleName( "Application" );
			GEN_InstallBundle.setDescription( "This installs the application" );
			GEN_InstallBundle.setShortName( "Appl." );
			GEN_InstallBundle.setDescriptionIsText( true );
			GEN_InstallBundle.setDescriptionIsImage( false );
			GEN_InstallBundle.setExternalID( "InstallBundle.4" );
			// The two ghost directories are told apart only by their destination folder numbers,
			// 155 here and 158 for the shortcut one.
			GEN_GhostDirectory.setDestinationFolder( 155 );
			GEN_GhostDirectory.setUnixPermissions( "775" );
			GEN_GhostDirectory.setOverrideUnixPermissions( false );
			GEN_GhostDirectory.setShouldUninstall( true );
			// 777 here is the same as the shortcut's mode, wider than the 775 used on the
			// directories.
			GEN_MakeExecutable.setUnixPermissions( "777" );
			GEN_MakeExecutable.setOverrideUnixPermissions( false );
			// Each PropertyData below carries a reference name VITALdata1 to VITALdata12, a value,
			// a property name and an explanatory comment, and is appended in that order.
			Vector launcherProperties = new Vector();
			PropertyData minVmVersionProperty = new PropertyData();
			minVmVersionProperty.setReferenceName( "VITALdata1" );
			minVmVersionProperty.setPropertyValue( "2750" );
			minVmVersionProperty.setPropertyName( "lax.nl.win32.microsoftvm.min.version" );
			minVmVersionProperty.setPropertyComment( "The minimum version of Microsoft's VM this launcher will run with" );
			launcherProperties.addElement( minVmVersionProperty );
			PropertyData installDirProperty = new PropertyData();
			installDirProperty.setReferenceName( "VITALdata2" );
			// Dollar-delimited values such as this one are stored as literal text; this method
			// performs no substitution on them.
			installDirProperty.setPropertyValue( "$USER_INSTALL_DIR$" );
			installDirProperty.setPropertyName( "lax.root.install.dir" );
			installDirProperty.setPropertyComment( "path to the installdir magic folder" );
			launcherProperties.addElement( installDirProperty );
			PropertyData vmNotLoadedMessageProperty = new PropertyData();
			vmNotLoadedMessageProperty.setReferenceName( "VITALdata3" );
			vmNotLoadedMessageProperty.setPropertyValue( "The application either could not find a Java VM, or the Java VM on this system is too old. The application requires Java 1.1.5, Microsoft Java version 2750, or Mac OS Runtime for Java 2.0. These can be downloaded from http://java.sun.com/products/jdk/1.1/jre/ or http://www.microsoft.com/java or http://www.apple.com/java" );
			vmNotLoadedMessageProperty.setPropertyName( "lax.nl.message.vm.not.loaded" );
			vmNotLoadedMessageProperty.setPropertyComment( "text to show the user in a dialog if NO VM can be found." );
			launcherProperties.addElement( vmNotLoadedMessageProperty );
			PropertyData classPathProperty = new PropertyData();
			classPathProperty.setReferenceName( "VITALdata4" );
			classPathProperty.setPropertyValue( "$IA_CLASSPATH$" );
			classPathProperty.setPropertyName( "lax.class.path" );
			classPathProperty.setPropertyComment( "the Java classpath necessary to run this application\nCan be separated by colons or semicolons" );
			launcherProperties.addElement( classPathProperty );
			PropertyData laxVersionProperty = new PropertyData();
			laxVersionProperty.setReferenceName( "VITALdata5" );
			laxVersionProperty.setPropertyValue( "2.5" );
			laxVersionProperty.setPropertyName( "lax.version" );
			laxVersionProperty.setPropertyComment( "version of LaunchAnywhere that created this properties file" );
			launcherProperties.addElement( laxVersionProperty );
			PropertyData validVmListProperty = new PropertyData();
			validVmListProperty.setReferenceName( "VITALdata6" );
			validVmListProperty.setPropertyValue( "JDK JRE MSJ MRJ" );
			validVmListProperty.setPropertyName( "lax.nl.valid.vm.list" );
			validVmListProperty.setPropertyComment( "a string containing one or more of JDK JRE MSJ MRJ delimited by spaces or commas.\nif the native launcher cannot find the current vm,\nit will search for ones in this list" );
			launcherProperties.addElement( validVmListProperty );
			PropertyData stderrRedirectProperty = new PropertyData();
			stderrRedirectProperty.setReferenceName( "VITALdata7" );
			stderrRedirectProperty.setPropertyValue( "" );
			stderrRedirectProperty.setPropertyName( "lax.stderr.redirect" );
			stderrRedirectProperty.setPropertyComment( "leave blank for no output, \"console\" to send to a console window,\nand any path to a file to save to a file" );
			launcherProperties.addElement( stderrRedirectProperty );
			PropertyData userDirProperty = new PropertyData();
			userDirProperty.setReferenceName( "VITALdata8" );
			userDirProperty.setPropertyValue( "." );
			userDirProperty.setPropertyName( "lax.user.dir" );
			userDirProperty.setPropertyComment( "left blank, this property will cause the native launcher to not\nalter the platform default behavior for setting the user dir.\nTo override this you may set this property to a relative or absolute path.\nRelative paths are relative to the launcher." );
			launcherProperties.addElement( userDirProperty );
			PropertyData mainClassProperty = new PropertyData();
			mainClassProperty.setReferenceName( "VITALdata9" );
			// Together with lax.main.method set to main, this names the entry point the generated
			// launcher invokes: logic.Main.main.
			mainClassProperty.setPropertyValue( "logic.Main" );
			mainClassProperty.setPropertyName( "lax.main.class" );
			mainClassProperty.setPropertyComment( "the class that contains the main method for the application" );
			launcherProperties.addElement( mainClassProperty );
			PropertyData commandLineArgsProperty = new PropertyData();
			commandLineArgsProperty.setReferenceName( "VITALdata10" );
			commandLineArgsProperty.setPropertyValue( "$CMD_LINE_ARGUMENTS$" );
			commandLineArgsProperty.setPropertyName( "lax.command.line.args" );
			commandLineArgsProperty.setPropertyComment( "what will be passed to the main method -- be sure to quote arguments with spaces in them" );
			launcherProperties.addElement( commandLineArgsProperty );
			PropertyData stdoutRedirectProperty = new PropertyData();
			stdoutRedirectProperty.setReferenceName( "VITALdata11" );
			stdoutRedirectProperty.setPropertyValue( "" );
			stdoutRedirectProperty.setPropertyName( "lax.stdout.redirect" );
			stdoutRedirectProperty.setPropertyComment( "leave blank for no output, \"console\" to send to a console window,\nand any any path to a file to save to a file" );
			launcherProperties.addElement( stdoutRedirectProperty );
			PropertyData mainMethodProperty = new PropertyData();
			mainMethodProperty.setReferenceName( "VITALdata12" );
			mainMethodProperty.setPropertyValue( "main" );
			mainMethodProperty.setPropertyName( "lax.main.method" );
			mainMethodProperty.setPropertyComment( "the method in the main class that will be invoked" );
			launcherProperties.addElement( mainMethodProperty );
			// The finished list is attached only after all twelve entries are added, so the
			// launcher action sees the whole set.
			GEN_MakeExecutable.setPropertyList( launcherProperties );
			GEN_MakeExecutable.setShouldUninstall( true );
			GEN_MakeExecutable.setDestinationName( "VITAL" );
			GEN_MakeExecutable.setExternalID( "MakeExecutable.14" );
			// This action and pmonDirectory share the same mode, override flag and uninstall flag;
			// only source and destination names differ.
			GEN_InstallDirectory.setUnixPermissions( "775" );
			GEN_InstallDirectory.setSourceName( "vital" );
			GEN_InstallDirectory.setOverrideUnixPermissions( false );
			// Source is this path plus the source name, giving /sw/VITAL-2.327/vital, installed
			// under the destination name vital.
			GEN_InstallDirectory.setSourcePath( "/sw/VITAL-2.327/" );
			GEN_InstallDirectory.setShouldUninstall( true );
			GEN_InstallDirectory.setDestinationName( "vital" );
			pmonDirectory.setUnixPermissions( "775" );
			pmonDirectory.setSourceName( "pmon" );
			pmonDirectory.setOverrideUnixPermissions( false );
			// The pmon source sits inside the vital source folder, /sw/VITAL-2.327/vital/pmon,
			// mirroring the visual nesting of pmonDirectory under GEN_InstallDirectory.
			pmonDirectory.setSourcePath( "/sw/VITAL-2.327/vital/" );
			pmonDirectory.setShouldUninstall( true );
			pmonDirectory.setDestinationName( "pmon" );
			shortcutGhostDirectory.setDestinationFolder( 158 );
			shortcutGhostDirectory.setUnixPermissions( "775" );
			shortcutGhostDirectory.setOverrideUnixPermissions( false );
			shortcutGhostDirectory.setShouldUninstall( true );
			// Targets the action object, not a file path, so the shortcut follows whatever
			// destination name the launcher action has.
			GEN_CreateShortcut.setTargetAction( GEN_MakeExecutable );
			GEN_CreateShortcut.setUnixPermissions( "777" );
			GEN_CreateShortcut.setWorkingDir( "" );
			GEN_CreateShortcut.setOverrideUnixPermissions( false );
			GEN_CreateShortcut.setShouldUninstall( true );
			GEN_CreateShortcut.setArgs( "" );
			GEN_CreateShortcut.setExternalID( "CreateShortcut.15" );
			// Of the wizard steps, intro, install folder, Java VM choice, progress and completion
			// are enabled; license, important note, shortcut location and install-set choice are
			// disabled.
			GEN_Intro.setEnabled( true );
			GEN_Intro.setTitle( "Introduction" );
			GEN_Intro.setDisplayText( "InstallAnywhere will guide you through the installation of your application.\n\nUse the \"Next\" button to proceed to the next screen. If you want to change something in a previous screen, click the \"Previous\" button. You may quit the installer at any time by clicking the \"Exit Install\" button." );
			GEN_Intro.setReferenceName( "intro" );
			GEN_Intro.setExternalID( "Intro.5" );
			GEN_LicenseAgr.setPath( "com/zerog/ia/installer/images/" );
			GEN_LicenseAgr.setAgreeWithLicenseByDefault( true );
			GEN_LicenseAgr.setEnabled( false );
			GEN_LicenseAgr.setTitle( "License Agreement" );
			GEN_LicenseAgr.setReferenceName( "license" );
			GEN_LicenseAgr.setFileName( "jreLicense.txt" );
			GEN_LicenseAgr.setExternalID( "LicenseAgr.6" );
			GEN_ImportantNote.setEnabled( false );
			GEN_ImportantNote.setTitle( "Important Information" );
			GEN_ImportantNote.setReferenceName( "note" );
			GEN_ImportantNote.setExternalID( "ImportantNote.7" );
			GEN_InstallDir.setEnabled( true );
			GEN_InstallDir.setTitle( "Choose Install Folder" );
			GEN_InstallDir.setReferenceName( "setDir" );
			GEN_InstallDir.setExternalID( "InstallDir.8" );
			GEN_ShortcutLoc.setOs2Title( "Choose Shadow Location" );
			// Disabled even though a per-platform title is set for each of OS/2, Solaris, Win32
			// and Mac OS.
			GEN_ShortcutLoc.setEnabled( false );
			GEN_ShortcutLoc.setSolarisTitle( "Choose Link Location" );
			GEN_ShortcutLoc.setTitle( "Choose Link Location" );
			GEN_ShortcutLoc.setWin32Title( "Choose Shortcut Location" );
			GEN_ShortcutLoc.setReferenceName( "shortcut" );
			GEN_ShortcutLoc.setMacOSTitle( "Choose Alias Location" );
			GEN_ShortcutLoc.setExternalID( "ShortcutLoc.9" );
			// With setUserHasVMChoice(false) the step allows JRE, Microsoft VM and JDK but gives
			// the user no choice among them.
			GEN_ChooseJavaVM.setEnabled( true );
			GEN_ChooseJavaVM.setUserHasVMChoice( false );
			GEN_ChooseJavaVM.setTitle( "Choose Java Virtual Machine" );
			GEN_ChooseJavaVM.setCanUseJRE( true );
			GEN_ChooseJavaVM.setCanUseMicrosoft( true );
			GEN_ChooseJavaVM.setCanUseJDK( true );
			GEN_ChooseJavaVM.setReferenceName( "vm" );
			GEN_ChooseJavaVM.setExternalID( "ChooseJavaVM.10" );
			GEN_ChooseInstallSet.setEnabled( false );
			GEN_ChooseInstallSet.setTitle( "Choose Install Set" );
			GEN_ChooseInstallSet.setReferenceName( "chooseSet" );
			GEN_ChooseInstallSet.setExternalID( "ChooseInstallSet.11" );
			GEN_InstallProgress.setEnabled( true );
			GEN_InstallProgress.setTitle( "VITAL" );
			GEN_InstallProgress.setMinTimePerBillboard( 2 );
			GEN_InstallProgress.setReferenceName( "progress" );
			GEN_InstallProgress.setBillboardStrategy( 0 );
			// The display text breaks lines with \n rather than letting the dialog wrap it.
			GEN_InstallComplete.setEnabled( true );
			GEN_InstallComplete.setTitle( "Install Complete" );
			GEN_InstallComplete.setDisplayText( "Congratulations! The installation is\ncomplete. Press \"Done\" to quit\nthe installer." );
			GEN_InstallComplete.setReferenceName( "complete" );
			GEN_InstallComplete.setExternalID( "InstallComplete.12" );
			GEN_Billboard.setImagePath( "com/zerog/ia/installer/images/" );
			GEN_Billboard.setImageName( "BillboardGen.jpg" );
			GEN_Billboard.setExternalID( "Billboard.13" );

			//Add the objects to their parents
			GEN_Installer.addVisualChild( GEN_InstallSet );
			// Every step object is added to the installer's visual tree, in the same order they
			// were configured above.
			GEN_Installer.addVisualChild( GEN_InstallBundle );
			GEN_Installer.addVisualChild( GEN_GhostDirectory );
			GEN_Installer.addVisualChild( shortcutGhostDirectory );
			GEN_Installer.addVisualChild( GEN_Intro );
			GEN_Installer.addVisualChild( GEN_LicenseAgr );
			GEN_Installer.addVisualChild( GEN_ImportantNote );
			GEN_Installer.addVisualChild( GEN_InstallDir );
			GEN_Installer.addVisualChild( GEN_ShortcutLoc );
			GEN_Installer.addVisualChild( GEN_ChooseJavaVM );
			GEN_Installer.addVisualChild( GEN_ChooseInstallSet );
			GEN_Installer.addVisualChild( GEN_InstallProgress );
			GEN_Installer.addVisualChild( GEN_InstallComplete );
			GEN_Installer.addVisualChild( GEN_Billboard );
			// The launcher action and the main install directory hang under the first ghost
			// directory, while the shortcut hangs under the second.
			GEN_GhostDirectory.addVisualChild( GEN_MakeExecutable );
			GEN_GhostDirectory.addVisualChild( GEN_InstallDirectory );
			GEN_InstallDirectory.addVisualChild( pmonDirectory );
			shortcutGhostDirectory.addVisualChild( GEN_CreateShortcut );
			// The install tree is separate from the visual tree; an object can appear in both, as
			// the bundle, billboard and actions do.
			GEN_Installer.addInstallChild( GEN_InstallSet );
			GEN_InstallSet.addInstallChild( GEN_InstallBundle );
			// The billboard is added under the bundle too, alongside the four file actions.
			GEN_InstallBundle.addInstallChild( GEN_Billboard );
			GEN_InstallBundle.addInstallChild( GEN_MakeExecutable );
			GEN_InstallBundle.addInstallChild( GEN_CreateShortcut );
			GEN_InstallBundle.addInstallChild( GEN_InstallDirectory );
			// pmonDirectory is added to the bundle directly, even though it already sits under
			// GEN_InstallDirectory in the visual tree.
			GEN_InstallBundle.addInstallChild( pmonDirectory );
			// Advances progress once the graph is wired and again after pmonDirectory restores its
			// contents, so restoreContents runs only on a fully attached directory.
			ProgressMonitor.updateScriptIncrement();
			pmonDirectory.restoreContents();
			ProgressMonitor.updateScriptIncrement();
			//InstallAnywhere license authorization key
			GEN_Installer.setAuthorization( new byte[] { 0 } );
			// With the scriptVersion above, the stored string is "2.5.3 Now! Build 412"; this
			// setter is static, so it applies to Installer as a whole.
			Installer.setScriptBuildInfo(scriptVersion+" Build 412");
			// Gets 15, the same number that ends the highest external ID set above,
			// CreateShortcut.15.
			GEN_Installer.getExternalPropertyLoader().setID(15);
			return GEN_Installer;
		}
		catch(Throwable e)
		{
			// The message and stack trace go to standard output and standard error, and nothing is
			// rethrown.
			System.out.println("Error or exception in the Script: ");
			e.printStackTrace();
			// Partially built objects are dropped here; the caller gets no installer, only null.
			return null;
		}
	}
}
