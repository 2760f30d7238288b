/*
 * Wraps the list of ChatRoom entries returned by a room check.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class ChatRoomCheckResult {
  public List<ChatRoom> list;
}
