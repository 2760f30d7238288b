/*
 * Builds the beauty panel in code: a horizontally scrolling row of filter items, then a label and
 * a slider for each entry of R.array.face_beauty_items. A filter tap sends that filter's name to
 * the listener. A slider move goes through notifyChange, which uses the slider's position in the
 * array to pick one listener method. Every callback checks the listener for null when the event
 * happens, so the listener can be set after construction.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

/**
 * The beauty panel: a row of colour filters and one slider for each setting named in
 * R.array.face_beauty_items (smooth, whiten, ruddy, brightness, contrast, sharpen, filter
 * intensity, face style, effect). Changes go to the OnFilterActionListener.
 */
public class FaceBeautifyToolView extends LinearLayout {

    public interface OnFilterActionListener {
        void onSmoothChanged(float value);

        void onFilterChanged(String filename);

        void onWhitenChanged(float value);

        void onRuddyChanged(int value);

        void onBrightnessChanged(float value);

        void onContrastChanged(float value);

        void onSharpenChanged(float value);

        void onStyleChanged(int type);

        void onEffectChanged(int type);

        void onIntensityChanged(float value);
    }

    /**
     * Filter names are shown as item text and passed unchanged to onFilterChanged, one item per
     * name, in this order.
     */
    private static final String[] FILTERS = {"origin", "delta", "electric", "slowlived", "tokyo", "warm"};
    /**
     * The slider index of the filter intensity; notifyChange and setMode both use it, so they
     * address the same slider.
     */
    private static final int INTENSITY = 6;
    /**
     * One slider per label, indexed like the string array; the index alone decides which listener
     * method gets the slider's changes.
     */
    private final SeekBar[] sliders;
    private OnFilterActionListener listener;

    public FaceBeautifyToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout filters = new LinearLayout(context);
        for (final String name : FILTERS) {
            EffectItemView item = new EffectItemView(context);
            item.setItemType(1);
            item.setItemText(name);
            item.setOnClickListener(v -> {
                if (listener != null) listener.onFilterChanged(name);
            });
            filters.addView(item);
        }
        HorizontalScrollView filterRow = new HorizontalScrollView(context);
        filterRow.addView(filters);
        addView(filterRow);
        String[] labels = getResources().getStringArray(R.array.face_beauty_items);
        // The slider count follows the array length, so notifyChange's index cases assume at least
        // nine labels in this order.
        sliders = new SeekBar[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setTextColor(Color.WHITE);
            addView(label);
            final int index = i;
            sliders[i] = new SeekBar(context);
            // Index 7 (face style) steps 0..3 and index 8 (effect) steps 0..5; every other slider
            // runs 0..100, which notifyChange scales to 0..1.
            sliders[i].setMax(i == 7 ? 3 : i == 8 ? 5 : 100);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires for changes made in code, such as setMode, so the listener
                    // hears the starting intensity as well.
                    notifyChange(index, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            addView(sliders[i]);
        }
    }

    /**
     * Indices 2, 7 and the default pass the raw progress, and the rest pass progress / 100, so
     * progress 45 becomes 0.45f; any index from 8 up lands on onEffectChanged.
     */
    private void notifyChange(int index, int progress) {
        if (listener == null) return;
        float value = progress / 100f;
        switch (index) {
            case 0: listener.onSmoothChanged(value); break;
            case 1: listener.onWhitenChanged(value); break;
            case 2: listener.onRuddyChanged(progress); break;
            case 3: listener.onBrightnessChanged(value); break;
            case 4: listener.onContrastChanged(value); break;
            case 5: listener.onSharpenChanged(value); break;
            case INTENSITY: listener.onIntensityChanged(value); break;
            case 7: listener.onStyleChanged(progress); break;
            default: listener.onEffectChanged(progress); break;
        }
    }

    public void setOnFilterActionListener(OnFilterActionListener listener) {
        this.listener = listener;
    }

    /** The filter intensity that the media type (1 photo, 2 video) starts with. */
    public void setMode(int mediaType, float intensity) {
        // Scales 0..1 to the slider's 0..100, so 0.7 gives progress 70; the cast truncates, so
        // 0.755 gives 75.
        sliders[INTENSITY].setProgress((int) (intensity * 100));
    }
}
