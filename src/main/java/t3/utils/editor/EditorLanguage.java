package t3.utils.editor;

import java.util.Set;

/**
 * Syntax of a code editor: the words it highlights as keywords (strings and numbers are always
 * highlighted).
 */
public enum EditorLanguage {

    /** JSON with mongo shell literals such as ObjectId("..."). */
    JAVA_JSON(Set.of("true", "false", "null", "new", "ObjectId", "ISODate", "Date", "NumberInt", "NumberLong",
            "NumberDecimal", "Timestamp", "BinData", "UUID", "RegExp", "MinKey", "MaxKey", "undefined")),

    /** JavaScript, for stored functions. */
    JAVASCRIPT(Set.of("function", "return", "var", "let", "const", "if", "else", "for", "while", "do", "break",
            "continue", "new", "this", "typeof", "true", "false", "null", "undefined", "db"));

    private final Set<String> keywords;

    /**
     * Set.of throws on a repeated word, which fails enum initialisation. Matching is exact and
     * case-sensitive, so "True" is not a keyword.
     */
    EditorLanguage(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }
}
