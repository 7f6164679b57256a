/*
 * Draws a row of circular page dots centered in the view, painting the dot at the current index in
 * one color and the rest in another. Size, spacing, count and colors come from styled XML
 * attributes or from the setters, each of which triggers a redraw. As a ViewPager page listener,
 * it moves the highlight on each page selection and records the pager's scroll state for
 * getScrollState.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.raldetix.emojimm.R;

public class DotIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
    private int currentPosition = 0;
    private int count = 0;
    private int indicatorPadding = 0;//点之间的间隔
    private int indicatorRadius = 1;
    private int currentColor = 0xFF888888;
    private int defaultColor = 0xFFFFFFFF;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public DotIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DotIndicator(Context context) {
        super(context);
        // Only the code-only constructor applies these values; the XML constructors start from the
        // field initializers and override them with any attributes given.
        applyDefaults();
    }

    private void applyDefaults() {
        setDefaultColor(0xFF888888);
        setCurrentColor(0xFF444444);
        setIndicatorRadius(1);
        setIndicatorPadding(0);
        setCount(0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        for (int i = 0, count = attrArray.getIndexCount(); i < count; ++i) {
            int attr = attrArray.getIndex(i);
            switch (attr) {
                case R.styleable.Indicator_indicatorCount:
                    setCount(attrArray.getInt(attr, 0));
                    break;
                case R.styleable.Indicator_indicatorPadding:
                    setIndicatorPadding(attrArray.getDimensionPixelSize(attr, 0));
                    break;
                case R.styleable.Indicator_indicatorRadius:
                    setIndicatorRadius(attrArray.getDimensionPixelSize(attr, 1));
                    break;
                case R.styleable.Indicator_indicatorColor:
                // Both attributes fall through to set the current dot color.
                case R.styleable.Indicator_indicatorCurrentColor:
                    setCurrentColor(attrArray.getColor(attr, 0xFF444444));
                    break;
                case R.styleable.Indicator_indicatorDefaultColor:
                    setDefaultColor(attrArray.getColor(attr, 0xFF888888));
                    break;
            }
        }
        // The typed array must be recycled once reading is done.
        attrArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算measure
        int measureWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The desired height fits one dot diameter plus padding on both sides, e.g. radius 4 and
        // padding 6 give (4 + 6) * 2 = 20.
        int measureHeight = (indicatorRadius + indicatorPadding) * 2;
        int measureHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (measureHeightMode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the desired height is capped at the limit, so a 16px limit turns
                // 20 into 16; EXACTLY uses the given size and UNSPECIFIED keeps 20.
                if (measureHeight >= measureHeightSize) {
                    measureHeight = measureHeightSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                measureHeight = measureHeightSize;
                break;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    public void setIndicatorRadius(int indicatorRadius) {
        this.indicatorRadius = indicatorRadius;
        invalidate();
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        invalidate();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count < 0)
            return;

        int width = getWidth();
        int height = getHeight();
        // Distance from one dot center to the next: one diameter plus the gap.
        int paddingH = indicatorRadius * 2 + indicatorPadding;
        // Centers the row: with width 100, count 3, radius 4 and padding 6, paddingH is 14 and the
        // first center is (100 - 28) / 2 = 36, giving centers 36, 50 and 64.
        int xPos = (width - (count - 1) * paddingH) / 2;
        int yPos = height / 2;
        for (int i = 0; i < count; i++) {
            // A currentPosition outside 0 to count - 1 leaves every dot in the default color.
            paint.setColor(i == currentPosition ? currentColor : defaultColor);
            canvas.drawCircle(xPos, yPos, indicatorRadius, paint);
            xPos += paddingH;
        }
    }

    /**
     * Scroll offsets are ignored, so the highlight jumps on selection rather than sliding between
     * dots.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPosition(position);
        // Marks the bottom strip, one dot diameter high, as dirty.
        invalidate(0, getHeight() - indicatorRadius * 2, getWidth(), getHeight());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
