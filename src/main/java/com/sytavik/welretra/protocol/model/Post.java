/*
 * Carries one feed post between the JSON API, Android parcels and the local PostEntity row. Gson
 * fills the public fields by their serialized names. writeToParcel and the Parcel constructor move
 * the same fields in one fixed order. toEntity and from convert to and from PostEntity, storing
 * the four list fields as JSON text through a shared Gson that is rebuilt after garbage
 * collection. Identity for equals and hashCode is the post id alone.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.sytavik.welretra.link.PostTarget;
import com.sytavik.welretra.db.PostEntity;
import com.sytavik.welretra.util.ListOfType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Post implements Parcelable, PostTarget, MediaPost, PostContent {
    @SerializedName("postid") public long postId;
    @SerializedName("posteruserid") public long posterUserId;
    @SerializedName("posterheadicon") public String posterHeadIcon;
    @SerializedName("posternickname") public String posterNickName;
    @SerializedName("createat") public long createAt;
    public String content;
    @SerializedName("likecount") public long likeCount;
    @SerializedName("commentcount") public long commentCount;
    @SerializedName("sharecount") public long shareCount;
    public String location;
    public double latitude;
    public double longitude;
    public boolean ishidelocation;
    public long rewardcoincount;

    public static final int TypeImage = 0;
    public static final int TypeVideo = 1;
    /**
     * Compared against TypeImage and TypeVideo by isType; any other value makes both isTypeImage
     * and isTypeVideo return false.
     */
    public int type;

    public List<UrlImgInfo> sourceimgurllist;
    public List<UrlImgInfo> thumbimgurllist;

    @SerializedName("atnicknamelist")
    public List<QuoteInfo> quotedUsers;

    @SerializedName("topicnamelist")
    public List<QuoteInfo> quotedTopics;

    public long musicid;
    public String musictitle;
    public long musicuserid;
    public String musicusername;

    /**
     * Being transient, this field is skipped by Gson. It is also not parcelled, not stored by
     * toEntity and not carried over by copy, so it is lost whenever the post goes through any of
     * those paths.
     */
    public transient Object tmpAnalyzedContent;


    public Post() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong value.
     */
    protected Post(Parcel in) {
        postId = in.readLong();
        posterUserId = in.readLong();
        posterHeadIcon = in.readString();
        posterNickName = in.readString();
        createAt = in.readLong();
        content = in.readString();
        likeCount = in.readLong();
        commentCount = in.readLong();
        shareCount = in.readLong();
        location = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // A byte of 0 restores false and any other byte restores true, matching the 1 or 0 written
        // by writeToParcel.
        ishidelocation = in.readByte() == 0 ? false : true;
        rewardcoincount = in.readLong();
        type = in.readInt();
        // createTypedArrayList returns a new list for a written list, and null where
        // writeTypedList wrote a null list.
        sourceimgurllist = in.createTypedArrayList(UrlImgInfo.CREATOR);
        thumbimgurllist = in.createTypedArrayList(UrlImgInfo.CREATOR);
        quotedUsers = in.createTypedArrayList(QuoteInfo.CREATOR);
        quotedTopics = in.createTypedArrayList(QuoteInfo.CREATOR);
        musicid = in.readLong();
        musictitle = in.readString();
        musicuserid = in.readLong();
        musicusername = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(postId);
        dest.writeLong(posterUserId);
        dest.writeString(posterHeadIcon);
        dest.writeString(posterNickName);
        dest.writeLong(createAt);
        dest.writeString(content);
        dest.writeLong(likeCount);
        dest.writeLong(commentCount);
        dest.writeLong(shareCount);
        dest.writeString(location);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Booleans travel as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (ishidelocation ? 1 : 0));
        dest.writeLong(rewardcoincount);
        dest.writeInt(type);
        dest.writeTypedList(sourceimgurllist);
        dest.writeTypedList(thumbimgurllist);
        dest.writeTypedList(quotedUsers);
        dest.writeTypedList(quotedTopics);
        dest.writeLong(musicid);
        dest.writeString(musictitle);
        dest.writeLong(musicuserid);
        dest.writeString(musicusername);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public String displayLocation() {
        // Returns null while ishidelocation is set, even though the location text is still kept in
        // the object.
        return ishidelocation ? null : location;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public boolean isTypeImage() {
        return isType(TypeImage);
    }

    public boolean isTypeVideo() {
        return isType(TypeVideo);
    }


    // link

    @Override
    public Long getPostId() {
        // Boxes the primitive id into a Long; equals and hashCode go through this accessor.
        return postId;
    }

    public Long getPosterId() {
        return posterUserId;
    }


    // actions

    public void like() {
        likeCount++;
    }

    public void unlike() {
        // Decrements first and then clamps, so a count of 0 stays 0 instead of becoming -1.
        likeCount--;
        if (likeCount < 0) {
            likeCount = 0;
        }
    }

    public void share() {
        shareCount++;
    }

    // convert

    public PostEntity toEntity() {
        // Copies every field except tmpAnalyzedContent into a new PostEntity. The four lists
        // become JSON arrays; a null list, or one that fails to serialize, is stored as "[]", so
        // from later reads an empty list rather than null.
        PostEntity entity = new PostEntity();
        entity.postid = postId;
        entity.posteruserid = posterUserId;
        entity.posterheadicon = posterHeadIcon;
        entity.posternickname = posterNickName;
        entity.createat = createAt;
        entity.content = content;
        entity.likecount = likeCount;
        entity.commentcount = commentCount;
        entity.location = location;
        entity.longitude = longitude;
        entity.latitude = latitude;
        entity.sourceimgurllist = toJson(sourceimgurllist, "[]");
        entity.thumbimgurllist = toJson(thumbimgurllist, "[]");
        entity.quotedUsers = toJson(quotedUsers, "[]");

        entity.type = type;
        entity.ishidelocation = ishidelocation;
        entity.sharecount = shareCount;

        entity.quotedTopics = toJson(quotedTopics, "[]");

        entity.musicid = musicid;
        entity.musictitle = musictitle;
        entity.musicuserid = musicuserid;
        entity.musicusername = musicusername;

        entity.rewardcoincount = rewardcoincount;
        return entity;
    }

    /**
     * Overwrites this post's fields from post one by one. The list fields are assigned by
     * reference, so both posts then share the same list objects. tmpAnalyzedContent is left
     * untouched, and a null post throws NullPointerException.
     */
    public void copy(Post post) {
        postId = post.postId;
        posterUserId = post.posterUserId;
        posterHeadIcon = post.posterHeadIcon;
        posterNickName = post.posterNickName;
        createAt = post.createAt;
        content = post.content;
        likeCount = post.likeCount;
        commentCount = post.commentCount;
        location = post.location;
        latitude = post.latitude;
        longitude = post.longitude;
        type = post.type;
        sourceimgurllist = post.sourceimgurllist;
        thumbimgurllist = post.thumbimgurllist;
        quotedUsers = post.quotedUsers;

        ishidelocation = post.ishidelocation;
        shareCount = post.shareCount;
        quotedTopics = post.quotedTopics;

        musicid = post.musicid;
        musictitle = post.musictitle;
        musicuserid = post.musicuserid;
        musicusername = post.musicusername;

        rewardcoincount = post.rewardcoincount;
    }

    /**
     * Inverse of toEntity: scalar columns are copied back, and the four JSON columns are parsed by
     * fromJson, so a malformed column yields an empty list instead of an exception.
     */
    public static Post from(PostEntity entity) {
        Post post = new Post();
        post.postId = entity.postid;
        post.posterUserId = entity.posteruserid;
        post.posterHeadIcon = entity.posterheadicon;
        post.posterNickName = entity.posternickname;
        post.createAt = entity.createat;
        post.content = entity.content;
        post.likeCount = entity.likecount;
        post.commentCount = entity.commentcount;
        post.location = entity.location;
        post.latitude = entity.latitude;
        post.longitude = entity.longitude;
        post.type = entity.type;
        post.sourceimgurllist = fromJson(entity.sourceimgurllist, UrlImgInfo.class);
        post.thumbimgurllist = fromJson(entity.thumbimgurllist, UrlImgInfo.class);
        post.quotedUsers = fromJson(entity.quotedUsers, QuoteInfo.class);

        post.ishidelocation = entity.ishidelocation;
        post.shareCount = entity.sharecount;

        post.quotedTopics = fromJson(entity.quotedTopics, QuoteInfo.class);

        post.musicid = entity.musicid;
        post.musictitle = entity.musictitle;
        post.musicuserid = entity.musicuserid;
        post.musicusername = entity.musicusername;
        post.rewardcoincount = entity.rewardcoincount;
        return post;
    }


    /**
     * Held weakly so the Gson instance can be garbage collected between conversions; sharedGson
     * builds a new one when get() returns null.
     */
    private static WeakReference<Gson> gsonWRef;

    // Gson instance shared through a weak reference, recreated once collected
    private static Gson sharedGson() {
        Gson gson = null;
        if (gsonWRef != null) {
            gson = gsonWRef.get();
        }
        if (gson == null) {
            gson = new Gson();
            gsonWRef = new WeakReference<>(gson);
        }
        return gson;
    }

    /**
     * Returns defaultValue both for a null src and when Gson throws, after printing the stack
     * trace.
     */
    private static String toJson(Object src, String defaultValue) {
        String value;
        try {
            value = src != null ? sharedGson().toJson(src) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    private static <T> List<T> fromJson(String json, Class<T> typeClass) {
        List<T> value;
        try {
            // Parses json as a list of typeClass through ListOfType. A parse failure is caught and
            // replaced by a new empty ArrayList, while a null json string makes Gson return null.
            value = sharedGson().fromJson(json, new ListOfType(typeClass));
        } catch (Exception e) {
            e.printStackTrace();
            value = new ArrayList<>();
        }
        return value;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof Post)) {
            return false;
        }
        Post target = (Post) o;
        // Compares post ids only, so a stale copy and a refreshed copy of the same post are equal;
        // this matches hashCode, which hashes the same Long.
        return target.getPostId().equals(getPostId());
    }

    @Override
    public int hashCode() {
        return getPostId().hashCode();
    }
}
