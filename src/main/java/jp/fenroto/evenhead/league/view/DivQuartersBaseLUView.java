/*
 * Builds a four-pane table screen: a fixed upper-left pane, a horizontally scrolling header, a
 * vertically scrolling left column and a two-way scrolling body, each a GraphicView drawn by the
 * shared Painter. Scroll listeners keep the panes in step: scrolling the body moves the header on
 * x and the left column on y, and scrolling either of those moves the body on one axis. Draggable
 * separators in the header set two column widths in dp, and the upper-left pane is sized to end 16
 * dp past the last separator. onCreate posts SetSeparatorAndScroll to the header, which places the
 * separators once the header has a width and then posts ScrollRd to restore the scroll offset.
 * onSaveInstanceState reads whichever of these runnables is still pending, and onDestroy removes
 * them.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.R;

class DivQuartersBaseLUView {
	/**
	 * Bundle keys; separator sizes are saved in dp, scroll offsets in pixels.
	 */
	private final static String KEY_SEPARATOR_RANK_SIZE = "size of rank separator";
	private final static String KEY_SEPARATOR_TEAMNAME_SIZE = "size of teamname separator";
	private final static String KEY_SCROLL_X = "x position of scroll";
	private final static String KEY_SCROLL_Y = "y positino of scroll";
	private final LeagueActivity m_activity;
	private final LeagueView m_parent;
	private final Painter m_painter;
	private View m_content_view;
	private FrameLayout m_layout_header;
	private FrameLayout m_layout_lu;
	private Button m_btn_chg_condition;
	/**
	 * Separators in left-to-right order: index 0 ends the rank column and index 1 the team-name
	 * column; each leftMargin is in pixels within the header.
	 */
	private final ArrayList<View> m_separator = new ArrayList<View>();
	private GraphicView m_graphic_lu;
	private ObservableHorizontalScrollView m_scroll_view_ru;
	private GraphicView m_graphic_ru;
	private ObservableScrollView m_scroll_view_ld;
	private GraphicView m_graphic_ld;
	private ObservableWholeScrollView m_scroll_view_rd;
	private GraphicView m_graphic_rd;

	/**
	 * Index of the separator being dragged, or -1 when none is dragged.
	 */
	private int m_header_idx;

	/**
	 * Each runnable sets its own field to null when it runs, so a non-null field means its values
	 * have not been applied yet.
	 */
	private SetSeparatorAndScroll m_run_set_separator = null;
	private ScrollRd m_run_scroll = null;

	DivQuartersBaseLUView(LeagueActivity activity, LeagueView parent, Painter painter) {
		m_activity = activity;
		m_parent = parent;
		m_painter = painter;
		m_header_idx = -1;
	}

	void onCreate(Bundle savedInstanceState) {
		LayoutInflater li = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_content_view = li.inflate(R.layout.div_quarters_base_lu, null);

		m_layout_header = (FrameLayout)m_content_view.findViewById(R.id.layout_dqlu_header);
		m_layout_lu = (FrameLayout)m_content_view.findViewById(R.id.layout_dqlu_lu);
		m_btn_chg_condition = (Button)m_content_view.findViewById(R.id.btn_dqlu_chg_condition);
		FrameLayout layout_ru = (FrameLayout)m_content_view.findViewById(R.id.layout_dqlu_ru);
		FrameLayout layout_ld = (FrameLayout)m_content_view.findViewById(R.id.layout_dqlu_ld);
		FrameLayout layout_rd = (FrameLayout)m_content_view.findViewById(R.id.layout_dqlu_rd);

		// The upper-left pane gets no scroll view because it never scrolls.
		m_graphic_lu = new GraphicView(m_activity, null, m_painter, EnumViewPlace.VIEW_LU);
		m_layout_lu.addView(m_graphic_lu, 0);

		// The button stays hidden until setOnClickBtnChgConditionListener supplies a listener.
		m_btn_chg_condition.setVisibility(View.GONE);

		m_scroll_view_ru = new ObservableHorizontalScrollView(m_activity);
		m_graphic_ru = new GraphicView(m_activity, m_scroll_view_ru, m_painter, EnumViewPlace.VIEW_RU);
		m_scroll_view_ru.setFillViewport(true);
		m_scroll_view_ru.addView(m_graphic_ru);
		m_scroll_view_ru.setOnScrollViewListener(new ScrollRuViewListener());
		layout_ru.addView(m_scroll_view_ru);

		m_scroll_view_ld = new ObservableScrollView(m_activity);
		m_graphic_ld = new GraphicView(m_activity, m_scroll_view_ld, m_painter, EnumViewPlace.VIEW_LD);
		m_scroll_view_ld.setFillViewport(true);
		m_scroll_view_ld.addView(m_graphic_ld);
		m_scroll_view_ld.setOnScrollViewListener(new ScrollLdViewListener());
		layout_ld.addView(m_scroll_view_ld);

		m_scroll_view_rd = new ObservableWholeScrollView(m_activity);
		m_graphic_rd = new GraphicView(m_activity, m_scroll_view_rd, m_painter, EnumViewPlace.VIEW_RD);
		m_scroll_view_rd.setFillViewport(true);
		m_scroll_view_rd.addView(m_graphic_rd);
		m_scroll_view_rd.setOnScrollViewListener(new ScrollRdViewListener());
		layout_rd.addView(m_scroll_view_rd);

		// A fresh start uses 24 dp for rank and 120 dp for team name at scroll origin. Posting
		// defers the work until the header is laid out, since run() reads its width.
		if (null == savedInstanceState) {
			m_run_set_separator = new SetSeparatorAndScroll(24, 120, 0, 0);
			m_layout_header.post(m_run_set_separator);
		}
		else {
			int rank_size = savedInstanceState.getInt(KEY_SEPARATOR_RANK_SIZE);
			int teamname_size = savedInstanceState.getInt(KEY_SEPARATOR_TEAMNAME_SIZE);
			int scrl_x = savedInstanceState.getInt(KEY_SCROLL_X);
			int scrl_y = savedInstanceState.getInt(KEY_SCROLL_Y);

			m_run_set_separator = new SetSeparatorAndScroll(rank_size, teamname_size, scrl_x, scrl_y);
			m_layout_header.post(m_run_set_separator);
		}
	}

	Bundle onSaveInstanceState() {
		Bundle outState = new Bundle();

		// While the separator runnable is pending no separators exist and getSeparatorSize would
		// return 0, so the requested sizes are saved instead.
		if (null == m_run_set_separator) {
			outState.putInt(KEY_SEPARATOR_RANK_SIZE, getSeparatorSize(0));
			outState.putInt(KEY_SEPARATOR_TEAMNAME_SIZE, getSeparatorSize(1));
		}
		else {
			outState.putInt(KEY_SEPARATOR_RANK_SIZE, m_run_set_separator.getRankSize());
			outState.putInt(KEY_SEPARATOR_TEAMNAME_SIZE, m_run_set_separator.getTeamnameSize());
		}
		// Scroll offsets come from the pending separator runnable, else from the live header x and
		// left-column y when no ScrollRd is pending, else from the pending ScrollRd's target.
		if (null != m_run_set_separator) {
			outState.putInt(KEY_SCROLL_X, m_run_set_separator.m_scrl_x);
			outState.putInt(KEY_SCROLL_Y, m_run_set_separator.m_scrl_y);
		}
		else if (null == m_run_scroll) {
			outState.putInt(KEY_SCROLL_X, m_scroll_view_ru.getScrollX());
			outState.putInt(KEY_SCROLL_Y, m_scroll_view_ld.getScrollY());
		}
		else {
			outState.putInt(KEY_SCROLL_X, m_run_scroll.getX());
			outState.putInt(KEY_SCROLL_Y, m_run_scroll.getY());
		}

		return outState;
	}

	void onDestroy() {
		// Pending runnables are removed so they cannot touch the views after destruction.
		if (null != m_run_set_separator) {
			m_layout_header.removeCallbacks(m_run_set_separator);
		}
		if (null != m_run_scroll) {
			m_scroll_view_rd.removeCallbacks(m_run_scroll);
		}
	}

	View getContentView() {
		return m_content_view;
	}

	void setMinimum() {
		m_graphic_lu.setMinimum();
		m_graphic_ru.setMinimum();
		m_graphic_ld.setMinimum();
		m_graphic_rd.setMinimum();
	}

	void invalidate() {
		m_graphic_lu.invalidate();
		m_graphic_ru.invalidate();
		m_graphic_ld.invalidate();
		m_graphic_rd.invalidate();
	}
	void invalidate_ru() {
		m_graphic_ru.invalidate();
	}
	void invalidate_rd() {
		m_graphic_rd.invalidate();
	}

	void setGestureListener(GraphicView.GestureListener listener) {
		m_graphic_lu.setGestrureListener(listener);
		m_graphic_ru.setGestrureListener(listener);
		m_graphic_ld.setGestrureListener(listener);
		m_graphic_rd.setGestrureListener(listener);
	}

	void setOnClickBtnChgConditionListener(View.OnClickListener listener) {
		m_btn_chg_condition.setVisibility(View.VISIBLE);
		m_btn_chg_condition.setOnClickListener(listener);
	}

	/**
	 * Scrolls the body to a stored offset; the body's listener then carries it to the header and
	 * left column.
	 */
	private class ScrollRd implements Runnable {
		private final int m_x;
		private final int m_y;

		private ScrollRd(int x, int y) {
			m_x = x;
			m_y = y;
		};
		@Override
		public void run() {
			// Cleared first so onSaveInstanceState switches to the live scroll positions.
			m_run_scroll = null;
			m_scroll_view_rd.scrollTo(m_x, m_y);
		}

		private int getX() {
			return m_x;
		}
		private int getY() {
			return m_y;
		}
	}

	private class SetSeparatorAndScroll implements Runnable {
		private final int m_rank_size;
		private final int m_teamname_size;
		private final int m_scrl_x;
		private final int m_scrl_y;

		private SetSeparatorAndScroll(int rank_size, int teamname_size, int scrl_x, int scrl_y) {
			m_rank_size = rank_size;
			m_teamname_size = teamname_size;
			m_scrl_x = scrl_x;
			m_scrl_y = scrl_y;
		}

		@Override
		public void run() {
			// clear
			m_run_set_separator = null;

			// add separator
			int win_width = (int)(m_layout_header.getWidth() / m_activity.getDensity());
			int head = m_rank_size;
			if (head > win_width - 16 * 4) {
				head = win_width - 16 * 4;
			}
			// addSeparator puts the first separator at head - 16 dp, so the default 24 lands at 8
			// dp; getSeparatorSize(0) adds the 16 back.
			addSeparator(head);

			// calculate part width
			int tail = m_teamname_size;
			if (head + tail > win_width - 16 * 3) {
				tail = win_width - 16 * 3 - head;
			}
			addSeparator(tail);

			// set view size
			ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)m_separator.get(m_separator.size() - 1).getLayoutParams();
			// The upper-left pane's height comes from the painter, and its width ends 16 dp after
			// the last separator. At density 2 with that separator at 256 px, the width is 256 +
			// 32 = 288 px. layout() resizes it at once, before the requested layout pass.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_layout_lu.getLayoutParams();
			lp.height = m_painter.getHeight(EnumViewPlace.VIEW_LU);
			lp.width = (int)(lp2.leftMargin + 16 * m_activity.getDensity());
			m_layout_lu.layout(m_layout_lu.getLeft(), m_layout_lu.getTop(), m_layout_lu.getLeft() + lp.width, m_layout_lu.getTop() + lp.height);
			m_layout_lu.getParent().requestLayout();

			// set minimum size
			setMinimum();

			// scroll
			m_run_scroll = new ScrollRd(m_scrl_x, m_scrl_y);
			// The scroll is posted only after the separators and sizes are set.
			m_scroll_view_rd.post(m_run_scroll);
		}

		private int getRankSize() {
			return m_rank_size;
		}
		private int getTeamnameSize() {
			return m_teamname_size;
		}
	}

	/**
	 * Header scrolling moves the body horizontally and keeps the body's vertical offset.
	 */
	private class ScrollRuViewListener implements ObservableHorizontalScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			m_scroll_view_rd.scrollTo(x, m_scroll_view_rd.getScrollY());
			m_graphic_ru.invalidate();
		}
	}

	private class ScrollLdViewListener implements ObservableScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			// The parent is told of vertical and body scrolls, but not of header scrolls.
			m_parent.onScrollChanged();

			m_scroll_view_rd.scrollTo(m_scroll_view_rd.getScrollX(), y);
			m_graphic_ld.invalidate();
		}
	}

	private class ScrollRdViewListener implements ObservableWholeScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			m_parent.onScrollChanged();

			// The header follows only x and the left column only y.
			m_scroll_view_ru.scrollTo(x, 0);
			m_scroll_view_ld.scrollTo(0, y);
			m_graphic_rd.invalidate();
		}
	}

	/**
	 * head is in dp. The first separator goes at head - 16; each later one goes head past the
	 * previous margin, which is converted back from pixels with truncation. Margins are stored in
	 * pixels.
	 */
	private void addSeparator(int head) {
		int sp_padding;
		if (m_separator.isEmpty()) {
			sp_padding = head - 16;
		}
		else {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_separator.get(m_separator.size() - 1).getLayoutParams();
			sp_padding = (int)(lp.leftMargin / m_activity.getDensity() + head);
		}

		LayoutInflater li = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout sp = (LinearLayout)li.inflate(R.layout.separator, null);

		// The separator is inflated without a parent, so its params are built here: it spans the
		// header's height and is positioned only by its left margin.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.START | Gravity.TOP;
		lp.leftMargin = (int)(sp_padding * m_activity.getDensity());
		m_layout_header.addView(sp, lp);

		// Each separator gets its own listener, so the drag state below belongs to one separator.
		sp.setOnTouchListener(new SeparatorOnTouchListener());
		m_separator.add(sp);
		sp.requestLayout();
	}

	/**
	 * Dragging a separator shifts it and every separator to its right by the same clamped delta,
	 * which keeps the columns after it the same width.
	 */
	private class SeparatorOnTouchListener implements View.OnTouchListener {
		private float m_down_x;
		/**
		 * Margins at touch-down of the touched separator and those after it; entry 0 is the
		 * touched one, so separator myIdx is at position myIdx - idx.
		 */
		private final ArrayList<Integer> m_down_margin_left = new ArrayList<Integer>();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int idx = m_separator.indexOf(v);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_header_idx = idx;
				m_down_x = event.getRawX();
				m_down_margin_left.clear();
				int myIdx = idx;
				while (myIdx < m_separator.size()) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_separator.get(myIdx).getLayoutParams();
					m_down_margin_left.add(lp.leftMargin);
					myIdx++;
				}
				invalidate();
				return true;
			// After getDeltaX clamps the shared delta, each separator is clamped again to at most
			// win_width - 64 dp. Separators that hit that limit stack there. layout() moves them
			// without waiting for a layout pass.
			case MotionEvent.ACTION_MOVE:
				int win_width = (int)(m_layout_header.getWidth() / m_activity.getDensity());
				int dx = getDeltaX(event.getRawX(), idx, win_width);
				myIdx = idx;
				while (myIdx < m_separator.size()) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_separator.get(myIdx).getLayoutParams();
					int margin_dx = 0;
					if ((m_down_margin_left.get(myIdx - idx) + dx) / m_activity.getDensity() > win_width - 16 * 4) {
						margin_dx = (int)((win_width - 16 * 4) * m_activity.getDensity() - m_down_margin_left.get(myIdx - idx));
					}
					else {
						margin_dx = dx;
					}
					lp.leftMargin = m_down_margin_left.get(myIdx - idx) + margin_dx;
					m_separator.get(myIdx).layout(lp.leftMargin, lp.topMargin, lp.leftMargin + m_separator.get(myIdx).getWidth(), lp.topMargin + m_separator.get(myIdx).getHeight());
					myIdx++;
				}
				invalidate();
				return true;
			// Ending or cancelling a drag clears the drag index and resizes the upper-left pane
			// with the same last-separator + 16 dp rule used at setup.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_header_idx = -1;
				ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)m_separator.get(m_separator.size() - 1).getLayoutParams();
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_layout_lu.getLayoutParams();
				lp.width = (int)(lp2.leftMargin + 16 * m_activity.getDensity());
				m_layout_lu.layout(m_layout_lu.getLeft(), m_layout_lu.getTop(), m_layout_lu.getLeft() + lp.width, m_layout_lu.getTop() + lp.height);
				m_layout_lu.getParent().requestLayout();
				invalidate();
				return true;
			}
			// Other actions are passed on as a click.
			return v.performClick();
		}

		/**
		 * Turns the raw finger movement in pixels into a clamped delta. The first separator ranges
		 * from -16 dp, a zero-width rank column, to win_width - 80 dp. A later separator stays at
		 * least 16 dp right of its unmoved predecessor and at most win_width - 64 dp. At density
		 * 2, with the predecessor at 100 px, the touched one at 200 px and a -150 move, 50 < 132
		 * gives dx = -68, which stops it at 132 px.
		 */
		private int getDeltaX(float x, int idx, int win_width) {
			int dx = (int)(x - m_down_x);
			if (0 == idx) {
				if ((int)((m_down_margin_left.get(0) + dx) / m_activity.getDensity()) + 16 < 0) {
					dx = (int)(-16 * m_activity.getDensity()) - m_down_margin_left.get(0);
				}
				else if ((m_down_margin_left.get(0) + dx) / m_activity.getDensity() > win_width - 16 * 5) {
					dx = (int)((win_width - 16 * 5) * m_activity.getDensity() - m_down_margin_left.get(0));
				}
			}
			else {
				ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)m_separator.get(idx - 1).getLayoutParams();
				if (lp2.leftMargin + 16 * m_activity.getDensity() > m_down_margin_left.get(0) + dx) {
					dx = (int)(lp2.leftMargin + 16 * m_activity.getDensity() - m_down_margin_left.get(0));
				}
				else if ((m_down_margin_left.get(0) + dx) / m_activity.getDensity() > win_width - 16 * 4) {
					dx = (int)((win_width - 16 * 4) * m_activity.getDensity() - m_down_margin_left.get(0));
				}
			}

			return dx;
		}
	}

	/**
	 * Returns a column width in dp: for index 0 the margin plus 16 (the inverse of addSeparator),
	 * otherwise the gap to the previous separator. An index without a separator, such as before
	 * setup has run, gives 0.
	 */
	int getSeparatorSize(int separator_idx) {
		if (separator_idx >= m_separator.size()) {
			return 0;
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_separator.get(separator_idx).getLayoutParams();
		if (0 == separator_idx) {
			return (int)(lp.leftMargin / m_activity.getDensity()) + 16;
		}
		else {
			ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)m_separator.get(separator_idx - 1).getLayoutParams();
			return (int)((lp.leftMargin - lp2.leftMargin) / m_activity.getDensity());
		}
	}

	/**
	 * Width of the upper-left pane, converted from pixels to dp.
	 */
	int getLeftViewSize() {
		return (int)(((ViewGroup.MarginLayoutParams)m_layout_lu.getLayoutParams()).width / m_activity.getDensity());
	}

	int getHeaderIndex() {
		return m_header_idx;
	}

	/**
	 * Header scroll offset in pixels, which the listeners keep equal to the body's x.
	 */
	int getScrollX() {
		return m_scroll_view_ru.getScrollX();
	}

	/**
	 * Header width in dp, truncated.
	 */
	int getWidth() {
		return (int)(m_layout_header.getWidth() / m_activity.getDensity());
	}

	/**
	 * Refreshes only the upper-left pane's height from the painter; the width set by the
	 * separators is kept.
	 */
	void setDivSize() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_layout_lu.getLayoutParams();
		lp.height = m_painter.getHeight(EnumViewPlace.VIEW_LU);
		m_layout_lu.layout(m_layout_lu.getLeft(), m_layout_lu.getTop(), m_layout_lu.getRight(), m_layout_lu.getTop() + lp.height);
		m_layout_lu.getParent().requestLayout();
	}
}
