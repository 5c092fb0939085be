package logic.base;

public class TexTools {

    public static String italics(String s) {
        // The text is quoted first, so underscores inside the italics stay literal.
        return "\\textit{" + TexTools.quote(s) + "}";
    }

    /**
     * Escapes each underscore for TeX, for example "a_b" becomes "a\_b". A string with no
     * underscore is returned as the same object.
     */
    public static String quote(String s) {
        // quickskim the string; if it contains no underscore return it
        if (s.indexOf('_') < 0) return s;
        // otherwise build up a new copy
        final int length= s.length();
        final StringBuffer buf= new StringBuffer();
        for (int i= 0;i < length;i++) {
            final char c= s.charAt(i);
            switch (c) {
            case '_':
                buf.append("\\_");
                break;

            default:
                buf.append(c);
            }
        }
        return buf.toString();
    }

    public static void comma(StringBuffer sb) {
        sb.append(", ");
    }

    /**
     * transmit the main body of an identifier, following the convention of
     * making any contiguous string of digits at the end of a word into a
     * subscript
     */
    public static void appendLettersDigitsPrimeTex(String identifier,
            StringBuffer sb) {

        // if identifier ends in a prime, make just that part subscripted
        if (identifier.substring(identifier.length() - 1).equals("'")) {
            // The prime is split off before the letters-then-digits test. An empty identifier
            // throws earlier, because length() - 1 is -1.
            String unprimed= identifier.substring(0, identifier.length() - 1);
            int pos= limitLettersDigits(unprimed);
            if (pos < 0) sb.append(italics(unprimed)).append("'");
            else {
                // For example "x12'" gives \textit{x}'_{12}, while "x1a'" gives \textit{x1a}'.
                sb.append(italics(unprimed.substring(0, pos))).append("'_{")
                        .append(unprimed.substring(pos)).append("}");
            }
        } else { // main body of a word, not including a prime
            int pos= limitLettersDigits(identifier);

            if (pos < 0) sb.append(italics(identifier));
            else {
                // For example "x12" gives \textit{x}_{12}, "ab" gives \textit{ab}, and "1x" is
                // italicised whole.
                sb.append(italics(identifier.substring(0, pos))).append("_{")
                        .append(identifier.substring(pos)).append("}");
            }
        }
    }

    // find an initial string of one or more letters, followed by a string of
    // one or more digits terminating the name. Returning a minus value means
    // that this pattern was not found; otherwise, return the index of the
    // splitting point.
    private static int limitLettersDigits(String s) {
        // Returns where the letters end only if the whole string is letters followed by digits.
        // For example "ab12" gives 2, while "ab", "12", "a1b" and "x" give -1.
        final int length= s.length();
        if (length < 2) return -1;
        // we have at least two characters
        // look at the first character
        int pos= 0;
        char c;
        for (;pos < length;pos++) {
            c= s.charAt(pos);
            if (!Character.isLetter(c)) break;
        }
        // now pos is the index of the first non-letter,
        // or we reached the end of the string
        if (pos == 0 || pos==length) return -1;
        // we have a non-empty initial string of letters
        int letters= pos;
        // look further for one or more digits
        for (;pos < length;pos++) {
            c= s.charAt(pos);
            if (!Character.isDigit(c)) break;
        }
        if (pos == length)
            return letters; // a string of letters followed by digits
        return -1; // contains something other than digits after the letters
    }

    /**
     * build the main body of an identifier, following the convention of
     * making any contiguous string of digits at the end of a word into a
     * subscript
     */

    public static String getLettersDigitsPrimeUnicode(String identifier) {
        StringBuffer sb= new StringBuffer();

        // if identifier ends in a prime, make just that part subscripted
        if (identifier.substring(identifier.length() - 1).equals("'")) {
            String unprimed= identifier.substring(0, identifier.length() - 1);
            int pos= limitLettersDigits(unprimed);
            // U+2032 is the prime sign. With no digit suffix, the prime simply follows the text.
            if (pos < 0) sb.append(unprimed).append("\u2032");
            else {
                sb.append(unprimed.substring(0, pos)).append("\u2032");
                for (int k= pos;k < unprimed.length();k++) {
                    // U+2080 is subscript zero, so digit '3' becomes U+2083. For example "x12'"
                    // gives "x′₁₂".
                    sb.append((char)(0x2080 + unprimed.charAt(k) - '0'));
                }

            }
        } else { // main body of a word, not including a prime
            int pos= limitLettersDigits(identifier);

            if (pos < 0) sb.append(identifier);
            else {
                sb.append(identifier.substring(0, pos));
                for (int k= pos;k < identifier.length();k++) {
                    // For example "x12" gives "x₁₂".
                    sb.append((char)(0x2080 + identifier.charAt(k) - '0'));
                }
            }
        }
        String result= sb.toString();
        if (result.equals(identifier)) return identifier; // neat to retain
        // same string
        return result;
    }

}
