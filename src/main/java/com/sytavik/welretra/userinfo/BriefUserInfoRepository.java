/*
 * Keeps brief user infos in a synchronized in-memory map, backed by a DAO and a network API, and
 * posts changes to listeners on the main thread. Listener registration, the queues and the Rx
 * callbacks all run on one HandlerThread looper, so the plain maps and the in-flight flag are only
 * touched there. A uid missing from memory is debounced into pendingUids and read from the DAO in
 * one batch. Uids that are absent from the DAO or stale get a RecentEntry and are batched into one
 * network query. Responses merge into the cache, save changed infos, and move a backoff level that
 * spaces later requests.
 */
package com.sytavik.welretra.userinfo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.BriefUserWrapper;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class BriefUserInfoRepository {

    /**
     * Shared placeholder cached for uids the DAO did not return. It is compared by identity, so
     * such a uid counts as known but without info, and no second DAO read is queued for it.
     */
    private static final BriefUserInfo EMPTY_INFO = BriefUserInfo.withUid(-1L);

    private BriefUserInfoDao dao;
    private WelretraApi userApi;

    /**
     * Key for global listeners. addListener and removeListener map any null or non-positive uid
     * here, and flushPending and applyModification notify these listeners for any uid.
     */
    private static final Long ZERO_UID = 0L;

    /**
     * cache all user infos
     */
    private Map<Long, BriefUserInfo> cache = Collections.synchronizedMap(new HashMap<>(16));

    /**
     * queried uids
     */
    private HashSet<Long> pendingUids;

    /**
     * recently updated uids, send to {@link #userApi} to get new infos
     */
    private HashMap<Long, RecentEntry> recentEntries;

    private Comparator<RecentEntry> recencyComparator = (a, b) -> compareByTime(a, b);

    private Scheduler scheduler;
    private Handler mainHandler, workerHandler;

    private HandlerThread workerThread = null;

    /**
     * Listener lists per uid. They are read and written only inside code running on the worker
     * looper, and are copied before being handed to the main thread.
     */
    private HashMap<Long, ArrayList<BriefUserInfoListener>> listenersByUid = new HashMap<>(16);

    /**
     * Both ensureWorkerLooper calls return the same looper, because the thread is started only
     * once. Sharing that looper between workerHandler and the Rx scheduler serializes posted
     * runnables with network callbacks.
     */
    BriefUserInfoRepository() {
        pendingUids = new HashSet<>(2);
        recentEntries = new HashMap<>(2);
        workerHandler = new Handler(ensureWorkerLooper());
        scheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(ensureWorkerLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the HandlerThread on the first call only. getLooper waits until the started thread
     * has prepared its looper, so handlers built from it can be used at once.
     */
    @WorkerThread
    private Looper ensureWorkerLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread("brief_userinfo_thread");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    /**
     * Sends one network query for every uid in recentEntries. The map is snapshotted and cleared
     * before the call, so uids touched while the query runs collect into a fresh batch.
     * requestInFlight keeps a second query from starting until finishRequest runs.
     */
    @WorkerThread
    private void requestPending() {

        // Run first so that a backlog of more than 40 uids is cut to its newest 20 before sending.
        trimRecent();

        if (userApi == null || recentEntries.isEmpty() || requestInFlight) {
            return;
        }
        requestInFlight = true;

        ArrayList<Long> uids = new ArrayList<>(recentEntries.keySet());
        final ArrayList<RecentEntry> entries = new ArrayList<>(recentEntries.values());
        recentEntries.clear();

        // The request runs on the io scheduler, while every callback below is delivered on the
        // worker looper, where the maps may be changed.
        userApi.queryBriefUsers(new BriefUserWrapper<>(uids))
                .observeOn(scheduler)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        ApiResponse<BriefUserWrapper<BriefUserInfo>> response =
                                (ApiResponse<BriefUserWrapper<BriefUserInfo>>) o;

                        // exception or no data
                        final boolean success = response.getCode() == 0;
                        // Any non-zero code counts as a failure for the backoff level, and the
                        // whole batch is queued again.
                        adjustBackoff(success);

                        if (!success) {
                            // push back
                            restoreRecent(entries);
                        } else {
                            mergeFetched(response.getData().userlist);
                            // remove uids have responded
                            for (Long uid : uids) {
                                // This also drops entries re-added for the same uids while the
                                // query was running, because this response already answers them.
                                recentEntries.remove(uid);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This and onComplete both clear requestInFlight through finishRequest. If neither
                        // ran, every later requestPending would return early.
                        adjustBackoff(false);
                        // restoreRecent skips uids already re-added during the query, so their
                        // newer timestamps are kept.
                        restoreRecent(entries);
                        finishRequest();
                    }

                    @Override
                    public void onComplete() {
                        finishRequest();
                    }
                });
    }

    /**
     * True from the moment a query is sent until onError or onComplete runs; it is touched only on
     * the worker looper.
     */
    private boolean requestInFlight = false;

    /**
     * If uids are still queued, the next query waits currentDelay, for example 1000 ms after four
     * straight failures (backoffLevel -4).
     */
    @WorkerThread
    private void finishRequest() {
        requestInFlight = false;

        if (!recentEntries.isEmpty()) {
            workerHandler.postDelayed(requestRunnable, currentDelay());
        }
    }

    /**
     * Stamps every fetched info with the same time, then splits them. New uids or placeholders are
     * cached and announced with 65535. Known uids are merged into the cached object and announced
     * with the merge flags only when something changed. Changed infos go whole to the DAO, while
     * unchanged ones only get their time updated. Only listeners of each info's own uid are
     * notified here.
     */
    @WorkerThread
    private void mergeFetched(List<BriefUserInfo> list) {
        if (list == null || list.isEmpty())
            return;

        final long now = BriefUserInfo.CurrentTimeMillis();
        ArrayList<BriefUserInfo> fetchedInfos = new ArrayList<>(1);
        ArrayList<Long> fetchedUids = new ArrayList<>(1);
        for (final BriefUserInfo userInfo : list) {

            final Long uid = userInfo.userid;

            userInfo.updateTime(now);

            BriefUserInfo info = cache.get(uid);
            if (info == null || info==EMPTY_INFO) {
                // keep fetched to db
                cache.put(uid, userInfo);
                notifyListeners(userInfo, 65535, listenersByUid.get(uid));
                fetchedInfos.add(userInfo);
            } else {
                // merge into the cached info; unchanged ones only need their time updated
                int flags = BriefUserInfoCache.mergeBriefUserInfo(info, userInfo);
                if (flags != 0) {
                    notifyListeners(userInfo, flags, listenersByUid.get(uid));
                    fetchedInfos.add(userInfo);
                } else {
                    fetchedUids.add(uid);
                }
            }
        }

        // save to db
        saveToDb(fetchedInfos);
        // only update the time of unchanged infos
        markUpdated(fetchedUids, now);
    }

    @WorkerThread
    private void saveToDb(List<BriefUserInfo> list) {
        if (dao == null || list == null || list.isEmpty())
            return;
        ArrayList<BriefUserInfoEntity> entities = new ArrayList<>(list.size());
        for (final BriefUserInfo userInfo : list) {
            entities.add(BriefUserInfoCache.toEntity(userInfo));
        }
        dao.insert(entities);
    }

    @WorkerThread
    private void markUpdated(List<Long> list, long now) {
        if (dao == null || list == null || list.isEmpty())
            return;
        dao.updateTime(now, list);
    }

    /**
     * Debounces DAO reads: each call removes the pending flush and reposts it 10 ms out, so uids
     * requested close together are read in one fetchByListID call.
     */
    @WorkerThread
    private void scheduleFetch(Long uid) {
        if (!isValidUid(uid))
            return;
        workerHandler.removeCallbacks(flushRunnable);
        pendingUids.add(uid);
        workerHandler.postDelayed(flushRunnable, 10);
    }

    private Runnable flushRunnable = () -> {
        flushPending();
    };

    /**
     * Reads every pending uid from the DAO in one call. A row older than the cached info is
     * ignored, so memory wins over disk. Other rows replace the cache entry, notify per-uid
     * listeners with 65535, and are queued for the network if stale. Uids with neither a row nor a
     * cache entry get the placeholder and are queued too.
     */
    @WorkerThread
    private void flushPending() {

        if (dao == null) {
            return;
        }

        final List<BriefUserInfoEntity> list = dao.fetchByListID(new ArrayList<>(pendingUids));

        ArrayList<Long> fetched = new ArrayList<>(list.size());

        Long uidNeedRefresh = null;
        final long now = BriefUserInfo.CurrentTimeMillis();
        for (BriefUserInfoEntity entity : list) {
            final Long uid = entity.userid;
            final BriefUserInfo fromEntity = BriefUserInfoCache.toBriefUserInfo(entity);
            final BriefUserInfo exist = cache.get(uid);

            // For example, a cached time of 2000 and a row time of 1500 skips the row; equal times
            // take the row.
            if (exist != null && exist.lastUpdateTimeMillis > fromEntity.lastUpdateTimeMillis) {
                // db maybe fetched out-of-date
                continue;
            }

            fetched.add(uid);
            cache.put(uid, fromEntity);
            if (fromEntity.needUpdate(now)) {
                // too old, refetch anyway
                touchRecent(uid);
                uidNeedRefresh = uid;
            }

            notifyListeners(fromEntity, 65535, listenersByUid.get(uid));
        }

        ArrayList<BriefUserInfoListener> globalListeners = listenersByUid.get(ZERO_UID);
        if (globalListeners != null && !globalListeners.isEmpty()) {
            for (Long uid : fetched) {
                BriefUserInfo userInfo = cache.get(uid);
                notifyListeners(userInfo, 65535, globalListeners);
            }
        }

        // Uids skipped above stay in pendingUids but already have a cache entry, so the loop below
        // leaves them alone.
        pendingUids.removeAll(fetched);
        for (Long uid : pendingUids) {
            if (!cache.containsKey(uid)) {
                cache.put(uid, EMPTY_INFO);
                touchRecent(uid);
                uidNeedRefresh = uid;
            }
        }

        // One call is enough for the whole batch: every queued uid was already touched, and this
        // only needs to restart the request timer.
        if (uidNeedRefresh != null) {
            refreshAfterDelay(uidNeedRefresh);
        }

        pendingUids.clear();
    }

    /**
     * Runs only once the queue holds more than 40 uids, and then keeps the 20 with the latest
     * timestamps. For example, with 41 entries the ascending sort puts the newest at indexes 21 to
     * 40, and subList(21, 41) keeps exactly those.
     */
    private void trimRecent() {
        final int size = recentEntries.size();
        if (size > 20*2) {
            final ArrayList<RecentEntry> entries = new ArrayList<>(recentEntries.values());
            Collections.sort(entries);
            List<RecentEntry> subEntries = entries.subList(size - 20, size); // keep newest 20 only
            recentEntries.clear();
            for (RecentEntry entry : subEntries) {
                recentEntries.put(entry.uid, entry);
            }
        }
    }

    /**
     * Newest on top
     */
    private static int compareByTime(RecentEntry o1, RecentEntry o2) {
        // Returns -1 when o1 is newer, so this order is the reverse of RecentEntry's natural
        // order.
        final long diff = o1.timestamp - o2.timestamp;
        if (diff > 0)
            return -1;
        if (diff == 0)
            return 0;
        return 1;
    }


    /**
     * A new uid is added and may trigger trimming. A known uid only has its timestamp refreshed,
     * which keeps it among the newest when trimRecent runs.
     */
    @WorkerThread
    private void touchRecent(Long uid) {
        final RecentEntry existing = recentEntries.get(uid);
        if (existing == null) {
            recentEntries.put(uid, new RecentEntry(uid));
            trimRecent();
        } else {
            existing.touch();
        }
    }

    /**
     * Puts back a failed batch without overwriting uids that were touched again meanwhile, so
     * their newer timestamps survive trimming.
     */
    @WorkerThread
    private void restoreRecent(List<RecentEntry> entries) {
        for (RecentEntry e : entries) {
            if (!recentEntries.containsKey(e.uid)) {
                recentEntries.put(e.uid, e);
            }
        }
        trimRecent();
    }

    /**
     * Registration happens on the worker looper, and a repeated add of the same listener for the
     * same uid delivers nothing. For a valid uid, cached info is delivered at once with 65535 and
     * refreshed if stale; a placeholder only queues a network refresh; an unknown uid starts a DAO
     * read. Global listeners get no immediate delivery.
     */
    @WorkerThread
    void addListener(BriefUserInfoListener l, Long uid) {
        uid = normalizeUid(uid);
        final Long fuid = uid;
        postToWorker(() -> {
            // register
            ArrayList<BriefUserInfoListener> listeners = listenersByUid.get(fuid);
            boolean exists = false;
            if (listeners == null) {
                listeners = new ArrayList<>(4);
                listenersByUid.put(fuid, listeners);
            } else {
                exists = listeners.contains(l);
            }
            if (!exists) {
                listeners.add(l);
            }

            if (exists || !isValidUid(fuid)) {
                // already exists or it's an empty uid
                return;
            }

            final CacheResult result = getCacheResult(fuid);
            if (result.info != null) {

                // have info
                notifyListener(result.info, 65535, l);

                if (result.info.needUpdate()) {
                    refreshAfterDelay(fuid);
                }
            } else if (result.cached) {
                refreshAfterDelay(fuid);
            } else {
                // not cached, fetch now
                scheduleFetch(fuid);
            }
        });
    }

    /**
     * The uid is normalized as in addListener, so a global listener is removed with any null or
     * non-positive uid. An emptied list is dropped from the map.
     */
    @WorkerThread
    void removeListener(BriefUserInfoListener l, Long uid) {

        uid = normalizeUid(uid);
        final Long fuid = uid;
        postToWorker(() -> {
            ArrayList<BriefUserInfoListener> listeners = listenersByUid.get(fuid);
            if (listeners != null) {
                listeners.remove(l);

                if (listeners.isEmpty())
                    listenersByUid.remove(fuid);
            }
        });
    }

    @WorkerThread
    void fetchUser(Long uid) {
        if (!isValidUid(uid))
            return;
        postToWorker(() -> fetchIfStale(uid));
    }

    /**
     * An unknown uid gets both a DAO read and a network request 10 ms later. A known uid is
     * refetched only when it is a placeholder or canFetchAgain allows it.
     */
    @WorkerThread
    private void fetchIfStale(Long uid) {
        final CacheResult result = getCacheResult(uid);
        if (!result.cached) {
            scheduleFetch(uid);
        }

        final BriefUserInfo userInfo = result.info;
        if (userInfo == null || userInfo.canFetchAgain()) {
            refreshDelayed(uid, 10);
        }
    }

    @WorkerThread
    void onUserModified(final ModifyUserParam param) {
        // A null param becomes uid 0 and is then ignored like any non-positive uid.
        Long uid = param == null ? 0L : param.userid;

        if (!isValidUid(uid))
            return;

        postToWorker(() -> applyModification(uid, param));
    }

    /**
     * Edits the cached object in place and notifies per-uid and global listeners only when
     * applyModifyParam reports changes; nothing is written to the DAO here. Without cached info,
     * the uid is refetched from the network instead.
     */
    @WorkerThread
    private void applyModification(Long uid, ModifyUserParam param) {
        final CacheResult result = getCacheResult(uid);
        if (result.info != null) {

            // modify in memory
            final int flags = BriefUserInfoCache.applyModifyParam(result.info, param);

            if (flags != 0) {

                final ArrayList<BriefUserInfoListener> listeners = listenersByUid.get(uid);
                notifyListeners(result.info, flags, listeners);

                notifyListeners(result.info, flags, listenersByUid.get(ZERO_UID));
            }

        } else {
            refreshAfterDelay(uid);
        }
    }


    @WorkerThread
    private CacheResult getCacheResult(Long uid) {
        final BriefUserInfo info = cache.get(uid);
        // info is null both for an absent uid and for the placeholder; cached tells them apart,
        // being true for the placeholder.
        return new CacheResult(info == EMPTY_INFO ? null : info, info != null);
    }

    @AnyThread
    void setDao(BriefUserInfoDao dao) {
        this.dao = dao;
    }

    void setUserApi(WelretraApi userApi) {
        this.userApi = userApi;
    }
    
    @WorkerThread
    private void refreshAfterDelay(Long uid) {
        refreshDelayed(uid, currentDelay());
    }

    /**
     * Removing the pending request before reposting restarts the timer on every call, so uids
     * added in quick succession go out in one query once the calls pause for delay ms.
     */
    @WorkerThread
    private void refreshDelayed(Long uid, long delay) {
        workerHandler.removeCallbacks(requestRunnable);
        touchRecent(uid);
        workerHandler.postDelayed(requestRunnable, delay);
    }

    private Runnable requestRunnable = () -> {
        requestPending();
    };

    /**
     * Positive values count consecutive successes and negative values count consecutive failures,
     * bounded to -50..50.
     */
    private int backoffLevel = 0;

    /**
     * A result of the other kind first resets the level to 0. For example, four failures give -1,
     * -2, -3, -4, and a success then gives 1 and the 10 ms delay again.
     */
    @WorkerThread
    private void adjustBackoff(final boolean success) {
        int step;
        if (success) {
            step = 1;
        } else {
            step = -1;
        }
        if (step > 0 && backoffLevel < 0 || step < 0 && backoffLevel > 0) {
            backoffLevel = 0;
        }
        backoffLevel += step;
        int level = Math.abs(backoffLevel);
        if (level > 50) {
            if (step > 0) {
                backoffLevel = 50;
            } else {
                backoffLevel = -50;
            }
        }
    }

    /**
     * dynamic delay between several requests
     */
    private long currentDelay() {
        // Only failures lengthen the delay: -1 to -3 gives 50 ms, -4 to -6 gives 1000 ms, and -7
        // or below gives 20000 ms. Zero or any success streak gives 10 ms.
        if (backoffLevel < -6) {
            return 20000;
        } else if (backoffLevel < -3) {
            return 1000;
        } else if (backoffLevel < 0) {
            return 50;
        } else {
            return 10;
        }
    }

    @NonNull
    private Long normalizeUid(final Long uid) {
        return !isValidUid(uid) ? ZERO_UID : uid;
    }
    
    private boolean isValidUid(final Long uid) {
        return uid != null && uid > 0;
    }

    private static class CacheResult {

        BriefUserInfo info;
        boolean cached; // true=may empty
        CacheResult(BriefUserInfo info, boolean c) {
            this.info = info;
            cached = c;
        }
    }

    private void notifyListener(BriefUserInfo info, int flags, BriefUserInfoListener l) {
        mainHandler.post(() -> {
            l.receiveBriefUserInfo(info, flags);
        });
    }

    private void notifyListeners(BriefUserInfo info, int flags, List<BriefUserInfoListener> listeners) {
        if (listeners == null || listeners.isEmpty())
            return;
        // Copied because the worker may change the list before the main thread runs the posted
        // loop.
        ArrayList<BriefUserInfoListener> copy = new ArrayList<>(listeners);
        mainHandler.post(() -> {
            for (BriefUserInfoListener l : copy) {
                l.receiveBriefUserInfo(info, flags);
            }
        });
    }

    private void postToWorker(Runnable r) {
        workerHandler.post(r);
    }


    /**
     * Callable from any thread because cache is a synchronized map. An absent uid and the
     * placeholder both give null.
     */
    @AnyThread
    BriefUserInfo getCachedInfo(Long uid) {
        final BriefUserInfo userInfo = cache.get(uid);
        return userInfo == null || userInfo == EMPTY_INFO ? null : userInfo;
    }

    /**
     * A uid queued for the network batch, holding the wall-clock time of its last touch. Natural
     * order is oldest first, which trimRecent relies on when it keeps the tail of the sorted list.
     */
    private static class RecentEntry implements Comparable<RecentEntry> {

        Long uid;
        long timestamp;

        RecentEntry(Long uid) {
            this.uid = uid;
            touch();
        }

        void touch() {
            timestamp = System.currentTimeMillis();
        }

        @Override
        public int compareTo(@NonNull RecentEntry o) {
            return compareTimestamp(o);
        }

        public int compareTimestamp(RecentEntry o) {
            final long diff = timestamp - o.timestamp;
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    }
}
