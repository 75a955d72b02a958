/* Stand-in for the server's storage: one line of the in-memory server's data file, "kind | key=value | ...". */
package com.obmenix.isxc.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Record {
	private static final Pattern TIME_PART = Pattern.compile("(\\d+)([dhms])");

	final String kind;
	final String text;
	private final Map<String, String> fields = new HashMap<>();

	private Record(String line) {
		text = line;
		String[] parts = line.split("\\|");
		kind = parts[0].trim();
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("No key=value in: " + line);
			}
			fields.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim().replace("\\n", "\n"));
		}
	}

	/** The records of the file's text, skipping blank lines and lines starting with #. */
	static List<Record> parse(String content) {
		List<Record> records = new ArrayList<>();
		for (String line : content.split("\\R")) {
			if (!line.isBlank() && !line.trim().startsWith("#")) {
				records.add(new Record(line.trim()));
			}
		}
		return records;
	}

	/** The value, or null when the key is missing. */
	String get(String key) {
		return fields.get(key);
	}

	boolean flag(String key) {
		return "yes".equals(fields.get(key));
	}

	/** The comma-separated values, none when the key is missing. */
	List<String> list(String key) {
		String value = fields.get(key);
		return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split("\\s*,\\s*"));
	}

	/** A time like "-3d4h" or "-45m", relative to now; 0 when the key is missing. */
	long time(String key, long now) {
		String value = fields.get(key);
		if (value == null) {
			return 0;
		}
		long millis = 0;
		Matcher m = TIME_PART.matcher(value);
		while (m.find()) {
			long n = Long.parseLong(m.group(1));
			millis += switch (m.group(2)) {
				case "d" -> n * 86_400_000L;
				case "h" -> n * 3_600_000L;
				case "m" -> n * 60_000L;
				default -> n * 1000L;
			};
		}
		return value.startsWith("-") ? now - millis : now + millis;
	}
}
