// Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose surface (last child) slides left on a leftward drag to uncover the bottom view at its right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        PullOut
    }

    public enum DragEdge {
        Right
    }

    private final int touchSlop;
    private View bottomView;
    private float downX;
    private float downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        // Only PullOut exists: the surface moves aside.
    }

    /**
     * The bottom view must already be a child of this layout. It is hidden until a leftward drag.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        if (child == bottomView) {
            return;
        }
        bottomView = child;
        ((LayoutParams) child.getLayoutParams()).gravity = Gravity.END;
        child.setVisibility(INVISIBLE);
        requestLayout();
    }

    private void open() {
        bottomView.setVisibility(VISIBLE);
        getChildAt(getChildCount() - 1).setTranslationX(-bottomView.getWidth());
    }

    public void close() {
        getChildAt(getChildCount() - 1).setTranslationX(0);
        bottomView.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleDrag(ev);
        return true;
    }

    /**
     * A mostly horizontal move past the touch slop opens (leftward) or closes (rightward), and
     * from then on the gesture is this layout's.
     */
    private boolean handleDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || bottomView == null
                || Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        if (dx < 0) {
            open();
        } else {
            close();
        }
        return true;
    }
}
