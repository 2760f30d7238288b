/*
 * Builds a three-column grid of video display names from one MediaStore query made when the view
 * is created, keeping each row's file path and duration in lists read by grid position. A tap ends
 * the host Activity with RESULT_OK and those two values as extras.
 */
package com.welretra.radella.im.chat.assist;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos (MediaStore), newest first; picking one returns its "path" and "dur"
 * (milliseconds) to the hosting page.
 */
public class ImageGridFragment extends Fragment {
    /**
     * These two lists and the local names list are filled in the same loop, so the grid position
     * of a tapped name picks its path and duration.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(3);
        List<String> names = new ArrayList<>();
        // Try-with-resources closes the cursor afterwards; when query returns null the loop
        // condition stops at once, and the language skips closing a null resource.
        try (Cursor c = inflater.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
                durations.add(c.getLong(1));
                names.add(c.getString(2));
            }
        }
        grid.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", paths.get(position))
                    .putExtra("dur", durations.get(position)));
            activity.finish();
        });
        return grid;
    }
}
