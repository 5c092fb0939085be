/*
 * A window that asks whether a typed formula follows from an interpretation set. Both the button
 * and the File menu item call evaluate. evaluate parses the text against the set's scenario
 * context, converts the result to a simplified internal formula and passes it to Query.evaluate.
 * The three-valued result is written to a label beside the button, and parse or evaluation
 * failures both update that label and show a dialog. If the scenario used the cut feature, a
 * warning is added below the result.
 */
package logic.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import logic.base.InternalFormula;
import logic.base.LogicFormula;
import logic.base.NotEvaluableException;
import logic.base.Truth;
import logic.container.ArrayVar;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.reasoning.InterpretationSet;
import logic.reasoning.MaxoccException;
import logic.reasoning.Query;
import logic.reasoning.StoppedException;

import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.AppDialog;

public class QueryFrame
extends VitalFrame {

  /**
   * Read by evaluate on every query; its context supplies the scenario the parser works against.
   */
  final InterpretationSet intset;

  /**
   * Shows Parsing..., then Evaluating..., then one of three result messages or an error text.
   */
  JLabel resultlabel;
  JTextArea input;

  protected void createUI() {
    final ActionListener o = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        try {
          sleepcursor();
          evaluate();
        } finally {
          restorecursor();
        }
      }
    };
    // The listener o calls evaluate without checking the event source.
    final JButton button = obs.makeButton("Evaluate query", o,
                                          "Parse the query and evaluate it relative to the model set", null);
    input = obs.makeTextArea("", "upperscenario", true);
    resultlabel = obs.makeLabel("");
    add(obs.makeLabel("Query:"), 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 5, 5, 0, 5);
    add(input, 0, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 0, 5, 5, 5);

    add(button, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 5, 5, 5);
    add(resultlabel, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 5, 5);

    // Rows 3 and 4 are added only for scenarios whose context has hasCut set.
    if (intset.context.hasCut) {
      add(obs.makeLabel("Warning:  The scenario used the cut feature."),
          0, 3, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0, 5, 5, 5);
      add(obs.makeLabel("The query may not be sound."),
          0, 4, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0, 5, 5, 5);
    }

  }

  protected void createMenus() {

    JMenuBar menubar = obs.makeMenuBar();
    JMenu filemenu   = obs.addMenu(menubar, "File");
    final JMenuItem eval = obs.addItem(filemenu, "Evaluate the query", KeyEvent.VK_E);
    filemenu.addSeparator();
    obs.addItem(filemenu, actCloseWindow,     KeyEvent.VK_W);
    obs.addItem(filemenu, actQuitIfConfirmed, KeyEvent.VK_Q);

    menubar.add(getWindowMenu());
    menubar.add(new VITALMenu(this));

    setJMenuBar(menubar);

    // This listener checks that the source is the menu item before it evaluates.
    eval.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final Object h = e.getSource();
        try {
          sleepcursor();
          if (h==eval) evaluate();
        } finally {
          restorecursor();
        }
      }
    });

  }

  public void evaluate() {
    try {

      resultlabel.setText("Parsing...");

      String s = input.getText();

      // Prints the context's Features to standard output on each evaluation.
      System.out.println(intset.context.Features);

      // A trailing newline is appended to the query text before it is scanned.
      Parser parser = new LogicParser(new ScanInputStream(s+"\n"));

      parser.setContext(intset.context);

      LogicFormula g;

      /**
       * This parses a boolean expression.  We parse a logic formula,
       * and then convert it to an internal formula.
       */

      try {
        // Disables the JIT compiler, where supported, during the parse; the finally block
        // re-enables it on every exit.
        Compiler.disable();
        g = parser.only_one_logicformula();
      } catch (ParseException e) {
        resultlabel.setText("Parse error");
        AppDialog.message(this, "Parse error",
                          "Parsing failed.\n\n"+e,
                          0, "Resume");
        System.out.println(AppDialog.getExceptionText(e));
        return;
      } catch (TokenMgrError e) {
        resultlabel.setText("Parse error");
        AppDialog.message(this, "Parse error",
                          "Parsing failed.\n\n"+e,
                          0, "Resume");
        System.out.println(AppDialog.getExceptionText(e));
        return;
      } catch (Exception e) {
        resultlabel.setText("Exception while parsing");
        AppDialog.showException(this, e);
        return;
      } finally {
        Compiler.enable();
      }

      // Here e holds the converted formula, not an exception.
      InternalFormula e = g.toInternal(intset.context, true, new ArrayVar()).simplified();

      resultlabel.setText("Evaluating...");

      try {
        Truth t = Query.evaluate(e, intset);

        // TRUE is reported as the formula being a logical consequence, FALSE as its negation being
        // one, and any other value as neither.
        if (t==Truth.TRUE)
          resultlabel.setText("Formula is logical consequence");
        else if (t==Truth.FALSE)
          resultlabel.setText("Negation is logical consequence");
        else
          resultlabel.setText("Neither formula nor negation is logical consequence");

      } catch (NotEvaluableException ne) {
        resultlabel.setText("Error when evaluating");
        AppDialog.showException(this, ne);
	return;
      } catch (StoppedException s2) {
	// A query cannot be stopped, so StoppedException is turned into a ProgramError.
	throw new ProgramError("Can't happen here, it is not possible to stop a query");
      } catch (MaxoccException maxocc) {
        // An occlusion limit failure is reported in the same way as an evaluation error.
        resultlabel.setText("Error when evaluating");
        AppDialog.showException(this, maxocc);
      }
    } catch (ApplicationDestroyedException e) { }
  }

  /**
   * The UI is built before the menus, and both exist before pack, so the packed size covers every
   * component.
   */
  public QueryFrame(Application app,
                    InterpretationSet intset,
                    String filename)
  throws ApplicationDestroyedException {
    super(app, "VITAL Query -- "+filename, new JMenu("Windows"));
    this.intset = intset;
    addDefaultWindowListener();
    createUI();
    createMenus();
    pack();
    resizemax(getSize().width, getSize().height);
    setVisible(true);
  }

}
