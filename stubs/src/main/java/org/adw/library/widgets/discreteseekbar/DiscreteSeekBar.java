/*
 * Stand-in for DiscreteSeekBar (org.adw.library:discrete-seekbar), not the real library: the
 * members that the app calls, over the platform SeekBar. Progress runs from min to max; while
 * the thumb is dragged, the value (through the NumericTransformer, or the indicator text set
 * with setIndicatorFormatter) is drawn above it.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Shifts every value by min over the platform SeekBar, which starts at zero: after setMin(10) then
 * setMax(50) the bar runs 0 to 40 and getProgress() adds 10 back.
 */
public class DiscreteSeekBar extends SeekBar {

    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min;
    private NumericTransformer transformer;
    private String indicatorFormatter;
    private boolean tracking;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
    }

    /** A fixed indicator text, used until the user drags the thumb. */
    public void setIndicatorFormatter(String formatter) {
        // The library takes this as a format string applied to each value; here the text is shown
        // as it stands and dropped at the first user change.
        this.indicatorFormatter = formatter;
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) indicatorFormatter = null;
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, getProgress(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                invalidate();
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setMin(int min) {
        int max = getMax() + this.min;
        this.min = min;
        super.setMax(Math.max(0, max - min));
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(Math.max(0, max - min));
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress() + min;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress - min);
    }

    private String indicatorText() {
        if (indicatorFormatter != null) return indicatorFormatter;
        int value = getProgress();
        if (transformer == null) return String.valueOf(value);
        return transformer.useStringTransform() ? transformer.transformToString(value)
                : String.valueOf(transformer.transform(value));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tracking && getThumb() != null) {
            canvas.drawText(indicatorText(), getThumb().getBounds().centerX() + getPaddingLeft(),
                    textPaint.getTextSize(), textPaint);
        }
    }
}
