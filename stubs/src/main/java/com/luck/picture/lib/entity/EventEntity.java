/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: an event of the picker's bus (what: PictureConfig flag).
 */
package com.luck.picture.lib.entity;

import java.util.ArrayList;
import java.util.List;

public class EventEntity {
    public int what;
    public int position;
    public List<LocalMedia> medias = new ArrayList<>();

    public EventEntity(int what, List<LocalMedia> medias) {
        this.what = what;
        this.medias = medias;
    }
}
