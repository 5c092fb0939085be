package util.gui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;

/** Implements several dialogs that the user may need, wrapping information
  * returned from the dialog into a value that the caller can use.
  */
public class AppDialog
{
 /** Asks the user a question, and returns his answer.
   * @param frame The containing frame.
   * @param title The dialog title.
   * @param message The message, should <u>not</u> be html.
   * @param options The possible answers.
   * @param defaultOption The option offered as a default.
   * @return The number of the option the user chose.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static int ask(ApplicationFrame frame, String title,String message,
   String[] options,int defaultOption)
 throws ApplicationDestroyedException
 {
  // The message goes into a read-only text area inside a scroll pane, not straight to JOptionPane,
  // so long text such as a stack trace scrolls instead of making the dialog grow past the screen.
  JTextArea area=new JTextArea();
  area.setText(message);
  area.setEditable(false);
  // Making the area transparent lets it blend with the option pane background, so it reads as a
  // label and not as an input field.
  area.setOpaque(false);
  // This throws IllegalArgumentException if the preferences never registered a "text" font, so
  // that default must exist before any dialog is shown.
  area.setFont(frame.getApplication().getPreferences().getFont("text"));
  area.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  JScrollPane pane=new JScrollPane(ScrollPaneConstants.
    VERTICAL_SCROLLBAR_AS_NEEDED,
    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  pane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  pane.setViewportBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  // The free-standing hint only affects look-and-feels that read it; elsewhere it is ignored.
  pane.getHorizontalScrollBar().putClientProperty
    ("JScrollBar.isFreeStanding",Boolean.TRUE);
  pane.getVerticalScrollBar().putClientProperty
    ("JScrollBar.isFreeStanding",Boolean.TRUE);
  pane.getViewport().add(area);

  // The index of the chosen option is returned, or -1 (JOptionPane.CLOSED_OPTION) when the dialog
  // is closed without a choice. defaultOption must be a valid index into options, or an
  // ArrayIndexOutOfBoundsException is thrown.
  return JOptionPane.showOptionDialog
    (frame,
    pane,title,
    JOptionPane.DEFAULT_OPTION,
    JOptionPane.QUESTION_MESSAGE,
    null,options,options[defaultOption]);
 }

 /** Asks the user a question, that has a true or false answer, and returns
   * his answer.  See also {@see #ask(ApplicationFrame,String,String,String[],int)}.
   * @param frame The containing frame.
   * @param title The dialog title.
   * @param message The message.  The notes on {@see #ask(ApplicationFrame,String,String,String[],int)}
   *    apply.
   * @param y The string for a yes answer.
   * @param n The string for a no answer.
   * @return The answer, true for y, false for n.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static boolean ask(ApplicationFrame frame, String title,String message,
  String y,String n)
 throws ApplicationDestroyedException
 {
  // Only an explicit click on y gives true; closing the dialog returns -1 and so counts as no.
  return (AppDialog.ask(frame,title,message,new String[] {y,n},0)==0);
 }

 /** Prints a message to the user.  A single button with the given text is
   * presented.
   * @param frame The frame to which the dialog should be attached.
   * @param title The title of the dialog box.
   * @param message The message to the user. The notes on {@see #ask(ApplicationFrame,String,String,String[],int)}
   *    apply.
   * @param messagetype The type of message - JOptionPane.QUESTION_MESSAGE,
   *    PLAIN_MESSAGE, etc.
   * @param buttontext The text on the button.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static void message(ApplicationFrame frame, String title,
   String message,int messagetype,String buttontext)
 throws ApplicationDestroyedException
 {
  JTextArea area=new JTextArea();
  area.setText(message);
  area.setEditable(false);
  area.setOpaque(false);
  area.setFont(frame.getApplication().getPreferences().getFont("text"));
  area.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  JScrollPane pane=new JScrollPane(ScrollPaneConstants.
    VERTICAL_SCROLLBAR_AS_NEEDED,
    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  pane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  pane.setViewportBorder(BorderFactory.createEmptyBorder(0,0,0,0));
  pane.getHorizontalScrollBar().putClientProperty
    ("JScrollBar.isFreeStanding",Boolean.TRUE);
  pane.getVerticalScrollBar().putClientProperty
    ("JScrollBar.isFreeStanding",Boolean.TRUE);
  pane.getViewport().add(area);

  // Passing one option means the dialog has a single button, and the result is ignored because
  // every way of closing it just acknowledges the message.
  JOptionPane.showOptionDialog(frame,
    pane,
    title,
    JOptionPane.DEFAULT_OPTION,
    messagetype, null,
    new String[] {buttontext},buttontext);
 }

 /** Shows an exception. 
   * @param frame The frame to which the dialog should be attached.
   * @param t The throwable, which is typically an exception, that was
   *    thrown, whose information should be displayed.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static void showException(ApplicationFrame frame,Throwable t)
 throws ApplicationDestroyedException
 {
  // The trace goes to standard error as well as to the dialog, so it survives after the dialog is
  // dismissed.
  t.printStackTrace();
  message(frame,"Exception",getExceptionText(t),
		JOptionPane.ERROR_MESSAGE,"Resume");
 }

 /** Shows an error as a string.
   * @param frame The frame to which the dialog should be attached.
   * @param error The message to display to the user.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static void showError(ApplicationFrame frame,String error)
 throws ApplicationDestroyedException
 {message(frame,"Error",error,JOptionPane.ERROR_MESSAGE,"Resume");}

 /** Returns an exception string.
   * @param t The throwable, which is typically an exception, that was
   *    thrown, whose information should be displayed.
   */
 public static String getExceptionText(Throwable t)
 {
  ByteArrayOutputStream bytes=new ByteArrayOutputStream();
  PrintStream p=new PrintStream(bytes);
  // The PrintStream is closed before the bytes are read so that everything is flushed into the
  // buffer. The bytes are decoded with the platform default charset.
  t.printStackTrace(p);
  p.close();
  return bytes.toString();
 }
}
