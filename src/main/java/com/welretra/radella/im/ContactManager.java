/*
 * Keeps three in-memory maps of users keyed by user id, each mirrored in a database table: the
 * current user's contacts, random users and unfollowers. It also keeps a list of customer user ids
 * read from remote config. A load run, started by refresh or switchUser, first rebuilds all three
 * maps from the database. It then drops unfollowers that are also contacts and posts a
 * NotifyHolder. Next it zips the remote contact list with user lookups for the random and
 * unfollower ids, replacing each map whose response code is 0. Single-user calls such as follow,
 * saveContact, deleteContact and removeFromAll move an id between maps, update the matching table
 * and post a NotifyHolder on EventBus.
 */
package com.welretra.radella.im;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.WelretraUserBaseEntity;
import com.sytavik.welretra.db.WelretraUserMyContactsEntity;
import com.sytavik.welretra.db.WelretraUserRandomEntity;
import com.sytavik.welretra.db.WelretraUserUnFollowerEntity;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.notify.NotifyHolder;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single shared instance is reached through getInstance. Each map is used as its own lock
 * while it is rebuilt from the database or replaced from a response.
 */
public class ContactManager implements WelretraContactDao {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ContactManager instance;

    /**
     * Loading from the database or replacing from the server adds an entry for getCurrentUserId()
     * built by createOfficialUser.
     */
    private ConcurrentMap<Long, WelretraContactUser> myContacts = new ConcurrentHashMap<Long, WelretraContactUser>();
    /**
     * Users stored by fetchUserIfMissing and fetchUsersByIds, and contacts removed by
     * deleteContact, are kept here.
     */
    private ConcurrentMap<Long, WelretraContactUser> unFollowers = new ConcurrentHashMap<Long, WelretraContactUser>();
    private ConcurrentMap<Long, WelretraContactUser> randomUsers = new ConcurrentHashMap<Long, WelretraContactUser>();
    /**
     * Holds the id passed to switchUser once its load returned code 0, and is reset to 0 by
     * clearContacts. getCurrentUserId does not read this field.
     */
    private long currentUserId;

    /**
     * A copy-on-write list, so isCustomerUser can read it while fetchUsersByParam clears and
     * refills it on an io thread.
     */
    private CopyOnWriteArrayList<Long> customerUserIds = new CopyOnWriteArrayList<Long>();
    private WelretraApi contactApi;
    private AppDataBase database;
    private AppComponent welretraSdk;

    /**
     * The ImManager context is cast to AppComponent, so any other context type throws
     * ClassCastException here. The database and account API are taken from it once and reused for
     * every later call.
     */
    private ContactManager() {
        welretraSdk = (AppComponent) ImManager.getInstance().getContext();
        this.database = welretraSdk.getDatabase();
        this.contactApi = welretraSdk.getAccountApi();
    }

    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * Its value is used as the user id of the official entry added to the contact map.
     */
    public long getCurrentUserId() {
        return IdRegistry.getFirst();
    }

    /**
     * Reads the uid from the session that SessionManager holds for the ImManager context.
     */
    public long getLoginUid(){
        return SessionManager.fromContext(ImManager.getInstance().getContext()).getCurrentUid();
    }

    /**
     * Only the user id and the nickname, read from the im_official_name string resource, are set.
     * Avatar, relationtype and the other fields keep their defaults.
     */
    private WelretraContactUser createOfficialUser() {
        WelretraContactUser official = new WelretraContactUser();
        official.userid = getCurrentUserId();
        official.nickname = ImManager.getInstance().getContext().getString(R.string.im_official_name);
        return official;
    }

    /**
     * Returns false until loadCustomerUsers has filled the list from config.
     */
    public boolean isCustomerUser(long userId) {
        return customerUserIds != null && customerUserIds.contains(userId);
    }

    /**
     * Subscribes on an io thread. A successful response goes to fetchUsersByParam, and errors are
     * only printed. It is called only from switchUser.
     */
    private void loadCustomerUsers(Context appContext) {
        ConfigRepository.getInstance(appContext).getScaledConfig()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ApiResponse<AppConfig.Config>>() {
                    @Override
                    public void accept(ApiResponse<AppConfig.Config> response) {
                        fetchUsersByParam(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        logError(throwable);
                    }
                });
    }

    /**
     * Parses customerusers as comma-separated longs. For example, "12,,x,34" splits into "12", "",
     * "x" and "34". The empty part is skipped, "x" throws NumberFormatException, which is printed
     * and skipped, and the list ends as [12, 34]. A non-zero code or an empty field leaves the
     * previous ids in place.
     */
    private void fetchUsersByParam(ApiResponse<AppConfig.Config> response) {
        if (null != response && response.getCode() == 0
                && response.getData() != null
                && response.getData().commonconfig != null &&
                !TextUtils.isEmpty(response.getData().commonconfig.customerusers)) {
            String[] ids = response.getData().commonconfig.customerusers.split(",");
            if (ids != null && ids.length > 0) {
                // Cleared before refilling, so ids from an older config do not remain.
                customerUserIds.clear();
                for (String id : ids) {
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    try {
                        customerUserIds.add(Long.valueOf(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Does nothing when userId equals the last successfully loaded id or nobody is logged in.
     * Because currentUserId changes only after a code-0 load, a failed load lets the next call
     * with the same id try again. Customer ids are reloaded independently of the contact load's
     * result.
     */
    public void switchUser(final long userId) {
        if (userId != currentUserId && welretraSdk.getUserStore().isLoggedIn()) {
            buildLoadObservable().subscribe(new Consumer<ApiResponse>() {
                @Override
                public void accept(ApiResponse apiResponse) {
                    handleResponse(apiResponse);
                }

                public void handleResponse(ApiResponse apiResponse) {
                    if (apiResponse.getCode() == 0) {
                        postContactsChanged();
                        currentUserId = userId;
                    }
                }
            });
            loadCustomerUsers(welretraSdk.getApplicationContext());
        }
    }

    /**
     * Runs the same load as switchUser but leaves currentUserId unchanged, and does nothing when
     * nobody is logged in.
     */
    public void refresh() {
        if (!welretraSdk.getUserStore().isLoggedIn()) {
            return;
        }
        buildLoadObservable().subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse apiResponse) {
                if (apiResponse.getCode() == 0) {
                    postContactsChanged();
                }
            }
        });
    }

    /**
     * Builds a cold pipeline on the io scheduler: database reload, pruning, a first NotifyHolder,
     * then fetchAllRemote. Any exception along the way is turned into ApiResponse code -1 by
     * onErrorReturn. Subscribers therefore receive a response object instead of an error, and the
     * two callers act only on code 0.
     */
    private Observable<ApiResponse> buildLoadObservable() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // loadAllFromDb is synchronized on this instance, so it does not interleave with
                // saveContact or deleteContact.
                loadAllFromDb();
                // a user who is already a contact is no longer kept as an unfollower
                if (myContacts != null && !myContacts.isEmpty()) {
                    // The key set of a ConcurrentHashMap is a live view with a weakly consistent
                    // iterator, so removing entries inside the loop is allowed. For example,
                    // contacts {1, 5} and unfollowers {5, 7} leave unfollowers {7}. Only the map
                    // is pruned here, but fetchAllRemote builds its unfollower id list from the
                    // pruned map.
                    final Set<Long> ids = unFollowers.keySet();
                    if (ids != null && !ids.isEmpty()) {
                        for (Long id : ids) {
                            if (myContacts.containsKey(id)) {
                                unFollowers.remove(id);
                            }
                        }
                    }
                }
                // This first notification reflects database state before any network result
                // arrives.
                EventBus.getDefault().post(new NotifyHolder());
                // The 0 only triggers flatMap, and fetchAfterLoad ignores it.
                emitter.onNext(0);
            }
        })
                .flatMap(new Function<Integer, ObservableSource<ApiResponse>>() {
                    @Override
                    public ObservableSource<ApiResponse> apply(Integer integer) {
                        return fetchAfterLoad(integer);
                    }

                    public ObservableSource<ApiResponse> fetchAfterLoad(Integer ignored) {
                        return fetchAllRemote();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(new Function<Throwable, ApiResponse>() {
                    @Override
                    public ApiResponse apply(Throwable throwable) {
                        return onLoadError(throwable);
                    }

                    public ApiResponse onLoadError(Throwable ignored) {
                        return ApiResponse.ofCode(-1);
                    }
                });
    }

    /**
     * Posts the NOTIFY_CONVERSATION_FRESH type, unlike the untyped NotifyHolder posted after
     * single-user changes.
     */
    public void postContactsChanged() {
        NotifyHolder holder = new NotifyHolder();
        holder.type = NotifyHolder.NotifyType.NOTIFY_CONVERSATION_FRESH;
        EventBus.getDefault().post(holder);
    }

    /**
     * Reloads contacts, then random users, then unfollowers. Each load clears its map before
     * refilling it.
     */
    private synchronized void loadAllFromDb() {
        loadMyContactsFromDb();
        loadRandomUsersFromDb();
        loadUnFollowersFromDb();
    }

    /**
     * zip waits for one item from each of the three requests. The combined result is code 0 even
     * when some parts failed, because each map is replaced only when its own response has code 0.
     * For example, with no random users buildUserIdParam returns null, so the placeholder code
     * -2000 arrives and randomUsers keeps its database contents.
     */
    private Observable fetchAllRemote() {
        // The id lists are built when flatMap calls this method, after the database reload and the
        // pruning step.
        return Observable.zip(contactApi.fetchContactList(SharedInstance.instance),
                   requestUsersOrError(buildUserIdParam(randomUsers)),
                   requestUsersRaw(buildUserIdParam(unFollowers)),
                new Function3<ApiResponse<List<WelretraContactUser>>, ApiResponse<List<User>>, ApiResponse<List<User>>, Object>() {
                    @Override
                    public Object apply(ApiResponse<List<WelretraContactUser>> contactRsp, ApiResponse<List<User>> randomsRsp, ApiResponse<List<User>> unFollowersRsp) {
                        if (contactRsp.getCode() == 0) {
                            replaceMyContacts(contactRsp.getData());
                        }
                        if (randomsRsp.getCode() == 0) {
                            replaceRandomUsers(randomsRsp.getData());
                        }
                        if (unFollowersRsp.getCode() == 0) {
                            replaceUnFollowers(unFollowersRsp.getData());
                        }
                        return ApiResponse.ofCode(0);
                    }
                });
    }

    /**
     * Behaves like requestUsersRaw: a null param yields one response with code -2000 instead of
     * calling fetchUsers.
     */
    private Observable<ApiResponse<List<User>>> requestUsersOrError(UserParam param) {
        return null != param ? contactApi.fetchUsers(param) :
                Observable.create(new ObservableOnSubscribe<ApiResponse<List<User>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ApiResponse<List<User>>> emitter) {
                        emitter.onNext(ApiResponse.ofCode(-2000));
                    }
                });
    }

    /**
     * Skips the current user, ids already present in any of the three maps, and ids for which the
     * callback's isNotDisturb returns true. Otherwise it requests that one user and stores the
     * first returned user as an unfollower. Request errors come back as code -1 from requestUsers
     * and are ignored.
     */
    public void fetchUserIfMissing(long userId) {
        if (ImUtils.isCurrentUser(userId)) {
            return;
        }

        if (!myContacts.containsKey(userId) && !randomUsers.containsKey(userId) && !unFollowers.containsKey(userId)
               && !ImManager.getInstance().getCallback().isNotDisturb(userId) ) {
            UserParam param = new UserParam();
            param.userId = String.valueOf(userId);
            requestUsers(param).subscribe(new Consumer<ApiResponse<List<User>>>() {
                @Override
                public void accept(ApiResponse<List<User>> rsp) {
                    handleResponse(rsp);
                }

                public void handleResponse(ApiResponse<List<User>> rsp) {
                    if (rsp.getCode() == 0) {
                        List<User> unFollowerUsers = rsp.getData();
                        if (null != unFollowerUsers && !unFollowerUsers.isEmpty()) {
                            saveUnFollower(toContactFromUser(unFollowerUsers.get(0)));
                            EventBus.getDefault().post(new NotifyHolder());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets relationtype 2 on an existing contact and updates its table row. Ids that are not
     * contacts are ignored, and no event is posted.
     */
    public void markAsFriend(long userId) {
        if (myContacts.containsKey(userId)) {
            WelretraContactUser user = myContacts.get(userId);
            user.setRelationtype(2);
            database.getUserDb().welretraContactsDao().updateWelretraUserMyContact(toMyContactsEntity(user));
        }
    }

    /**
     * Sends one request for all given ids, but only if at least one id is not already an
     * unfollower. For example, ids [3, 8] with unfollowers {3} send "3,8". Each returned user
     * replaces its map entry, while table rows are inserted only for ids not held before.
     */
    public void fetchUsersByIds(List<Long> ids) {
        if (null != ids && !ids.isEmpty()) {
            StringBuffer userids = new StringBuffer();
            boolean fetchIf = false;
            for (long uid : ids) {
                userids.append(uid + ",");
                if (!unFollowers.containsKey(uid)) {
                    fetchIf = true;
                }
            }
            if (!fetchIf) {
                return;
            }
            if (userids.length() > 0) {
                UserParam param = new UserParam();
                // Drops the trailing comma, turning "3,8," into "3,8".
                param.userId = userids.substring(0, userids.length() - 1);
                requestUsers(param).subscribe(new Consumer<ApiResponse<List<User>>>() {
                    @Override
                    public void accept(ApiResponse<List<User>> rsp) {
                        handleResponse(rsp);
                    }

                    public void handleResponse(ApiResponse<List<User>> rsp) {
                        if (rsp.getCode() == 0) {
                            List<User> unFollowerUsers = rsp.getData();
                            if (null != unFollowerUsers && !unFollowerUsers.isEmpty()) {
                                for (User user : unFollowerUsers) {
                                    saveUnFollower(toContactFromUser(user));
                                }
                                EventBus.getDefault().post(new NotifyHolder());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds io scheduling and maps errors to code -1 for the one-off lookups. fetchAllRemote uses
     * the raw form, so errors there reach buildLoadObservable's onErrorReturn instead.
     */
    private Observable<ApiResponse<List<User>>> requestUsers(UserParam param){
        return requestUsersRaw(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(new Function<Throwable, ApiResponse<List<User>>>() {
                    @Override
                    public ApiResponse<List<User>> apply(Throwable throwable) {
                        return onRequestError(throwable);
                    }

                    public ApiResponse<List<User>> onRequestError(Throwable ignored) {
                        return ApiResponse.ofCode(-1);
                    }
                });
    }

    /**
     * Code -2000 stands for "no ids to request"; callers act only on code 0.
     */
    private Observable<ApiResponse<List<User>>> requestUsersRaw(UserParam param) {
        return null != param ? contactApi.fetchUsers(param) :
                Observable.create(new ObservableOnSubscribe<ApiResponse<List<User>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ApiResponse<List<User>>> emitter) {
                        emitter.onNext(ApiResponse.ofCode(-2000));
                    }
                });
    }

    /**
     * Joins the map's keys with commas, so keys {4, 9} give "4,9" in hash-map iteration order.
     * Returns null for a null or empty map, which the request methods turn into code -2000.
     */
    private UserParam buildUserIdParam(ConcurrentMap<Long, WelretraContactUser> users){
        if (null != users && !users.isEmpty()) {
            Iterator<Long> iterator = users.keySet().iterator();
            StringBuffer userids = new StringBuffer();
            while (iterator.hasNext()) {
                Long uid = iterator.next();
                userids.append(uid + ",");
            }
            if (userids.length() > 0) {
                UserParam param = new UserParam();
                param.userId = userids.substring(0, userids.length() - 1);
                return param;
            }
        }
        return null;
    }

    /**
     * Returns the contact's relationtype, or 0 when the id is not in the contact map.
     */
    @Override
    public int getContactCountFor(long userid) {
        WelretraContactUser user = myContacts.get(userid);
        if (user != null) {
            return user.relationtype;
        } else {
            return 0;
        }
    }

    // the official account is not counted
    @Override
    public int getContactCount() {
        // For example, the official entry plus three contacts gives a size of 4 and a result of 3.
        if (myContacts.containsKey(getCurrentUserId())) {
            return myContacts.size() - 1;
        } else {
            return myContacts.size();
        }
    }

    /**
     * Returns null for a null param, so callers must check before subscribing. Nothing runs until
     * subscription. doOnNext updates local state before the subscriber sees the response. Type 1
     * with data saves the returned contact, and any other code-0 case, including type 1 with null
     * data, deletes targetuserid.
     */
    public Observable<ApiResponse<FollowResult>> follow(final FollowParam followParam){
        if (followParam == null) {
            return null;
        }
        return contactApi.followUser(followParam)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<ApiResponse<FollowResult>>() {
                    @Override
                    public void accept(ApiResponse<FollowResult> rsp) {
                        handleResponse(rsp);
                    }

                    public void handleResponse(ApiResponse<FollowResult> rsp) {
                        if (rsp != null && rsp.getCode() == 0) {
                            if (followParam.type == 1 && rsp.getData() != null) {
                                saveContact(rsp.getData());
                            } else {
                                deleteContact(followParam.targetuserid);
                            }
                        }
                    }
                });
    }

    /**
     * Moves the user into contacts and out of the random and unfollower maps and tables. The user
     * must not be null, since getUserid is called on it. When isNotDisturb is true for the user,
     * it also starts loadQunStatus and discards its result and errors.
     */
    @Override
    public synchronized void saveContact(WelretraContactUser user) {
        saveMyContact(user);
        removeRandomUser(user.getUserid());
        removeUnFollower(user.getUserid());
        if (ImManager.getInstance().getCallback().isNotDisturb(user.getUserid())) {
            ImManager.getInstance().getCallback()
                    .loadQunStatus(user.getUserid())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<SharedInstance>() {
                            @Override
                            public void accept(SharedInstance sharedInstance) {
                                onConnectionChanged(sharedInstance);
                            }
                    }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                onErrorIgnored(throwable);
                            }
                    });
        }
        EventBus.getDefault().post(new NotifyHolder());
    }

    /**
     * Moves the contact, with its fields, into unfollowers. For an id that is not a contact, get
     * returns null and saveUnFollower returns early, so only the event is posted.
     */
    @Override
    public synchronized void deleteContact(long userId) {
        WelretraContactUser user = myContacts.get(userId);
        removeMyContact(userId);
        saveUnFollower(user);
        EventBus.getDefault().post(new NotifyHolder());
    }

    /**
     * Inserts a table row only for a new id and posts no event.
     */
    public void addRandomUser(WelretraContactUser user) {
        saveRandomUser(user);
    }

    /**
     * Removes the id from the three maps and tables only when isNotDisturb is true for it. The
     * event is posted in either case.
     */
    public void removeFromAll(long userId) {
        if (ImManager.getInstance().getCallback().isNotDisturb(userId)) {
            removeMyContact(userId);
            removeRandomUser(userId);
            removeUnFollower(userId);
        }
        EventBus.getDefault().post(new NotifyHolder());
    }

    public boolean isMyContact(long userId) {
        return myContacts.containsKey(userId);
    }

    public boolean isRandomUser(long userId) {
        return randomUsers.containsKey(userId);
    }

    public boolean isUnFollower(long userId) {
        return unFollowers.containsKey(userId);
    }

    public boolean hasContact(long userId){
        return myContacts.containsKey(userId);
    }

    /**
     * Returns a new list each time, but the elements are the cached objects, so changing a
     * returned user changes the cached one.
     */
    public List<WelretraContactUser> getContacts() {
        if (myContacts != null) {
            return (List<WelretraContactUser>) new ArrayList<WelretraContactUser>(myContacts.values()).clone();
        }
        return new ArrayList<WelretraContactUser>();
    }

    /**
     * An empty map triggers a database reload, which also adds the official entry, so the snapshot
     * has at least that entry afterwards.
     */
    private List<WelretraContactUser> getContactsSnapshot() {
        if (myContacts.isEmpty()) {
            loadMyContactsFromDb();
        }
        return (List<WelretraContactUser>) new ArrayList<WelretraContactUser>(myContacts.values()).clone();
    }

    /**
     * Each subscription emits one snapshot taken on an io thread. A failure is replaced by an
     * empty list.
     */
    @Override
    public io.reactivex.Flowable<List<WelretraContactUser>> observeContacts() {
        return io.reactivex.Flowable.create(new FlowableOnSubscribe<List<WelretraContactUser>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<WelretraContactUser>> emitter) {
                        emitter.onNext(getContactsSnapshot());
                    }
                }, io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(new Function<Throwable, List<WelretraContactUser>>() {
                    @Override
                    public List<WelretraContactUser> apply(Throwable throwable) {
                        return onObserveError(throwable);
                    }

                    public List<WelretraContactUser> onObserveError(Throwable ignored) {
                        return new ArrayList<WelretraContactUser>();
                    }
                });
    }

    /**
     * Searches contacts, then random users, then unfollowers and returns the first match, or null
     * when no map holds the id.
     */
    @Override
    public WelretraContactUser getContact(long userId) {
        WelretraContactUser user = myContacts.get(userId);
        if (user != null) {
            return user;
        }

        user = randomUsers.get(userId);
        if (user != null) {
            return user;
        }

        user = unFollowers.get(userId);
        if (user != null){
            return user;
        }

        return null;
    }

    /**
     * Resetting currentUserId lets the next switchUser with any non-zero id load again. Only
     * memory is cleared; the tables and customer ids stay as they are.
     */
    @Override
    public void clearContacts() {
        currentUserId=0;
        myContacts.clear();
        unFollowers.clear();
        randomUsers.clear();
    }

    /**
     * Locking on the map keeps this from interleaving with replaceMyContacts. toContact keeps the
     * stored relationtype.
     */
    private void loadMyContactsFromDb() {
        synchronized (myContacts) {
            myContacts.clear();
            List<WelretraUserMyContactsEntity> contacts = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsUsers();
            if (contacts != null && !contacts.isEmpty()) {
                for (WelretraUserMyContactsEntity entity : contacts) {
                    WelretraContactUser user = toContact(entity);
                    myContacts.put(user.getUserid(), user);
                }
            }
            if (!myContacts.containsKey(getCurrentUserId())) {
                WelretraContactUser user = createOfficialUser();
                myContacts.put(user.getUserid(), user);
            }
        }
    }

    /**
     * toBaseContact leaves relationtype at its default.
     */
    private void loadUnFollowersFromDb() {
        synchronized (unFollowers) {
            unFollowers.clear();
            List<WelretraUserUnFollowerEntity> contacts = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsUnFollowers();
            if (contacts != null && !contacts.isEmpty()) {
                for (WelretraUserUnFollowerEntity entity : contacts) {
                    WelretraContactUser user = toBaseContact(entity);
                    unFollowers.put(user.getUserid(), user);
                }
            }
        }
    }

    private void loadRandomUsersFromDb() {
        synchronized (randomUsers) {
            randomUsers.clear();
            List<WelretraUserRandomEntity> contacts = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsRandomers();
            if (contacts != null && !contacts.isEmpty()) {
                for (WelretraUserRandomEntity entity : contacts) {
                    WelretraContactUser user = toBaseContact(entity);
                    randomUsers.put(user.getUserid(), user);
                }
            }
        }
    }

    /**
     * put returns the previous value, so a table row is inserted only for a new id. Re-saving an
     * existing id replaces the map entry but leaves its row unchanged. Exceptions are printed and
     * not rethrown.
     */
    private void saveMyContact(WelretraContactUser user) {
        if (user == null) {
            return;
        }
        try {
            WelretraContactUser old = myContacts.put(user.getUserid(), user);
            if(null == old) {
                try {
                    database.getUserDb().welretraContactsDao().insertWelretraUserMyContacts(toMyContactsEntity(user));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-only-when-new rule as saveMyContact, applied to the unfollower table.
     */
    private void saveUnFollower(WelretraContactUser user) {
        if (user == null) {
            return;
        }

        try {
            WelretraContactUser old = unFollowers.put(user.getUserid(), user);
            if(null == old) {
                try {
                    database.getUserDb().welretraContactsDao().insertWelretraUserUnFollower((WelretraUserUnFollowerEntity) copyToEntity(new WelretraUserUnFollowerEntity(), user));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-only-when-new rule, applied to the random-user table.
     */
    private void saveRandomUser(WelretraContactUser user) {
        if (user == null) {
            return;
        }
        try {
            WelretraContactUser old = randomUsers.put(user.getUserid(), user);
            if(null == old) {
                WelretraUserRandomEntity entity = (WelretraUserRandomEntity) copyToEntity(new WelretraUserRandomEntity(), user);
                database.getUserDb().welretraContactsDao().insertWelretraUserRandom(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map and table, then writes the official entry and every returned user. A returned
     * user with the official id replaces the built entry in the map, because it is put later. For
     * example, a response [A, B] gives the map {official, A, B} and three inserted rows.
     */
    private void replaceMyContacts(List<WelretraContactUser> users) {
        try {
            synchronized (myContacts) {
                myContacts.clear();
                database.getUserDb().welretraContactsDao().clearWelretraUserMyContacts();
                if (null == users) {
                    users = new ArrayList<>();
                }
                WelretraContactUser official = createOfficialUser();
                myContacts.put(official.userid, official);
                // Appending the official entry to the response list means it is written to the
                // table together with the rest.
                users.add(official);

                List<WelretraUserMyContactsEntity> dbUsers = new ArrayList<>();
                for(WelretraContactUser user : users) {
                    myContacts.put(user.getUserid(), user);
                    dbUsers.add(toMyContactsEntity(user));
                }
                database.getUserDb().welretraContactsDao().insertWelretraUserMyContacts(dbUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list leaves both the map and the table empty.
     */
    private void replaceUnFollowers(List<User> users) {
        try {
            synchronized (unFollowers) {
                unFollowers.clear();
                database.getUserDb().welretraContactsDao().clearWelretraUserUnFollower();
                if (null != users && !users.isEmpty()) {
                    List<WelretraUserUnFollowerEntity> dbUsers = new ArrayList<>();
                    for (User obj : users) {
                        WelretraContactUser user = toContactFromUser(obj);
                        unFollowers.put(user.getUserid(), user);
                        dbUsers.add((WelretraUserUnFollowerEntity) copyToEntity(new WelretraUserUnFollowerEntity(), user));
                    }
                    database.getUserDb().welretraContactsDao().insertWelretraUserUnFollower(dbUsers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list leaves both the map and the table empty.
     */
    private void replaceRandomUsers(List<User> users) {
        try {
            synchronized (randomUsers) {
                randomUsers.clear();
                database.getUserDb().welretraContactsDao().clearWelretraUserRandom();
                if (!(null == users || users.isEmpty())) {
                    List<WelretraUserRandomEntity> dbUsers = new ArrayList<>();
                    for(User obj : users) {
                        WelretraContactUser user = toContactFromUser(obj);
                        randomUsers.put(user.getUserid(), user);
                        dbUsers.add((WelretraUserRandomEntity) copyToEntity(new WelretraUserRandomEntity(), user));
                    }
                    database.getUserDb().welretraContactsDao().insertWelretraUserRandom(dbUsers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table row is deleted by an entity built from the removed user. An absent id changes
     * nothing.
     */
    private void removeMyContact(long userId) {
        try {
            WelretraContactUser user = myContacts.remove(userId);
            if (user != null) {
                database.getUserDb().welretraContactsDao().deleteWelretraUserMyContacts(toMyContactsEntity(user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeUnFollower(long userId) {
        try {
            WelretraContactUser user = unFollowers.remove(userId);
            if (user != null) {
                database.getUserDb().welretraContactsDao().deleteWelretraUserUnFollower((WelretraUserUnFollowerEntity) copyToEntity(new WelretraUserUnFollowerEntity(), user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, and also called by saveContact.
     */
    public void removeRandomUser(long userId) {
        try{
            WelretraContactUser user = randomUsers.remove(userId);
            if (user != null) {
                database.getUserDb().welretraContactsDao().deleteWelretraUserRandom((WelretraUserRandomEntity) copyToEntity(new WelretraUserRandomEntity(), user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the base fields, then the relationtype stored only in the contact table.
     */
    private WelretraContactUser toContact(WelretraUserMyContactsEntity entity){
        WelretraContactUser user = toBaseContact(entity);
        user.relationtype = entity.relationtype;
        return user;
    }


    /**
     * The entity's headicon becomes the contact's avatar.
     */
    private WelretraContactUser toBaseContact(WelretraUserBaseEntity baseEnt){
        WelretraContactUser user = new WelretraContactUser();
        user.userid = baseEnt.userid;
        user.avatar = baseEnt.headicon;
        user.nickname = baseEnt.nickname;
        user.synopsis = baseEnt.synopsis;
        user.viplevel = baseEnt.viplevel;
        return user;
    }

    private WelretraUserMyContactsEntity toMyContactsEntity(WelretraContactUser user){
        WelretraUserMyContactsEntity entity = new WelretraUserMyContactsEntity();
        entity.userid = user.userid;
        entity.headicon = user.avatar;
        entity.nickname = user.nickname;
        entity.synopsis = user.synopsis;
        entity.relationtype = user.relationtype;
        entity.viplevel = user.viplevel;
        return entity;
    }

    /**
     * Fills the base fields into the entity passed in and returns it, so callers cast the result
     * back to the subtype they passed.
     */
    private WelretraUserBaseEntity copyToEntity(WelretraUserBaseEntity entity, WelretraContactUser user){
        entity.userid = user.userid;
        entity.headicon = user.avatar;
        entity.nickname = user.nickname;
        entity.synopsis = user.synopsis;
        entity.viplevel = user.viplevel;
        return entity;
    }

    /**
     * User.icon becomes avatar, and relationtype is left at its default.
     */
    private WelretraContactUser toContactFromUser(User user) {
        WelretraContactUser contact = new WelretraContactUser();
        contact.userid = user.userid;
        contact.avatar = user.icon;
        contact.nickname = user.nickname;
        contact.synopsis = user.synopsis;
        contact.viplevel = user.viplevel;
        return contact;
    }

    /**
     * Used to discard errors from loadQunStatus in saveContact.
     */
    private static void onErrorIgnored(Throwable throwable) {
    }

    /**
     * Used to discard the result of loadQunStatus in saveContact.
     */
    private static void onConnectionChanged(SharedInstance connection) {
    }
}
