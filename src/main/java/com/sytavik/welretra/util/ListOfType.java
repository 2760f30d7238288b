/*
 * Describes the generic type List<T> at runtime, for APIs that take a java.lang.reflect.Type. The
 * owner type is null because List is a top-level type.
 */
package com.sytavik.welretra.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListOfType<T> implements ParameterizedType {
    private Class<T> elementClass;

    public ListOfType(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{elementClass};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
