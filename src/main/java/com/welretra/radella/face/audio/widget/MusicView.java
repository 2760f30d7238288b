/*
 * Lets the user pick a start position in an audio track on a discrete seek bar counted in whole
 * seconds. It shows the chosen start and the total length and reports the choice through
 * OnMusicListener. setTimeRange sets the length and the first position. The seek listeners then
 * hold the bar at or below maxProgress, which lies 15 seconds before the end, and store the choice
 * in milliseconds.
 */
package com.welretra.radella.face.audio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretra.radella.face.audio.AudioMetadataLoader;
import com.silkroadpk.meelan.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MusicView extends RelativeLayout {
    private long offsetMs = 15 * 1000;
    private int initialProgress = 0;

    private long totalDuration, selectedPosition;
    private int maxProgress;
    private DiscreteSeekBar seekBar;
    private TextView startTimeView, endTimeView;
    private OnMusicListener musicListener;

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.face_music_pro, this);
        seekBar = (DiscreteSeekBar) rootView.findViewById(R.id.discrete);
        startTimeView = (TextView) rootView.findViewById(R.id.starttime);
        endTimeView = (TextView) rootView.findViewById(R.id.endtimer);

        rootView.findViewById(R.id.music_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicListener != null) {
                    musicListener.onClose();
                }
            }
        });
        rootView.findViewById(R.id.music_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicListener != null) {
                    musicListener.onConfirm(selectedPosition);
                }
            }
        });
        // Bar values are seconds, so they are multiplied by 1000 before formatting; transform
        // leaves the value unchanged and the string form labels the indicator.
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public String transformToString(int value) {
                StringBuilder builder = new StringBuilder();
                builder.append(" ")
                        .append(AudioMetadataLoader.formatDuration(value * 1000))
                        .append(" ");
                return builder.toString();
            }

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Pulls the thumb back during a drag once it passes maxProgress, so the bar spans
                // the full length but never rests beyond the last allowed start.
                if (value > maxProgress) {
                    MusicView.this.seekBar.setProgress(maxProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // The value is read and clamped again, since the last drag update may still lie
                // past maxProgress; the listener then gets milliseconds, e.g. 42 becomes 42000.
                int value = MusicView.this.seekBar.getProgress();
                if (value > maxProgress) {
                    MusicView.this.seekBar.setProgress(maxProgress);
                    value = maxProgress;
                }

                // selectedPosition is also set by setTimeRange, and this value is later passed
                // to onConfirm.
                selectedPosition = value * 1000;
                startTimeView.setText(AudioMetadataLoader.formatDuration(selectedPosition));
                if (musicListener != null) {
                    musicListener.onProgressChanged(selectedPosition);
                }
            }
        });
    }

    public void setTimeRange(long duration, long position) {
        totalDuration = duration;
        // The cast comes before the integer division, which rounds down: a 200500 ms track gives
        // 185500 / 1000 = 185 s as the latest start; tracks under 15 s give a negative value,
        // clamped to 0.
        maxProgress = (int) (totalDuration - offsetMs)/1000;
        if (maxProgress < 0) {
            maxProgress = 0;
        }

        // round the position up to a whole second
        if (position % 1000 > 0) {
            position = (position/1000) * 1000 + 1000;
        }
        // For example 12300 ms becomes 13000, so the stored position, the label and the bar all
        // show 13 s.
        selectedPosition = position;
        startTimeView.setText(AudioMetadataLoader.formatDuration(position));
        endTimeView.setText(AudioMetadataLoader.formatDuration(duration));
        seekBar.setMin(0);
        seekBar.setMax((int)duration/1000);
        seekBar.setProgress((int)position/1000);
        seekBar.setIndicatorFormatter(" " + AudioMetadataLoader.formatDuration(position) + " ");

        // onRangeChanged fires only after every field and view has been updated, so the listener
        // sees the new range.
        if (musicListener != null) {
            musicListener.onRangeChanged();
        }
    }

    public void setOnMusicListener(OnMusicListener listener) {
        musicListener = listener;
    }

    @SuppressLint("NewApi")
    public void reset() {
    }

    @SuppressLint("NewApi")
    public void release() {
    }

    public void clear() {
    }

    /**
     * Callbacks from the music range picker.
     */
    public interface OnMusicListener {
        void onRangeChanged();
        void onProgressChanged(long position);
        void onConfirm(long position);
        void onClose();
    }
}
