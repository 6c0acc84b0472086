package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.bson.Document;

/** One masking rule: a field (dotted path) and what becomes of its value. */
public class MaskingRule {
	public enum Method {
		/** the field is removed */
		REMOVE,
		/** the value becomes the rule's fixed value */
		REPLACE
	}

	private final String field;
	private final Method method;
	private final Object value;

	public MaskingRule(String field, Method method, Object value) {
		this.field = field;
		this.method = method;
		this.value = value;
	}

	/** Applies the rule to the document in place; documents without the field are left as they are. */
	public void apply(Document d) {
		// For "a.b.c", a and b must be nested documents; any other value (an array, say) leaves
		// the document untouched.
		String[] path = field.split("\\.");
		for (int i = 0; i < path.length - 1; i++) {
			Object sub = d.get(path[i]);
			if (!(sub instanceof Document)) return;
			d = (Document) sub;
		}
		String key = path[path.length - 1];
		// REPLACE never adds a missing field; it only overwrites one that exists, even with a null
		// value.
		if (!d.containsKey(key)) return;
		if (method == Method.REMOVE) d.remove(key); else d.put(key, value);
	}
}
