/*
 * Wraps Glide's RequestOptions so that each setter returns GlideOptions, keeping a chain of option
 * calls in this type. Each method passes its arguments to the matching super method and casts the
 * result, and the casts hold as long as the base setters return this object or a copy of it.
 * GlideRequests.setRequestOptions turns any plain RequestOptions it is given into this type
 * through apply.
 */
package com.sytavik.welretra.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed options. Each named method overrides the inherited one and returns GlideOptions, so
 * chained calls keep this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Narrowed to GlideOptions and routed through cloneOptions, so a copied set of options keeps
     * this type and its setters.
     */
    @Override
    public GlideOptions clone() {
        return cloneOptions();
    }

    /**
     * Named methods call super, not this, which would recurse endlessly.
     */
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    public final GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    /**
     * Takes a resource id and passes it to the base int overload of placeholder, under a name kept
     * apart from the Drawable form.
     */
    public final GlideOptions placeholderId(int id) {
        return (GlideOptions) super.placeholder(id);
    }

    /**
     * Likewise hands the resource id to the base int overload of error.
     */
    public final GlideOptions errorId(int id) {
        return (GlideOptions) super.error(id);
    }

    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions timeout(int value) {
        return (GlideOptions) super.timeout(value);
    }

    public final GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    /**
     * The copy comes from the base clone, and the cast to GlideOptions holds as long as that copy
     * keeps the runtime class of this object.
     */
    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.clone();
    }

    /**
     * The generic signature ties the value type to the option type.
     */
    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions decode(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    public final GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    public final GlideOptions downsample(DownsampleStrategy downsampler) {
        return (GlideOptions) super.downsample(downsampler);
    }

    /**
     * fitCenter, centerCrop, optionalCenterCrop, centerInside and circleCrop each choose a bitmap
     * transformation in the base class and add nothing here.
     */
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    public final GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    /**
     * Merges the settings of other into these options through the base apply; GlideRequests uses
     * this on a new GlideOptions to copy plain options into this type.
     */
    public final GlideOptions apply(RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }

    public final GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * lock and autoClone also only pass through, and their casts assume the base returns this
     * object from both.
     */
    public final GlideOptions lock() {
        return (GlideOptions) super.lock();
    }
}
