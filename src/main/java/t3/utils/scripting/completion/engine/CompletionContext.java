package t3.utils.scripting.completion.engine;

import java.util.List;

/**
 * What the engine found at the cursor: the typed prefix, the offset in the code where it ends, the
 * whole token at the cursor (prefix plus the name characters after it) and the proposed elements.
 */
public class CompletionContext {
	private final String prefix;
	/**
	 * The cursor offset given to createContext.
	 */
	private final int prefixOffset;
	/**
	 * E.g. typing "fi" inside "find" gives prefix "fi" and code "find".
	 */
	private final String code;
	private final List<CompletionElement> elements;
	private final boolean stripsFunctionArguments;

	public CompletionContext(String prefix, int prefixOffset, String code, List<CompletionElement> elements, boolean stripsFunctionArguments) {
		this.prefix = prefix;
		this.prefixOffset = prefixOffset;
		this.code = code;
		// The list is kept as given, not copied.
		this.elements = elements;
		this.stripsFunctionArguments = stripsFunctionArguments;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getPrefixOffset() {
		return prefixOffset;
	}

	/** The token at the cursor, not the whole script. */
	public String getCode() {
		return code;
	}

	public List<CompletionElement> getElements() {
		return elements;
	}

	/** True when the token at the cursor is already followed by '('. */
	public boolean stripsFunctionArguments() {
		return stripsFunctionArguments;
	}
}
