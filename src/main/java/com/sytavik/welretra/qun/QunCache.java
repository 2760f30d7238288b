/*
 * Provides one shared entry point for qun data: every public method returns an RxJava Observable,
 * and subscribing posts a task to a single HandlerThread so that tasks run one at a time in post
 * order. Read paths go through postWhenLoaded, which fills the QunMemoryCache from the user
 * database before the first read after switchUser or reset. Write paths call QunApi, update the
 * memory cache in the response callback, and then end the stream through deliver. init hands
 * QunApi its service, and switchUser swaps in a new cache for the given database and uid. Quitting
 * the old thread drops any tasks still queued for the previous user.
 */
package com.sytavik.welretra.qun;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class QunCache {

    /**
     * Eager singleton; with the private constructor, getInstance always returns this one object.
     */
    private static final QunCache instance = new QunCache();

    private QunApi api = new QunApi();

    /**
     * Starts with no database, so until switchUser runs, the cache only keeps state in memory and
     * skips every DAO write and read.
     */
    private QunMemoryCache cache = new QunMemoryCache(null);

    /**
     * Zero until the first switchUser. createQunRemote adds it to each creation request, and
     * onQunCreated stores it as the new qun's owner.
     */
    public long currentUid = 0L;

    private Application application;

    public static QunCache getInstance() {
        return instance;
    }

    /**
     * Keeps ensureLoaded from reading the database more than once per session; reset sets it back
     * to false so the next queued read reloads.
     */
    private boolean initialized = false;
    /**
     * The initializers run in text order, so this null is assigned before the next line's
     * obtainLooper starts the first thread. If the two lines were swapped, this assignment would
     * drop the reference to the thread just started.
     */
    HandlerThread thread = null;
    Handler handler = new Handler(obtainLooper());
    /**
     * Counts created threads so each gets a new name: construction makes qun_mem_thread1, and the
     * first reset makes qun_mem_thread2.
     */
    private int threadCount = 0;

    private QunCache() {

    }

    /**
     * Treats null and empty the same, so callers need only one check.
     */
    private static boolean isEmptyList(List list) {
        return null == list || list.isEmpty();
    }

    //仅初始化需要用到的service
    public void init(Application app, WelretraApi service) {
        // application is used only for analytics events in onQunCreated; service goes to QunApi,
        // which makes every remote call here.
        application = app;
        api.setService(service);
    }

    /**
     * reset runs first so the old thread quits and the previous cache is emptied before it is
     * replaced. With a database, a noop task is queued through postWhenLoaded so the reload starts
     * on the worker thread at once instead of waiting for the first read.
     */
    public void switchUser(UserDb db, long uid) {
        reset();
        currentUid = uid;
        cache = new QunMemoryCache(db);

        if (null != db) {
            //load群组数据
            postWhenLoaded(QunCache::noop);
        }
    }

    /**
     * Only runs from tasks posted to the handler. The flag is set before reload, so a reload that
     * throws is not retried in this session.
     */
    private void ensureLoaded() {
        if (!initialized && null != cache) {
            initialized = true;
            cache.reload();
        }
    }

    /**
     * Replacing the handler discards any task still queued on the old looper, so those subscribers
     * get no signal. clear only empties memory; database rows stay.
     */
    public void reset() {
        recreateHandler();
        initialized = false;
        if (null != cache) {
            cache.clear();
        }
    }

    /**
     * Starts a thread only when none exists. HandlerThread.getLooper waits until the started
     * thread has prepared its looper, so the returned looper is ready for a Handler.
     */
    private android.os.Looper obtainLooper() {
        if (null == thread) {
            threadCount++;
            String threadName = "qun_mem_thread" + threadCount;
            thread = new HandlerThread(threadName);
            thread.start();
        }

        return thread.getLooper();
    }

    /**
     * Setting thread to null makes obtainLooper start a fresh thread, because a looper that has
     * quit cannot take new messages.
     */
    private void recreateHandler() {
        if (null != thread) {
            thread.quit();
            thread = null;
        }

        handler = new Handler(obtainLooper());
    }

    /*----begin: 线程切换和回调----*/

    private void post(Runnable task) {
        // Every public operation enters here, so cache work started by tasks runs one task at a
        // time in post order on the worker looper.
        handler.post(task);
    }

    /**
     * Only read paths use this; write paths call post directly and do not trigger a database load.
     */
    private void postWhenLoaded(final Runnable task) {
        post(() -> runWhenLoaded(task));
    }

    private void runWhenLoaded(Runnable task) {
        ensureLoaded();
        task.run();
    }

    private void fetchQunItems(long qunid, final QunApi.ApiCallback<List<QunItemInfo>> cb) {
        // The callback wraps cb so that the cache is updated before cb runs, and cb can then read
        // fresh data from the cache.
        api.fetchQunItems(qunid, (success, data, res, err) -> onQunItemsFetched(qunid, cb, success, data, res, err));
    }

    /**
     * A qunid of 0 asks for the whole list, which replaces the cached set. Any other id saves only
     * the first returned item, and an empty list leaves the cache unchanged. cb is always called,
     * whether or not the request succeeded.
     */
    private void onQunItemsFetched(long qunid, QunApi.ApiCallback cb, boolean success, List<QunItemInfo> data, ApiResponse response, Throwable err) {
        if (success) {
            //qunid为0时同步整个群组列表
            if (0 == qunid) {
                // An empty list here makes syncQuns wipe every qun, member and relation from
                // memory and the database.
                cache.syncQuns(data);
            } else {
                if (!data.isEmpty()) {
                    cache.saveQun(data.get(0));
                }
            }
        }

        cb.netDidFinish(success, data, response, err);
    }

    private void fetchAllMembers(final Long qunid, final QunApi.ApiCallback<QunAllMembers> cb) {
        api.fetchAllMembers(QunID.with(qunid), (success, data, res, err) -> onAllMembersFetched(qunid, cb, success, data, res, err));
    }

    /**
     * On success the member set of this qun is replaced with the server's list; if the list is
     * empty, the cache is left as it was.
     */
    private void onAllMembersFetched(final Long qunid, QunApi.ApiCallback cb, boolean success, QunAllMembers data, ApiResponse response, Throwable err) {
        if (success) {
            cache.syncMembers(qunid, data);
        }

        cb.netDidFinish(success, data, response, err);
    }
    /*----end: 线程切换和回调----*/

    public Observable<List<QunRecord>> observeQuns() {
        // Observable.create defers the work: nothing is posted until subscription, and each
        // subscriber posts its own task.
        return Observable.create((ObservableEmitter<List<QunRecord>> emitter) -> loadQuns(emitter));
    }

    private void loadQuns(final ObservableEmitter<List<QunRecord>> emitter) {
        postWhenLoaded(() -> deliverQuns(emitter));
    }

    private void deliverQuns(final ObservableEmitter<List<QunRecord>> emitter) {
        List<QunRecord> quns = cache != null ? cache.getQuns() : null;
        // deliver turns a null list into a "not found" error; an empty list is emitted as a value.
        deliver(emitter, quns, null);
    }

    /*观察最终从服务器返回的群组列表 由于本函数总是通过网络请求群组列表，建议调用方不要总是执行本函数*/
    public Observable<List<QunRecord>> observeQunsFromServer() {
        return Observable.create((ObservableEmitter<List<QunRecord>> emitter) -> requestQuns(emitter));
    }

    private void requestQuns(final ObservableEmitter<List<QunRecord>> emitter) {
        postWhenLoaded(() -> requestQunsAndDeliver(emitter));
    }

    private void requestQunsAndDeliver(final ObservableEmitter<List<QunRecord>> emitter) {
        // Passes 0 so the whole list is fetched and synced.
        fetchQunItems(0, (success, data, res, err) -> onQunsRequested(emitter, success, data, res, err));
    }

    private void onQunsRequested(ObservableEmitter<List<QunRecord>> emitter, boolean success, List<QunItemInfo> data, ApiResponse response, Throwable err) {
        // On success it emits the synced cache list rather than the raw response. On failure with
        // no throwable, deliver reports "not found".
        List<QunRecord> quns = success ? cache.getQuns() : null;
        deliver(emitter, quns, err);
    }

    /*观察群组详情 - 从网络请求后返回*/
    public Observable<QunRecord> observeQun(long qunid) {
        return Observable.create((ObservableEmitter<QunRecord> emitter) -> loadQunAsync(qunid, emitter));
    }

    private void loadQunAsync(long qunid, final ObservableEmitter<QunRecord> emitter) {
        postWhenLoaded(() -> fetchQunRemote(qunid, emitter));
    }

    private void fetchQunRemote(long qunid, final ObservableEmitter<QunRecord> emitter) {
        // Always makes a network call, even when the qun is already cached.
        fetchQunItems(qunid, (success, data, res, err) -> onQunRemoteFetched(qunid, emitter, success, data, res, err));
    }

    private void onQunRemoteFetched(long qunid, ObservableEmitter<QunRecord> emitter, boolean success, List<QunItemInfo> data, ApiResponse res, Throwable err) {
        // If the request succeeds but the qun is still not cached, for example because the server
        // returned an empty list, the subscriber gets "not found".
        QunRecord qun = success ? cache.getQun(qunid) : null;
        deliver(emitter, qun, err);
    }

    /*观察群组详情 - 本地缓存优先策略*/
    public Observable<QunRecord> observeCachedQun(long qunid) {
        return Observable.create((ObservableEmitter<QunRecord> emitter) -> loadCachedQun(qunid, emitter));
    }

    private void loadCachedQun(long qunid, final ObservableEmitter<QunRecord> emitter) {
        postWhenLoaded(() -> loadCachedQunOrFetch(qunid, emitter));
    }

    private void loadCachedQunOrFetch(long qunid, final ObservableEmitter<QunRecord> emitter) {
        // If the qun is cached, it is emitted without any network call; only a miss triggers
        // fetchQunItems.
        QunRecord qun = cache.getQun(qunid);
        //若内存中尚未加载这个群组 则从远程获取
        if (null == qun) {
            fetchQunItems(qunid, (success, data, res, err) -> onCachedQunLoaded(qunid, emitter, success, data, res, err));
        } else {
            deliver(emitter, qun, null);
        }
    }

    private void onCachedQunLoaded(long qunid, ObservableEmitter<QunRecord> emitter, boolean success, List<QunItemInfo> data, ApiResponse res, Throwable err) {
        QunRecord qun = success ? cache.getQun(qunid) : null;
        deliver(emitter, qun, err);
    }

    /*同步获取*/
    public QunRecord getQun(long qunid) {
        // Reads the maps directly on the calling thread, outside the handler. It does not trigger
        // loading, so it returns null before the first load finishes.
        return null == cache ? null : cache.getQun(qunid);
    }

    /*观察群成员列表 - 本地缓存优先策略*/
    public Observable<List<QunMember>> observeQunMembers(long qunid, boolean forceReload) {
        return Observable.create((ObservableEmitter<List<QunMember>> emitter) -> loadQunMembers(qunid, forceReload, emitter));
    }

    private void loadQunMembers(long qunid, boolean forceReload, final ObservableEmitter<List<QunMember>> emitter) {
        postWhenLoaded(() -> loadQunMembersOrFetch(qunid, forceReload, emitter));
    }

    private void loadQunMembersOrFetch(long qunid, boolean forceReload, final ObservableEmitter<List<QunMember>> emitter) {
        QunRecord qun = cache.getQun(qunid);
        //若内存中尚未保存这个群组 或者缓存失效 则从远程获取群组成员列表
        if (forceReload || null == qun || !qun.hasMembers()) {
            fetchAllMembers(Long.valueOf(qunid), (success, data, res, err) -> onQunMembersLoaded(qunid, emitter, success, data, res, err));
        } else {
            List<QunMember> qunMems = qun.getMembers();
            deliver(emitter, qunMems, null);
        }
    }

    /**
     * Reads the cache whatever the outcome. If the fetch failed but members are cached, the stale
     * list is emitted without an error. err is passed on only when the cached list is null or
     * empty, and a missing qun with no error becomes "not found".
     */
    private void onQunMembersLoaded(long qunid, ObservableEmitter<List<QunMember>> emitter, boolean success, QunAllMembers data, ApiResponse res, Throwable err) {
        List<QunMember> qunMems = cache.getMembers(qunid);
        deliver(emitter, qunMems, isEmptyList(qunMems) ? err : null);
    }

    private static Throwable notFoundError() {
        return new Throwable("not found");
    }

    /**
     * Always requires a non-null value, so a null value with no error becomes "not found".
     */
    private static <T> void deliver(ObservableEmitter<T> emitter, T value, Throwable err) {
        deliverResult(emitter, value, err, true);
    }

    /**
     * Does nothing once emitter.isDisposed() returns true. An error takes precedence over a value. A value
     * is emitted and then completes. A null value with needNonNull becomes a "not found" error, so
     * each call sends exactly one terminal signal.
     */
    private static <T> void deliverResult(ObservableEmitter<T> emitter, T value, Throwable err, boolean needNonNull) {
        if (!emitter.isDisposed()) {
            if (null != err) {
                emitter.onError(err);
            } else if (!needNonNull || (null != value)) {
                emitter.onNext(value);
                emitter.onComplete();
            } else {
                emitter.onError(notFoundError());
            }
        }
    }

    public Observable<QunRecord> modifyQun(QunModifiedInfo info) {
        return Observable.create((ObservableEmitter<QunRecord> emitter) -> modifyQunAsync(info, emitter));
    }

    private void modifyQunAsync(QunModifiedInfo info, final ObservableEmitter<QunRecord> emitter) {
        // Uses post rather than postWhenLoaded, so a modification does not trigger a database load
        // first.
        post(() -> modifyQunRemote(info, emitter));
    }

    private void modifyQunRemote(QunModifiedInfo info, final ObservableEmitter<QunRecord> emitter) {
        api.modifyQun(info, (success, data, res, err) -> onQunModified(info, emitter, success, data, res, err));
    }

    /**
     * On success, only the fields flagged in info are patched into the cached record, which is
     * then persisted. A failure that carries a response but no throwable is turned into an error
     * with the response message.
     */
    private void onQunModified(QunModifiedInfo info, ObservableEmitter<QunRecord> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        if (success) {
            QunRecord qun = cache.getQun(info.qunid);
            if (null != qun) {
                qun.applyModifiedInfo(info);
                cache.saveQun(qun);
            }
        } else if (null == err && null != res) {
            err = new Throwable(res.getMessage());
        }

        // Even after a successful request, a qun that is not cached leads to "not found".
        QunRecord qun = null == err ? cache.getQun(info.qunid) : null;
        deliver(emitter, qun, err);
    }

    public Observable<ApiResponse> dismissQun(QunID qunid) {
        return Observable.create((ObservableEmitter<ApiResponse> emitter) -> dismissQunAsync(qunid, emitter));
    }

    private void dismissQunAsync(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        post(() -> dismissQunRemote(qunid, emitter));
    }

    private void dismissQunRemote(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        api.dismissQun(qunid, (success, data, res, err) -> onQunDismissed(qunid, emitter, success, data, res, err));
    }

    /**
     * Removing the qun also removes members that no longer belong to any qun. The subscriber gets
     * the raw response, and a null response with no error becomes "not found".
     */
    private void onQunDismissed(QunID qunid, ObservableEmitter<ApiResponse> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        if (success) {
            cache.removeQunById(qunid.qunid);
        }
        deliver(emitter, res, err);
    }

    public Observable<ApiResponse> deleteQunLocally(QunID qunid) {
        return Observable.create((ObservableEmitter<ApiResponse> emitter) -> deleteQunLocallyAsync(qunid, emitter));
    }

    private void deleteQunLocallyAsync(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        post(() -> removeQunLocally(qunid, emitter));
    }

    /**
     * Local only: no request is made. A synthetic response is built so subscribers get the same
     * type that dismissQun and quitQun emit.
     */
    private void removeQunLocally(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        cache.removeQunById(qunid.qunid);

        ApiResponse res = new ApiResponse(0, "", SharedInstance.instance);
        deliver(emitter, res, null);
    }

    public Observable<ApiResponse> quitQun(QunID qunid) {
        return Observable.create((ObservableEmitter<ApiResponse> emitter) -> quitQunAsync(qunid, emitter));
    }

    private void quitQunAsync(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        post(() -> quitQunRemote(qunid, emitter));
    }

    private void quitQunRemote(QunID qunid, final ObservableEmitter<ApiResponse> emitter) {
        api.quitQun(qunid, (success, data, res, err) -> onQunQuit(qunid, emitter, success, data, res, err));
    }

    /**
     * Handled the same way locally as a dismissal: on success the qun and any members left in no
     * other qun are dropped.
     */
    private void onQunQuit(QunID qunid, ObservableEmitter<ApiResponse> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        if (success) {
            cache.removeQunById(qunid.qunid);
        }
        deliver(emitter, res, err);
    }

    /**
     * Keeps the order of targets and drops ids that have no entry. For example, targets [5, 7]
     * with only 7 in the map gives [member 7]. A null argument gives an empty list.
     */
    private static List<QunMember> selectMembers(List<Long> targets, HashMap<Long, QunMember> allMembers) {
        if (null == targets || null == allMembers) {
            return new ArrayList<>();
        }

        ArrayList<QunMember> memList = new ArrayList<>(targets.size());
        for (Long target : targets) {
            QunMember mem = allMembers.get(target);
            if (mem != null) {
                memList.add(mem);
            }
        }

        return memList;
    }

    public Observable<ApiResponse<QunID>> createQun(QunCreation creation) {
        return Observable.create((ObservableEmitter<ApiResponse<QunID>> emitter) -> createQunAsync(creation, emitter));
    }

    private void createQunAsync(QunCreation creation, final ObservableEmitter<ApiResponse<QunID>> emitter) {
        post(() -> createQunRemote(creation, emitter));
    }

    private void createQunRemote(QunCreation creation, final ObservableEmitter<ApiResponse<QunID>> emitter) {
        // Mutates the caller's creation object before the request is sent.
        creation.addCurrentUid(currentUid);
        api.createQun(creation, (success, data, res, err) -> onQunCreated(creation, emitter, success, data, res, err));
    }

    private void onQunCreated(QunCreation creation, ObservableEmitter<ApiResponse<QunID>> emitter, boolean success, QunID data, ApiResponse res, Throwable err) {
        if (success) {
            // The id assigned by the server is copied into creation, so applyCreation builds the
            // record under that id, with currentUid as owner.
            creation.qunid = data.qunid;
            QunRecord rec = new QunRecord();
            cache.saveQun((QunItemInfo) rec.applyCreation(creation, currentUid));

            QunRecord qun = cache.getQun(data.qunid);
            List<QunMember> memList = selectMembers(creation.memUidList, null);
            cache.syncMemberList(data.qunid, qun, memList);

            // Success is logged with value 1. Failure is logged with value 0 and a detail that
            // prefers the throwable's message, then the response's message.
            AnalyticsLogger.logEvent(application, "创建群", "成功", "", 1);
        } else {
            String value = (err != null) ? err.getMessage() : (res != null ? res.getMessage() : "unknown");
            AnalyticsLogger.logEvent(application, "创建群", "失败", value, 0);
        }
        deliver(emitter, res, err);
    }

    public Observable<ApiResponse<Object>> setQunAdmission(QunAdmission admission) {
        return Observable.create((ObservableEmitter<ApiResponse<Object>> emitter) -> setQunAdmissionAsync(admission, emitter));
    }

    private void setQunAdmissionAsync(QunAdmission admission, final ObservableEmitter<ApiResponse<Object>> emitter) {
        post(() -> setQunAdmissionRemote(admission, emitter));
    }

    private void setQunAdmissionRemote(QunAdmission admission, final ObservableEmitter<ApiResponse<Object>> emitter) {
        api.setQunAdmission(admission, (success, data, res, err) -> onQunAdmissionSet(admission, emitter, success, data, res, err));
    }

    private void onQunAdmissionSet(QunAdmission admission, ObservableEmitter<ApiResponse<Object>> emitter, boolean success, QunItemInfo data, ApiResponse res, Throwable err) {
        //请求成功或返回码为32006时 保存返回的群组信息
        if (success || (null != res && res.getCode() == 32006)) {
            if (null != data) {
                // The returned info is stored under the qunid of the request, whatever id the
                // response carried.
                data.qunid = admission.qunid;
                cache.saveQun(data);
            }
        }
        deliver(emitter, res, err);
    }

    public Observable<ApiResponse> admitUser(QunUserAdmission admission, QunMember qunMem) {
        return Observable.create((ObservableEmitter<ApiResponse> emitter) -> admitUserAsync(admission, qunMem, emitter));
    }

    private void admitUserAsync(QunUserAdmission admission, QunMember qunMem, final ObservableEmitter<ApiResponse> emitter) {
        post(() -> admitUserRemote(admission, qunMem, emitter));
    }

    private void admitUserRemote(QunUserAdmission admission, QunMember qunMem, final ObservableEmitter<ApiResponse> emitter) {
        api.admitUser(admission, (success, data, res, err) -> onUserAdmitted(admission, qunMem, emitter, success, data, res, err));
    }

    private void onUserAdmitted(QunUserAdmission admission, QunMember qunMem, ObservableEmitter<ApiResponse> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        //仅当请求成功或返回码为32006时 更新群成员列表
        if (success || (null != res && res.getCode() == 32006)) {
            // If the user's profile is already cached, that profile is kept and qunMem is ignored.
            cache.addMember(admission.qunid, admission.userid, qunMem);
        }
        deliver(emitter, res, err);
    }

    public Observable<ApiResponse<Object>> addMembers(QunSomeMems addMems, HashMap<Long, QunMember> allMems) {
        return Observable.create((ObservableEmitter<ApiResponse<Object>> emitter) -> addMembersAsync(addMems, allMems, emitter));
    }

    private void addMembersAsync(QunSomeMems addMems, HashMap allMems, final ObservableEmitter<ApiResponse<Object>> emitter) {
        post(() -> addMembersRemote(addMems, allMems, emitter));
    }

    private void addMembersRemote(QunSomeMems addMems, HashMap allMems, final ObservableEmitter<ApiResponse<Object>> emitter) {
        api.addMembers(addMems, (success, data, res, err) -> onMembersAdded(addMems, allMems, emitter, success, data, res, err));
    }

    private void onMembersAdded(QunSomeMems addMems, HashMap allMems, ObservableEmitter<ApiResponse<Object>> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        if (success) {
            // Profiles come from the caller's allMems by uid. Ids missing from that map are
            // neither saved nor linked, and if none match, the cache is not touched.
            List<QunMember> memList = selectMembers(addMems.memUidList, allMems);
            if (!isEmptyList(memList)) {
                cache.setMembers(addMems.qunid, memList);
            }
        }
        deliver(emitter, res, err);
    }

    public Observable<ApiResponse<Object>> removeMembers(QunSomeMems removeMems) {
        return Observable.create((ObservableEmitter<ApiResponse<Object>> emitter) -> removeMembersAsync(removeMems, emitter));
    }

    private void removeMembersAsync(QunSomeMems removeMems, final ObservableEmitter<ApiResponse<Object>> emitter) {
        post(() -> removeMembersRemote(removeMems, emitter));
    }

    private void removeMembersRemote(QunSomeMems removeMems, final ObservableEmitter<ApiResponse<Object>> emitter) {
        api.removeMembers(removeMems, (success, data, res, err) -> onMembersRemoved(removeMems, emitter, success, data, res, err));
    }

    private void onMembersRemoved(QunSomeMems removeMems, ObservableEmitter<ApiResponse<Object>> emitter, boolean success, SharedInstance data, ApiResponse res, Throwable err) {
        if (success) {
            // Members left in no other qun also lose their cached profile and its database row.
            cache.removeMemberRelations(removeMems.qunid, removeMems.memUidList);
        }
        deliver(emitter, res, err);
    }

    /**
     * Used by switchUser as an empty task, so that postWhenLoaded's load is the only work done.
     */
    private static void noop() {
    }
}
