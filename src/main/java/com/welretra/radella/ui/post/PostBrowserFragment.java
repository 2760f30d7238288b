/*
 * Shows one post full-screen: an image or video child fragment in R.id.content, with an author
 * header, post text, optional sharer and music rows, and a bottom bar for share, comment and
 * praise. Content arrives through newInstance or setContent. It is bound in onActivityCreated, or
 * straight away when setContent brings new content to a resumed fragment; bindContent picks the
 * child fragment, then bindPost fills the header, text and counts and records which views are
 * showing. The host activity drives paging, orientation and chrome through applyPageState,
 * applyPortraitChrome, applyLandscapeChrome and toggleChrome, and setChromeVisible fades the
 * recorded views. Dialogs and popups opened from this page are queued in pendingActions and closed
 * by popFragments. The nested VM holds the follow, follow-state and reward LiveData that the
 * fragment observes.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.PostMessage;
import com.sytavik.welretra.event.RewardEvent;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.FragmentScopedValue;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.data.RewardHelper;
import com.welretra.radella.helper.CoinFormatter;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.model.SharedPostItem;
import com.welretra.radella.player.PlaybackTracker;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.base.Retryable;
import com.welretra.radella.ui.music.MusicDetailActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.HighlightLinkMovement;
import com.welretra.radella.ui.widget.HighlightSpan;
import com.welretra.radella.ui.widget.NoUnderlineSpanStyler;
import com.welretra.radella.ui.widget.PostCellMenu;
import com.welretra.radella.ui.widget.PostContentAnalyzer;
import com.welretra.radella.ui.widget.PraiseAnimation;
import com.welretra.radella.ui.widget.QuoteText;
import com.welretra.radella.ui.widget.UrlSpanHighlighter;
import com.welretra.radella.ui.widget.UserNicknameView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.BasePopup;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick and onLongClick serve every clickable view here. They tell views apart by comparing the
 * clicked view with the instance in each holder, not by id.
 */
public class PostBrowserFragment extends BaseEventFragment implements View.OnClickListener,
    View.OnLongClickListener, Retryable,
    RewardCoinListFragment.Callback<Post>, PostImageFragment.OnPageCountListener,
    QuoteText.SpanClickListener {

  /**
   *the view ids which are saved to the field of list savedVisibilities
   *
   * */

  final static int[] browserViewIds={
          R.id.toolbar, R.id.image_idx, R.id.post_txt,
          R.id.share_content, R.id.music_content,
          R.id.share_btn, R.id.comment_btn, R.id.praise_btn
  };
  /**
   * Either a Post or a SharedPostItem that wraps one; getPostOf unwraps both. setContent ignores
   * null, so once set it stays non-null.
   */
  private PostContent content;
  /* model */
  private int selectIdx = -1; // image index to be selected first browse;
  /**
   * One entry for each id in browserViewIds, in the same order, paired with that view's visibility
   * when the list was built at the end of bindPost. setChromeVisible animates only entries
   * captured as VISIBLE. A row hidden at bind time, such as the music row of a post without music,
   * therefore stays hidden when the chrome is toggled.
   */
  private List<android.support.v4.util.Pair<FragmentScopedValue<View>, Integer>>savedVisibilities;
  /*the object saves fragment-scoped view*/
  /* view*/
  private FragmentScopedValue<View> rootHolder;
  private FragmentScopedValue<ImageButton>backButtonHolder;
  private FragmentScopedValue<UserNicknameView>nicknameHolder;
  private FragmentScopedValue<UserPortraitView>avatarHolder;
  private FragmentScopedValue<TextView>followButtonHolder;
  private FragmentScopedValue<TextView>actionMenuHolder;
  private FragmentScopedValue<TextView>postTxtHolder;
  private FragmentScopedValue<ViewGroup>contentHolder;
  private FragmentScopedValue<ViewGroup>shareContentHolder;
  private FragmentScopedValue<UserNicknameView>sharerNameHolder;
  private FragmentScopedValue<ViewGroup>musicContentHolder;
  private FragmentScopedValue<TextView>musicSharerHolder;
  private FragmentScopedValue<View>shareButtonHolder;
  private FragmentScopedValue<View>commentButtonHolder;
  private FragmentScopedValue<View>praiseButtonHolder;
  private FragmentScopedValue<ImageView>praiseIconHolder;
  private FragmentScopedValue<TextView>praiseCountHolder;
  private FragmentScopedValue<TextView>imageIdxHolder;
  private FragmentScopedValue<Toolbar>toolbarHolder;

  /*controller*/
  private List<WeakCallback<?>> pendingActions;
  private NoUnderlineSpanStyler widgetAdapter;

  {
    // Replaced by a HighlightSpan in onActivityCreated(); until then, text is styled with this one.
    widgetAdapter = new NoUnderlineSpanStyler(null);
    pendingActions = new ArrayList<>(4);
  }
  /**
   * Returns null when the fragment is detached or the activity does not implement PostCallback.
   * Callers that dereference it directly do so inside try blocks that abort on the exception.
   */
  private PostCallback getPostHost() {
    if (getActivity() instanceof PostCallback)
      return (PostCallback)getActivity();
    else
      return null;
  }

  /**
   * Page that PostImageFragment opens on. It is read only in showImageFragment, so it must be set
   * before binding; a negative value means page 0. onCreate overwrites it with a saved page if one
   * exists.
   */
  public void setSelectIdx(int idx){
    selectIdx = idx;
  }

  /**
   * The content is kept only in a field; the arguments bundle is empty, so nothing about the post
   * travels through the arguments.
   */
  public static PostBrowserFragment newInstance(PostContent content) {
    PostBrowserFragment fragment = new PostBrowserFragment();
    fragment.setContent(content);
    fragment.setArguments(new Bundle());
    return fragment;
  }

  /**
   * isNew uses equals, so passing content equal to the current one stores it but does not rebind.
   * Before RESUMED the content is only stored, and onActivityCreated binds whatever is stored by
   * then.
   */
  public void setContent(PostContent content) {
    if (content == null)
      return;
    boolean isNew = !content.equals(this.content);
    this.content = content;
    if (!getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED))
      return; // not resumed yet: the content is bound once the activity is created
    reloadIfChanged(isNew);
  }

  /**
   * A false flag leaves the views untouched.
   */
  private void reloadIfChanged(boolean loadImmediate) {
    if (loadImmediate)
      bindCurrentPost();
  }

  private PostContent getContent() {
    return content;
  }

  private Post getPost() {
    return getPostOf(getContent());
  }

  /**
   * Video posts always get their chrome shown. Image posts only report the toolbar's current
   * visibility to the host, and other types keep their chrome as it is. Only a true flag also
   * re-requests the orientation.
   */
  public void applyPortraitChrome(boolean visible) {
    if (isVideoPost())
      setChromeVisible(true);
    else if (isImagePost()) {
      syncChromeVisibility();
    }
    if (visible)
      syncOrientation();
  }

  /**
   * A landscape video, meaning its first thumbnail is wider than it is tall, gets
   * SCREEN_ORIENTATION_SENSOR and everything else gets PORTRAIT. The request is made only when it
   * differs from the current one, so repeated calls do not re-request the same orientation.
   */
  private void syncOrientation() {
    if (getActivity() == null)
      return;
    if (getPost() == null)
      return;
    if (!isLandscapeVideo()) {
      if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  /**
   * Video posts hide their chrome. With immediate set, the orientation is synced and every dialog
   * queued through pushFragment or trackPopup is closed.
   */
  public void applyLandscapeChrome(boolean immediate) {

    if (isVideoPost())
      setChromeVisible(false);
    else if (isImagePost()) {
      syncChromeVisibility();
    }
    if (immediate) {
      syncOrientation();
      popFragments();
    }
  }

  /**
   * Rechecks the poster's follow state, since a change in login or sync state can change the
   * result of canFollow and the local follow status.
   */
  @Override
  public void onLocalOnly() {
    super.onLocalOnly();
    refreshPostHeader();
  }

  @Override
  public void onSyncState(int state) {
    super.onSyncState(state);
    refreshPostHeader();
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.post_browser_fragment, parent, false);
    // rootHolder must exist before bindPost runs, because buildVisibilityList looks every recorded
    // view up from it.
    rootHolder = new FragmentScopedValue<>(this, root);
    return root;
  }

  @Override
  protected void onViewReady(View view, Bundle savedInstanceState) {
    super.onViewReady(view, savedInstanceState);
    backButtonHolder = new FragmentScopedValue<>(this, view.findViewById(R.id.back));
    nicknameHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.nickname));
    avatarHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.avatar));
    // The avatar's image loading is configured for this fragment before any user is set on it in
    // bindPostHeader.
    avatarHolder.getValue().config = UrlImageView.UrlImageConfig.createForFragment(this);
    followButtonHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.follow));
    actionMenuHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.action_menu));
    actionMenuHolder.getValue().setOnClickListener(this);
    postTxtHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.post_txt));
    postTxtHolder.getValue().setMovementMethod(HighlightLinkMovement.getInstance());
    // A long press copies the post text; copyPostText returns true so the long press is consumed.
    postTxtHolder.getValue().setOnLongClickListener(v -> copyPostText(v));
    shareContentHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.share_content));
    sharerNameHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.sharer_txtview));
    musicContentHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.music_content));
    musicContentHolder.getValue().setOnClickListener(this);
    musicSharerHolder = new FragmentScopedValue<>(this, view.findViewById(R.id.music_sharer_txtview));
    musicSharerHolder.getValue().setOnClickListener(this);
    toolbarHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.toolbar));
    StatusBarHelper.applyStatusBarMargin(getContext(), toolbarHolder.getValue());
    contentHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.content));
    // The content area has zero height until it is laid out. The 30 ms delay gives layout a chance
    // to run first; if the height is still 0 then, adjustTextMaxHeight does nothing and the text
    // has no cap.
    contentHolder.getValue().postDelayed(() -> adjustTextMaxHeight(), 30);

    /*Bottom Bar*/
    shareButtonHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.share_btn));
    shareButtonHolder.getValue().setOnClickListener(this);
    // The three bar buttons share one item layout: an icon_imgview and a tip_txtview styled the
    // same way.
    shareButtonHolder.getValue().setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
    ((ImageView)shareButtonHolder.getValue().findViewById(R.id.icon_imgview)).setImageResource(R.mipmap.browser_share);
    ((TextView)shareButtonHolder.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);
    commentButtonHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.comment_btn));
    commentButtonHolder.getValue().setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
    commentButtonHolder.getValue().setOnClickListener(this);
    ((ImageView)commentButtonHolder.getValue().findViewById(R.id.icon_imgview)).setImageResource(R.mipmap.browser_cmt);
    ((TextView)commentButtonHolder.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);
    praiseButtonHolder = new FragmentScopedValue<>(this,view.findViewById(R.id.praise_btn));
    praiseButtonHolder.getValue().setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
    praiseButtonHolder.getValue().setOnClickListener(this);
    ((TextView)praiseButtonHolder.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);
    // The praise icon and praise count are the children of the praise button. The count therefore
    // lives in that button's tip_txtview, which is also where updateCounts writes likeCount.
    praiseIconHolder = new FragmentScopedValue<>(this,praiseButtonHolder.getValue().findViewById(R.id.icon_imgview));
    praiseIconHolder.getValue().setImageResource(R.drawable.ic_browser_praise);
    praiseCountHolder = new FragmentScopedValue<>(this,praiseButtonHolder.getValue().findViewById(R.id.tip_txtview));
    praiseButtonHolder.getValue().setOnLongClickListener(this);
    /*Image Fragment*/
    imageIdxHolder = new FragmentScopedValue<>(this, view.findViewById(R.id.image_idx));
  }

  /**
   * Copies the view's current text as plain text labelled "PostTxt". Returns false, leaving the
   * long press unconsumed, when the view is not a TextView or there is no clipboard service.
   */
  private static boolean copyPostText(View v) {
    TextView txtv = v instanceof TextView ? (TextView) v : null;
    ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    if (txtv != null && cm != null) {
      cm.setPrimaryClip(ClipData.newPlainText("PostTxt", txtv.getText()));
      return true;
    }
    return false;
  }

  /**
   * Caps the text at half the content height; for example, a 1600 px content area gives the text
   * an 800 px maximum. toggleExpand treats this pixel cap as the expanded state.
   */
  private void adjustTextMaxHeight() {
    if (contentHolder==null
            ||contentHolder.getValue()==null)
      return;
    if (contentHolder.getValue().getHeight() <= 0)
      return;
    if (postTxtHolder==null
            ||postTxtHolder.getValue()==null)
      return;
    postTxtHolder.getValue().setMaxHeight(contentHolder.getValue().getHeight() / 2);
  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This must run before bindCurrentPost so that the first bind builds its spans with the
    // HighlightSpan.
    widgetAdapter = new HighlightSpan(getContext());
    bindCurrentPost();
    // Both observers use this fragment as lifecycle owner, so results are delivered only while it
    // is active and dropped after it is destroyed.
    getViewModel().getFollowResult().observe(this, this::onFollowResult);
    getViewModel().getRewardState().observe(this, this::onRewardStateChanged);
  }

  /**
   * setFollowVisible(true) hides the follow button, so a successful follow removes it. An error
   * shows the message and brings back the clickable "follow" button that followUser had disabled.
   * Any other status is ignored.
   */
  private void onFollowResult(Resource resource) {
    if (resource.status == Status.SUCCESS){
      setFollowVisible(true);
    }else if (resource.status == Status.ERROR){
      ToastUtil.showToast(getActivity(), resource.message);
      setFollowVisible(false);
    }
  }

  /**
   * The Boolean is ignored; the label is redrawn from post.rewardcoincount, which onRewardChanged
   * has already updated.
   */
  private void onRewardStateChanged(Boolean visible) {
    refreshRewardCount();
  }

  private void bindCurrentPost() {
    Post post = getPostOf(getContent());
    if (post == null)
      return;
    bindContent(post);
  }

  /**
   * Any PostContent that is neither a Post nor a SharedPostItem yields null, and callers then skip
   * binding.
   */
  private Post getPostOf(PostContent item) {
    if (item == null)
      return null;
    Post post = null;
    if (item instanceof Post)
      post = (Post) item;
    if (post == null && item instanceof SharedPostItem) {
      post = ((SharedPostItem) item).post;
    }
    return post;
  }

  /**
   * A post that is neither image nor video gets no child fragment, but its header, text and counts
   * are still bound.
   */
  private void bindContent(Post post) {
    if (post.isTypeImage()) {
      showImageFragment(post);
    } else if (post.isTypeVideo()) {
      showVideoFragment(post);
    }
    bindPost(post);
  }

  private void bindPost(Post post) {
    bindPostHeader(post);
    bindShareContent(getContent());
    updateCounts(post);
    updateActionMenu();
    // This runs last so the recorded visibilities include the text, sharer, music and action-menu
    // visibility set just above.
    buildVisibilityList();
  }

  /**
   * Clearing and refilling keeps exactly one entry for each of the eight ids after any number of
   * rebinds.
   */
  private void buildVisibilityList() {
    if (savedVisibilities == null) {
      savedVisibilities = new ArrayList<>(browserViewIds.length);
    } else {
      savedVisibilities.clear();
    }
    for (int id : browserViewIds) {
      final View v = rootHolder.getValue().findViewById(id);
      savedVisibilities.add(new android.support.v4.util.Pair<FragmentScopedValue<View>, Integer>
              (new FragmentScopedValue<>(this, v), v.getVisibility()));
    }
  }

  /**
   * Fades each view between alpha 1.0 and 0.2 over the platform's short animation time, then sets
   * it VISIBLE or INVISIBLE when the animation ends. INVISIBLE keeps the layout space, so the
   * content does not jump. For example, when hiding, a toolbar captured as VISIBLE animates 1.0 to
   * 0.2 and becomes INVISIBLE, while a music row captured as GONE is skipped both ways. It returns
   * before the loop if the view or the list has not been built yet.
   */
  public void setChromeVisible(boolean visible) {
    if (rootHolder==null||rootHolder.getValue()==null)
      return;
    if (savedVisibilities==null)
      return;
    int duration = rootHolder.getValue().getResources().getInteger(android.R.integer.config_shortAnimTime);

    for (int i = 0; i < savedVisibilities.size(); i++) {
      if (savedVisibilities.get(i).second != View.VISIBLE) {
        continue; // only visible views take part
      }
      View v = savedVisibilities.get(i).first.getValue();
      if (v==null)
        continue;
      // Views already in the target state are skipped, so repeated calls do not restart their
      // animation or flicker.
      if (v.getVisibility()==View.VISIBLE&&visible)
        continue;
      if (v.getVisibility()!=View.VISIBLE&&!visible)
        continue;

      float from = visible ? 0.2f : 1.0f, to = visible ? 1.0f : 0.2f;
      AlphaAnimation anim = new AlphaAnimation(from, to);
      anim.setDuration(duration);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      v.startAnimation(anim);
    }
    // The host receives the same flag even when no view needed animating.
    setHostChrome(visible);
  }

  /**
   * The toolbar serves as the marker of the current chrome state. Its visibility is passed to the
   * host without animating anything.
   */
  private void syncChromeVisibility() {
    if (rootHolder==null||rootHolder.getValue()==null)
      return;
    boolean visible = rootHolder.getValue().findViewById(R.id.toolbar).getVisibility() == View.VISIBLE;
    setHostChrome(visible);
  }

  /**
   * The value of getActivity() must be a BaseActivity, or the cast throws.
   */
  private void setHostChrome(boolean visible) {
    if (getActivity() == null)
      return;
    ((BaseActivity) getActivity()).setFullScreen(visible);
  }

  public void toggleChrome() {
    if (rootHolder==null||rootHolder.getValue()==null)
      return;
    // The new state is the opposite of the toolbar's current visibility. A toolbar that is
    // INVISIBLE or GONE counts as hidden, so it will be shown.
    boolean visible = rootHolder.getValue().findViewById(R.id.toolbar).getVisibility() != View.VISIBLE;
    setChromeVisible(visible);
  }

  /**
   * The action menu carries the reward-coin count. It is hidden when there is no post, and returns
   * early when detached.
   */
  private void updateActionMenu() {
    if (actionMenuHolder==null||actionMenuHolder.getValue()==null)
      return;
    if (getActivity()==null)
      return;
    if (!hasContent()){
      actionMenuHolder.getValue().setVisibility(View.GONE);
    }
    else
      actionMenuHolder.getValue().setVisibility(View.VISIBLE);
  }

  private void bindPostHeader(Post post) {
    if (backButtonHolder!=null&&backButtonHolder.getValue()!=null)
    backButtonHolder.getValue().setOnClickListener(this);
    if (nicknameHolder!=null&&nicknameHolder.getValue()!=null){
      // Header views get this fragment as click listener; onClick opens the author's profile for
      // both the nickname and the avatar.
      nicknameHolder.getValue().bindUser(post.posterUserId, post.posterNickName);
      nicknameHolder.getValue().setOnClickListener(this);
    }

    if (avatarHolder!=null&&avatarHolder.getValue()!=null) {
      avatarHolder.getValue().setUser(post.posterUserId, post.posterHeadIcon);
      avatarHolder.getValue().setOnClickListener(this);
    }
    if (actionMenuHolder!=null&&actionMenuHolder.getValue()!=null) {
      actionMenuHolder.getValue().setText(CoinFormatter.formatCoinCount(getContext(), post.rewardcoincount));
    }
    // The follow state is queried on every bind, not only on page selection.
    loadFollowState(post.posterUserId);
  }

  private void refreshPostHeader() {
    Post post = getPost();
    if (post == null)
      return;
    loadFollowState(post.posterUserId);
  }

  /**
   * When the poster is someone else, the clickable "follow" button is shown first. If the viewer
   * is logged in, the VM's unfollow(userId) loads the local follow status into getFollowState, and
   * onFollowChanged then hides or keeps the button. When the poster is the viewer, the button is
   * hidden.
   */
  private void loadFollowState(long userId) {
    if (followButtonHolder==null||followButtonHolder.getValue()==null)
      return;
    if (canFollow()) {
      setFollowVisible(false);
      if (getContext() != null && SessionManager.fromContext(getContext()).isLoggedIn()) {
        getViewModel().unfollow(userId);
        getViewModel().getFollowState().observe(this,this::onFollowChanged);
      }
    } else {
      setFollowVisible(true);
    }
  }

  /**
   * The observed value is passed straight through, so true hides the button.
   */
  private void onFollowChanged(Boolean visible) {
    setFollowVisible(visible.booleanValue());
  }

  /**
   * Called on every page activation through applyPageState. Unlike loadFollowState it does not
   * reset the button first, and it does nothing when the poster is the viewer or the viewer is
   * logged out.
   */
  private void loadFollowStateForPost() {
    if (followButtonHolder==null||followButtonHolder.getValue()==null)
      return;
    Post post = getPost();
    if (post == null)
      return;
    checkFollowStatus(post.posterUserId);
  }

  private void checkFollowStatus(long userId) {
    if (canFollow()) {
      if (getContext() != null && SessionManager.fromContext(getContext()).isLoggedIn()) {
        getViewModel().unfollow(userId);
        getViewModel().getFollowState().observe(this,visible -> setFollowVisible(visible));
      }
    }
  }
  /**
   * Without content or an unwrappable post, the text and sharer row are hidden; the music row is
   * not touched in that case.
   */
  private void bindShareContent(PostContent content) {
    if (content == null) {
      setPostText(null);
      bindSharer((SharedPostItem) null);
      return;
    }
    Post currentPost = getPostOf(content);
    if (currentPost == null) {
      setPostText(null);
      bindSharer((SharedPostItem) null);
      return;
    }

      // Spans come from widgetAdapter, so their style depends on whether onActivityCreated() has
      // replaced it yet.
      CharSequence txt = PostContentAnalyzer.buildText(currentPost, this, widgetAdapter);
      setPostText(txt);

    // Only a SharedPostItem shows the sharer row; a plain Post passes null so a row left over from
    // earlier content is hidden.
    if (content instanceof SharedPostItem)
      bindSharer((SharedPostItem) content);
    else
      bindSharer((SharedPostItem) null);

    bindMusic(currentPost);
  }

  /**
   * A missing sharer or a shareUserId of 0 or less hides the row. The click listener captures this
   * sharer, so rebinding replaces it.
   */
  private void bindSharer(final SharedPostItem sharer) {
    if (shareContentHolder==null||shareContentHolder.getValue()==null)
      return;
    if (sharer==null||sharer.shareUserId<=0){
      shareContentHolder.getValue().setVisibility(View.GONE);
      return;
    }
    shareContentHolder.getValue().setVisibility(View.VISIBLE);
    sharerNameHolder.getValue().bindUser(sharer.shareUserId, sharer.shareUserNickname);
    sharerNameHolder.getValue().setOnClickListener(view -> openSharer(sharer,view));

  }

  /**
   * The view argument is unused; the profile opens without a transition.
   */
  private static void openSharer(SharedPostItem sharer, View v) {
    UserMainActivity.launch(sharer.shareUserId);
  }


  /**
   * The row shows only when the music id is positive and the title is non-empty; either one
   * missing hides it.
   */
  private void bindMusic(Post post) {
    if (musicContentHolder==null||musicContentHolder.getValue()==null)
      return;
    if (post.musicid <= 0||TextUtils.isEmpty(post.musictitle)) {
      musicContentHolder.getValue().setVisibility(View.GONE);
      return;
    }
    musicContentHolder.getValue().setVisibility(View.VISIBLE);
    musicSharerHolder.getValue().setText(post.musictitle);
  }

  /**
   * Empty text hides the view and removes its click listener. Non-empty text makes taps reach
   * onClick, which toggles between three lines and the pixel cap.
   */
  private void setPostText(CharSequence txt) {
    if (postTxtHolder==null||postTxtHolder.getValue()==null)
      return;
    if (TextUtils.isEmpty(txt)) {
      postTxtHolder.getValue().setVisibility(View.GONE);
      postTxtHolder.getValue().setOnClickListener(null);
      return;
    }
    postTxtHolder.getValue().setText(txt);
    // Applied after setText so the highlighting works on the newly set text.
    UrlSpanHighlighter.highlight(postTxtHolder.getValue());
    postTxtHolder.getValue().setVisibility(View.VISIBLE);
    postTxtHolder.getValue().setOnClickListener(this);
  }

  @Override
  public void onUserSpanClick(QuoteText.QuoteSpan span) {
    if (span.quote == null)
      return;
    openUserProfile(null, span.quote.identity);
  }

  @Override
  public void onTopicSpanClick(QuoteText.QuoteSpan span) {
    QuoteInfo tp = span.quote;
    if (tp == null)
      return;

    // Topics whose name is in the host's getExcludedTopics() are not opened. Any exception aborts,
    // including the NullPointerException when getPostHost() returns null.
    try {
      if (getPostHost().getExcludedTopics().contains(tp.name))
        return;
    }catch (Exception e) {
      e.printStackTrace();
      return;
    }

    TopicDetailActivity.startTopicDetail(tp.name, tp.identity);
  }

  /**
   * Counts are shown raw through string concatenation, without formatting; the praise icon's
   * selected state mirrors LikeManager.
   */
  private void updateCounts(Post post) {
    if (shareButtonHolder!=null&&shareButtonHolder.getValue()!=null)
      ((TextView) shareButtonHolder.getValue().findViewById(R.id.tip_txtview)).setText("" + post.shareCount);
    if (commentButtonHolder!=null&&commentButtonHolder.getValue()!=null)
      ((TextView) commentButtonHolder.getValue().findViewById(R.id.tip_txtview)).setText("" + post.commentCount);
    if (praiseCountHolder!=null&&praiseCountHolder.getValue()!=null)
      praiseCountHolder.getValue().setText("" + post.likeCount);
    if (praiseIconHolder!=null&&praiseIconHolder.getValue()!=null)
      setPraiseSelected(LikeManager.getInstance().isPostLiked(post));
  }

  /**
   * Callers must have checked that praiseIconHolder and its value are non-null.
   */
  private void setPraiseSelected(boolean selected) {
    praiseIconHolder.getValue().setSelected(selected);
  }

  private void refreshPost() {
    Post post = getPost();
    if (post == null)
      return;
    updateCounts(post);
  }

  /**
   * Only the first thumbnail counts. For example, 1280x720 gives true, while 720x1280, a square
   * thumbnail or an empty list gives false, as does any non-video post.
   */
  private boolean isLandscapeVideo() {
    Post post = getPost();
    if (post == null)
      return false;
    if (!post.isTypeVideo())
      return false;
    UrlImgInfo szInfo = null;
    if (post.thumbimgurllist != null && post.thumbimgurllist.size() > 0)
      szInfo = post.thumbimgurllist.get(0);
    return (szInfo != null && szInfo.width > szInfo.height);
  }

  /*Image Page adapter*/

  private void showImageFragment(Post post) {

    if (getHost()==null)
      return;
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    PostImageFragment fragment = new PostImageFragment();
    fragment.bind(post, selectIdx >= 0 ? selectIdx : 0);
    fragment.setPageCountListener(this);
    fragmentTransaction.replace(R.id.content, fragment);
    fragmentTransaction.commit();
    imageIdxHolder.getValue().setVisibility(View.VISIBLE);
    AnalyticsApiKt.browserImagePost(getContext(), post);
    Log.d("Analytics", "post"+post.postId);
  }
  @Override
  public void onPageCountChanged(int current, int size) {
    if (imageIdxHolder==null||imageIdxHolder.getValue()==null)
      return;
    imageIdxHolder.getValue().setText(getString(R.string.image_selected_fmt, current, size));
  }

  /*Video Page adapter*/
  private boolean isVideoPost(){
    Post post=getPost();
    if (post==null)
      return false;
    return post.isTypeVideo();
  }

  private boolean isImagePost(){
    Post post=getPost();
    if (post==null)
      return false;
    return post.isTypeImage();
  }

  /**
   * Like showImageFragment it replaces the child with a new fragment on each bind; video pages
   * have no index label.
   */
  private void showVideoFragment(Post post) {
    if (getHost()==null)
      return ;
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    PostVideoFragment fragment = new PostVideoFragment();
    fragment.setPost(post);
    fragmentTransaction.replace(R.id.content, fragment);
    fragmentTransaction.commit();
    imageIdxHolder.getValue().setVisibility(View.GONE);
  }

  /**
   * Non-video pages stop audio; video pages tell the child video fragment whether this page is
   * selected. Unlike syncOrientation, the orientation is requested unconditionally. With the value
   * from getDisplayOrientation, portrait pages or a value of 1 go through
   * applyPortraitChrome(false), and landscape video with 2 goes through applyLandscapeChrome(false).
   * Any other value does neither.
   */
  public void applyPageState(boolean isInitialized, boolean selected) {
    if (!isVideoPost()){
      stopAudio();
    }
    else
    {
      if (getHost()==null)
        return ;
      Fragment f=getChildFragmentManager().findFragmentById(R.id.content);
      if (f instanceof PostVideoFragment)
        ((PostVideoFragment)f).playVideo(selected);
    }
    if (getPost()!=null&&getActivity()!=null) {
      boolean loadNow;
      if (isLandscapeVideo()) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        loadNow=false;
      } else {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadNow=true;
      }
      // Requires the activity to be a PostBrowserActivity; getDisplayOrientation supplies the
      // value described above.
      int im_status = ((PostBrowserActivity) getActivity()).getDisplayOrientation();
      if (loadNow || im_status == 1) {
        applyPortraitChrome(false);
      }
      else if (im_status == 2) {
        applyLandscapeChrome(false);
      }
    }
    // Follow state and the music marquee are refreshed every time a page is activated, not only on
    // bind.
    loadFollowStateForPost();
    startMarquee();
  }

  /**
   * A marquee scrolls only while its TextView is selected. The repeat limit of -1 makes it scroll
   * indefinitely, and it starts only when the title view is visible.
   */
  private void startMarquee() {
    if (musicSharerHolder!=null&&musicSharerHolder.getValue()!=null
            &&musicSharerHolder.getValue().getVisibility()==View.VISIBLE){
      musicSharerHolder.getValue().setEllipsize(TextUtils.TruncateAt.MARQUEE);
      musicSharerHolder.getValue().setMarqueeRepeatLimit(-1);
      musicSharerHolder.getValue().setSelected(true);
    }
  }

  /**
   * Returns the child in R.id.content only when it is an instance of cls or a subclass; the
   * isAssignableFrom check is what guards the unchecked cast. It returns null when detached or
   * when there is no child.
   */
  private <T extends Fragment>T findFragment(Class<T>cls) {
    if (getHost()==null)
      return null;
    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content);
    if (fragment == null)
      return null;
    if (!cls.isAssignableFrom(fragment.getClass()))
      return null;
    return (T)fragment;
  }
  private PostImageFragment getImageFragment() {
    return findFragment(PostImageFragment.class);
  }

  public void stopPlayback() {
    stopAudio();
  }

  /**
   * Re-applies the holder's own ownerState through setState. When the host is not a PostCallback
   * or has no player state, nothing happens.
   */
  private void stopAudio() {
    PlaybackTracker.OwnerHolder holder=getPostHost() != null ? getPostHost().getPlayerState() : null;
    if (holder != null) {
      holder.setState(getContext(), holder.ownerState);
    }
  }

  @Override
  public void onClick(View view) {
    // Clicks after detach are ignored, so the branches below can use getActivity without checks.
    if (getHost()==null)
      return;
    if (backButtonHolder!=null&&backButtonHolder.getValue()==view)
      getActivity().finish();
    else if (avatarHolder!=null&&avatarHolder.getValue()==view)
      openAuthor(avatarHolder.getValue());
    else if (nicknameHolder!=null&&nicknameHolder.getValue()==view)
      openAuthor(avatarHolder.getValue());
    else if (followButtonHolder!=null&&followButtonHolder.getValue()==view) {
      followUser();
    }else if (actionMenuHolder!=null&&actionMenuHolder.getValue()==view){
      showRewardList();
    }else if (postTxtHolder!=null&&postTxtHolder.getValue()==view){
      toggleExpand(postTxtHolder.getValue());
    }
    else if (praiseButtonHolder!=null&&praiseButtonHolder.getValue()==view) {
      togglePraise(view);
    }
    else if (shareButtonHolder!=null&&shareButtonHolder.getValue()==view) {
      showShareMenu(view);
    }
    else if (commentButtonHolder!=null&&commentButtonHolder.getValue()==view) {
      openComments(view);
    }
    else if (musicContentHolder!=null&&musicContentHolder.getValue()==view)
      openMusic(view);
    else if (musicSharerHolder!=null&&musicSharerHolder.getValue()==view)
      openMusic(view);
  }

  /**
   * Requires login. onCallback is wired only when the viewer is not the poster, and through a
   * WeakReference so the list never keeps this fragment alive.
   */
  private void showRewardList() {
    if (!LoginHelper.requireLogin(actionMenuHolder.getValue(), null)) {
      return;
    }
    Post post = getPost();
    if (post == null)
      return;
    RewardCoinListFragment fragment = RewardCoinListFragment.showFromView(getView(), post.postId, getPost().posterUserId,
            post.rewardcoincount);
    if (fragment != null) {
      // onCallback, which opens the reward dialog, is wired only for other users' posts, so the
      // viewer cannot reward their own post from this list.
      if (SessionManager.fromContext(getContext()).getCurrentUid() != post.posterUserId) {
        fragment.setCallback(new WeakReference<RewardCoinListFragment.Callback<Post>>(this));
      }
      // The list is queued so popFragments can remove it later.
      pushFragment(RewardCoinListFragment.class.getSimpleName());
    }
  }

  @Override
  public void onCallback(Post data) {
    if (!LoginHelper.requireLogin(getView(), null))
      return;
    Post post = getPost();
    if (post == null)
      return;

    RewardPostFragment dlg = RewardPostFragment.showRewardDialog(getView(), post.postId, post.posterUserId);
    if (dlg != null) {
      pushFragment(RewardPostFragment.class.getSimpleName());
    }
  }

  /**
   * Opens nothing for a missing post or a music id of 0 or less.
   */
  private void openMusic(View unused) {
    Post post = getPost();
    if (post == null || post.musicid <= 0)
      return;
    try{
      // Music ids listed in the host's getExcludedMusics() are not opened; a failed cast or any other
      // exception aborts.
      if (((PostCallback) getActivity()).getExcludedMusics().contains(post.musicid))
        return;
    }catch (Exception e){
      e.printStackTrace();
      return;
    }

    MusicDetailActivity.start(post.musicid);
  }

  private void openComments(View anchorView) {
    Post post = getPost();
    if (post == null)
      return;
    CommentListDialogFragment.show(anchorView,
            post.postId, post.posterUserId, post.commentCount);
    pushFragment(CommentListDialogFragment.class.getSimpleName());
  }

  /**
   * executePendingTransactions runs first so that a fragment added by a just-committed transaction
   * can be found by its tag. A fragment added under any tag other than fragTag is not found, and
   * then nothing is queued. The queued action removes the fragment in a new transaction, printing
   * any exception instead of throwing.
   */
  private void pushFragment(final String fragTag) {
    if (getActivity() == null)
      return;
    getActivity().getSupportFragmentManager().executePendingTransactions();
    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(fragTag);
    if (fragment == null) {
      return;
    }
    pendingActions.add(new WeakCallback<Fragment>(fragment) {
      @Override
      public void accept(Fragment target) {
        if (getActivity() != null) {
          try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(target).commit();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Runs each queued action once, skipping targets already collected, then empties the queue.
   * Without getActivity() it returns and keeps the queue.
   */
  private void popFragments() {
  if (getActivity()==null)
    return;
    // Each action runs at most once, because the list is cleared right after.
    for (WeakCallback<?>cb:pendingActions){
      cb.dispatch();
    }
    pendingActions.clear();
  }

  /**
   * Requires login, and needs an Activity found from the anchor. After a confirmed action,
   * refreshPost redraws the counts, and the popup is queued so popFragments can dismiss it.
   */
  private void showShareMenu(View anchor) {
    Post post = getPost();
    if (post == null)
      return;

    if (!LoginHelper.requireLogin(anchor, true, null)) {
      return;
    }
    Activity act = ViewActivityUtils.findActivity(anchor);
    if (act == null)
      return;
    PostShareMenu menu = new PostShareMenu(act, post);
    menu.setConfirmListener(() -> refreshPost());
    configureShareMenu(menu);
    trackPopup(menu.createDialog());
  }

  private void trackPopup(BasePopup dlg) {
    pendingActions.add(new WeakCallback<BasePopup>(dlg) {
      @Override
      public void accept(BasePopup target) {
        target.dismiss();
      }
    });
  }

  /**
   * selected is the like state before the toggle; a like or unlike that fails leaves everything
   * unchanged. On success the animation runs, and its callback sets the count and flips the icon
   * to !selected. The EventBus message carries 16 when the post was liked before and 1 otherwise,
   * plus the viewer's uid. If either praise view is gone, it returns before posting the event.
   */
  private void togglePraise(View anchor) {
    Post post = getPost();
    if (post == null)
      return;
    if (!LoginHelper.requireLogin(anchor, true, null)) {
      return;
    }

    LikeManager mgr = LikeManager.getInstance();
    final boolean selected = mgr.isPostLiked(post);
    final boolean ok = selected ? mgr.unlikePost(post) : mgr.likePost(post);
    if (ok){
      if (praiseIconHolder==null||praiseIconHolder.getValue()==null)
      return;
      if (praiseCountHolder==null||praiseCountHolder.getValue()==null)
      return;
      PraiseAnimation.playPraise(praiseIconHolder.getValue(), () -> updatePraise(post, selected),
              mgr.isPostLiked(post));
      PostMessage message=new PostMessage(selected?16:1
              , SessionManager.fromContext(anchor.getContext()).getCurrentUid());
      message.setPost(post);
      org.greenrobot.eventbus.EventBus.getDefault().post(message);
    }
  }

  /**
   * Runs from the animation callback, after LikeManager's toggle; selected is the state before the
   * toggle, so the icon is set to its opposite.
   */
  private void updatePraise(Post post, boolean selected) {
    praiseCountHolder.getValue().setText("" + post.likeCount);
    setPraiseSelected(!selected);
  }

  /**
   * Collapsed means exactly three max lines. Expanding calls setMaxHeight, and
   * TextView.getMaxLines returns -1 once a pixel limit is set, so the next tap collapses again.
   * The text starts with the half-height pixel cap from adjustTextMaxHeight, so the first tap
   * collapses it to three lines. Each toggle scrolls back to the top.
   */
  private void toggleExpand(TextView txtView) {
    if (!HighlightLinkMovement.getInstance().isDebounceElapsed(txtView))
      return;
    if (txtView.getMaxLines() == 3) {
      if (contentHolder==null||contentHolder.getValue()==null)
        return;
      if (contentHolder.getValue().getHeight() <= 0)
        return;
      txtView.setMaxHeight(contentHolder.getValue().getHeight() / 2);
      txtView.scrollTo(0, 0);
    } else {
      txtView.setMaxLines(3);
      txtView.scrollTo(0, 0);
    }
  }

  /**
   * Packs the three flags into bits 1, 2 and 4; for example, flags [true, false, true] give 5.
   * applyShareAction checks the bits in the order 1, 2, 4 and acts on the first that is set, so a
   * value of 5 collects the post.
   */
  private void configureShareMenu(PostShareMenu menu) {
    PostContent content = getContent();
    Post post = getPost();
    if (content == null || post == null)
      return;

    List<Boolean> flags = getShareFlags();
    int menuFlags = 0;
    if (flags.get(0))
      menuFlags |= 1;
    if (flags.get(1))
      menuFlags |= 2;
    if (flags.get(2))
      menuFlags |= 4;
    menu.configure(menuFlags, (p, action) -> applyShareAction(p, action));
  }

  private void applyShareAction(Post p, int curMenuItem) {
    if (getView() == null)
      return;
    PostCellMenu menu = new PostCellMenu(getView(), p);
    if ((curMenuItem & 1) != 0)
      menu.collectPost();
    else if ((curMenuItem & 2) != 0)
      menu.onPostBlocked(true);
    else if ((curMenuItem & 4) != 0)
      menu.reportPost();
  }

  /**
   * Returns [host not loading, host video and not own post, host playing and not own post]. If the
   * host calls throw, such as when getPostHost is null, the first call fails before any
   * assignment, so the defaults true, false, true stand before the own-post masking. For example,
   * on the viewer's own post both masked flags become false.
   */
  private List<Boolean> getShareFlags() {
    List<Boolean> ret = Arrays.asList(false, false, false);
    PostContent content = getContent();
    Post post = getPost();
    if (content == null || post == null)
      return ret;

    boolean bb0 = true, bb1, bb2 = true, bb = false;
    try {
      bb0 = !getPostHost().isLoading();
      bb = getPostHost().isVideoPost();
      bb2 = getPostHost().isPlaying();
    } catch (Exception e) {
      e.printStackTrace();
    }
    bb1 = !getViewModel().queryRemoteFollow(post.posterUserId); // not my own post;
    bb &= bb1;
    bb2 &= bb1;

    ret.set(0, bb0);
    ret.set(1, bb);
    ret.set(2, bb2);
    return ret;
  }

  /**
   * Content and an unwrappable post must both exist; updateActionMenu uses this to show or hide
   * the menu.
   */
  private boolean hasContent() {
    PostContent content = getContent();
    Post post = getPost();
    return content != null && post != null;
  }

  /**
   * Requires login. The button switches to the pending text and drops its listener so repeated
   * taps cannot send duplicate requests. The VM sends the follow request, and onFollowResult then
   * hides the button or restores it.
   */
  private void followUser() {
    Post post = getPost();
    if (post == null)
    return;
    if (getHost()==null)
      return;
    if (followButtonHolder==null||followButtonHolder.getValue()==null)
      return;
    if (!LoginHelper.requireLogin(followButtonHolder.getValue(), null)) {
      return;
    }
    followButtonHolder.getValue().setText(R.string.search_user_follow_pending);
    followButtonHolder.getValue().setOnClickListener(null);
    long uid = post.posterUserId;
    getViewModel().queryLocalFollow(uid);
  }

  /**
   * True when there is no post or getHost() is null; otherwise false only when the poster is the
   * signed-in user.
   */
  private boolean canFollow() {
    Post post = getPost();
    if (post == null)
      return true;
    if (getHost()==null)
      return true;
    boolean follow;
    follow = !getViewModel().queryRemoteFollow(post.posterUserId);
    return follow;
  }

  /**
   * true hides the button, whether the poster is already followed or is the viewer; false shows a
   * clickable "follow" button.
   */
  private void setFollowVisible(boolean visible) {
    if (followButtonHolder==null||followButtonHolder.getValue()==null)
    return;
    if (visible) {
      followButtonHolder.getValue().setVisibility(View.GONE);
      followButtonHolder.getValue().setOnClickListener(null);
    } else {
      followButtonHolder.getValue().setVisibility(View.VISIBLE);
      followButtonHolder.getValue().setText(R.string.follow);
      followButtonHolder.getValue().setOnClickListener(this);
    }
  }

  /**
   * ViewModelProviders scopes the VM to this fragment, so every call returns the same instance and
   * its LiveData.
   */
  private VM getViewModel() {
    return ViewModelProviders.of(this).get(VM.class);
  }


  /**
   * All three streams are written with postValue, so the Rx subscribers may deliver on background
   * threads.
   */
  public static class VM extends ApiAndroidViewModel {

    private MutableLiveData<Resource<FollowResult>> followResultLive = new SingleLiveEvent<>();
    private MutableLiveData<Boolean>followStateLive = new SingleLiveEvent<>();
    private MutableLiveData<Boolean> rewardStateLive = new SingleLiveEvent<>();

    public VM(Application application) {
      super(application);
    }

    /**
     * Makes no network call: it returns true only when uid is the signed-in user's id. Callers
     * treat true as "own post".
     */
    public boolean queryRemoteFollow(long uid) {
      long myUid = getSettings().getCurrentUid();
      return myUid==uid;
    }
    /**
     * Subscribes to the follow request; each response is handled by the base class through
     * handleFollowResult, then published to getFollowResult.
     */
    public void queryLocalFollow(long uid) {
      addDisposable(buildFollowRequest(uid)
              .subscribe(this::onFollowResponse));
    }
    private void onFollowResponse(Resource rsp) {
      handleFollowResult(rsp);
      followResultLive.postValue(rsp);
    }

    private void postFollowState(Boolean b){
      followStateLive.postValue(b);
    }
    /**
     * Subscribes to localFollowStatus for uid and publishes each emitted value to getFollowState.
     */
    public void unfollow(long uid) {

      addDisposable(localFollowStatus(uid)
              .subscribe(this::postFollowState)
      );
    }

    public MutableLiveData<Boolean>getFollowState(){
      return followStateLive;
    }
    public LiveData<Resource<FollowResult>> getFollowResult() {
      return followResultLive;
    }

    public LiveData<Boolean> getRewardState() {
      return rewardStateLive;
    }

    /**
     * Builds a type-1 FollowParam for uid, passes the call through resultTransformer, and turns it
     * into a Flowable that keeps only the latest item under backpressure.
     */
    private io.reactivex.Flowable<Resource<FollowResult>> buildFollowRequest(long uid) {
      FollowParam req = new FollowParam();
      req.targetuserid = uid;
      req.type = 1;
      return follow(req)
              .compose(resultTransformer())
              .toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    /**
     * Both subscription and observation happen on the io scheduler, and errors are swallowed by
     * the empty consumer. Only a response with code 0 reaches rewardState, which makes the
     * fragment redraw the coin label.
     */
    public void rewardPost(Post post) {
      addDisposable(
              RewardHelper.queryPostRewardCoin(getApplication(), post)
                      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                      .observeOn(io.reactivex.schedulers.Schedulers.io())
                      .subscribe((io.reactivex.functions.Consumer<ApiResponse<Long>>) rsp->postRewardState(rsp), io.reactivex.internal.functions.Functions.emptyConsumer())
      );
    }

    private void postRewardState(ApiResponse<Long> rsp) {
      if (rsp.getCode() == 0) {
        rewardStateLive.postValue(true);
      }
    }
  }
  /**
   * dispatch skips the action when the target has been garbage collected, so queued dialogs never
   * keep their fragments or popups alive.
   */
  private static abstract class WeakCallback<T> implements Action<T> {
    private WeakReference<T> ref;
    public WeakCallback(T target) {
      ref = new WeakReference<>(target);
    }

    public void dispatch() {
      if (ref != null && ref.get() != null) {
        accept(ref.get());
      }
    }
  }
  private interface Action<T> {
    void accept(T target);
  }
  @Override
  public boolean onLongClick(View view) {
    if (praiseButtonHolder!=null&&praiseButtonHolder.getValue()==view) {
      Post post = getPost();
      if (post == null)
        return false;
      LikeListFragment.showLikeList(getView(), post.postId, post.likeCount);
      pushFragment(LikeListFragment.class.getSimpleName());
      return true;
    }
    return false;
  }
  @Override
  public void retry() {
    refreshPost();
  }


  /**
   * The view is only the anchor for the profile transition; the profile opened is always the
   * poster's.
   */
  private void openAuthor(View animFrom) {
    Post post = getPost();
    if (post == null)
      return;
    openUserProfile(animFrom, post.posterUserId);
  }

  /**
   * Ids in the host's getExcludedUsers() are not opened, and any exception aborts. A null animFrom, as
   * from span clicks, starts the profile without a transition.
   */
  private void openUserProfile(View animFrom, long uid) {
    try{
      if (getPostHost().getExcludedUsers().contains(uid))
        return;
    }catch (Exception e){
      e.printStackTrace();
      return;
    }
    if (animFrom == null) {
      UserMainActivity.launch(uid);
    } else {
      UserMainActivity.launchWithTransition(animFrom, animFrom, uid);
    }
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (isImagePost()){
      PostImageFragment imgFragment = getImageFragment();
      if (imgFragment != null)
        outState.putInt("select_idx", imgFragment.getCurrentPage());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // The stored selectIdx is the default, so a bundle without the key leaves it unchanged.
      selectIdx = savedInstanceState.getInt("select_idx", selectIdx);
    }
    // Registration in onCreate is paired with unregistration in onDestroy, so events arrive across
    // view recreation for the whole fragment lifetime.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }
  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onRewardChanged(RewardEvent event) {
    Post post = getPost();
    if (post == null)
      return;
    if (event instanceof RewardEvent.Update) {
      if (post.postId != ((RewardEvent.Update) event).getPostId())
        return;
      post.rewardcoincount=((RewardEvent.Update) event).getRewardCoin();
      refreshRewardCount();
      getViewModel().rewardPost(post);
    }
  }

  /**
   * Formats post.rewardcoincount with CoinFormatter into the action menu. It does nothing without
   * a post or a bound action-menu view.
   */
  private void refreshRewardCount() {
    Post post=getPost();
    if (post==null)
      return;
    if (actionMenuHolder==null||actionMenuHolder.getValue()==null)
      return;
    actionMenuHolder.getValue().setText(CoinFormatter.formatCoinCount(getContext(), post.rewardcoincount));
  }
}
