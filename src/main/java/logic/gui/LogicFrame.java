/*
 * A Swing window for editing scenario text. It tracks unsaved changes through a document listener
 * on the editor, and it parses the text on demand, showing the result or the error in the lower
 * area. It also hands a parsed scenario to InterpretationSetLauncher to compute models. The
 * actions are Act fields that createMenus wires into the menu bar. The constructor must run
 * createUI before createMenus, because the Edit menu reads editor.actRecolour and editor.actClear.
 * The fields file and modified are shared by the file actions, init and save.
 */
package logic.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;

import logic.base.NotEvaluableException;
import logic.base.ResolvingObjectInputStream;
import logic.demo.blocks.BlockFrame;
import logic.gui.text.TALEditorPane;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.reasoning.InterpretationSet;
import logic.scenario.FullScenario;
import logic.scenario.FullScenarioText;
import logic.scenario.IllegalActionException;
import logic.scenario.InputScenario;

import util.ExampleFileFilter;
import util.FileInfo;
import util.TextFile;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.Act;
import util.gui.AppDialog;
import util.gui.FileGUI;

/**
 * The scenario window: an editor for the scenario text above, and below it a read-only area that
 * shows the result of parsing (the warnings, or the parse error, and the derived forms of the
 * scenario). From here the models of the scenario are computed.
 */
public class LogicFrame extends VitalFrame {

  /** The file of the scenario; it has no file until one is opened or saved. */
  TextFile file;
  /**
   * The upper editing pane; every insert or remove in its document sets modified.
   */
  TALEditorPane editor;
  /**
   * The lower area; parse and showError each replace its whole text.
   */
  JTextArea lower;
  /** Whether the text has changed since it was last loaded or saved. */
  boolean modified = false;
  /**
   * One renderer, reused by every parse to produce the text of each derived form.
   */
  private final FullScenarioText fulltext = new FullScenarioText();

  private static final Pattern POSITION = Pattern.compile("line (\\d+), column (\\d+)");

  // A C T I O N S

  public final Action actNew = new Act("New") {
    public void perform() {
      try {
        // If the application has been destroyed, no window opens and nothing else happens.
        new LogicFrame(app);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actOpen = new Act("Open scenario...") {
    public void perform() {
      try {
        // The dialog fills tf; this window's file changes only if init later binds tf.
        TextFile tf = new TextFile(file);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("tal");
        filter.addExtension("pmon");
        filter.setDescription("TAL or PMON scenarios");
        // A false result from the dialog ends the action with nothing opened.
        if (!FileGUI.loaddialog(tf, LogicFrame.this, "Open scenario", filter)) return;
        // An empty, untouched window takes the file; otherwise a new window opens for it.
        if (file.getFile() == null && !modified && editor.getDocument().getLength() == 0)
          init(tf, true);
        else
          new LogicFrame(app).init(tf, true);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actSave = new Act("Save") {
    public void perform() {
      try {
        // With no file yet, Save asks for one, just as Save as does.
        if (file.getFile() == null) save(new TextFile(file), true);
        else save(file, false);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actSaveAs = new Act("Save as...") {
    public void perform() {
      try {
        save(new TextFile(file), true);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actOpenInterpretationSet = new Act("Open interpretation set...") {
    public void perform() {
      try {
        FileInfo info = new FileInfo(file, "intset");
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("intset");
        filter.setDescription("Interpretation sets");
        if (!FileGUI.loaddialog(info, LogicFrame.this, "Open interpretation set", filter)) return;
        // A null stream ends the action, since nothing could be read.
        InputStream in = FileGUI.instream(info, LogicFrame.this);
        if (in == null) return;
        Object o;
        try {
          // This stream maps the truth values back to their shared constants.
          ObjectInputStream ois = new ResolvingObjectInputStream(in);
          try {
            o = ois.readObject();
          } finally {
            // The stream is closed in the finally block even when readObject throws.
            ois.close();
          }
        } catch (IOException e) {
          AppDialog.showException(LogicFrame.this, e);
          return;
        } catch (ClassNotFoundException e) {
          AppDialog.showException(LogicFrame.this, e);
          return;
        }
        // The instanceof test also rejects a null object.
        if (!(o instanceof InterpretationSet)) {
          AppDialog.message(LogicFrame.this, "Open interpretation set",
                            info.name()+" does not hold an interpretation set.", 0, "Resume");
          return;
        }
        // The file path becomes the name of the new set window.
        new InterpretationSetFrame(app, (InterpretationSet)o, info.getFile().getPath());
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actClose = new Act("Close") {
    public void perform() {
      closeIfConfirmed();
    }
  };

  public final Action actParse = new Act("Parse") {
    public void perform() {
      try {
        sleepcursor();
        // The finally block restores the cursor even if parse throws.
        parse();
      } finally {
        restorecursor();
      }
    }
  };

  public final Action actComputeModels = new Act("Compute models") {
    public void perform() {
      // The expand value goes unchanged to InterpretationSetLauncher; this action passes -2, and
      // Initial interpretation passes 0.
      launch(-2);
    }
  };

  public final Action actInitialInterpretation = new Act("Initial interpretation") {
    public void perform() {
      launch(0);
    }
  };

  public final Action actGrammarHelp = new Act("Grammar") {
    public void perform() {
      try {
        new GrammarHelp(app);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actColourHelp = new Act("Interpretation colours") {
    public void perform() {
      try {
        new InterpretationComponentHelp(app);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actBlocksDemo = new Act("Blocks world demo") {
    public void perform() {
      try {
        new BlockFrame(app);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  public final Action actAbout = new Act("About VITAL") {
    public void perform() {
      try {
        VITALAbout.showAbout(LogicFrame.this);
      } catch (ApplicationDestroyedException e) { }
    }
  };

  // W I N D O W

  /** The name given to the model windows; the title when there is no file. */
  String filename() {
    return file.getFile() == null ? "unnamed.tal" : file.getFile().getPath();
  }

  public boolean isSaved(StringBuffer msg) {
    // Appends a line to msg only when there are unsaved changes; an unmodified window leaves msg
    // untouched.
    if (!modified) return true;
    msg.append("Scenario ").append(file.name()).append(" is not saved.\n");
    return false;
  }

  /**
   * Binds the window to the file; with load, the file's text replaces the editor's, which then
   * counts as unchanged.
   */
  public void init(TextFile f, boolean load) throws ApplicationDestroyedException {
    if (load) {
      // A null result means the read failed, so the editor text and the bound file stay as they
      // were.
      String text = FileGUI.readlines(f, this);
      if (text == null) return;
      editor.setText(text);
      editor.setCaretPosition(0);
      lower.setText("");
      // setText fires insert and remove events that set modified, so the flag is cleared only
      // after the new text is in place.
      modified = false;
    }
    // The file is rebound and the title updated even when load is false, as save does.
    file = f;
    setTitle("VITAL -- "+file.name());
  }

  /** Writes the text to f, asking for the file first when ask is set. */
  void save(TextFile f, boolean ask) throws ApplicationDestroyedException {
    // If the dialog is cancelled, nothing is written and the binding stays.
    if (ask && !FileGUI.savedialog(f, this, "Save scenario as")) return;
    if (FileGUI.writelines(f, this, editor.getText())) {
      modified = false;
      // Only a successful write clears modified and rebinds the window to f without reloading the
      // text.
      init(f, false);
    }
  }

  // P A R S I N G

  /**
   * Parses the text and shows the result in the lower area: the warnings and the derived forms of
   * the scenario, or the error, whose position the caret is moved to.
   * @return the scenario, or null after an error.
   */
  public FullScenario parse() {
    StringWriter warnings = new StringWriter();
    InputScenario scenario;
    try {
      // The appended newline makes the parser input end with a newline even when the editor's last
      // line has none.
      Parser parser = new LogicParser(new ScanInputStream(editor.getText()+"\n"));
      parser.setWarnings(warnings);
      parser.setParameterDefinition(null);
      // Passing true builds the context's tables of ground timeline feature expressions, which the
      // fluent check below reads.
      scenario = parser.scenario(true);
    } catch (ParseException e) {
      showError(warnings, "Parse error", e.getMessage());
      return null;
    } catch (TokenMgrError e) {
      showError(warnings, "Parse error", e.getMessage());
      return null;
    }
    // An empty IndexTimelineEFEs table means the scenario declares no fluent name.
    if (scenario.context.IndexTimelineEFEs.length == 0) {
      showError(warnings, "You must define at least one fluent name.", null);
      return null;
    }
    FullScenario full;
    try {
      full = new FullScenario(scenario);
    } catch (NotEvaluableException e) {
      showError(warnings, "Error while creating the scenario: found a non-constant expression.",
                e.getMessage());
      return null;
    } catch (IllegalActionException e) {
      showError(warnings, "Error while creating the scenario: found an action occurrence with no corresponding law schema.",
                e.getMessage());
      return null;
    }
    // Warnings come first, then the forms from the current scenario down to the context, each
    // under its own header.
    StringBuffer sb = new StringBuffer();
    appendWarnings(sb, warnings);
    append(sb, "Scenario", fulltext.getCurrent(full, false));
    append(sb, "L(SD) scenario", fulltext.getLsd(full, false));
    append(sb, "Instantiated scenario", fulltext.getInstantiated(full, false));
    append(sb, "Expanded scenario", fulltext.getExpanded(full, false));
    append(sb, "Circumscribed scenario", fulltext.getCircumscribed(full, false));
    append(sb, "Internal scenario", fulltext.getInternal(full, false));
    append(sb, "Occlusion", fulltext.getOccdef(full, false));
    append(sb, "Context", fulltext.getContext(full, false));
    lower.setText(sb.toString());
    // Moving the caret to 0 scrolls the lower area back to the top.
    lower.setCaretPosition(0);
    return full;
  }

  private static void append(StringBuffer sb, String title, String text) {
    // For example, append(sb, "Occlusion", "a") adds "---- Occlusion ----\na\n\n": one newline
    // ends the text if it lacks one, and a blank line follows.
    sb.append("---- ").append(title).append(" ----\n").append(text);
    if (!text.endsWith("\n")) sb.append('\n');
    sb.append('\n');
  }

  private static void appendWarnings(StringBuffer sb, StringWriter warnings) {
    // The Warnings section appears only when the parser wrote something.
    if (warnings.getBuffer().length() > 0) append(sb, "Warnings", warnings.toString());
  }

  private void showError(StringWriter warnings, String title, String message) {
    StringBuffer sb = new StringBuffer();
    appendWarnings(sb, warnings);
    sb.append(title).append('\n');
    if (message != null) sb.append('\n').append(message).append('\n');
    lower.setText(sb.toString());
    lower.setCaretPosition(0);
    // The parser reports positions as "line L, column C", counted from 1.
    Matcher m = message == null ? null : POSITION.matcher(message);
    if (m != null && m.find()) {
      Element root = editor.getDocument().getDefaultRootElement();
      int line = Math.min(Integer.parseInt(m.group(1)), root.getElementCount())-1;
      Element el = root.getElement(Math.max(line, 0));
      int pos = el.getStartOffset()+Integer.parseInt(m.group(2))-1;
      // The column is clamped to the line. If the line spans offsets 10 to 20, column 3 gives 12,
      // while column 50 gives 59, which is clamped to 19.
      editor.setCaretPosition(Math.max(el.getStartOffset(), Math.min(pos, el.getEndOffset()-1)));
      // Focus moves to the editor so the caret at the error is visible.
      editor.requestFocusInWindow();
    }
  }

  /** Parses the text and computes its interpretation set, expanded as far as expand says. */
  void launch(int expand) {
    FullScenario full;
    try {
      sleepcursor();
      full = parse();
    } finally {
      restorecursor();
    }
    // A null result means parse has already shown the error.
    if (full == null) return;
    try {
      new InterpretationSetLauncher(app, null, full.context, full.internal, full.occdef,
                                    filename(), expand);
    } catch (ApplicationDestroyedException e) { }
  }

  // L A Y O U T

  protected void createUI() {
    editor = new TALEditorPane();
    editor.setFont(app.getPreferences().getFont("upperscenario"));
    obs.associate(editor, "upperscenario");
    // changedUpdate reports only attribute changes, so it leaves modified alone.
    editor.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { modified = true; }
      public void removeUpdate(DocumentEvent e) { modified = true; }
      public void changedUpdate(DocumentEvent e) { }
    });
    lower = obs.makeTextArea("", "lowerscenario", false);

    JScrollPane upper = obs.makeScrollable(editor, true);
    upper.setPreferredSize(new Dimension(700, 420));
    JScrollPane below = obs.makeScrollable(lower, true);
    below.setPreferredSize(new Dimension(700, 260));
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upper, below);
    // The upper pane takes 60% of any extra height when the split resizes.
    split.setResizeWeight(0.6);
    add(split, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 0, 0, 0, 0);
  }

  protected void createMenus() {
    JMenuBar menubar = obs.makeMenuBar();

    JMenu m = obs.addMenu(menubar, "File");
    obs.addItem(m, actNew, KeyEvent.VK_N);
    obs.addItem(m, actOpen, KeyEvent.VK_O);
    obs.addItem(m, actSave, KeyEvent.VK_S);
    obs.addItem(m, actSaveAs);
    m.addSeparator();
    obs.addItem(m, actOpenInterpretationSet);
    m.addSeparator();
    obs.addItem(m, actClose, KeyEvent.VK_W);
    obs.addItem(m, actQuitIfConfirmed, KeyEvent.VK_Q);

    m = obs.addMenu(menubar, "Edit");
    // These DefaultEditorKit actions act on whichever text component has focus, so they serve the
    // editor and the lower area alike.
    obs.addItem(m, "Cut", new DefaultEditorKit.CutAction(), KeyEvent.VK_X);
    obs.addItem(m, "Copy", new DefaultEditorKit.CopyAction(), KeyEvent.VK_C);
    obs.addItem(m, "Paste", new DefaultEditorKit.PasteAction(), KeyEvent.VK_V);
    m.addSeparator();
    // These items read the editor's actions, so createUI must already have run.
    obs.addItem(m, editor.actRecolour);
    obs.addItem(m, editor.actClear);

    m = obs.addMenu(menubar, "Scenario");
    obs.addItem(m, actParse, KeyEvent.VK_P);
    obs.addItem(m, actComputeModels, KeyEvent.VK_M);
    obs.addItem(m, actInitialInterpretation);

    m = obs.addMenu(menubar, "Help");
    obs.addItem(m, actGrammarHelp);
    obs.addItem(m, actColourHelp);
    obs.addItem(m, actBlocksDemo);
    obs.addItem(m, actAbout);

    menubar.add(getWindowMenu());
    menubar.add(new VITALMenu(this));

    setJMenuBar(menubar);
  }

  /** Shows an empty scenario window. */
  public LogicFrame(Application app) throws ApplicationDestroyedException {
    super(app, "VITAL -- (unnamed)", new JMenu("Windows"));
    // This TextFile has no file yet, so filename gives "unnamed.tal" until the window is opened or
    // saved.
    file = new TextFile(app);
    addDefaultWindowListener();
    // createUI must run before createMenus, because the menus use the editor's actions.
    createUI();
    createMenus();
    pack();
    resizemax(getSize().width, getSize().height);
    setVisible(true);
  }
}
