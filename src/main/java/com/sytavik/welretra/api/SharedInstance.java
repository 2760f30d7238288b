/*
 * Stateless singleton whose one instance is reached through the static field.
 */
package com.sytavik.welretra.api;

public class SharedInstance {
    public static final SharedInstance instance = new SharedInstance();

    private SharedInstance() {
    }
}
