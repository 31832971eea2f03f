/*
 * Shows a league group's standings over time as a chart screen: a team list whose width or height
 * can be dragged, beside a four-quadrant graph. The constructor builds a vertical axis, wraps it
 * in the chosen horizontal axis and hands that to a single TransitionPainter that all three
 * GraphicViews draw from. onCreate inflates and wires the views. Saved state is put back by
 * Runnables posted to run after layout, and onSaveInstanceState reads any Runnable that hasn't run
 * yet, so a second save before layout keeps the same values. Scroll listeners keep the quadrants
 * aligned. Team visibility and colour live in TransitionInfo, which the list adapter and the graph
 * share.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

public class TransitionView implements LeagueView {
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; the strings serve only as keys.
	 */
	private static final String KEY_SCROLL_X =
							"x position of scroll";
	private static final String KEY_SCROLL_Y =
							"y position of scroll";
	private static final String KEY_LV_TEAM_POSITION =
							"position of list view of team";
	private static final String KEY_LV_TEAM_Y_ODDS =
							"odds of y of list view of team";
	private static final String KEY_SEPARATOR_POS =
							"position of separator";
	private static final String KEY_TITLE_SCROLL_X =
							"x position of scroll of title";
	private static final String KEY_LV_TEAM_DATA =
							"data of list view of team";

	private final LeagueActivity m_parent;

	private final TransitionPainter m_painter;
	private TransitionInfo m_transition_info;

	private LinearLayout m_content_view;
	private TextView m_txt_title;
	private HorizontalScrollView m_sv_title;
	private View m_view_vert_separator;
	private View m_view_horz_separator;
	private View m_view_separator;
	private View m_view_ld;
	private FrameLayout m_layout_header;
	private ListView m_lv_team_list;
	private ObservableScrollView m_scroll_view_lu;
	private ObservableWholeScrollView m_scroll_view_ru;
	private ObservableHorizontalScrollView m_scroll_view_rd;
	private GraphicView m_graphic_lu;
	private GraphicView m_graphic_ru;
	private GraphicView m_graphic_rd;

	/**
	 * Touch state set by TransitionGestureListener.onDown and cleared by onUp or by any scroll of
	 * the VIEW_RU view; it is exposed through isClicked and the getClick getters.
	 */
	private boolean m_is_clicked;
	private EnumViewPlace m_clk_place;
	private float m_clk_x;
	private float m_clk_y;

	/**
	 * The vertical axis is built first because every horizontal axis takes it as an argument; only
	 * the rank axis needs the group's team count.
	 */
	TransitionView(LeagueActivity parent, int group_num, DispStage dsp_stage,
					EnumHorzAxis enum_h_axis, EnumVertAxis enum_v_axis) {
		m_run_title = null;
		m_run_set_separator = null;
		m_run_scroll_ru = null;
		m_run_lv_team_scroll = null;

		m_parent = parent;

		Group group = parent.getLeagueData().getGroup(group_num);
		TransitionVertAxis v_axis = null;
		switch (enum_v_axis) {
		case WIN_PT_AXIS:
			v_axis = new TransitionWinPtAxis(this);
			break;
		case RANK_AXIS:
			v_axis = new TransitionRankAxis(this, group.getTeamNum());
			break;
		case DIFF_WIN_AXIS:
			v_axis = new TransitionDiffWinAxis(this);
			break;
		}

		TransitionHorzAxis h_axis = null;
		switch (enum_h_axis) {
		case DATE_AXIS:
			h_axis = new TransitionDateAxis(this, group_num, dsp_stage, v_axis);
			break;
		case ROUND_AXIS:
			h_axis = new TransitionRoundAxis(this, group_num, dsp_stage, v_axis);
			break;
		case ROUND_CONSIDERING_DATE_AXIS:
			h_axis = new TransitionRoundConsideringDateAxis(this, group_num,
															dsp_stage, v_axis);
			break;
		}

		// Every later query about title, sizes, group and hit-testing goes through this painter,
		// so the axis choice is fixed for the view's lifetime.
		m_painter = new TransitionPainter(h_axis);
	}

	@Override
	public void onCreate(Bundle state) {
		// Team display flags and colours are restored as one serialized object; without saved
		// state they are built fresh from the painter's group.
		if (state != null) {
			m_transition_info = (TransitionInfo) DeprecationClass
						.getSerializable(state, KEY_LV_TEAM_DATA);
		} else {
			m_transition_info = new TransitionInfo(m_painter.getGroup());
		}

		LayoutInflater inflater = (LayoutInflater) m_parent.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE);
		m_content_view = (LinearLayout) inflater.inflate(R.layout.child_view, null);

		m_sv_title = (HorizontalScrollView) m_content_view.findViewById(R.id.sv_cv_title);
		m_txt_title = (TextView) m_content_view.findViewById(R.id.txt_cv_title);
		FrameLayout ll_cv_content = (FrameLayout) m_content_view.findViewById(
																R.id.ll_cv_content);

		LinearLayout ll_content = (LinearLayout)
								inflater.inflate(R.layout.gcld_transition_view, null);
		m_layout_header = (FrameLayout) ll_content.findViewById(
															R.id.layout_gcts_header);

		// Both orientations use the same layout id; portrait gets a separator dragged up and down,
		// landscape one dragged sideways. Exactly one of the two fields stays null, and
		// getSeparatorPos relies on that to tell the orientations apart.
		if (m_parent.getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_PORTRAIT) {
			m_view_vert_separator = ll_content.findViewById(
											R.id.layout_gcts_separator);
			m_view_horz_separator = null;
		} else {
			m_view_vert_separator = null;
			m_view_horz_separator = ll_content.findViewById(
												R.id.layout_gcts_separator);
		}
		m_lv_team_list = (ListView) ll_content.findViewById(
														R.id.lv_gcts_transition_team);
		m_view_separator = ll_content.findViewById(R.id.view_gcts_separator);

		FrameLayout ll_graph = (FrameLayout)
								ll_content.findViewById(R.id.layout_gcts_graph);
		RelativeLayout ll = (RelativeLayout)
							inflater.inflate(R.layout.div_quarters_base_ld, null);
		FrameLayout layout_lu = (FrameLayout)
							ll.findViewById(R.id.layout_dqld_lu);
		FrameLayout layout_ru = (FrameLayout)
							ll.findViewById(R.id.layout_dqld_ru);
		m_view_ld = ll.findViewById(R.id.view_dqld_ld);
		FrameLayout layout_rd = (FrameLayout)
							ll.findViewById(R.id.layout_dqld_rd);

		ll_cv_content.addView(ll_content);
		if (m_parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_view_vert_separator.setOnTouchListener(new OnTouchSeparatorListener());
		} else {
			m_view_horz_separator.setOnTouchListener(new OnTouchSeparatorListenerForLand());
		}
		ll_graph.addView(ll);

		m_txt_title.setText(m_painter.getTitle());

		// The title scroll is posted because a HorizontalScrollView cannot scroll before it has
		// been laid out; keeping the Runnable in m_run_title lets a save before it runs still
		// report the saved x.
		if (state != null) {
			m_run_title = new TitleScroll(state.getInt(KEY_TITLE_SCROLL_X));
			m_sv_title.post(m_run_title);
		}

		m_lv_team_list.setOnItemClickListener(new OnTeamColorClick());

		// Each quadrant is a GraphicView inside its own observable scroll view, tagged with its
		// place so the shared painter knows which part to draw.
		m_scroll_view_lu = new ObservableScrollView(m_parent);
		m_graphic_lu = new GraphicView(m_parent, m_scroll_view_lu, m_painter,
										EnumViewPlace.VIEW_LU);
		m_graphic_lu.setMinimum();
		m_scroll_view_lu.setFillViewport(true);
		m_scroll_view_lu.addView(m_graphic_lu);
		m_scroll_view_lu.setOnScrollViewListener(new ScrollLuViewListener());
		layout_lu.addView(m_scroll_view_lu);

		m_scroll_view_ru = new ObservableWholeScrollView(m_parent);
		m_graphic_ru = new GraphicView(m_parent, m_scroll_view_ru, m_painter,
										EnumViewPlace.VIEW_RU);
		m_graphic_ru.setMinimum();
		m_scroll_view_ru.setFillViewport(true);
		m_scroll_view_ru.addView(m_graphic_ru);
		m_scroll_view_ru.setOnScrollViewListener(new ScrollRuViewListener());
		layout_ru.addView(m_scroll_view_ru);

		m_scroll_view_rd = new ObservableHorizontalScrollView(m_parent);
		m_graphic_rd = new GraphicView(m_parent, m_scroll_view_rd, m_painter,
										EnumViewPlace.VIEW_RD);
		m_graphic_rd.setMinimum();
		m_scroll_view_rd.setFillViewport(true);
		m_scroll_view_rd.addView(m_graphic_rd);
		m_scroll_view_rd.setOnScrollViewListener(new ScrollRdViewListener());
		layout_rd.addView(m_scroll_view_rd);

		// The lower-left corner has no scroll view; it is a plain view sized in pixels from the
		// painter so it lines up with the three drawn quadrants.
		MarginLayoutParams lp = (MarginLayoutParams) m_view_ld.getLayoutParams();
		lp.height = m_painter.getHeight(EnumViewPlace.VIEW_LD);
		lp.width = m_painter.getWidth(EnumViewPlace.VIEW_LD);
		m_view_ld.layout(m_view_ld.getLeft(), m_view_ld.getBottom() - lp.height,
							m_view_ld.getLeft() + lp.width, m_view_ld.getBottom());
		m_view_ld.getParent().requestLayout();

		// With saved state, the list adapter is created later inside SetSeparatorAndScroll, after
		// the list has been resized. Without saved state it is attached at once.
		if (state != null) {
			m_run_set_separator = new SetSeparatorAndScroll(
										state.getInt(KEY_SEPARATOR_POS),
										state.getInt(KEY_SCROLL_X),
										state.getInt(KEY_SCROLL_Y),
										state.getInt(KEY_LV_TEAM_POSITION),
										state.getInt(KEY_LV_TEAM_Y_ODDS));
			m_layout_header.post(m_run_set_separator);
		} else {
			m_lv_team_adapter = new TransitionTeamAdapter();
			m_lv_team_list.setAdapter(m_lv_team_adapter);
		}

		m_graphic_ru.setGestrureListener(new TransitionGestureListener());

		// The view starts hidden; display, undisplay and close switch between VISIBLE, INVISIBLE
		// and GONE.
		m_content_view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = new Bundle();
		// While a posted restore Runnable is still pending, the live view has not yet applied its
		// value, so the Runnable's stored value is saved instead.
		if (m_run_title == null) {
			state.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
		} else {
			state.putInt(KEY_TITLE_SCROLL_X, m_run_title.getTitleX());
		}

		state.putSerializable(KEY_LV_TEAM_DATA, m_transition_info);

		// While SetSeparatorAndScroll is pending, ScrollRu and LvTeamScroll have not been created
		// yet, so all five values come from it.
		if (m_run_set_separator == null) {
			state.putInt(KEY_SEPARATOR_POS, getSeparatorPos());
			if (m_run_scroll_ru == null) {
				state.putInt(KEY_SCROLL_X, m_scroll_view_ru.getScrollX());
				state.putInt(KEY_SCROLL_Y, m_scroll_view_ru.getScrollY());
			} else {
				state.putInt(KEY_SCROLL_X, m_run_scroll_ru.getScrollX());
				state.putInt(KEY_SCROLL_Y, m_run_scroll_ru.getScrollY());
			}
			if (m_run_lv_team_scroll == null) {
				state.putInt(KEY_LV_TEAM_POSITION,
						m_lv_team_list.getFirstVisiblePosition());
				View v = m_lv_team_list.getChildAt(0);
				// Saves the first row's offset as a percent of its height. For example, top -30 px
				// with height 60 px gives -50, meaning half the row is scrolled off; LvTeamScroll
				// turns that back into 60 * -50 / 100 = -30 px. An empty list saves 0.
				int odds = (v == null) ? 0 : v.getTop() * 100 / v.getHeight();
				state.putInt(KEY_LV_TEAM_Y_ODDS, odds);
			} else {
				state.putInt(KEY_LV_TEAM_POSITION,
						m_run_lv_team_scroll.getPosition());
				state.putInt(KEY_LV_TEAM_Y_ODDS,
						m_run_lv_team_scroll.getOdds());
			}
		} else {
			state.putInt(KEY_SEPARATOR_POS, m_run_set_separator.getSeparatorPos());
			state.putInt(KEY_SCROLL_X, m_run_set_separator.getScrollX());
			state.putInt(KEY_SCROLL_Y, m_run_set_separator.getScrollY());
			state.putInt(KEY_LV_TEAM_POSITION,
					m_run_set_separator.getLvTeamPosition());
			state.putInt(KEY_LV_TEAM_Y_ODDS,
					m_run_set_separator.getLvTeamOdds());
		}

		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Converts the separator margin from pixels to dp and adds 16, the inverse of
	 * SetSeparatorAndScroll's (pos - 16) * density. At density 2 a topMargin of 200 px saves 116,
	 * and 116 restores to (116 - 16) * 2 = 200 px. Portrait reads the top margin and landscape the
	 * left margin.
	 */
	private int getSeparatorPos() {
		int pos;
		if (m_view_horz_separator == null) {
			MarginLayoutParams lp = (MarginLayoutParams)
										m_view_vert_separator.getLayoutParams();
			pos = lp.topMargin;
		} else {
			MarginLayoutParams lp = (MarginLayoutParams)
										m_view_horz_separator.getLayoutParams();
			pos = lp.leftMargin;
		}
		return (int) (pos/m_parent.getDensity()) + 16;
	}

	@Override
	public void onDestroy() {
		// Pending restore Runnables are removed so none of them touches the views after destroy.
		if (m_run_title != null) {
			m_sv_title.removeCallbacks(m_run_title);
		}
		if (m_run_set_separator != null) {
			m_layout_header.removeCallbacks(m_run_set_separator);
		}
		if (m_run_scroll_ru != null) {
			m_scroll_view_ru.removeCallbacks(m_run_scroll_ru);
		}
		if (m_run_lv_team_scroll != null) {
			m_lv_team_list.removeCallbacks(m_run_lv_team_scroll);
		}
	}

	@Override
	public void accept(ViewVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public View getContentView() {
		return m_content_view;
	}

	@Override
	public String getTitle() {
		return m_painter.getTitle();
	}

	@Override
	public boolean canDisplay() {
		return m_painter.canDisplay();
	}

	/**
	 * Refresh order: team info is updated from the group before the painter reloads data, and the
	 * corner size and graph minimums are recomputed from the new data before redrawing.
	 */
	@Override
	public void update(boolean do_init) {
		m_txt_title.setText(m_painter.getTitle());
		m_transition_info.update(m_painter.getGroup());
		m_painter.setData();

		setDivSize();

		m_graphic_lu.setMinimum();
		m_graphic_ru.setMinimum();
		m_graphic_rd.setMinimum();
		m_graphic_lu.invalidate();
		m_graphic_ru.invalidate();
		m_graphic_rd.invalidate();

		m_lv_team_adapter.notifyDataSetChanged();
	}

	@Override
	public ViewSave getViewSave() {
		return m_painter.getViewSave();
	}

	@Override
	public void upGame(Game game) {
	}

	@Override
	public boolean canUpGame(Game game) {
		// This view offers no game reordering; both can-checks return false, so the matching
		// up/down calls do nothing.
		return false;
	}

	@Override
	public void downGame(Game game) {
	}

	@Override
	public boolean canDownGame(Game game) {
		return false;
	}

	@Override
	public void display() {
		m_content_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void undisplay() {
		m_content_view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void close() {
		m_content_view.setVisibility(View.GONE);
	}

	@Override
	public void changeCondition(Condition cond) {
	}

	@Override
	public void onScrollChanged() {
	}

	LeagueData getLeagueData() {
		return m_parent.getLeagueData();
	}

	TzKind getTimeZoneKind() {
		return m_parent.getTimeZoneKind();
	}

	float getDensity() {
		return m_parent.getDensity();
	}

	TransitionTeamInfo getTransitionTeamInfo(Team team) {
		return m_transition_info.getTeamInfo(team);
	}

	boolean isSameView(int group_num, DispStage dsp_stage,
						EnumHorzAxis enum_h_axis, EnumVertAxis enum_v_axis) {
		return m_painter.isSameView(group_num, dsp_stage, enum_h_axis, enum_v_axis);
	}

	boolean isClicked() {
		return m_is_clicked;
	}

	EnumViewPlace getClickPlace() {
		return m_clk_place;
	}

	float getClickX() {
		return m_clk_x;
	}

	float getClickY() {
		return m_clk_y;
	}

	int getColor(int res_id) {
		return m_parent.getResColor(res_id);
	}

	/**
	 * Takes a team index as used by the list. Only the list swatch and the VIEW_RU graph are
	 * refreshed; the other quadrants are not redrawn.
	 */
	void setColor(int team_num, int color) {
		m_transition_info.getTeamInfo(team_num).setColor(color);
		m_lv_team_adapter.notifyDataSetChanged();
		m_graphic_ru.invalidate();
	}

	private TitleScroll m_run_title = null;
	private class TitleScroll implements Runnable {
		private final int m_x;

		private TitleScroll(int x) {
			m_x = x;
		}

		@Override
		public void run() {
			// Clearing the field first makes later saves read the live scroll position.
			m_run_title = null;
			m_sv_title.scrollTo(m_x, 0);
		}

		private int getTitleX() {
			return m_x;
		}
	}

	private SetSeparatorAndScroll m_run_set_separator = null;
	private class SetSeparatorAndScroll implements Runnable {
		private final int m_pos;
		private final int m_scrl_x;
		private final int m_scrl_y;
		private final int m_lv_team_position;
		private final int m_lv_team_y_odds;

		private SetSeparatorAndScroll(int pos, int scrl_x, int scrl_y,
				int lv_team_position, int lv_team_y_odds) {
			m_pos = pos;
			m_scrl_x = scrl_x;
			m_scrl_y = scrl_y;
			m_lv_team_position = lv_team_position;
			m_lv_team_y_odds = lv_team_y_odds;
		}

		@Override
		public void run() {
			m_run_set_separator = null;

			final MarginLayoutParams lp_team_list =
									(MarginLayoutParams)m_lv_team_list.getLayoutParams();

			int pos = m_pos;
			if (m_parent.getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_PORTRAIT) {
				MarginLayoutParams lp = (MarginLayoutParams)
										m_view_vert_separator.getLayoutParams();
				// These bounds match the drag limits: a minimum pos of 96 gives a margin of 80 dp,
				// and the upper pos bound gives a margin 48 dp short of the VIEW_RD area, the same
				// limits used in OnTouchSeparatorListener.
				if (pos < 96) {
					pos = 96;
				} else if (pos > (int) ((m_layout_header.getHeight() -
						m_painter.getHeight(EnumViewPlace.VIEW_RD))
												/m_parent.getDensity()) - 32) {
					pos = (int) ((m_layout_header.getHeight() -
						m_painter.getHeight(EnumViewPlace.VIEW_RD))
											/m_parent.getDensity()) - 32;
				}
				lp.topMargin = (int) ((pos - 16) * m_parent.getDensity());

				lp_team_list.height =
								(int) (pos * m_parent.getDensity());

				m_view_vert_separator.layout(lp.leftMargin, lp.topMargin,
						lp.leftMargin + lp.width, lp.topMargin + lp.height);
			} else {
				MarginLayoutParams lp = (MarginLayoutParams)
										m_view_horz_separator.getLayoutParams();
				// The landscape bounds work on widths against VIEW_LU; the upper pos bound minus
				// 16 equals the 64 dp gap used in OnTouchSeparatorListenerForLand.
				if (pos < 96) {
					pos = 96;
				} else if (pos > (int) ((m_layout_header.getWidth() -
						m_painter.getWidth(EnumViewPlace.VIEW_LU))
												/m_parent.getDensity()) - 48) {
					pos = (int) ((m_layout_header.getWidth() -
						m_painter.getWidth(EnumViewPlace.VIEW_LU))
												/m_parent.getDensity()) - 48;
				}
				lp.leftMargin = (int) ((pos - 16) * m_parent.getDensity());

				lp_team_list.width =
								(int) (pos * m_parent.getDensity());

				m_view_horz_separator.layout(lp.leftMargin, lp.topMargin,
						lp.leftMargin + lp.width, lp.topMargin + lp.height);
			}

			m_lv_team_list.layout(lp_team_list.leftMargin, lp_team_list.topMargin,
					lp_team_list.leftMargin + lp_team_list.width,
					lp_team_list.topMargin + lp_team_list.height);

			m_layout_header.requestLayout();
			m_lv_team_list.getParent().requestLayout();

			// The graph scroll and the list scroll are posted again so they run after the relayout
			// requested above has sized the views.
			m_run_scroll_ru = new ScrollRu(m_scrl_x, m_scrl_y);
			m_scroll_view_ru.post(m_run_scroll_ru);

			// The adapter is attached only now, so its rows are created at the restored list size
			// before setSelection and the pixel-exact LvTeamScroll.
			m_lv_team_adapter = new TransitionTeamAdapter();
			m_lv_team_list.setAdapter(m_lv_team_adapter);
			m_lv_team_list.setSelection(m_lv_team_position);

			m_run_lv_team_scroll = new LvTeamScroll(m_lv_team_position,
													m_lv_team_y_odds);
			m_lv_team_list.post(m_run_lv_team_scroll);
		}

		private int getSeparatorPos() {
			return m_pos;
		}

		private int getScrollX() {
			return m_scrl_x;
		}

		private int getScrollY() {
			return m_scrl_y;
		}

		private int getLvTeamPosition() {
			return m_lv_team_position;
		}

		private int getLvTeamOdds() {
			return m_lv_team_y_odds;
		}
	}

	private ScrollRu m_run_scroll_ru = null;
	private class ScrollRu implements Runnable {
		private final int m_x;
		private final int m_y;

		private ScrollRu(int x, int y) {
			m_x = x;
			m_y = y;
		}

		@Override
		public void run() {
			m_run_scroll_ru = null;
			m_scroll_view_ru.scrollTo(m_x, m_y);
		}

		private int getScrollX() {
			return m_x;
		}

		private int getScrollY() {
			return m_y;
		}
	}

	private LvTeamScroll m_run_lv_team_scroll = null;
	private class LvTeamScroll implements Runnable {
		private final int m_position;
		private final int m_odds;

		private LvTeamScroll(int position, int odds) {
			m_position = position;
			m_odds = odds;
		}

		@Override
		public void run() {
			// Reads the first visible child's height to turn the saved percent back into pixels,
			// so it needs at least one row to be laid out.
			m_run_lv_team_scroll = null;
			m_lv_team_list.setSelectionFromTop(m_position,
					m_lv_team_list.getChildAt(0).getHeight() * m_odds / 100);
		}

		private int getPosition() {
			return m_position;
		}

		private int getOdds() {
			return m_odds;
		}
	}

	private TransitionTeamAdapter m_lv_team_adapter;
	/**
	 * Rows map one-to-one to team indexes in m_transition_info; the same index is passed to
	 * setColor and the colour dialog.
	 */
	private class TransitionTeamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_transition_info.getTeamNum();
		}

		@Override
		public TransitionTeamInfo getItem(int position) {
			return m_transition_info.getTeamInfo(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row identity comes from position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Recycled row views are reused when given; otherwise a new row is inflated without
			// attaching it to the parent.
			if (convertView == null) {
                final LayoutInflater inflater =
					(LayoutInflater) parent.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.transition_team_list, parent, false);
            } else {
				view = convertView;
            }

			final CheckBox chk_button = (CheckBox) view.findViewById(R.id.chk_ttl_disp_team);
			final TextView txt_name = (TextView) view.findViewById(R.id.txt_ttl_team_name);
			final View view_color = view.findViewById(R.id.view_ttl_team_color);

			final TransitionTeamInfo info = getItem(position);
			// The listener is cleared before setChecked so that reusing a row does not fire the
			// previous team's listener and change that team's display flag.
			chk_button.setOnCheckedChangeListener(null);
			chk_button.setChecked(info.isDisplay());
			chk_button.setOnCheckedChangeListener(new OnChkDispTeam(position));
			txt_name.setText(info.getTeam(m_parent.getLeagueData()).getName());
			view_color.setBackgroundColor(info.getColor());

			return view;
		}

		private class OnChkDispTeam implements CompoundButton.OnCheckedChangeListener {
			private final int m_position;

			OnChkDispTeam(int position) {
				m_position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding or showing a team only affects the main plot, so only VIEW_RU is redrawn.
				m_transition_info.getTeamInfo(m_position).setDisplayable(isChecked);
				m_graphic_ru.invalidate();
			}
		}
	}

	private class ScrollLuViewListener implements ObservableScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int old_x, int old_y) {
			// A vertical scroll of the left column moves the main plot to the same y and keeps its
			// x.
			m_scroll_view_ru.scrollTo(m_scroll_view_ru.getScrollX(), y);
			m_graphic_lu.invalidate();
		}
	}

	private class ScrollRuViewListener implements ObservableWholeScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int old_x, int old_y) {
			// Any scroll of the main plot cancels the press highlight and carries y to the left
			// column and x to the bottom row.
			m_is_clicked = false;
			m_scroll_view_lu.scrollTo(m_scroll_view_lu.getScrollX(), y);
			m_scroll_view_rd.scrollTo(x, m_scroll_view_rd.getScrollY());
			m_graphic_ru.invalidate();
		}

	}

	private class ScrollRdViewListener implements ObservableHorizontalScrollView.ScrollViewListener {
		@Override
		public void onScrollChanged(int x, int y, int old_x, int old_y) {
			// A horizontal scroll of the bottom row moves the main plot to the same x and keeps
			// its y.
			m_scroll_view_ru.scrollTo(x, m_scroll_view_ru.getScrollY());
			m_graphic_rd.invalidate();
		}
	}

	/**
	 * Unlike onCreate, only the corner's height is recomputed after data changes; its width is
	 * left as it was.
	 */
	private void setDivSize() {
		final MarginLayoutParams lp = (MarginLayoutParams) m_view_ld.getLayoutParams();

        lp.height = m_painter.getHeight(EnumViewPlace.VIEW_LD);
		m_view_ld.layout(m_view_ld.getLeft(), m_view_ld.getBottom() - lp.height,
					m_view_ld.getRight(), m_view_ld.getBottom());
		m_view_ld.getParent().requestLayout();
	}

	private class TransitionGestureListener implements GraphicView.GestureListener {
		@Override
		public boolean onDown(EnumViewPlace place, MotionEvent e) {
			// Records the press in view pixels; a press on the main plot redraws all three
			// quadrants so they can show the press state.
			m_is_clicked = true;
			m_clk_place = place;
			m_clk_x = e.getX();
			m_clk_y = e.getY();

			if (place == EnumViewPlace.VIEW_RU) {
				m_graphic_lu.invalidate();
				m_graphic_ru.invalidate();
				m_graphic_rd.invalidate();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent e) {
			return false;
		}

		/**
		 * Long press on the main plot is turned into dp coordinates for hit-testing.
		 */
		@Override
		public void onLongPress(EnumViewPlace place, MotionEvent e) {
			if (place == EnumViewPlace.VIEW_RU) {
				final float density = m_parent.getDensity();
				int x = (int) (e.getX() / density);
				int offset_y = 0;
				// When the scroll view is taller than the painted plot, the plot's y is shifted by
				// the difference. For example, a 1000 px view and an 800 px plot give an offset of
				// 200, so a touch at 500 px tests y = 300 / density. A miss returns null and shows
				// nothing.
				if (m_scroll_view_ru.getHeight() > m_painter.getHeight(EnumViewPlace.VIEW_RU)) {
					offset_y = m_scroll_view_ru.getHeight() -
									m_painter.getHeight(EnumViewPlace.VIEW_RU);
				}
				int y = (int) ((e.getY() - offset_y) / density);

				TransitionPointInfo info =
					m_painter.getTransitionPointInfo(x, y);
				if (info != null)
					m_parent.showTransitionInfo(info);
			}
		}

		@Override
		public void onUp(EnumViewPlace place) {
			m_is_clicked = false;

			if (place == EnumViewPlace.VIEW_RU) {
				m_graphic_lu.invalidate();
				m_graphic_ru.invalidate();
				m_graphic_rd.invalidate();
			}
		}
	}

	private class OnTouchSeparatorListener implements View.OnTouchListener {
		/**
		 * Drag anchors captured on ACTION_DOWN. Moves are measured from these rather than
		 * stepwise, so rounding does not build up during a drag.
		 */
		private float m_down_y;
		private int m_down_separator_team_info;
		private int m_down_team_info_view_height;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			MarginLayoutParams my = (MarginLayoutParams) v.getLayoutParams();
			MarginLayoutParams lp = (MarginLayoutParams)
										m_lv_team_list.getLayoutParams();

			final int action = e.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen y is used because the touched view itself moves during the drag. The
				// separator line darkens while held.
				m_down_y = e.getRawY();
				m_down_separator_team_info = my.topMargin;
				m_down_team_info_view_height = lp.height;
				m_view_separator.setBackgroundColor(Color.BLACK);
				return true;
			case MotionEvent.ACTION_MOVE:
				int diff_y = (int) (e.getRawY() - m_down_y);
				// Clamps the separator's top margin to between 80 dp and 48 dp above the VIEW_RD
				// area. At density 2, a start of 200 px dragged by -100 would give 100, below the
				// 160 px floor, so diff becomes -40 and the margin 160.
				if (m_down_separator_team_info + diff_y < (int)(80 * m_parent.getDensity())) {
					diff_y = (int) (80 * m_parent.getDensity())
											- m_down_separator_team_info;
				} else if (m_down_separator_team_info + diff_y >
						m_layout_header.getHeight() -
						m_painter.getHeight(EnumViewPlace.VIEW_RD) -
						(int)(48 * m_parent.getDensity())) {
					diff_y = m_layout_header.getHeight() -
							m_painter.getHeight(EnumViewPlace.VIEW_RD) -
							(int)(48 * m_parent.getDensity()) -
							m_down_separator_team_info;
				}
				// Margin and list height change by the same diff, so the list always ends at the
				// separator.
				my.topMargin = m_down_separator_team_info + diff_y;
				lp.height = m_down_team_info_view_height + diff_y;

				v.layout(my.leftMargin, my.topMargin,
						my.leftMargin + v.getWidth(), my.topMargin + v.getHeight());

				m_lv_team_list.layout(m_lv_team_list.getLeft(), m_lv_team_list.getTop(),
						m_lv_team_list.getLeft() + lp.width, m_lv_team_list.getTop() + lp.height);

				m_lv_team_list.getParent().requestLayout();
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_view_separator.setBackgroundColor(Color.WHITE);
				break;
			}

			// UP and CANCEL restore the line colour and fall through to performClick; DOWN and
			// MOVE consume the event without it.
			return v.performClick();
		}
	}

	/**
	 * Landscape version of the separator drag: it moves along x, changes the list width and keeps
	 * the right edge 64 dp before the VIEW_LU area.
	 */
	private class OnTouchSeparatorListenerForLand implements View.OnTouchListener {
		private float m_down_x;
		private int m_down_separator_team_info;
		private int m_down_team_info_view_width;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			MarginLayoutParams my = (MarginLayoutParams) v.getLayoutParams();
			MarginLayoutParams lp = (MarginLayoutParams)
										m_lv_team_list.getLayoutParams();

			final int action = e.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				m_down_x = e.getRawX();
				m_down_separator_team_info = my.leftMargin;
				m_down_team_info_view_width = lp.width;
				m_view_separator.setBackgroundColor(Color.BLACK);
				return true;
			case MotionEvent.ACTION_MOVE:
				int diff_x = (int) (e.getRawX() - m_down_x);
				// Lower bound is 80 dp for the left margin; the upper bound leaves room for
				// VIEW_LU plus 64 dp of the header width.
				if (m_down_separator_team_info + diff_x < (int)(80 * m_parent.getDensity())) {
					diff_x = (int) (80 * m_parent.getDensity())
											- m_down_separator_team_info;
				} else if (m_down_separator_team_info + diff_x >
						m_layout_header.getWidth() -
						m_painter.getWidth(EnumViewPlace.VIEW_LU) -
						(int)(64 * m_parent.getDensity())) {
					diff_x = m_layout_header.getWidth() -
							m_painter.getWidth(EnumViewPlace.VIEW_LU) -
							(int)(64 * m_parent.getDensity()) -
							m_down_separator_team_info;
				}
				my.leftMargin = m_down_separator_team_info + diff_x;
				lp.width = m_down_team_info_view_width + diff_x;

				v.layout(my.leftMargin, my.topMargin,
						my.leftMargin + v.getWidth(), my.topMargin + v.getHeight());

				m_lv_team_list.layout(m_lv_team_list.getLeft(), m_lv_team_list.getTop(),
						m_lv_team_list.getLeft() + lp.width, m_lv_team_list.getTop() + lp.height);

				m_lv_team_list.getParent().requestLayout();
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_view_separator.setBackgroundColor(Color.WHITE);
				break;
			}

			return v.performClick();
		}
	}

	private class OnTeamColorClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			int color = m_transition_info.getTeamInfo(position).getColor();
			m_parent.showTransitionColorDlg(position, color);
		}
	}
}
