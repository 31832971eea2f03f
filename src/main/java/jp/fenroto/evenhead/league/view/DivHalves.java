/*
 * Splits the screen into a description pane and a schedule pane, with one whole separator between
 * them that the user can drag, plus a header row of column separators over the schedule. The whole
 * separator is vertical in portrait and horizontal in landscape. Separator positions are stored as
 * layout margins in pixels, while sizes passed in and saved are in dp, converted with the activity
 * density; the first column's size is offset by SEPARATOR_POSITION_MIN. Resizing and scroll
 * restores are posted as runnables that run after layout. Each pending runnable is kept in a field
 * that it clears when it runs, so onSaveInstanceState can save the requested values and onDestroy
 * can cancel them. onCreate must run first, and addView then builds the scroll and graphic views;
 * onCreate calls addView itself only when it restores from a bundle.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.common.ExtendSpinner.ClickCheckListener;
import jp.fenroto.evenhead.league.R;

public class DivHalves {
	/**
	 * Bundle keys written by onSaveInstanceState and read by onCreate and onRestoreInstanceState;
	 * both sides must use the same constant.
	 */
	private static final String KEY_CMB_ORDER_POPUP = "popup of combo order";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	private static final String KEY_SCHEDULE_SEPARATOR_SIZE = "size of separators of schedule";
	private static final String KEY_WHOLE_SEPARATOR_SIZE = "size of separator of whole";
	private static final String KEY_DESCRIPTION_SCROLL_X = "x position of scroll of description";
	private static final String KEY_DESCRIPTION_SCROLL_Y = "y position of scroll of description";
	private static final String KEY_SCHEDULE_SCROLL_X = "x position of scroll of schedule";
	private static final String KEY_SCHEDULE_SCROLL_Y = "y position of scroll of schedule";

	// offset (dp) between a separator's margin and the size it stands for
	private static final int SEPARATOR_POSITION_MIN = 16;
	// size (dp) always left to the schedule area
	private static final int GRAPH_MIN_WIDTH = 128;

	/**
	 * Any change in the order spinner only redraws the schedule; the chosen ordering itself is
	 * read through getOrder.
	 */
	private class OnCmbOrder implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			m_graphic_schedule.invalidate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Tracks whether the spinner's dialog is open in m_is_dlg_opening, which onSaveInstanceState
	 * stores and onRestoreInstanceState reads back, so the flag survives recreation.
	 */
	private class CmbOrderClickCheckListener implements ClickCheckListener {
		@Override
		public void openDialog() {
			m_is_dlg_opening = true;
		}

		@Override
		public boolean isDialogOpening() {
			return m_is_dlg_opening;
		}

		@Override
		public void closeDialog() {
			m_is_dlg_opening = false;
		}
	}

	/**
	 * Horizontal scrolling of the schedule is copied onto the header row with scrollTo(l, 0), so
	 * the column separators stay over the columns they bound; the vertical offset t is not copied.
	 */
	private class ScrollViewListener implements ObservableWholeScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			m_layout_header.scrollTo(l, 0);
			m_parent.onScrollChanged();
			m_graphic_schedule.invalidate();
		}
	}

	/**
	 * The description pane only notifies the parent and redraws its own graphic; it moves no other
	 * view.
	 */
	private class ScrollDescriptionViewListener implements ObservableWholeScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			m_parent.onScrollChanged();
			m_graphic_description.invalidate();
		}
	}

	/**
	 * Drags one column separator, moving it and every separator to its right by the same delta, so
	 * only the width of the section to its left changes. addSeparator gives each separator its own
	 * instance, so these fields belong to that separator. Near either screen edge a repeating
	 * Scroller auto-scrolls the schedule and keeps the separators moving with it.
	 */
	private class SeparatorOnTouchListener implements OnTouchListener {
		private float m_down_x;
		/**
		 * Left margins in px captured at ACTION_DOWN for separator idx and each later one, stored
		 * at position i - idx.
		 */
		private final ArrayList<Integer> m_down_margin_left = new ArrayList<>();
		/**
		 * Total px the schedule has auto-scrolled since touch down; getDeltaX adds it to the
		 * finger delta, so the separators keep pace with the scrolled content.
		 */
		private int m_scroll_x;
		private final Handler m_scroll_handler = new Handler(Looper.getMainLooper());
		private final Scroller m_scroller = new Scroller();

		/**
		 * Holds the latest speed, raw X and index given by ACTION_MOVE; each tick applies the move
		 * again as if the finger had travelled by the amount scrolled.
		 */
		private class Scroller implements Runnable {
			private int m_speed;
			private float m_x;
			private int m_idx;

			private void setSpeed(int s, float x, int idx) {
				m_speed = s;
				m_x = x;
				m_idx = idx;
			}

			/**
			 * Runs every 50 ms while the finger is down, and with speed 0 it only reposts itself.
			 * ACTION_UP or ACTION_CANCEL stops it by clearing all handler callbacks.
			 */
			@Override
			public void run() {
				if (m_speed != 0) {
					// The new scroll offset is clamped at 0 on the left, and m_scroll_x grows only
					// by the part actually applied, so the separators stop moving when the scroll
					// stops. Example: scrollX 10 px and speed -22 give sx = -12, clamped to 0, so
					// m_scroll_x drops by 10.
					int sx = m_scroll_view_schedule.getScrollX() + m_speed;
					if (sx < 0)
						sx = 0;
					m_scroll_x += sx - m_scroll_view_schedule.getScrollX();
					int x = getDeltaX(m_x, m_idx);

					for (int i = m_idx; i < m_separator.size(); i++) {
						ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
						mp.leftMargin = m_down_margin_left.get(i - m_idx) + x;
						m_separator.get(i).layout(mp.leftMargin, mp.topMargin, mp.leftMargin + m_separator.get(i).getWidth(), mp.topMargin + m_separator.get(i).getHeight());
					}
					// Only when scrolling right is the schedule's minimum width reset to the
					// painter's bottom-view width before the scroll, so the scroll view can extend
					// as far as the painter reports.
					if (m_speed > 0) {
						m_graphic_schedule.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_BOTTOM));
					}
					m_graphic_schedule.requestLayout();
					m_scroll_view_schedule.scrollTo(sx, m_scroll_view_schedule.getScrollY());
				}
				// Reposts unconditionally, so the loop keeps running until ACTION_UP or
				// ACTION_CANCEL clears the handler.
				m_scroll_handler.postDelayed(this, 50);
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// idx is the touched separator's position in m_separator; it also selects which
			// entries of m_down_margin_left belong to which separator.
			int idx = m_separator.indexOf(view);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_down_x = event.getRawX();
				// Publishes the dragged separator through getHeaderIndex until release resets it
				// to -1; the schedule is redrawn on both edges of the drag.
				m_header_idx = idx;
				m_scroll_x = 0;
				m_down_margin_left.clear();
				for (int i = idx; i < m_separator.size(); i++) {
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
					m_down_margin_left.add(mp.leftMargin);
				}
				// The Scroller starts at speed 0, so it only reposts itself every 50 ms until a
				// move near an edge gives it a speed.
				m_scroller.setSpeed(0, event.getRawX(), idx);
				m_scroll_handler.postDelayed(m_scroller, 50);
				m_graphic_schedule.invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_header_idx = -1;
				// On release the schedule's minimum width is recomputed from the painter, and
				// removeCallbacksAndMessages(null) drops the Scroller's pending post on this
				// handler.
				m_graphic_schedule.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_BOTTOM));
				m_scroll_handler.removeCallbacksAndMessages(null);
				m_graphic_schedule.invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				int speed;
				// Edge zones are 32 dp wide, and the speed, in px per 50 ms tick, grows toward the
				// edge. Example: with a width of 360 dp, a cursor at 5 dp gives -27 and one at 350
				// dp gives 32 - 10 = 22; a cursor between 32 and 328 dp, exactly at 0, or at or
				// past the width gives 0.
				int visibleWidth = (int) (m_scroll_view_schedule.getWidth() / m_activity.getDensity());
				int cursorX = (int) (event.getRawX() / m_activity.getDensity());
				if (cursorX > 0 && cursorX < 32)
					speed = cursorX - 32;
				else if (cursorX > visibleWidth - 32 && cursorX < visibleWidth)
					speed = 32 - (visibleWidth - cursorX);
				else
					speed = 0;
				m_scroller.setSpeed(speed, event.getRawX(), idx);
				// Applies the same margin update the Scroller does, but at once, for the finger's
				// own motion.
				int x = getDeltaX(event.getRawX(), idx);

				for (int i = idx; i < m_separator.size(); i++) {
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
					mp.leftMargin = m_down_margin_left.get(i - idx) + x;
					m_separator.get(i).layout(mp.leftMargin, mp.topMargin, mp.leftMargin + m_separator.get(i).getWidth(), mp.topMargin + m_separator.get(i).getHeight());
				}

				// layout() above moves the separators immediately without waiting for a pass;
				// requestLayout then lets the schedule re-measure.
				m_graphic_schedule.requestLayout();
				return true;
			}
			return view.performClick();
		}

		/**
		 * Turns a raw X into the px offset added to the margins captured at touch down, clamped so
		 * the dragged section never gets a negative width. For idx 0 the floor is a margin of -16
		 * dp, which getSeparatorSize reads as size 0. Example at density 2 with a down margin of
		 * 40 px and delta -100: (-60 / 2) + 16 = -14 < 0, so the delta becomes -32 - 40 = -72 and
		 * the margin -32 px. Any later separator stops at its left neighbour's current margin.
		 */
		private int getDeltaX(float x, int idx) {
			// The cast truncates the delta to whole pixels even though x stays a float.
			x = (int) (x - m_down_x + m_scroll_x);
			if (idx == 0) {
				int ml = (int) ((m_down_margin_left.get(0) + x) / m_activity.getDensity()) + SEPARATOR_POSITION_MIN;
				if (ml < 0) {
					x = (int) (-SEPARATOR_POSITION_MIN * m_activity.getDensity()) - m_down_margin_left.get(0);
				}
			} else {
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(idx - 1).getLayoutParams();
				if (mp.leftMargin > m_down_margin_left.get(0) + x) {
					x = mp.leftMargin - m_down_margin_left.get(0);
				}
			}
			return (int) x;
		}
	}

	/**
	 * Landscape drag of the whole separator: it moves the separator horizontally and changes the
	 * description pane's width by the same px delta.
	 */
	private class OnTouchWholeSeparatorListenerForLand implements OnTouchListener {
		private float m_down_x;
		private int m_down_separator_description;
		private int m_down_description_view_width;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_down_x = event.getRawX();
				// Every move is measured from these values captured at touch down, so clamping on
				// one move does not carry error into the next.
				m_down_separator_description = mp_separator.leftMargin;
				m_down_description_view_width = mp_desc.width;
				// The drag is shown on m_view_separator, not on the dragged view: it turns black
				// while held and white on release.
				m_view_separator.setBackgroundColor(Color.BLACK);
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_view_separator.setBackgroundColor(Color.WHITE);
				// After break, release and cancel fall through to performClick.
				break;
			case MotionEvent.ACTION_MOVE:
				double dens = m_activity.getDensity();
				// Keeps the margin between 0 and maxWidth dp, where maxWidth is the header width
				// minus GRAPH_MIN_WIDTH and SEPARATOR_POSITION_MIN. Example: a header of 720 px at
				// density 2 gives 360 - 128 - 16 = 216 dp, so the margin stays at or below 432 px.
				int maxWidth = (int) (m_layout_whole_header.getWidth() / dens) - GRAPH_MIN_WIDTH - SEPARATOR_POSITION_MIN;
				int delta_x = (int) (event.getRawX() - m_down_x);
				if (m_down_separator_description + delta_x < 0)
					delta_x = -m_down_separator_description;
				else if ((m_down_separator_description + delta_x) / dens > maxWidth) {
					delta_x = (int) (maxWidth * dens) - m_down_separator_description;
				}
				mp_separator.leftMargin = m_down_separator_description + delta_x;
				mp_desc.width = m_down_description_view_width + delta_x;
				// layout() moves both views at once so the drag follows the finger; requestLayout
				// on the parent then lets a full pass adopt the new params.
				view.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + view.getWidth(), mp_separator.topMargin + view.getHeight());
				m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
				m_layout_description.getParent().requestLayout();
				return true;
			}
			return view.performClick();
		}
	}

	/**
	 * Portrait counterpart of the landscape listener: the same clamping on the vertical axis,
	 * using topMargin and the description height, with GRAPH_MIN_WIDTH as the reserved schedule
	 * size.
	 */
	private class OnTouchWholeSeparatorListener implements OnTouchListener {
		private float m_down_y;
		private int m_down_separator_description;
		private int m_down_description_view_height;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_down_y = event.getRawY();
				m_down_separator_description = mp_separator.topMargin;
				m_down_description_view_height = mp_desc.height;
				m_view_separator.setBackgroundColor(Color.BLACK);
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_view_separator.setBackgroundColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_MOVE:
				double dens = m_activity.getDensity();
				int maxHeight = (int) (m_layout_whole_header.getHeight() / dens) - GRAPH_MIN_WIDTH - SEPARATOR_POSITION_MIN;
				int delta_y = (int) (event.getRawY() - m_down_y);
				if (m_down_separator_description + delta_y < 0)
					delta_y = -m_down_separator_description;
				else if ((m_down_separator_description + delta_y) / dens > maxHeight) {
					delta_y = (int) (maxHeight * dens) - m_down_separator_description;
				}
				mp_separator.topMargin = m_down_separator_description + delta_y;
				mp_desc.height = m_down_description_view_height + delta_y;
				view.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + view.getWidth(), mp_separator.topMargin + view.getHeight());
				m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
				m_layout_description.getParent().requestLayout();
				return true;
			}
			return view.performClick();
		}
	}

	/**
	 * Posted by setStartPosition in portrait to apply the initial split after layout. m_size is in
	 * px, which is why onSaveInstanceState divides it by density; m_pos is the schedule Y scroll
	 * applied afterward.
	 */
	private class SetWholeDivSize implements Runnable {
		private final int m_size;
		private final int m_pos;

		private SetWholeDivSize(int size, int pos) {
			m_size = size;
			m_pos = pos;
		}

		@Override
		public void run() {
			// Clearing the field first marks this runnable as run, so onSaveInstanceState stops
			// saving its requested values and onDestroy stops cancelling it.
			m_run_set_whole_div_size = null;
			double dens = m_activity.getDensity();
			double maxHeight = m_layout_whole_header.getHeight();
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) m_view_whole_vert_separator.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			double size = m_size;
			// Example: a header height of 1000 px at density 2 gives a limit of 500 - 128 = 372
			// dp. A size of 800 px (400 dp) is cut to 744 px, giving topMargin (372 - 16) × 2 =
			// 712 px.
			double max_size = (int) (maxHeight / dens) - GRAPH_MIN_WIDTH;
			if ((size / dens) > max_size) {
				size = (int) (max_size * dens);
			}
			// The separator sits SEPARATOR_POSITION_MIN dp above the description's bottom edge;
			// getWholeDivSize adds that back.
			mp_separator.topMargin = (int) ((size / dens - SEPARATOR_POSITION_MIN) * dens);
			mp_desc.height = (int) size;
			m_view_whole_vert_separator.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + m_view_whole_vert_separator.getWidth(), mp_separator.topMargin + m_view_whole_vert_separator.getHeight());
			m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
			m_layout_description.getParent().requestLayout();
			// The Y scroll is posted rather than applied directly, so it runs on a later loop
			// pass, after this resize.
			m_run_scroll_y_schedule_view = new ScrollYScheduleView(m_pos);
			m_layout_description.post(m_run_scroll_y_schedule_view);
		}

		/**
		 * These getters let onSaveInstanceState save the requested values while the runnable is
		 * still queued.
		 */
		private int getDivSize() {
			return m_size;
		}

		private int getScrollY() {
			return m_pos;
		}
	}

	/**
	 * Landscape twin of SetWholeDivSize, using the description width and the separator's
	 * leftMargin; m_size is likewise in px.
	 */
	private class SetWholeDivSizeForLand implements Runnable {
		private final int m_size;
		private final int m_pos;

		SetWholeDivSizeForLand(int size, int pos) {
			m_size = size;
			m_pos = pos;
		}

		@Override
		public void run() {
			m_run_set_whole_div_size_for_land = null;
			double dens = m_activity.getDensity();
			double maxWidth = m_layout_whole_header.getWidth();
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) m_view_whole_horz_separator.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			double size = m_size;
			double max_size = (int) (maxWidth / dens) - GRAPH_MIN_WIDTH;
			if ((size / dens) > max_size) {
				size = (int) (max_size * dens);
			}
			mp_separator.leftMargin = (int) ((size / dens - SEPARATOR_POSITION_MIN) * dens);
			mp_desc.width = (int) size;
			m_view_whole_horz_separator.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + m_view_whole_horz_separator.getWidth(), mp_separator.topMargin + m_view_whole_horz_separator.getHeight());
			m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
			m_layout_description.getParent().requestLayout();
			m_run_scroll_y_schedule_view = new ScrollYScheduleView(m_pos);
			m_layout_description.post(m_run_scroll_y_schedule_view);
		}

		private int getDivSize() {
			return m_size;
		}

		private int getScrollY() {
			return m_pos;
		}
	}

	/**
	 * Scrolls the schedule to (0, m_pos), which also resets its horizontal scroll;
	 * onSaveInstanceState saves X as 0 in that case to match.
	 */
	private class ScrollYScheduleView implements Runnable {
		private final int m_pos;

		private ScrollYScheduleView(int pos) {
			m_pos = pos;
		}

		@Override
		public void run() {
			m_run_scroll_y_schedule_view = null;
			m_scroll_view_schedule.scrollTo(0, m_pos);
			m_graphic_description.invalidate();
		}

		private int getScrollY() {
			return m_pos;
		}
	}

	/**
	 * Restores the description scroll saved by onSaveInstanceState; onCreate posts it so it runs
	 * after the restored views exist.
	 */
	private class ScrollDescriptionView implements Runnable {
		private final int m_x;
		private final int m_y;

		private ScrollDescriptionView(int x, int y) {
			m_x = x;
			m_y = y;
		}

		@Override
		public void run() {
			m_run_scroll_description_view = null;
			m_scroll_view_description.scrollTo(m_x, m_y);
			m_graphic_description.invalidate();
		}

		private int getScrollX() {
			return m_x;
		}

		private int getScrollY() {
			return m_y;
		}
	}

	/**
	 * Restores both axes of the schedule scroll saved by onSaveInstanceState.
	 */
	private class ScrollScheduleView implements Runnable {
		private final int m_x;
		private final int m_y;

		private ScrollScheduleView(int x, int y) {
			m_x = x;
			m_y = y;
		}

		@Override
		public void run() {
			m_run_scroll_schedule_view = null;
			m_scroll_view_schedule.scrollTo(m_x, m_y);
			m_graphic_schedule.invalidate();
		}

		private int getScrollX() {
			return m_x;
		}

		private int getScrollY() {
			return m_y;
		}
	}

	/**
	 * Rotation restore for portrait. Unlike SetWholeDivSize, m_size is in dp, as saved, so it is
	 * clamped in dp and then converted. Example: 150 dp at density 3, with a header of at least
	 * 278 dp, gives topMargin (150 - 16) × 3 = 402 px and a height of 450 px.
	 */
	private class SetWholeDivSizeForRotation implements Runnable {
		private final int m_size;

		private SetWholeDivSizeForRotation(int size) {
			m_size = size;
		}

		@Override
		public void run() {
			m_run_set_whole_div_size_for_rotation = null;
			double dens = m_activity.getDensity();
			double maxHeight = m_layout_whole_header.getHeight();
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) m_view_whole_vert_separator.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			int size = m_size;
			int max_size = (int) (maxHeight / dens) - GRAPH_MIN_WIDTH;
			if (size > max_size) {
				size = max_size;
			}
			mp_separator.topMargin = (int) ((size - SEPARATOR_POSITION_MIN) * dens);
			mp_desc.height = (int) (size * dens);
			m_view_whole_vert_separator.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + m_view_whole_vert_separator.getWidth(), mp_separator.topMargin + m_view_whole_vert_separator.getHeight());
			m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
			m_layout_description.getParent().requestLayout();
		}

		private int getDivSize() {
			return m_size;
		}
	}

	/**
	 * Landscape twin of SetWholeDivSizeForRotation, setting the separator's leftMargin and the
	 * description width from a dp size.
	 */
	private class SetWholeDivSizeForLandForRotation implements Runnable {
		private final int m_size;

		private SetWholeDivSizeForLandForRotation(int size) {
			m_size = size;
		}

		@Override
		public void run() {
			m_run_set_whole_div_size_for_land_for_rotation = null;
			double dens = m_activity.getDensity();
			double maxWidth = m_layout_whole_header.getWidth();
			ViewGroup.MarginLayoutParams mp_separator = (ViewGroup.MarginLayoutParams) m_view_whole_horz_separator.getLayoutParams();
			ViewGroup.MarginLayoutParams mp_desc = (ViewGroup.MarginLayoutParams) m_layout_description.getLayoutParams();
			int size = m_size;
			int max_size = (int) (maxWidth / dens) - GRAPH_MIN_WIDTH;
			if (size > max_size) {
				size = max_size;
			}
			mp_separator.leftMargin = (int) ((size - SEPARATOR_POSITION_MIN) * dens);
			mp_desc.width = (int) (size * dens);
			m_view_whole_horz_separator.layout(mp_separator.leftMargin, mp_separator.topMargin, mp_separator.leftMargin + m_view_whole_horz_separator.getWidth(), mp_separator.topMargin + m_view_whole_horz_separator.getHeight());
			m_layout_description.layout(m_layout_description.getLeft(), m_layout_description.getTop(), m_layout_description.getLeft() + mp_desc.width, m_layout_description.getTop() + mp_desc.height);
			m_layout_description.getParent().requestLayout();
		}

		private int getDivSize() {
			return m_size;
		}
	}

	private final LeagueActivity m_activity;
	private final LeagueView m_parent;

	/**
	 * Exactly one of the two whole separators is non-null, depending on the orientation at
	 * onCreate; getWholeDivSize picks between them by the null check.
	 */
	private FrameLayout m_layout_whole_header;
	private View m_view_whole_vert_separator;
	private View m_view_whole_horz_separator;
	private FrameLayout m_layout_description;
	private View m_content_view;
	private View m_view_separator;
	private FrameLayout m_layout_header;
	private ExtendSpinner m_cmb_order;

	private ObservableWholeScrollView m_scroll_view_description;
	private ObservableWholeScrollView m_scroll_view_schedule;
	private GraphicView m_graphic_description;
	private GraphicView m_graphic_schedule;
	private final Painter m_painter;
	/**
	 * Header separators from left to right. Their leftMargins in px are cumulative positions, and
	 * getSeparatorSize turns neighbouring margins back into dp widths.
	 */
	private final ArrayList<View> m_separator = new ArrayList<>();
	/**
	 * Each m_run_* field is non-null only from its post until its own run clears it.
	 */
	private SetWholeDivSize m_run_set_whole_div_size = null;
	private SetWholeDivSizeForLand m_run_set_whole_div_size_for_land = null;
	private SetWholeDivSizeForRotation m_run_set_whole_div_size_for_rotation = null;
	private SetWholeDivSizeForLandForRotation m_run_set_whole_div_size_for_land_for_rotation = null;
	private ScrollDescriptionView m_run_scroll_description_view = null;
	private ScrollScheduleView m_run_scroll_schedule_view = null;
	private ScrollYScheduleView m_run_scroll_y_schedule_view = null;
	private boolean m_is_dlg_opening = false;

	/**
	 * -1 while no column separator is being dragged.
	 */
	private int m_header_idx;

	DivHalves(LeagueActivity activity, LeagueView parent, Painter painter) {
		m_activity = activity;
		m_parent = parent;
		m_painter = painter;
		m_header_idx = -1;
	}

	/**
	 * Inflates the layout, wires the whole-separator listener for the current orientation, and
	 * fills the order spinner. Without a bundle it creates neither the scroll views nor the
	 * graphic views: addView must run before invalidate, setMinimum, setGestureListener or any
	 * separator edit.
	 */
	void onCreate(Bundle bundle) {
		LayoutInflater li = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_content_view = li.inflate(R.layout.div_halves, null);

		m_layout_whole_header = m_content_view.findViewById(R.id.layout_dh_whole_header);
		if(m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_view_whole_vert_separator = m_content_view.findViewById(R.id.view_dh_whole_vert_separator);
			m_view_whole_horz_separator = null;
		} else {
			m_view_whole_vert_separator = null;
			m_view_whole_horz_separator = m_content_view.findViewById(R.id.view_dh_whole_horz_separator);
		}
		m_layout_description = m_content_view.findViewById(R.id.layout_dh_top);
		m_view_separator = m_content_view.findViewById(R.id.layout_dh_separator);
		m_layout_header = m_content_view.findViewById(R.id.layout_dh_header);
		m_cmb_order = m_content_view.findViewById(R.id.cmb_dh_order);
		if(m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			m_view_whole_vert_separator.setOnTouchListener(new OnTouchWholeSeparatorListener());
		else
			m_view_whole_horz_separator.setOnTouchListener(new OnTouchWholeSeparatorListenerForLand());
		// getOrder maps the first item to ORDER_ROUND and any other to ORDER_DATE, so the order of
		// these items must match.
		ArrayList<String> items = new ArrayList<>();
		items.add("節順");
		items.add("日付順");
		ArrayAdapter<String> adapter_cmb_order = new ArrayAdapter<>(m_activity, android.R.layout.simple_spinner_item, items);
		adapter_cmb_order.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_cmb_order.setAdapter(adapter_cmb_order);
		m_cmb_order.setSelection(0);
		m_cmb_order.setOnItemSelectedListener(new OnCmbOrder());
		m_cmb_order.setClickCheckListener(new CmbOrderClickCheckListener());

		// Restore path. Separators are rebuilt in order because each addSeparator places the new
		// one relative to the last. addView then creates the scroll views that the scroll
		// runnables below are posted to.
		if (bundle != null) {
			ArrayList<Integer> separator_sizes = bundle.getIntegerArrayList(KEY_SCHEDULE_SEPARATOR_SIZE);
			assert separator_sizes != null;
			for (int n : separator_sizes) {
				addSeparator(n);
			}
			addView();

			// The saved whole size is in dp and is applied by the rotation runnables; the
			// schedule's Y scroll comes back through ScrollScheduleView instead.
			if(m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_run_set_whole_div_size_for_rotation = new SetWholeDivSizeForRotation(bundle.getInt(KEY_WHOLE_SEPARATOR_SIZE));
				m_layout_description.post(m_run_set_whole_div_size_for_rotation);
			} else {
				m_run_set_whole_div_size_for_land_for_rotation = new SetWholeDivSizeForLandForRotation(bundle.getInt(KEY_WHOLE_SEPARATOR_SIZE));
				m_layout_description.post(m_run_set_whole_div_size_for_land_for_rotation);
			}
			m_run_scroll_description_view = new ScrollDescriptionView(bundle.getInt(KEY_DESCRIPTION_SCROLL_X), bundle.getInt(KEY_DESCRIPTION_SCROLL_Y));
			m_scroll_view_description.post(m_run_scroll_description_view);
			m_run_scroll_schedule_view = new ScrollScheduleView(bundle.getInt(KEY_SCHEDULE_SCROLL_X), bundle.getInt(KEY_SCHEDULE_SCROLL_Y));
			m_scroll_view_schedule.post(m_run_scroll_schedule_view);
		}
	}

	/**
	 * Saves column widths in dp, the whole split in dp, both scroll positions and the spinner
	 * dialog state. For each value still pending in a queued runnable, it saves the requested
	 * value instead of the current view state.
	 */
	Bundle onSaveInstanceState() {
		Bundle bundle = new Bundle();
		ArrayList<Integer> separator_sizes = new ArrayList<>();
		for (int i = 0; i < m_separator.size(); i++) {
			separator_sizes.add(getSeparatorSize(i));
		}
		bundle.putIntegerArrayList(KEY_SCHEDULE_SEPARATOR_SIZE, separator_sizes);

		// The initial sizing has not run yet, so its px request is saved as dp to match what the
		// rotation runnables expect; for example 744 px at density 2 is saved as 372.
		if (m_run_set_whole_div_size != null) {
			bundle.putInt(KEY_WHOLE_SEPARATOR_SIZE, (int) (m_run_set_whole_div_size.getDivSize() / m_activity.getDensity()));
			bundle.putInt(KEY_SCHEDULE_SCROLL_X, 0);
			if (m_run_scroll_y_schedule_view != null) {
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_run_scroll_y_schedule_view.getScrollY());
			} else {
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_run_set_whole_div_size.getScrollY());
			}
		} else if (m_run_set_whole_div_size_for_land != null) {
			bundle.putInt(KEY_WHOLE_SEPARATOR_SIZE, (int) (m_run_set_whole_div_size_for_land.getDivSize() / m_activity.getDensity()));
			bundle.putInt(KEY_SCHEDULE_SCROLL_X, 0);
			if (m_run_scroll_y_schedule_view != null) {
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_run_scroll_y_schedule_view.getScrollY());
			} else {
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_run_set_whole_div_size_for_land.getScrollY());
			}
		} else {
			// A pending rotation value, already in dp, wins over the live margin; otherwise
			// getWholeDivSize reads the separator as it is.
			if (m_run_set_whole_div_size_for_rotation != null) {
				bundle.putInt(KEY_WHOLE_SEPARATOR_SIZE, m_run_set_whole_div_size_for_rotation.getDivSize());
			} else if (m_run_set_whole_div_size_for_land_for_rotation != null) {
				bundle.putInt(KEY_WHOLE_SEPARATOR_SIZE, m_run_set_whole_div_size_for_land_for_rotation.getDivSize());
			} else {
				bundle.putInt(KEY_WHOLE_SEPARATOR_SIZE, getWholeDivSize());
			}

			if (m_run_scroll_schedule_view != null) {
				bundle.putInt(KEY_SCHEDULE_SCROLL_X, m_run_scroll_schedule_view.getScrollX());
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_run_scroll_schedule_view.getScrollY());
			} else {
				bundle.putInt(KEY_SCHEDULE_SCROLL_X, m_scroll_view_schedule.getScrollX());
				bundle.putInt(KEY_SCHEDULE_SCROLL_Y, m_scroll_view_schedule.getScrollY());
			}
		}
		// A pending description scroll restore takes priority over the current scroll position,
		// which may not reflect it yet.
		if (m_run_scroll_description_view != null) {
			bundle.putInt(KEY_DESCRIPTION_SCROLL_X, m_run_scroll_description_view.getScrollX());
			bundle.putInt(KEY_DESCRIPTION_SCROLL_Y, m_run_scroll_description_view.getScrollY());
		} else {
			bundle.putInt(KEY_DESCRIPTION_SCROLL_X, m_scroll_view_description.getScrollX());
			bundle.putInt(KEY_DESCRIPTION_SCROLL_Y, m_scroll_view_description.getScrollY());
		}

		// Spinner dialog state is nested under its own key and unpacked by onRestoreInstanceState.
		bundle.putBundle(KEY_CMB_ORDER_POPUP, m_cmb_order.saveManagedDialogs());
		bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		return bundle;
	}

	/**
	 * Expects a bundle written by onSaveInstanceState, holding the spinner dialogs and the open
	 * flag.
	 */
	void onRestoreInstanceState(Bundle bundle) {
		Bundle b = bundle.getBundle(KEY_CMB_ORDER_POPUP);
		assert b != null;
		m_cmb_order.restoreManagedDialogs(b);
		m_is_dlg_opening = bundle.getBoolean(KEY_IS_DLG_OPENING);
	}

	/**
	 * Cancels queued runnables that are still tracked in their fields, each on the view it was
	 * posted to.
	 */
	void onDestroy() {
		if (m_run_set_whole_div_size != null) {
			m_layout_description.removeCallbacks(m_run_set_whole_div_size);
		}
		if (m_run_set_whole_div_size_for_land != null) {
			m_layout_description.removeCallbacks(m_run_set_whole_div_size_for_land);
		}
		if (m_run_set_whole_div_size_for_rotation != null) {
			m_layout_description.removeCallbacks(m_run_set_whole_div_size_for_rotation);
		}
		if (m_run_set_whole_div_size_for_land_for_rotation != null) {
			m_layout_description.removeCallbacks(m_run_set_whole_div_size_for_land_for_rotation);
		}
		if (m_run_scroll_description_view != null) {
			m_scroll_view_description.removeCallbacks(m_run_scroll_description_view);
		}
		if (m_run_scroll_schedule_view != null) {
			m_scroll_view_schedule.removeCallbacks(m_run_scroll_schedule_view);
		}
		if (m_run_scroll_y_schedule_view != null) {
			m_scroll_view_schedule.removeCallbacks(m_run_scroll_y_schedule_view);
		}
	}

	/**
	 * Closes the order spinner's dialog through ExtendSpinner.
	 */
	void close() {
		m_cmb_order.closeDialog();
	}

	/**
	 * Builds the description and schedule scroll views with their graphic views. It needs
	 * m_content_view and m_layout_description from onCreate, and each call creates a new pair of
	 * views.
	 */
	void addView() {
		FrameLayout layout = m_content_view.findViewById(R.id.layout_dh_bottom);
		m_scroll_view_description = new ObservableWholeScrollView(m_activity);
		m_graphic_description = new GraphicView(m_activity, m_scroll_view_description, m_painter, EnumViewPlace.VIEW_TOP);
		m_graphic_description.setMinimum();
		m_scroll_view_description.setFillViewport(true);
		m_scroll_view_description.setOnScrollViewListener(new ScrollDescriptionViewListener());
		m_scroll_view_description.addView(m_graphic_description);
		m_layout_description.addView(m_scroll_view_description);

		m_scroll_view_schedule = new ObservableWholeScrollView(m_activity);
		m_graphic_schedule = new GraphicView(m_activity, m_scroll_view_schedule, m_painter, EnumViewPlace.VIEW_BOTTOM);
		m_graphic_schedule.setMinimum();
		m_scroll_view_schedule.setFillViewport(true);
		m_scroll_view_schedule.setOnScrollViewListener(new ScrollViewListener());
		m_scroll_view_schedule.addView(m_graphic_schedule);
		layout.addView(m_scroll_view_schedule);
	}

	View getContentView() {
		return m_content_view;
	}

	void setGestureListener(GraphicView.GestureListener listener) {
		m_graphic_schedule.setGestrureListener(listener);
	}

	/**
	 * Returns the whole split in dp, adding back the offset used when the margin was set. Example:
	 * a topMargin of 712 px at density 2 gives 356 + 16 = 372 dp.
	 */
	private int getWholeDivSize() {
		int size;
		if(m_view_whole_horz_separator == null)
			size = (int) (((ViewGroup.MarginLayoutParams) m_view_whole_vert_separator.getLayoutParams()).topMargin /
				m_activity.getDensity());
		else
			size = (int) (((ViewGroup.MarginLayoutParams) m_view_whole_horz_separator.getLayoutParams()).leftMargin /
				m_activity.getDensity());
		return size + SEPARATOR_POSITION_MIN;
	}

	/**
	 * Appends a separator whose section is size dp wide. The first one is placed at size - 16 dp;
	 * each later one at size plus the last separator's position. Example at density 2: size 116
	 * first gives 100 dp, a margin of 200 px; then size 150 gives 150 + 100 = 250 dp, a margin of
	 * 500 px.
	 */
	void addSeparator(int size) {
		int page_size = 0;
		if (m_separator.isEmpty()) {
			page_size = size - SEPARATOR_POSITION_MIN;
		} else {
			View view = m_separator.get(m_separator.size() - 1);
			int ml = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
			page_size = (int) (size + ml / m_activity.getDensity());
		}

		LayoutInflater li = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.separator, null);
		FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout_params.gravity = Gravity.START | Gravity.TOP;
		layout_params.leftMargin = (int) (page_size * m_activity.getDensity());
		m_layout_header.addView(layout, layout_params);
		layout.setOnTouchListener(new SeparatorOnTouchListener());
		m_separator.add(layout);
		layout.requestLayout();
	}

	/**
	 * Inserts a section size dp wide before separator idx, where idx must be at least 1. Each
	 * later separator takes the old gap to its left, and the last old gap becomes a new separator
	 * appended at the end. Example at density 2 with margins 200, 500, 700 and (1, 50): the
	 * margins become 200, 300, 600, and then 800 is appended, giving widths 100, 50, 150, 100 dp.
	 */
	void addSeparator(int idx, int size) {
		int nSeparator = m_separator.size();

		int n = (int) (size * m_activity.getDensity());
		int prev_ml = ((ViewGroup.MarginLayoutParams) m_separator.get(idx - 1).getLayoutParams()).leftMargin;
		for (int i = idx; i < nSeparator; i++) {
			ViewGroup.MarginLayoutParams mp_header_prev = (ViewGroup.MarginLayoutParams) m_separator.get(i - 1).getLayoutParams();
			ViewGroup.MarginLayoutParams mp_header = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
			int curr_ml = mp_header.leftMargin;
			int work_n = curr_ml - prev_ml;
			if (i == 0) {
				mp_header.leftMargin = n - (int) (SEPARATOR_POSITION_MIN * m_activity.getDensity());
			} else {
				mp_header.leftMargin = mp_header_prev.leftMargin + n;
			}
			prev_ml = curr_ml;
			n = work_n;
		}
		// n now holds the last carried gap in px, converted back to dp for the append.
		addSeparator((int) (n / m_activity.getDensity()));

		m_graphic_schedule.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_BOTTOM));
	}

	/**
	 * Removes the section left of separator idx: each later gap shifts one place left, and the
	 * last view is dropped. Example: margins 200, 300, 600, 800 with idx 1 become 200, 500, 700.
	 * At i == 0 the margin becomes gap - 16 dp, so the first size equals the old second width.
	 */
	void delSeparator(int idx) {
		int nSeparator = m_separator.size();
		for (int i = idx; i < nSeparator - 1; i++) {
			ViewGroup.MarginLayoutParams mp_header = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
			ViewGroup.MarginLayoutParams mp_header_next = (ViewGroup.MarginLayoutParams) m_separator.get(i + 1).getLayoutParams();
			int n = mp_header_next.leftMargin - mp_header.leftMargin;
			if (i == 0) {
				mp_header.leftMargin = n - (int) (SEPARATOR_POSITION_MIN * m_activity.getDensity());
			} else {
				ViewGroup.MarginLayoutParams mp_header_prev = (ViewGroup.MarginLayoutParams) m_separator.get(i - 1).getLayoutParams();
				mp_header.leftMargin = mp_header_prev.leftMargin + n;
			}
		}

		m_layout_header.removeView(m_separator.get(nSeparator - 1));
		m_separator.remove(nSeparator - 1);

		m_graphic_schedule.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_BOTTOM));
	}

	int getSeparatorNum() {
		return m_separator.size();
	}

	/**
	 * Width in dp of the section ending at separator idx; the first adds SEPARATOR_POSITION_MIN
	 * back. Example at density 2: margins 200 and 500 px give 116 and 150 dp.
	 */
	int getSeparatorSize(int idx) {
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(idx).getLayoutParams();
		int size;
		if (idx == 0) {
			size = (int) (mp.leftMargin / m_activity.getDensity()) + SEPARATOR_POSITION_MIN;
		} else {
			ViewGroup.MarginLayoutParams mp_prev = (ViewGroup.MarginLayoutParams) m_separator.get(idx - 1).getLayoutParams();
			size = (int) ((mp.leftMargin - mp_prev.leftMargin) / m_activity.getDensity());
		}
		return size;
	}

	/**
	 * Position in dp of the last separator from the header start, with the same offset as the
	 * first section; the list must not be empty.
	 */
	int getLastSeparatorPlace() {
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) m_separator.get(m_separator.size() - 1).getLayoutParams();
		return (int) (mp.leftMargin / m_activity.getDensity()) + SEPARATOR_POSITION_MIN;
	}

	void setMinimum() {
		m_graphic_description.setMinimum();
		m_graphic_schedule.setMinimum();
	}

	void invalidate() {
		m_graphic_description.invalidate();
		m_graphic_schedule.invalidate();
	}

	/**
	 * wholeSize is in px and divHSize is the schedule Y scroll, both applied after layout by the
	 * orientation's runnable.
	 */
	void setStartPosition(int wholeSize, int divHSize) {
		if(m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_run_set_whole_div_size = new SetWholeDivSize(wholeSize, divHSize);
			m_layout_description.post(m_run_set_whole_div_size);
		} else {
			m_run_set_whole_div_size_for_land = new SetWholeDivSizeForLand(wholeSize, divHSize);
			m_layout_description.post(m_run_set_whole_div_size_for_land);
		}
	}

	int getHeaderIndex() {
		return m_header_idx;
	}

	/**
	 * Reads the spinner position: 0 gives ORDER_ROUND and anything else ORDER_DATE.
	 */
	EnumOrder getOrder() {
		if (m_cmb_order.getSelectedItemPosition() == 0)
			return EnumOrder.ORDER_ROUND;
		else
			return EnumOrder.ORDER_DATE;
	}
}
