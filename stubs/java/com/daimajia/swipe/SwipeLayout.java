// Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose first child is the bottom view
// (kept at the right edge) and whose last child is the surface view drawn on top. Dragging the surface
// left by more than a third of the bottom view's width opens it (the surface is offset left by the
// bottom view's width and every listener gets onOpen); dragging an open surface right by more than a
// third closes it. open() and close() do the same at once, without animation. The bottom view stays
// put under the surface (LayDown mode, the one the app sets).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown
    }

    public enum Status {
        Open, Close
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private Status status = Status.Close;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This stub ignores the mode and always keeps the bottom view laid down under the surface. The
     * library stores the mode and lays the bottom view out according to it.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    public void open() {
        boolean changed = status != Status.Open;
        status = Status.Open;
        applyStatus();
        if (changed) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onOpen(this);
            }
        }
    }

    public void close() {
        boolean changed = status != Status.Close;
        status = Status.Close;
        applyStatus();
        if (changed) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            LayoutParams lp = (LayoutParams) bottomView.getLayoutParams();
            int end = right - left - getPaddingRight() - lp.rightMargin;
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(),
                    end, bottomView.getBottom());
        }
        if (!dragging) {
            applyStatus();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDragIfSwiping(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return getBottomView() != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfSwiping(ev)) {
                    int distance = getDragDistance();
                    float offset = startOffset + ev.getX() - downX;
                    setSurfaceOffset(Math.max(-distance, Math.min(0f, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    finishDrag();
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View surface = getSurfaceView();
        startOffset = surface == null ? 0f : surface.getTranslationX();
    }

    /** A horizontal move past the touch slop starts a drag: left when closed, either way when open. */
    private boolean startDragIfSwiping(MotionEvent ev) {
        if (getBottomView() == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean horizontal = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
        if (horizontal && (status == Status.Open || dx < 0)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void finishDrag() {
        View surface = getSurfaceView();
        float moved = surface == null ? 0f : surface.getTranslationX() - startOffset;
        float threshold = getDragDistance() / 3f;
        if (status == Status.Open) {
            if (moved > threshold) {
                close();
            } else {
                applyStatus();
            }
        } else {
            if (-moved > threshold) {
                open();
            } else {
                applyStatus();
            }
        }
    }

    private void applyStatus() {
        setSurfaceOffset(status == Status.Open ? -getDragDistance() : 0f);
    }

    private void setSurfaceOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null || getBottomView() == null) {
            return;
        }
        surface.setTranslationX(offset);
    }

    private int getDragDistance() {
        View bottomView = getBottomView();
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }
}
