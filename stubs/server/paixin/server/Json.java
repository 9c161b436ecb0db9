/*
 * Part of the stand-in for the app's server (test code, not the app): writes the JSON of the
 * replies. Maps become objects (in their own order), lists and arrays become arrays; strings,
 * numbers, booleans and null are written as they are.
 */
package paixin.server;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {

	private Json() {
	}

	/** An object from key, value, key, value ..., keeping that order. */
	public static Map<String, Object> object(Object... keysAndValues) {
		Map<String, Object> object = new LinkedHashMap<String, Object>();
		for (int index = 0; index + 1 < keysAndValues.length; index += 2) {
			object.put(String.valueOf(keysAndValues[index]), keysAndValues[index + 1]);
		}
		return object;
	}

	public static String write(Object value) {
		StringBuilder text = new StringBuilder();
		write(value, text);
		return text.toString();
	}

	private static void write(Object value, StringBuilder text) {
		if (value == null) {
			text.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			text.append(value);
		} else if (value instanceof Map) {
			text.append('{');
			Iterator<? extends Map.Entry<?, ?>> entries = ((Map<?, ?>) value).entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<?, ?> entry = entries.next();
				writeString(String.valueOf(entry.getKey()), text);
				text.append(':');
				write(entry.getValue(), text);
				if (entries.hasNext()) {
					text.append(',');
				}
			}
			text.append('}');
		} else if (value instanceof Iterable) {
			text.append('[');
			Iterator<?> items = ((Iterable<?>) value).iterator();
			while (items.hasNext()) {
				write(items.next(), text);
				if (items.hasNext()) {
					text.append(',');
				}
			}
			text.append(']');
		} else if (value.getClass().isArray()) {
			text.append('[');
			for (int index = 0; index < Array.getLength(value); index++) {
				if (index > 0) {
					text.append(',');
				}
				write(Array.get(value, index), text);
			}
			text.append(']');
		} else {
			writeString(value.toString(), text);
		}
	}

	private static void writeString(String value, StringBuilder text) {
		text.append('"');
		for (int index = 0; index < value.length(); index++) {
			char character = value.charAt(index);
			switch (character) {
			case '"':
				text.append("\\\"");
				break;
			case '\\':
				text.append("\\\\");
				break;
			case '\n':
				text.append("\\n");
				break;
			case '\r':
				text.append("\\r");
				break;
			case '\t':
				text.append("\\t");
				break;
			default:
				if (character < 0x20) {
					text.append(String.format("\\u%04x", (int) character));
				} else {
					text.append(character);
				}
			}
		}
		text.append('"');
	}
}
