/*
 * Exposes a post id as a boxed Long, so implementers may return null.
 */
package com.sytavik.welretra.link;

public interface PostIdProvider {
    public Long getPostId();
}
