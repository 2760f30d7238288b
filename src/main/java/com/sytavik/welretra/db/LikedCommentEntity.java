/*
 * A liked-comment row: the inherited timestamp plus commentId, which ValueHolder exposes as the
 * field. liked is an in-memory flag the DAO never writes or reads.
 */
package com.sytavik.welretra.db;

import com.sytavik.welretra.link.ValueHolder;

public class LikedCommentEntity extends Timestamp implements ValueHolder<Long> {
    public long commentId;

    public boolean liked;

    @Override
    public Long getField() {
        return commentId;
    }

    @Override
    public void setField(Long id) {
        commentId = id;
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
