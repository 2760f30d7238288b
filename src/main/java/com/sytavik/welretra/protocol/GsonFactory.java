/*
 * Builds a GsonBuilder with the project's number and boolean adapters, an adapter for Nothing, and
 * long values written as JSON strings. Callers get the builder rather than a Gson, so they can add
 * their own settings before calling create.
 */
package com.sytavik.welretra.protocol;

import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.welretra.network.BooleanAdapter;
import com.sytavik.welretra.network.DoubleAdapter;
import com.sytavik.welretra.network.IntegerAdapter;
import com.sytavik.welretra.network.LongAdapter;
import com.sytavik.welretra.network.NumberAdapter;

public class GsonFactory {

    public static GsonBuilder createGson() {
        GsonBuilder builder = new GsonBuilder();

        // Each adapter is registered for both the boxed and the primitive type because Gson
        // matches adapters by exact type, and an adapter for Integer alone would not apply to int
        // fields.
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(int.class, new IntegerAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(long.class, new LongAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Number.class, new NumberAdapter());
        builder.registerTypeAdapter(Nothing.class, new NothingTypeAdapter());
        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING); // Serialize long values as strings

        return builder;
    }
}
