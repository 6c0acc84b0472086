/*
 * Bundles a source's type tag, its source info, its writer and an optional output path, none of
 * which change after construction.
 */
package t3.utils.importexport;

import java.nio.file.Path;

import t3.utils.transfer.importexport.sources.DocumentSourceInfo;
import t3.utils.transfer.importexport.writers.DocumentWriter;

/** One resolved source of an export unit with its writer (and output file, if any). */
public class PendingExport {
	private final String type;
	private final DocumentSourceInfo info;
	private final DocumentWriter writer;
	private final Path output;

	/**
	 * Leaves output null, so hasOutput is false and getOutput returns null.
	 */
	public PendingExport(String type, DocumentSourceInfo info, DocumentWriter writer) {
		this(type, info, writer, null);
	}

	public PendingExport(String type, DocumentSourceInfo info, DocumentWriter writer, Path output) {
		this.type = type;
		this.info = info;
		this.writer = writer;
		this.output = output;
	}

	public String getType() {
		return type;
	}

	public DocumentSourceInfo getInfo() {
		return info;
	}

	public DocumentWriter getWriter() {
		return writer;
	}

	/**
	 * Check this before getOutput, which returns null for exports that have no output file.
	 */
	public boolean hasOutput() {
		return output != null;
	}

	public Path getOutput() {
		return output;
	}
}
