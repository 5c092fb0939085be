/*
 * Checks the installer model that InstallScript.loadScript builds, comparing it with fixed
 * expectations: a single install set holding a single bundle, whose five actions, launcher
 * properties, wizard steps, progress settings and script-wide values are each asserted. The names
 * helper reduces a list of pieces to strings, so the order and kind of all the actions can be
 * checked in one equality.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.Piece;
import com.zerog.ia.installer.actions.MakeExecutable;
import com.zerog.ia.installer.steps.Step;
import com.zerog.ia.installer.util.ProgressMonitor;
import com.zerog.ia.installer.util.PropertyData;

import org.junit.Test;

/** The installer model that InstallScript.loadScript() builds for the installer host (its stand-in in stubs/). */
public class InstallScriptTest {

    /**
     * Each entry is the piece's simple class name, followed by a space and its destinationName
     * property when that property is set, so a Billboard, which has none, gives just its class
     * name.
     */
    static List<String> names(List<Piece> pieces) {
        List<String> names = new ArrayList<String>();
        for (Piece p : pieces) names.add(p.getClass().getSimpleName() + (p.get("destinationName") == null ? "" : " " + p.get("destinationName")));
        return names;
    }

    @Test
    public void loadScriptBuildsTheInstallerModel() {
        Installer installer = InstallScript.loadScript();
        assertNotNull(installer);
        Piece set = installer.getInstallChildren().get(0);
        assertEquals(1, installer.getInstallChildren().size());
        Piece bundle = set.getInstallChildren().get(0);
        assertEquals(Arrays.asList("InstallBundle"), names(set.getInstallChildren()));
        List<Piece> actions = bundle.getInstallChildren();
        assertEquals(Arrays.asList("Billboard", "MakeExecutable VITAL", "CreateShortcut", "InstallDirectory vital",
                "InstallDirectory pmon"), names(actions));
        // The shortcut at index 2 targets the launcher at index 1, and the installer's wizardME
        // entry is that very object, so identity rather than equality is asserted.
        assertSame(actions.get(1), actions.get(2).get("targetAction"));
        assertSame(actions.get(1), installer.get("wizardME"));
        assertEquals(new Vector<Object>(Arrays.asList(actions.get(4))), installer.get("classpath"));
        // The pmon directory is placed visually inside the vital directory, while the launcher and
        // the shortcut hang under ghost directories.
        assertSame(actions.get(3), actions.get(4).getVisualParent());
        assertEquals("GhostDirectory", actions.get(1).getVisualParent().getClass().getSimpleName());
        assertEquals("GhostDirectory", actions.get(2).getVisualParent().getClass().getSimpleName());

        Vector<?> launcher = (Vector<?>) ((MakeExecutable) actions.get(1)).get("propertyList");
        assertEquals(12, launcher.size());
        assertEquals("lax.main.class", ((PropertyData) launcher.get(8)).get("propertyName"));
        assertEquals("logic.Main", ((PropertyData) launcher.get(8)).get("propertyValue"));

        StringBuilder steps = new StringBuilder();
        // Each Step among the visual children adds its class name with "+" when its enabled
        // property equals Boolean true and "-" otherwise; other visual children are skipped here
        // but still counted by the size check of 14 below.
        for (Piece p : installer.getVisualChildren())
            if (p instanceof Step) steps.append(p.getClass().getSimpleName()).append(p.get("enabled").equals(true) ? "+ " : "- ");
        assertEquals("Intro+ LicenseAgr- ImportantNote- InstallDir+ ShortcutLoc- ChooseJavaVM+ ChooseInstallSet- "
                + "InstallProgress+ InstallComplete+ ", steps.toString());
        assertEquals(14, installer.getVisualChildren().size());

        assertEquals(7, ProgressMonitor.getScriptNumIncrements());
        assertEquals(2, ProgressMonitor.getScriptIncrements());
        assertEquals("2.5.3 Now! Build 412", Installer.getScriptBuildInfo());
        assertEquals(15, installer.getExternalPropertyLoader().getID());
    }
}
