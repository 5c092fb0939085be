/*
 * Supplies the built-in defaults and the page layout for a preferences editor built on
 * GUIPreferences. The prefitems table groups preference keys into titled pages with section
 * headings. setprefs registers a default value, a display label and help text on the given
 * GUIPreferences object for every key those pages name. The two halves share nothing but the key
 * strings, so a key added to a page needs a setDefault call of the same kind, and renaming a key
 * means changing both places. Three parallel families (int.screen, int.prop, int.print) hold the
 * same settings with separate defaults.
 */
package logic.misc;

import java.awt.Color;
import java.awt.Font;

import util.gui.GUIPreferences;

/**
 * All members are static, so callers use the table and setprefs without creating an instance.
 */
public class DefaultPreferences
  {
    /**
     * Each inner array is one page, read as a flat run of tag/value pairs. TITLE gives the page
     * name and LABEL a section heading. FONT, BOOL, INT and COLOR give the kind and key of one
     * preference. Every row has even length and tags sit at even indexes; dropping or adding a
     * single string shifts every later pair, so keys would be read as tags. Each key listed here
     * is registered in setprefs by the setter that matches its tag, e.g. COLOR int.screen.tick by
     * setDefaultColor.
     */
    public static final String[][] prefitems = {
      { "TITLE", "General", "LABEL", "General options", "FONT", "menu", "FONT", "upperscenario", "FONT",
          "lowerscenario", "FONT", "text", "BOOL", "useUnicode.onscreen", "LABEL", "Workarounds for bugs in Java",
          "BOOL", "print.overrideResolution", "INT", "print.overrideResolutionDPI" },

      { "TITLE", "Interpretations", "LABEL", "What should be shown?", "BOOL", "int.screen.showvalues", "BOOL",
          "int.screen.showocclusion", "BOOL", "int.screen.showfinal", "LABEL", "Information above the timelines",
          "BOOL", "int.screen.showtitle", "FONT", "int.screen.heading", "FONT", "int.screen.time", "LABEL",
          "Information to the left of the timelines", "FONT", "int.screen.feature", "FONT", "int.screen.largevalue",
          "FONT", "int.screen.smallvalue", "LABEL", "Size of timelines", "INT", "int.screen.xsize", "INT",
          "int.screen.ysize", "INT", "int.screen.linejump", "INT", "int.screen.collapsethreshold", "INT",
          "int.screen.collapsedsize", "FONT", "int.screen.onevalue", "LABEL", "Actions (below the timelines)", "BOOL",
          "int.screen.showactions", "FONT", "int.screen.action", "COLOR", "int.screen.actiontext", "COLOR",
          "int.screen.actionmark", "LABEL", "Interpretation colors", "COLOR", "int.screen.fluenttrue", "COLOR",
          "int.screen.fluentfalse", "COLOR", "int.screen.fluentunknown", "COLOR", "int.screen.fluentsame", "COLOR",
          "int.screen.fluentcontradiction", "COLOR", "int.screen.fluenttextknown", "COLOR",
          "int.screen.fluenttextunknown", "COLOR", "int.screen.fluenttextsame", "COLOR", "int.screen.occlusiontrue",
          "COLOR", "int.screen.occlusionfalse", "COLOR", "int.screen.occlusionunknown", "COLOR", "int.screen.tick"
      },

      { "TITLE", "Interpretation propagation", "LABEL", "What should be shown?", "BOOL", "int.prop.showvalues", "BOOL",
          "int.prop.showocclusion", "BOOL", "int.prop.showfinal", "LABEL", "Information above the timelines", "BOOL",
          "int.prop.showtitle", "FONT", "int.prop.heading", "FONT", "int.prop.time", "LABEL",
          "Information to the left of the timelines", "FONT", "int.prop.feature", "FONT", "int.prop.smallvalue",
          "FONT", "int.prop.largevalue", "LABEL", "Size of timelines", "INT", "int.prop.xsize", "INT", "int.prop.ysize",
          "INT", "int.prop.linejump", "INT", "int.prop.collapsethreshold", "INT", "int.prop.collapsedsize", "FONT",
          "int.prop.onevalue", "LABEL", "Actions (below the timelines)", "BOOL", "int.prop.showactions", "FONT",
          "int.prop.action", "COLOR", "int.prop.actiontext", "COLOR", "int.prop.actionmark", "LABEL",
          "Interpretation colors", "COLOR", "int.prop.fluenttrue", "COLOR", "int.prop.fluentfalse", "COLOR",
          "int.prop.fluentunknown", "COLOR", "int.prop.fluentsame", "COLOR", "int.prop.fluentcontradiction", "COLOR",
          "int.prop.fluenttextknown", "COLOR", "int.prop.fluenttextunknown", "COLOR", "int.prop.fluenttextsame",
          "COLOR", "int.prop.occlusiontrue", "COLOR", "int.prop.occlusionfalse", "COLOR", "int.prop.occlusionunknown",
          "COLOR", "int.prop.tick" },

      { "TITLE", "Printing interpretations", "LABEL", "Page decorations", "BOOL", "int.print.showdecoration", "FONT",
          "int.print.decorationfont", "LABEL", "What should be shown?", "BOOL", "int.print.showvalues", "BOOL",
          "int.print.showocclusion", "BOOL", "int.print.showfinal", "LABEL", "Information above the timelines", "BOOL",
          "int.print.showtitle", "FONT", "int.print.heading", "FONT", "int.print.time", "LABEL",
          "Information to the left of the timelines", "FONT", "int.print.feature", "FONT", "int.print.smallvalue",
          "FONT", "int.print.largevalue", "LABEL", "Size of timelines", "INT", "int.print.xsize", "INT",
          "int.print.ysize", "INT", "int.print.linejump", "INT", "int.print.collapsethreshold", "INT",
          "int.print.collapsedsize", "FONT", "int.print.onevalue", "LABEL", "Actions (below the timelines)", "BOOL",
          "int.print.showactions", "FONT", "int.print.action", "COLOR", "int.print.actiontext", "COLOR",
          "int.print.actionmark", "LABEL", "Interpretation colors", "COLOR", "int.print.fluenttrue", "COLOR",
          "int.print.fluentfalse", "COLOR", "int.print.fluentunknown", "COLOR", "int.print.fluentsame", "COLOR",
          "int.print.fluentcontradiction", "COLOR", "int.print.fluenttextknown", "COLOR", "int.print.fluenttextunknown",
          "COLOR", "int.print.fluenttextsame", "COLOR", "int.print.occlusiontrue", "COLOR", "int.print.occlusionfalse",
          "COLOR", "int.print.occlusionunknown", "COLOR", "int.print.tick", "LABEL", "Margins", "INT",
          "int.print.leftmargin", "INT", "int.print.rightmargin", "INT", "int.print.topmargin", "INT",
          "int.print.bottommargin" },

      { "TITLE", "Plotting", "LABEL", "Settings for graph plotting", "FONT", "semantics.plot.screentext", "LABEL",
          "Printing plots", "BOOL", "semantics.plot.showdecoration", "FONT", "semantics.plot.decorationfont", "FONT",
          "semantics.plot.printtext", "LABEL", "Margins when printing", "INT", "semantics.plot.leftmargin", "INT",
          "semantics.plot.rightmargin", "INT", "semantics.plot.topmargin", "INT", "semantics.plot.bottommargin" },

      { "TITLE", "Blocks demo", "LABEL", "Settings for graph plotting", "FONT", "demo.blocks.screentext", "LABEL",
          "Printing plots", "BOOL", "demo.blocks.showdecoration", "FONT", "demo.blocks.decorationfont", "FONT",
          "demo.blocks.printtext", "LABEL", "Margins when printing", "INT", "demo.blocks.leftmargin", "INT",
          "demo.blocks.rightmargin", "INT", "demo.blocks.topmargin", "INT", "demo.blocks.bottommargin" }

    };

    /**
     * Registers every default in one pass, with each key written as a literal that must match
     * prefitems. largerp selects the largest SansSerif sizes; when it is false, americrp chooses
     * between two smaller sets. The Helvetica fonts used for printing ignore both flags. Each call
     * passes key, label, default and help string, and integer calls also carry two more numbers
     * around the default.
     */
    public static void setprefs(GUIPreferences gp, boolean americrp, boolean largerp)
      {
        // Size trace: with largerp true, largeboldftr is 14 whatever americrp is. With largerp
        // false it is 12 when americrp is false and 10 when it is true. For largerp false and
        // americrp true, normalftr is 7 and mediumboldftr is 9. smallishnormalftr is 6 whenever
        // largerp is false, because both inner branches yield 6.
        Font
        smallishnormalftr = new Font("SansSerif", Font.PLAIN, largerp ? 8 : !americrp ? 6 : 6),
        normalftr = new Font("SansSerif", Font.PLAIN, largerp ? 10 : !americrp ? 8 : 7),
        mediumnormalftr = new Font("SansSerif", Font.PLAIN, largerp ? 12 : !americrp ? 10 : 9),
        mediumboldftr = new Font("SansSerif", Font.BOLD, largerp ? 12 : !americrp ? 10 : 9),
        largeboldftr = new Font("SansSerif", Font.BOLD, largerp ? 14 : !americrp ? 12 : 10),
        tinyhelvnormalftr = new Font("Helvetica", Font.PLAIN, 6),
        smallhelvnormalftr = new Font("Helvetica", Font.PLAIN, 8),
        normalhelvnormalftr = new Font("Helvetica", Font.PLAIN, 10),
        normalhelvboldftr = new Font("Helvetica", Font.BOLD, 10),
        largehelvboldftr = new Font("Helvetica", Font.BOLD, 12);

        // The General page fonts all start at largeboldftr, so their size follows the flags passed
        // to setprefs rather than a fixed value.
        gp.setDefaultFont("menu", "Menu items", largeboldftr, "No help");
        gp.setDefaultFont("upperscenario", "Scenario text in the upper text area", largeboldftr, "No help");
        gp.setDefaultFont("lowerscenario", "Scenario text in the lower text area", largeboldftr, "No help");
        gp.setDefaultFont("text", "Labels, buttons, ...", largeboldftr, "No help");
        gp.setDefaultBoolean("useUnicode.onscreen", "Use unicode fonts on screen", false, "No help");
        // bigtext appears in no row of prefitems, and its font is a fixed 12-point bold SansSerif
        // rather than one of the flag-dependent fonts above.
        gp.setDefaultFont("bigtext", "??", new Font("SansSerif", Font.BOLD, 12), "No help");
        gp.setDefaultBoolean("print.overrideResolution", "Override printer's reported resolution (Java bug)", true,
            "No help");
        // In each integer call the middle number lies between the outer two. Here 72 sits between
        // 1 and 2400.
        gp.setDefaultInteger("print.overrideResolutionDPI", "Printer resolution (according to Java)", 1, 72, 2400,
            "No help");

        // The screen view starts with fluent values and titles shown and occlusion hidden.
        gp.setDefaultBoolean("int.screen.showvalues", "Show values of fluents", true, "No help");
        gp.setDefaultBoolean("int.screen.showocclusion", "Show occlusion", false, "No help");
        gp.setDefaultBoolean("int.screen.showtitle", "Show titles", true, "No help");

        // smallvalue takes mediumboldftr, one step below the other headings. With largerp true
        // that is 12 points against 14.
        gp.setDefaultFont("int.screen.heading", "Interpretation heading", largeboldftr, "No help");
        gp.setDefaultFont("int.screen.time", "Timepoint labels (0, 1, 2, ...)", largeboldftr, "No help");
        gp.setDefaultFont("int.screen.feature", "Feature expression", largeboldftr, "No help");
        gp.setDefaultFont("int.screen.smallvalue", "Small value label (true, false, ...)", mediumboldftr, "No help");
        gp.setDefaultFont("int.screen.largevalue", "Large value label (true, false, ...)", largeboldftr, "No help");

        // The timeline sizes are in the same bracketed form: width 64 within 3..256, height 11
        // within 3..128, and collapsed size 3 within 2..16.
        gp.setDefaultInteger("int.screen.xsize", "Preferred timepoint width", 3, 64, 256, "No help");
        gp.setDefaultInteger("int.screen.ysize", "Preferred timeline height", 3, 11, 128, "No help");
        gp.setDefaultInteger("int.screen.linejump", "Preferred timeline spacing", 1, 5, 128, "No help");
        gp.setDefaultInteger("int.screen.collapsethreshold", "Collapse threshold", 3, 12, 128, "No help");
        gp.setDefaultInteger("int.screen.collapsedsize", "Collapsed size", 2, 3, 16, "No help");

        // onevalue is grouped with the size settings in prefitems as well, directly after
        // collapsedsize.
        gp.setDefaultFont("int.screen.onevalue", "Value names shown in timeline (with 'showname')", largeboldftr,
            "No help");

        // Actions are shown by default. Their labels are drawn in black and their marks in blue.
        gp.setDefaultBoolean("int.screen.showactions", "Show actions", true, "No help");

        gp.setDefaultFont("int.screen.action", "Action labels (Wait, Fire, ...)", largeboldftr, "No help");
        gp.setDefaultColor("int.screen.actiontext", "Action labels (Wait, Fire, ...)", Color.black, "No help");
        gp.setDefaultColor("int.screen.actionmark", "Action marks", Color.blue, "No help");

        // showfinal is registered after the action settings here, while prefitems lists it under
        // "What should be shown?". Only the key ties the two places together.
        gp.setDefaultBoolean("int.screen.showfinal", "Show final timepoint ('...')", true, "No help");

        // The help text is an HTML fragment, using ul, li, b and p tags, shared by every fluent
        // and occlusion color in all three views. Its quoted names match the labels given to those
        // colors, such as 'Fluent same as before', so renaming a label leaves this text out of
        // step unless it is edited too.
        String fhh =
            "For boolean fluents, the following colors are used:\n"
                + "\n"
                + "<ul>\n"
                + "<li>If the fluent is definitely true:  '<b>Fluent true</b>'.\n"
                + "<li>If the fluent is definitely false:  'Fluent false'.\n"
                + "<li>If the value is unknown, but must be the same as that at the previous timepoint:  'Fluent same as before'.\n"
                + "<li>If the value is completely unknown:  'Fluent unknown'.\n"
                + "<li>If the fluent has no possible value:  'Fluent contradiction'.\n"
                + "</ul>\n"
                + "\n"
                + "For each value in the domain of a non-boolean fluents, the following colors are used:\n"
                + "\n"
                + "<ul>\n"
                + "<li>If the fluent definitely has that value:  'Fluent true'.\n"
                + "<li>If the fluent definitely does not have that value:  'Fluent false'.\n"
                + "<li>If the fluent may have that value, and the value must be the same as that at the previous timepoint:  'Fluent same as before'.\n"
                + "<li>If the fluent may have that value:  'Fluent unknown'.\n"
                + "<li>If the fluent has no possible value:  'Fluent contradiction'.\n"
                + "</ul>\n"
                + "\n"
                + "If the set of possible values is exactly the same as that for the comparison interpretation,\n"
                + "the colors will be striped; otherwise, the colors will be solid.<p>\n"
                + "\n"
                + "For showtext fluents, the following colors are used:\n"
                + "\n"
                + "<ul>\n"
                + "<li>If the fluent has a single possible value:  'Fluent text'.\n"
                + "<li>If the fluent has more than one possible value, but must be the same as the previous timepoint:  'Fluent text, same as before'.\n"
                + "<li>If the fluent has more than one possible value:  'Fluent text unknown'.\n" + "</ul>\n";

        // The three text states all default to black, so on screen they differ only when a user
        // recolors them.
        gp.setDefaultColor("int.screen.fluenttextknown", "Fluent text", Color.black, fhh);
        gp.setDefaultColor("int.screen.fluenttextsame", "Fluent text, same as before", Color.black, fhh);
        gp.setDefaultColor("int.screen.fluenttextunknown", "Fluent text unknown", Color.black, fhh);
        // Boolean states use green for true, red for false and gray for unknown. Same-as-before is
        // white and contradiction is black.
        gp.setDefaultColor("int.screen.fluenttrue", "Fluent true", Color.green, fhh);
        gp.setDefaultColor("int.screen.fluentfalse", "Fluent false", Color.red, fhh);
        gp.setDefaultColor("int.screen.fluentunknown", "Fluent unknown", Color.gray, fhh);
        gp.setDefaultColor("int.screen.fluentsame", "Fluent same as before", Color.white, fhh);
        gp.setDefaultColor("int.screen.fluentcontradiction", "Fluent contradiction", Color.black, fhh);
        // Occlusion reuses the green, red and gray scheme of the fluent states and carries the
        // same help text.
        gp.setDefaultColor("int.screen.occlusiontrue", "Occlusion true", Color.green, fhh);
        gp.setDefaultColor("int.screen.occlusionfalse", "Occlusion false", Color.red, fhh);
        gp.setDefaultColor("int.screen.occlusionunknown", "Occlusion unknown", Color.gray, fhh);
        // The tick color is the only screen color that gets "No help" instead of the shared help
        // text.
        gp.setDefaultColor("int.screen.tick", "Axes and tick marks", Color.black, "No help");

        // The propagation view repeats the screen defaults value for value under int.prop keys.
        // The two views therefore start identical but can be changed apart.
        gp.setDefaultBoolean("int.prop.showvalues", "Show values of fluents", true, "No help");
        gp.setDefaultBoolean("int.prop.showocclusion", "Show occlusion", false, "No help");
        gp.setDefaultBoolean("int.prop.showtitle", "Show titles", true, "No help");

        // The fonts match the screen view: mediumboldftr for smallvalue and largeboldftr for
        // everything else.
        gp.setDefaultFont("int.prop.heading", "Interpretation heading", largeboldftr, "No help");
        gp.setDefaultFont("int.prop.time", "Timepoint labels (0, 1, 2, ...)", largeboldftr, "No help");
        gp.setDefaultFont("int.prop.feature", "Feature expression", largeboldftr, "No help");
        gp.setDefaultFont("int.prop.smallvalue", "Small value label (true, false, ...)", mediumboldftr, "No help");
        gp.setDefaultFont("int.prop.largevalue", "Large value label (true, false, ...)", largeboldftr, "No help");

        // The size ranges and defaults are the same numbers as the screen view, e.g. width 64
        // within 3..256.
        gp.setDefaultInteger("int.prop.xsize", "Preferred timepoint width", 3, 64, 256, "No help");
        gp.setDefaultInteger("int.prop.ysize", "Preferred timeline height", 3, 11, 128, "No help");
        gp.setDefaultInteger("int.prop.linejump", "Preferred timeline spacing", 1, 5, 128, "No help");
        gp.setDefaultInteger("int.prop.collapsethreshold", "Collapse threshold", 3, 12, 128, "No help");
        gp.setDefaultInteger("int.prop.collapsedsize", "Collapsed size", 2, 3, 16, "No help");
        gp.setDefaultFont("int.prop.onevalue", "Value names shown in timeline (with 'showname')", largeboldftr,
            "No help");

        gp.setDefaultBoolean("int.prop.showactions", "Show actions", true, "No help");

        gp.setDefaultFont("int.prop.action", "Action labels (Wait, Fire, ...)", largeboldftr, "No help");
        gp.setDefaultColor("int.prop.actiontext", "Action labels (Wait, Fire, ...)", Color.black, "No help");
        gp.setDefaultColor("int.prop.actionmark", "Action marks", Color.blue, "No help");

        gp.setDefaultBoolean("int.prop.showfinal", "Show final timepoint ('...')", true, "No help");

        // The colors are identical to the screen view, including white for same-as-before, which
        // the print view does not share.
        gp.setDefaultColor("int.prop.fluenttextknown", "Fluent text", Color.black, fhh);
        gp.setDefaultColor("int.prop.fluenttextsame", "Fluent text, same as before", Color.black, fhh);
        gp.setDefaultColor("int.prop.fluenttextunknown", "Fluent text unknown", Color.black, fhh);
        gp.setDefaultColor("int.prop.fluenttrue", "Fluent true", Color.green, fhh);
        gp.setDefaultColor("int.prop.fluentfalse", "Fluent false", Color.red, fhh);
        gp.setDefaultColor("int.prop.fluentunknown", "Fluent unknown", Color.gray, fhh);
        gp.setDefaultColor("int.prop.fluentsame", "Fluent same as before", Color.white, fhh);
        gp.setDefaultColor("int.prop.fluentcontradiction", "Fluent contradiction", Color.black, fhh);
        gp.setDefaultColor("int.prop.occlusiontrue", "Occlusion true", Color.green, fhh);
        gp.setDefaultColor("int.prop.occlusionfalse", "Occlusion false", Color.red, fhh);
        gp.setDefaultColor("int.prop.occlusionunknown", "Occlusion unknown", Color.gray, fhh);
        gp.setDefaultColor("int.prop.tick", "Axes and tick marks", Color.black, "No help");

        // Printing adds page decorations, switched on by default and set in a fixed 6-point
        // Helvetica.
        gp.setDefaultBoolean("int.print.showdecoration", "Show page number, time, etc", true, "No help");
        gp.setDefaultFont("int.print.decorationfont", "Font for page number, time, etc", tinyhelvnormalftr, "No help");

        gp.setDefaultBoolean("int.print.showvalues", "Show values of fluents", true, "No help");
        gp.setDefaultBoolean("int.print.showocclusion", "Show occlusion", false, "No help");
        // Titles are off by default when printing, while the screen and propagation views turn
        // them on.
        gp.setDefaultBoolean("int.print.showtitle", "Show titles", false, "No help");

        // Every print font is the fixed 6-point Helvetica, so printed output keeps its size
        // whatever largerp and americrp are.
        gp.setDefaultFont("int.print.heading", "Interpretation heading", tinyhelvnormalftr, "No help");
        gp.setDefaultFont("int.print.time", "Timepoint labels (0, 1, 2, ...)", tinyhelvnormalftr, "No help");
        gp.setDefaultFont("int.print.feature", "Feature expression", tinyhelvnormalftr, "No help");
        gp.setDefaultFont("int.print.smallvalue", "Small value label (true, false,. ...)", tinyhelvnormalftr, "No help");
        gp.setDefaultFont("int.print.largevalue", "Large value label (true, false,. ...)", tinyhelvnormalftr, "No help");

        // Printed timelines are smaller than on screen: width 32 against 64, height 8 against 11,
        // spacing 2 against 5. The collapse threshold and collapsed size keep the screen values.
        gp.setDefaultInteger("int.print.xsize", "Preferred timepoint width", 3, 32, 256, "No help");
        gp.setDefaultInteger("int.print.ysize", "Preferred timeline height", 3, 8, 128, "No help");
        gp.setDefaultInteger("int.print.linejump", "Preferred timeline spacing", 1, 2, 128, "No help");
        gp.setDefaultInteger("int.print.collapsethreshold", "Collapse threshold", 3, 12, 128, "No help");
        gp.setDefaultInteger("int.print.collapsedsize", "Collapsed size", 2, 3, 16, "No help");
        gp.setDefaultFont("int.print.onevalue", "Value names shown in timeline (with 'showname')", tinyhelvnormalftr,
            "No help");

        gp.setDefaultBoolean("int.print.showactions", "Show actions", true, "No help");
        gp.setDefaultFont("int.print.action", "Action labels (Wait, Fire, ...)", tinyhelvnormalftr, "No help");
        gp.setDefaultColor("int.print.actiontext", "Action labels (Wait, Fire, ...)", Color.black, "No help");
        gp.setDefaultColor("int.print.actionmark", "Action marks", Color.blue, "No help");

        gp.setDefaultBoolean("int.print.showfinal", "Show final timepoint ('...')", true, "No help");

        // The print colors equal the screen colors except for same-as-before.
        gp.setDefaultColor("int.print.fluenttextknown", "Fluent text", Color.black, fhh);
        gp.setDefaultColor("int.print.fluenttextsame", "Fluent text, same as before", Color.black, fhh);
        gp.setDefaultColor("int.print.fluenttextunknown", "Fluent text unknown", Color.black, fhh);
        gp.setDefaultColor("int.print.fluenttrue", "Fluent true", Color.green, fhh);
        gp.setDefaultColor("int.print.fluentfalse", "Fluent false", Color.red, fhh);
        gp.setDefaultColor("int.print.fluentunknown", "Fluent unknown", Color.gray, fhh);
        // Same-as-before prints as RGB 240,240,240, a light gray, where the screen and propagation
        // views use white.
        gp.setDefaultColor("int.print.fluentsame", "Fluent same as before", new Color(240, 240, 240), fhh);
        gp.setDefaultColor("int.print.fluentcontradiction", "Fluent contradiction", Color.black, fhh);
        gp.setDefaultColor("int.print.occlusiontrue", "Occlusion true", Color.green, fhh);
        gp.setDefaultColor("int.print.occlusionfalse", "Occlusion false", Color.red, fhh);
        gp.setDefaultColor("int.print.occlusionunknown", "Occlusion unknown", Color.gray, fhh);
        gp.setDefaultColor("int.print.tick", "Axes and tick marks", Color.black, "No help");

        // Margins are in points. The default 48 is 48/72 = 2/3 inch, and the bounds -720 and 720
        // are ten inches either way, so negative margins are within range.
        gp.setDefaultInteger("int.print.leftmargin", "Left margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("int.print.rightmargin", "Right margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("int.print.topmargin", "Top margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("int.print.bottommargin", "Bottom margin (in points = 1/72 inch)", -720, 48, 720, "No help");

        // Plot labels follow the flags on screen through largeboldftr. In print they stay at a
        // fixed 8-point Helvetica.
        gp.setDefaultFont("semantics.plot.screentext", "Labels on screen", largeboldftr, "No help");
        gp.setDefaultFont("semantics.plot.printtext", "Labels when printing", smallhelvnormalftr, "No help");

        // The decoration defaults copy those of the print interpretation view, with decoration on
        // and 6-point Helvetica.
        gp.setDefaultBoolean("semantics.plot.showdecoration", "Show page number, time, etc", true, "No help");
        gp.setDefaultFont("semantics.plot.decorationfont", "Font for page number, time, etc", tinyhelvnormalftr,
            "No help");

        // The plot margins use the same 48-point default and ±720 range as the interpretation
        // printout.
        gp.setDefaultInteger("semantics.plot.leftmargin", "Left margin (in points = 1/72 inch)", -720, 48, 720,
            "No help");
        gp.setDefaultInteger("semantics.plot.rightmargin", "Right margin (in points = 1/72 inch)", -720, 48, 720,
            "No help");
        gp.setDefaultInteger("semantics.plot.topmargin", "Top margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("semantics.plot.bottommargin", "Bottom margin (in points = 1/72 inch)", -720, 48, 720,
            "No help");

        // The Blocks demo uses plain mediumnormalftr on screen rather than a bold font. That is 12
        // points with largerp, and otherwise 10 or 9 depending on americrp.
        gp.setDefaultFont("demo.blocks.screentext", "Labels on screen", mediumnormalftr, "No help");
        gp.setDefaultFont("demo.blocks.printtext", "Labels when printing", smallhelvnormalftr, "No help");

        // The decoration and margin settings mirror the Plotting page key for key under the
        // demo.blocks prefix, matching the Plotting and Blocks demo rows of prefitems.
        gp.setDefaultBoolean("demo.blocks.showdecoration", "Show page number, time, etc", true, "No help");
        gp.setDefaultFont("demo.blocks.decorationfont", "Font for page number, time, etc", tinyhelvnormalftr, "No help");

        // The margins again default to 48 points (2/3 inch) within -720..720 points.
        gp.setDefaultInteger("demo.blocks.leftmargin", "Left margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("demo.blocks.rightmargin", "Right margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("demo.blocks.topmargin", "Top margin (in points = 1/72 inch)", -720, 48, 720, "No help");
        gp.setDefaultInteger("demo.blocks.bottommargin", "Bottom margin (in points = 1/72 inch)", -720, 48, 720,
            "No help");

      } // setprefs

  } // DefaultPreferences
