/*
 * Writes documents to a file as line-delimited JSON. open creates any missing parent directories
 * and opens the file, each write appends one JSON text and a line break per document, and close
 * ends the stream.
 */
package t3.utils.transfer.importexport.writers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/** Writes one JSON document per line (UTF-8), in the given JSON mode. */
public class JsonFileWriter implements DocumentWriter {
	private final Path path;
	private final JsonWriterSettings json;
	private BufferedWriter out;

	public JsonFileWriter(Path path, JsonMode mode) {
		this.path = path;
		this.json = JsonWriterSettings.builder().outputMode(mode).build();
	}

	@Override
	public void open() throws IOException {
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		// With no options given, Files.newBufferedWriter creates the file or truncates an existing
		// one, so each open starts the file anew.
		out = Files.newBufferedWriter(path);
	}

	@Override
	public void write(List<Document> batch) throws IOException {
		for (Document d : batch) {
			out.write(d.toJson(json));
			out.newLine();
		}
	}

	@Override
	public void close() throws IOException {
		// out is still null when open never ran or failed, so closing then does nothing.
		if (out != null) out.close();
	}
}
