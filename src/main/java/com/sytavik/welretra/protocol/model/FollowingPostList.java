/*
 * Holds two lists of FollowingPostBrief: viptimelinelist and usertimelinelist.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class FollowingPostList {
    public List<FollowingPostBrief> viptimelinelist;
    public List<FollowingPostBrief> usertimelinelist;
}
