/*
 * Gson adapter for Double fields. It writes values as strings and null as an empty string. It
 * reads JSON numbers, numeric strings or null, and an unparsable string falls back to 0.0.
 */
package com.sytavik.welretra.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDouble(out, (Double) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readDouble(in);
    }

    public void writeDouble(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.value("");
            return;
        }
        // Uses the Double.toString form, for example 2.5 writes "2.5" and 1e10 writes "1.0E10".
        out.value(value.toString());
    }

    public Double readDouble(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Numeric tokens are read directly. A string token such as "3.14" goes through parseDouble
        // below, while "" or "abc" yields 0.0.
        if (in.peek() == JsonToken.NUMBER) {
            return in.nextDouble();
        }
        double value = 0;
        try {
            value = Double.parseDouble(in.nextString());
        } catch (NumberFormatException e) {
            // in case of NumberFormatException, ignore this field value and return default value 0
            e.printStackTrace();
        }
        return value;
    }
}
