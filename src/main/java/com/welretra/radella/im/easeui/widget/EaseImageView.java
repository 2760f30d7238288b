package com.welretra.radella.im.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;

/**
 * An avatar: clipped to a circle (shape 1) or a rounded rectangle (shape 2, corner radius), with an
 * optional border, and a small coloured mark in the corner for a VIP level above 0.
 */
public class EaseImageView extends AppCompatImageView {
    private int shapeType = 1, borderColor = Color.WHITE, borderWidth, radius = 16, viplevel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public EaseImageView(Context context) {
        super(context);
    }

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
        invalidate();
    }

    public int getViplevel() {
        return viplevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        clip.reset();
        if (shapeType == 1) {
            clip.addOval(box, Path.Direction.CW);
        } else {
            clip.addRoundRect(box, radius, radius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawPath(clip, paint);
        }
        if (viplevel > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xff, 0xb3, 0x00));
            float r = getWidth() / 8f;
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, paint);
        }
    }
}
