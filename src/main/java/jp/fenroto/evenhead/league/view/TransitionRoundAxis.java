/*
 * Builds and draws the round-based horizontal axis of a transition chart. setData collects the
 * group's games (all of them, or one stage's slice), sorts them by round and merges games of equal
 * round into TransitionRoundData columns. Each column stores every team's vertical-axis value and
 * is marked digested if any of its games has a real result. paint draws the left axis, the round
 * labels or the chart body, depending on the place, using 24-dp columns and 16-dp rows after
 * scaling by density. getTransitionPointInfo maps a click to a cell and its teams. The constructor
 * calls setData, so m_data and m_max_digit are set before any size or paint call.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * 推移表の節軸クラス。
 */
class TransitionRoundAxis implements TransitionHorzAxis {

	/** 派生元ビュー。 */
	private final TransitionView m_parent;

	/** グループＩＤ（グループ一覧のインデックス）。 */
	private final int m_group_id;

	/** 段階。 */
	private final DispStage m_stage;

	/** Ｙ軸。 */
	private final TransitionVertAxis m_vert_axis;

	/** データ。 */
	private ArrayList<TransitionRoundData> m_data;

	/** 節軸に表示する節番号の最大桁数。 */
	private int m_max_digit;

	/**
	 * コンストラクタ。
	 *
	 * @param parent   派生元ビュー
	 * @param group_id グループＩＤ（グループ一覧のインデックス）
	 * @param stage    段階
	 * @param vert_axis Ｙ軸
	 */
	TransitionRoundAxis(TransitionView parent, int group_id, DispStage stage, TransitionVertAxis vert_axis) {
		m_parent = parent;
		m_group_id = group_id;
		m_stage = stage;
		m_vert_axis = vert_axis;
		setData();
	}

	/**
	 * 再表示で必要になるデータを設定する。
	 */
	@Override
	public void setData() {
		LeagueData league = m_parent.getLeagueData();
		Group group = league.getGroup(m_group_id);
		ArrayList<Game> list = new ArrayList<>();
		int vs_num = group.getMaxVsNum();
		int start_idx = 0;
		// For a single stage, only vs_num consecutive vs indices are taken, starting at vs_num *
		// stage; e.g. vs_num 2 and stage 1 give indices 2 and 3.
		if (!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
			start_idx = vs_num * m_stage.getStage();
		}
		for (int vs = 0; vs < vs_num; vs++) {
			int idx = start_idx + vs;
			int game_num = group.getGameNum(idx);
			for (int game = 0; game < game_num; game++) {
				list.add(group.getGame(idx, game));
			}
		}
		// 節順に並び替える
		TzKind tz_kind = m_parent.getTimeZoneKind();
		// Sorting is needed because the loop below only merges adjacent games of equal round; an
		// unsorted list would split one round into several columns.
		Collections.sort(list, new CmpGameRound(tz_kind));
		// データを登録する
		m_vert_axis.clear();
		m_data = new ArrayList<>();
		TransitionRoundData round_data = null;
		// m_max_digit sets the label panel height in getHeight and the digit loop in paint; e.g. a
		// round number of 1234 raises it to 4.
		m_max_digit = 3; // 最低でも３桁にしておく
		for (Game game : list) {
			// A new column starts whenever the round differs from the previous column's round, and
			// its constructor fetches values for all teams at that round.
			if (round_data == null || !round_data.isSame(game)) {
				round_data = new TransitionRoundData(game, group, m_stage, m_vert_axis);
				m_data.add(round_data);
				Round round = game.getRound();
				if (round.hasRound()) {
					int digit = String.valueOf(round.getRound()).length();
					if (digit > m_max_digit) {
						m_max_digit = digit;
					}
				}
			}
			// Columns that are never marked digested get no dots or lines, and clicks on them
			// return no info.
			if (game.getResult() != Result.RESULT_INV
					&& game.getResult() != Result.RESULT_STOP) {
				round_data.setDigestion();
			}
		}
	}

	/**
	 * 巻物の幅を取得する。<br>
	 *
	 * @return 巻物の幅 [px]
	 */
	@Override
	public int getWidth(EnumViewPlace place) {
		int width;
		// Left panels are a fixed 48 dp wide; the others are 24 dp per column, e.g. 10 rounds give
		// 240 dp, then the width is scaled to px by density.
		if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
			width = 48;
		} else {
			width = m_data.size() * 24;
		}
		return (int) (width * m_parent.getDensity());
	}

	/**
	 * 巻物の高さを取得する。<br>
	 *
	 * @return 巻物の高さ [px]
	 */
	@Override
	public int getHeight(EnumViewPlace place) {
		int height;
		// Upper panels need one 16-dp row per vertical position; lower panels need m_max_digit + 1
		// rows for the vertical digits, e.g. 3 digits give 64 dp.
		if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
			height = m_vert_axis.getMaxPos() + 1;
		} else {
			height = m_max_digit + 1; // 一つ余裕を持たせる
		}
		return (int) (height * 16 * m_parent.getDensity());
	}

	/**
	 * 推移表を描画する。<br>
	 *
	 * @param canv  描画キャンバス
	 * @param place 描画場所
	 * @param o_x   描画先領域の左上Ｘ座標 [px]
	 * @param o_y   描画先領域の左上Ｙ座標 [px]
	 * @param width  描画区画の幅
	 * @param height 描画区画の高さ
	 * @param paint 描画スタイル
	 */
	@Override
	public void paint(Canvas canv, EnumViewPlace place, int o_x, int o_y, int width, int height, Paint paint) {
		Group group = m_parent.getLeagueData().getGroup(m_group_id);
		canv.drawColor(Color.WHITE); // 背景塗りつぶし
		float density = m_parent.getDensity();
		// After scaling, drawing uses dp, so the px bounds passed in are divided by density to get
		// the visible range o_x..e_x and o_y..e_y.
		canv.scale(density, density);
		int e_x = (int) ((o_x + width) / density);
		int e_y = (int) ((o_y + height) / density);
		o_x = (int) (o_x / density);
		o_y = (int) (o_y / density);
		height = (int) (height / density);
		boolean is_clicked = m_parent.isClicked();
		EnumViewPlace click_place = m_parent.getClickPlace();
		// 描画スタイルの設定
		paint.setColor(Color.BLACK);
		paint.setTextSize(16);
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int max_pos = m_vert_axis.getMaxPos();
		int vert_offset = 0;
		int table_height = max_pos * 16 + 16;
		int vert_click_idx;
		if (height > table_height) {
			// e.g. height 300 and max_pos 9 give table_height 160 and an offset of 140.
			vert_offset = height - table_height; // 領域が高い場合、下寄せとする
		}
		// The click Y is converted to dp and measured from the table top by removing the
		// bottom-align offset; the X needs no offset.
		vert_click_idx = (int) (m_parent.getClickY() / density) - vert_offset;
		int horz_click_idx = (int) (m_parent.getClickX() / density);
		if (place == EnumViewPlace.VIEW_LU) {
			// Ｙ軸
			int x = (int) (getWidth(place) / density) - 1;
			canv.drawLine(x, vert_offset, x, table_height + vert_offset, paint); // 右
			m_vert_axis.paint(canv, paint, x, o_y, height);
			// クリック座標（Ｙ座標を選択）
			if (is_clicked && click_place == EnumViewPlace.VIEW_RU) {
				TransitionPointInfo info = getTransitionPointInfo(horz_click_idx, vert_click_idx);
				if (info != null) {
					paint.setStyle(Style.STROKE);
					paint.setColor(m_parent.getColor(R.color.orange));
					// Snaps the click to the middle of its row; e.g. vert_click_idx 37 gives row
					// 2, so y = 32 + vert_offset + 8.
					int vert_pos = vert_click_idx / 16;
					int y = vert_pos * 16 + vert_offset + 8;
					canv.drawLine(o_x, y, e_x, y, paint);
					paint.setStyle(Style.FILL);
					paint.setColor(Color.BLACK);
				}
			}
		} else if (place == EnumViewPlace.VIEW_RD) {
			// Ｘ軸
			canv.drawLine(0, 0, m_data.size() * 24, 0, paint); // 上
			int x = 0;
			for (TransitionRoundData data : m_data) {
				Round round = data.getRound();
				// 描画しない領域は以降の処理を省略する
				if (x + 16 < o_x || x > e_x) {
					x += 24;
					continue;
				}
				if (round.hasRound()) {
					int val = round.getRound();
					if (!m_stage.isAll()) {
						// Single-stage views label the column with the number returned by
						// group.getRound for this stage and time zone.
						val = (int) group.getRound(m_stage, val, m_parent.getTimeZoneKind());
					}
					// div starts at 10^(m_max_digit-1), and leading zeros are skipped because val
					// < div. E.g. with 3 digits and val 45, 100 is skipped, then 4 is drawn at y =
					// 8 and 5 at y = 24.
					int div = (int) (Math.pow(10, m_max_digit - 1));
					int y = 8;
					// Indexed by the digit value to get the full-width character.
					final String str_num = "０１２３４５６７８９";
					// 節番号を桁ごとに文字として捉え、上から縦に描画していく
					for (int digit = 0; digit < m_max_digit; digit++) {
						if (val >= div) {
							int idx = val / div % 10;
							String str = str_num.substring(idx, idx + 1);
							canv.drawText(str, x, y - fm.ascent, paint);
							y += 16;
						}
						div /= 10;
					}
				} else {
					// 未定
					canv.drawText("未", x, 8 - fm.ascent, paint);
					canv.drawText("定", x, 16 + 8 - fm.ascent, paint);
				}
				x += 24;
			}
			// クリック座標（Ｘ座標を選択）
			if (is_clicked && click_place == EnumViewPlace.VIEW_RU) {
				TransitionPointInfo info = getTransitionPointInfo(horz_click_idx, vert_click_idx);
				if (info != null) {
					paint.setStyle(Style.STROKE);
					paint.setColor(m_parent.getColor(R.color.orange));
					// Snaps to the column centre; e.g. horz_click_idx 50 gives column 2, so x =
					// 56.
					int horz_pos = horz_click_idx / 24;
					x = horz_pos * 24 + 8;
					canv.drawLine(x, o_y, x, e_y, paint);
					paint.setStyle(Style.FILL);
					paint.setColor(Color.BLACK);
				}
			}
		} else {
			// 推移表本体
			int team_num = group.getTeamNum();
			for (int idx = 0; idx < team_num; idx++) {
				Team team = group.getTeam(idx);
				TransitionTeamInfo info = m_parent.getTransitionTeamInfo(team);
				// Teams hidden in their TransitionTeamInfo get no line.
				if (!info.isDisplay()) continue;
				paint.setColor(info.getColor());
				int old_x = 0;
				int old_y = 0;
				boolean is_digestion = false;
				// The first column centre is at 8 dp, and each later column is 24 dp further
				// right.
				int x = 8;
				for (TransitionRoundData data : m_data) {
					if (data.isDigestion()) {
						int value = data.getValue(team);
						int pos = m_vert_axis.getPos(value);
						// A higher position is drawn higher up; e.g. max_pos 9 and pos 9 give y =
						// 8 + vert_offset, the top row.
						int y = (max_pos - pos) * 16 + 8 + vert_offset;
						// 点を描画する
						if (x - 1 >= o_x && x + 1 <= e_x
								&& y - 1 >= o_y && y + 1 <= e_y) {
							canv.drawOval(new RectF(x - 1, y - 1, x + 1, y + 1), paint);
						}
						// is_digestion records that this team already has an earlier digested
						// point, so undigested columns are bridged by a line from the last point.
						// The segment is drawn only if an endpoint's x is visible and its y range
						// touches or crosses the visible rows.
						if (is_digestion && (old_x >= o_x && old_x <= e_x || x >= o_x && x <= e_x)) {
							// 描画範囲にかかる場合、前の点から推移線を引く
							if (old_y >= o_y && old_y <= e_y || y >= o_y && y <= e_y
									|| old_y < o_y && y > e_y || old_y > e_y && y < o_y) {
								canv.drawLine(old_x, old_y, x, y, paint);
							}
						}
						old_x = x;
						old_y = y;
						is_digestion = true;
					}
					x += 24;
				}
			}
			// マウスクリックされた領域の表示（要素のあるセルの時）
			if (is_clicked && click_place == EnumViewPlace.VIEW_RU) {
				TransitionPointInfo info = getTransitionPointInfo(horz_click_idx, vert_click_idx);
				if (info != null) {
					paint.setStyle(Style.STROKE);
					paint.setColor(m_parent.getColor(R.color.orange));
					int horz_pos = horz_click_idx / 24;
					int vert_pos = vert_click_idx / 16;
					int or_x = horz_pos * 24;
					int or_y = vert_pos * 16 + vert_offset;
					// マウスクリックされた領域に円描画
					int cy = 16;
					// Circle 16 dp across at the top-left of the clicked cell.
					canv.drawOval(new RectF(or_x, or_y, or_x + cy, or_y + cy), paint);
					// 縦線
					int cx = or_x + 8;
					canv.drawLine(cx, o_y, cx, e_y, paint);
					// 横線
					cy = or_y + 8;
					canv.drawLine(o_x, cy, e_x, cy, paint);
					paint.setStyle(Style.FILL);
					paint.setColor(Color.BLACK);
				}
			}
		}
	}

	/**
	 * タイトルを取得する。<br>
	 *
	 * @return タイトル
	 */
	@Override
	public String getTitle() {
		LeagueData league = m_parent.getLeagueData();
		Group group = league.getGroup(m_group_id);
		return "推移表－" + group.getName()
				+ "（" + m_stage.toString()
				+ "・節・"
				+ m_vert_axis.getName()
				+ "）";
	}

	/**
	 * 同じ設定か否かを判定する。<br>
	 *
	 * @param group_id グループＩＤ（一覧の位置: インデックス値）
	 * @param stage   段階
	 * @param horz_axis Ｘ軸
	 * @param vert_axis Ｙ軸
	 * @return true: 同一グループ、false: それ以外
	 */
	@Override
	public boolean isSameView(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis) {
		if (horz_axis != EnumHorzAxis.ROUND_AXIS) return false;
		if (!m_vert_axis.isSame(vert_axis)) return false;
		if (group_id != m_group_id) return false;
		return m_stage.equals(stage);
	}

	/**
	 * 当該座標の要素情報を取得する。<br>
	 *
	 * @param x Ｘ座標
	 * @param y Ｙ座標
	 * @return 要素情報。要素がない場合はnullを返却。
	 */
	@Override
	public TransitionPointInfo getTransitionPointInfo(int x, int y) {
		// Only the first 16 dp of each 24-dp column is a cell; e.g. x = 40 gives 40 % 24 = 16 and
		// returns null, while x = 30 selects column 1.
		if (x % 24 >= 16) return null;
		x /= 24;
		if (x >= m_data.size()) return null;
		int max_pos = m_vert_axis.getMaxPos();
		// Negative y is rejected before dividing, because integer division would turn e.g. -5 into
		// row 0.
		if (y < 0) return null;
		y /= 16;
		if (y > max_pos) return null;
		LeagueData league = m_parent.getLeagueData();
		Group group = league.getGroup(m_group_id);
		TransitionRoundData data = m_data.get(x);
		if (!data.isDigestion()) return null;
		ArrayList<Team> teams = new ArrayList<>();
		// The row counts from the top, so it is turned into a position to compare with getPos; all
		// displayed teams sharing that position are collected.
		int num = max_pos - y;
		for (Team team : group.getTeam()) {
			TransitionTeamInfo info = m_parent.getTransitionTeamInfo(team);
			if (!info.isDisplay()) continue;
			if (m_vert_axis.getPos(data.getValue(team)) == num) {
				teams.add(team);
			}
		}
		if (!teams.isEmpty()) {
			TransitionPointInfo result = new TransitionPointInfo();
			result.m_horz_axis = data.getRound().toString(m_stage, group, m_parent.getTimeZoneKind());
			result.m_vert_axis = m_vert_axis.getAxisName(num);
			result.m_teams = teams;
			return result;
		}
		return null;
	}

	/**
	 * 段階を取得する。<br>
	 * 
	 * @return 段階
	 */
	@Override
	public DispStage getStage() {
		return m_stage;
	}

	/**
	 * グループを取得する。<br>
	 *
	 * @return グループ
	 */
	@Override
	public Group getGroup() {
		LeagueData league = m_parent.getLeagueData();
		return league.getGroup(m_group_id);
	}

	/**
	 * 中断時の状態を取得する。<br>
	 *
	 * @return 中断時の状態
	 */
	@Override
	public TransitionViewSave getViewSave() {
		// These four values are what isSameView compares to identify this view.
		return new TransitionViewSave(
				m_group_id,
				m_stage,
				EnumHorzAxis.ROUND_AXIS,
				m_vert_axis.getVertAxis()
		);
	}

	/**
	 * 推移表の節単位データクラス。<br>
	 */
	private static class TransitionRoundData {

		/**
		 * チームの値。
		 * ここで定義しているのはあくまで値であり、座標というわけではないことに注意。
		 */
		private final HashMap<Team, Integer> m_val = new HashMap<>();

		/** 節。 */
		private final Round m_round;

		/** 消化済みフラグ。 */
		private boolean m_is_digestion;

		/**
		 * コンストラクタ。
		 *
		 * @param game   対象試合
		 * @param group  グループ
		 * @param stage  段階
		 * @param vert_axis Ｙ軸
		 */
		TransitionRoundData(Game game, Group group, DispStage stage, TransitionVertAxis vert_axis) {
			// Values are computed once here from vert_axis.getValue for this round and are not
			// updated later.
			m_round = game.getRound();
			int team_num = group.getTeamNum();
			for (int t = 0; t < team_num; t++) {
				Team team = group.getTeam(t);
				m_val.put(team, vert_axis.getValue(team, stage, m_round));
			}
			m_is_digestion = false;
		}

		/**
		 * 消化済みにセットする。<br>
		 */
		void setDigestion() {
			m_is_digestion = true;
		}

		/**
		 * 同じ要素か否かを判定する。
		 *
		 * @param game 試合
		 * @return true: 同じ要素、false: それ以外
		 */
		boolean isSame(Game game) {
			return m_round.equals(game.getRound());
		}

		/**
		 * 節を取得する。<br>
		 *
		 * @return 節
		 */
		public Round getRound() {
			return m_round;
		}

		/**
		 * 消化済みか否かを判定する。<br>
		 *
		 * @return true: 消化済み、false: 未消化
		 */
		boolean isDigestion() {
			return m_is_digestion;
		}

		/**
		 * 指定チームの値を取得する。<br>
		 *
		 * @param team チーム
		 * @return 指定チームの値
		 */
		int getValue(Team team) {
			// The team must be one placed in m_val by the constructor; otherwise get returns null
			// and unboxing it throws NullPointerException.
			Integer val = m_val.get(team);
			//noinspection ConstantConditions
			return val;
		}
	}

}
