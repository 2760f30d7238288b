/*
 * Request manager that hands out GlideRequest builders instead of plain ones. The base builds each
 * request through the overridden as(Class), so asBitmap, asGif, asDrawable, asFile and load can
 * cast what the base returns, and setRequestOptions wraps any plain options in GlideOptions before
 * storing them.
 */
package com.sytavik.welretra.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide,
                         Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode,
                         Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            Class<ResourceType> resourceType) {
        // Each builder gets this manager's Glide instance and context, with this manager as its
        // owner and resourceType as the transcode class.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    /**
     * Merges options into this manager's defaults through applyDefaultRequestOptions and returns
     * the manager typed as GlideRequests.
     */
    public GlideRequests setOptions(RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    public GlideRequest<Bitmap> asBitmap() {
        // These casts hold only if the base method builds through the overridden as(Class), which
        // returns a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    public GlideRequest<Drawable> load(Integer integer) {
        return (GlideRequest<Drawable>) super.load(integer);
    }

    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that are already GlideOptions are stored as given, and others are copied into a
        // new GlideOptions through apply, so the stored options are always GlideOptions.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }
}
