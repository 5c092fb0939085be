package util.java;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Reads a serialised instance of itself from testser.dat
 * and prints its values.
 */
public class TestSer implements Serializable
  {
    /**
     * Test is deserialization
     */
    public static void main(String[] args) throws java.io.IOException
      {
	// The file is opened relative to the current working directory.
	ObjectInputStream input = new ObjectInputStream(
	  new FileInputStream("testser.dat") );
	try {
	    // The cast throws ClassCastException if the stream holds an object of another type.
	    TestSer ts = (TestSer)input.readObject();
	    System.out.println(ts.xyzzy);
	    // trans is final with a constant initialiser, so this prints 17 even though transient
	    // fields are not written to the stream.
	    System.out.println(ts.trans);
	    }
	catch (ClassNotFoundException e) {
	    System.err.println("Class not found: "+e);
	    System.exit(1);
	    }
	input.close();
      }

    /**
     * The value
     */
    private int xyzzy = 42;

    /**
     * A transient value
     */
    private transient final int trans = 17;

    /**
     * Create
     */
    public TestSer(int value)
      {
	this.xyzzy = value;
      }
  }
