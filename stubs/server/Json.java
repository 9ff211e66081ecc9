/*
 * Part of the stand-in for the app's server (server.BabyServer): the little JSON it needs, JDK only.
 * Objects read as Map<String, Object>, arrays as List<Object>, numbers as Long or Double.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String text;
	private int at;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.space();
		if (json.at != text.length()) {
			throw new IllegalArgumentException("trailing text at " + json.at);
		}
		return value;
	}

	private void space() {
		while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
			at++;
		}
	}

	private char next() {
		space();
		if (at >= text.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		return text.charAt(at);
	}

	private void expect(char c) {
		if (next() != c) {
			throw new IllegalArgumentException("expected " + c + " at " + at);
		}
		at++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			at++;
			if (next() == '}') {
				at++;
				return map;
			}
			do {
				String key = string();
				expect(':');
				map.put(key, value());
			} while (more('}'));
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			at++;
			if (next() == ']') {
				at++;
				return list;
			}
			do {
				list.add(value());
			} while (more(']'));
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, at)) {
				at += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = at;
		while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
			at++;
		}
		String number = text.substring(start, at);
		if (number.isEmpty()) {
			throw new IllegalArgumentException("unexpected " + c + " at " + start);
		}
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private boolean more(char close) {
		char c = next();
		at++;
		if (c == ',') {
			return true;
		}
		if (c != close) {
			throw new IllegalArgumentException("expected , or " + close + " at " + (at - 1));
		}
		return false;
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		for (char c; (c = text.charAt(at++)) != '"';) {
			if (c == '\\') {
				char e = text.charAt(at++);
				switch (e) {
				case 'n': out.append('\n'); break;
				case 't': out.append('\t'); break;
				case 'r': out.append('\r'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
				default: out.append(e);
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String comma = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(comma);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				comma = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String comma = "";
			for (Object item : (List<?>) value) {
				out.append(comma);
				write(item, out);
				comma = ",";
			}
			out.append(']');
		} else if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		} else {
			out.append(value);
		}
	}
}
