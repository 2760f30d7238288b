/*
 * Defines post-list view models that differ mainly in which API call fetches a page. Each concrete
 * class overrides requestUserPostPage and sends paging values plus fields from a PostListFilter
 * set through setFilter. getListType supplies the type sent by the topic and music requests: 1 for
 * the New variants and 0 for Hot. LikePostListVM instead fetches liked posts by user id and also
 * overrides filterPosts. PostListFilter is Parcelable, so it can travel in an intent or Bundle.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.MusicPostParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.SpecialTopicPostListParam;
import com.sytavik.welretra.protocol.model.TopicPostParam;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.ui.user.UserMainPostVM;

import io.reactivex.Observable;

public abstract class PostListVM extends UserMainPostVM {
  /**
   * Must be set before a topic, music or special page is requested, since those read filter fields
   * without a null check; LikePostListVM does not read it.
   */
  protected PostListFilter filter;

  public PostListVM(Application application) {
    super(application);
  }

  public void setFilter(PostListFilter filter) {
    this.filter = filter;
  }

  public PostListFilter getFilter() {
    return filter;
  }

  /**
   * In the shown code only TopicPostListVM and MusicPostListVM send this value, as the request's
   * type field.
   */
  protected abstract int getListType();

  public static abstract class SimplePostListVM extends PostListVM{
    public SimplePostListVM(Application application){
      super(application);
    }
    @Override protected int getListType() {
      return 0;
    }
  }

  public static class LikePostListVM extends SimplePostListVM {

    public LikePostListVM(Application application){
      super(application);
    }

    private boolean isSessionUser(long targetUserId){
      // True only when the target id equals the logged-in user's id.
      return SessionManager.fromContext(getApplication()).getSessionUid()==targetUserId;
    }

    @Override
    protected Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long userid, int pageindex, int pagesize) {
      UserMainPostPageParam p = new UserMainPostPageParam();
      p.pageindex = pageindex;
      p.pagesize = pagesize;
      p.userid = userid;
      // pageindex and pagesize are passed through unchanged; userid selects whose liked posts are
      // fetched.
      return getApiService().fetchLikedPosts(p);
    }

    // On the session user's own list, every returned post is marked as liked locally
    @Override
    protected void filterPosts(long targetUserId, ApiResponse<PageData<Post>> response) {
      // Ids of 0 or below skip the marking, but the parent filter below still runs.
      if (targetUserId > 0) {
        // A response with no data or no list passes straight on without marking anything.
        if (isSessionUser(targetUserId) && response.getData() != null && response.getData().list != null) {
          LikeManager likes = LikeManager.getInstance();
          for (Post p : response.getData().list) {
            likes.likePostSilently(p);
          }
        }
      }
      // The parent filter runs in every case, after any local marking.
      super.filterPosts(targetUserId, response);
    }
  }

  public static abstract class TopicPostListVM extends PostListVM {
    public TopicPostListVM(Application application) {
      super(application);
    }

    @Override protected Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long userid, int pageindex, int pagesize) {
      TopicPostParam p = new TopicPostParam();
      p.pageindex = pageindex;
      p.pagesize = pagesize;
      // name is null when the filter was built with of(long).
      p.topicname = this.filter.name;
      p.topicid = this.filter.id;
      p.type = getListType();
      return getApiService().fetchTopicPosts(p);
    }
  } // TopicPostListVM

  public static class TopicNew extends TopicPostListVM {
    public TopicNew(Application application) {
      super(application);
    }

    @Override protected int getListType() {
      return 1;
    }
  } // TopicNew

  public static class TopicHot extends TopicPostListVM {
    public TopicHot(Application application) {
      super(application);
    }

    @Override protected int getListType() {
      return 0;
    }
  } // TopicHot

  public static abstract class MusicPostListVM extends PostListVM {
    public MusicPostListVM(Application application) {
      super(application);
    }

    @Override protected Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long userid, int pageindex, int pagesize) {
      MusicPostParam p = new MusicPostParam();
      p.pageindex = pageindex;
      p.pagesize = pagesize;
      // Music requests use only the filter id, not its name.
      p.musicid = this.filter.id;
      p.type = getListType();
      return getApiService().fetchMusicPosts(p);
    }
  } // MusicPostListVM

  public static class MusicNew extends MusicPostListVM {
    public MusicNew(Application application) {
      super(application);
    }

    @Override protected int getListType() {
      return 1;
    }
  } // MusicNew

  public static class MusicHot extends MusicPostListVM {
    public MusicHot(Application application) {
      super(application);
    }

    @Override protected int getListType() {
      return 0;
    }
  } // MusicHot

  public static class SpecialPostListVM extends PostListVM {
    public SpecialPostListVM(Application application) {
      super(application);
    }

    @Override protected Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long userid, int pageindex, int pagesize) {
      // The special-topic id goes into the param's constructor, not a field.
      SpecialTopicPostListParam p = new SpecialTopicPostListParam(this.filter.id);
      p.pageindex = pageindex;
      p.pagesize = pagesize;
      return getApiService().fetchSpecialTopicPosts(p);
    }

    @Override protected int getListType() {
      return 0;
    }
  } // SpecialPostListVM

  public static class PostListFilter implements Parcelable {
    String name;
    long id;

    public static PostListFilter of(String name, long id) {
      PostListFilter filter = new PostListFilter();
      filter.name = name;
      filter.id = id;
      return filter;
    }

    /**
     * Leaves name null, so this form suits the music and special lists, which read only the id.
     */
    public static PostListFilter of(long id) {
      PostListFilter filter = new PostListFilter();
      filter.id = id;
      return filter;
    }

    public PostListFilter() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, string then long; changing one
     * order without the other corrupts both.
     */
    public PostListFilter(Parcel in) {
      this.name = in.readString();
      this.id = in.readLong();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name);
      dest.writeLong(id);
    }

    @Override public int describeContents() {
      return 0;
    }

    public String getName() {
      return name;
    }

    public long getId() {
      return id;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild filters and arrays of filters from a
     * Parcel.
     */
    public static final Creator<PostListFilter> CREATOR = new Creator<PostListFilter>() {
      @Override public PostListFilter createFromParcel(Parcel source) {
        return new PostListFilter(source);
      }

      @Override public PostListFilter[] newArray(int size) {
        return new PostListFilter[size];
      }
    };
  } // PostListFilter
}
