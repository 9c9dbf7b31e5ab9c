/*
 * Converts a JSON string holding Base64 image data into an Android Bitmap when Gson deserializes a
 * field registered with this adapter.
 */
package com.zalvivan.nmlearningcore.bc.rest.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BitmapTypeAdapter implements JsonDeserializer {

    @Override
    public Bitmap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return decodeBitmap(json, typeOfT, context);
    }

    /**
     * Reads the element as a string, strips any prefix, Base64-decodes the rest and decodes the
     * bytes as an image. If there is no comma, indexOf returns -1, so substring(0) keeps the whole
     * string. BitmapFactory returns null when the bytes are not a recognizable image.
     */
    public Bitmap decodeBitmap(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
        String image = json.getAsString();
        // Everything up to the first comma (e.g. a data URI prefix) is skipped
        String imageString = image.substring(image.indexOf(',') + 1);
        byte[] decodedByte = Base64.decode(imageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
