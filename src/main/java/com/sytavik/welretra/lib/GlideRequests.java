package com.sytavik.welretra.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager that hands out GlideRequest builders. Its overrides route base calls to the
 * typed methods.
 */
public class GlideRequests extends RequestManager {
    @Override
    public RequestBuilder a(Class resourceType) {
        return as(resourceType);
    }

    @Override
    public RequestBuilder a(Integer integer) {
        return load(integer);
    }

    @Override
    public RequestBuilder a(String string) {
        return load(string);
    }

    @Override
    public RequestManager b(RequestOptions options) {
        return setOptions(options);
    }

    @Override
    public RequestBuilder f() {
        return asBitmap();
    }

    @Override
    public RequestBuilder g() {
        return asGif();
    }

    @Override
    public RequestBuilder h() {
        return asDrawable();
    }

    @Override
    public RequestBuilder i() {
        return asFile();
    }

    public GlideRequests(Glide glide,
                         h requestTracker,
                         m treeNode,
                         Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> as(
            Class<ResourceType> resourceType) {
        // Typed builders created here are bound to this manager.
        return new GlideRequest<>(a, this, resourceType, b);
    }

    public GlideRequests setOptions(RequestOptions options) {
        return (GlideRequests) super.b(options);
    }

    public GlideRequest<Bitmap> asBitmap() {
        // These casts hold only if the base method builds through the overridden a(Class), which
        // returns a GlideRequest.
        return (GlideRequest<Bitmap>) super.f();
    }

    public GlideRequest<com.bumptech.glide.load.d.e.c_2> asGif() {
        return (GlideRequest<com.bumptech.glide.load.d.e.c_2>) super.g();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.h();
    }

    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.a(string);
    }

    public GlideRequest<Drawable> load(Integer integer) {
        return (GlideRequest<Drawable>) super.a(integer);
    }

    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.i();
    }

    @Override
    protected void a(RequestOptions options) {
        // Options passed on are always GlideOptions. Any other RequestOptions is copied into a new
        // GlideOptions first.
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            super.a(new GlideOptions().apply(options));
        }
    }
}
