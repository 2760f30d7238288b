package com.sytavik.welretra.protocol.model;

/**
 * Marker interface that declares no methods of its own.
 */
public interface MediaPost {
}
