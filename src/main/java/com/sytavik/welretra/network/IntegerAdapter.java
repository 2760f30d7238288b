/*
 * Gson adapter for Integer fields. It writes numbers as JSON numbers and null as an empty string.
 * It reads JSON numbers, numeric strings or null, returning 0 for strings that fail to parse.
 */
package com.sytavik.welretra.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeInt(out, (Integer) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readInt(in);
    }

    public void writeInt(JsonWriter out, Integer value) throws IOException {
        if(value == null) {
            out.value("");
            return;
        }
        // Written as a JSON number rather than a string, unlike DoubleAdapter.
        out.value(value.longValue());
    }

    public Integer readInt(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if(in.peek() == JsonToken.NUMBER) {
            // nextInt throws for a number with a fraction, such as 1.5, or one outside int range.
            // That exception is not caught here, unlike string parse failures.
            return in.nextInt();
        }
        int value = 0;
        try {
            // The string "42" parses to 42, while "" or "4.2" lands in the catch and yields 0.
            value = Integer.parseInt(in.nextString());
        } catch (NumberFormatException e) {
            // in case of NumberFormatException, ignore this field value and return default value 0
            e.printStackTrace();
        }
        return value;
    }
}
