/*
 * Request body that identifies one music item by its long id.
 */
package com.sytavik.welretra.protocol.model;

public class MusicIdParam {
    public long musicid;
}
