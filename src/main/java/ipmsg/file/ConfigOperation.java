/*
 * Loads a key=value text file into an ordered map when constructed, and serves and changes values
 * in memory. saveFile writes the whole map back. Nothing reaches the disk until saveFile, and read
 * or write failures surface as ConfigurationException.
 */
package ipmsg.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain "key=value" text file; a missing file and its folder are created.
 */
public class ConfigOperation {
	private final String path;
	/**
	 * The LinkedHashMap keeps the file's key order on save. A repeated key keeps its first
	 * position and its last value.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public ConfigOperation(String path) throws ConfigurationException {
		this.path = path;
		File f = new File(path);
		if (!f.exists()) {
			UtilityConfig.creatFile(f.getParent(), UtilityConfig.dir);
			UtilityConfig.creatFile(path, UtilityConfig.file);
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int pos = line.indexOf('=');
				// pos > 0 skips lines without '=' and lines that start with '='. Only the first
				// '=' splits, so "k=a=b" gives the value "a=b".
				if (pos > 0) {
					values.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public void saveFile() throws ConfigurationException {
		// FileWriter replaces the whole file with the map, so lines skipped while loading are lost
		// on save.
		try (Writer writer = new FileWriter(path)) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				writer.write(e.getKey() + "=" + e.getValue() + "\n");
			}
		} catch (IOException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}
}
