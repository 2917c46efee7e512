package stringutil;

/**
 * Small string helper: tells whether a text is missing or holds only whitespace.
 */
public class BlankChecker {

    /** Returns true when the text is null, or empty once leading and trailing spaces are trimmed. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
