/*
 * Circular keeps objects in an array used either first-in-first-out or last-in-first-out, chosen
 * once in the constructor. In queue mode, pop reads at pointer and advances it modulo allocsize,
 * while add writes at (pointer + size) modulo allocsize, so the contents wrap around the array
 * end. Stack mode never moves pointer, so add and pop both work at index size. A full array is
 * replaced by a larger one with the contents unwrapped to start at index 0.
 */
package util;

/**
 * A circular array-based stack or queue.
 *
 */
public final class Circular {

    // Structure
    private Object[] arr = new Object[128];
    private int allocsize = 128;
    private int size = 0;
    /**
     * Index of the oldest element in queue mode; stack mode leaves it at 0.
     */
    private int pointer = 0;
    private final boolean queue;

    /**
     * Adds an object to a queue or stack.
     *
     *
     */
    public void add(Object object) {
        // Growth happens before the write whenever every slot is taken.
        if (size == allocsize) { // realloc
            Object[] newarr = new Object[allocsize + 128];
            if (pointer == 0) { // simple case
                System.arraycopy(arr, 0, newarr, 0, allocsize);
            } else { // unwrap the circular contents to the front
                // Example: allocsize 128 and pointer 100 move slots 100..127 to 0..27 and slots
                // 0..99 to 28..127, keeping queue order.
                System.arraycopy(arr, pointer, newarr, 0, allocsize - pointer);
                System.arraycopy(arr, 0, newarr, allocsize - pointer, pointer);
                pointer = 0;
            }
            arr = newarr;
            allocsize += 64;
        }
        // Example: pointer 120, size 10, allocsize 128 writes at slot 2.
        arr[(pointer + size) % allocsize] = object;
        size++;
    }

    /**
     * Returns the size of the queue or stack.
     *
     *
     */
    public int size() {
        return size;
    }

    /**
     * Stringifies the queue or stack.
     *
     *
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(queue ? "Queue<" : "Stack<");
        // An unwrapped run prints in one loop; a wrapped one prints from pointer to the array end,
        // then from 0.
        if (pointer + size <= allocsize) {
            for (int i = pointer; i < pointer + size; i++) {
                if (i != pointer) {
                    buf.append(", ");
                }
                buf.append(arr[i]);
            }
        } else {
            for (int i = pointer; i < allocsize; i++) {
                if (i != pointer) {
                    buf.append(", ");
                }
                buf.append(arr[i]);
            }
            for (int i = 0; i <= (pointer + size - 1) % allocsize; i++) {
                buf.append(", ");
                buf.append(arr[i]);
            }
        }
        buf.append(">");
        return buf.toString();
    }

    /**
     * Removes the first (queue)/last (stack) object from a nonempty queue/stack.
     *
     */
    public Object pop() {
        // Callers must ensure the structure is nonempty; size is not checked.
        if (queue) {
            Object returnobject = arr[pointer];
            // Clearing the slot drops the array's reference to the popped object.
            arr[pointer] = null;
            pointer = (pointer + 1) % allocsize;
            size--;
            return returnobject;
        } else { // stack
            // The stack top sits at size - 1 because stack mode keeps pointer at 0.
            size--;
            Object returnobject = arr[size];
            arr[size] = null;
            return returnobject;
        }
    }

    /**
     * Peeks at the first (queue)/last (stack) object without removing it.
     *
     */
    public Object peek() {
        if (queue) {
            return arr[pointer];
        } else { // stack
            return arr[size - 1];
        }
    }

    /**
     * Test
     *
     */
    public static void main(String[] args) {
        Circular queue = new Circular(true);
        // 200 adds force growth past 128 slots, and the later pops and adds make the queue wrap.
        for (int i = 0; i < 200; i++) {
            queue.add(new Integer(i));
        }
        for (int i = 0; i < 100; i++) {
            System.out.print(queue.pop() + "\t");
        }
        for (int i = 0; i < 100; i++) {
            queue.add(new Integer(i));
        }
        for (int i = 0; i < 200; i++) {
            System.out.print(queue.pop() + "\t");
        }
        System.out.println();
        Circular stack = new Circular(false);
        for (int i = 0; i < 200; i++) {
            stack.add(new Integer(i));
        }
        for (int i = 0; i < 100; i++) {
            System.out.print(stack.pop() + "\t");
        }
        for (int i = 0; i < 100; i++) {
            stack.add(new Integer(i));
        }
        for (int i = 0; i < 200; i++) {
            System.out.print(stack.pop() + "\t");
        }
        System.out.println();
    }

    /**
     * true selects queue behaviour, false stack behaviour.
     */
    public Circular(boolean x) {
        queue = x;
    }
}
