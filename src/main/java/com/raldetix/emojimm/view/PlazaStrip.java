/*
 * A strip of category labels with an underline under the selected one. setCategories grows or
 * shrinks the children to match the list, tags each label with its Category and selects the first.
 * A tap on a label makes it current and tells the listener. onDraw paints the underline along the
 * bottom edge under the current child. Its color, height and padding come from defaults or from
 * the Indicator styled attributes.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.Category;

import java.util.ArrayList;
import java.util.List;

public class PlazaStrip extends LinearLayout implements View.OnClickListener{
    private View currentView;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex = 0;
    private int indicatorOffset = 0;
    private int indicatorPadding = 0;
    private int indicatorHeight = 1;
    private int indicatorColor = 0xFF888888;

    private OnPlazaStripClickListener listener;

    public interface OnPlazaStripClickListener {
        public void onCategoryClick(View category);
    }

    public PlazaStrip(Context context) {
        super(context);
        initIndicator();
    }

    public PlazaStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public PlazaStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public void setOnPlazaStripClickListener(OnPlazaStripClickListener l) {
        listener = l;
    }

    private void initIndicator() {
        // LinearLayout skips onDraw by default; turning that off lets the underline be painted.
        setWillNotDraw(false);
        setIndicatorColor(0xFF888888);
        setIndicatorPadding(0);
        setIndicatorHeight(1);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        initIndicator();
        TypedArray indicatorSet = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        int attr;
        // Only attributes actually set in XML are visited, so unset ones keep the defaults from
        // initIndicator.
        for (int i = 0, n = indicatorSet.getIndexCount(); i < n; i++) {
            attr = indicatorSet.getIndex(i);
            switch (attr) {
                case R.styleable.Indicator_indicatorPadding:
                    setIndicatorPadding(indicatorSet.getDimensionPixelSize(attr, 0));
                    break;
                case R.styleable.Indicator_indicatorHeight:
                    setIndicatorHeight(indicatorSet.getDimensionPixelSize(attr, 1));
                    break;
                case R.styleable.Indicator_indicatorColor:
                    setIndicatorColor(indicatorSet.getColor(attr, 0xFF888888));
                    break;
            }
        }
        indicatorSet.recycle();
    }

    public void setCategories(List<Category> categories) {
        if (categories==null) {
            categories = new ArrayList<Category>();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Existing children are reused, new labels are inflated only for the shortfall, and extras
        // are cut from the end: with 5 children and 3 categories, the views at 3 and 4 are
        // removed.
        while (getChildCount()<categories.size()) {
            View toAdd = inflater.inflate(R.layout.plaza_strip_child, this, false);
            addView(toAdd);
        }
        if (getChildCount()>categories.size()) {
            removeViews(categories.size(), getChildCount()-categories.size());
        }
        TextView categoryView;
        for (int i = 0; i < categories.size(); i++) {
            // The cast requires the plaza_strip_child layout to have a TextView as its root.
            categoryView = (TextView)getChildAt(i);
            categoryView.setOnClickListener(this);
            categoryView.setTag(categories.get(i));
            categoryView.setText(categories.get(i).name);
        }
        // With an empty list the child at 0 is null, so no underline is drawn and
        // getCurrentCategory must not be called.
        setCurrentView(0);
        requestLayout();
        invalidate();
    }

    /**
     * Positions are not checked; one outside the children gives a null current view and hides the
     * underline.
     */
    public void setCurrentView(int position) {
        currentIndex = position;
        currentView = getChildAt(currentIndex);
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public View getCurrentView() {
        return currentView;
    }

    public Category getCurrentCategory() {
        return (Category)currentView.getTag();
    }

    public void setIndicatorHeight(int value){
        indicatorHeight = value;
    }

    public void setIndicatorColor(int value){
        indicatorColor = value;
    }

    public void setIndicatorPadding(int value) {
        indicatorPadding = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentView!=null) {
            indicatorPaint.setColor(indicatorColor);
            // The bar spans the current child's horizontal bounds, inset by the padding on each
            // side, and rises indicatorHeight pixels from the bottom. For example, with zero
            // offset, child left 100 and right 200, padding 10 and height 4 on a 48-pixel strip,
            // it fills x 110 to 190, y 44 to 48.
            canvas.drawRect(currentView.getLeft() + indicatorOffset + indicatorPadding, getHeight()-indicatorHeight, currentView.getRight() + indicatorOffset - indicatorPadding, getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onClick(View view) {
        // invalidate only schedules a redraw, so updating the current view after it still moves
        // the underline to the tapped label.
        invalidate();
        currentView = view;
        currentIndex = indexOfChild(view);
        if (listener!=null) {
            listener.onCategoryClick(view);
        }
    }
}
