/*
 * Image view that loads a remote picture through Glide from a short or full URL and falls back to
 * placeholders. Each load records both URLs and the request options; the first Glide target is
 * kept and reused. Detaching from the window clears that target, and attaching loads the stored
 * short URL again. Glide callbacks are matched against the current full URL, and the outcome is
 * posted to a weakly held ErrorListener. Until an image is set, onDraw paints the config
 * background, and a GIF badge can be drawn in the bottom-right corner.
 */
package com.welretra.radella.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.util.AppUrlUtils;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;

public class UrlImageView extends AppCompatImageView implements RequestListener {
    private WeakReference<ErrorListener> delegate;
    /**
     * Initialized after the superclass constructor returns, so it reflects any drawable set during
     * construction; the two setter overrides keep it current afterwards.
     */
    boolean hasImage = getDrawable() != null;
    private boolean disablePlaceHolder = false;

    /**
     * Must be set before a load, because loadUrl reads its request manager and placeholder;
     * onAttachedToWindow reloads only when it has a request manager.
     */
    public UrlImageConfig config = null;

    /**
     * fullStringUrl is what Glide loads and what callback models are compared with;
     * shortRequestUrl is the caller's string, reused on reattach.
     */
    private String fullStringUrl = "";
    private String shortRequestUrl = "";

    private int requestWidth = 0;
    private int requestHeight = 0;

    private boolean hasOptions = false;

    private RequestOptions requestOptions;
    private ViewTarget target = null;

    public Object tag;
    public int flag;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        hasImage = drawable != null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        hasImage = bitmap != null;
        super.setImageBitmap(bitmap);
    }

    public void setDisablePlaceHolder(boolean disable) {
        disablePlaceHolder = disable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fallback background is drawn only while no image is set, after super.onDraw; the GIF
        // badge is drawn last, over everything.
        if (!disablePlaceHolder && !hasImage) {
            if (config != null && config.background != null) {
                config.background.draw(canvas, getWidth(), getHeight());
            }
        }
        if(showGifTip){
            drawGifTip(canvas);
        }
    }

    public String getFullStringUrl() {
        return fullStringUrl;
    }

    public String getShortRequestUrl() {
        return shortRequestUrl;
    }

    public void setSize(int width, int height) {
        this.requestWidth = width;
        this.requestHeight = height;
    }

    /**
     * Returns true only if the options gave something to show: a non-null placeholder drawable, else a
     * non-zero placeholder resource. Null options return false, so the caller falls back to the config
     * placeholder.
     */
    private boolean applyPlaceholder(RequestOptions options) {
        if (options == null)
            return false;

        Drawable holderDrawable = options.getPlaceholderDrawable();
        if (holderDrawable != null) {
            setImageDrawable(holderDrawable);
            return true;
        } else {
            if (options.getPlaceholderId() != 0) {
                setImageResource(options.getPlaceholderId());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing cancels the pending request and releases its resource; dropping the target
        // makes the next load create a new one with into(this).
        if (target != null && config != null && config.requestManager != null) {
            config.requestManager.clear(target);
            target = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (config != null && config.requestManager != null) {
            // Reloads the stored short URL and options, so a view that is detached and attached
            // again shows its picture once more; an empty short URL only reapplies a placeholder.
            loadUrl(shortRequestUrl, requestOptions);
        }
    }

    private void loadUrl(String stringUrl, RequestOptions options) {
        hasOptions = options != null;
        requestOptions = options;

        if (TextUtils.isEmpty(stringUrl)) {
            fullStringUrl = "";
            shortRequestUrl = "";
            // An options-level placeholder wins; otherwise the config placeholder is applied,
            // which clears the image when the config has none.
            if(!applyPlaceholder(options)) {
                config.applyPlaceholderTo(this);
            }
        } else {
            shortRequestUrl = stringUrl;
            // Strings that begin with http are used as they are, and others go through
            // AppUrlUtils.resolveUrl; both the short and the resolved forms are kept.
            fullStringUrl = stringUrl.startsWith("http") ? stringUrl : AppUrlUtils.resolveUrl(stringUrl);

            RequestBuilder request = config.requestManager.load(fullStringUrl);
            if (options != null) {
                request.apply(options);
            }
            // The first load creates the view target and keeps it; later loads reuse it, so Glide
            // replaces the previous request on this view.
            if (target == null) {
                target = request.listener(this).into(this);
            } else {
                request.listener(this).into(target);
            }
        }
    }

    public void setStringUrl(String stringUrl) {
        loadUrl(stringUrl, null);
    }

    /**
     * A null placeholder sends no options, so an empty URL then shows the config placeholder; a
     * zero resource id below works the same way.
     */
    public void loadUrlWithDrawable(String stringUrl, Drawable placeholder) {
        RequestOptions options = null;
        if (null != placeholder) {
            options = new RequestOptions().placeholder(placeholder);
        }
        loadUrl(stringUrl, options);
    }

    public void loadUrlWithResId(String stringUrl, @DrawableRes int placeholderResId) {
        RequestOptions options = null;
        if (0 != placeholderResId) {
            options = new RequestOptions().placeholder(placeholderResId);
        }
        loadUrl(stringUrl, options);
    }

    private boolean isSameUrl(Object model) {
        // Glide was given fullStringUrl as its model, so a callback for an older URL fails this
        // check once the view has moved on.
        return fullStringUrl.equals(model);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning true tells Glide the listener handled the failure, so the target skips its own
        // failure handling. That happens for results of an older URL and for any failure when the
        // load had options. Only a failure for the current URL is reported.
        boolean isSameModel = isSameUrl(model);
        if (isSameModel) {
            notifyError(e, fullStringUrl, shortRequestUrl);
        }
        return isSameModel == false || hasOptions;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // A ready result for the current URL is also reported through notifyError, with a null
        // exception; stale results return true so Glide does not set them on the view.
        boolean isSameModel = isSameUrl(model);
        if (isSameModel) {
            notifyError(null, fullStringUrl, shortRequestUrl);
        }
        return isSameModel == false;
    }

    public void setDelegate(ErrorListener listener) {
        delegate = new WeakReference<>(listener);
    }

    /**
     * The listener is read from the weak reference once and captured, so it stays reachable until
     * the posted call runs on the view's thread.
     */
    protected void notifyError(final Exception e, final String fullUrl, final String shortUrl) {
        if (delegate != null && delegate.get() != null) {
            final ErrorListener listener = delegate.get();
            post(() -> dispatchError(listener, e, fullUrl, shortUrl));
        }
    }

    private static void dispatchError(ErrorListener listener, Exception e, String fullUrl, String shortUrl) {
        listener.onError(e, fullUrl, shortUrl);
    }

    public static class UrlImageConfig {
        public RequestManager requestManager;
        protected Placeholder placeholder;
        public Background background;

        private void applyPlaceholderTo(UrlImageView imageView) {
            if (placeholder != null) {
                placeholder.applyTo(imageView);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        /**
         * Every factory runs this: animations are turned off by default for this manager, and the
         * background centers the default resource. placeholder stays null, so an empty URL with no
         * options clears the image.
         */
        private void initDefaults(Context context) {
            requestManager.applyDefaultRequestOptions(new RequestOptions().dontAnimate());
            background = new Background.FitCenterBackground().setPlaceholderResource(context, R.mipmap.default_welretra);
        }

        public static UrlImageConfig createForFragment(Fragment fragment) {
            UrlImageConfig config = new UrlImageConfig();
            config.requestManager = GlideApp.with(fragment);
            config.initDefaults(fragment.getContext());
            return config;
        }

        public static UrlImageConfig createForContext(Context context) {
            UrlImageConfig config = new UrlImageConfig();
            config.requestManager = GlideApp.with(context);
            config.initDefaults(context);
            return config;
        }

        public static UrlImageConfig createForActivity(Activity activity) {
            UrlImageConfig config = new UrlImageConfig();
            config.requestManager = GlideApp.with(activity);
            config.initDefaults(activity);
            return config;
        }
    }

    public interface ErrorListener {
        void onError(@Nullable Exception e, String fullUrl, String shortUrl);
    }

    //show gif-tip on right-bottom
    private boolean showGifTip = false;
    private Paint gifTextPaint = null;
    private int gifTextY;
    private int gifTextX;
    private int gifTextColor;
    private int gifBgColor;
    private int gifTextAreaWidth;
    private int gifTextAreaHeight;

    public void setShowGifTip(boolean show){
        showGifTip = show;
    }

    /**
     * Built lazily on first draw. It also fills in the colors, area size and text offsets that
     * drawGifTip reads, so those fields hold valid values only after this call.
     */
    private Paint getGifTextPaint() {
        if (gifTextPaint != null) {
            return gifTextPaint;
        }
        Resources res = getResources();
        gifTextColor = res.getColor(R.color.gif_txt_clr);
        gifBgColor = res.getColor(R.color.gif_txt_bg);
        gifTextAreaWidth = res.getDimensionPixelSize(R.dimen.gif_txt_w);
        gifTextAreaHeight = res.getDimensionPixelSize(R.dimen.gif_txt_h);
        gifTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gifTextPaint.setTextAlign(Paint.Align.LEFT);
        float textSize = res.getDimensionPixelSize(R.dimen.gif_txt_size);
        gifTextPaint.setTextSize(textSize);
        Rect bound = new Rect();
        gifTextPaint.getTextBounds("GIF", 0, 3, bound);
        Paint.FontMetricsInt fm = gifTextPaint.getFontMetricsInt();
        // Baseline that centers the text vertically: with area height 40, fm.top -30 and fm.bottom
        // 8, (40 - 8 - 30) / 2 = 1, and 1 + 30 = 31.
        gifTextY = (gifTextAreaHeight - fm.bottom + fm.top) / 2 - fm.top;
        // Horizontal offset that centers the measured GIF text: a 60 px area and 30 px of text
        // give 15.
        gifTextX = (gifTextAreaWidth - bound.width()) / 2;
        return gifTextPaint;
    }

    private void drawGifTip(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Paint paint = getGifTextPaint();

        paint.setColor(gifBgColor);
        // Filled box the size of the text area, anchored to the view's bottom-right corner; the
        // text is drawn inside it at the precomputed offsets.
        canvas.drawRect(width - gifTextAreaWidth, height - gifTextAreaHeight, width, height, paint);

        paint.setColor(gifTextColor);
        canvas.drawText("GIF",
                width - gifTextAreaWidth + gifTextX,
                height - gifTextAreaHeight + gifTextY, paint);
    }
}
