/*
 * Request body carrying user ids in a single String field.
 */
package com.sytavik.welretra.protocol.model;

public class FollowBatchParam {
    public String userids;
}
