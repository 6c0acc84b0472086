package t3.utils;

public final class Pluralizer {

    /** The word with an "s" unless the count is 1 (" unit", 3 gives " units"). */
    public static String pluralize(String word, int count) {
        // Zero and negative counts take the plural: 0 gives "units".
        return count == 1 ? word : word + "s";
    }

    /** "3 sources", "1 source". */
    public static String countOf(int n, String noun) {
        return n + " " + pluralize(noun, n);
    }
}
