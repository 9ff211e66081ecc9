/* Part of the stand-in for the app's server (server.BabyServer): the requestData of one call. */
package server;

import java.util.Collections;
import java.util.Map;

final class Request {
	private final Map<?, ?> data;

	Request(String requestData) {
		data = requestData == null ? Collections.emptyMap() : (Map<?, ?>) Json.parse(requestData);
	}

	/** The value as text; "" when absent or null. */
	String text(String name) {
		Object value = data.get(name);
		return value == null ? "" : String.valueOf(value);
	}

	/** The value as a whole number; the fallback when absent or not a number. */
	int number(String name, int fallback) {
		try {
			return (int) Double.parseDouble(text(name));
		} catch (NumberFormatException notANumber) {
			return fallback;
		}
	}
}
