/*
 * Builds and draws a transition chart whose horizontal axis has one column per distinct game date.
 * setData gathers the group's games for the selected stage, or for all stages, and sorts them by
 * date in the parent's time zone. It then merges neighbouring games with equal dates into
 * TransitionDateData columns, and each column asks the vertical axis for every team's value at
 * that date. paint branches on the pane: LU draws the vertical labels, RD the date labels and RU
 * the team lines. A click in RU that hits a team point is highlighted in all three panes, using
 * the same grid that getTransitionPointInfo decodes.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import jp.fenroto.evenhead.league.CmpGameDate;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * {@link TransitionHorzAxis} の日付軸実装
 */
class TransitionDateAxis implements TransitionHorzAxis {

	/**
	 * Supplies league data, display density, time zone kind, click state and per-team display
	 * info.
	 */
	private final TransitionView m_parent;

	/** グループID */
	private final int m_group_id;
	/** ステージ */
	private final DispStage m_stage;
	/** 垂直軸 */
	private final TransitionVertAxis m_vert_axis;

	/**
	 * Columns in ascending date order; replaced on each setData call.
	 */
	private ArrayList<TransitionDateData> m_data;

	TransitionDateAxis(TransitionView parent, int group_id, DispStage stage, TransitionVertAxis vert_axis) {
		m_parent = parent;
		m_group_id = group_id;
		m_stage = stage;
		m_vert_axis = vert_axis;

		// Built at construction so sizes, painting and hit tests work at once.
		setData();
	}

	@Override
	public void setData() {
		Group group = m_parent.getLeagueData().getGroup(m_group_id);

		ArrayList<Game> game_list = new ArrayList<>();
		// Without a stage filter every vs index is used; with one, a block of vs_num indexes
		// starting at stage*vs_num is used, e.g. vs_num 3 and stage 2 give indexes 6, 7 and 8.
		int vs_num = group.getMaxVsNum();
		int game_first = 0;
		if (!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
			game_first = m_stage.getStage()*vs_num;
		}
		for (int i = 0; i < vs_num; i++) {
			int vs_index = game_first+i;
			int game_num = group.getGameNum(vs_index);
			for (int j = 0; j < game_num; j++) {
				Game game = group.getGame(vs_index, j);
				game_list.add(game);
			}
		}
		TzKind tz_kind = m_parent.getTimeZoneKind();
		// Sorting makes same-date games adjacent, which the merge below relies on because it
		// compares only with the previous column.
		Collections.sort(game_list, new CmpGameDate(tz_kind));
		// The range must be reset before columns are built, because each getValue call made by a
		// new column can widen it.
		m_vert_axis.clear();
		m_data = new ArrayList<>();
		TransitionDateData data = null;
		for (Game game : game_list) {
			if (data == null || !data.isSame(game)) {
				data = new TransitionDateData(game, group, m_stage, m_vert_axis);
				m_data.add(data);
			}
			// A column counts as played once any of its games has a result other than RESULT_INV
			// or RESULT_STOP; unplayed columns still get a date label but no points or hits.
			if (game.getResult() != Result.RESULT_INV && game.getResult() != Result.RESULT_STOP) {
				data.setDigestion();
			}
		}
	}

	/**
	 * 幅を取得
	 * @param place		表示場所
	 * @return			幅
	 */
	@Override
	public int getWidth(EnumViewPlace place) {
		int disp_width;
		// Left panes are a fixed two columns (48 units), right panes 24 units per date, converted
		// to pixels by density; e.g. 10 dates at density 2 give 480.
		if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
			disp_width = 2*24;
		} else {
			disp_width = m_data.size()*24;
		}
		return (int)(disp_width*m_parent.getDensity());
	}

	/**
	 * 高さを取得
	 * @param place		表示場所
	 * @return			高さ
	 */
	@Override
	public int getHeight(EnumViewPlace place) {
		int disp_height;
		// Upper panes fit max_pos+1 rows of 16 units; lower panes are six rows high, enough for
		// the five stacked date text lines.
		if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
			disp_height = (m_vert_axis.getMaxPos()+1)*16;
		} else {
			disp_height = 6*16;
		}
		return (int)(disp_height*m_parent.getDensity());
	}

	/**
	 * 描画
	 *
	 * @param canvas	{@link Canvas}
	 * @param place		表示場所
	 * @param view_x	ポジションX
	 * @param view_y	ポジションY
	 * @param width		描画幅
	 * @param height	描画高さ
	 * @param paint		{@link Paint}
	 */
	@Override
	public void paint(Canvas canvas, EnumViewPlace place, int view_x, int view_y, int width, int height, Paint paint) {
		Group group = m_parent.getLeagueData().getGroup(m_group_id);

		float disp_density = m_parent.getDensity();
		// After scaling, drawing uses density-independent units, so view bounds are divided by
		// density to match.
		canvas.scale(disp_density, disp_density);

		int view_left = (int)(view_x/disp_density);
		int view_right = (int)((view_x+width)/disp_density);
		int view_top = (int)(view_y/disp_density);
		int view_bottom = (int)((view_y+height)/disp_density);
		boolean clk_sts = m_parent.isClicked();
		EnumViewPlace clk_place = m_parent.getClickPlace();

		canvas.drawColor(Color.WHITE);

		paint.setColor(Color.BLACK);
		paint.setTextSize(16);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int max_pos = m_vert_axis.getMaxPos();
		int vert_height = 16+max_pos*16;
		int offset = 0;
		// Bottom-aligns the grid when the pane is taller than it, e.g. 400 px at density 2 is 200
		// units; with max_pos 9, vert_height is 160, so offset is 40.
		if (height/disp_density > vert_height) {
			offset = (int)(height/disp_density)-vert_height;
		}

		int clk_pos_x = (int)(m_parent.getClickX()/disp_density);
		// Removing the offset puts the click in the grid coordinates that getTransitionPointInfo
		// expects.
		int clk_pos_y = (int)(m_parent.getClickY()/disp_density)-offset;

		if (place == EnumViewPlace.VIEW_LU) {
			int disp_pos_x = (int)(getWidth(place)/disp_density)-1;
			canvas.drawLine(disp_pos_x, offset, disp_pos_x, vert_height+offset, paint);
			m_vert_axis.paint(canvas, paint, disp_pos_x, view_top, (int)(height/disp_density));

			if (clk_sts && clk_place == EnumViewPlace.VIEW_RU && getTransitionPointInfo(clk_pos_x, clk_pos_y) != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(m_parent.getColor(R.color.orange));
				// Snaps to the top of the clicked row; +8 is the row's centre.
				int pos_y = clk_pos_y/16*16+offset;
				canvas.drawLine(view_left, pos_y+8, view_right, pos_y+8, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
			}
		} else if (place == EnumViewPlace.VIEW_RD) {
			canvas.drawLine(0, 0, m_data.size()*24, 0, paint);
			int pos_x = 0;
			for (TransitionDateData data : m_data) {
				GameDate date = data.getDate();
				// Skips drawing text for columns entirely outside the visible range.
				if (!(pos_x+16 < view_left || pos_x > view_right)) {
					if (date.hasDate()) {
						Calendar cal = date.getDate();
						// Year (two digits), month and day are stacked vertically with separators;
						// an undated column shows two characters instead.
						canvas.drawText(String.format(Locale.JAPAN, "%02d", cal.get(Calendar.YEAR) % 100), pos_x, 8-fontMetrics.ascent, paint);
						canvas.drawText("／", pos_x, 24-fontMetrics.ascent, paint);
						canvas.drawText(String.format(Locale.JAPAN, "%2d", cal.get(Calendar.MONTH) + 1), pos_x, 40-fontMetrics.ascent, paint);
						canvas.drawText("／", pos_x, 56-fontMetrics.ascent, paint);
						canvas.drawText(String.format(Locale.JAPAN, "%2d", cal.get(Calendar.DATE)), pos_x, 72-fontMetrics.ascent, paint);
					} else {
						canvas.drawText("未", pos_x, 8-fontMetrics.ascent, paint);
						canvas.drawText("定", pos_x, 24-fontMetrics.ascent, paint);
					}
				}
				pos_x += 24;
			}

			if (clk_sts && clk_place == EnumViewPlace.VIEW_RU && getTransitionPointInfo(clk_pos_x, clk_pos_y) != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(m_parent.getColor(R.color.orange));
				// Snaps to the clicked column; +8 is the centre of its 16-unit cell.
				int line_x = clk_pos_x/24*24;
				canvas.drawLine(line_x+8, view_top, line_x+8, view_bottom, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
			}
		} else if (place == EnumViewPlace.VIEW_RU) {
			int team_num = group.getTeamNum();
			for (int i = 0; i < team_num; i++) {
				Team team = group.getTeam(i);
				TransitionTeamInfo tm_info = m_parent.getTransitionTeamInfo(team);
				if (tm_info.isDisplay()) {
					paint.setColor(tm_info.getColor());
					int draw_sts = 0;
					int prev_x = 0;
					int prev_y = 0;
					int draw_x = 8;
					for (TransitionDateData data : m_data) {
						// For an unplayed column no point is drawn, but draw_x still advances, so
						// the line joins the neighbouring played columns.
						if (data.isDigestion()) {
							// Rows are inverted so higher positions are drawn higher, e.g. max_pos
							// 10 and position 7 give 3*16+8 = 56 plus offset.
							int draw_y = ((max_pos-m_vert_axis.getPos(data.getValue(team)))*16)+8+offset;
							if (!(draw_x-1 < view_left || draw_x+1 > view_right
									|| draw_y-1 < view_top || draw_y+1 > view_bottom)) {
								canvas.drawOval(new RectF(draw_x-1, draw_y-1, draw_x+1, draw_y+1), paint);
							}
							// The first point has no predecessor (draw_sts 0); segments with both
							// x ends outside the view are skipped.
							if (draw_sts != 0 && !((prev_x < view_left || prev_x > view_right) && (draw_x < view_left || draw_x > view_right))) {
								// 端点が表示範囲内の線分と、表示範囲を縦に横切る線分を描画
								if (!((prev_y < view_top || prev_y > view_bottom) && (draw_y < view_top || draw_y > view_bottom))
										|| (prev_y < view_top && draw_y > view_bottom)
										|| (prev_y > view_bottom && draw_y < view_top)) {
									canvas.drawLine(prev_x, prev_y, draw_x, draw_y, paint);
								}
							}
							prev_x = draw_x;
							prev_y = draw_y;
							draw_sts = 1;
						}
						draw_x += 24;
					}
				}
			}

			if (clk_sts && clk_place == EnumViewPlace.VIEW_RU && getTransitionPointInfo(clk_pos_x, clk_pos_y) != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(m_parent.getColor(R.color.orange));
				int pos_x = clk_pos_x/24*24;
				int pos_y = clk_pos_y/16*16+offset;
				// Circles the clicked cell and draws crosshair lines through its centre.
				canvas.drawOval(new RectF(pos_x, pos_y, pos_x+16, pos_y+16), paint);
				canvas.drawLine(pos_x+8, view_top, pos_x+8, view_bottom, paint);
				canvas.drawLine(view_left, pos_y+8, view_right, pos_y+8, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
			}
		}
	}

	/**
	 * タイトルを取得
	 *
	 * @return	タイトル
	 */
	@Override
	public String getTitle() {
		return "遷移表－"+m_parent.getLeagueData().getGroup(m_group_id).getName()+"（"+m_stage.toString()+"・日付・"+m_vert_axis.getName()+"）";
	}

	/**
	 * 設定が変更されたか判定
	 *
	 * @param group_id	グループID
	 * @param stage	{@link DispStage}
	 * @param horz_axis	{@link EnumHorzAxis}
	 * @param vert_axis	{@link TransitionVertAxis}
	 * @return			true：同じ設定, false：異なる設定
	 */
	@Override
	public boolean isSameView(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis) {
		// Equal only when the horizontal axis is the date axis and the vertical axis, group id and
		// stage all match.
		if (horz_axis != EnumHorzAxis.DATE_AXIS) {
			return false;
		}
		if (!m_vert_axis.isSame(vert_axis)) {
			return false;
		}
		if (group_id != m_group_id) {
			return false;
		}
		return m_stage.equals(stage);
	}

	/**
	 * グリッドの座標から対象のチーム情報を取得
	 *
	 * @param grid_x 	表示座標X
	 * @param grid_y 	表示座標Y
	 * @return			{@link TransitionPointInfo}
	 */
	@Override
	public TransitionPointInfo getTransitionPointInfo(int grid_x, int grid_y) {
		// Each 24-unit column has a 16-unit cell followed by an 8-unit gap; e.g. x 40 gives
		// remainder 16, a miss, while x 30 hits column 1.
		if ((grid_x%24) >= 16) {
			return null;
		}
		grid_x /= 24;
		if (grid_x >= m_data.size()) {
			return null;
		}

		int max_pos = m_vert_axis.getMaxPos();
		// Checked before dividing because integer division truncates toward zero, so -5/16 would
		// otherwise map to the top row.
		if (grid_y < 0) {
			return null;
		}
		grid_y /= 16;
		if (grid_y > max_pos) {
			return null;
		}
		// Turns the row counted from the top into a vertical-axis position.
		grid_y = max_pos-grid_y;

		Group group = m_parent.getLeagueData().getGroup(m_group_id);
		TransitionDateData data = m_data.get(grid_x);
		if (!data.isDigestion()) {
			return null;
		}

		ArrayList<Team> team_list = new ArrayList<>();
		// Several displayed teams can share the same position; all of them are collected.
		for (Team team : group.getTeam()) {
			TransitionTeamInfo tm_info = m_parent.getTransitionTeamInfo(team);
			if (tm_info.isDisplay()) {
				int pos = m_vert_axis.getPos(data.getValue(team));
				if (pos == grid_y) {
					team_list.add(team);
				}
			}
		}

		if (!team_list.isEmpty()) {
			TransitionPointInfo pt_info = new TransitionPointInfo();
			pt_info.m_horz_axis = data.getDate().toString();
			pt_info.m_vert_axis = m_vert_axis.getAxisName(grid_y);
			pt_info.m_teams = team_list;
			return pt_info;
		}
		return null;
	}

	/**
	 * {@link DispStage} を取得
	 *
	 * @return	{@link DispStage}
	 */
	@Override
	public DispStage getStage() {
		return m_stage;
	}

	/**
	 * {@link Group} を取得
	 *
	 * @return	{@link Group}
	 */
	@Override
	public Group getGroup() {
		return m_parent.getLeagueData().getGroup(m_group_id);
	}

	/**
	 * 保存情報の{@link TransitionViewSave}を取得
	 *
	 * @return	{@link TransitionViewSave}
	 */
	@Override
	public TransitionViewSave getViewSave() {
		return new TransitionViewSave(m_group_id, m_stage, EnumHorzAxis.DATE_AXIS, m_vert_axis.getVertAxis());
	}

	/**
	 * One date column, holding each team's vertical value at that date, computed once when the
	 * column is built.
	 */
	private class TransitionDateData {
		private final GameDate m_date;

		private final HashMap<Team, Integer> m_val;
		private boolean m_is_digestion;

		TransitionDateData(Game game, Group group, DispStage stage, TransitionVertAxis vert_axis) {
			m_val = new HashMap<>();
			m_date = game.getDate(m_parent.getTimeZoneKind());

			int team_num = group.getTeamNum();
			for (int i = 0; i < team_num; i++) {
				Team team = group.getTeam(i);
				// This call can also widen the vertical axis range that max_pos depends on.
				Integer value = vert_axis.getValue(team, stage, m_date);
				m_val.put(team, value);
			}
			m_is_digestion = false;
		}

		void setDigestion() {
			m_is_digestion = true;
		}

		boolean isSame(Game game) {
			return m_date.equals(game.getDate(m_parent.getTimeZoneKind()));
		}

		public GameDate getDate() {
			return m_date;
		}

		boolean isDigestion() {
			return m_is_digestion;
		}

		int getValue(Team team) {
			Integer value = m_val.get(team);
			// The assert runs only when assertions are enabled; otherwise a team absent at
			// construction fails when null is unboxed.
			assert value != null;
			return value;
		}
	}
}
