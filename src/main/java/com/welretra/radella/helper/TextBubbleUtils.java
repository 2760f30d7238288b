/*
 * Renders a string into a new ARGB bitmap just large enough for it, drawing the text in the given
 * color resource, centered, over a transparent rounded rectangle.
 */
package com.welretra.radella.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextBubbleUtils {

    public static Bitmap drawTextBubble(Context context, String text, int textSizeSp, int textRes) {
        // The extra pixel after truncation keeps the height from falling short of the scaled size.
        int fontSize = (int)DisplayUtils.spToPx(context, textSizeSp) + 1;
        Paint strPaint = new Paint();
        strPaint.setTextSize(fontSize);
        int strlength = (int)strPaint.measureText(text);

        int padding = 10;
        int bubbleHeight = fontSize + 12;
        // Width is the text width plus 10 px on each side; height is the font size plus 12.
        Bitmap bitmap = Bitmap.createBitmap(strlength + 2 * padding, bubbleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint rectPaint = new Paint();
        // Spans x from 5 to strlength + 15, so its center, strlength / 2 + 10, matches the
        // bitmap's center.
        RectF rect = new RectF(5,0, strlength + 15,bubbleHeight);

        final int color = Color.TRANSPARENT;
        rectPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        rectPaint.setColor(color);
        canvas.drawRoundRect(rect, 5, 5, rectPaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(textRes));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(DisplayUtils.spToPx(context, textSizeSp));
        // With a rect from 0 to 40 and font metrics top -30 and bottom 8, the baseline below is
        // (40 + 0 - 8 + 30) / 2 = 31.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        //把字画在正中间
        int baseline = (int)((rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paint);
        canvas.save();
        canvas.restore();

        return bitmap;
    }
}
