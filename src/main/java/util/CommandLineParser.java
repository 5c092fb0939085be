/*
 * Parses a String[] of command-line arguments against options registered beforehand through the
 * add methods, each of which appends an option object with up to two names and a default to one
 * shared list. parse matches each argument by name or, failing that, hands it to the earliest
 * unfilled option whose first name is null, storing the value on that option object. The get
 * methods then read values back by either name. Registration must therefore come before parse, and
 * both parse and the getters depend on the list's registration order.
 */
package util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.container.ArrayString;

public class CommandLineParser {
    
    /**
     * Order matters here: lookups return the first option carrying a name, and positional
     * arguments go to the earliest unfilled anonymous option.
     */
    final List options = new ArrayList();
    
    /**
     * Base of the four option kinds; filled records that parse has already given the option a
     * value, so a second occurrence is rejected.
     */
    class Option {
        final String name1, name2;
        boolean filled;
        public Option (String name1, String name2) {
            this.name1 = name1;
            this.name2 = name2;
            filled = false;
        }
    }
    
    class IntegerOption extends Option {
        int value;
        final int defvalue;
        public IntegerOption (String name1, String name2, int defvalue) {
            super(name1, name2);
            this.value = defvalue;
            this.defvalue = defvalue;
        }
    }
        
    class StringOption extends Option {
        String value;
        final String defvalue;
        public StringOption (String name1, String name2, String defvalue) {
            super(name1, name2);
            this.value = defvalue;
            this.defvalue = defvalue;
        }
    }

    /**
     * Collects every argument from its position to the end of the array; it starts empty and has
     * no default.
     */
    class RestStringOption extends Option {
        ArrayString value = new ArrayString();
        public RestStringOption (String name1, String name2) {
            super(name1, name2);
        }
    }

    /**
     * Takes no argument: parse flips value away from its default, so a default of true becomes
     * false when the option is given.
     */
    class BooleanOption extends Option {
        boolean value;
        final boolean defvalue;
        public BooleanOption (String name1, String name2, boolean defvalue) {
            super(name1, name2);
            this.value = defvalue;
            this.defvalue = defvalue;
        }
    }
        
    public void addint (String name1, String name2, int defvalue)
    { options.add(new IntegerOption(name1, name2, defvalue)); }
    public void addstr (String name1, String name2, String defvalue)
    { options.add(new StringOption(name1, name2, defvalue)); }
    public void addbool (String name1, String name2, boolean defvalue)
    { options.add(new BooleanOption(name1, name2, defvalue)); }
    public void addreststr (String name1, String name2)
    { options.add(new RestStringOption(name1, name2)); }


   /**
    * Stops at the first option in registration order with either name equal to name. A match of
    * another kind throws instead of moving on to a later option with the same name, and an unknown
    * name also throws. The other three getters work the same way.
    */
   public int getint(String name) {
        Iterator iterator = options.iterator();
        while (true) {
            if (!(iterator.hasNext()))
                throw new IllegalArgumentException(new StringBuffer().append("Not an option: ").append(name).toString());
            Option option = (Option) iterator.next();
            if (name.equals(option.name1) || name.equals(option.name2)) {
                if (option instanceof IntegerOption)
                    return ((IntegerOption) option).value;
                throw new IllegalArgumentException(new StringBuffer().append("Not an integer option: ").append(name).toString());
            }
        }
    }

    public boolean getbool(String name) {
        Iterator iterator = options.iterator();
        while (true) {
            if (!(iterator.hasNext()))
                throw new IllegalArgumentException(new StringBuffer().append("Not an option: ").append(name).toString());
            Option option = (Option) iterator.next();
            if (name.equals(option.name1) || name.equals(option.name2)) {
                if (option instanceof BooleanOption)
                    return ((BooleanOption) option).value;
                throw new IllegalArgumentException(new StringBuffer().append("Not a boolean option: ").append(name).toString());
            }
        }
    }

    public String getstr(String name) {
        Iterator iterator = options.iterator();
        while (true) {
            if (!(iterator.hasNext()))
                throw new IllegalArgumentException(new StringBuffer().append("Not an option: ").append(name).toString());
            Option option = (Option) iterator.next();
            if (name.equals(option.name1) || name.equals(option.name2)) {
                if (option instanceof StringOption)
                    return ((StringOption) option).value;
                throw new IllegalArgumentException(new StringBuffer().append("Not a string option: ").append(name).toString());
            }
        }
    }
 
   public ArrayString getreststr(String name) {
        Iterator iterator = options.iterator();
        while (true) {
            if (!(iterator.hasNext()))
                throw new IllegalArgumentException(new StringBuffer().append("Not an option: ").append(name).toString());
            Option option = (Option) iterator.next();
            if (name.equals(option.name1) || name.equals(option.name2)) {
                if (option instanceof RestStringOption)
                    return ((RestStringOption) option).value;
                throw new IllegalArgumentException(new StringBuffer().append("Not a rest string option: ").append(name).toString());
            }
        } 
    }   
        
        
    /**
     * Returns the first option with a matching name, or null; a null name never matches, since
     * equals with a null argument yields false.
     */
    protected Option findOption(String string) { 
        for (Iterator iterator = options.iterator(); iterator.hasNext();) {
            Option option = (Option)iterator.next();
            if (string.equals(option.name1) || string.equals(option.name2))
                return option;
        }
        return null;
    }
    
    /**
     * An option counts as anonymous only when its first name is null; the second name plays no
     * part here.
     */
    protected Option findUnfilled() {
        for (Iterator iterator = options.iterator(); iterator.hasNext();) {
            Option option = (Option)iterator.next();
            if (option.name1 == null && !option.filled)
                return option;
        }
        return null;
    }
    
    /**
     * Example with addstr("-o", "--out", "a.out") and addreststr(null, "files"): for {"-o", "x",
     * "f1", "f2"}, "-o" matches by name, so i moves to "x" and that becomes the value. "f1"
     * matches no name, so the anonymous rest option takes "f1" and "f2".
     */
    public void parse(String[] arguments) {
        for (int i = 0; i < arguments.length; i++) {
            String s = arguments[i];
            Option option = findOption(s);
            boolean positional = option == null;
            if (positional) {
                option = findUnfilled();
                if (option == null)
                    throw new IllegalArgumentException(new StringBuffer().append("'").append(s).append("': " + "No option with that name and no unset anonymous options").toString());
            }
            // Only a named match can trigger this, because findUnfilled already skips filled
            // options.
            if (option.filled)
                throw new IllegalArgumentException(new StringBuffer().append("'").append(s).append("': " + "Option already set").toString());
            if (option instanceof StringOption) {
                // A named option consumes the following argument as its value, while a positional
                // one uses the current argument itself.
                if (!(positional))
                    i++;
                if (i >= arguments.length)
                    throw new IllegalArgumentException(new StringBuffer().append("'").append(s).append("': " + "Option needs an argument").toString());
                option.filled = true;
                ((StringOption) option).value = arguments[i];
            }
            else if (option instanceof IntegerOption) {
                if (!(positional))
                    i++;
                if (i >= arguments.length)
                    throw new IllegalArgumentException(new StringBuffer().append("'").append(s).append("': " + "Option needs an argument").toString());
                // Integer.parseInt throws NumberFormatException on a non-numeric value, after
                // filled has already been set.
                option.filled = true;
                ((IntegerOption) option).value = Integer.parseInt(arguments[i]);
            }
            else if (option instanceof BooleanOption) {
                option.filled = true;
                ((BooleanOption) option).value = !((BooleanOption) option).value;
            }
            else if (option instanceof RestStringOption) {
                if (!(positional))
                    i++;
                if (i >= arguments.length)
                    throw new IllegalArgumentException(new StringBuffer().append("'").append(s).append("': " + "Option needs an argument").toString());
                option.filled = true;
                // Takes everything up to the end of the array, including arguments that would
                // otherwise match option names.
                while (i < arguments.length) 
                    ((RestStringOption) option).value.add(arguments[i++]);              
                // Steps back one so that the loop's i++ leaves i at arguments.length and ends the
                // loop; in the example, i reaches 4, drops to 3, and the increment returns it to
                // 4.
                i--;
            }
        }
    }
}
