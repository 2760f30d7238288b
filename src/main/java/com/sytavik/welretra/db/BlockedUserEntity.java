/*
 * Blocked-user row that exposes userId as its ValueHolder value and blocked as its state; setField
 * with a null Long throws NullPointerException when unboxed.
 */
package com.sytavik.welretra.db;

import com.sytavik.welretra.link.ValueHolder;

public class BlockedUserEntity extends Timestamp implements ValueHolder<Long> {

    public long userId;

    public boolean blocked;

    @Override
    public void setField(Long value) {
        userId = value;
    }

    @Override
    public Long getField() {
        return userId;
    }

    @Override
    public void setFieldState(boolean state) {
        blocked = state;
    }

    @Override
    public boolean getFieldState() {
        return blocked;
    }
}
