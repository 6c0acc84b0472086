package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.nio.charset.StandardCharsets;

import org.bson.Document;

import com.google.common.hash.Hashing;

/** One masking rule: a field (dotted path) and what becomes of its value. */
public class MaskingRule {
	public enum Method {
		/** the field is removed */
		REMOVE,
		/** the value becomes the rule's fixed value */
		REPLACE,
		/** the value becomes the SHA-256 hex of its text */
		HASH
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
		String[] path = field.split("\\.");
		for (int i = 0; i < path.length - 1; i++) {
			Object sub = d.get(path[i]);
			if (!(sub instanceof Document)) return;
			d = (Document) sub;
		}
		String key = path[path.length - 1];
		if (!d.containsKey(key)) return;
		switch (method) {
			case REMOVE -> d.remove(key);
			case REPLACE -> d.put(key, value);
			case HASH -> d.put(key, Hashing.sha256().hashString(String.valueOf(d.get(key)), StandardCharsets.UTF_8).toString());
		}
	}
}
