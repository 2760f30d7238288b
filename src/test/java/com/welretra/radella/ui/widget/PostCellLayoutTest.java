/*
 * Builds a themed post cell from cell_post_with_follow, binds one 720x1280 item first as an image
 * and then as a video, and reads back the layout params of the split_h_line row. The test passes
 * only if both bindings anchor that row to content_view with the same top margin as
 * post_cell_text_space_y.
 */
package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.silkroadpk.meelan.R;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.widget.UrlImageView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A cell's layout: the counters sit the same gap below the text, under images or a video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostCellLayoutTest {

    private static int gapBelowText(boolean video) {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set before inflating so that the cell's styled attributes resolve from
        // AppTheme and not from the bare Application's default theme.
        app.setTheme(R.style.AppTheme);
        UIPostCell<?> cell = (UIPostCell<?>) UIPostCell.createHolder(LayoutInflater.from(app), new FrameLayout(app),
                R.layout.cell_post_with_follow).itemView;
        cell.setGlideRes(UrlImageView.UrlImageConfig.createForContext(app));
        UrlImgInfo media = new UrlImgInfo();
        // Both cases use the same portrait size, so the media kind is the only thing that differs
        // between the two measurements.
        media.width = 720;
        media.height = 1280;
        if (video) {
            cell.setVideo(media, null, null, "some text");
        } else {
            cell.setImages(Collections.singletonList(media), null, "some text");
        }
        ConstraintLayout.LayoutParams counters = (ConstraintLayout.LayoutParams) cell.findViewById(R.id.split_h_line).getLayoutParams();
        // The anchor is checked as well as the margin, so the margin that is returned is known to
        // be measured from the text and not from another view.
        assertEquals(R.id.content_view, counters.topToBottom);
        return counters.topMargin;
    }

    @Test
    public void theCountersSitTheTextGapBelowTheTextOfImagesOrAVideo() {
        // getDimensionPixelOffset truncates the dimension to whole pixels, giving an int in the
        // same unit as LayoutParams.topMargin.
        int gap = RuntimeEnvironment.getApplication().getResources().getDimensionPixelOffset(R.dimen.post_cell_text_space_y);
        assertEquals(gap, gapBelowText(false));
        assertEquals(gap, gapBelowText(true));
    }
}
