/*
 * Keeps an in-memory map of stored mention entries keyed by chat id, mirrored in a per-user table
 * reached through the app's database. loadForUser replaces the map with the table's rows on an IO
 * thread. addDesignated and removeDesignated change the map and then the table, and report whether
 * anything changed. getDesignated reads only the map, so it reflects the table only after a load
 * has finished. One lazily created instance holds all of this state.
 */
package com.welretra.radella.im.designate;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.IMDesignatedDao;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.notify.NotifyHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DesignatedCache {

    private static DesignatedCache instance = null;
    /**
     * Id whose rows were last loaded. It starts at 0, so loadForUser(0) before any load returns
     * without reading anything.
     */
    private long userId;
    private AppDataBase database;

    private DesignatedCache() {
        entities = new ConcurrentHashMap<>();
        database = ((AppComponent) ImManager.getInstance().getContext()).getDatabase();
    }

    public static DesignatedCache getInstance() {
        if (instance == null) {
            instance = new DesignatedCache();
        }
        return instance;
    }

    /**
     * Keyed by each entity's chatId. It is concurrent because loads fill it on an IO scheduler
     * thread.
     */
    private ConcurrentMap<Long, IMDesignatedEntity> entities = null;

    public void loadForUser(long userId) {
        // Repeated calls for the user already loaded do nothing, so existing entries are not read
        // again.
        if (userId == this.userId) {
            return;
        }
        // subscribeOn(io) makes loadFromDatabase itself run on an IO thread, keeping the database
        // read off the caller's thread.
        Observable.create(e -> loadFromDatabase(userId, e))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(DesignatedCache::onLoaded, DesignatedCache::onError);
    }

    private static void onLoaded(Object object) {

    }

    private static void onError(Throwable throwable) {

    }

    private void loadFromDatabase(long userId, ObservableEmitter<Object> e) {
        // Clearing first keeps entries of the previous user from surviving the switch.
        clearAll();
        this.userId = userId;
        List<IMDesignatedEntity> entityList = fetchAllFromDatabase();
        if (entityList != null && !entityList.isEmpty()) {
            for (IMDesignatedEntity entity : entityList) {
                // putIfAbsent keeps the first row for each chatId if the table returns duplicates.
                entities.putIfAbsent(entity.chatId, entity);
            }
            notifyConversationsChanged();
        }
        e.onComplete();
    }

    private void notifyConversationsChanged() {
        NotifyHolder holder = new NotifyHolder();
        holder.type = NotifyHolder.NotifyType.NOTIFY_CONVERSATION_FRESH;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
    }

    public Observable<Boolean> addDesignated(IMDesignatedEntity entity) {
        return Observable.create(e->addEntity(entity, e));
    }

    private void addEntity(IMDesignatedEntity entity, ObservableEmitter<Boolean> emitter) {
        if(entity == null) {
            emitter.onNext(false);
            return;
        }
        // An existing entry for the same chatId wins: the new one is rejected with false and
        // nothing is written.
        if (!entities.isEmpty() && entities.get(entity.chatId) != null) {
            emitter.onNext(false);
        } else {
            // The map is updated before the database insert. If the insert throws, the map keeps
            // the entry and the emitter gets the error instead of true.
            entities.put(entity.chatId, entity);
            insertToDatabase(entity);
            emitter.onNext(true);
        }
    }

    public Observable<Boolean> removeDesignated(long userId) {
        return Observable.create(e -> removeEntity(userId, e));
    }

    /**
     * The id is matched against the map's chatId keys. Ids of zero or below are refused with
     * false, and the table is touched only when an entry was actually removed.
     */
    private void removeEntity(long userId, ObservableEmitter<Boolean> emitter) {
        if (userId <= 0) {
            emitter.onNext(false);
            return;
        }
        IMDesignatedEntity remove = entities.remove(userId);
        if (remove != null) {
            deleteFromDatabase(userId);
            emitter.onNext(true);
            return;
        }
        emitter.onNext(false);
    }

    public IMDesignatedEntity getDesignated(long userId) {
        return entities.get(userId);
    }

    private void clearAll() {
        entities.clear();
    }

    private IMDesignatedDao getDao() {
        return database.getUserDb().imDesignatedDao();
    }

    private void insertToDatabase(IMDesignatedEntity entity) {
        getDao().insert(entity);
    }

    private void deleteFromDatabase(long userId) {
        IMDesignatedDao dao = getDao();
        dao.delete(userId);
    }

    private List<IMDesignatedEntity> fetchAllFromDatabase(){
        IMDesignatedDao dao = getDao();
        return dao.fetchAll();
    }

}
