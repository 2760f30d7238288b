package com.sytavik.welretra.lib;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideLib extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setLogLevel(6);
        // Defaults for every request: RGB_565 decoding, plus dontAnimate.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)//Android中Bitmap有四种颜色样式, 其中我们最常用的就是ARGB_8888,而RGB_565则在某些特定场效果较好,并且显示效果几乎看不出来;
                .dontAnimate();
        // Requests start from these options unless they override them.
        builder.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Disable manifest parsing.
        return false;
    }
}
