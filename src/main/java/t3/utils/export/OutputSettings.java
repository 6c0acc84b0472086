package t3.utils.export;

/** Options of written files; this program has none to set: files are UTF-8, JSON documents not indented. */
public class OutputSettings {
}
