/*
 * Shows one piece of music in three parts. A collapsible header holds the cover, title,
 * participant count, play button and favorite button. Two tabs list posts that use the music. A
 * floating button downloads the music and opens FaceActivity. onCreate injects musicId and
 * showFloatingButton from the route, gets the two view models, wires the views, and finally calls
 * loadData, which requests the detail and observes three LiveData streams. The header result is
 * stored in headerInfo, which the app-bar offset listener and the favorite result both read when
 * redrawing the toolbar and the favorite icon. A media result from FaceActivity is forwarded to
 * the publish screen.
 */
package com.welretra.radella.ui.music;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.ui.base.FabBehavior;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.user.UserMainPostFragment;
import com.welretra.radella.widget.TabLayoutStyler;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class MusicDetailActivity extends LoginAwareActivity {
    /**
     * Set from the route's intent extra by injection, and 0 when the extra is absent. It is passed
     * to the detail query and to both post tabs.
     */
    public long musicId;

    /**
     * True when the screen is opened through start and false through startWithoutFloatingButton.
     * When false, initFloatButton hides the button and bindHeader never shows it again.
     */
    public boolean showFloatingButton;

    private MusicDetailVM detailVM;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Together with toolbarTitleMode, this caches what the action bar currently shows. The apply
     * methods then only touch the action bar when a mode actually changes, even though offset
     * callbacks fire repeatedly while scrolling.
     */
    private int toolbarNavMode = 0;//1：白色导航返回键，  16：灰色导航返回键
    private int toolbarTitleMode = 0;//0：空音乐标题， 16：音乐标题显示
    private AppBarLayout appBar;
    private ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    //header
    private ImageView musicIcon;
    private TextView musicTitle;
    private TextView takePartInCount;
    private ImageView playButton;
    private ImageView favoriteButton;
    private ProgressBar downloadProgress;
    private FloatingActionButton floatButton;
    //state
    private MusicPlayer musicPlayer;
    private MusicDownloadVM downloadVM;
    private MusicDetailHeaderInfo headerInfo;
    /**
     * Starts true and is updated by the offset listener. updateFavoriteIcon chooses the white
     * icons while this is true and the gray icons while it is false.
     */
    boolean expanded = true;
    private List<String> tabTitles = new ArrayList<>();

    public static void start(long musicId){
        // A zero id returns without navigating. startWithoutFloatingButton makes no such check.
        if(musicId == 0) return;
        ARouter.getInstance().build("/music/detail")
                .withLong("musicId",musicId)
                .withBoolean("showFloatingButton",true)
                .navigation();
    }

    protected static void startWithoutFloatingButton(long musicId){
        ARouter.getInstance().build("/music/detail")
                .withLong("musicId",musicId)
                .withBoolean("showFloatingButton",false)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initFloatButton, loadData and the tab providers, because they read
        // showFloatingButton or musicId.
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_music_detail);
        detailVM = ViewModelProviders.of(this).get(MusicDetailVM.class);
        downloadVM = ViewModelProviders.of(this).get(MusicDownloadVM.class);

        // The order matters. floatButton must exist before any header result arrives, since
        // bindHeader changes its visibility, and loadData comes last so every observed view is
        // already bound.
        initPlayer();
        initToolbar();
        initAppBar();
        initPlayButtons();
        initViewPager();
        initFloatButton();
        loadData();
    }

    private void initPlayer() {
        // The null check keeps a repeated call from creating a second player.
        if(musicPlayer == null){
            musicPlayer = new MusicPlayer();
            musicPlayer.initPlayer();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        StatusBarHelper.applyStatusBarMargin(this,toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        toolbarNavMode = 1;
        // Setting a null background leaves the toolbar with no background of its own over the
        // header.
        getSupportActionBar().setBackgroundDrawable((Drawable) null);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitleEnabled(false);//进入后，折叠区不显示标题
    }

    private void initAppBar() {
        appBar = findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The sum is 0 only when fully collapsed. For example, a scroll range of 300 and
                // an offset of -300 gives 0, so the bar counts as collapsed. An offset of -299
                // still counts as expanded.
                if ((appBarLayout.getTotalScrollRange() + verticalOffset) == 0) {
                    expanded = false;
                    applyCollapsedToolbar();
                } else {
                    expanded = true;
                    applyExpandedToolbar();
                }
                // 根据折叠状态刷新收藏图标
                if (headerInfo != null) {
                    updateFavoriteIcon(headerInfo.isfavorite);
                }
            }
        });
    }

    private void applyExpandedToolbar(){
        // supportInvalidateOptionsMenu runs only when the navigation icon changes, not on every
        // scroll callback.
        if(toolbarNavMode != 1){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            toolbarNavMode = 1;
            supportInvalidateOptionsMenu();
        }
        if(toolbarTitleMode != 0){
            clearToolbarTitle();
        }
        setLightStatusBar(false);
    }

    private void applyCollapsedToolbar(){
        if(toolbarNavMode != 16){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            toolbarNavMode = 16;
            supportInvalidateOptionsMenu();
        }
        // The title mode is 16 only when a header with a non-empty title exists. Inside the (mode
        // & 16) branch, headerInfo is therefore non-null. With no header yet, the title is
        // blanked, and handleHeaderResult reapplies it later.
        int title = (headerInfo == null || TextUtils.isEmpty(headerInfo.title))? 0 : 16;
        if(toolbarTitleMode != title){
            toolbarTitleMode = title;
            if((toolbarTitleMode & 16) != 0){
                getSupportActionBar().setTitle(headerInfo.title);
            }else{
                getSupportActionBar().setTitle("");
            }
        }
        setLightStatusBar(true);
    }

    private void clearToolbarTitle(){
        toolbarTitleMode = 0;
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes up navigation through the normal back handling. Returning true marks the event as
        // handled.
        super.onBackPressed();
        return true;
    }

    private void initPlayButtons() {
        musicIcon = findViewById(R.id.music_icon);
        musicTitle = findViewById(R.id.music_title);
        takePartInCount = findViewById(R.id.takepartin_count);
        downloadProgress = findViewById(R.id.down_progressbar);
        playButton = findViewById(R.id.music_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the detail has loaded. They are also ignored when the
                // music's status flag is true, which is the same flag bindHeader uses to hide this
                // button.
                if (detailVM.getMusicInfo() == null || detailVM.getMusicInfo().status)
                    return;
                if (musicPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        favoriteButton = findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailVM.getMusicInfo() == null)
                    return;
                // The spinner shown here is cleared by handleFavoriteResult, which hides it for
                // every value it receives, including the null posted when no music is loaded.
                showProgress();
                detailVM.toggleFavorite();
            }
        });
    }

    /**
     * Called both from the play button and from onPause. The icon is reset to the paused image
     * whether or not anything was playing.
     */
    private void pausePlayback() {
        if (musicPlayer != null)
            musicPlayer.pause();
        playButton.setImageResource(R.mipmap.music_play_0);
    }

    private void startPlayback() {
        // The progress bar stays visible until the player reports it is prepared. Both listeners
        // are attached before play, so they are in place when preparation or completion happens.
        downloadProgress.setVisibility(View.VISIBLE);
        musicPlayer.getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                downloadProgress.setVisibility(View.GONE);
            }
        });
        musicPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.mipmap.music_play_0);
            }
        });
        musicPlayer.play(detailVM.getMusicInfo());
        playButton.setImageResource(R.mipmap.music_play_1);
    }

    /**
     * Stores the header for later toolbar and favorite redraws. A true status hides both the play
     * button and the floating button. Otherwise the play button shows, and the floating button
     * shows only when showFloatingButton is set.
     */
    private void bindHeader(MusicDetailHeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        loadImage(headerInfo.imageurl, musicIcon, R.mipmap.music_default_icon);
        musicTitle.setText(headerInfo.title);
        takePartInCount.setText(getString(R.string.music_takepartin_count, String.valueOf(headerInfo.partakecount)));
        if (headerInfo.status) {
            floatButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            if(showFloatingButton)
                floatButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        updateFavoriteIcon(headerInfo.isfavorite);
    }

    /**
     * Four icons cover the combinations of favorite state and bar state. For example, a favorite
     * item with the bar collapsed gets favorites_gray1.
     */
    private void updateFavoriteIcon(boolean selected) {
        if (selected) {
            if (expanded)
                favoriteButton.setImageResource(R.mipmap.favorites_white1);
            else
                favoriteButton.setImageResource(R.mipmap.favorites_gray1);
        } else {
            if (expanded)
                favoriteButton.setImageResource(R.mipmap.favorites_white0);
            else
                favoriteButton.setImageResource(R.mipmap.favorites_gray0);
        }
    }

    /**
     * The URL goes through AppUrlUtils.resolveUrl first. The given resource is used as Glide's
     * placeholder while the image loads.
     */
    private void loadImage(String url, ImageView imageView, int errorImageId) {
        GlideApp.with(this)
                .load(AppUrlUtils.resolveUrl(url))
                .placeholder(errorImageId)
                .into(imageView);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        TabLayoutStyler.apply(tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // buildTabPages fills tabTitles in the same order as pages, and getPageTitle below reads
        // it by position.
        final List<ValueProvider<BaseEventFragment>> pages = buildTabPages();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            public BaseEventFragment createFragment(int position) {
                return pages.get(position).get();
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps both pages alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // floatButton is passed to FabBehavior.restoreFab each time a different tab is
                // selected.
                FabBehavior.restoreFab(floatButton);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Clears tabTitles so titles and pages stay aligned. Each provider builds its post list on the
     * first get, reading musicId at that point.
     */
    private List<ValueProvider<BaseEventFragment>> buildTabPages() {
        tabTitles.clear();
        List<ValueProvider<BaseEventFragment>> list = new ArrayList<>();
        list.add(new ValueProvider<BaseEventFragment>() {
            UserMainPostFragment fragment;
            @Override
            public BaseEventFragment get() {
                if (fragment == null) {
                    // The tab titled by music_detail_hot asks for category 6, and the next tab,
                    // music_detail_newst, asks for category 5, both with this musicId.
                    fragment = UserMainPostFragment.newCategoryInstance(6, musicId);
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_detail_hot));
        list.add(new ValueProvider<BaseEventFragment>() {
            UserMainPostFragment fragment;
            @Override
            public BaseEventFragment get() {
                if (fragment == null) {
                    fragment = UserMainPostFragment.newCategoryInstance(5, musicId);
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_detail_newst));
        return list;
    }

    private void initFloatButton(){
        floatButton = findViewById(R.id.float_button);
        floatButton.setCustomSize(DisplayUtils.getDimenPx(floatButton.getContext(), R.dimen.fab_size));
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops when requireLogin returns false. The detail check that follows prevents a
                // download before the header has loaded. handleDownloadResult clears the spinner.
                if(!LoginHelper.requireLogin(floatButton, null))
                    return;

                if (detailVM.getMusicInfo() == null)
                    return;
                showProgress();
                downloadVM.download(detailVM.getMusicInfo());
            }
        });

        if(!showFloatingButton){
            floatButton.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        showProgress();
        // The request starts before the observers attach. LiveData delivers its latest value to a
        // new observer, so a result that arrives early is still seen.
        detailVM.queryRemoteFollow(musicId);

        observeHeader();
        observeDownload();
        observeFavorite();
    }

    private void observeHeader() {
        detailVM.getHeaderLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                handleHeaderResult((Resource<MusicDetailHeaderInfo>) result);
            }

            public void handleHeaderResult(Resource<MusicDetailHeaderInfo> result) {
                // A null resource, or any final result that is not a success with data, hides the
                // spinner and closes the screen. A LOADING value keeps the spinner up and waits.
                if (result == null) {
                    hideProgress();
                    finish();
                    return;
                }
                if (result.status == Status.LOADING)
                    return;

                hideProgress();
                if (result.status == Status.SUCCESS && result.data != null) {
                    bindHeader(result.data);
                    // If the header arrives while the bar is collapsed, the title is applied now,
                    // because earlier offset callbacks ran with no header and left the title
                    // blank.
                    if (!expanded)
                        applyCollapsedToolbar();
                } else {
                    finish();
                }
            }
        });
    }

    private void observeDownload() {
        downloadVM.getDownloadState().observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                handleDownloadResult((Pair<MusicDownloadVM.DownloadState, MusicInfo>)result);
            }

            public void handleDownloadResult(Pair<MusicDownloadVM.DownloadState, MusicInfo> result) {
                // Null is treated as a failure. Values with the downloading state return early, so
                // the spinner stays until a final state arrives.
                if (result == null) {
                    hideProgress();
                    Toast.makeText(getBaseContext(), R.string.music_down_fail, Toast.LENGTH_LONG).show();
                    return;
                }
                if (result.first == MusicDownloadVM.DownloadState.downloading) {
                    return ;
                }
                hideProgress();
                MusicDownloadVM.DownloadState state = result.first;
                // Only a success that carries music info goes on to downloadAndPlay. Every other
                // final state shows the failure toast.
                if (state == MusicDownloadVM.DownloadState.success && result.second != null)
                    downloadAndPlay(result.second);
                else
                    Toast.makeText(getBaseContext(), R.string.music_down_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void observeFavorite() {
        detailVM.getFavoriteLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                handleFavoriteResult((Resource<MusicInfo>)result);
            }

            // hideProgress runs first, even for null or LOADING results, so the spinner from the
            // click always clears. Success updates the cached header so later offset callbacks
            // draw the right icon. A server message is shown whatever the outcome.
            public void handleFavoriteResult(Resource<MusicInfo> result) {
                hideProgress();
                if (result == null || result.status == Status.LOADING)
                    return;
                if (result.status == Status.SUCCESS && result.data != null) {
                    // Writing the new state into headerInfo lets later offset callbacks redraw the
                    // icon correctly without a new header load.
                    headerInfo.isfavorite = result.data.isfavorite;
                    updateFavoriteIcon(result.data.isfavorite);
                }
                if (!TextUtils.isEmpty(result.message))
                    Toast.makeText(getBaseContext(), result.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Permissions are requested again before leaving this screen. When they are granted, playback
     * is paused if it is running, then FaceActivity opens. A denial does nothing.
     */
    private void downloadAndPlay(MusicInfo musicInfo) {
        PermissionHelper.requestPermissions(this, PermissionHelper.requiredPermissions())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) {
                        handlePermission((Boolean)result);
                    }

                    public void handlePermission(Boolean granted) {
                        if (granted) {
                            if (musicPlayer.isPlaying()) {
                                pausePlayback();
                            }
                            openFaceActivity(musicInfo);
                        }
                    }
                }, MusicDetailActivity::onPermissionError);
    }

    private void openFaceActivity(MusicInfo musicInfo) {
        // Request code 61001 is the one onActivityResult checks for.
        FaceActivity.startWithMusic(this, 61001,musicInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 61001 is handled, and mimeType falls back to 2 when the extra
        // is missing. When cameraPath names a ready file, a one-item LocalMedia list with its
        // duration is attached as extra_result_media. The intent is forwarded to
        // PublishPostActivity whether or not that list was added.
        if (requestCode == 61001
                && RESULT_OK == resultCode) {
            int mimeType = data.getIntExtra("mimeType", 2);
            String path = data.getStringExtra("cameraPath");
            if (!TextUtils.isEmpty(path) && FileUtils.isFileReady(path)) {
                List<LocalMedia> selectList = new ArrayList<>();
                int duration = FileUtils.getVideoDuration(path);
                selectList.add(new LocalMedia(path, duration, mimeType, PictureMimeType.fileToType(new File(path))));
                data.putExtra("extra_result_media", (Serializable) selectList);
            }
            PublishPostActivity.openWithIntentExtras(this, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //退出界面时，停止播放
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here, once, matching its single creation in initPlayer.
        if (musicPlayer != null)
            musicPlayer.release();
    }

    // 权限请求出错时不做处理
    private static void onPermissionError(Throwable throwable) {
    }
}
