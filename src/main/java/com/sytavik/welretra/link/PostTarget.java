/*
 * Subtype of PostIdProvider that adds no members of its own.
 */
package com.sytavik.welretra.link;

public interface PostTarget extends PostIdProvider {
}
