/*
 * Image view that shows its content clipped to a circle, with an optional stroked border. Each
 * onDraw renders the superclass image into an offscreen bitmap, which a BitmapShader paints as a
 * circle on the real canvas. The bitmap is reused across frames, regrown when the view outgrows
 * it, and released when it is over three times the view width.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;

public class CircleUrlImageView extends UrlImageView {

    private Bitmap bitmap;
    private BitmapShader shader;
    private Canvas bitmapCanvas;
    private Paint shaderPaint;

    private Paint borderPaint = null;
    private int borderColor = 0x33FFFFFF;
    private float borderWidth = 2.0f;
    private boolean enableBorder = true;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    public CircleUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // FIT_CENTER, ImageView's default, is replaced with CENTER_CROP so the image fills the
        // circle; other scale types set in layout are kept.
        if(getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setEnableBorder(boolean enableBorder) {
        if(this.enableBorder != enableBorder) {
            this.enableBorder = enableBorder;
            invalidate();
        }
        if(!enableBorder) {
            borderPaint = null;
        }
    }

    public void setBorder(int color, float width) {
        borderColor = color;
        // A non-positive width keeps the previous width; the color is always taken.
        borderWidth = width > 0 ? width : borderWidth;
        if(borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
        }
    }

    private Paint getBorderPaint() {
        if(borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        return borderPaint;
    }

    /**
     * Sizes the offscreen bitmap beyond the view so small growth can reuse it: the margin is 10
     * px, or min(view width, height) when a previous bitmap was narrower than the view. A 200x100
     * view replacing a 150-wide bitmap gets 300x200.
     */
    private void expandBitmap() {
        int increment = 10;
        if(bitmapWidth > 0 && bitmapWidth < viewWidth) {
            increment = Math.min(viewWidth, viewHeight);
        }

        bitmapWidth = viewWidth + increment;
        bitmapHeight = viewHeight + increment;


    }

    private void prepareBitmap() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        if(bitmap != null && (bitmapWidth < viewWidth || bitmapHeight < viewHeight)) {
            releaseBitmap();
        }

        if(bitmap == null) {
            expandBitmap();

            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);

            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setShader(shader);
        }

        // The reused bitmap is cleared to transparent so the previous frame does not show through.
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    private void releaseBitmap() {
        bitmap = null;
        shader = null;
        bitmapCanvas = null;
        shaderPaint = null;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        prepareBitmap();

        // The superclass draws into the offscreen canvas instead of the screen; shaderPaint then
        // paints that bitmap inside the circle.
        super.onDraw(bitmapCanvas);


        // The radius comes from the width only: a 100 px wide view with the default 2 px border
        // gets radius 49, and the border stroke, drawn on the same circle, is centered on the
        // image edge.
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, (viewWidth - borderWidth) / 2f, shaderPaint);
        if(enableBorder) {
            canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, (viewWidth - borderWidth) / 2f, getBorderPaint());
        }

        // Release the bitmap if it is wider than 3x the view width
        if(bitmapWidth > viewWidth + viewWidth + viewWidth) {
            releaseBitmap();
        }
    }

}
