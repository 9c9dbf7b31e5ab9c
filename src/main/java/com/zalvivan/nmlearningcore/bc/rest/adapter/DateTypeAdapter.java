/*
 * Maps java.util.Date to and from a JSON number in both directions, so dates read from and written
 * to the server use the same unit.
 */
package com.zalvivan.nmlearningcore.bc.rest.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

// Dates are exchanged as timestamps in seconds
public class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        // Integer division drops sub-second precision before the cast. For example, 1500 ms
        // becomes the number 1.
        return new JsonPrimitive((int) (date.getTime() / 1000));
    }

    public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Multiplying by 1000L in long arithmetic turns a value such as 1 into 1000 ms since the
        // epoch.
        return new Date(json.getAsLong() * 1000L);
    }
}
