/*
 * Generic contract pairing a value of type T with a boolean state flag, each with its own getter
 * and setter.
 */
package com.sytavik.welretra.link;

public interface ValueHolder<T> {
	boolean getFieldState();
	T getField();
	void setField(T field);
	void setFieldState(boolean state);
}
