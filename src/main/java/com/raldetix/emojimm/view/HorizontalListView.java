package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A single row of the adapter's items laid out left to right, scrolled by horizontal drag and
 * fling. Every item gets its own child view, so it suits short lists; views are not recycled.
 * A single tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * Set when the adapter data changes; the next layout rebuilds the children from the adapter.
     */
    boolean dataChanged = false;
    /**
     * Gets every touch on the list through ListTouchListener.
     */
    GestureDetector gestureDetector;

    private ListAdapter adapter;
    private final ListDataObserver dataObserver = new ListDataObserver(this);
    private final RequestLayoutRunnable layoutRunnable = new RequestLayoutRunnable(this);
    private Scroller scroller;
    // Scroll offset the next layout moves the row to, and the largest offset the row allows.
    private int nextX = 0;
    private int maxX = 0;

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initList(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList(context);
    }

    public HorizontalListView(Context context) {
        super(context);
        initList(context);
    }

    private void initList(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new ListTouchListener(this));
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the rest of the gesture coming; a touch also stops a fling.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Event coordinates are in the view; children sit in the scrolled content.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY() + getScrollY();
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    // Child i shows adapter position i.
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stops a running fling, so a scroll from before a data change does not carry on.
     */
    void resetTouchState() {
        scroller.forceFinished(true);
    }

    /**
     * Drops every child and returns to the start of the row; the next layout rebuilds the
     * children.
     */
    void reset() {
        removeAllViewsInLayout();
        nextX = 0;
        scrollTo(0, 0);
        dataChanged = true;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        resetTouchState();
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Selection is not supported.
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); ++i) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }

        // A fixed width is taken as is and any other width is the child's own; the height is
        // worked out against the list's height, so MATCH_PARENT fills it.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                            params.height));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // The row scrolls from its start up to where its end meets the right edge.
        maxX = Math.max(0, x + getPaddingRight() - getWidth());
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        nextX = Math.max(0, Math.min(nextX, maxX));
        scrollTo(nextX, 0);

        // requestLayout cannot be called from inside a layout pass, so a running fling posts its
        // next step.
        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }
}
