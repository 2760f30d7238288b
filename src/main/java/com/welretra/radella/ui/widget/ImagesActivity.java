/*
 * Full-screen viewer that pages through a list of URL images and can open and close with a
 * shared-element transition from the caller's thumbnails. launch() copies the thumbnail drawables
 * and a shared ImagePosition into static fields, and onCreate takes them over and clears them, so
 * a second launch before the viewer is created overwrites the first one's values. The pager
 * adapter recycles UrlImageView pages and records a per-URL load state in loadStates, and
 * updateProgressBar shows the spinner for the current page from that map. A tap closes the viewer.
 * A long press offers saving: the file is fetched through the page loader, storage permission is
 * requested if needed, and the file is copied under the public storage root and then announced to
 * the media scanner. On back, the current page's drawable is copied into the transition view and
 * its index is written into ImagePosition, so the caller's exit callback can map the return
 * transition onto the matching thumbnail.
 */
package com.welretra.radella.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.widget.BasePopup;
import com.welretra.radella.widget.ScaleableImageView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImagesActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Base for page view ids: page n gets baseViewId + n, which lets onBackPressed find the
     * current page with findViewById.
     */
    private static final int baseViewId = View.generateViewId();
    /**
     * Intent extra keys shared by launch() as the writer and onCreate/initPager as the readers.
     */
    private static String imgInfoListKey = "ImgInfoListKey", imgIndexKey = "ImgIndexKey";
    private static String useSharedElementKey = "UseSharedElementKey", sharedElementNameKey = "SharedElementNameKey";
    // Handed over from launch() to the next created instance
    private static ImagePosition pendingExitPosition;
    /**
     * Thumbnail copies in the same order as the image list, with null where a thumbnail had no
     * drawable; null as a whole when no views were given.
     */
    private static ArrayList<Drawable> pendingDrawables;
    protected TextView pageLabel;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private ImageView transitionImageView;
    /**
     * This is the same object the caller's exit callback captured, so the index written here in
     * onBackPressed is what that callback reads.
     */
    private ImagePosition exitPosition = null;
    private boolean useSharedElement = false;
    /**
     * Twice the larger screen side, for example 1080x1920 pixels gives 3840.
     */
    private int maxImageSize = 0;
    /**
     * Created lazily by getImageLoader and shared by all pages and by saving.
     */
    private UrlImageView.UrlImageConfig imageLoader = null;
    private List<Drawable> transitionDrawables;
    /**
     * File and name kept while the storage permission request is pending, so
     * onRequestPermissionsResult can retry the save.
     */
    private File pendingFile;
    private String pendingFileName;
    protected ArrayList<UrlImgInfo> imageInfos = new ArrayList<>(9);
    /**
     * Keyed by URL: true once a page starts loading, false once its load ends, loaded or failed.
     * Pages with the same URL share one state.
     */
    protected HashMap<String, Boolean> loadStates = new HashMap<>(9);
    /**
     * Pool of pages removed by destroyItem; obtainRecycledView takes from its end.
     */
    protected ArrayList<UrlImageView> recycledViews = new ArrayList<>(2);
    protected PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A pooled page is reused before a new one is built.
            UrlImageView imageView = obtainRecycledView();
            if (imageView == null) {
                imageView = createImageView(container);
            }

            UrlImgInfo imgInfo = imageInfos.get(position);
            // Marked as loading before the load starts; notifyError in createImageView sets it
            // back to false when the load ends.
            loadStates.put(imgInfo.stringUrl, true);
            // The caller's thumbnail for this position is passed along with the URL; drawableAt
            // gives null when there is none.
            imageView.loadUrlWithDrawable(imgInfo.stringUrl, drawableAt(transitionDrawables, position));
            container.addView(imageView);
            // The id is tied to the position so onBackPressed can look up the page currently
            // shown.
            imageView.setId(viewIdFor(position));
            // The spinner follows the pager's current item, which may be a different page from the
            // one just built.
            updateProgressBar();
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            UrlImageView imageView = (UrlImageView) object;
            // URL and drawable are cleared before pooling, so a reused view does not keep the
            // previous page's image.
            imageView.setStringUrl("");
            container.removeView(imageView);
            imageView.setImageDrawable(null);
            recycledViews.add(imageView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, so identity is enough.
            return view == object;
        }
    };
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // The overlay with the transition thumbnail is hidden at the first scroll so the live
            // pages show; onBackPressed makes it visible again.
            if (transitionImageView != null && transitionImageView.getVisibility() == View.VISIBLE) {
                transitionImageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updatePageLabel(position);
            updateProgressBar();
        }
    };

    /**
     * Shared-element activity transitions need API 21 or later.
     */
    private static boolean supportsSharedElementTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns null for a null or empty list, which makes launch fall back to a plain start.
     * Otherwise it keeps one entry per view, null where the view has no drawable, so indexes still
     * match the image list.
     */
    private static ArrayList<Drawable> copyDrawables(List<ImageView> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        ArrayList<Drawable> drawables = new ArrayList<>(images.size());
        for (ImageView imageView : images) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable = copyDrawable(drawable);
            }
            drawables.add(drawable);
        }
        return drawables;
    }

    /**
     * A new instance from the constant state gets its own state, apart from the thumbnail's;
     * without a constant state, mutate() gives back the drawable itself, made mutable.
     */
    private static Drawable copyDrawable(Drawable drawable) {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            return constantState.newDrawable();
        } else {
            return drawable.mutate();
        }
    }

    /**
     * Bounds-checked lookup: gives null for a null list or any index outside 0..size-1.
     */
    private static Drawable drawableAt(List<Drawable> drawables, int index) {
        if (drawables != null && index >= 0 && index < drawables.size()) {
            return drawables.get(index);
        }
        return null;
    }

    /**
     * A view without a transition name is given a fixed one, so the shared-element transition has
     * a name to pair.
     */
    public static void launchSingleImage(Context context, ImageView imageView, String imgUrl) {
        UrlImgInfo imgInfo = new UrlImgInfo();
        imgInfo.stringUrl = imgUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TextUtils.isEmpty(imageView.getTransitionName())) {
            imageView.setTransitionName("transition_portrait");
        }
        launch(new UrlImgInfo[]{imgInfo}, context, 0, Arrays.asList(imageView));
    }

    /**
     * The views must follow the same order as imgInfoList. With a shared element,
     * views.get(startIndex) is read, so startIndex must also be a valid index into views.
     */
    public static void launch(UrlImgInfo[] imgInfoList, Context context, int startIndex, final List<ImageView> views) {
        pendingDrawables = copyDrawables(views);
        // The shared element is used only when there are drawables, the context is an
        // AppCompatActivity, and the API level allows it.
        boolean useSharedElement = pendingDrawables != null
                && (context instanceof AppCompatActivity)
                && supportsSharedElementTransition();

        Intent intent = new Intent();
        intent.setClass(context, ImagesActivity.class);
        intent.putExtra(imgInfoListKey, imgInfoList);
        intent.putExtra(imgIndexKey, startIndex);
        intent.putExtra(useSharedElementKey, useSharedElement);

        if (useSharedElement) {
            // Created fresh per launch; onCreate takes it and the exit callback below keeps its
            // own reference.
            pendingExitPosition = new ImagePosition(startIndex);
            AppCompatActivity activity = (AppCompatActivity) context;
            final View startView = views.get(startIndex);
            final String transitionName = startView.getTransitionName();
            intent.putExtra(sharedElementNameKey, transitionName);
            // Pairs the starting thumbnail with its transition name, which onCreate gives to the
            // viewer's overlay.
            Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity, startView, transitionName).toBundle();
            ActivityCompat.startActivity(activity, intent, options);
            activity.setExitSharedElementCallback(new SharedElementCallback() {
                // Captured now because onCreate clears the static field.
                ImagesActivity.ImagePosition position = pendingExitPosition;

                @Override
                public void onMapSharedElements(List<String> sharedElementNames, Map<String, View> sharedElements) {
                    // Map the return transition onto the image the viewer was closed on
                    View thisView = (position.index != startIndex && position.index < views.size())
                            ? views.get(position.index) : null;
                    // For example, launched at 0 and closed on page 2 with three views: the name
                    // is remapped to the third view. If the viewer is closed on the start page, or
                    // on a page beyond the views, the default mapping stays.
                    if (thisView != null) {
                        sharedElements.put(transitionName, thisView);
                    }
                    super.onMapSharedElements(sharedElementNames, sharedElements);
                }

                @Override
                public void onSharedElementsArrived(List<String> sharedElementNames, List<View> sharedElements,
                        SharedElementCallback.OnSharedElementsReadyListener listener) {
                    super.onSharedElementsArrived(sharedElementNames, sharedElements, listener);
                    // The callback unregisters itself once the return elements arrive, so later
                    // transitions from the caller use the default mapping.
                    if (position.index >= 0) {
                        activity.setExitSharedElementCallback((SharedElementCallback) null);
                    }
                }
            });
        } else {
            // Without a shared element the viewer is started normally, and onCreate then applies
            // the fade.
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is updated before the window is set up and the layout is inflated.
        LocaleController.getInstance().updateContextLocale(this);

        // Window features have to be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        maxImageSize = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) * 2;

        // The static handoff is taken over and cleared, so a later instance does not reuse the
        // same drawables or position object.
        transitionDrawables = pendingDrawables;
        pendingDrawables = null;
        exitPosition = pendingExitPosition;
        pendingExitPosition = null;

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        transitionImageView = (ImageView) findViewById(R.id.transitionImgView);
        pageLabel = (TextView) findViewById(R.id.pageLabel);
        // The spinner id comes from another module's R class.
        progressBar = (ProgressBar) findViewById(com.sytavik.accountkit.R.id.progress_bar);
        // The spinner's indeterminate drawable is tinted with a fixed color in MULTIPLY mode.
        progressBar.getIndeterminateDrawable().setColorFilter(0xfff4f4f4, PorterDuff.Mode.MULTIPLY);

        Intent intent = getIntent();
        if (intent != null) {
            int startIndex = intent.getIntExtra(imgIndexKey, 0);
            boolean trySharedElement = intent.getBooleanExtra(useSharedElementKey, false);
            String sharedElementName = intent.getStringExtra(sharedElementNameKey);
            // Both the flag and a non-empty transition name are needed; if either is missing, the
            // fade path is taken.
            useSharedElement = trySharedElement && (sharedElementName != null && !sharedElementName.isEmpty());

            if (useSharedElement) {
                // The overlay takes the sender's transition name and start thumbnail, so the enter
                // transition animates onto it.
                transitionImageView.setTransitionName(sharedElementName);
                transitionImageView.setImageDrawable(drawableAt(transitionDrawables, startIndex));

                // Pager setup waits 300 ms while the overlay carries the enter transition.
                pageLabel.postDelayed(() -> initPagerDelayed(intent), 300);
            } else {
                applyFadeTransition(this);
                initPager(intent);
                // Without a transition the overlay stays hidden from the start.
                transitionImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initPagerDelayed(Intent intent){
        initPager(intent);
    }

    protected void initPager(Intent intent) {
        ViewPager viewPager = this.viewPager;
        // The adapter is attached while the list may still be empty; notifyDataSetChanged below
        // refreshes it once entries arrive.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnClickListener(this);

        // Each entry is cast to UrlImgInfo, so any other type throws. A missing or empty array
        // leaves imageInfos unchanged, and pagerAdapter.notifyDataSetChanged() is called only when the list was
        // replaced.
        Parcelable[] parcelables = intent.getParcelableArrayExtra(imgInfoListKey);
        if (parcelables != null && parcelables.length > 0) {
            imageInfos.clear();

            for (Parcelable parcelable : parcelables) {
                UrlImgInfo imgInfo = (UrlImgInfo) parcelable;
                imageInfos.add(imgInfo);
            }
            pagerAdapter.notifyDataSetChanged();
        }

        // The start index is clamped into range: 5 with three images becomes 2, and -1 becomes 0.
        // With no images, no page is selected and the label is left as it was.
        int startIndex = intent.getIntExtra(imgIndexKey, 0);
        if (!imageInfos.isEmpty()) {
            startIndex = Math.max(0, Math.min(startIndex, imageInfos.size() - 1));
            updatePageLabel(startIndex);
            viewPager.setCurrentItem(startIndex);
        }
    }

    protected void setPageLabel(int pageIndex, int pageCount) {
        if (pageLabel != null) {
            // Addition runs left to right, so index 0 of 3 gives "1/3"; a single image shows an
            // empty label.
            pageLabel.setText(pageCount > 1 ? pageIndex + 1 + "/" + pageCount : "");
        }
    }

    protected void updatePageLabel(int position) {
        setPageLabel(position, imageInfos.size());
    }

    private UrlImageView.UrlImageConfig getImageLoader() {
        if (imageLoader == null) {
            imageLoader = UrlImageView.UrlImageConfig.createForActivity(this);
        }
        return imageLoader;
    }

    protected UrlImageView createImageView(ViewGroup viewPager) {
        // Anonymous subclass, so load results from each page update loadStates and the spinner.
        UrlImageView imageView = new ScaleableImageView(viewPager.getContext()) {
            @Override
            protected void notifyError(Exception error, String path, String stringUrl) {
                // UrlImageView reports a finished load here too, with a null error. Either way the
                // URL is marked false, which hides the spinner for that page.
                loadStates.put(stringUrl, false);
                updateProgressBar();
            }
        };
        // All pages share one loader config and use this activity for tap and long press.
        imageView.config = getImageLoader();
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
        return imageView;
    }

    /**
     * Reads the current item's entry, so it needs a non-empty image list. A missing key or false
     * hides the spinner, and only true shows it.
     */
    private void updateProgressBar() {
        int page = viewPager.getCurrentItem();
        String stringUrl = imageInfos.get(page).stringUrl;
        Boolean b = loadStates.get(stringUrl);
        boolean isLoading = (b != null) && b.booleanValue();
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the last pooled view, which makes the pool last-in first-out; gives null when the pool
     * is empty.
     */
    protected UrlImageView obtainRecycledView() {
        if (recycledViews.isEmpty()) {
            return null;
        }

        int index = recycledViews.size() - 1;
        UrlImageView recycledView = recycledViews.get(index);
        recycledViews.remove(index);
        return recycledView;
    }

    private static int viewIdFor(int position) {
        return baseViewId + position;
    }

    /**
     * Builds a name like yyyyMMdd_HHmmss_SSS with zero padding, using English digits; Calendar
     * months start at 0, hence the +1.
     */
    private static String timestampFileName() {
        Calendar calendar = Calendar.getInstance();

        return String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d_%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Takes the text from the last dot onward when it is under 8 characters, dot included:
     * "pic.webp" gives ".webp". A path with no dot, a null path, or a longer suffix such as
     * "name.longsuffix" gives ".jpg".
     */
    private static String extensionOf(String filePath) {
        String defExtension = ".jpg";

        int suffixIndex = (filePath != null) ? filePath.lastIndexOf('.') : -1;
        if (suffixIndex >= 0 && suffixIndex < filePath.length() && filePath.length() - suffixIndex < 8) {
            return filePath.substring(suffixIndex);
        } else {
            return defExtension;
        }
    }

    /**
     * Creates the target's parent folders, replaces any existing target, then copies the source
     * from position 0 to its current size. Each channel is added to the caller's list as soon as
     * it is opened, so the caller can close it even if a later step throws.
     */
    private static void copyFile(File originFile, String targetPath, ArrayList<FileChannel> channels) throws IOException {
        File targetFile = new File(targetPath);
        File targetDirectory = targetFile.getParentFile();
        if (!targetDirectory.exists() || !targetDirectory.isDirectory()) {
            targetDirectory.mkdirs();
        }

        if (targetFile.exists()) {
            targetFile.delete();
        }

        targetFile.createNewFile();

        channels.ensureCapacity(2);

        // Opened channels are collected so the caller can close them
        FileInputStream fileInputStream = new FileInputStream(originFile);
        FileChannel fileInputChannel = fileInputStream.getChannel();
        channels.add(fileInputChannel);

        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
        FileChannel fileOutputChannel = fileOutputStream.getChannel();
        channels.add(fileOutputChannel);

        fileInputChannel.transferTo(0, fileInputChannel.size(), fileOutputChannel);
    }

    /**
     * Each close runs in its own try, so one failure does not leave the other channels open.
     */
    private static void closeChannels(ArrayList<FileChannel> channels) {
        for (FileChannel fileChannel : channels) {
            try {
                fileChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "/a" with "b" and "/a/" with "b" both give "/a/b"; an empty file name gives back the folder
     * unchanged.
     */
    private static String joinPath(String directory, String fileName) {
        return TextUtils.isEmpty(fileName) ? directory : (directory + (directory.endsWith("/") ? "" : "/")) + fileName;
    }

    private void saveImage(String url) {
        // The image is fetched as a File through the page loader. onResourceReady receives it
        // and saves it; onLoadFailed shows the failure toast.
        getImageLoader().requestManager
                .asFile()
                .load(url)
                .into(new com.bumptech.glide.request.target.BaseTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                        // The URL is passed as the file name; saveToGallery uses it only to pick
                        // the extension.
                        saveToGallery(resource, url);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholderDrawable) {
                        ToastUtil.showToast(ImagesActivity.this, R.string.save_photo_failed);
                    }

                    @Override
                    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                        // Integer.MIN_VALUE is Glide's original-size value, so the file is
                        // requested without resizing.
                        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }

                    // getSize answers at once and stores no callback, so there is nothing to
                    // remove.
                    @Override
                    public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This is the request code passed in saveToGallery, so the result belongs to a pending
        // save.
        if (13103 == requestCode) {
            boolean grantedAll = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    grantedAll = false;
                    break;
                }
            }

            // Retries with the file and name stored before the request; on denial they stay stored
            // and no toast is shown.
            if (grantedAll) {
                saveToGallery(pendingFile, pendingFileName);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void saveToGallery(File file, String fileName) {

        // The root is the parent of the public DCIM folder; if it is empty, the save fails with a
        // toast.
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent();
        if (TextUtils.isEmpty(rootPath)) {
            ToastUtil.showToast(this, R.string.save_photo_failed);
            return;
        }

        // Without the storage permission, remember the file and retry from onRequestPermissionsResult
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Kept so onRequestPermissionsResult can call this method again after the user
            // answers.
            pendingFile = file;
            pendingFileName = fileName;
            ActivityCompat.requestPermissions(ImagesActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    13103);
            return;
        }

        // The target is the root, then a fixed subfolder, then the timestamp plus the extension
        // taken from the URL.
        String targetPath = joinPath(rootPath, "pixelnest");
        String timeStamp = timestampFileName();
        String extension = extensionOf(fileName);
        targetPath = joinPath(targetPath, timeStamp + extension);

        boolean isSuccess;
        ArrayList<FileChannel> channels = new ArrayList<>(2);
        try {
            copyFile(file, targetPath, channels);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        // Channels opened before any failure are closed on both paths.
        closeChannels(channels);

        if (isSuccess) {
            File targetFile = new File(targetPath);
            Uri uri = Uri.fromFile(targetFile);
            // Announces the new file to the media scanner so it is indexed.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        }

        int toastTipId = isSuccess ? R.string.save_photo_successed : R.string.save_photo_failed;
        ToastUtil.showToast(this, toastTipId);

        // Pending values are cleared after every attempt that got past the permission check.
        pendingFile = null;
        pendingFileName = null;
    }

    @Override
    public void onClick(View v) {
        // A tap on the pager or on a page closes the viewer the same way as Back.
        onBackPressed();
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-press listener is set only on pages built by createImageView, so the cast
        // holds.
        UrlImageView imageView = (UrlImageView) v;
        // The URL is captured at long-press time, so saving uses the page that was pressed even if
        // the pager moves on.
        String url = imageView.getFullStringUrl();

        BasePopup basePopup = new BasePopup(this) {
            @Override
            protected View createContentView() {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.saveimg_alert, null);
                view.findViewById(R.id.saveimg)
                        .setOnClickListener((view1) -> onSaveClick(url, view1));
                view.findViewById(R.id.cancel)
                        .setOnClickListener(this::onCancelClick);
                return view;
            }

            private void onSaveClick(String url, View view) {
                saveImage(url);
                dismiss();
            }

            private void onCancelClick(View view) {
                dismiss();
            }
        };
        basePopup.show();
        // Returning true consumes the long press, so no click follows and the viewer stays open.
        return true;
    }

    @Override
    public void onBackPressed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean isTransitionViewReady = false;
        if (useSharedElement && transitionImageView != null) {
            int currIndex = viewPager.getCurrentItem();
            if (exitPosition != null) {
                // Writes the closing page into the object shared with the caller's exit callback,
                // which remaps the return transition.
                exitPosition.index = currIndex;
            }

            transitionImageView.setVisibility(View.VISIBLE);
            ImageView currImageView = (ImageView) viewPager.findViewById(viewIdFor(currIndex));
            if (currImageView != null) {
                Drawable drawable = currImageView.getDrawable();
                if (drawable != null) {
                    // A GIF is stopped and its first frame is wrapped as a static bitmap for the
                    // return transition.
                    if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) drawable;
                        gifDrawable.stop();
                        drawable = new android.graphics.drawable.BitmapDrawable(getResources(), gifDrawable.getFirstFrame());
                        transitionImageView.setImageDrawable(drawable);
                    } else {
                        transitionImageView.setImageDrawable(copyDrawable(drawable));
                    }
                    // Scale type and matrix are copied so the overlay matches how the page
                    // currently shows the image.
                    transitionImageView.setScaleType(currImageView.getScaleType());
                    transitionImageView.setImageMatrix(currImageView.getImageMatrix());
                    isTransitionViewReady = true;
                }
            }
        }

        // If no page drawable could be placed in the overlay, a fade is used instead.
        if (!isTransitionViewReady) {
            applyFadeTransition(this);
        }

        super.onBackPressed();
    }

    /**
     * Mutable index shared by the viewer and the caller's exit callback; it starts at the launch
     * index.
     */
    private static class ImagePosition {
        int index;

        ImagePosition(int position) {
            index = position;
        }
    }
}
