package t3.utils.scripting.completion.engine;

import java.util.Set;

/** Element types whose replacement is a call, so it always holds a '('. */
public final class FunctionTypes {
	/**
	 * Immutable; contains(null) throws NullPointerException, so check an element type for null
	 * before asking.
	 */
	public static final Set<String> TYPES = Set.of("function", "local function", "method");

	private FunctionTypes() {
	}
}
