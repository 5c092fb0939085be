/*
 * Runs the mains and text output of Circular and checks them. run() sends System.out to a byte
 * buffer while a main runs, then puts the old stream back. The first test builds the two expected
 * tab-separated lines of Circular.main. The second checks Circular.toString on queues after many
 * adds and pops.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The small mains of util: Circular's self-test and the queue/stack text. */
public class UtilProgramsTest {

    /**
     * Restores System.out in finally, so a main that throws still leaves later tests printing to
     * the console; the captured bytes are decoded with the platform charset.
     */
    static String run(Runnable main) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    @Test
    public void circularMainPrintsQueueAndStackOrder() {
        // lines[0] is the queue order and lines[1] the stack order; a trailing line, if any, is
        // ignored.
        String[] lines = run(() -> Circular.main(new String[0])).split("\n");
        StringBuilder queue = new StringBuilder(), stack = new StringBuilder();
        // Every number, the last included, is followed by a tab, so the expected lines end with a
        // tab.
        for (int i = 0; i < 200; i++) queue.append(i).append('\t');
        for (int i = 0; i < 100; i++) queue.append(i).append('\t');
        for (int i = 199; i >= 100; i--) stack.append(i).append('\t');
        for (int i = 99; i >= 0; i--) stack.append(i).append('\t');
        for (int i = 99; i >= 0; i--) stack.append(i).append('\t');
        assertEquals(queue.toString(), lines[0]);
        assertEquals(stack.toString(), lines[1]);
    }

    @Test
    public void circularToStringAfterWrapKeepsSeparators() {
        // 130 adds and 126 pops leave 126..129; 70 more adds and 70 more pops leave 196..199.
        Circular queue = new Circular(true);
        for (int i = 0; i < 130; i++) queue.add(Integer.valueOf(i));
        for (int i = 0; i < 126; i++) queue.pop();
        for (int i = 130; i < 200; i++) queue.add(Integer.valueOf(i));
        for (int i = 126; i < 196; i++) queue.pop();
        assertEquals("Queue<196, 197, 198, 199>", queue.toString());
        // 128 adds and 126 pops leave 126 and 127; two more adds must come after them in order,
        // with ", " between elements.
        Circular wrapped = new Circular(true);
        for (int i = 0; i < 128; i++) wrapped.add(Integer.valueOf(i));
        for (int i = 0; i < 126; i++) wrapped.pop();
        wrapped.add(Integer.valueOf(128));
        wrapped.add(Integer.valueOf(129));
        assertEquals("Queue<126, 127, 128, 129>", wrapped.toString());
    }
}
