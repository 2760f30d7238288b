/*
 * Pages through recommended posts. The fetcher asks the server for post identifiers and drops
 * those read in the last 15 days and those blocked. assemble then builds the page from the ids and
 * a map of posts, leaving out posts by blocked users. Read tracking is the shared state: each
 * page's ids are kept in lastRequest, added to readPostIds when the next page is requested, and
 * written to the user database in batches, which feeds the read filter of later fetches. The
 * identifier list is also stored per user in SharedPreferences for loadCached, and a static log
 * file records each step when debug logging is on.
 */
package com.welretra.radella.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.db.PostReadEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.lib.state.ToggleState;
import com.sytavik.welretra.lib.util.Logger;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostIdentifier;
import com.sytavik.welretra.protocol.model.RecommendPostParam;
import com.welretra.radella.common.RxTransformers;

import io.reactivex.ObservableSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RecommendPostFactory extends PagedPostLoader<PostIdentifier, Post> {

    /**
     * Values compared in createParam to choose the video request or the picture request.
     */
    private static int picturePostType = 0;
    private static int videoPostType = 1;
    private int postType = videoPostType;

    private long lastFetchTime = 0;
    /**
     * 10 * 60 * 1000 = 600,000 ms. Once this long has passed since the last successful fetch, the
     * pager is reset before the next request.
     */
    private long maxAgeMillis = 10 * 60 * 1000; // 过期缓存时间

    protected String prefix = "";
    protected String idKey = "";
    private String cacheName = "Cache";
    /**
     * Post ids marked read since the last database write; the set is cleared after each write.
     */
    private HashSet<Long> readPostIds = new HashSet<Long>();
    /**
     * Starts at 0, so the first non-forced flush always writes.
     */
    private long lastWriteTime;

    private boolean debugEnabled = false;

    /**
     * Any open log is closed first, so calling this again with true starts a fresh file. The file
     * is named after the current user id and goes in the external cache directory, or in the
     * internal one when there is no external one. The logger is static and shared by every
     * factory.
     */
    public static void setLogEnabled(boolean logEnabled) {
        if (logger != null) {
            logger.write("end at " + new Date());
            logger.close();
            logger = null;
        }

        if (!logEnabled) {
            return;
        }

        Context context = ServiceLocator.getComponent().getApplicationContext();
        String logPath = (context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir())
                + "/RecommendPostFactory_" + ServiceLocator.getCurrentUserId() + ".log";
        logger = Logger.create(logPath);
        logger.write("start at " + new Date());
    }

    public static String getLogPath() {
        if (logger != null) {
            return logger.getPath();
        }
        return null;
    }

    /**
     * The video and picture factories differ in preference prefix, key, request type and debug
     * logging, which only the video factory has.
     */
    public static RecommendPostFactory createVideoFactory() {
        RecommendPostFactory dataFactory = new RecommendPostFactory();
        dataFactory.prefix = "RecommendPost";
        dataFactory.idKey = "RecommendPostID";
        dataFactory.postType = videoPostType;
        dataFactory.debugEnabled = true;
        return dataFactory;
    }

    public static RecommendPostFactory createPictureFactory() {
        RecommendPostFactory dataFactory = new RecommendPostFactory();
        dataFactory.prefix = "RecommendPicturePost";
        dataFactory.idKey = "RecommendPicturePostID";
        dataFactory.postType = picturePostType;
        dataFactory.debugEnabled = false;
        return dataFactory;
    }

    protected RecommendPostFactory() {
        super(5);
        // 如果记录是开的的话
        if (ToggleState.getInstance().isEnabled()) {
            // Opens the shared log file, and so restarts it, each time a factory is built while
            // the toggle is on.
            setLogEnabled(ToggleState.getInstance().isEnabled());
        }
    }

    @Override
    public io.reactivex.Observable<Page<Post>> loadMore() {
        return requestNextPage(true);
    }

    /**
     * When readable is true, the previous page's posts are marked read before the request. It is
     * true for loadMore and false for later refreshes. Marking must come before prepareRequest,
     * because that forced flush is what writes those ids to the database before the fetcher
     * filters against it.
     */
    private io.reactivex.Observable<Page<Post>> requestNextPage(boolean readable) {
        if (isDebugLogging()) {
            logger.write("request next page with mark last page readable " + readable);
        }

        if (readable) {
            markLastRequestRead();
        }

        prepareRequest();
        return super.loadMore();
    }

    @Override
    public io.reactivex.Observable<Page<Post>> refresh() {
        // lastFetchTime stays 0 only until a fetch succeeds, so only the first refresh is a real
        // refresh. Later ones load the next page without marking the shown page read.
        if (lastFetchTime == 0) {
            if (isDebugLogging()) {
                logger.write("this is a refresh request");
            }
            prepareRequest();
            return super.refresh();
        }

        return requestNextPage(false);
    }

    private void prepareRequest() {
        flushReadRecords(true);
        refreshIfExpired();
    }

    private void refreshIfExpired() {
        // While lastFetchTime is 0 this condition is always true, so the first request always
        // resets the pager.
        if (System.currentTimeMillis() - lastFetchTime > maxAgeMillis) {
            if (isDebugLogging()) {
                logger.write("over time, we'll fetch id list from net");
            }
            pager.reset();
        }
    }

    protected RecommendPostParam createParam() {
        if (postType == videoPostType) {
            return RecommendPostParam.recommendVideoPostParam();
        }
        return RecommendPostParam.recommendPicturePostParam();
    }

    @Override
    public Fetcher<List<PostIdentifier>> createFetcher() {
        return new Fetcher<List<PostIdentifier>>() {
            @Override
            public io.reactivex.Observable<List<PostIdentifier>> fetch() {
                // The three events count every request, every success and every failure of the
                // recommend endpoint.
                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "总请求数", 1);
                // 下面对应上面success和failure
                return CacheRegistry.getPrimaryItem().fetchRecommendPosts(createParam())
                        .compose(RxTransformers.unwrapResponse(false))
                        .doOnNext((io.reactivex.functions.Consumer<List<PostIdentifier>>) postIdentifiers ->
                                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "接口处理成功数", 1))
                        .doOnError((io.reactivex.functions.Consumer<Throwable>) throwable ->
                                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "接口处理失败数", 1))
                        .map(new io.reactivex.functions.Function<List<PostIdentifier>, List<PostIdentifier>>() {
                            // Records the fetch time, then removes ids read within 15 days. The
                            // loop walks backwards so that removing index i does not shift entries
                            // still to be checked: for [a, b, c] with b read, i = 2 keeps c, i = 1
                            // removes b and i = 0 keeps a. binarySearch needs readIds in ascending
                            // order. If every id was read, a no-new-recommendations event is
                            // logged and the unfiltered copy is returned, so the page is not
                            // empty.
                            @Override
                            public List<PostIdentifier> apply(List<PostIdentifier> ids) {
                                // 记录时间
                                lastFetchTime = System.currentTimeMillis();
                                // 过滤已读
                                int requestCount = ids.size();
                                if (isDebugLogging()) {
                                    logger.write("fetch result from net:("+ids.size()+") " + ids);
                                }
                                if (requestCount > 0) {
                                    List<PostIdentifier> requestedIds = new ArrayList<>(ids);
                                    List<Long> readIds = loadReadPostIds();
                                    if (isDebugLogging()) {
                                        logger.write("fetch read post from db:("+ readIds.size() + ") "+ readIds);
                                    }
                                    for (int i = requestCount - 1; i >= 0; --i) {
                                        PostIdentifier identifier = ids.get(i);
                                        if (Collections.binarySearch(readIds, identifier.postid) >= 0) {
                                            ids.remove(i);
                                        }
                                    }
                                    if (isDebugLogging()) {
                                        logger.write("after filter:("+ids.size()+") " + ids);
                                    }
                                    if (ids.size() == 0) {
                                        logNoNewRecommend();
                                        ids = requestedIds;
                                    }
                                } else {
                                    Log.d("PostRecommend", "post null");
                                }
                                return ids;
                            }
                        })
                        .flatMap(new io.reactivex.functions.Function<List<PostIdentifier>, ObservableSource<? extends List<PostIdentifier>>>() {
                            @Override
                            public ObservableSource<? extends List<PostIdentifier>> apply(List<PostIdentifier> ids) {
                                // Runs the blocked-post database query inside the stream, on the
                                // scheduler that subscribes to it.
                                return BlockManager.getInstance().filterBlockedPostsAsync(ids);
                            }
                        })
                        .doOnNext((io.reactivex.functions.Consumer<List<PostIdentifier>>) ids -> {
                            if (isDebugLogging()) {
                                logger.write("at last we get:("+ids.size()+") " + ids);
                            }
                        });
            }
        };
    }

    /**
     * Returns an empty list when the user database is closed, and then no id is filtered as read.
     * The L suffix makes the 15-day product long arithmetic.
     */
    private List<Long> loadReadPostIds() {
        List<Long> readIds = new ArrayList<Long>();
        UserDb db = ServiceLocator.getUserDb();
        if (db.isOpen()) {
            // 15天内的
            List<Long> loadedIds = db.postReadDao()
                    .fetchAll(System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000L, 100000);
            if (loadedIds != null) {
                readIds.addAll(loadedIds);
            }
        }

        return readIds;
    }

    /**
     * Posts come out in the order of ids. Ids with no entry in items, and posts whose poster is a
     * blocked user, are left out.
     */
    @Override
    public List<Post> assemble(List<PostIdentifier> ids, Map<Long, Post> items) {
        if (isDebugLogging()) {
            logger.write("try to transform result("+ids.size()+") " + ids);
        }
        List<Post> posts = new ArrayList<Post>();
        for (PostIdentifier identifier : ids) {
            Post post = items.get(identifier.getPostId());
            if (post != null) {
                // 过滤用户屏蔽消息
                boolean blocked = BlockManager.getInstance()
                        .isBlockedUser(post.getPosterId());
                if (!blocked) {
                    posts.add(post);
                }
            }
        }

        if (isDebugLogging()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (Post post : posts) {
                sb.append(post.postId + ",");
            }
            sb.append("]");
            logger.write("after trans ("+posts.size()+") "+ sb.toString());
        }

        return posts;
    }

    private String userPrefName() {
        // Built from the prefix and the user id, so the video and picture factories, and different
        // accounts, use separate preference files.
        return prefix + "_user_" + ServiceLocator.getCurrentUserId();
    }

    @Override
    protected List<PostIdentifier> loadCached() {
        try {
            Context context = ServiceLocator.getComponent().getApplicationContext();
            SharedPreferences sp = context.getSharedPreferences(userPrefName(),
                    Context.MODE_PRIVATE);
            Type listType = new com.google.gson.reflect.TypeToken<List<PostIdentifier>>(){}.getType();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // A missing key yields "[]" and so an empty list. A read or parse failure falls
            // through to the empty list at the end.
            List<PostIdentifier>  ids = (List<PostIdentifier>) gson.fromJson(sp.getString(idKey, "[]"), listType);

            List<PostIdentifier> filteredIds = BlockManager.getInstance().filterBlockedPosts(ids);
            if (isDebugLogging()) {
                logger.write("load  cached request " + filteredIds);
            }
            return filteredIds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<PostIdentifier>();
    }

    private void saveCachedRequest(final List<PostIdentifier> ids) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = ServiceLocator.getComponent().getApplicationContext();
                    SharedPreferences sp = context.getSharedPreferences(userPrefName(),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    editor.putString(idKey, gson.toJson(ids));

                    // commit writes synchronously and returns only once the write is done, unlike
                    // apply.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    @Override
    protected List<DataMerger.DataSource<Long, Post>> getExtraSources() {
        List<DataMerger.DataSource<Long, Post>> sources = new ArrayList<>();
        // Adds a source named cacheName, which hasCacheSource later recognises by that name.
        sources.add(createCacheSource());
        return sources;
    }

    private DataMerger.DataSource<Long, Post> createCacheSource() {
        return new DataMerger.DataSource<Long, Post>(cacheName) {
            @Override
            public io.reactivex.Observable<List<Post>> fetch(final List<Long> postIds) {
                io.reactivex.Observable<List<Post>> n = io.reactivex.Observable.fromCallable(new Callable<List<Post>>() {
                    @Override
                    public List<Post> call() {
                        return PostStore.loadPosts(ServiceLocator.getCommonDb().postDao(), postIds);
                    }
                });
                n = n.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> posts) {
                        // With referenceOnly true, posts already in memory are returned as they
                        // are, so the database copy never overwrites them; only posts missing from
                        // memory are stored there.
                        return PostLoader.mergeWithMemory(posts, true);
                    }
                });

                return n;
            }
        };
    }

    /**
     * Matches on the source name alone, comparing it with cacheName.
     */
    private boolean hasCacheSource(List<DataMerger.DataSource<Long, Post>> sources) {
        boolean hasCache = false;
        for (DataMerger.DataSource<Long, Post> source : sources) {
            if (source.getName().equals(cacheName)) {
                return true;
            }
        }
        return hasCache;
    }

    private List<PostIdentifier> lastRequest;

    private void setLastRequest(List<PostIdentifier> ids) {
        lastRequest = ids;
    }

    private void markLastRequestRead() {
        if (lastRequest == null) {
            return;
        }

        // Iterates over a copy of lastRequest and only adds to the pending set. The write happens
        // in the forced flush that requestNextPage runs next.
        List<PostIdentifier> ids = new ArrayList<>(lastRequest);
        for (PostIdentifier idt : ids) {
            readPostIds.add(idt.postid);
        }

        if (isDebugLogging()) {
            logger.write("mark these as read:("+readPostIds.size()+") " + readPostIds);
        }
    }

    /**
     * A page served with the cache source is not counted when logging the end of recommendations.
     * Identifiers that got no post are marked read, so later fetches filter them out. The ids are
     * then kept as lastRequest for the next loadMore to mark read.
     */
    @Override
    protected void onPageAssembled(List<PostIdentifier> ids,
                                   Page<Post> page,
                                   List<DataMerger.DataSource<Long, Post>> sources) {
        // 把缓存不查询缓存的不算
        if (!hasCacheSource(sources) && pager.isEnd()) {
            logFinishedRecommend();
        }

        // 如果服务器返回的ids和posts不对应可能需要纪录
        List<Long> notFounds = new ArrayList<Long>();
        // The pairwise search runs only when the counts differ. Example: ids [1, 2, 3] with posts
        // 1 and 3 give notFounds [2].
        if (ids.size() != page.items.size()) {
            for (PostIdentifier identifier : ids) {
                boolean found = false;
                for (Post post : page.items) {
                    if (post.postId == identifier.postid) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // 记录
                    notFounds.add(identifier.postid);
                }
            }
        }

        if (notFounds.size() != 0) {
            if (isDebugLogging()) {
                logger.write("record not exist post("+notFounds.size()+") "+ notFounds);
            }
            markReadPosts(notFounds);
        }

        setLastRequest(ids);
        super.onPageAssembled(ids, page, sources);
    }

    private void logFinishedRecommend() {
        logEvent("帖子", "看完推荐贴");
    }

    private void logNoNewRecommend() {
        logEvent("帖子", "无新推荐贴");
    }

    private void logEvent(String category, String label) {
        AnalyticsLogger.logEvent(null, category, label, "", 1);
    }

    /**
     * Stores the shown page: identifiers go to SharedPreferences for loadCached, posts go to the
     * common database, and pending read ids are flushed.
     */
    public void saveAndRecordPosts(List<Post> posts) {
        if (posts == null) {
            return;
        }

        List<Post> copied = new ArrayList<Post>(posts);

        final List<PostIdentifier> ids = new ArrayList<>();
        for (Post post : copied) {
            PostIdentifier idt = new PostIdentifier();
            idt.postid = post.postId;
            ids.add(idt);
        }
        saveCachedRequest(ids);
        PostStore.insertPosts(ServiceLocator.getCommonDb().postDao(), copied, false);
        flushReadRecords(true);
    }

    /**
     * A null or empty list is ignored. Otherwise the ids are added, and they are written only if
     * the flush thresholds are met.
     */
    public void markReadPosts(List<Long> postIds) {
        if (postIds == null || postIds.size() == 0) {
            return;
        }

        readPostIds.addAll(postIds);
        flushReadRecords(false);
    }

    public void markRead(long postId) {
        readPostIds.add(postId);
        flushReadRecords(false);
    }

    private void flushReadRecords(boolean force) {
        if (isDebugLogging()) {
            logger.write("try to write record");
        }

        if (readPostIds.size() == 0) {
            return;
        }

        // Without force, a write happens once 20 ids are pending, or once more than 2 minutes
        // (120,000 ms) have passed since the last write.
        if (force
                || readPostIds.size() >= 20
                || System.currentTimeMillis() - lastWriteTime > 2 * 60 * 1000) {
            final ArrayList<PostReadEntity> reads = new ArrayList<>();
            // 写入map中，防止对同一对象操作冲突
            final HashSet<Long> copyReads = new HashSet<Long>(readPostIds);
            for (Long postId : copyReads) {
                PostReadEntity readEntity = new PostReadEntity();
                readEntity.postid = postId;
                reads.add(readEntity);
            }

            if (isDebugLogging()) {
                logger.write("will write read record("+copyReads.size()+") " + copyReads);
            }

            ServiceLocator.runMaybeAsync(new Runnable() {
                @Override
                public void run() {
                    insertReadRecords(reads);
                }
            }, false);
            // After the set is cleared, ids marked later start a new batch, and an id marked again
            // can be written in a later batch as well.
            lastWriteTime = System.currentTimeMillis();
            // 记录后要清除集合
            readPostIds.clear();
        }
    }

    private static void insertReadRecords(ArrayList<PostReadEntity> reads) {
        UserDb db = ServiceLocator.getUserDb();
        // Writes only when the user database is open.
        if (db.isOpen()) {
            db.postReadDao().insert(reads);
        }
    }

    private boolean isDebugLogging() {
        // Logging needs three things at once: debug enabled on this instance, an open log file and
        // the toggle switched on.
        return debugEnabled && logger != null && ToggleState.getInstance().isEnabled();
    }

    private static Logger logger;

}
