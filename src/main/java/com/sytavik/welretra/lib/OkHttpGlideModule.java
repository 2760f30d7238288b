package com.sytavik.welretra.lib;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

public final class OkHttpGlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // GlideUrl models are paired with InputStream data through a new OkHttpUrlLoader.Factory,
        // in place of Glide's own URL loader.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }
}
