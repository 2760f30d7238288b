/*
 * Gson adapter for Number fields. It writes values as strings and null as an empty string. It
 * reads any token as text and parses it with the US number format, returning null for a JSON null
 * or when parsing fails.
 */
package com.sytavik.welretra.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeNumber(out, (Number) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readNumber(in);
    }

    public void writeNumber(JsonWriter out, Number value) throws IOException {
        if(value == null) {
            out.value("");
            return;
        }
        out.value(value.toString());
    }

    public Number readNumber(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            String trimmed = in.nextString();
            // The US locale fixes '.' as the decimal separator and ',' as grouping, so "1,234.5"
            // parses to 1234.5. The result is a Long when the value is whole and a Double
            // otherwise.
            return NumberFormat.getInstance(Locale.US).parse(trimmed.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            // Empty or non-numeric text such as "" or "abc" ends here. A leading number is enough
            // to succeed, so "12abc" gives 12.
            return null;
        }
    }
}
