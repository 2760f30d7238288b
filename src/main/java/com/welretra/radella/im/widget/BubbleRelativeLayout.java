/*
 * A RelativeLayout that paints a speech-bubble shape behind its children. The constructors read
 * the bubble attributes once in initView. Each size change and each layout pass then builds a new
 * BubbleDrawable sized to the view minus start and top padding. onDraw moves the canvas by the
 * padding and paints that drawable before the children are drawn. Only the last built drawable is
 * kept, and painting is skipped until one exists.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.welretra.radella.im.R;
import com.welretra.radella.helper.DisplayUtils;

public class BubbleRelativeLayout extends RelativeLayout {

    private BubbleDrawable bubbleDrawable;

    /**
     * Remains START when no attributes are supplied; the dimension fields are then 0 and
     * bubbleColor is 0.
     */
    private BubbleLegOrientation mArrowLocation = BubbleLegOrientation.START;
    private float mAngle;
    private float mArrowHeight;
    private float mArrowPosition;
    private float mArrowWidth;

    private int bubbleColor;

    public BubbleRelativeLayout(Context context) {
        super(context);
        initView(null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // A layout draws nothing by default, so onDraw would be skipped without a background.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);

            mArrowWidth = ta.getDimension(R.styleable.BubbleView_arrowWidth, DisplayUtils.dpToPx(getContext(), BubbleDrawable.Builder.DEFAULT_ARROW_WITH));
            mArrowHeight = ta.getDimension(R.styleable.BubbleView_arrowHeight, DisplayUtils.dpToPx(getContext(), BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT));
            mAngle = ta.getDimension(R.styleable.BubbleView_angle, BubbleDrawable.Builder.DEFAULT_ANGLE);
            mArrowPosition = ta.getDimension(R.styleable.BubbleView_arrowPosition, DisplayUtils.dpToPx(getContext(), BubbleDrawable.Builder.DEFAULT_ARROW_POSITION));
            bubbleColor = ta.getColor(R.styleable.BubbleView_bubbleColor, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR);
            // An absent arrowLocation attribute gives 0, which maps to START; any code outside 0
            // to 4 yields NONE.
            mArrowLocation = BubbleLegOrientation.mapIntToValue(ta.getInt(R.styleable.BubbleView_arrowLocation, 0));

            // Recycling returns the TypedArray to the system, which is why all attributes are read
            // before it.
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // If the parent leaves one side at zero, the view is made square from the other side, e.g.
        // 0 by 120 becomes 120 by 120, so the bubble keeps an area.
        if(width <= 0 && height > 0){
            setMeasuredDimension(height,height);
        }

        if(height <= 0 && width > 0){
            setMeasuredDimension(width,width);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            setUp(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Builds the drawable again on each layout pass from the current size, whether or not the
        // size changed.
        setUp();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saves first so the padding translation is undone after the bubble is drawn.
        int layer = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (bubbleDrawable != null) {
            bubbleDrawable.draw(canvas);
        }
        canvas.restoreToCount(layer);
    }

    private void setUp(int start, int end, int top, int bottom) {
        Log.d("setUp", "start-->" + start);
        Log.d("setUp", "end-->" + end);
        Log.d("setUp", "top-->" + top);
        Log.d("setUp", "bottom-->" + bottom);
        // An empty or inverted rect leaves the existing drawable, or none, in place rather than
        // building a zero-area bubble.
        if (end <= start || bottom <= top) {
            return;
        }


        RectF rect = new RectF(start, top, end, bottom);

        // All style fields from initView feed the builder, and the bubble type is fixed to a solid
        // color.
        bubbleDrawable = new BubbleDrawable.Builder()
                .context(getContext())
                .rect(rect)
                .arrowLocation(mArrowLocation)
                .angle(mAngle)
                .arrowHeight(mArrowHeight)
                .arrowWidth(mArrowWidth)
                .bubbleType(BubbleDrawable.BubbleType.COLOR)
                .arrowPosition(mArrowPosition)
                .bubbleColor(bubbleColor)
                .build();

    }


    /**
     * The bubble covers paddingStart and paddingTop to the full width and height. Right and
     * bottom padding are not subtracted. The rect starts at 0, since onDraw moves the canvas by
     * the padding.
     */
    private void setUp(int w, int h) {
        // With a 300 by 200 view, 20 px start padding and 10 px top padding, the rect spans 0,0 to
        // 280,190.
        setUp(0, w - getPaddingStart(), 0, h - getPaddingTop());
    }

    private void setUp() {

        setUp(getWidth(), getHeight());
    }

}
