/*
 * A liked-post row: the inherited timestamp plus postId, which ValueHolder reads and writes as the
 * field. liked lives only in memory.
 */
package com.sytavik.welretra.db;

import com.sytavik.welretra.link.ValueHolder;

public class LikedPostEntity extends Timestamp implements ValueHolder<Long> {
    public long postId;

    public boolean liked;

    @Override
    public Long getField() {
        return postId;
    }

    @Override
    public void setField(Long id) {
        // A null id throws NullPointerException when it is unboxed into the long field.
        postId = id;
    }

    @Override
    public void setFieldState(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean getFieldState() {
        return liked;
    }
}
