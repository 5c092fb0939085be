/*
 * Caches the display settings for one interpretation view and passes them on to its own observers.
 * The settings come from a shared GUIPreferences store, under keys built from uiprefix. This
 * object observes the store: each store change runs readPreferences, which compares every font,
 * integer, color and flag with the cached copy. Only if any differ does it rebuild the font
 * metrics, heights and ascents through aComponent and notify observers. The setters change a few
 * cached values directly and notify only on a real change, and a later store update can overwrite
 * those values with the stored ones.
 */
package logic.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Observable;
import java.util.Observer;

import util.ProgramError;
import util.gui.GUIPreferences;

public class InterpretationDisplayPreferences extends Observable implements Observer
{
	/**
	 * Fonts start null, so the first readPreferences, run from the constructor, always counts them
	 * as changed and builds the metrics below.
	 */
	Font	smallvaluefont;
	Font	largevaluefont;
	Font	onevaluefont;
	Font	featurefont;
	Font	timefont;
	Font	headingfont;
	Font	actionfont;

	/**
	 * Metrics, heights and ascents are derived only inside readPreferences, from the current
	 * fonts, and are rebuilt whenever any setting changed, so they keep matching the fonts after
	 * each read.
	 */
	FontMetrics	smallvaluefm;
	FontMetrics	largevaluefm;
	FontMetrics	onevaluefm;
	FontMetrics	featurefm;
	FontMetrics	timefm;
	FontMetrics	headingfm;
	FontMetrics	actionfm;

	int	smallvalueheight;
	int	largevalueheight;
	int	onevalueheight;
	int	featureheight;
	int	timeheight;
	int	headingheight;
	int actionfontheight;

	int	smallvalueascent;
	int	largevalueascent;
	int	onevalueascent;
	int	featureascent;
	int	timeascent;
	int	headingascent;
	int actionascent;

	Color	fluentTextKnownColor;
	Color	fluentTextSameUnknownColor;
	Color	fluentTextUnknownColor;
	Color	fluentSameUnknownColor;
	Color	fluentTrueColor;
	Color	fluentUnknownColor;
	Color	fluentFalseColor;
	Color	fluentContradictionColor;
	Color	occlusionTrueColor;
	Color	occlusionUnknownColor;
	Color	occlusionFalseColor;
	Color	tickColor;
	Color actionTextColor;
	Color actionMarkColor;


	/**
	 * These come from the collapsethreshold, collapsedsize, xsize, ysize and linejump keys. The
	 * last three can also be set through setSizes.
	 */
	int collapseThreshold;
	int	collapsedSize;
	int	linewidth;
	int	lineheight;
	int	linespacing;

	boolean	showvalues;
	boolean	showocclusion;
	boolean	showtitle;
	boolean	showactions;
	boolean	showfinal;

	/**
	 * This comes from the global useUnicode.onscreen key, which, unlike every other setting here,
	 * is not prefixed with uiprefix.
	 */
	boolean	useUnicode;

	final Component				aComponent;
	final GUIPreferences        prefs;
	/**
	 * Not final: setUIPrefix moves all lookups to another key namespace.
	 */
	String				uiprefix;


	/**
	 * Removes this object from the prefs observer list. The display calls it when it goes away:
	 * prefs holds this object, so finalize never runs while prefs lives.
	 */
	public void dispose()
	{
		this.prefs.deleteObserver(this);
	}

	public void finalize()
	{
		this.prefs.deleteObserver(this);
	}


	public String getUIPrefix()
	{
		return this.uiprefix;
	}


	/**
	 * Rereads every setting under the new prefix. Observers hear of it only if some value differs
	 * from what was cached under the old prefix.
	 */
	public void setUIPrefix(String uiprefix)
	{
		this.uiprefix = uiprefix;
		if (this.readPreferences())
		{
			notifyAllObservers();
		}
	}


	public void setShown(boolean showvalues, boolean showocclusion)
	{
		// Both flags are assigned together, so one notification covers a change to either or both.
		if ((showvalues != this.showvalues)
			||
			(showocclusion != this.showocclusion))
				{
			this.showvalues = showvalues;
			this.showocclusion = showocclusion;
			notifyAllObservers();
		}
	}


	public void setShowActions(boolean showactions)
	{
		if (showactions != this.showactions)
		{
			this.showactions = showactions;
			notifyAllObservers();
		}
	}


	public void setShowFinal(boolean showfinal)
	{
		if (showfinal != this.showfinal)
		{
			this.showfinal = showfinal;
			notifyAllObservers();
		}
	}


	public void setSizes(int linewidth, int lineheight, int linespacing)
	{
		if ((linewidth != this.linewidth)
			||
			(lineheight != this.lineheight)
			||
			(linespacing != this.linespacing))
				{
			// These values last only until the store differs from them: with xsize stored as 80,
			// setSizes(100, ...) notifies, then the next store update runs readPreferences, which
			// sees 80 != 100, sets linewidth back to 80 and notifies again.
			this.linewidth = linewidth;
			this.lineheight = lineheight;
			this.linespacing = linespacing;
			notifyAllObservers();
		}
	}


	private void notifyAllObservers()
	{
		// Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
		// must come first. notifyObservers clears the flag again.
		setChanged();
		System.out.println("idprefs notifying");
		notifyObservers();
	}


	public void update(Observable observable, Object arg)
	{
		// Only the store this object registered with is expected. Any other source is treated as a
		// program error rather than ignored.
		if (observable == this.prefs)
		{
			if (this.readPreferences())
			{
				notifyAllObservers();
			}
		}
		else
		{
			throw new ProgramError("Unknown observable: " + observable);
		}
	}


	/**
	 * Only delegates to Observable. A new observer is not told the current settings and hears only
	 * of later changes.
	 */
	public void addObserver(Observer observer)
	{
		super.addObserver(observer);
	}


	/**
	 * Returns true when at least one value differed from the cache. Each value is fetched,
	 * compared and, if different, replaced one by one, so only differing fields are reassigned.
	 * The comparisons call equals on the fetched Font or Color, so the store must return a
	 * non-null value for each key.
	 */
	final boolean readPreferences()
	{
		Font font;
		int	fontpixsize;
		boolean	changed = false;
		Color color;

		font = this.prefs.getFont(this.uiprefix + ".smallvalue");
		if (!font.equals(this.smallvaluefont))
				{
			changed = true;
			this.smallvaluefont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".largevalue");
		if (!font.equals(this.largevaluefont))
				{
			changed = true;
			this.largevaluefont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".onevalue");
		if (!font.equals(this.onevaluefont))
				{
			changed = true;
			this.onevaluefont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".feature");
		if (!font.equals(this.featurefont))
				{
			changed = true;
			this.featurefont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".time");
		if (!font.equals(this.timefont))
				{
			changed = true;
			this.timefont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".heading");
		if (!font.equals(this.headingfont))
		{
			changed = true;
			this.headingfont = font;
		}
		font = this.prefs.getFont(this.uiprefix + ".action");
		if (!font.equals(this.actionfont))
		{
			changed = true;
			this.actionfont = font;
		}
		// fontpixsize is reused for every integer setting. Integer fields start at 0, so a stored
		// 0 flags no change for that field on the first read.
		fontpixsize =
			this.prefs.getInteger(this.uiprefix + ".collapsethreshold");
		if (fontpixsize != this.collapseThreshold)
				{
			changed = true;
			this.collapseThreshold = fontpixsize;
		}
		fontpixsize =
			this.prefs.getInteger(this.uiprefix + ".collapsedsize");
		if (fontpixsize != this.collapsedSize)
		{
			changed = true;
			this.collapsedSize = fontpixsize;
		}
		fontpixsize =
			this.prefs.getInteger(this.uiprefix + ".xsize");
		if (fontpixsize != this.linewidth)
		{
			changed = true;
			this.linewidth = fontpixsize;
		}
		fontpixsize =
			this.prefs.getInteger(this.uiprefix + ".ysize");
		if (fontpixsize != this.lineheight)
				{
			changed = true;
			this.lineheight = fontpixsize;
		}
		fontpixsize =
			this.prefs.getInteger(this.uiprefix + ".linejump");
		if (fontpixsize != this.linespacing)
				{
			changed = true;
			this.linespacing = fontpixsize;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluenttextsame");
		if (!color.equals(this.fluentTextSameUnknownColor))
		{
			changed = true;
			this.fluentTextSameUnknownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluenttextknown");
		if (!color.equals(this.fluentTextKnownColor))
		{
			changed = true;
			this.fluentTextKnownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluenttextunknown");
		if (!color.equals(this.fluentTextUnknownColor))
		{
			changed = true;
			this.fluentTextUnknownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluentsame");
		if (!color.equals(this.fluentSameUnknownColor))
				{
			changed = true;
			this.fluentSameUnknownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluenttrue");
		if (!color.equals(this.fluentTrueColor))
		{
			changed = true;
			this.fluentTrueColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluentunknown");
		if (!color.equals(this.fluentUnknownColor))
		{
			changed = true;
			this.fluentUnknownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluentfalse");
		if (!color.equals(this.fluentFalseColor))
				{
			changed = true;
			this.fluentFalseColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".fluentcontradiction");
		if (!color.equals(this.fluentContradictionColor))
				{
			changed = true;
			this.fluentContradictionColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".occlusiontrue");
		if (!color.equals(this.occlusionTrueColor))
		{
			changed = true;
			this.occlusionTrueColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".occlusionunknown");
		if (!color.equals(this.occlusionUnknownColor))
				{
			changed = true;
			this.occlusionUnknownColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".occlusionfalse");
		if (!color.equals(this.occlusionFalseColor))
				{
			changed = true;
			this.occlusionFalseColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".tick");
		if (!color.equals(this.tickColor))
		{
			changed = true;
			this.tickColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".actiontext");
		if (!color.equals(this.actionTextColor))
		{
			changed = true;
			this.actionTextColor = color;
		}
		color = this.prefs.getColor(this.uiprefix + ".actionmark");
		if (!color.equals(this.actionMarkColor))
		{
			changed = true;
			this.actionMarkColor = color;
		}
		boolean newshowvals =
			this.prefs.getBoolean(this.uiprefix + ".showvalues");
		if (newshowvals != this.showvalues)
				{
			changed = true;
			this.showvalues = newshowvals;
		}
		boolean newshowocc =
			this.prefs.getBoolean(this.uiprefix + ".showocclusion");
		if (newshowocc != this.showocclusion)
		{
			changed = true;
			this.showocclusion = newshowocc;
		}
		boolean newshowtitle =
			this.prefs.getBoolean(this.uiprefix + ".showtitle");
		if (newshowtitle != this.showtitle)
		{
			changed = true;
			this.showtitle = newshowtitle;
		}
		boolean newshowactions =
			this.prefs.getBoolean(this.uiprefix + ".showactions");
		if (newshowactions != this.showactions)
		{
			changed = true;
			this.showactions = newshowactions;
		}
		boolean newshowfinal =
			this.prefs.getBoolean(this.uiprefix + ".showfinal");
		if (newshowfinal != this.showfinal)
		{
			changed = true;
			this.showfinal = newshowfinal;
		}
		boolean useUnicodePrefs = this.prefs.getBoolean(
			"useUnicode.onscreen");
		if (useUnicodePrefs != this.useUnicode)
		{
			changed = true;
			this.useUnicode = useUnicodePrefs;
		}

		//	Return false if nothing changed...
		if (!changed)
		{
			return false;
		}

		//	...otherwise set up fontmetrics.
		this.smallvaluefm = this.aComponent.getFontMetrics(this.smallvaluefont);
		this.largevaluefm = this.aComponent.getFontMetrics(this.largevaluefont);
		this.onevaluefm = this.aComponent.getFontMetrics(this.onevaluefont);
		this.featurefm = this.aComponent.getFontMetrics(this.featurefont);
		this.timefm = this.aComponent.getFontMetrics(this.timefont);
		this.headingfm = this.aComponent.getFontMetrics(this.headingfont);
		this.actionfm = this.aComponent.getFontMetrics(this.actionfont);

		//	Use them to find character sizes.
		this.smallvalueheight = this.smallvaluefm.getHeight();
		this.largevalueheight = this.largevaluefm.getHeight();
		this.onevalueheight = this.onevaluefm.getHeight();
		this.featureheight = this.featurefm.getHeight();
		this.timeheight = this.timefm.getHeight();
		this.headingheight = this.headingfm.getHeight();
		this.actionfontheight = this.actionfm.getHeight();

		this.smallvalueascent = this.smallvaluefm.getAscent();
		this.largevalueascent = this.largevaluefm.getAscent();
		this.onevalueascent = this.onevaluefm.getAscent();
		this.featureascent = this.featurefm.getAscent();
		this.timeascent = this.timefm.getAscent();
		this.headingascent = this.headingfm.getAscent();
		this.actionascent = this.actionfm.getAscent();

		//	Tell the display...
		return true;
	}


	public InterpretationDisplayPreferences(Component comp, GUIPreferences prefs,
		String uiprefix)
		{
		this.aComponent = comp;
		this.prefs = prefs;
		this.uiprefix = uiprefix;
		// Registering before the first read means any store change from here on triggers a reread.
		// The first read's result is ignored, since no observer can be attached yet.
		this.prefs.addObserver(this);
		this.readPreferences();
	}
}
