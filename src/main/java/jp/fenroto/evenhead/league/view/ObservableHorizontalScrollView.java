/*
 * Horizontal scroll view that passes each scroll change on to at most one registered listener and
 * reports its scroll offset and size through ScrollViewPosition.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

class ObservableHorizontalScrollView extends HorizontalScrollView implements ScrollViewPosition {

	public interface ScrollViewListener  {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Null until setOnScrollViewListener is called; null means scroll changes are not passed on.
	 */
	private ScrollViewListener m_listener;

	ObservableHorizontalScrollView(final Context context) {
		super(context);
		m_listener = null;
	}

	ObservableHorizontalScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		m_listener = null;
	}

	ObservableHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		m_listener = null;
	}

	void setOnScrollViewListener(final ScrollViewListener listener) {
		m_listener = listener;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		// Scrolling before a listener is set is dropped; a later listener receives only changes
		// from then on.
		if(m_listener == null) return;
		m_listener.onScrollChanged(l, t, oldl, oldt);
	}
	
    /**
     * The ScrollViewPosition methods return the view's inherited scroll offset and size unchanged.
     */
    @Override
    public int getSVPScrollX() {
        return getScrollX();
    }

    @Override
    public int getSVPScrollY() {
        return getScrollY();
    }

    @Override
    public int getSVPWidth() {
        return getWidth();
    }

    @Override
    public int getSVPHeight() {
        return getHeight();
    }
}
