/*
 * Row holding a blocked post's id, with its timestamp inherited from Timestamp. The ValueHolder
 * methods expose postId as the field and blocked as the state.
 */
package com.sytavik.welretra.db;

import com.sytavik.welretra.link.ValueHolder;

public class BlockedPostEntity extends Timestamp
        implements ValueHolder<Long> {
    public long postId;
    public boolean blocked;

    @Override
    public void setField(Long field) {
        this.postId = field;
    }

    @Override
    public Long getField() {
        return postId;
    }

    @Override
    public void setFieldState(boolean state) {
        this.blocked = state;
    }

    @Override
    public boolean getFieldState() {
        return blocked;
    }
}
