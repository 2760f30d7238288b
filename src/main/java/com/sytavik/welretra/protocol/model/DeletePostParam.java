/*
 * Request body naming a post, and the user id of its poster, for deletion.
 */
package com.sytavik.welretra.protocol.model;

public class DeletePostParam {

    public long postid;
    public long posteruserid;

}
