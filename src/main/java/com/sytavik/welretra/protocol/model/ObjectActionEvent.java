/*
 * Describes an action on some object by its id and a type code. The private constructor means
 * instances come only from the three factories. Each factory sets objectid and type and leaves
 * objectextend null.
 */
package com.sytavik.welretra.protocol.model;

public class ObjectActionEvent {

    private static int GAME_TYPE = 0;
    private static int BLOCK_POST_TYPE = 1;
    private static int IM_AUTO_MATCH_TYPE = 2;

    public long objectid;
    public String objectextend;
    /**
     * Defaults to GAME_TYPE, though each factory assigns type explicitly anyway.
     */
    public int type = GAME_TYPE;


    private ObjectActionEvent() {

    }

    public static ObjectActionEvent gameEvent(long objectId) {
        ObjectActionEvent objectActionEvent = new ObjectActionEvent();
        objectActionEvent.objectid = objectId;
        objectActionEvent.type = GAME_TYPE;
        return objectActionEvent;
    }

    public static ObjectActionEvent blockPostEvent(long postId) {
        ObjectActionEvent objectActionEvent = new ObjectActionEvent();
        objectActionEvent.objectid = postId;
        objectActionEvent.type = BLOCK_POST_TYPE;
        return objectActionEvent;
    }

    public static ObjectActionEvent imAutoMatchEvent(long objectId) {
        ObjectActionEvent objectActionEvent = new ObjectActionEvent();
        objectActionEvent.objectid = objectId;
        objectActionEvent.type = IM_AUTO_MATCH_TYPE;
        return objectActionEvent;
    }
}
