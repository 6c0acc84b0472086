/*
 * Keeps settings in an in-memory Properties object loaded once from the file, and rewrites the
 * whole file after every put. I/O errors are logged rather than thrown, so a failed load leaves
 * the defaults in force and a failed save keeps the value in memory only.
 */
package t3.utils.prefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * The one settings store: a properties file, saved on each put.
 */
public class SettingsStore {

    private final Path file;
    private final Properties props = new Properties();

    public SettingsStore(Path file) {
        this.file = file;
        // A missing or unreadable file leaves the store empty, so every getter returns its
        // default.
        if (Files.isReadable(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                Logger.warn(e, "Cannot read settings {}", file);
            }
        }
    }

    public synchronized String get(String key, String def) {
        return props.getProperty(key, def);
    }

    public synchronized void put(String key, String value) {
        // A null value removes the key, so a later get returns the caller's default.
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        save();
    }

    public boolean getBoolean(String key, boolean def) {
        String v = get(key, null);
        // Only "true", in any letter case, reads as true; any other stored text, such as "yes",
        // gives false rather than the default.
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public int getInt(String key, int def) {
        try {
            String v = get(key, null);
            // Text that is not a base-10 int, such as "abc" or "3.5", returns the default instead
            // of throwing.
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, null);
            }
        } catch (IOException e) {
            Logger.error(e, "Cannot save settings {}", file);
        }
    }
}
