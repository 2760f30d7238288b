/*
 * Event whose payload is a post id boxed as a Long. A Post can be attached afterwards with
 * setPost.
 */
package com.sytavik.welretra.event;

import com.sytavik.welretra.protocol.model.Post;

public class PostMessage extends EventMessage {

    private Post post;

    public PostMessage(int code, long payload) {
        super(code, payload);
    }

    /**
     * payload is public and can be reassigned. If it no longer holds a Long, for example null, the
     * result is -1.
     */
    public long asLong() {
        if (payload instanceof Long) {
            return (long) payload;
        }
        return -1;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
