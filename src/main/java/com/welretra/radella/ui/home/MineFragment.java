/*
 * Runs the profile tab. The header switches between a logged-in area (avatar, nickname, gender,
 * description, post, followee and fan counts, coin balance) and a login prompt, with a menu list
 * below it. Most triggers end in refresh, which calls refreshLoginState; that fetches the session
 * to bind the role, asks for the coin balance and rebuilds the menu. The event-bus subscriptions,
 * tied to the lifecycle in onAttach, react to balance, post and follow events, and a successful
 * role reload runs refresh again. Coin values reach showCoin through the fragment-scoped VM's live
 * data, which onActivityCreated observes.
 */
package com.welretra.radella.ui.home;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.cache.GameClickStore;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.BalanceEvent;
import com.sytavik.welretra.event.CountedValue;
import com.sytavik.welretra.event.FlaggedValue;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.NetworkUtils;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.RewardHelper;
import com.welretra.radella.helper.AppStoreUtils;
import com.welretra.radella.helper.CoinFormatter;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.drawable.DrawableHelper;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.WelretraVM;
import com.welretra.radella.ui.setting.FavoritesActivity;
import com.welretra.radella.ui.setting.FeedbackActivity;
import com.welretra.radella.ui.setting.GameListActivity;
import com.welretra.radella.ui.setting.SettingActivity;
import com.welretra.radella.ui.setting.SignedActivity;
import com.welretra.radella.ui.setting.UserProfileActivity;
import com.welretra.radella.ui.user.UserFansListActivity;
import com.welretra.radella.ui.user.UserFolloweeActivity;
import com.welretra.radella.ui.user.UserPostListActivity;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItemHolder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseEventFragment {
  public static MineFragment newInstance(int sectionNumber, String url) {
    return new MineFragment();
  }

  private View loggedInArea;
  private View notLoggedInArea;
  private TextView loginButton;
  private ImageView backgroundView;
  private UserPortraitView avatarView;
  private TextView nicknameView;
  private ImageView genderView;
  private TextView descriptionView;
  private TextView postCountView;
  private TextView followeeView;
  private TextView fansCountView;
  private TextView coinView;
  private RecyclerView recyclerView;

  public MineFragment() {
    // Turns off the base class's lazy flag, so this fragment loads from onStart, from visibility
    // changes and from events rather than from an onLazyLoad override.
    this.lazyEnabled = false;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base call's return value is discarded, and only the inflated mine layout is returned; it
    // is created with attachToRoot false.
    super.createContentView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.activity_main_mine, container, false);
  }

  @Override
  public void onViewReady(View view, Bundle savedInstanceState) {
    super.onViewReady(view, savedInstanceState);
    // initViews fills the view fields that refreshLoginState, bindRole, showCoin and setupMenu
    // later write to, so those methods depend on it having run.
    initViews(view);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The EventBusRegistry observer ties event-bus registration to this fragment's lifecycle,
    // which is how the @Subscribe methods below receive events; a new observer is added on each
    // attach.
    getLifecycle().addObserver(new EventBusRegistry(this));
  }

  @Override
  public void onVisibilityChanged(boolean isVisibleToUser) {
    super.onVisibilityChanged(isVisibleToUser);
    // Both becoming visible and becoming hidden call refreshLoginState, which returns at once
    // unless getUserVisibleHint() holds. The status bar is then set to non-light, and onInvisible
    // sets it back.
    refreshLoginState(isVisibleToUser);
    ((LoginAwareActivity) getActivity()).setLightStatusBar(false);
  }

  /**
   * Any BalanceEvent, whatever it holds, starts a new balance query; no value is read from the
   * event itself.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCoinChanged(BalanceEvent event) {
    // fetch coin change
    loadCoinBalance();
  }

  /**
   * Queries the coin balance and skips the request when getContext() is null. Failures go to ignoreError,
   * so the coin view keeps whatever it last showed.
   */
  private void loadCoinBalance() {
    if (getContext() == null) {
      return;
    }
    RewardHelper.queryUserCoin(getContext())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .as(bindUntilDestroy())
            .subscribe(this::onCoinBalanceLoaded, MineFragment::ignoreError);
  }

  /**
   * Handles the queried balance on the main thread. The context check drops a reply that arrives
   * after the fragment has been detached.
   */
  private void onCoinBalanceLoaded(ApiResponse response) {
    Context context = getContext();
    if (context == null) {
      return;
    }

    // Only a code-0 reply that arrives while the session is still logged in updates the coin, so a
    // reply landing after logout leaves the view alone. The value reaches showCoin through the
    // observer registered in onActivityCreated(...).
    if (response.getCode() == 0 && SessionManager.fromContext(context).isLoggedIn()) {
      // ViewModelProviders.of(this) returns the same fragment-scoped VM that onActivityCreated
      // observes, so the value set here reaches showCoin.
      VM vm = ViewModelProviders.of(this).get(VM.class);
      ((MutableLiveData) vm.getCoinLiveData()).setValue(response.getData());
    }
  }

  @Override
  public void onInvisible() {
    // Restores the light status bar when the tab goes hidden, undoing the setting made in
    // onVisibilityChanged.
    super.onInvisible();
    ((LoginAwareActivity) getActivity()).setLightStatusBar(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Every start reads the login state again, so coming back from the login, profile or settings
    // screens redraws the header and the menu.
    refresh();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostEvent(FlaggedValue event) {
    // Either bit 0x1 or bit 0x10 of the flags starts a role reload. For example, flags 0x11 or
    // 0x10 reload, while flags 0x2 alone do not.
    if ((event.getFlags() & 1) != 0 || (event.getFlags() & 0x10) != 0) {
      loadRole();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserFollowEvent(CountedValue event) {
    if (event == null) {
      return;
    }

    // Only follow events with version 2 start a reload; null events and other versions are
    // ignored.
    if (event.version == 2) {
      loadRole();
    }
  }

  private void loadRole() {
    // A current uid equal to Long.MAX_VALUE stops the reload, and so does having no network
    // connection; neither case gives any feedback.
    if (SessionManager.fromContext(getContext()).getCurrentUid() == Long.MAX_VALUE) {
      return;
    }
    if (!NetworkUtils.isConnected(getContext())) {
      return;
    }
    // The reply is handled on the main thread by onRoleLoaded, and failures go to ignoreError, so
    // the header keeps what it showed.
    SessionManager.fromContext(getContext())
            .fetchSessionInfo(getContext(), true, true)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .as(bindUntilDestroy())
            .subscribe(this::onRoleLoaded, MineFragment::ignoreError);
  }

  private void onRoleLoaded(ApiResponse response) {
    // A code-0 reply runs refresh, which fetches the session again and binds the role from that
    // second fetch; any other code is dropped without notice.
    if (response.getCode() == 0) {
      refresh();
    }
  }

  @Override
  public void onSyncState(int state) {
    super.onSyncState(state);

    // sync role
    refresh();
  }

  @Override
  public void onLocalOnly() {
    // a first login: the guest's header gives way to the user's
    refresh();
  }

  /**
   * Looks up the header views once and wires the clicks. Nickname, description and avatar open the
   * profile, the coin opens sign-in, the three count items open posts, followees and fans, and a
   * long press on the avatar copies debug text.
   */
  private void initViews(View root) {
    loggedInArea = root.findViewById(R.id.loginedArea);
    backgroundView = root.findViewById(R.id.background);
    // The avatar id comes from the accountkit library's R class, not from this app's R.
    avatarView = root.findViewById(com.sytavik.accountkit.R.id.icon);
    nicknameView = root.findViewById(R.id.nickname);
    nicknameView.setOnClickListener(this::onNicknameClick);
    genderView = root.findViewById(R.id.gender);
    descriptionView = root.findViewById(R.id.description);
    descriptionView.setOnClickListener(this::onDescriptionClick);
    postCountView = root.findViewById(R.id.postCount);
    followeeView = root.findViewById(R.id.followee);
    fansCountView = root.findViewById(R.id.fansCount);
    // The coin view is searched under loggedInArea rather than root, so it must sit inside that
    // area in the layout, or the next line fails on null.
    coinView = loggedInArea.findViewById(R.id.coin);
    coinView.setOnClickListener(this::onCoinClick);

    notLoggedInArea = root.findViewById(R.id.notLoginedArea);
    loginButton = root.findViewById(R.id.login);
    avatarView.config = UrlImageView.UrlImageConfig.createForFragment(this);

    avatarView.setOnLongClickListener(MineFragment.this::copyUserDebugInfo);

    root.findViewById(R.id.post_item).setOnClickListener(this::onPostCountClick);
    root.findViewById(R.id.followee_item).setOnClickListener(this::onFolloweeClick);
    root.findViewById(R.id.fans_item).setOnClickListener(this::onFansClick);

    loginButton.setBackground(DrawableHelper.createGradientDrawableDp(getContext(), 2f, 0x33ffffff, Integer.MAX_VALUE, 1f));
    loginButton.setOnClickListener(this::onLoginClick);
    avatarView.setOnClickListener(this::onAvatarClick);

    recyclerView = root.findViewById(R.id.recyclerview);
    // The menu is a plain vertical list, with list_divider drawn between rows.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), R.drawable.list_divider);
    recyclerView.addItemDecoration(dividerItemDecoration);
  }

  private void onNicknameClick(View ignored) {
    openProfile();
  }

  private void onDescriptionClick(View ignored) {
    openProfile();
  }

  private void onCoinClick(View view) {
    openSignIn();
  }

  private void onPostCountClick(View ignored) {
    openUserPosts();
  }

  private void onFolloweeClick(View ignored) {
    openFollowees();
  }

  private void onFansClick(View ignored) {
    openFans();
  }

  private void onLoginClick(View button) {
    // Starts login and reports the result through RequestObserver, which shows progress on
    // subscribe and hides it on error or completion; the result is handled on the main thread.
    SessionManager.fromContext(button.getContext())
            .login(getActivity(), false)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .as(bindUntilDestroy())
            .subscribe(new RequestObserver());
  }

  private void onAvatarClick(View ignored) {
    openProfile();
  }

  private void openSignIn() {
    SignedActivity.launch(getContext());
  }

  /**
   * Long-press handler. It returns false (the press is not consumed) when the uid is 0 or below.
   * Otherwise it copies a one-line diagnostic to the clipboard and returns true. For example, uid
   * 42 with no cached brief info, on a view that is not a UrlImageView, copies "my-uid(42)
   * null-briefinfo  requrl(null-url)".
   */
  private boolean copyUserDebugInfo(View view) {
    long uid = SessionManager.fromContext(getContext()).getCurrentUid();
    if (uid <= 0) {
      return false;
    }

    String url;
    if (view != null && view instanceof UrlImageView) {
      url = ((UrlImageView) view).getFullStringUrl();
    } else {
      url = "null-url";
    }

    BriefUserInfo info = BriefUserInfoCache.getInstance().getBriefUserInfo(uid);
    // When the cache has an entry, the text lists both the session uid and the cached userid, so a
    // mismatch between them shows up side by side.
    String rawText = info != null
            ? String.format(Locale.ENGLISH, "my-uid(%d) brief-uid(%d)  thumb(%s) origin(%s) requrl(%s)"
            , uid, info.userid, info.thumbavatarurl, info.avatarurl, url)
            : String.format(Locale.ENGLISH, "my-uid(%d)  null-briefinfo  requrl(%s)", uid, url);

    ClipboardManager manager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    if (manager != null) {
      manager.setPrimaryClip(ClipData.newPlainText("MineFragment", rawText));
    }
    return true;
  }

  /**
   * Builds a new adapter on every call, so each refresh replaces the whole list. Item order is
   * game (only when config enables it), favorites, feedback, settings. Returns before touching any
   * view when getActivity() is null.
   */
  private void setupMenu() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    SettingItemHolder.SettingItemSizes style = new SettingItemHolder.SettingItemSizes();
    style.marginEnd = DisplayUtils.dpToPx(getContext(), 28.0F);
    style.marginBottom = DisplayUtils.dpToPx(getContext(), 23.0F);
    style.paddingStart = DisplayUtils.dpToPx(getContext(), 30.0F);

    // Every menu row goes through this single binder, which is the only delegate on the adapter
    // and is styled by the sizes set above.
    DebugSectionBinder sectionBinder = new DebugSectionBinder(style);

    MultiTypeAdapter adapter = new MultiTypeAdapter();
    adapter.addDelegate(sectionBinder);

    List<Object> items = new ArrayList<>();

    if (ConfigRepository.getInstance(getContext()).isShowGame()) {
      SettingItem gameItem = createMenuItem(R.string.setting_game, R.mipmap.game_icon);
      gameItem.listener = new SettingItem.OnItemClickListener() {
        @Override
        public void onClick(SettingItem item) {
          openGameList();
        }
      };
      // The game badge stays until the game list has been opened once. The activity-scoped WelretraVM
      // gets the same flag, so other screens of that activity see it too.
      boolean gameClicked = GameClickStore.isGameClicked(getContext());
      gameItem.showBubble = !gameClicked;
      items.add(gameItem);

      WelretraVM welretraVM = ViewModelProviders.of(activity).get(WelretraVM.class);
      welretraVM.setLoading(!gameClicked);
    }

    SettingItem favoriteItem = createMenuItem(R.string.title_favorites_post, R.mipmap.favorite);
    favoriteItem.listener = new SettingItem.OnItemClickListener() {
      @Override
      public void onClick(SettingItem item) {
        // Favorites need a session. When requireLogin returns false, the handler stops here and
        // the favorites screen does not open.
        if (!LoginHelper.requireLogin(getView(), null)) {
          return;
        }
        openFavorites();
      }
    };
    items.add(favoriteItem);

    SettingItem feedback = createMenuItem(R.string.feedback, R.mipmap.feedback_icon);
    feedback.listener = new SettingItem.OnItemClickListener() {
      @Override
      public void onClick(SettingItem item) {
        openFeedback();
      }
    };
    items.add(feedback);

    SettingItem setting = createMenuItem(R.string.system_setting, R.mipmap.setting_icon);
    setting.listener = new SettingItem.OnItemClickListener() {
      @Override
      public void onClick(SettingItem item) {
        openSettings();
      }
    };
    // The settings badge follows isStoredVersionLatest directly: true shows the bubble, false
    // hides it.
    setting.showBubble = AppStoreUtils.isStoredVersionLatest(getContext());
    items.add(setting);

    adapter.setItems(items);
    recyclerView.setAdapter(adapter);
  }


  /**
   * Looks up the title through getContext(), so the fragment must be attached. setupMenu's
   * null-activity check comes before every call.
   */
  private SettingItem createMenuItem(int titleId, int iconId) {
    SettingItem item = new SettingItem();
    item.title = getContext().getResources().getString(titleId);
    item.iconRes = iconId;
    item.rightIconVisible = true;
    return item;
  }

  /**
   * Fragment-scoped holder for the coin balance. onCoinBalanceLoaded writes to it, and the
   * observer set in onActivityCreated passes each value to showCoin.
   */
  public static class VM extends ViewModel {
    private MutableLiveData<Long> coinLiveData = new SingleLiveEvent<>();

    public MutableLiveData<Long> getCoinLiveData() {
      return coinLiveData;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    WelretraVM welretraVM = ViewModelProviders.of(getActivity()).get(WelretraVM.class);
    // Each config result rebuilds the menu, so the config-dependent game row matches the latest
    // config.
    welretraVM.fetchAppConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .as(bindUntilDestroy())
            .subscribe(this::onMenuRefresh);

    VM vm = ViewModelProviders.of(this).get(VM.class);
    // The observer is bound to this fragment's lifecycle and forwards each posted balance to
    // showCoin.
    vm.getCoinLiveData().observe(this, this::showCoin);
  }

  private void onMenuRefresh(ApiResponse response) {
    // build menu
    setupMenu();
  }

  private void showCoin(Long coinCount) {
    // A negative count shows the coin_empty text instead of a number; zero and above go through
    // CoinFormatter. For example, -1 shows the empty text and 0 is formatted.
    if (coinCount < 0) {
      coinView.setText(R.string.coin_empty);
    } else {
      coinView.setText(CoinFormatter.formatCoinCount(getContext(), coinCount));
    }
  }

  private void openGameList() {
    // The click is saved before the shared badge is cleared, so the next setupMenu reads it as
    // clicked and leaves the game bubble off.
    GameClickStore.markGameClicked(getActivity());

    // update badge
    if (getActivity() != null) {
      WelretraVM welretraVM = ViewModelProviders.of(getActivity()).get(WelretraVM.class);
      welretraVM.setLoading(false);
    }
    GameListActivity.start();
  }

  private void openFavorites() {
    Intent intent = new Intent(getContext(), FavoritesActivity.class);
    startActivity(intent);
  }

  /**
   * Returns at once unless getUserVisibleHint() holds. When logged in, it shows the profile area, fetches the
   * session to bind the role, and reloads the coin. When logged out, only the login prompt is
   * shown. The menu is rebuilt in both cases.
   */
  private void refreshLoginState(boolean isVisibleToUser) {
    if (!getUserVisibleHint()) {
      return;
    }

    SessionManager session = SessionManager.fromContext(getContext());
    boolean isLoggedIn = session.isLoggedIn();

    if (isLoggedIn) {
      // The logged-in area is shown before the session reply arrives, so it shows the previous
      // binding until bindRole runs.
      loggedInArea.setVisibility(View.VISIBLE);
      notLoggedInArea.setVisibility(View.GONE);
      //noinspection ConstantConditions
      session.fetchSession(getContext(), false)
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .doOnSubscribe(b -> onRequestStart(b))
              .as(bindUntilDestroy())
              .subscribe(result -> onSessionLoaded(result),
                      error -> ((LoginAwareActivity) getActivity()).hideProgress());

      // The coin request runs alongside the session fetch, not after it; its result arrives
      // separately through the VM.
      loadCoinBalance();
    } else {
      loggedInArea.setVisibility(View.GONE);
      notLoggedInArea.setVisibility(View.VISIBLE);
    }

    setupMenu();
  }

  private void onRequestStart(io.reactivex.disposables.Disposable disposable) {
    ((LoginAwareActivity) getActivity()).showProgress();
  }

  /**
   * Hides progress first, then a code-0 reply supplies a RoleSession whose role fills the header,
   * while any other code shows the server message as a toast.
   */
  private void onSessionLoaded(ApiResponse response) {
    ((LoginAwareActivity) getActivity()).hideProgress();

    if (response.getCode() == 0) {
      bindRole(((RoleSession) response.getData()).role);
    } else {
      ToastUtil.showToast(getActivity(), response.getMessage());
    }
  }

  /**
   * Refresh state only.
   */
  private void refresh() {
    // Always passes true, but refreshLoginState still returns early unless getUserVisibleHint()
    // holds, so refreshing a hidden tab does nothing.
    refreshLoginState(true);
  }

  private void bindRole(Role role) {
    // Fills the header from one Role in a fixed order: avatar, background, nickname, gender icon,
    // synopsis and counts.
    avatarView.setUser(role.id, role.avatarurl);
    loadImage(role.backgroundimage, R.mipmap.mine_default_bg, backgroundView);
    nicknameView.setText(role.nickname);
    bindGender(role);
    bindSynopsis(role);
    bindCounts(role);
  }

  /**
   * A null or empty url shows the default image at once. Otherwise Glide loads the resolved url,
   * uses the default as the error image and sets the loaded drawable on the target; the request is
   * bound to this fragment through GlideApp.with(this).
   */
  private void loadImage(String url, int resDefault, ImageView target) {
    if (TextUtils.isEmpty(url)) {
      target.setImageResource(resDefault);
      return;
    }

    GlideApp.with(this)
            .load(AppUrlUtils.resolveUrl(url))
            .errorId(resDefault)
            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                target.setImageDrawable(resource);
              }
            });

  }

  private void bindGender(Role role) {
    // The icon resource comes from FormatUtils for the role's gender value.
    genderView.setImageResource(FormatUtils.getGenderIcon(role.gender));
  }

  private void bindCounts(Role role) {
    // Counts are shown as plain decimal text with no shortening; for example, 1500 shows "1500".
    postCountView.setText(String.valueOf(role.postcount));
    followeeView.setText(String.valueOf(role.followingcount));
    fansCountView.setText(String.valueOf(role.fanscount));
  }

  private void bindSynopsis(Role role) {
    // A null or empty synopsis shows the empty_user_description text instead.
    if (role.synopsis == null || role.synopsis.length() == 0) {
      descriptionView.setText(R.string.empty_user_description);
    } else {
      descriptionView.setText(role.synopsis);
    }
  }

  /**
   * Builds an explicit intent for the given class and starts it from this fragment.
   */
  private void openActivity(Class clazz) {
    Intent webIntent = new Intent();
    webIntent.setClass(getContext(), clazz);
    startActivity(webIntent);
  }

  private void openFeedback() {
    openActivity(FeedbackActivity.class);
  }

  private void openSettings() {
    openActivity(SettingActivity.class);
  }

  private void openUserPosts() {
    long userId = SessionManager.fromContext(getContext()).getCurrentUid();
    // A current uid of Long.MAX_VALUE stops here, so no post list opens.
    if (userId == Long.MAX_VALUE) {
      return;
    }
    UserPostListActivity.launch(userId);
  }

  private void openFollowees() {
    openActivity(UserFolloweeActivity.class);
  }

  private void openFans() {
    // Reads getSessionUid and has no Long.MAX_VALUE check, unlike openUserPosts and openProfile,
    // which read getCurrentUid.
    UserFansListActivity.launch(SessionManager.fromContext(getContext()).getSessionUid(), false);
  }

  private void openProfile() {
    // The same Long.MAX_VALUE check as in openUserPosts keeps the profile screen from opening.
    if (SessionManager.fromContext(getContext()).getCurrentUid() == Long.MAX_VALUE) {
      return;
    }
    openActivity(UserProfileActivity.class);
  }

  /**
   * Error sink for the coin and role requests: the error is dropped, and the views stay as they
   * were.
   */
  private static void ignoreError(Throwable t) {
  }

  /**
   * Handles the login request. onSubscribe shows progress, onError and onComplete hide it, and
   * onNext only decides whether to show a toast.
   */
  private class RequestObserver implements Observer<ApiResponse<Object>> {
    @Override
    public void onNext(ApiResponse<Object> response) {
      handleResult(response);
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
      ((LoginAwareActivity) getActivity()).showProgress();
    }

    public void handleResult(ApiResponse<Object> response) {
      // Codes 0 and -2000 end quietly; any other code shows the server message as a toast. For
      // example, code 1 shows a toast and code -2000 does not.
      if (response.getCode() == 0 || response.getCode() == -2000) {
        return;
      }

      ToastUtil.showToast(getActivity(), response.getMessage());
    }

    @Override
    public void onError(Throwable error) {
      ((LoginAwareActivity) getActivity()).hideProgress();
    }

    @Override
    public void onComplete() {
      ((LoginAwareActivity) getActivity()).hideProgress();
    }
  }
}
