package t3.utils.scripting.completion.engine;

import org.eclipse.jface.viewers.StyledString;

/** One proposal of the engine: a name of a type (see the builder's rank and icon tables) and what to insert. */
public class CompletionElement {
	private final String name;
	private final String type;
	/**
	 * Replaces the typed prefix except its first replacementOffset characters; e.g. "$pri" with
	 * "price" and offset 1 gives "$price".
	 */
	private final String replacementString;
	private final int replacementOffset;
	private final int cursorOffset;
	/**
	 * Shell form with ", " between arguments, e.g. "find(query, projection)"; null for elements
	 * that are not calls.
	 */
	private final String signature;
	/**
	 * Extra text such as a field's sampled type or a database name; may be null.
	 */
	private final String additionalInfo;

	/**
	 * @param replacementOffset leading prefix characters the insertion keeps (1 keeps the '$' of "$pri")
	 * @param cursorOffset caret position relative to the end of the insertion (-1 = inside "()")
	 */
	public CompletionElement(String name, String type, String replacementString, int replacementOffset, int cursorOffset, String signature, String additionalInfo) {
		this.name = name;
		this.type = type;
		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.cursorOffset = cursorOffset;
		this.signature = signature;
		this.additionalInfo = additionalInfo;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getReplacementString() {
		return replacementString;
	}

	public int getReplacementOffset() {
		return replacementOffset;
	}

	public int getCursorOffset() {
		return cursorOffset;
	}

	public String getSignature() {
		return signature;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/** Engine elements bring no styling of their own; the builder styles name and signature. */
	public StyledString getStyledDisplay() {
		return null;
	}
}
