/*
 * Records a share on the post model right away, then stores which share types were used for each
 * post as bits in SharedPostEntity.sharedFlag. A share event is reported only the first time each
 * type is used for that post.
 */
package com.welretra.radella.data;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.db.SharedPostDao;
import com.sytavik.welretra.db.SharedPostEntity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostEventParam;

public class PostShareHelper {

    public static void sharePost(Post post, int shareType) {
        post.share();

        // The lookup, write and report run through ServiceLocator.runMaybeAsync with false passed,
        // the same helper StateCacheUtil.persistState uses.
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                int flag = toShareFlag(shareType);
                SharedPostDao sharedPostDao = ServiceLocator.getUserDb().sharedPostDao();
                SharedPostEntity entity = sharedPostDao.query(post.postId);
                if (entity == null) {
                    entity = new SharedPostEntity();
                    entity.postId = post.postId;
                    entity.sharedFlag = flag;
                    sharedPostDao.insert(entity);
                    sendShareEvent(post, shareType);
                } else {
                    // Example: sharing with type 34 and then 35 stores 1, then 1 | 2 = 3, and
                    // reports both; a second type 34 share finds bit 1 set and does nothing. A
                    // type with no bit gives flag 0, so this test always passes and each such
                    // share is reported again.
                    if ((entity.sharedFlag & flag) == 0) {
                        entity.sharedFlag |= flag;
                        sharedPostDao.insert(entity);
                        sendShareEvent(post, shareType);
                    }
                }
            }
        }, false);
    }

    private static void sendShareEvent(final Post post, int eventType) {
        PostEventParam param = new PostEventParam();
        // The share type itself is sent as the event type.
        param.eventtype = eventType;
        param.targetuserid = post.posterUserId;
        param.targetpostid = post.postId;

        CacheRegistry.getPrimaryItem().reportPostEvent(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        Throwable t = (Throwable) o;
                        printError(t);
                    }

                    public void printError(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    // maps a share event type to its bit in SharedPostEntity.sharedFlag
    private static int toShareFlag(int shareType) {
        if (shareType == 34) {
            return 0x00000001;
        } else if (shareType == 35) {
            return 0x00000002;
        } else if (shareType == 38) {
            return 0x00000004;
        } else if (shareType == 39) {
            return 0x00000008;
        } else if (shareType == 40) {
            return 0x00000010;
        }
        return 0;
    }

}
