/*
 * Writes a TestSer(5) with Java serialisation into target/testser/testser.dat. It then runs
 * TestSer's main in a child JVM whose working directory is that folder, and expects the output "5"
 * and "17". readAll here also reads the child output for CrossRefTest.
 */
package util.java;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** TestSer's main reads testser.dat from the working directory. */
public class TestSerTest {

    @Test
    public void mainPrintsTheSerialisedValueAndTheTransientConstant() throws Exception {
        File dir = new File("target/testser");
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(dir, "testser.dat")))) {
            out.writeObject(new TestSer(5));
        }
        // The class path is made absolute because the child's working directory is changed to dir.
        ProcessBuilder pb = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", new File("target/classes").getAbsolutePath(), "util.java.TestSer");
        pb.directory(dir);
        // stderr is merged into stdout, so any error text from the child makes the output
        // comparison fail and shows in the message.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String output = new String(readAll(p.getInputStream()));
        assertEquals(0, p.waitFor());
        // Carriage returns are dropped so the comparison also holds where println writes "\r\n".
        assertEquals("5\n17\n", output.replace("\r", ""));
    }

    /**
     * read blocks until at least one byte is ready, so with a 4096-byte buffer it never returns 0.
     * The loop ends at -1, when the stream reaches its end.
     */
    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
