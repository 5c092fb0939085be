package util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

import util.application.Application;

/** Holds a file (a {@link File File}) together with its application,
  * and provides a modicum of convenience functions.
  */

public class FileInfo implements Serializable {
    protected final Application app;
    protected File file;
    public String toString() {
        if (file == null) return "FileInfo[null]";
        return new StringBuffer().append("FileInfo[").append(file.getPath()).append(",").append(file.getName()).append(",").append(file.getAbsolutePath()).append(",").append(getDir(file)).append("]").toString();
    }
    /** @return the basename (without directory part), for display.
      */
    public String name() {
        if (file == null) {
            return "(unnamed)";
        } else {
            return file.getName();
        }
    }
    /** @return the directory part of f */
    public static File getDir(File f) {
        // A null file maps to the current directory. A path whose only separator is at position 0,
        // such as "/a", gives null.
        if (f == null) return new File(".");
        try {
            // If the check is denied, the path is split as for a plain file.
            if (f.isDirectory()) return f; // a directory is its own directory
        } catch (SecurityException ex) {}
        String s = f.getAbsolutePath();
        int sep = s.lastIndexOf(File.separatorChar);
        if (sep <= 0)
            return null;
        else
            return new File(s.substring(0,sep));
    }
    /** @return a stream for reading the file */
    public InputStream instream() throws IOException { 
        if (file == null)
            throw new IOException("No file has been selected.");
        else 
            return new FileInputStream(file);
    }
    /** @return a stream for writing the file */
    public DataOutputStream outstream() throws IOException {
        // Unlike instream, a null file raises an unchecked exception here. Output is buffered, so
        // data reaches the file only on flush or close.
        if (file == null)  // tried to outstream a null file!
            throw new NullPointerException("Tried to get an output stream for a null file");
       return  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }
    /** @return the application */
    public Application getApplication() { return app; }
    public File getFile() { return file; }
    public void setFile(File f) { file = f; }
    /** Reads a serialized object from the file.
      */
    public Object readObject() throws IOException, ClassNotFoundException {
        // The stream is closed even when reading fails.
        ObjectInputStream ois = new ObjectInputStream(instream());
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    /** Creates a FileInfo with no file. */
    public FileInfo(Application app) {
        this.app = app;
        file = null;
    }
    /** Same as FileInfo(fi.app, fi.file). */
    public FileInfo(FileInfo fi) {
        this.app = fi.app;
        this.file = fi.file;
    }
    /** The file may be null.
      */
    public FileInfo (Application app, File file) {
        this.app = app;
        this.file = file;
    }
    /** Creates a FileInfo like the argument but with the file extension replaced by f. */
    public FileInfo (FileInfo fi, String f) {
        this.app = fi.app;
        if (fi.file==null)
            file = new File(fi.app.getDefaultDataDirectory(),"unnamed." + f);
        else {
            String l = fi.file.getName();
            int j = l.lastIndexOf('.');
            if (j<0)
                file = new File(getDir(fi.file),l + "." + f);
            else 
                file = new File(getDir(fi.file),l.substring(0,j+1) + f);
        }
    }
}
