package util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import util.application.Application;

/** TextFile ist ein FileInfo-Unterobjekt, das zeichenweise gelesen und geschrieben werden kann.
 */
public class TextFile extends FileInfo {

  /** wird fuer den Debugger verwendet */
  public String toString() {
    // Guards the debugger view against an unset file.
    if (file == null) return "TextFile[null]";
    return "TextFile["+file.getPath()+","+file.getName()+","+file.getAbsolutePath()+","+FileInfo.getDir(file)+"]";
  }

  /** Liest alle Zeilen der Eingabe ein, gibt sie als String zurueck. Setzt eine existierende Datei voraus.
    * @throws IOException bei Fehler
    */
  public String readlines() throws IOException {
    // Fails when the file does not exist, as the contract above requires.
    InputStream in = instream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    StringBuffer out = new StringBuffer();
    try {
      // Every line gets a trailing newline, so "a" without a final break comes back as "a\n"; line
      // endings are normalised.
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        out.append(line).append("\n");
    }
    finally {reader.close();}
    return out.toString();
  }

  /** Schreibt alle Zeilen in die Ausgabe.
    * @throws IOException bei Fehler
    */
  public void writelines(String lines) throws IOException {
    // The output stream is always closed, even if writing fails.
    DataOutputStream out = outstream();
    try {
      // The text is encoded as UTF-8, matching readlines.
      out.write(lines.getBytes("UTF-8"));
    }
    finally {out.close();}
  }

  public TextFile(Application app) {super(app);}

  /** Erzeugt ein FileInfo mit identischem Inhalt. */
  public TextFile(TextFile fi) {super(fi);}

  public TextFile(Application app,File dir) {super(app,dir);}

  /** Leitet ein Objekt im Unterverzeichnis name ab. */
  public TextFile(TextFile dir,String name) {super(dir,name);}

}
