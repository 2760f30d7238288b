/*
 * Empty marker interface; Post implements it so a Post can be passed wherever a PostContent is
 * expected.
 */
package com.sytavik.welretra.protocol.model;

public interface PostContent {

}
