package t3.utils.transfer.importexport.writers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.export.OutputSettings;

/** Writes one JSON document per line, in the given JSON mode. */
public class JsonFileWriter implements DocumentWriter {
	private final Path path;
	private final JsonWriterSettings json;
	private final OutputSettings settings;
	private BufferedWriter out;

	public JsonFileWriter(Path path, JsonMode mode, OutputSettings settings) {
		this.path = path;
		this.settings = settings;
		this.json = JsonWriterSettings.builder().outputMode(mode).indent(settings.isIndent()).build();
	}

	@Override
	public void open() throws IOException {
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		out = Files.newBufferedWriter(path, settings.getCharset());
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
		if (out != null) out.close();
	}
}
