/*
 * Loads the raw bytes of a class file by name from a colon-separated classpath of directories and
 * zip archives. The constructor builds one finder per entry, in classpath order; findClass turns
 * dots into slashes and asks each finder in turn, returning the first non-null result, so earlier
 * entries shadow later ones. Directory finders read the file directly, while zip finders scan
 * their archive once at construction, remember where each .class entry starts, and later reopen
 * the archive at that offset to read just that one entry.
 */
package util.java;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import util.ProgramError;

/** Finds a class on the classpath.
 */
public class ClassFinder {

	/** Turn a java class name to something that can by used to find the classfile.
	 */
	public static String slashify(String name) {
		// Names without a dot are returned unchanged; otherwise, for example, "java.lang.Object"
		// becomes "java/lang/Object".
		if(name.indexOf('.')<0) return name;
		StringBuffer sb=new StringBuffer();
		int length = name.length();
		for(int i=0; i<length; i++) {
			char ch=name.charAt(i);
			if (ch == '.') {
				ch = '/';
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/** Find a class, or return null if we can't find it.
	 * The name argument should be the name of the class, using dots,
	 * such as "java.lang.Object".
	 */
	public byte[] findClass(String name)
		throws IOException {
		name=slashify(name);
		for (int i = 0; i < finders.length; i++) {
			byte[] def=finders[i].findClass(name);
			if (def!=null) { return def; }
		}
		return null;
	}

	public ClassFinder(String classpath)
		throws IOException {
		// StringTokenizer drops empty pieces, so "a::b" yields two entries, while an empty string
		// yields none and is rejected below.
		StringTokenizer st=new StringTokenizer(classpath, ":");
		int len=st.countTokens();
		if (len==0) { throw new IOException("Empty classpath"); }
		finders=new Finder[len];
		for(int i=0; i<len; i++) {
			String entry=st.nextToken();
			File file=new File(entry);
			if (file.isDirectory()) { finders[i]=new DirFinder(entry); }
			else if (file.isFile()) { finders[i]=new ZipFinder(entry); }
			else {
				throw new IOException("Classpath entry is neither directory nor file: "+entry);
			}
		}
	}

	private final Finder	finders[];

	private abstract class Finder extends Object {
		public abstract byte[] findClass(String name)
			throws IOException;
	}

	private class DirFinder extends Finder {
		final String dirname;

		public byte[] findClass(String name)
			throws IOException {
			File file=new File(dirname, name+".class");
			FileInputStream fp;
			try { fp=new  FileInputStream(file); }
			catch(FileNotFoundException enf) { return null; }
			try {
				// The whole file goes into one array sized from its length; the loop is needed
				// because a single read may return fewer bytes than asked, and running out early
				// raises EOFException.
				int len=(int)file.length();
				byte def[]=new byte[len];
				int pos=0;
				while(pos<len) {
					int l=fp.read(def, pos, len-pos);
					if (l<0) { throw new EOFException(); }
					pos+=l;
				}

				return def;
			} finally { fp.close(); }
		}

		public DirFinder(String dirname) {
			this.dirname=dirname;
		}
	}

	private class ZipFinder extends Finder {
		private final String zipname;
		private final HashMap zipmap;

		public byte[] findClass(String name)
			throws IOException {
			Integer offset=(Integer)zipmap.get(name);
			// Names not indexed at construction return null without opening the archive.
			if (offset==null) { return null; }
			File file=new File(zipname);
			FileInputStream fp;
			try { fp=new FileInputStream(file); }
			catch(FileNotFoundException enf) { return null; }
			// Moves the stream to the entry's local header, so getNextEntry below reads exactly
			// that entry.
			fp.skip(offset.intValue());
			ZipInputStream zip=new ZipInputStream(fp);
			try {
				ZipEntry entry=zip.getNextEntry();
				int len=(int)entry.getSize();
				if (entry.getSize()<0) { throw new ProgramError("File size of "+entry.getName()+" is "+entry.getSize()+"/"+entry.getCompressedSize()); }
				byte def[]=new byte[len];
				int pos=0;
				while(pos<len) {
					int l=zip.read(def, pos, len-pos);
					if (l<0) { throw new EOFException(); }
					pos+=l;
				}
				zip.closeEntry();
				return def;
			} finally {
				zip.close();
				fp.close();
			}
		}

		public ZipFinder(String zipname)
			throws IOException {
			super();
			this.zipname=zipname;
			zipmap=new HashMap();
			File file=new File(zipname);
			// OffsetFileInputStream tracks how many bytes the zip stream has pulled, which gives the
			// start offset of each entry. The zip stream is fed one byte per read so that it never
			// reads ahead past the current entry.
			OffsetFileInputStream fp=new OffsetFileInputStream(file);
			try {
				ZipInputStream zip=new ZipInputStream(new FilterInputStream(fp) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 1));
					}
				});
				do {
					// Taken before getNextEntry, so it is the offset of the entry's header.
					int offset=fp.offset();
					ZipEntry entry=zip.getNextEntry();
					if (entry==null) { break; }
					String name=entry.getName();
					if (name.endsWith(".class")) {
						if (entry.getSize()<0) { throw new ProgramError("File size of "+entry.getName()+" is "+entry.getSize()+"/"+entry.getCompressedSize()); }
						// Drops the six-character ".class" suffix so keys match slashified names
						// such as "java/lang/Object".
						name=name.substring(0, name.length()-6);
						zipmap.put(name, new Integer(offset));
					}
					zip.closeEntry();
				} while(true);
			} finally {
				fp.close();
			}
		}
	}
}
