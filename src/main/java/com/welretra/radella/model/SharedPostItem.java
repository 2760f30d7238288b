/*
 * Represents a post as shared by a particular user, pairing the post with the sharer's id and
 * nickname taken from a following-feed brief.
 */
package com.welretra.radella.model;

import com.sytavik.welretra.link.PostTarget;
import com.sytavik.welretra.protocol.model.FollowingPostBrief;
import com.sytavik.welretra.protocol.model.MediaPost;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;

public class SharedPostItem implements PostTarget, MediaPost, PostContent {
    public Post post;
    public long shareUserId;
    public String shareUserNickname;

    public static SharedPostItem fromBrief(Post post, FollowingPostBrief followingPostBrief) {
        SharedPostItem item = new SharedPostItem();
        item.post = post;
        item.shareUserId = followingPostBrief.shareuserid;
        item.shareUserNickname = followingPostBrief.shareusernickname;
        return item;
    }

    @Override
    public Long getPostId() {
        return post.postId;
    }

    /**
     * Two items are equal only for the same post id and the same sharer, so one post shared by two
     * users yields two distinct items.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SharedPostItem)) {
            return false;
        }

        SharedPostItem other = (SharedPostItem) obj;
        return other.getPostId().equals(getPostId()) && other.shareUserId == shareUserId;
    }

    @Override
    public int hashCode() {
        Long postId = getPostId();
        int result = postId != null ? postId.hashCode() : 0;
        // Folds the 64-bit sharer id into 32 bits by XOR of its halves, matching equals so that
        // equal items hash alike.
        result = 31 * result + (int) (shareUserId ^ (shareUserId >>> 32));
        return result;
    }
}
