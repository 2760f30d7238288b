/*
 * Keeps the signed-in user's block lists: blocked user ids as an ascending list in memory,
 * mirrored to the user database, and blocked post ids kept only in the database. The database open
 * and close callbacks reload or drop the in-memory list. blockUser and unblockUser change it after
 * the server call succeeds, and loadBlockedUsers replaces it with the server's list. Every change
 * builds a new list and then swaps the volatile reference, so isBlockedUser never reads a list
 * that is being edited. Post filtering queries the blocked-post table on each call, with a start
 * time 15 days back.
 */
package com.welretra.radella.data;

import android.arch.lifecycle.LiveData;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.BlockedPostEntity;
import com.sytavik.welretra.db.BlockedUserDao;
import com.sytavik.welretra.db.BlockedUserEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.link.PostIdProvider;
import com.sytavik.welretra.protocol.model.BlockUserParam;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.NoOpObserver;
import com.welretra.radella.common.RxTransformers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class BlockManager implements AppDataBase.DataBaseStateListener {

    /**
     * Created eagerly when the class loads, and shared by every caller of getInstance.
     */
    private static BlockManager INSTANCE = new BlockManager();

    public static BlockManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ascending user ids. isBlockedUser binary-searches this list, so every writer must keep that
     * order. Each change replaces the list instead of mutating it.
     */
    private volatile List<Long> blockedUserIds = new ArrayList<>();
    /**
     * Emits the id of each user just blocked or unblocked so observers can refresh. The value does
     * not say which of the two happened.
     */
    private android.arch.lifecycle.MutableLiveData<Long> blockedUserChanges = new android.arch.lifecycle.MutableLiveData<>();

    public LiveData<Long> getBlockedUserChanges() {
        return blockedUserChanges;
    }

    /**
     * Db监听器
     * 关闭前清除缓存
     */
    @Override
    public void onBeforeClose(long userId) {
        // Swapping in an empty list makes isBlockedUser answer false for everyone until the next
        // database is opened and loaded.
        blockedUserIds = new ArrayList<Long>();
    }

    /**
     * Db监听器
     * 打开后预处理
     */
    @Override
    public void onAfterOpen(long userId) {
        UserDb userDb = ServiceLocator.getUserDb();
        try {
            List<Long> userIds = new ArrayList<>();
            // The new list is assigned only after the query returns. If the query throws, the
            // previous list stays in place and the error is only printed.
            List<Long> ids = userDb.blockedUserDao().fetchAll();
            if (ids != null) {
                userIds.addAll(ids);
            }
            blockedUserIds = userIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBlockedUser(long userId) {
        // binarySearch returns a non-negative index only for an exact match, and the answer holds
        // only while the list is in ascending order.
        return Collections.binarySearch(blockedUserIds, userId) >= 0;
    }

    /**
     * Block用户
     * 插入数据库
     */
    private void insertBlockedUser(final long userId) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                BlockedUserEntity entity = new BlockedUserEntity();
                entity.userId = userId;
                ServiceLocator.getUserDb().blockedUserDao().insert(entity);
            }
        }, false);
    }

    private void deleteBlockedUser(final long userId) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                BlockedUserEntity entity = new BlockedUserEntity();
                entity.userId = userId;
                ServiceLocator.getUserDb().blockedUserDao().delete(entity);
            }
        }, false);
    }

    /**
     * 维护一个有序list和对应的id
     *
     * @param sortedIds list对象
     * @param id        要维护的id
     * @param add       true 添加, false 删除
     */
    private void updateSortedIds(List<Long> sortedIds, long id, boolean add) {
        // binarySearch returns the index when id is present, and -(insertionPoint) - 1 otherwise.
        // Example: searching [3, 7, 9] for 5 gives -3, so the insert position is -(-3 + 1) = 2 and
        // the list becomes [3, 5, 7, 9]. Adding an id that is already present, or removing one
        // that is absent, leaves the list unchanged.
        int index = Collections.binarySearch(sortedIds, id);
        if (index >= 0) {
            if (!add) {
                sortedIds.remove(index);
            }
        } else {
            if (add) {
                sortedIds.add(-(index + 1), id);
            }
        }
    }

    /**
     * Block 服务器接口
     */
    public io.reactivex.Observable<SharedInstance> blockUser(final long userId) {
        BlockUserParam param = BlockUserParam.blockUser(userId);
        // Block and unblock call the same endpoint and differ only in the param. Local state
        // changes only in doOnNext, that is, once a value gets through the unwrap step, so a
        // failed call leaves the memory list and the database untouched.
        return CacheRegistry.getPrimaryItem().blockUser(param).compose(RxTransformers.unwrapUserDefault())
                .doOnNext((io.reactivex.functions.Consumer<SharedInstance>) sharedInstance -> onBlockSucceeded(userId, sharedInstance));
    }

    /**
     * Block成功后的回调
     */
    private void onBlockSucceeded(long userId, SharedInstance sharedInstance) {
        // Copying first and assigning afterwards means a concurrent isBlockedUser sees either the
        // old list or the new one, never a half-updated one. LiveData.setValue is only permitted
        // on the main thread, so this callback must be reached there.
        List<Long> ids = new ArrayList<>(blockedUserIds);
        updateSortedIds(ids, userId, true);
        blockedUserIds = ids;
        insertBlockedUser(userId);
        blockedUserChanges.setValue(userId);
    }

    /**
     * UnBlock 服务器接口
     */
    public io.reactivex.Observable<SharedInstance> unblockUser(final long userId) {
        BlockUserParam param = BlockUserParam.unblockUser(userId);
        return CacheRegistry.getPrimaryItem().blockUser(param).compose(RxTransformers.unwrapUserDefault())
                .doOnNext((io.reactivex.functions.Consumer<SharedInstance>) sharedInstance -> onUnblockSucceeded(userId, sharedInstance));
    }

    /**
     * UnBlock成功后的回调
     * 1. 清内存
     * 2. 清磁盘
     * 3. 回调处理
     */
    private void onUnblockSucceeded(long userId, SharedInstance sharedInstance) {
        // Same copy-then-swap as onBlockSucceeded, except that the id is removed instead of added.
        List<Long> ids = new ArrayList<>(blockedUserIds);
        updateSortedIds(ids, userId, false);
        blockedUserIds = ids;
        deleteBlockedUser(userId);
        blockedUserChanges.setValue(userId);
    }

    /**
     * 从接口拉取黑名单列表
     */
    public void loadBlockedUsers() {
        // Errors are printed and otherwise ignored, so the current list and table stay as they
        // were.
        CacheRegistry.getPrimaryItem().fetchMyIdList(SharedInstance.instance).compose(RxTransformers.unwrapResponse(false))
                .subscribe(new BaseObserver<PageData<Long>>() {
                    @Override
                    public void onNext(PageData<Long> page) {
                        handleBlockedUsers(page);
                    }

                    public void handleBlockedUsers(PageData<Long> page) {
                        saveBlockedUsers(page.list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Replaces both the memory list and the blocked-user table with the server's list. Ids go in
     * one by one through updateSortedIds, which sorts them and drops duplicates: [9, 3, 9] becomes
     * [3, 9]. A null list clears both.
     */
    private void saveBlockedUsers(List<Long> blockedUserIdsNew) {
        try {
            List<BlockedUserEntity> blockedUserEntityList = new ArrayList<>();
            if (blockedUserIdsNew != null) {
                List<Long> sortedIds = new ArrayList<>();
                for (long userId : blockedUserIdsNew) {
                    updateSortedIds(sortedIds, userId, true);
                }
                for (long userId : sortedIds) {
                    BlockedUserEntity blockedUserEntity = new BlockedUserEntity();
                    blockedUserEntity.userId = userId;
                    blockedUserEntityList.add(blockedUserEntity);
                }
                blockedUserIds = sortedIds;
            } else {
                blockedUserIds = new ArrayList<>();
            }
            ServiceLocator.runMaybeAsync(new Runnable() {
                @Override
                public void run() {
                    BlockedUserDao blockedUserDao = ServiceLocator.getUserDb().blockedUserDao();
                    // The table is emptied before the new rows are inserted, so rows for users no
                    // longer on the server list disappear. An empty list leaves the table empty.
                    blockedUserDao.deleteAll();
                    if (blockedUserEntityList.size() != 0) {
                        blockedUserDao.insert(blockedUserEntityList);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Long> fetchRecentBlockedPostIds() {
        // 15天内的
        long startTime = System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000;
        // 15 * 24 * 60 * 60 * 1000 is 1,296,000,000 ms, which still fits in an int. The filter
        // below binary-searches this result, so it must come back in ascending order.
        return ServiceLocator.getUserDb().blockedPostDao().fetchAll(startTime);
    }

    public boolean isInSortedList(long postId, List<Long> blockedPostIds) {
        return Collections.binarySearch(blockedPostIds, postId) >= 0;
    }

    /**
     * Runs a database query on the calling thread. When nothing is blocked, the same list instance
     * is returned; otherwise the result is a new list without the blocked posts.
     */
    public <T extends PostIdProvider> List<T> filterBlockedPosts(List<T> posts) {
        List<Long> blockedPostIds = fetchRecentBlockedPostIds();
        if (blockedPostIds.size() != 0) {
            List<T> filteredPosts = new ArrayList<>(posts);
            for (T post : posts) {
                if (isInSortedList(post.getPostId(), blockedPostIds)) {
                    filteredPosts.remove(post);
                }
            }
            return filteredPosts;
        }

        return posts;
    }

    public <T extends PostIdProvider> io.reactivex.Observable<List<T>> filterBlockedPostsAsync(final List<T> posts) {
        // fromCallable defers the query until subscription, so it runs on whatever scheduler the
        // subscriber chooses.
        return io.reactivex.Observable.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                return filterBlockedPosts(posts);
            }
        });
    }

    /**
     * 屏蔽帖子: 本地记录并上报服务器
     */
    public void blockPost(long postId) {
        // The local record is written first. The server event is sent separately, and NoOpObserver
        // ignores its result.
        insertBlockedPost(postId);
        sendBlockPostEvent(postId);
    }

    private void insertBlockedPost(final long postId) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                BlockedPostEntity block = new BlockedPostEntity();
                block.postId = postId;
                ServiceLocator.getUserDb().blockedPostDao().insert(block);
            }
        }, false);
    }

    private void sendBlockPostEvent(long postId) {
        ObjectActionEvent event = ObjectActionEvent.blockPostEvent(postId);
        CacheRegistry.getPrimaryItem().logObjectAction(event).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new NoOpObserver());
    }
}
