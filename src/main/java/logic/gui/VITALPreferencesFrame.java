/*
 * Preferences window built from DefaultPreferences.prefitems, whose menu bar gets the VITAL menu
 * after the standard menus.
 */
package logic.gui;

import logic.misc.DefaultPreferences;

import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.GUIPreferencesFrame;

public class VITALPreferencesFrame extends GUIPreferencesFrame
{
	protected void createMenus()
	{
		super.createMenus();
		getJMenuBar().add(new VITALMenu(this));
	}

	public VITALPreferencesFrame(Application _app)
		throws ApplicationDestroyedException
	{
		super(_app, DefaultPreferences.prefitems);
	}
}
