/*
 * Shows a post's images in a ViewPager with one PostImageItemFragment per page; the page count is
 * the smaller of the thumbnail and source list sizes. Each page loads the thumbnail and the full
 * image into two stacked scalable views, tracks both results in a two-slot list, and switches
 * visibility as the loads finish. A long press offers saving: Glide fetches the file, storage
 * permission is requested if missing, and the file is copied on an IO thread into a timestamped
 * file, then announced to the media scanner. bind() and onActivityCreated() both call setupPager,
 * which does its work only once the post and the pager both exist. The selected page is kept in
 * currentPage and reported through OnPageCountListener.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.FragmentScopedValue;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.widget.BasePopup;
import com.welretra.radella.widget.ScaleableImageView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PostImageFragment extends Fragment {
    /**
     * Set by bind, updated on each page selection, and applied to the pager when setupPager runs.
     */
    private int currentPage = 0;
    private Post post;
    /**
     * Null until onCreateView; setupPager checks both the holder and its value.
     */
    private FragmentScopedValue<ViewPager> pagerRef;

    /**
     * page is 1-based, as sent from setPrimaryItem.
     */
    public interface OnPageCountListener {
        void onPageCountChanged(int page, int count);
    }

    private OnPageCountListener pageCountListener;

    public void setPageCountListener(OnPageCountListener listener) {
        this.pageCountListener = listener;
    }

    /**
     * One pager page; onError serves as the load-result callback for both image views, treating a
     * null exception as success.
     */
    public static class PostImageItemFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, UrlImageView.ErrorListener {
        private UrlImgInfo sourceInfo;
        private UrlImgInfo thumbInfo;
        private FragmentScopedValue<ProgressBar> progressRef;
        private FragmentScopedValue<ScaleableImageView> sourceView;
        private FragmentScopedValue<ScaleableImageView> thumbView;
        private FragmentScopedValue<ImageView> placeHolderRef;
        // Index 0: thumbnail load result, index 1: source load result; null while pending.
        private FragmentScopedValue<List<Boolean>> loadStates;
        /**
         * Created lazily and shared by both image views and by downloads.
         */
        private UrlImageView.UrlImageConfig imageLoader = null;

        /**
         * Must be called before onActivityCreated, where bindImages reads both infos; getItem
         * calls it right after construction.
         */
        public void setImageInfos(UrlImgInfo thumb, UrlImgInfo source) {
            this.sourceInfo = source;
            this.thumbInfo = thumb;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.vp_scale_image_view, container, false);
            // Starts empty; bindImages fills it with two null (pending) slots before any load
            // starts.
            this.loadStates = new FragmentScopedValue<>(this, new ArrayList<>(2));
            this.placeHolderRef = new FragmentScopedValue<>(this, layout.findViewById(R.id.place_holder));
            ScaleableImageView thumb = layout.findViewById(R.id.imageview);
            thumb.setDisablePlaceHolder(true);
            thumb.setDelegate(this);
            thumb.setOnClickListener(this);
            thumb.setOnLongClickListener(this);
            thumb.config = this.getImageLoader();
            this.thumbView = new FragmentScopedValue<>(this, thumb);
            ScaleableImageView detail = layout.findViewById(R.id.detail_imageview);
            detail.setDisablePlaceHolder(true);
            detail.setDelegate(this);
            detail.setOnLongClickListener(this);
            detail.setOnClickListener(this);
            detail.config = this.getImageLoader();
            this.sourceView = new FragmentScopedValue<>(this, detail);
            ProgressBar progress = layout.findViewById(com.sytavik.accountkit.R.id.progress_bar);
            progress.getIndeterminateDrawable().setColorFilter(-723724, PorterDuff.Mode.MULTIPLY);
            // Keeps the spinner drawn above both image views.
            progress.bringToFront();
            this.progressRef = new FragmentScopedValue<>(this, progress);
            return layout;
        }

        /**
         * Results are matched by URL, so if thumbnail and source share a URL both slots update. A
         * loaded source always wins and hides the thumbnail, placeholder and spinner. A loaded
         * thumbnail shows only once the source has settled as failed. If both settled without
         * either branch applying, only the spinner is hidden. For example, thumbnail success while
         * the source is still pending changes nothing here.
         */
        public void onError(Exception e, String loaderId, String url) {
            if (this.loadStates != null) {
                if (this.loadStates.getValue() != null) {
                    if (url != null && this.thumbInfo != null && url.equals(this.thumbInfo.stringUrl)) {
                        if (e == null) {
                            this.loadStates.getValue().set(0, true);
                        } else {
                            this.loadStates.getValue().set(0, false);
                        }
                    }

                    if (url != null && this.sourceInfo != null && url.equals(this.sourceInfo.stringUrl)) {
                        if (e == null) {
                            this.loadStates.getValue().set(1, true);
                        } else {
                            this.loadStates.getValue().set(1, false);
                        }
                    }

                    if (this.loadStates.getValue().get(1) != null && this.loadStates.getValue().get(1)) {
                        this.sourceView.getValue().setVisibility(View.VISIBLE);
                        this.thumbView.getValue().setVisibility(View.GONE);
                        this.placeHolderRef.getValue().setVisibility(View.GONE);
                        this.setProgressVisible(false);
                    } else if (this.loadStates.getValue().get(0) != null && this.loadStates.getValue().get(0) && this.loadStates.getValue().get(1) != null) {
                        this.sourceView.getValue().setVisibility(View.GONE);
                        this.thumbView.getValue().setVisibility(View.VISIBLE);
                        this.placeHolderRef.getValue().setVisibility(View.GONE);
                        this.setProgressVisible(false);
                    } else if (this.loadStates.getValue().get(0) != null && this.loadStates.getValue().get(1) != null) {
                        this.setProgressVisible(false);
                    }
                }

            }
        }

        /**
         * Does nothing when the spinner holder or its value is null.
         */
        public void setProgressVisible(boolean visible) {
            if (this.progressRef != null) {
                if (this.progressRef.getValue() != null) {
                    this.progressRef.getValue().setVisibility(visible ? View.VISIBLE : View.GONE);
                }

            }
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            this.bindImages();
        }

        /**
         * Slot 0 is the thumbnail and slot 1 the source, matching onError. When both have valid
         * dimensions the source's ratio overrides the thumbnail's: thumbnail 200x100 and source
         * 1600x800 give "1600:800". The spinner shows whenever either URL was set.
         */
        private void bindImages() {
            boolean hasImage = false;
            String size = "";
            this.loadStates.getValue().clear();
            this.loadStates.getValue().add(null);
            if (this.thumbInfo != null && this.thumbView != null && this.thumbView.getValue() != null) {
                hasImage = true;
                if (this.thumbInfo.width > 0 && this.thumbInfo.height > 0) {
                    size = this.thumbInfo.width + ":" + this.thumbInfo.height;
                }

                this.thumbView.getValue().setStringUrl(this.thumbInfo.stringUrl);
            }

            this.loadStates.getValue().add(null);
            if (this.sourceInfo != null && this.sourceView != null && this.sourceView.getValue() != null) {
                hasImage = true;
                if (this.sourceInfo.width > 0 && this.sourceInfo.height > 0) {
                    size = this.sourceInfo.width + ":" + this.sourceInfo.height;
                }

                this.sourceView.getValue().setStringUrl(this.sourceInfo.stringUrl);
            }

            if (hasImage) {
                if (!TextUtils.isEmpty(size)) {
                    // Size the placeholder to the image's aspect ratio.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.placeHolderRef.getValue().getLayoutParams();
                    params.dimensionRatio = size;
                    this.placeHolderRef.getValue().setVisibility(View.VISIBLE);
                }

                this.setProgressVisible(true);
            }

        }

        /**
         * Prefers the source URL, falls back to the thumbnail, and returns an empty string when
         * neither has one.
         */
        private String getEncodedUrl() {
            if (this.sourceInfo != null && !TextUtils.isEmpty(this.sourceInfo.stringUrl)) {
                return AppUrlUtils.resolveUrl(this.sourceInfo.stringUrl);
            } else {
                return this.thumbInfo != null && !TextUtils.isEmpty(this.thumbInfo.stringUrl) ? AppUrlUtils.resolveUrl(this.thumbInfo.stringUrl) : "";
            }
        }

        /**
         * Returns false, leaving the press unconsumed, when getActivity() is null or there is no URL.
         * Otherwise it shows a save/cancel popup and consumes the press.
         */
        public boolean onLongClick(View view) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return false;
            } else {
                String encodedUrl = this.getEncodedUrl();
                if (TextUtils.isEmpty(encodedUrl)) {
                    return false;
                } else {
                    (new BasePopup(activity) {
                        protected View createContentView() {
                            View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.saveimg_alert, (ViewGroup) null);
                            contentView.findViewById(R.id.saveimg).setOnClickListener((v) -> {
                                this.onSaveClicked(encodedUrl, v);
                            });
                            contentView.findViewById(R.id.cancel).setOnClickListener((v) -> {
                                this.onCancelClicked(v);
                            });
                            return contentView;
                        }

                        private void onSaveClicked(String url, View v) {
                            PostImageItemFragment.this.downloadImage(url);
                            this.dismiss();
                        }

                        private void onCancelClicked(View v) {
                            this.dismiss();
                        }
                    }).show();
                    return true;
                }
            }
        }

        private UrlImageView.UrlImageConfig getImageLoader() {
            if (this.imageLoader == null) {
                this.imageLoader = UrlImageView.UrlImageConfig.createForFragment(this);
            }

            return this.imageLoader;
        }

        /**
         * Reporting Integer.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, so the file is
         * fetched without resizing. Because the size is given at once, removeCallback has nothing
         * to undo. Failure shows a toast only while the activity exists.
         */
        private void downloadImage(final String url) {
            if (this.getActivity() == null) {
                return;
            }
            this.getImageLoader().requestManager.asFile().load(url).into(new com.bumptech.glide.request.target.BaseTarget<File>() {
                public void onResourceReady(File resource, com.bumptech.glide.request.transition.Transition<? super File> glideAnimation) {
                    PostImageItemFragment.this.saveImage(resource, url);
                }

                public void onLoadFailed(Drawable errorDrawable) {
                    if (PostImageItemFragment.this.getActivity() == null) {
                        return;
                    }
                    ToastUtil.showToast(PostImageItemFragment.this.getActivity(), R.string.save_photo_failed);
                }

                public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                    cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }

                public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                }
            });
        }

        /**
         * Inserts a single slash only when src lacks one: ("a", "b") and ("a/", "b") both give
         * "a/b", and an empty child returns src unchanged.
         */
        private static String joinPath(String src, String child) {
            if (TextUtils.isEmpty(child)) {
                return src;
            } else {
                if (!src.endsWith("/")) {
                    src = (new StringBuilder()).append(src).append("/").toString();
                }

                src = (new StringBuilder()).append(src).append(child).toString();
                return src;
            }
        }

        /**
         * Builds yyyyMMdd_HHmmss_SSS from the Calendar fields YEAR, MONTH (0-based, hence +1),
         * DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; Locale.ENGLISH keeps the
         * digits ASCII.
         */
        private static String createTimestamp() {
            Calendar calendar = Calendar.getInstance();
            return String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d_%03d", calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12), calendar.get(13), calendar.get(14));
        }

        /**
         * Creates missing parent directories and replaces any existing target file. Both okio
         * streams are closed by try-with-resources. Any exception is printed and reported as
         * false.
         */
        private static boolean copyFile(File src, String to) {
            File desFileInford = new File(to);
            File fileDir = desFileInford.getParentFile();
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                fileDir.mkdirs();
            }

            if (desFileInford.exists()) {
                desFileInford.delete();
            }

            try {
                desFileInford.createNewFile();
                try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(src));
                     okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(desFileInford))) {
                    sink.writeAll(source);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * 46 is the character code of '.', so this takes the text from the last dot if it is under
         * 8 characters: "a.png" gives ".png", while "photo" or "a.verylongext" give ".jpg".
         */
        private static String getFileExtension(String path) {
            String def = ".jpg";
            int index = path == null ? -1 : path.lastIndexOf(46);
            if (index >= 0 && index < path.length() && path.length() - index < 8) {
                def = path.substring(index);
            }

            return def;
        }

        /**
         * Saves under the parent of the public DCIM directory, in a sampleapp subfolder. If write
         * permission is missing, it requests it and re-enters this method only when every
         * permission was granted; a denial ends silently. The copy runs on the IO scheduler and
         * its result is handled on the main thread. A successful copy is announced to the media
         * scanner by file URI, and a toast reports either outcome.
         */
        private void saveImage(File imageFile, final String path) {
            Activity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent();
            if (TextUtils.isEmpty(rootPath)) {
                ToastUtil.showToast(activity, R.string.save_photo_failed);
                return;
            }

            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                (new PermissionRequester((FragmentActivity) activity)).requestAllGranted("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((allGranted) -> {
                    if (allGranted != null && allGranted.booleanValue()) {
                        this.saveImage(imageFile, path);
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
                return;
            }

            rootPath = joinPath(rootPath, "sampleapp");
            String extraFileName = getFileExtension(path);
            final String target = joinPath(rootPath, createTimestamp() + extraFileName);

            Observable.fromCallable(() -> {
                return copyFile(imageFile, target);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((success) -> {
                boolean succ = success != null && success.booleanValue();
                if (succ) {
                    Uri uri = Uri.fromFile(new File(target));
                    activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                }

                ToastUtil.showToast(activity, succ ? R.string.save_photo_successed : R.string.save_photo_failed);
            }, io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        /**
         * The host activity must implement PostCallback, or this cast throws.
         */
        public void onClick(View view) {
            if (this.getActivity() == null) {
                return;
            }
            Activity activity = this.getActivity();
            PostCallback callback = (PostCallback) activity;
            callback.toggleChrome();
        }
    }

    /**
     * Reads the outer post, which setupPager guarantees is non-null before creating this adapter.
     */
    private class PostImagePagerAdapter extends FragmentPagerAdapter {
        public PostImagePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * E.g. 5 thumbnails and 3 sources give 3 pages; a missing list gives 0.
         */
        public int getCount() {
            int thumbCount = PostImageFragment.this.post.thumbimgurllist != null ? PostImageFragment.this.post.thumbimgurllist.size() : 0;
            int infoCount = PostImageFragment.this.post.sourceimgurllist != null ? PostImageFragment.this.post.sourceimgurllist.size() : 0;
            return Math.min(thumbCount, infoCount);
        }

        /**
         * The bounds checks only matter if the lists change after getCount; a missing entry leaves
         * that info null, and bindImages skips it.
         */
        public Fragment getItem(int position) {
            PostImageItemFragment fragment = new PostImageItemFragment();
            fragment.setImageInfos(PostImageFragment.this.post.thumbimgurllist != null && position < PostImageFragment.this.post.thumbimgurllist.size() ? PostImageFragment.this.post.thumbimgurllist.get(position) : null, PostImageFragment.this.post.sourceimgurllist != null && position < PostImageFragment.this.post.sourceimgurllist.size() ? PostImageFragment.this.post.sourceimgurllist.get(position) : null);
            return fragment;
        }

        /**
         * The pager may call this repeatedly for the same page, so the listener can receive
         * duplicate reports.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (PostImageFragment.this.pageCountListener != null) {
                PostImageFragment.this.pageCountListener.onPageCountChanged(position + 1, this.getCount());
            }

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.vp_view_pager, container, false);
        ViewPager pager = (ViewPager) layout.findViewById(R.id.viewpager);
        this.pagerRef = new FragmentScopedValue<>(this, pager);
        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupPager();
    }

    /**
     * Does nothing until both the post and the pager view exist. It is called from both bind and
     * onActivityCreated(), so whichever runs second completes the setup.
     */
    private void setupPager() {
        // Each call that gets past both checks installs a fresh adapter.
        if (this.post != null) {
            if (this.pagerRef != null && this.pagerRef.getValue() != null) {
                PostImagePagerAdapter adapter = new PostImagePagerAdapter(this.getChildFragmentManager());
                this.pagerRef.getValue().setAdapter(adapter);
                // Half the source count, at least 1: 7 sources give 3, a single source gives 1,
                // and a null list gives 1.
                int pageLimit = this.post.sourceimgurllist != null ? this.post.sourceimgurllist.size() / 2 : 1;
                if (pageLimit < 1) {
                    pageLimit = 1;
                }

                this.pagerRef.getValue().setOffscreenPageLimit(pageLimit);
                // Keeps currentPage in step with swipes so getCurrentPage reflects the visible
                // page.
                this.pagerRef.getValue().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        PostImageFragment.this.currentPage = position;
                    }
                });
                // A negative page is clamped to 0; a page at or beyond the image count is not
                // applied, and the pager keeps its default page.
                int pageIndex = this.currentPage;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }

                // Uses the same minimum of the two list sizes as the adapter's getCount.
                int imageCount = this.post.sourceimgurllist != null && this.post.thumbimgurllist != null
                        ? Math.min(this.post.sourceimgurllist.size(), this.post.thumbimgurllist.size()) : 0;
                if (pageIndex < imageCount) {
                    this.pagerRef.getValue().setCurrentItem(pageIndex, false);
                }

            }
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * If the view is not created yet, setupPager returns early and onActivityCreated completes the
     * setup with the stored post and page.
     */
    public void bind(Post post, int currentPage) {
        this.post = post;
        this.currentPage = currentPage;
        this.setupPager();
    }
}
