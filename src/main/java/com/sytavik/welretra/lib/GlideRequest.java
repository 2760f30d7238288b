package com.sytavik.welretra.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed request builder. Named methods keep GlideRequest as the return type through chained calls.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestBuilder a(com.bumptech.glide.f.d_2 thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    public RequestBuilder a(RequestOptions requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public RequestBuilder a(TransitionOptions transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    public RequestBuilder a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public RequestBuilder a(Object model) {
        return load(model);
    }

    @Override
    public RequestBuilder a(String url) {
        return load(url);
    }

    @Override
    public RequestBuilder b() {
        return cloneRequest();
    }

    @Override
    public RequestBuilder b(com.bumptech.glide.f.d_2 thumbnailBuilder) {
        return thumbnailBuilder(thumbnailBuilder);
    }

    /**
     * Clones go through cloneRequest, so they keep the GlideRequest type.
     */
    @Override
    public Object clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so only classes in this package, such as GlideRequests.as, can create one.
     */
    GlideRequest(Glide glide,
                 RequestManager requestManager,
                 Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        // If a() already yields GlideOptions, chain onto it. Otherwise copy b into a new
        // GlideOptions first so earlier settings carry over, then store the result back in b. The
        // setters below follow the same pattern.
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).placeholder(drawable);
        } else {
            b = new GlideOptions().apply(b).placeholder(drawable);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholderId(int resourceId) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).placeholderId(resourceId);
        } else {
            b = new GlideOptions().apply(b).placeholderId(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> errorId(int resourceId) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).errorId(resourceId);
        } else {
            b = new GlideOptions().apply(b).errorId(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> timeout(int timeout) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).timeout(timeout);
        } else {
            b = new GlideOptions().apply(b).timeout(timeout);
        }
        return this;
    }

    public GlideRequest<TranscodeType> format(DecodeFormat format) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).format(format);
        } else {
            b = new GlideOptions().apply(b).format(format);
        }
        return this;
    }

    /**
     * Named methods call super, so the short-named overrides above can forward here without
     * looping.
     */
    public GlideRequest<TranscodeType> apply(RequestOptions requestOptions) {
        // The cast holds only when the base method returns this builder or one of the same class.
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequest<TranscodeType> transition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequest<TranscodeType> thumbnail(
            com.bumptech.glide.f.d_2<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.a(thumbnailRequest);
    }

    public GlideRequest<TranscodeType> thumbnailBuilder(
            com.bumptech.glide.f.d_2<TranscodeType> thumbnailBuilder) {
        return (GlideRequest<TranscodeType>) super.b(thumbnailBuilder);
    }

    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    public GlideRequest<TranscodeType> load(String url) {
        return (GlideRequest<TranscodeType>) super.a(url);
    }

    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }

    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.b();
    }
}
