/*
 * Draws one area of a split screen through a Painter and passes gestures to a GestureListener,
 * tagged with that area. onDraw fills the view with white, then asks the painter for content and
 * then separators. When a ScrollViewPosition is present, its scroll offset and window size are
 * used; otherwise the offset is zero and the view's own size is used. onTouchEvent reports up and
 * cancel to the listener itself before handing the event to a GestureDetector, whose callbacks
 * forward to the listener only if one is set.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 表示するグラフィックのパネル
 */
public class GraphicView extends View {
    interface GestureListener {
        boolean onDown(EnumViewPlace place, MotionEvent e);
        boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent e);
        void onLongPress(EnumViewPlace place, MotionEvent e);
        void onUp(EnumViewPlace place);
    }

    private final Paint m_paint = new Paint();
    private ScrollViewPosition m_svp;
    private Painter m_painter;
    private EnumViewPlace m_place;
    private GestureDetector m_gesture;
    private GestureListener m_gesture_listener = null;

    public GraphicView (final Context context) { super(context); }

    public GraphicView(final Context context, final ScrollViewPosition svp, final Painter painter, final EnumViewPlace place) {
        super(context);
        m_svp = svp;
        m_painter = painter;
        m_place = place;
        m_gesture = new GestureDetector(context, new OnGesture());
    }

    /**
     * 再描画
     * @param canvas  グラフィックを描画するためのおまじない
     */
    @Override
    public void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        int scroll_x = 0, scroll_y = 0;
        int width = getWidth(), height = getHeight();
        if (m_svp != null) {
            scroll_x = m_svp.getSVPScrollX();
            scroll_y = m_svp.getSVPScrollY();
            width = m_svp.getSVPWidth();
            height = m_svp.getSVPHeight();
        }
        m_painter.paint(canvas, m_place, scroll_x, scroll_y, width, height, m_paint);
        // Separators are painted after the content so they are drawn on top of it.
        m_painter.paint_separator(canvas, m_place, scroll_x, scroll_y, width, height, m_paint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event){
        final int kind = event.getAction();

        // リスナーのonUpが呼ばれない場合用に対応
        if (kind == MotionEvent.ACTION_UP || kind == MotionEvent.ACTION_CANCEL) {
            // This call comes before the detector sees the event, so the listener clears its state
            // even when the detector consumes the release.
            if (m_gesture_listener != null) {
                m_gesture_listener.onUp(m_place);
            }
        }

        boolean result = m_gesture.onTouchEvent(event);

        if (result) {
            return true;
        }
        // Events not consumed by the detector fall back to the default View handling.
        return super.onTouchEvent(event);
    }

    private class OnGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Without a listener this returns false, and the detector then does not treat the
            // gesture as consumed.
            return m_gesture_listener != null ? m_gesture_listener.onDown(m_place, e) : false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return m_gesture_listener != null ? m_gesture_listener.onSingleTapConfirmed(m_place, e) : false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (m_gesture_listener!= null) {
                m_gesture_listener.onLongPress(m_place, e);
            }
        }
    }

    void setMinimum() {
        // The minimum size for this area comes from the painter, so it changes when the painter's
        // data changes.
        setMinimumHeight(m_painter.getHeight(m_place));
        setMinimumWidth(m_painter.getWidth(m_place));
    }

    void setGestrureListener(GestureListener listener) {
        m_gesture_listener = listener;
    }
}
