/*
 * Converts posts to and from database entities around a PostDao.
 */
package com.welretra.radella.data;

import com.sytavik.welretra.db.PostDao;
import com.sytavik.welretra.db.PostEntity;
import com.sytavik.welretra.protocol.model.Post;

import java.util.ArrayList;
import java.util.List;

public class PostStore {
    /**
     * With sync true the insert runs on the caller's thread; otherwise it is handed to
     * ServiceLocator's serial executor.
     */
    public static void insertPosts(final PostDao postDao, final List<Post> posts, boolean sync) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                final List<PostEntity> entities = new ArrayList<PostEntity>();
                for (Post post : posts) {
                    entities.add(post.toEntity());
                }

                postDao.insert(entities);
            }
        }, sync);
    }

    public static List<Post> loadPosts(PostDao dao, List<Long> idList) {
        // Returns one Post per entity the DAO finds, in the DAO's order; ids with no stored row
        // are absent.
        List<PostEntity> entities = dao.queryBy(idList);
        List<Post> posts = new ArrayList<>();
        for (PostEntity entity : entities) {
            posts.add(Post.from(entity));
        }
        return posts;
    }
}
