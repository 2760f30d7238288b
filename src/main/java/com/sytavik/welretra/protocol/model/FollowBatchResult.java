package com.sytavik.welretra.protocol.model;

import java.util.List;

public class FollowBatchResult {
    /**
     * Elements compare equal by userid, as WelretraContactUser.equals defines.
     */
    public List<WelretraContactUser> list;
}
