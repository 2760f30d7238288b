/*
 * The Builder collects sizes, colour and arrow side, the private constructor resolves that side
 * for layout direction, and buildPath computes a single Path once. draw only fills that stored
 * path with the shared paint. The path comes from the rect handed to the Builder, not from
 * getBounds, so later changes to the drawable's bounds do not move or resize the bubble.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A chat bubble: a rounded rectangle (corner radius angle) with an arrow of arrowWidth by
 * arrowHeight on one side (BubbleLegOrientation), arrowPosition from that side's start, filled
 * with bubbleColor. In a right-to-left layout START and END swap.
 */
public class BubbleDrawable extends Drawable {
    public enum BubbleType { COLOR }

    private final RectF rect;
    private final float arrowWidth, arrowHeight, angle, arrowPosition;
    private final BubbleLegOrientation location;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private BubbleDrawable(Builder b) {
        rect = b.rect;
        arrowWidth = b.arrowWidth;
        arrowHeight = b.arrowHeight;
        angle = b.angle;
        arrowPosition = b.arrowPosition;
        BubbleLegOrientation l = b.arrowLocation;
        // The start/end swap happens only when a context was given; without one, START always
        // means the left side.
        if (b.context != null && BubbleLegOrientation.isRtl(b.context)) {
            l = l == BubbleLegOrientation.START ? BubbleLegOrientation.END : l == BubbleLegOrientation.END ? BubbleLegOrientation.START : l;
        }
        location = l;
        paint.setColor(b.bubbleColor);
        buildPath();
    }

    /**
     * The body is the rect shrunk by the arrow's depth on the arrow side, so body plus arrow fill
     * the rect exactly. For START and END, arrowWidth is the depth and arrowHeight the span along
     * the side; for TOP and BOTTOM the roles swap. Example with defaults, START, rect from (0,0):
     * body.left is 8, and the arrow runs from (8,12) to its tip (0,18) and back to (8,24).
     */
    private void buildPath() {
        RectF body = new RectF(rect);
        switch (location) {
            case START:
                body.left += arrowWidth;
                break;
            case END:
                body.right -= arrowWidth;
                break;
            case TOP:
                body.top += arrowHeight;
                break;
            case BOTTOM:
                body.bottom -= arrowHeight;
                break;
            // Any other orientation leaves the body unshrunk, and the second switch then returns
            // without adding an arrow.
            default:
                break;
        }
        // The path only accumulates, and buildPath is called once from the constructor; calling it
        // again would add a second copy of every shape.
        path.addRoundRect(body, angle, angle, Path.Direction.CW);
        Path arrow = new Path();
        switch (location) {
            case START:
                arrow.moveTo(body.left, rect.top + arrowPosition);
                arrow.lineTo(rect.left, rect.top + arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.left, rect.top + arrowPosition + arrowHeight);
                break;
            case END:
                arrow.moveTo(body.right, rect.top + arrowPosition);
                arrow.lineTo(rect.right, rect.top + arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.right, rect.top + arrowPosition + arrowHeight);
                break;
            case TOP:
                arrow.moveTo(rect.left + arrowPosition, body.top);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth / 2, rect.top);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                arrow.moveTo(rect.left + arrowPosition, body.bottom);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth / 2, rect.bottom);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth, body.bottom);
                break;
            default:
                return;
        }
        // close joins the last point back to the first, making a triangle whose base lies on the
        // body's edge, so the filled path reads as one shape.
        arrow.close();
        path.addPath(arrow);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The colour and setAlpha may make the paint partly transparent, so the drawable reports
        // TRANSLUCENT rather than opaque.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * These defaults are used as raw path coordinates, with no density scaling, so they are
         * pixels.
         */
        public static final float DEFAULT_ARROW_WITH = 8, DEFAULT_ARROW_HEIGHT = 12, DEFAULT_ANGLE = 10,
                DEFAULT_ARROW_POSITION = 12;
        public static final int DEFAULT_BUBBLE_COLOR = 0xffeeeeee;
        /**
         * Optional; it is only used to check the layout direction.
         */
        private Context context;
        private RectF rect;
        private float arrowWidth = DEFAULT_ARROW_WITH, arrowHeight = DEFAULT_ARROW_HEIGHT, angle = DEFAULT_ANGLE,
                arrowPosition = DEFAULT_ARROW_POSITION;
        private int bubbleColor = DEFAULT_BUBBLE_COLOR;
        private BubbleLegOrientation arrowLocation = BubbleLegOrientation.START;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder rect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder arrowLocation(BubbleLegOrientation arrowLocation) {
            this.arrowLocation = arrowLocation;
            return this;
        }

        public Builder angle(float angle) {
            this.angle = angle;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        /** Only a plain colour fill is drawn. */
        public Builder bubbleType(BubbleType type) {
            return this;
        }

        public Builder arrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}
