package jp.fenroto.evenhead.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging. A long press on a row that the DragListener
 * allows starts the drag; the adapter draws the gap itself from the reported positions.
 */
public class SortableListView extends ListView {

    private DragListener m_drag_listener = null;
    // Row being dragged, or -1 when no drag is in progress.
    private int m_drag_pos = -1;

    /**
     * Positions passed to onDuringDrag and onStopDrag may be below 0 or at least the count when
     * the finger is outside the rows.
     */
    public interface DragListener {
        /** 0 when the row cannot be dragged, otherwise the number of rows dragged. */
        int getDragNum(int position);

        void onStartDrag(int position, int dragNum);

        void onDuringDrag(int position);

        void onStopDrag(int position);
    }

    /**
     * A handled long press also stops the list from treating the release as an item click.
     */
    private class OnLongPress implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_drag_listener == null) {
                return false;
            }
            int drag_num = m_drag_listener.getDragNum(position);
            if (drag_num <= 0) {
                return false;
            }
            m_drag_pos = position;
            // A scrolling parent must not take the drag over.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            m_drag_listener.onStartDrag(position, drag_num);
            return true;
        }
    }

    public SortableListView(Context context) {
        this(context, null);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnLongPress());
    }

    public void setDragListener(DragListener listener) {
        m_drag_listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (m_drag_pos >= 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (m_drag_pos < 0 || m_drag_listener == null) {
            m_drag_pos = -1;
            return super.onTouchEvent(ev);
        }
        int y = (int)ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            m_drag_listener.onDuringDrag(positionAt(y));
            break;
        case MotionEvent.ACTION_UP:
            m_drag_pos = -1;
            m_drag_listener.onStopDrag(positionAt(y));
            break;
        case MotionEvent.ACTION_CANCEL:
            // Dropping on the start row leaves the order unchanged.
            int start = m_drag_pos;
            m_drag_pos = -1;
            m_drag_listener.onStopDrag(start);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Row under y. Above the first visible row it is the row before it (-1 at the top of the
     * list); below the last row it is the one after it (the count at the end of the list).
     */
    private int positionAt(int y) {
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        int first = getFirstVisiblePosition();
        if (y < getChildAt(0).getTop()) {
            return first - 1;
        }
        for (int i = 0; i < count; ++i) {
            if (y < getChildAt(i).getBottom()) {
                return first + i;
            }
        }
        return first + count;
    }
}
