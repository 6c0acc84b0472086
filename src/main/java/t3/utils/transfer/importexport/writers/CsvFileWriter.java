package t3.utils.transfer.importexport.writers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Writes CSV: a header of the chosen fields (or the first document's fields), nested fields flattened to dotted
 * names; values holding the delimiter, quotes or line breaks are quoted.
 */
public class CsvFileWriter implements DocumentWriter {
	private final Path path;
	private final List<String> fields;
	private final char delimiter;
	private BufferedWriter out;

	public CsvFileWriter(Path path, List<String> fields, char delimiter) {
		this.path = path;
		this.fields = new ArrayList<>(fields);
		this.delimiter = delimiter;
	}

	@Override
	public void open() throws IOException {
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		out = Files.newBufferedWriter(path);
		if (!fields.isEmpty()) line(fields);
	}

	@Override
	public void write(List<Document> batch) throws IOException {
		for (Document d : batch) {
			Map<String, Object> flat = new LinkedHashMap<>();
			flatten("", d, flat);
			if (fields.isEmpty()) {
				fields.addAll(flat.keySet());
				line(fields);
			}
			List<String> values = new ArrayList<>();
			for (String f : fields) {
				Object v = flat.get(f);
				values.add(v == null ? "" : v.toString());
			}
			line(values);
		}
	}

	private void line(List<String> values) throws IOException {
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) out.write(delimiter);
			String v = values.get(i);
			boolean quote = v.indexOf(delimiter) >= 0 || v.contains("\"") || v.contains("\n") || v.contains("\r");
			out.write(quote ? '"' + v.replace("\"", "\"\"") + '"' : v);
		}
		out.newLine();
	}

	static void flatten(String prefix, Document d, Map<String, Object> into) {
		for (Map.Entry<String, Object> e : d.entrySet()) {
			if (e.getValue() instanceof Document) flatten(prefix + e.getKey() + ".", (Document) e.getValue(), into);
			else into.put(prefix + e.getKey(), e.getValue());
		}
	}

	@Override
	public void close() throws IOException {
		if (out != null) out.close();
	}
}
