package com.bratera.site.rest.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化器. Writes a Date as "yyyy-MM-dd HH:mm:ss". Reads a number as epoch seconds (below
 * 100000000000) or epoch milliseconds, and a string as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; a
 * string of digits is read like a number. An empty string gives null.
 */
public class CustomDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Timestamps below this are taken as seconds; 100000000000 ms is still in 1973.
	 */
	private static final long SECONDS_LIMIT = 100000000000L;

	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		return new JsonPrimitive(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(src));
	}

	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("日期格式错误: " + json);
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			return fromTimestamp(primitive.getAsLong());
		}
		String text = primitive.getAsString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (text.matches("\\d+")) {
			return fromTimestamp(Long.parseLong(text));
		}
		try {
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
			} catch (ParseException e2) {
				throw new JsonParseException("日期格式错误: " + text, e2);
			}
		}
	}

	private static Date fromTimestamp(long value) {
		if (value < SECONDS_LIMIT) {
			return new Date(value * 1000L);
		}
		return new Date(value);
	}
}
