/*
 * Gson adapter for Nothing: writing always emits an empty JSON object, and reading skips whatever
 * value is present and returns the shared Nothing.VALUE.
 */
package com.sytavik.welretra.protocol;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sytavik.accountkit.common.Nothing;

import java.io.IOException;

public class NothingTypeAdapter extends TypeAdapter {

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeNothing(out, (Nothing) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readNothing(in);
    }

    /**
     * The value is never read, so every Nothing, including null, is written as {}.
     */
    public void writeNothing(JsonWriter out, Nothing value) throws IOException {
        out.beginObject();
        out.endObject();
    }

    public Nothing readNothing(JsonReader in) throws IOException {
        in.skipValue();
        return Nothing.VALUE;
    }
}
