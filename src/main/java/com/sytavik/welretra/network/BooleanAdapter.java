/*
 * Gson adapter that stores Boolean fields as string flags. Writing emits "1" for true and "0" for
 * false or null. Reading accepts a JSON null, a JSON boolean, the strings "true" and "false", or
 * an integer string, and any nonzero integer reads as true.
 */
package com.sytavik.welretra.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeBoolean(out, (Boolean) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readBoolean(in);
    }

    public void writeBoolean(JsonWriter out, Boolean value) throws IOException {
        // Null and false both write "0", so a null field reads back as false, not null.
        out.value((value != null && value) ? "1" : "0");
    }

    public Boolean readBoolean(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return false;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        String trimmed = in.nextString();
        if ("true".equals(trimmed)) {
            return true;
        }
        if ("false".equals(trimmed)) {
            return false;
        }
        // An empty or non-integer string leaves i at 0 and reads as false. For example, "2" reads
        // true, while "abc" prints a stack trace and reads false.
        int i = 0;
        try {
            i = trimmed.isEmpty() ? 0 : Integer.parseInt(trimmed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(i == 0);

    }
}
