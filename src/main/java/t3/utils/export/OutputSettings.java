package t3.utils.export;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Options of written files: encoding and whether JSON documents are indented. */
public class OutputSettings {
	private final Charset charset;
	private final boolean indent;

	public OutputSettings() {
		this(StandardCharsets.UTF_8, false);
	}

	public OutputSettings(Charset charset, boolean indent) {
		this.charset = charset;
		this.indent = indent;
	}

	public Charset getCharset() {
		return charset;
	}

	public boolean isIndent() {
		return indent;
	}
}
