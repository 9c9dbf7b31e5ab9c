/*
 * Serializes a password string as its MD5 digest from Md5Utils, so the raw value is not written
 * into the JSON body.
 */
package com.zalvivan.nmlearningcore.bc.rest.adapter;

import com.zalvivan.nmlearningcore.utils.Md5Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PasswordTypeAdapter implements JsonSerializer<String>{

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // The hashing happens only on output. This class has no deserializer.
        return new JsonPrimitive(Md5Utils.md5(src));
    }
}
