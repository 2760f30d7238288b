/*
 * Keeps the current user's chat rooms in an in-memory Hashtable keyed by room id, and mirrors them
 * in a database table whose rows hold each room serialized as JSON. fetchRooms queries the server.
 * On a success code, saveRoomsFromResult copies each cached room's no-disturb flag onto the
 * matching fetched room and deletes the conversations of rooms no longer listed. It then clears
 * the table and the map and refills both from the fetched list. isNotifyEnabled reloads the map
 * from the database when the login uid differs from the last one it saw. loadFromDb,
 * saveRoomsFromResult and allRoomsNotifyEnabled lock on the instance. Messages can be tagged with
 * a boolean attribute so that chat-room conversations can be recognised later.
 */
package com.welretra.radella.im.chat.chatroom;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.ChatRoomDao;
import com.sytavik.welretra.db.ChatRoomEntity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.ChatRoomCheckResult;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class ChatRoomCache {

  private static ChatRoomCache instance;

  private String messageTypeKey = "chat_room_message_type";
  /**
   * Room id to room. Other methods rebuild it with clear() and never set it to null, but most
   * accessors still guard against null.
   */
  private Hashtable<Long, ChatRoom> rooms = new Hashtable<>();
  /**
   * Starts at 0, so the first isNotifyEnabled call made under a non-zero uid triggers a reload.
   */
  private long lastAccountId = 0;

  private ChatRoomCache() {
  }

  public static ChatRoomCache getInstance() {
    if (instance == null) {
      instance = new ChatRoomCache();
    }
    return instance;
  }

  protected Hashtable<Long, ChatRoom> getRooms() {
    return rooms;
  }

  public Collection<ChatRoom> getRoomList() {
    if (rooms == null || rooms.isEmpty()) {
      return new ArrayList<>();
    } else {
      // The caller gets the values of a clone, so later puts and clears on the cache do not show
      // through the returned collection.
      return ((Hashtable<Long, ChatRoom>) rooms.clone()).values();
    }
  }

  public int getRoomCount() {
    if (rooms == null || rooms.isEmpty()) {
      return 0;
    } else {
      return rooms.size();
    }
  }

  /**
   * Returns the same message so the call can be nested, as in saveMessage(markMessage(msg)).
   */
  public EMMessage markMessage(EMMessage message) {
    if (message != null) {
      message.setAttribute(messageTypeKey, true);
    }
    return message;
  }

  public boolean isMessageMarked(EMMessage message) {
    if (message != null) {
      return message.getBooleanAttribute(messageTypeKey, false);
    }
    return false;
  }

  public boolean hasMarkedMessage(EMConversation conversation) {
    if (conversation == null) {
      return false;
    }
    // Only the latest message is checked. A conversation whose last message lacks the tag counts
    // as unmarked even if older messages carry it.
    EMMessage msg = conversation.getLastMessage();
    if (msg == null) {
      return false;
    }
    return isMessageMarked(msg);
  }

  public boolean isNotifyEnabled(long roomId) {
    long currentUid = ContactManager.getInstance().getLoginUid();
    // reloadRooms only schedules the database load on an io thread. The lookup below reads
    // whatever the map holds when it runs.
    if (lastAccountId != currentUid) {
      reloadRooms(ImManager.getInstance().getContext());
      lastAccountId = currentUid;
    }
    if (rooms != null) {
      ChatRoom room = rooms.get(roomId);
      if (room != null) {
        // msgdisturb set means notifications are off. A room that is not cached reports false.
        return !room.msgdisturb;
      }
    }
    return false;
  }

  /**
   * Whether notifications are enabled for every cached room; false when there are none.
   */
  public boolean allRoomsNotifyEnabled() {
    synchronized (this) {
      if (rooms == null || rooms.isEmpty()) {
        return false;
      }
      for (ChatRoom room : rooms.values()) {
        // Holding the instance lock keeps loadFromDb and saveRoomsFromResult, which take the same
        // lock, from clearing the map while this loop walks its values.
        if (!isNotifyEnabled(room.roomid)) {
          return false;
        }
      }
      return true;
    }
  }

  public void setNotifyEnabled(Context applicationContext, long roomId, boolean open) {
    ChatRoom data = getRoom(roomId);
    if (data == null) {
      return;
    }
    // open=true stores msgdisturb=false. The push setting is sent first, then the whole room is
    // rewritten as JSON in its row, on the caller's thread.
    data.msgdisturb = !open;
    updateRoomNotify(data);

    ChatRoomEntity entity = toEntity(data);
    ((AppComponent) applicationContext.getApplicationContext()).getDatabase().
        getUserDb().
        chatRoomDao().
        update(entity);

  }

  public Observable<ApiResponse<ChatRoomCheckResult>> loadRooms(Context applicationContext) {
    // Nothing is fetched or saved until the caller subscribes, because the cache update sits in
    // the chain's doOnNext.
    return fetchRooms(applicationContext);
  }

  public void refreshRooms(Context applicationContext) {
    // Fire-and-forget: the result and any error go to the empty handlers below.
    fetchRooms(applicationContext).observeOn(Schedulers.io())
        .subscribe(ChatRoomCache::onRoomsRefreshed, ChatRoomCache::onRefreshError);
  }

  private Observable<ApiResponse<ChatRoomCheckResult>> fetchRooms(Context applicationContext) {
    return ((AppComponent) applicationContext.getApplicationContext()).getAccountApi().checkChatRoom(SharedInstance.instance)
        .doOnNext(response -> saveRoomsFromResult(applicationContext, response))
        .onErrorReturn(new Function() {
          @Override
          public Object apply(Object e) {
            // Failures reach subscribers as a response with code -1 and null data instead of as an
            // error.
            return ApiResponse.of(-1, null);
          }
        })
        .subscribeOn(Schedulers.io());
  }

  private static void onRoomsRefreshed(ApiResponse<ChatRoomCheckResult> response) {

  }

  private static void onRefreshError(Throwable err) {

  }

  private void saveRoomsFromResult(Context applicationContext, ApiResponse<ChatRoomCheckResult> response) {
    // A null response or a non-zero code leaves both the cache and the table untouched.
    if (response == null || response.getCode() != 0) {
      return;
    }
    synchronized (this) {
      // Null data yields a null list. Every cached room then counts as gone and both stores end up
      // empty.
      Collection<ChatRoom> data = response.getData() != null ? response.getData().list : null;
      // This must run before saveRoomsToDb: the values view passed here belongs to the live map,
      // which saveRoomsToDb clears.
      removeStaleConversations(data, rooms != null ? rooms.values() : null);
      saveRoomsToDb(applicationContext, data);
    }
  }

  /**
   * Deletes the conversations of cached rooms that are missing from the fetched list.
   */
  private void removeStaleConversations(Collection<ChatRoom> data, Collection<ChatRoom> doneList) {
    if (doneList == null || doneList.isEmpty()) {
      return;
    }
    for (ChatRoom done : doneList) {
      if (done == null) {
        continue;
      }
      boolean lost;
      // An empty or null fetched list marks every cached room as lost.
      if (data == null || data.isEmpty()) {
        lost = true;
      } else {
        lost = true;
        for (ChatRoom chatRoom : data) {
          // A match also carries the local no-disturb choice onto the fetched room. Example:
          // cached room 7 has msgdisturb true and the fetched list is [7, 9]; fetched 7 gets true
          // and its push setting is re-sent, while 9 keeps the server's flag and no push call is
          // made for it.
          if (syncRoomState(chatRoom, done)) {
            lost = false;
            break;
          }
        }
        if (!lost) {
          continue;
        }
      }
      // A cached room absent from the fetched list, such as room 5 above, has conversation "5"
      // deleted along with its stored messages.
      EMClient.getInstance().chatManager().deleteConversation(String.valueOf(done.roomid), true);
    }

  }

  private boolean syncRoomState(ChatRoom chatRoom, ChatRoom done) {
    if (chatRoom == null || done == null) {
      return false;
    }
    // Rooms are matched only by roomid. Every other field of the fetched room is kept as received.
    if (chatRoom.roomid == done.roomid) {
      chatRoom.msgdisturb = done.msgdisturb;
      updateRoomNotify(chatRoom);
      return true;
    }
    return false;
  }

  public void updateRoomNotify(ChatRoom room) {
    if (room == null) {
      return;
    }
    List<String> groups = new ArrayList<>();
    // A one-element list holding the room id as a string, sent together with the room's msgdisturb
    // flag.
    groups.add(String.valueOf(room.roomid));
    ImManager.getInstance().setGroupPush(groups, room.msgdisturb);
  }

  private void cacheRoom(ChatRoom room) {
    if (room == null) {
      return;
    }
    if (rooms == null) {
      rooms = new Hashtable<>();
    }
    // An existing entry with the same id is replaced.
    rooms.put(room.roomid, room);
  }

  private void evictRoom(long roomId) {
    // Id 0 is ignored here. removeRoom still passes 0 on to deleteById.
    if (roomId == 0) {
      return;
    }
    if (rooms == null || rooms.isEmpty()) {
      return;
    }
    rooms.remove(roomId);
  }

  public boolean containsRoom(long roomId) {
    if (rooms == null) {
      return false;
    }
    return rooms.containsKey(roomId);
  }

  public ChatRoom getRoom(long roomId) {
    if (rooms == null) {
      return null;
    }
    return rooms.get(roomId);
  }

  public void addRoom(Context applicationContext, ChatRoom room) {
    // An already-cached id returns early, so no second database insert is attempted.
    if (rooms.containsKey(room.roomid)) {
      return;
    }
    cacheRoom(room);
    ChatRoomEntity entity = toEntity(room);
    ((AppComponent) applicationContext.getApplicationContext()).getDatabase().
        getUserDb().
        chatRoomDao().
        insert(entity);
  }

  public void removeRoom(Context applicationContext, long roomId) {
    evictRoom(roomId);
    ((AppComponent) applicationContext.getApplicationContext()).getDatabase().
        getUserDb().
        chatRoomDao().
        deleteById(roomId);
  }

  private ChatRoomEntity toEntity(ChatRoom room) {
    Gson gson = new Gson();
    ChatRoomEntity entity = new ChatRoomEntity();
    entity.roomid = room.roomid;
    // The whole room is stored as JSON. loadFromDb parses it back into a ChatRoom.
    entity.chatroominfo = gson.toJson(room);
    return entity;
  }

  // =========================== DB

  public void reloadRooms(Context applicationContext) {
    // Returns at once. The load and its completion run on io threads, and errors are handed to the
    // empty onReloadError.
    Observable.create(new ObservableOnSubscribe<Void>() {
      @Override
      public void subscribe(ObservableEmitter<Void> emitter) {
        loadFromDb(applicationContext);
        emitter.onComplete();
      }
    }).observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe(ChatRoomCache::onReloaded, ChatRoomCache::onReloadError);

  }

  private static void onReloaded(Void val) {

  }

  private static void onReloadError(Throwable throwable) {

  }

  private void loadFromDb(Context applicationContext) {
    synchronized (this) {
      List<ChatRoomEntity> entityList = ((AppComponent) applicationContext.getApplicationContext()).getDatabase().
          getUserDb().
          chatRoomDao().
          fetchAll();
      if (rooms != null) {
        // The map is emptied before the rows are read, so an empty table leaves an empty cache
        // instead of stale rooms.
        rooms.clear();
      }
      if (entityList == null || entityList.isEmpty()) {
        return;
      }
      if (rooms == null) {
        rooms = new Hashtable<>();
      }
      Gson gson = new Gson();
      for (ChatRoomEntity entity : entityList) {
        try {
          // Rows with no JSON are skipped. A row that fails to parse prints its stack trace and is
          // skipped, so one bad row does not stop the rest.
          if (TextUtils.isEmpty(entity.chatroominfo)) {
            continue;
          }
          ChatRoom room = gson.fromJson(entity.chatroominfo, new TypeToken<ChatRoom>() {
          }.getType());
          // Keyed by the row's roomid, not by the id inside the parsed JSON.
          rooms.put(entity.roomid, room);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The parameter shadows the field: rooms is the fetched list, this.rooms is the cache.
   */
  private void saveRoomsToDb(Context applicationContext, Collection<ChatRoom> rooms) {
    ChatRoomDao chatRoomDao = ((AppComponent) applicationContext.getApplicationContext()).getDatabase().
        getUserDb().
        chatRoomDao();
    // clear db
    chatRoomDao.clear();

    // cache
    if (this.rooms != null) {
      this.rooms.clear();
    }
    if (rooms == null || rooms.isEmpty()) {
      return;
    }
    Gson gson = new Gson();
    // copy
    List<ChatRoomEntity> entityList = new ArrayList<>();
    for (ChatRoom room : rooms) {
      // A room is cached before its row is built, so if toEntity throws, the room stays in memory
      // but gets no row.
      cacheRoom(room);
      try {
        ChatRoomEntity entity = toEntity(room);
        entityList.add(entity);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!entityList.isEmpty()) {
      // All rows go in with one batch insert. Nothing is inserted when every conversion failed.
      chatRoomDao.insert(entityList);
    }

  }

}
