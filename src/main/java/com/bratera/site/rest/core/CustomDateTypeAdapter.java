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
 * 日期格式化器: a Date as "yyyy-MM-dd HH:mm:ss", both ways.
 */
public class CustomDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(src));
	}

	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
