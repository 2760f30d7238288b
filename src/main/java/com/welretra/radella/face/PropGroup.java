/*
 * Plain holder pairing a group's numeric id with its display name.
 */
package com.welretra.radella.face;

public class PropGroup {

    public int groupId;

    public String groupName;
}
