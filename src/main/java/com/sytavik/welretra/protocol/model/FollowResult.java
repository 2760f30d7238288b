/*
 * Follow reply user; isFollow is false while cancelFollowResult is set, otherwise it is true when
 * relationtype is nonzero.
 */
package com.sytavik.welretra.protocol.model;

public class FollowResult extends WelretraContactUser {
    public transient boolean cancelFollowResult = false;

    public boolean isFollow() {
        return cancelFollowResult ? false : getRelationtype() != 0;
    }
}
