package t3.utils.transfer.importexport.sources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;

import t3.utils.export.DocumentSource;
import t3.utils.export.FileSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.CsvOptions.ColumnType;

/** Reads a CSV file into typed documents (dotted column names become nested fields); stops at the limit. */
public class FileDocumentSource implements DocumentSourceInfo {
	private final DocumentSource file;
	private final CsvOptions options;
	private final int limit;
	private final BufferedReader in;
	private List<String> columns;
	private long read;

	/** Opens the file; limit -1 = none. */
	public FileDocumentSource(DocumentSource file, CsvOptions options, int limit) throws IOException {
		this.file = file;
		this.options = options;
		this.limit = limit;
		this.in = Files.newBufferedReader(((FileSource) file).getPath(), StandardCharsets.UTF_8);
	}

	@Override
	public String getDisplayString() {
		return file.toString();
	}

	@Override
	public List<Document> next(int max) throws IOException {
		List<Document> out = new ArrayList<>();
		if (columns == null && (columns = row()) == null) return out;
		List<String> r;
		while (out.size() < max && (limit < 0 || read + out.size() < limit) && (r = row()) != null) {
			if (r.size() == 1 && r.get(0).isEmpty()) continue;
			out.add(document(r));
		}
		read += out.size();
		return out;
	}

	private Document document(List<String> values) {
		Document d = new Document();
		for (int i = 0; i < columns.size() && i < values.size(); i++) {
			Object v = convert(values.get(i), options.getType(columns.get(i)));
			if (v == null) continue;
			String[] path = columns.get(i).split("\\.");
			Document at = d;
			for (int p = 0; p < path.length - 1; p++) {
				Object sub = at.get(path[p]);
				if (!(sub instanceof Document)) at.put(path[p], sub = new Document());
				at = (Document) sub;
			}
			at.put(path[path.length - 1], v);
		}
		return d;
	}

	static Object convert(String s, ColumnType type) {
		if (type == ColumnType.DATE) return s.trim().length() == 10 ? java.sql.Date.valueOf(LocalDate.parse(s.trim()))
				: Date.from(OffsetDateTime.parse(s.trim()).toInstant());
		if (s.isEmpty()) return null;
		if (s.matches("-?\\d{1,18}")) {
			long l = Long.parseLong(s);
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		if (s.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) return Double.parseDouble(s);
		if (s.equals("true") || s.equals("false")) return Boolean.parseBoolean(s);
		return s;
	}

	/** One record; quoted values may hold delimiters, doubled quotes and line breaks. Null at the end. */
	private List<String> row() throws IOException {
		String line = in.readLine();
		if (line == null) return null;
		List<String> values = new ArrayList<>();
		StringBuilder v = new StringBuilder();
		boolean quoted = false;
		for (int i = 0;; i++) {
			if (i == line.length()) {
				if (!quoted) break;
				String more = in.readLine();
				if (more == null) break;
				v.append('\n');
				line = more;
				i = -1;
				continue;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') v.append(c);
				else if (i + 1 < line.length() && line.charAt(i + 1) == c) v.append(line.charAt(++i));
				else quoted = false;
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				values.add(v.toString());
				v.setLength(0);
			} else {
				v.append(c);
			}
		}
		values.add(v.toString());
		return values;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
