/*
 * A modal dialog lets the user type one logic formula, parses it against a scenario context and
 * keeps the simplified internal form as its answer. getFormula builds the dialog and reads answer
 * as soon as the constructor returns, which relies on the constructor's setVisible call blocking
 * until the dialog is disposed. The accept button runs parse, which keeps the dialog open after a
 * parse error so the text can be corrected. The reject button clears the answer and closes the
 * dialog.
 */
package logic.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextArea;

import logic.base.InternalFormula;
import logic.base.LogicFormula;
import logic.container.ArrayVar;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.scenario.ScenarioContext;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.gui.AppDialog;
import util.gui.GridBagDialog;

/**
 * A dialog that reads an formula, and returns it if it is OK.
 */

public class LogicFormulaDialog
extends GridBagDialog {

  final ScenarioContext context;
  final ApplicationFrame parent;

  JTextArea input;

  /**
   * Null until parse succeeds; the reject button sets it back to null, and getFormula then returns
   * null.
   */
  InternalFormula answer;

  /**
   * May return null if no formula was accepted.
   */

  public static InternalFormula
  getFormula(ApplicationFrame frame, ScenarioContext context,
             String title, String instructions,
             String yes, String no)
  throws ApplicationDestroyedException {
    return new LogicFormulaDialog(frame, context,
                                  title, instructions,
                                  yes, no).answer;
  }

  protected void createUI(final String instructions, final String yes, final String no) {
    final JButton yesb = obs.makeButton(yes);
    final JButton nob  = obs.makeButton(no);
    final JTextArea instr = obs.makeTextArea(instructions, "text", false);
    // The formula box is editable, while the instruction area is read-only and wrapped in a
    // scroller.
    input = obs.makeTextArea("", "upperscenario", true);
    // Instructions span both columns in row 0, the formula area fills row 1 and takes all extra
    // space, and the two buttons share row 2.
    add(obs.makeScrollable(instr, false), 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 5, 5, 0, 5);
    add(input, 0, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 0, 5, 5, 5);
    add(yesb, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 0, 0, 5, 5, 5);
    add(nob, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 0, 0, 5, 5, 5);
    input.requestFocus();
    // Kept so the anonymous listener can set the outer dialog's answer.
    final LogicFormulaDialog dialog = this;
    final ActionListener o = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        Object h = e.getSource();
        try {
          // The busy cursor is restored in finally even if parse throws.
          sleepcursor();
          if (h==yesb) {
            parse();
          } else if (h==nob) {
            dialog.answer = null;
            dialog.dispose();
          }
        } finally {
          restorecursor();
        }
      }
    };
    yesb.addActionListener(o);
    nob.addActionListener(o);
  }

  public void parse() {
    try {
      String s = input.getText();

      // A trailing newline is appended to the typed text before it is scanned.
      Parser parser = new LogicParser(new ScanInputStream(s+"\n"));

      parser.setContext(context);

      LogicFormula g;

      /**
       * This parses a boolean expression.
       */

      try {
        // Disables the JIT compiler, where the platform supports it, for the duration of the
        // parse; the finally block re-enables it on every exit path.
        Compiler.disable();
        g = parser.only_one_logicformula();
      } catch (ParseException e) {
        // Parse and token errors show a message and return without disposing, so the typed text
        // stays available for editing.
        AppDialog.message(parent, "Parse error",
                          "Parsing failed.\n\n"+e,
                          0, "Resume");
        return;
      } catch (TokenMgrError e) {
        AppDialog.message(parent, "Parse error",
                          "Parsing failed.\n\n"+e,
                          0, "Resume");
        return;
      } catch (Exception e) {
        AppDialog.showException(parent, e);
        return;
      } finally {
        Compiler.enable();
      }
      // Conversion and simplification happen only after a successful parse, and dispose then lets
      // getFormula's constructor call return.
      answer = g.toInternal(context, true, new ArrayVar()).simplified();
      dispose();
    } catch (ApplicationDestroyedException e) {
    }
  }

  /**
   * Private, so callers go through getFormula.
   */
  private LogicFormulaDialog(ApplicationFrame parent,
                             ScenarioContext context,
                             String title,
                             String instructions,
                             String yes, String no)
  throws ApplicationDestroyedException {
    super(parent, title, true);
    this.context   = context;
    this.parent    = parent;
    createUI(instructions, yes, no);
    pack();
    setVisible(true);
  }
  
}
