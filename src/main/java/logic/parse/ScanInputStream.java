package logic.parse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The input of a LogicParser: scenario text as UTF-8 bytes. A null buffer (a file that could not
 * be read) is read as empty text.
 */
public class ScanInputStream extends ByteArrayInputStream {

    public ScanInputStream(byte[] bytes) {
        // A null buffer becomes an empty one, so reading it gives end of input at once.
        super(bytes == null ? new byte[0] : bytes);
    }

    public ScanInputStream(String text) {
        // Non-ASCII characters become two or more bytes.
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
