package util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/** A file filter for file choosers: it accepts directories and the files
  * whose name ends in one of the added extensions (case-insensitive).
  */
public class ExampleFileFilter extends FileFilter
{
 private final List<String> extensions = new ArrayList<String>();
 private String description;

 /** Adds an extension without its dot, e.g. "tal". */
 public void addExtension(String extension)
 {
  // Stored in lower case so that accept can compare case-insensitively.
  extensions.add(extension.toLowerCase());
 }

 /** Sets the text shown before the list of extensions. */
 public void setDescription(String description)
 {
  this.description = description;
 }

 public boolean accept(File f)
 {
  if (f.isDirectory()) return true;
  String name = f.getName();
  int dot = name.lastIndexOf('.');
  // Only the text after the last dot counts: "a.tar.gz" is tested as "gz", and a name without a
  // dot is rejected.
  return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
 }

 public String getDescription()
 {
  // With description "TAL files" and extensions tal and txt, this gives "TAL files (*.tal,
  // *.txt)".
  StringBuffer buf = new StringBuffer(description == null ? "" : description);
  buf.append(" (");
  for (int i = 0; i < extensions.size(); i++) {
   if (i != 0) buf.append(", ");
   buf.append("*.").append(extensions.get(i));
  }
  return buf.append(")").toString();
 }
}
