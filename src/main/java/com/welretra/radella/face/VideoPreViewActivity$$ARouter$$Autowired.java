/*
 * Fills VideoPreViewActivity's public fields from its launch intent when ARouter injects it: the
 * video path, the output path, the parcelable MusicInfo and the music cut start time.
 */
package com.welretra.radella.face;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.sytavik.welretra.protocol.model.MusicInfo;

public class VideoPreViewActivity$$ARouter$$Autowired implements com.alibaba.android.arouter.facade.template.ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
        VideoPreViewActivity substitute = (VideoPreViewActivity)target;
        substitute.videoPath = substitute.getIntent().getStringExtra("video_path");
        substitute.outputVideoPath = substitute.getIntent().getStringExtra("outputVideoPath");
        substitute.musicInfo = (MusicInfo) substitute.getIntent().getParcelableExtra("musicInfo");
        // The field's current value is the default, so startCutPositionTime keeps its existing
        // value, 0 before any assignment, when the extra is absent.
        substitute.startCutPositionTime = substitute.getIntent().getIntExtra("startCutPositionTime",
                substitute.startCutPositionTime);
    }
}
