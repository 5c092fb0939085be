// Part of the stand-in for the installer host: does the host's part, calling
// InstallScript.loadScript(), and prints the model it returns. Installs nothing.
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Piece;
import com.zerog.ia.installer.steps.Step;
import com.zerog.ia.installer.util.ProgressMonitor;

public class TryInstallScript
{
	public static void main(String[] args)
	{
		Installer installer = InstallScript.loadScript();
		if (installer == null)
		{
			System.out.println("loadScript() returned null");
			System.exit(1);
		}
		System.out.println("Install tree:");
		printInstallTree(installer, "  ");
		System.out.println("Wizard steps:");
		for (Piece p : installer.getVisualChildren())
			if (p instanceof Step)
				System.out.println("  " + (Boolean.TRUE.equals(p.get("enabled")) ? "on " : "off") + " " + p.getClass().getSimpleName() + ": " + p.get("title"));
		System.out.println("Progress: " + ProgressMonitor.getScriptIncrements() + " of " + ProgressMonitor.getScriptNumIncrements() + " increments");
		System.out.println("Script build: " + Installer.getScriptBuildInfo());
	}

	static void printInstallTree(Piece p, String indent)
	{
		System.out.println(indent + label(p));
		for (Piece child : p.getInstallChildren())
			printInstallTree(child, indent + "  ");
	}

	static String label(Piece p)
	{
		String s = p.getClass().getSimpleName();
		if (p.get("targetAction") != null)
			return s + " -> " + label((Piece) p.get("targetAction"));
		if (p.get("sourceName") != null)
			return s + " " + p.get("destinationName") + " (from " + p.get("sourcePath") + p.get("sourceName") + ")";
		for (String name : new String[] {"installerName", "installSetName", "bundleName", "destinationName", "imageName"})
			if (p.get(name) != null)
				return s + " " + p.get(name);
		return s;
	}
}
