/*
 * Request builder whose setters and load calls return GlideRequest, so a chain started from
 * GlideRequests keeps the subtype and its TranscodeType. Options such as placeholder, error,
 * timeout and format go to the base builder, and load records the model to fetch, whether a
 * general object, a string or a resource id. GlideRequests.as builds instances through the
 * package-private constructor, and copies are made through cloneRequest.
 */
package com.sytavik.welretra.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Narrowed to GlideRequest and routed through cloneRequest, so a copied request keeps its
     * transcode type and builder methods.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return cloneRequest();
    }

    /**
     * GlideRequests.as calls this with itself as the request manager and the requested resource
     * class as transcodeClass.
     */
    GlideRequest(Glide glide,
                 RequestManager requestManager,
                 Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        // The builder carries its own options, so each setter hands on to the base one. The
        // setters below follow the same pattern.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * The resource id goes to the base int overload of placeholder, under a name kept apart from
     * the Drawable form.
     */
    public GlideRequest<TranscodeType> placeholderId(int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    public GlideRequest<TranscodeType> errorId(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    public GlideRequest<TranscodeType> timeout(int timeout) {
        return (GlideRequest<TranscodeType>) super.timeout(timeout);
    }

    public GlideRequest<TranscodeType> format(DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * Named methods call super, so each one keeps the GlideRequest type through chained calls.
     */
    public GlideRequest<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Accepts transition options typed for TranscodeType or any supertype of it, so options built
     * for a wider resource type also fit this request.
     */
    public GlideRequest<TranscodeType> transition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * listener replaces any listener already set, while addListener below adds one alongside those
     * set before.
     */
    public GlideRequest<TranscodeType> listener(
            com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequest<TranscodeType> addListener(
            com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Asks for a thumbnail at this fraction of the full size, for example 0.1f for a tenth; the
     * base builder rejects values outside 0 to 1.
     */
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * The three load overloads take a general model, a string such as a URL, and a resource id,
     * and each returns this builder typed.
     */
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> load(String url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
