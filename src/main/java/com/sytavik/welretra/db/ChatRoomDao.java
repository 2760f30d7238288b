/*
 * Abstract chat room DAO that passes ChatRoomEntity.class to its base class and declares delete by
 * id, fetch all and clear.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class ChatRoomDao extends LimitTimestampDao<ChatRoomEntity>
        implements BaseDao<ChatRoomEntity> {

    public ChatRoomDao() {

        super(ChatRoomEntity.class);
    }

    public abstract void deleteById(long id);

    public abstract List<ChatRoomEntity> fetchAll();

    public abstract void clear();
}
