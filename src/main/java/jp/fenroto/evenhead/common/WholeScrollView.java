/*
 * FrameLayout whose first child may be larger than itself in both directions and is panned by
 * dragging. Children are measured with no size limit and, with fill viewport on, stretched to at
 * least the view's inner size. Every scroll goes through the clamped scrollTo.
 * onInterceptTouchEvent and onTouchEvent share the last touch point and m_is_dragging.
 * Interception stays off until startDragIfMoved sees movement past the touch slop, and from then
 * on each move becomes a scroll.
 */
package jp.fenroto.evenhead.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that scrolls its single child horizontally and vertically at once, by drag.
 * Taps and long presses stay with the child; only a movement past the touch slop is taken over.
 */
public class WholeScrollView extends FrameLayout {

    /**
     * System touch slop in pixels. A move must go past it on either axis before dragging starts.
     */
    private final int m_touch_slop;
    private boolean m_fill_viewport = false;
    private boolean m_is_dragging = false;
    /**
     * Point from which the next scroll delta is measured. After a scroll it keeps the leftover
     * fraction of a pixel.
     */
    private float m_last_x;
    private float m_last_y;

    public WholeScrollView(Context context) {
        this(context, null);
    }

    public WholeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WholeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * true stretches a child smaller than this view to fill it, as ScrollView does.
     */
    public void setFillViewport(boolean fillViewport) {
        if (m_fill_viewport != fillViewport) {
            m_fill_viewport = fillViewport;
            requestLayout();
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // UNSPECIFIED on both axes lets the child take its natural size, even beyond this view.
        // The parent specs and the child's layout params do not limit it.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures its children through this method, so margins and used space are
        // ignored in the same way.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!m_fill_viewport || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // A child that is short on only one axis is still remeasured on both. Math.max keeps the
        // larger side, so a 300x2000 child in a 500x800 inner area becomes 500x2000.
        if (child.getMeasuredWidth() < width || child.getMeasuredHeight() < height) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(width, child.getMeasuredWidth()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, child.getMeasuredHeight()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child or the view may have shrunk, e.g. on rotation.
        scrollTo(getScrollX(), getScrollY());
    }

    private int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // How far the child reaches past the area inside the padding. A 1200-wide child in a
        // 500-wide view with 10 padding on each side gives 1200 - 480 = 720, and a narrower child
        // gives 0.
        int view = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, getChildAt(0).getWidth() - view);
    }

    private int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        int view = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, getChildAt(0).getHeight() - view);
    }

    /**
     * Clamped to the child's size.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Both axes are clamped to 0 up to the max, so a scroll past an edge stops at the edge.
        // onLayout relies on this to pull the position back into range.
        x = Math.max(0, Math.min(x, getMaxScrollX()));
        y = Math.max(0, Math.min(y, getMaxScrollY()));
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        // Each gesture starts out not dragging, so a tap or long press reaches the child.
        case MotionEvent.ACTION_DOWN:
            m_last_x = ev.getX();
            m_last_y = ev.getY();
            m_is_dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!m_is_dragging) {
                startDragIfMoved(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            m_is_dragging = false;
            break;
        default:
            break;
        }
        // Returning true takes the rest of the gesture from the child, which receives
        // ACTION_CANCEL, and sends later events to onTouchEvent.
        return m_is_dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // DOWN reaches here only when no child took the touch. The start point is recorded the
            // same way so the slop check still works.
            m_last_x = ev.getX();
            m_last_y = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!m_is_dragging) {
                startDragIfMoved(ev);
            }
            if (m_is_dragging) {
                float x = ev.getX();
                float y = ev.getY();
                // The delta is the old point minus the new one, and the int cast drops the
                // fraction. Example: x moving from 10.0 to 7.4 scrolls 2, and m_last_x becomes 7.4
                // + 0.6 = 8.0, keeping the 0.6 for the next move.
                scrollTo(getScrollX() + (int)(m_last_x - x), getScrollY() + (int)(m_last_y - y));
                // Only the part actually scrolled is consumed, so no fraction is lost.
                m_last_x = x + (m_last_x - x) % 1;
                m_last_y = y + (m_last_y - y) % 1;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            m_is_dragging = false;
            break;
        default:
            break;
        }
        // Consuming every event keeps the gesture here after a DOWN on empty area, so the later
        // moves still arrive.
        return true;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Movement past the slop on either axis from the DOWN point starts the drag. Whichever
        // handler sees the move first calls this.
        if (Math.abs(x - m_last_x) > m_touch_slop || Math.abs(y - m_last_y) > m_touch_slop) {
            m_is_dragging = true;
            // The scroll starts from here, without a jump by the slop.
            m_last_x = x;
            m_last_y = y;
            if (getParent() != null) {
                // Stops an enclosing scroll view or list from taking over the gesture once this
                // view is dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
