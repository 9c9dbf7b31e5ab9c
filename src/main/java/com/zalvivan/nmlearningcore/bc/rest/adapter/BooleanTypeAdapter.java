/*
 * Turns loosely typed JSON flags into Boolean values for Gson, accepting both numeric and textual
 * forms and never producing null.
 */
package com.zalvivan.nmlearningcore.bc.rest.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBoolean(json, typeOfT, context);
    }

    public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Boolean result;
        // Lowercasing and trimming first makes inputs such as " TRUE " or "True" match the "true"
        // case. A JSON number 1 also arrives here as the string "1".
        String booleanString = json.getAsString().toLowerCase().trim();
        switch (booleanString) {
            case "1":
                result = true;
                break;
            case "true":
                result =true;
                break;
            case "0":
                result = false;
                break;
            case "false":
                result = false;
                break;
            // Any unrecognized text, for example "yes" or "2", falls back to false rather than
            // raising a parse error.
            default:
                result = false;
        }

        return result;
    }
}
