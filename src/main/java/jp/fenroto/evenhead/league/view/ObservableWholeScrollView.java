/*
 * Subclass of WholeScrollView that passes each scroll change on to at most one registered listener
 * and reports its scroll offset and size through ScrollViewPosition.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.fenroto.evenhead.common.WholeScrollView;

public class ObservableWholeScrollView extends WholeScrollView implements ScrollViewPosition {

	public interface ScrollViewListener  {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Null until setOnScrollViewListener is called; a null listener means scroll changes are not
	 * passed on.
	 */
	private ScrollViewListener scrollViewListener;

	public ObservableWholeScrollView(final Context context) {
		super(context);
		this.scrollViewListener = null;
	}

	public ObservableWholeScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.scrollViewListener = null;
	}

	public ObservableWholeScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.scrollViewListener = null;
	}

	public void setOnScrollViewListener(final ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		// Scrolling before a listener is set is dropped; a later listener receives only changes
		// from then on.
		if(scrollViewListener == null) return;
        scrollViewListener.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The ScrollViewPosition methods return the inherited scroll offset and size unchanged.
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
