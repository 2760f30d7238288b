/*
 * Renders one post in a ConstraintLayout: the author row, action buttons, the text, and either a
 * grid of up to any number of URL images or a single video. onFinishInflate looks up the child
 * views, and setUserInfo and setPostIndex pass the item with this cell to the DataBindStrategy.
 * setImages and setVideo each build a CellLayoutHelper from a clone of the current constraints,
 * stack the media and then the text below portrait_btn, link the anchorId view below the last
 * element, and apply. Clicks are routed by view id to the delegate, which bindListeners wraps in
 * DelegateWrapper. Image sizes come from a static shared CellLayoutConfig and a per-cell
 * ColumnSizes; onSizeChanged re-applies only those sizes.
 */
package com.welretra.radella.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.player.CellVideoView;
import com.welretra.radella.player.PlaybackTracker;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * post内容cell，url图片以九宫格方式展示，也可展示单个视频
 */
@SuppressWarnings("unchecked")
public class UIPostCell<T> extends ConstraintLayout implements View.OnClickListener, View.OnLongClickListener, PostCellView<T>, QuoteText.SpanClickListener {

    /**
     * Handed to each image view and the video view when they are created, so setGlideRes must come
     * before setImages or setVideo to reach new views.
     */
    private UrlImageView.UrlImageConfig glideConfig = null;
    private UserPortraitView portrait;
    private TextView placeView;
    private ImageView placeIcon;
    private UserNicknameView accountName;
    private TextView dateView;
    private TextView shareCount, commentCount;
    private ImageView praiseIcon;
    private TextView praiseTip;
    private UserNicknameView sharerName;
    private View sharerTip;
    /**
     * Null means every click callback returns at once; otherwise it holds a DelegateWrapper built
     * in bindListeners.
     */
    private CellEventListener<T> delegate = null;
    /**
     * The bound item, passed back with every delegate callback; setPostIndex also hands it to the
     * binder.
     */
    private T userInfo = null;

    /**
     * Attached only to views made by createImageView, so the cast holds; flag is the image's
     * index, set in bindImages.
     */
    protected View.OnClickListener imageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (delegate == null) {
                return;
            }
            UrlImageView view = (UrlImageView) v;
            delegate.onImageClick(UIPostCell.this, userInfo, imageViews, view.flag);
        }
    };

    /**
     * Static, so the first cell to call obtainHelper fixes the context used for every later cell.
     */
    private static CellLayoutConfig sharedHelper;
    private DataBindStrategy<T> dataBinder;


    protected static CellLayoutConfig obtainHelper(View context) {
        if (sharedHelper == null) {
            sharedHelper = new CellLayoutConfig(context.getContext());
        }
        return sharedHelper;
    }

    /**
     * Per-cell sizes, created lazily from the shared config and updated with this cell's width in
     * onSizeChanged.
     */
    private CellLayoutConfig.ColumnSizes privateSpacing;

    protected CellLayoutConfig.ColumnSizes getPrivateSpacing() {
        if (privateSpacing == null) {
            privateSpacing = new CellLayoutConfig.ColumnSizes(obtainHelper(this));
        }
        return privateSpacing;
    }

    /**
     * True when images, or both video info and playback info, are bound; onSizeChanged re-applies
     * sizes only when it is set.
     */
    private boolean hasImages = false;
    /**
     * View placed below the last media or text element; onFinishInflate switches it to
     * sharer_txtview when the layout has one.
     */
    private int anchorId = R.id.split_h_line;

    /**
     * Index in this list equals the image's flag and its index in the infos list passed to
     * bindImages.
     */
    protected ArrayList<UrlImageView> imageViews = new ArrayList<>(9);
    protected TextView contentView = null;
    /**
     * Copied into videoView.state on every getVideoView call.
     */
    public int videoPosition = 0;

    /**
     * The cast requires the layout's root to be a UIPostCell; attachToRoot is false so the
     * RecyclerView adds it itself.
     */
    public static UIPostCell inflate(LayoutInflater inflater, ViewGroup container, int layoutId) {
        return (UIPostCell) inflater.inflate(layoutId, container, false);
    }

    public static RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
        final UIPostCell view = inflate(inflater, container, layoutId);

        // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public UIPostCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds with no CellActionListener, so image clicks, plain cell clicks and full-screen clicks
     * reach no one.
     */
    public void setDelegate(CellEventListener<T> delegate) {
        bindListeners(delegate, null);
    }

    /**
     * delegate不为null时，将delegate与listener包装后使用；图片点击、默认点击等事件转发给listener
     */
    @Override
    public void bindListeners(CellEventListener<T> delegate, CellActionListener<T> listener) {
        // A non-null delegate is always wrapped, so image and default clicks go to the listener
        // while the rest go to the delegate.
        if (delegate != null) {
            this.delegate = new DelegateWrapper<>(delegate, listener);
        } else {
            this.delegate = delegate;
        }
        // The cell's own click listener is cleared when no delegate is given; the child buttons
        // keep this cell as listener, and onClick returns because delegate is null.
        setClickListeners(delegate != null?this:null);
    }

    @Override
    public void setGlideRes(UrlImageView.UrlImageConfig imgConfig) {
        this.glideConfig = imgConfig;
        // Dereferences portrait, so it must run after onFinishInflate.
        this.portrait.config = imgConfig;
    }

    @Override
    public void setDataBindStrategy(DataBindStrategy<T> strategy) {
        this.dataBinder = strategy;
    }

    @Override
    public void setUserInfo(T t) {
        this.userInfo = t;
        if (this.dataBinder != null) {
            this.dataBinder.bindCell(t, this);
        }
    }

    @Override
    public void setPostIndex(int position) {
        if (this.dataBinder != null) {
            this.dataBinder.bindCellAt(this.userInfo, this, position);
        }
    }

    public void setPortraitUser(String portraitUrl, long authorId) {
        this.portrait.setUser(authorId, portraitUrl);
    }

    public void setAccountUser(long uid, String authorId) {
        accountName.bindUser(uid, authorId);
    }

    public void setBlogDate(String dateStr) {
        dateView.setText(dateStr);
    }

    public void setFollowableUserId(long id) {
        // The follow button is optional per layout, so a missing one makes this a no-op.
        FollowButton followBtn = (FollowButton) findViewById(R.id.follow_button);
        if (followBtn == null) {
            return;
        }

        followBtn.setUserId(id);
    }

    /**
     * 对所有存在的图标和头像设置点击事件listener
     */
    protected void setClickListeners(OnClickListener listener) {
        // Ids missing from the layout are skipped; the child views always get this cell as
        // listener, whatever listener is passed.
        int[] listenIds = new int[]{R.id.share_btn, R.id.praise_btn, R.id.comment_btn, R.id.portrait_btn, R.id.more_menu,
                R.id.portrait_imgview, R.id.account_txtview,};
        for (int id : listenIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        // A tap on the cell body arrives in onClick with the cell's own id and falls to the
        // default branch.
        this.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (delegate == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.share_btn:
                delegate.onShareClick(this, userInfo);
                break;
            case R.id.comment_btn:
                delegate.onCommentClick(this, userInfo);
                break;
            case R.id.portrait_btn:
            case R.id.portrait_imgview:
            case R.id.account_txtview:
                delegate.onAvatarClick(this, userInfo);
                break;
            case R.id.sharer_tipview:
            case R.id.sharer_txtview:
                delegate.onTimeClick(this, this.sharerName.getUid());
                break;
            case R.id.praise_btn:
                // Passes the praise icon view together with the item.
                delegate.onViewClick(this, this.praiseIcon, userInfo);
                break;
            case R.id.more_menu:
                delegate.onMoreClick(this, userInfo);
                break;
            default:
                delegate.onUserClick(this, userInfo);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (getPrivateSpacing().updateWidth(w, obtainHelper(this))) {
            if (hasImages) {
                ConstraintSet constraints = new ConstraintSet();
                constraints.clone(this);
                applyLayout(constraints);
                constraints.applyTo(this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (delegate == null) {
            return false;
        }

        switch (v.getId()) {
            case R.id.portrait_imgview:
                delegate.onPostClick(this, userInfo);
                break;
            case R.id.praise_btn:
                delegate.onLikeClick(this, userInfo);
                break;
            default:
                return false;

        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentView = (TextView) findViewById(R.id.content_view);
        contentView.setMovementMethod(HighlightLinkMovement.getInstance());
        contentView.setOnLongClickListener(v -> copyContent(v));

        getIconView(R.id.comment_btn).setImageResource(R.mipmap.cell_cmt);
        getIconView(R.id.share_btn).setImageResource(R.mipmap.cell_share);

        this.shareCount = getTipView(R.id.share_btn);
        this.commentCount = getTipView(R.id.comment_btn);
        View praiseBtn = findViewById(R.id.praise_btn);
        this.praiseIcon = (ImageView) praiseBtn.findViewById(R.id.icon_imgview);
        this.praiseIcon.setImageResource(R.drawable.ic_cell_praise);
        this.praiseTip = (TextView) praiseBtn.findViewById(R.id.tip_txtview);
        praiseBtn.setOnLongClickListener(this);

        this.sharerName = (UserNicknameView) findViewById(R.id.sharer_txtview);
        // The sharer tip is assumed present whenever the sharer name is.
        if (sharerName != null) {
            this.sharerName.setOnClickListener(this);
            this.sharerTip = findViewById(R.id.sharer_tipview);
            this.sharerTip.setOnClickListener(this);
            // Later layouts place this view under the sharer name, moving the whole content area
            // with it.
            anchorId = R.id.sharer_txtview;
        }

        portrait = (UserPortraitView) findViewById(R.id.portrait_imgview);
        accountName = (UserNicknameView) findViewById(R.id.account_txtview);
        dateView = (TextView) findViewById(R.id.date_txtview);
        placeView = (TextView) findViewById(R.id.place_txtview);
        placeIcon = (ImageView) findViewById(R.id.place_icon);
        portrait.setOnLongClickListener(this);
    }

    /**
     * Copies the TextView's text as a plain-text clip labelled "PostTxt"; returns true, consuming
     * the long press, only when a copy was made.
     */
    private static boolean copyContent (View v) {
        TextView tv = v instanceof TextView?(TextView)v:null;
        ClipboardManager manager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (tv != null && manager != null) {
            ClipData clip = ClipData.newPlainText("PostTxt", tv.getText());
            manager.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    public UserPortraitView getPortrait () {
        return this.portrait;
    }

    /**
     * Looks up the container first, then its icon child; a missing container id throws
     * NullPointerException.
     */
    private ImageView getIconView(int layoutId) {
        return (ImageView) findViewById(layoutId).findViewById(R.id.icon_imgview);
    }

    private TextView getTipView(int layoutId) {
        return (TextView) findViewById(layoutId).findViewById(R.id.tip_txtview);
    }

    public void setPlace(String place) {
        this.placeView.setText(place);
        // INVISIBLE keeps the icon's space when the place is null or empty.
        this.placeIcon.setVisibility(TextUtils.isEmpty(place)?View.INVISIBLE:View.VISIBLE);
    }

    public void setDistance(String dis) {
        // Distance text shares the place view and icon.
        setPlace(dis);
    }

    public void setPraiseState(String praiseCount, boolean selected) {
        this.praiseTip.setText(praiseCount);
        this.praiseIcon.setSelected(selected);
    }

    public void setCommentText(String text) {
        this.commentCount.setText(text);
    }

    public void setShareText(String text) {
        this.shareCount.setText(text);
    }

    public void setSharerUser(long uid, String sharerNickname) {
        if (this.sharerName != null) {
            // A uid of zero or less hides both sharer views with GONE; the uid is still bound.
            int visible = uid > 0? View.VISIBLE: View.GONE;
            this.sharerName.setVisibility(visible);
            this.sharerTip.setVisibility(visible);
            this.sharerName.bindUser(uid, sharerNickname);
        }
    }

    /**
     * 得到cell中位置为index的图像视图
     * @param index 图像视图在{@link #imageViews}中的位置
     * @return null 如果index超出{@link #imageViews}的范围
     */
    protected UrlImageView getImageView (int index) {
        return (index >= 0 && index < imageViews.size())? imageViews.get(index):null;
    }

    /**
     * @param startInd {@link #imageViews}中第一个提取的图像视图位置
     * @param count views的长度，对应返回数组中的视图个数
     */
    protected UrlImageView[] getImageViews(int startInd, int count) {
        UrlImageView[] arr = new UrlImageView[count];
        for (int i = 0; i < count; ++i) {
            int ind = i + startInd;
            if (ind >= imageViews.size()) {
                break;
            }
            arr[i] = imageViews.get(ind);
        }

        return arr;
    }



    /**
     * Recurses until generateViewId returns an id that is non-zero and not already used by a child
     * of this cell.
     */
    protected int newViewId () {
        int id = View.generateViewId();
        return (id == 0 || findViewById(id) != null)? newViewId():id;
    }

    protected TextView getContentTextview () {
        return this.contentView;
    }

    /**
     * Joins both sides to the same anchor with one margin, so a width of 0 stretches the view
     * across the anchor less the margins.
     */
    protected void linkHorizontal (int viewId, int anchorId, int margin, ConstraintSet constraints) {
        constraints.connect(viewId, ConstraintSet.START, anchorId, ConstraintSet.START, margin);
        constraints.connect(viewId, ConstraintSet.END, anchorId, ConstraintSet.END, margin);
    }

    protected void linkVertical (int viewId, int anchorId, int margin, ConstraintSet constraints) {
        // Only the top is linked, to the anchor's bottom, which stacks views downward.
        constraints.connect(viewId, ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, margin);
    }

    @Override
    public void onUserSpanClick(QuoteText.QuoteSpan span) {
        // Reuses the onTimeClick route used by the sharer name, with the quoted identity in place
        // of a uid.
        if (delegate != null) {
            delegate.onTimeClick(this, span.quote.identity);
        }
    }

    @Override
    public void onTopicSpanClick(QuoteText.QuoteSpan span) {
        if (delegate != null) {
            delegate.onQuoteClick(this, span.quote);
        }
    }

    /**
     * Carries a ConstraintSet cloned from the cell plus a moving anchor and margin: each layout
     * step links its views below anchor using margin, then moves anchor to its last view. Nothing
     * changes on screen until apply runs.
     */
    class CellLayoutHelper {
        int anchor;
        int margin;
        ConstraintSet constraints;
        CellLayoutConfig helper;
        CellLayoutConfig.ColumnSizes spacing;

        CellLayoutHelper(int anchor, int margin) {
            this.anchor = anchor;
            this.margin = margin;
            this.constraints = new ConstraintSet();
            this.constraints.clone(UIPostCell.this);
            this.helper = obtainHelper(UIPostCell.this);
            this.spacing = getPrivateSpacing();
        }

        CellLayoutHelper setAnchor (int anchor) {
            this.anchor = anchor;
            return this;
        }

        CellLayoutHelper setMargin (int margin) {
            this.margin = margin;
            return this;
        }

        void apply () {
            this.constraints.applyTo(UIPostCell.this);
        }
    }

    /**
     * Every view in the row gets its top linked below the same anchor. The local anchorId starts
     * at 0, which equals ConstraintSet.PARENT_ID, so the first view's start joins the parent's
     * start with margin 0; each following view's start joins the previous view's end with
     * imageSpaceX.
     */
    protected void layoutRow(CellLayoutHelper helper, UrlImageView... views) {
        ConstraintSet constraints = helper.constraints;
        CellLayoutConfig.ColumnSizes spacing = helper.spacing;

        int anchorTop = helper.anchor;
        // Width and height depend only on how many views share the row.
        int side = spacing.getSize(views.length, true);
        int height = spacing.getSize(views.length, false);


        int anchorLeft = ConstraintSet.START;
        int margin = 0;
        int imgSpace = helper.margin;
        int anchorId = 0;
        for (UrlImageView view : views) {
            view.setSize(side, height);
            int imgId = view.getId();

            linkVertical(imgId, anchorTop, imgSpace, constraints);

            constraints.constrainWidth(imgId, side);
            constraints.constrainHeight(imgId, height);
            constraints.connect(imgId, ConstraintSet.START, anchorId, anchorLeft, margin);
            margin = helper.helper.imageSpaceX;
            anchorLeft = ConstraintSet.END;
            anchorId = imgId;
        }

        // The next row goes below the last view of this one, spaced by imageSpaceY.
        helper.setAnchor(anchorId)
                .setMargin(helper.helper.imageSpaceY);
    }

    /**
     * Sets only width and height, leaving connections alone, for the resize path.
     */
    protected void layoutGroup(ConstraintSet constraints, CellLayoutConfig.ColumnSizes spacing, UrlImageView... views) {
        int side = spacing.getSize(views.length, true);
        int height = spacing.getSize(views.length, false);

        for(UrlImageView imgv: views) {
            imgv.setSize(side, height);
            constraints.constrainWidth(imgv.getId(), side);
            constraints.constrainHeight(imgv.getId(), height);
        }
    }

    /**
     * The view is added to the cell before any ConstraintSet refers to its id.
     */
    protected UrlImageView createImageView () {
        final UrlImageView imgView = new UrlImageView(getContext());
        imgView.setId(newViewId());
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.config = glideConfig;
        imgView.setOnClickListener(imageClickListener);
        addView(imgView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every image view gets the same transition name.
            imgView.setTransitionName("cell-imgv");
        }

        return imgView;
    }

    /**
     * 从views中移除位置不小于showCount的图像视图，并将其从cell中删除
     */
    protected void removeImageViews(ArrayList<UrlImageView> views, int showCount) {
        int removeCount = views.size() - showCount;
        if (removeCount <= 0) {
            return;
        }

        List<UrlImageView> sub = views.subList(showCount, showCount+removeCount);
        for(UrlImageView view: sub) {
            removeView(view);
        }
        sub.clear();
    }

    /**
     * Null infos count as zero. The list is trimmed or grown to the info count, then rows are laid
     * out from the top: 1 and 2 images make one row, 3 make a row of one over a row of two, and
     * for 4 or more the first row takes count % 3 images (3 when that is zero) and the rest go in
     * rows of three. Example: 5 gives rows of 2 and 3, and 7 gives 1, 3 and 3.
     */
    protected CellLayoutHelper prepareImages(ArrayList<UrlImageView> arr, List<UrlImgInfo> infos) {
        int infoCount = infos != null?infos.size():0;
        removeImageViews(arr, infoCount);
        while (arr.size() < infoCount) {
            arr.add(createImageView());
        }

        CellLayoutHelper helper = new CellLayoutHelper(R.id.portrait_btn, 0);
        switch (imageViews.size()) {
            case 0:
                break;
            case 1: {
                layoutRow(helper, getImageView(0));
            }
            break;
            case 2: {
                layoutRow(helper, getImageView(0), getImageView(1));
            }
            break;
            case 3: {
                layoutRow(helper, getImageView(0));
                layoutRow(helper, getImageView(1), getImageView(2));
            }
            break;
            default: {
                final int rowCount = 3;
                int count = imageViews.size();
                int ind = count%rowCount;
                layoutRow(helper, getImageViews(0, ind == 0? rowCount:ind));
                for(int i = (ind == 0 ? rowCount:ind); i < count; i += rowCount) {
                    layoutRow(helper, getImageViews(i, rowCount));
                }
            }
        }

        return helper;
    }

    /**
     * Uses the same row grouping as prepareImages, so each image keeps the size for its row
     * length; an attached video is resized from its own imageInfo.
     */
    protected void applyLayout(ConstraintSet constraints) {
        CellLayoutConfig.ColumnSizes spacing = getPrivateSpacing();
        switch (imageViews.size()) {
            case 0:
                break;
            case 1: {
                layoutGroup(constraints, spacing, getImageView(0));
            }
            break;
            case 2: {
                layoutGroup(constraints, spacing, getImageView(0), getImageView(1));
            }
            break;
            case 3: {
                layoutGroup(constraints, spacing, getImageView(0));
                layoutGroup(constraints, spacing, getImageView(1), getImageView(2));
            }
            break;
            default: {
                final int rowCount = 3;
                int count = imageViews.size();
                int ind = count%rowCount;
                layoutGroup(constraints, spacing, getImageViews(0, ind == 0? rowCount:ind));
                for(int i = (ind == 0 ? rowCount:ind); i < count; i += rowCount) {
                    layoutGroup(constraints, spacing, getImageViews(i, rowCount));
                }
            }
        }

        if (videoView != null && videoView.getParent() != null) {
            UrlImgInfo imgInfo = videoView.imageInfo;
            Point size = this.getPrivateSpacing().getCellSize(imgInfo.width, imgInfo.height);
            constraints.constrainWidth(videoView.getId(), size.x);
            constraints.constrainHeight(videoView.getId(), size.y);
        }
    }

    /**
     * Expects infos to hold at least views.size() entries, as prepareImages makes them equal; with
     * no images the loop never reads infos.
     */
    protected void bindImages(ArrayList<UrlImageView> views, List<UrlImgInfo> infos, List<UrlImgInfo> gifInfos) {
        for (int i = 0; i < views.size(); ++i) {
            UrlImageView view = views.get(i);
            UrlImgInfo imgInfo = infos.get(i);
            view.tag = imgInfo;
            // The index read back by imageClickListener.
            view.flag = i;
            view.setStringUrl(imgInfo.stringUrl);
            view.setShowGifTip(isGifAt(gifInfos, i));
        }
    }

    /**
     * The gif list is read by the same index; a null or shorter list means no gif tip.
     */
    private boolean isGifAt(List<UrlImgInfo> infos, int index) {
        if (infos == null || index >= infos.size()) {
            return false;
        }

        return infos.get(index).isGif();
    }

    /**
     * Non-empty text spans the parent less textSpaceX on each side, sits below the current anchor
     * and becomes the new anchor. Empty text is parked below portrait_btn and the anchor stays on
     * the media, so the anchorId view follows the media directly.
     */
    protected void bindContent (CharSequence contentText, CellLayoutHelper helper) {
        ConstraintSet constraints = helper.constraints;
        TextView contentTV = getContentTextview();
        contentTV.setText(contentText);
        if (!TextUtils.isEmpty(contentText)) {
            int textId = contentTV.getId();
            constraints.constrainWidth(textId, 0);
            constraints.constrainHeight(textId, ConstraintSet.WRAP_CONTENT);

            linkHorizontal(textId, ConstraintSet.PARENT_ID, helper.helper.textSpaceX, constraints);
            linkVertical(textId, helper.anchor, helper.helper.textSpaceY, constraints);
            helper.setAnchor(textId);
        } else {
            linkVertical(contentTV.getId(), R.id.portrait_btn, 0, constraints);
        }

        UrlSpanHighlighter.highlight(contentTV);
    }

    /**
     * Releases any video first, so a cell never shows images and a video together; the sizes, then
     * the links, then the text are set before the single apply at the end.
     */
    public void setImages(List<UrlImgInfo> images, List<UrlImgInfo> gifInfos, CharSequence txt) {
        releaseVideo();
        hasImages = images != null && images.size() > 0;
        CellLayoutHelper helper = prepareImages(imageViews, images);
        bindImages(imageViews, images, gifInfos);
        bindContent(txt, helper);

        //放在其他约束之后，决定内容区约束基线
        linkVertical(anchorId, helper.anchor, helper.helper.textSpaceY, helper.constraints);
        helper.apply();
    }

    /**
     * Null when no video is bound; releaseVideo drops it so the next getVideoView inflates a fresh
     * one.
     */
    private CellVideoView videoView;

    /**
     * 获取视频视图，不存在时创建，并保证其已加入cell
     */
    protected CellVideoView getVideoView () {
        if (this.videoView == null) {
            // The glide config and the full-screen listener are set only at creation and stay with
            // the view across re-adds.
            videoView = CellVideoView.inflate(LayoutInflater.from(getContext()), this);
            videoView.setId(newViewId());
            videoView.setImageRes(this.glideConfig);
            videoView.setFullScreenBtnClickListener(v -> onFullScreenClick(v));
        }

        // Adds the view only when it has no parent, so repeated calls never add it twice.
        if (videoView.getParent() == null) {
            addView(videoView);
        }

        videoView.state = videoPosition;
        return videoView;
    }

    private void onFullScreenClick(View v) {
        if (this.delegate == null) {
            return;
        }
        // Reaches onVideoCoverLoaded with 0 and null, which DelegateWrapper forwards as
        // onCellClick on the action listener.
        this.delegate.onVideoCoverLoaded(this, userInfo, 0, null);
    }

    protected void releaseVideo(){
        if (videoView != null) {
            // State is reset before the view leaves the cell.
            videoView.resetState();
            if (videoView.getParent() != null) {
                removeView(videoView);
            }
            videoView = null;
        }
    }


    /**
     * Starts below portrait_btn with margin 0. When both arguments are null the video is released
     * and the unchanged helper is returned; otherwise the size comes from imgInfo's width and
     * height through getCellSize, and since both sides are joined to the parent a fixed width
     * leaves the video centred.
     */
    protected CellLayoutHelper prepareVideo(UrlImgInfo imgInfo, PlaybackTracker playInfo) {
        CellLayoutHelper helper = new CellLayoutHelper(R.id.portrait_btn, 0);

        if (imgInfo == null && playInfo == null) {
            releaseVideo();
            return helper;
        }

        CellVideoView videoView = getVideoView();
        ConstraintSet constraints = helper.constraints;
        int videoId = videoView.getId();
        linkHorizontal(videoId, ConstraintSet.PARENT_ID, 0, constraints);
        linkVertical(videoId, helper.anchor, helper.margin, constraints);

        Point size = helper.spacing.getCellSize(imgInfo.width, imgInfo.height);
        constraints.constrainWidth(videoId, size.x);
        constraints.constrainHeight(videoId, size.y);
        helper.setAnchor(videoId);

        return helper;
    }

    public void setVideo(UrlImgInfo imgInfo, PlaybackTracker playInfo, PlaybackTracker.OwnerHolder videoOwner, CharSequence txt) {
        // Counts as media only when both infos are present; all image views are removed whatever
        // the arguments.
        this.hasImages = imgInfo != null && playInfo != null;
        removeImageViews(imageViews, 0);
        CellLayoutHelper helper = prepareVideo(imgInfo, playInfo);

        // videoView is null here when prepareVideo released it, so bind is skipped.
        if (videoView != null) {
            videoView.bind(imgInfo, playInfo, videoOwner);
        }

        bindContent(txt, helper);

        linkVertical(anchorId, helper.anchor, helper.helper.textSpaceY, helper.constraints);
        helper.apply();
    }

    /**
     * cell包含视频视图且正在播放，或允许全屏播放且处于全屏模式时返回true
     */
    @Override
    public boolean checkPlayable(boolean fullscreenPlayable) {
        return videoView != null && (videoView.isPlaying() || (fullscreenPlayable && videoView.isFullScreenMode()));
    }

    /**
     * nonSelected为true时重置视频状态，否则通知视频视图被选中
     */
    @Override
    public void setSelectedState(boolean nonSelected) {
        if (videoView != null) {
            if (nonSelected) {
                videoView.resetState();
            } else {
                videoView.onSelected();
            }
        }
    }

    /**
     * Forwards most events to the strongly held delegate; onImageClick, onUserClick and
     * onVideoCoverLoaded go to the weakly held CellActionListener instead and are dropped when it
     * was null or has been collected.
     */
    private static class DelegateWrapper<T> implements CellEventListener<T> {
        private CellEventListener<T> delegate;
        /**
         * Weak, so this wrapper does not keep the action listener alive.
         */
        private WeakReference<CellActionListener<T>> listenerRef;

        DelegateWrapper(CellEventListener<T> delegate, CellActionListener<T> actionListener) {
            this.delegate = delegate;
            this.listenerRef = new WeakReference<>(actionListener);
        }

        @Override
        public void onPostClick(UIPostCell cell, T t) {
            this.delegate.onPostClick(cell, t);
        }

        @Override
        public void onImageClick(UIPostCell cell, T t, List imageViews, int clickIndex) {
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onCellImageClick(cell, t, imageViews, clickIndex);
            }
        }

        @Override
        public void onShareClick(UIPostCell cell, T t) {
            this.delegate.onShareClick(cell, t);
        }

        @Override
        public void onLikeClick(UIPostCell cell, T t) {
            this.delegate.onLikeClick(cell, t);
        }

        @Override
        public void onCommentClick(UIPostCell cell, T t) {
            this.delegate.onCommentClick(cell, t);
        }

        @Override
        public void onAvatarClick(UIPostCell cell, T t) {
            this.delegate.onAvatarClick(cell, t);
        }

        @Override
        public void onUserClick(UIPostCell cell, T t) {
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onCellClick(cell, t);
            }
        }

        @Override
        public void onTimeClick(UIPostCell cell, long shareUid) {
            this.delegate.onTimeClick(cell, shareUid);
        }

        @Override
        public void onQuoteClick(UIPostCell cell, QuoteInfo quote) {
            this.delegate.onQuoteClick(cell, quote);
        }

        @Override
        public void onVideoCoverLoaded(UIPostCell cell, T t, long uid, Bitmap avatar) {
            // Maps to onCellClick, dropping uid and avatar.
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onCellClick(cell, t);
            }
        }

        @Override
        public void onMoreClick(UIPostCell cell, T t) {
            this.delegate.onMoreClick(cell, t);
        }

        @Override
        public void onViewClick(UIPostCell cell, View view, T t) {
            this.delegate.onViewClick(cell, view, t);
        }
    }
}
