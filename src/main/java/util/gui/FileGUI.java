package util.gui;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import util.ExampleFileFilter;
import util.FileInfo;
import util.TextFile;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;

/** A GUI interface to the methods in {@link FileInfo}.  This class contains
  * analogues to the methods of {@link FileInfo} that call {@link AppDialog}
  * to display exceptions.
  */
public class FileGUI
{
 /** Lets the user choose a file to load, and pops up a dialog if
   * the file can't be used or there is an exception.
   * @param info The information about the file to load in.
   * @param frame The frame to which the dialog should be attached.
   * @param dialogTitle The title of the loading dialog.
   * @param filter A FileFilter to be used to select files, or null.
   *    A common filter is ExampleFileFilter.  Do "ExampleFileFilter
   *    filter=new ExampleFileFilter(); filter.addExtension(\"pmon\");
   *    filter.setDescription(\"Pmon file\");" to create an example filter.
   * @return Whether or not a file was chosen.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static boolean loaddialog(FileInfo info,ApplicationFrame frame,
   String dialogTitle,FileFilter filter)
 throws ApplicationDestroyedException
 {
  // Only SecurityException is caught and shown. Any other runtime exception, and
  // ApplicationDestroyedException from the dialogs, reach the caller.
  try {
   JFileChooser jfc=new JFileChooser();
   if (filter!=null) {jfc.addChoosableFileFilter(filter); jfc.setFileFilter(filter);}
   jfc.setDialogTitle(dialogTitle);
   // When the info already has a file, the chooser opens on that file's directory with it
   // preselected; otherwise it opens on the application's default data directory.
   if (info.getFile() != null) {
    jfc.setCurrentDirectory(FileInfo.getDir(info.getFile()));
    jfc.setSelectedFile(info.getFile());
   }
   else jfc.setCurrentDirectory(new File(info.getApplication().
     getDefaultDataDirectory()));
   // Cancel, close and error all return false, and info stays unchanged.
   if (jfc.showOpenDialog(frame)!=JFileChooser.APPROVE_OPTION) return false;
   File f=jfc.getSelectedFile();
   // The chooser can return a typed name that does not exist, so existence and readability are
   // checked here before info is changed.
   if (!f.exists()) {
    AppDialog.message(frame,info.getApplication().getName(),
      f.getPath()+" does not exist.",
	  JOptionPane.ERROR_MESSAGE,"Resume");
    return false;
   }
   if (!f.canRead()) {
    AppDialog.message(frame,info.getApplication().getName(),
      "Can't read "+f.getPath()+".",
	  JOptionPane.ERROR_MESSAGE,"Resume");
    return false;
   }
   // info is only updated after every check has passed, so a false return never leaves it pointing
   // at a new file.
   info.setFile(f);
   return true;
  }
  catch (SecurityException e) {AppDialog.showException(frame,e);}
  return false;
 }

 /** Lets the user choose a file to save to, and pops up a dialog if
   * the file can't be used or there is an exception.  An existing file is
   * only overwritten if the user agrees.
   * Note the TAL and PMON extensions are used -- if you want something
   * else, use your own dialog!
   * @param info The information about the file.
   * @param frame The frame to which the dialog should be attached.
   * @param dialogTitle The title of the dialog.
   * @return Whether or not a file was chosen.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static boolean savedialog(FileInfo info,ApplicationFrame frame,
   String dialogTitle)
 throws ApplicationDestroyedException
 {
  try {
   JFileChooser jfc=new JFileChooser();

   // The filter is preselected but the user can still switch filters, so the chosen file may have
   // any extension.
   ExampleFileFilter filter = new ExampleFileFilter();
   filter.addExtension("tal");
   filter.addExtension("pmon");
   filter.setDescription("TAL or PMON scenarios");
   jfc.addChoosableFileFilter(filter);
   jfc.setFileFilter(filter);

   jfc.setDialogTitle(dialogTitle);
   if (info.getFile() != null) {
    jfc.setCurrentDirectory(FileInfo.getDir(info.getFile()));
    jfc.setSelectedFile(info.getFile());
   }
   else	jfc.setCurrentDirectory(new File(info.getApplication().
    getDefaultDataDirectory()));
   if (jfc.showSaveDialog(frame)!=JFileChooser.APPROVE_OPTION) return false;
   File f=jfc.getSelectedFile();
   // A file that does not exist is accepted without a writability check, so a missing directory or
   // permission problem only shows up when the stream is opened.
   if (f.exists()) {
    if (!f.canWrite()) {
     AppDialog.message(frame,info.getApplication().getName(),
         "Can't write to '"+f.getPath()+"'.\nFile exists and is not writeable.",
         JOptionPane.ERROR_MESSAGE,"Resume");
     return false;
    }
    // Declining, or closing the question dialog, counts as refusing to overwrite, and the method
    // returns false.
    if (!AppDialog.ask(frame,info.getApplication().getName(),
         "File '"+f+"' already exists.  Overwrite it?","Overwrite",
         "Don't overwrite")) return false;
   }
   info.setFile(f);
   return true;
  }
  catch (SecurityException e) {AppDialog.showException(frame,e);}
  return false;
 }

 /** A version of FileInfo.instream that pops up a dialog if an exception
   * occurs.  Returns null if there is an exception.
   * @param info The information about the file.
   * @param frame The frame to which the dialog should be attached.
   * @return the InputStream, or null.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static InputStream instream(FileInfo info,ApplicationFrame frame)
 throws ApplicationDestroyedException
 {
  // FileNotFoundException is caught before IOException because it is a subclass; reversing the
  // catch order would not compile.
  try {return info.instream();}
  catch (FileNotFoundException e) {
   AppDialog.message(frame,"File not found","File not found: "+info.getFile().
    getPath(),JOptionPane.ERROR_MESSAGE,"Resume");
  }
  catch (IOException e) {AppDialog.showException(frame,e);}
  return null;
 }

 /** A version of FileInfo.outstream that pops up a dialog if an exception
   * occurs.  Returns null if there is an exception.
   * You have to close the result manually.
   * @param info The information about the file.
   * @param frame The frame to which the dialog should be attached.
   * @return the DataOutputStream, or null.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static DataOutputStream outstream(FileInfo info,ApplicationFrame frame)
 throws ApplicationDestroyedException
 {
  // A null return means the error has already been shown, so callers should just stop and not
  // report it again.
  try {return info.outstream();}
  catch (FileNotFoundException e) {
   AppDialog.message(frame,"File not found","File not found: "+info.getFile().
    getPath(),JOptionPane.ERROR_MESSAGE,"Resume");
  }
  catch (IOException e) {AppDialog.showException(frame,e);}
  return null;
 }

 /** A version of FileInfo.readObject that pops up a dialog if an
   * exception occurs.  Returns null if an exception occurs.
   * @param info The information about the file to load.
   * @param frame The frame to which the dialog should be attached.
   * @return The object read in, or null if an error occurred.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static Object readObject(FileInfo info,ApplicationFrame frame)
 throws ApplicationDestroyedException
 {
  // The specific catches all do the same thing as the IOException catch; they are kept as separate
  // clauses only for clarity.
  try {return info.readObject();}
  catch (FileNotFoundException e) {AppDialog.showException(frame,e);}
  catch (InvalidClassException e) {AppDialog.showException(frame,e);}
  catch (IOException e) {AppDialog.showException(frame,e);}
  catch (ClassNotFoundException e) {AppDialog.showException(frame,e);}
  return null;
 }

 /** A version of readlines that pops up a dialog if an exception occurs.
   * Returns null if an exception occurs.
   * @param file The file to read.
   * @param frame The frame to which the dialog should be attached.
   * @return The string read in or null if an error occurred.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static String readlines(TextFile file,ApplicationFrame frame)
 throws ApplicationDestroyedException
 {
  try {return file.readlines();}
  catch (IOException e) {AppDialog.showException(frame,e);}
  return null;
 }

 /** A version of writelines that pops up a dialog if an exception occurs.
   * Returns false if an exception occurs.
   * @param file The file to write.
   * @param frame The frame to which the dialog should be attached.
   * @param s The string to write to the file.
   * @return Whether or not writing was successful.
   * @exception ApplicationDestroyedException If the application is dead, and
   *            the dialog has to be removed.
   */
 public static boolean writelines(TextFile file,ApplicationFrame frame,
   String s)
 throws ApplicationDestroyedException
 {
  try {file.writelines(s); return true;}
  catch (IOException e) {AppDialog.showException(frame,e);}
  return false;
 }
}
