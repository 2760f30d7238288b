package com.sytavik.welretra.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.b.i;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed options. Each inherited short-named method forwards to a named method that returns
 * GlideOptions, so chained calls keep this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public RequestOptions a(float sizeMultiplier) {
        // Each override hands off to its named counterpart below. Renaming either side breaks the
        // pairing.
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int id) {
        return placeholderId(id);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return override(width, height);
    }

    @Override
    public RequestOptions a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public RequestOptions a(RequestOptions other) {
        return apply(other);
    }

    @Override
    public RequestOptions a(h_2 priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(DecodeFormat format) {
        return format(format);
    }

    @Override
    public RequestOptions a(k downsampler) {
        return decodeDownsample(downsampler);
    }

    @Override
    public RequestOptions a(h option, Object value) {
        return set(option, value);
    }

    @Override
    public RequestOptions a(l transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions b() {
        return cloneOptions();
    }

    @Override
    public RequestOptions b(int id) {
        return errorId(id);
    }

    @Override
    public RequestOptions b(i strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions b(g strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions b(Class clazz) {
        return decode(clazz);
    }

    @Override
    public RequestOptions b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public RequestOptions c(int value) {
        return timeout(value);
    }

    /**
     * Cloning goes through cloneOptions, so a clone is still a GlideOptions.
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    @Override
    public RequestOptions e() {
        return dontAnimate();
    }

    @Override
    public RequestOptions f() {
        return fitCenter();
    }

    @Override
    public RequestOptions g() {
        return centerCrop();
    }

    @Override
    public RequestOptions h() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions i() {
        return centerInside();
    }

    @Override
    public RequestOptions j() {
        return circleCrop();
    }

    @Override
    public RequestOptions k() {
        return dontTransform();
    }

    @Override
    public RequestOptions l() {
        return autoClone();
    }

    @Override
    public RequestOptions m() {
        return lock();
    }

    /**
     * Named methods call super, not this. A call to this.a would dispatch to the override above
     * and recurse endlessly.
     */
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        // The cast holds only when the base method returns this object or a copy of the same
        // class.
        return (GlideOptions) super.a(sizeMultiplier);
    }

    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.a(skip);
    }

    public final GlideOptions downsample(i strategy) {
        return (GlideOptions) super.b(strategy);
    }

    public final GlideOptions priority(h_2 priority) {
        return (GlideOptions) super.a(priority);
    }

    public final GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    public final GlideOptions placeholderId(int id) {
        return (GlideOptions) super.a(id);
    }

    public final GlideOptions errorId(int id) {
        return (GlideOptions) super.b(id);
    }

    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    public final GlideOptions timeout(int value) {
        return (GlideOptions) super.c(value);
    }

    public final GlideOptions diskCacheStrategy(g strategy) {
        return (GlideOptions) super.b(strategy);
    }

    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.b();
    }

    /**
     * The generic signature ties the value type to the option type, which the raw a(h, Object)
     * override does not.
     */
    public final <T> GlideOptions set(h<T> option, T value) {
        return (GlideOptions) super.a(option, value);
    }

    public final GlideOptions decode(Class<?> clazz) {
        return (GlideOptions) super.b(clazz);
    }

    public final GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.a(format);
    }

    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.e();
    }

    public final GlideOptions decodeDownsample(k downsampler) {
        return (GlideOptions) super.a(downsampler);
    }

    public final GlideOptions fitCenter() {
        return (GlideOptions) super.f();
    }

    public final GlideOptions centerCrop() {
        return (GlideOptions) super.g();
    }

    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.h();
    }

    public final GlideOptions centerInside() {
        return (GlideOptions) super.i();
    }

    public final GlideOptions circleCrop() {
        return (GlideOptions) super.j();
    }

    public final GlideOptions transform(l<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    public final GlideOptions dontTransform() {
        return (GlideOptions) super.k();
    }

    public final GlideOptions apply(RequestOptions other) {
        return (GlideOptions) super.a(other);
    }

    public final GlideOptions autoClone() {
        return (GlideOptions) super.l();
    }

    public final GlideOptions lock() {
        return (GlideOptions) super.m();
    }
}
