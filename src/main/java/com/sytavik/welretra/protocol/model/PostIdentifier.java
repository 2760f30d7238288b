/*
 * Wraps a bare post id so it can serve as a PostIdProvider; toString gives the decimal id, for
 * example "42".
 */
package com.sytavik.welretra.protocol.model;

import com.sytavik.welretra.link.PostIdProvider;

public class PostIdentifier implements PostIdProvider {
    public long postid;

    @Override
    public Long getPostId() {
        return postid;
    }

    @Override
    public String toString() {
        return String.valueOf(postid);
    }

}
