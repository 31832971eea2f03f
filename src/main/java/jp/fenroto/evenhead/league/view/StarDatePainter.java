/*
 * Draws a date-ordered win/loss table for one group and stage across view panes: the upper-right
 * pane shows date headers, the lower-left pane shows rank and team name, and the lower-right pane
 * shows result marks, with rows in ranking order. setData builds a Ranking and groups the stage's
 * games, sorted by date in the parent's time zone, into one column block per distinct date, each
 * split per team. paint, getWidth and getGame all walk these blocks with the same layout: 16 units
 * per game column, block width of 16 times the largest per-team game count on that date, and an
 * 8-unit gap between blocks. paint works in units (pixels divided by density and a scaled canvas),
 * while getHeight and getWidth multiply back to pixels. setData must run before painting or hit
 * testing, so the constructor calls it.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.CmpGameDate;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * リーグ戦用日付順星取表Painter
 *
 */
class StarDatePainter implements StarPainter
{
	/** 親ビュー */
	private final StarView m_parent;
	/** グループID */
	private final int m_group_id;
	/** ステージ */
	private final DispStage m_stage;
	/** 対象日付順データ */
	private ArrayList<StarDateData> m_data = new ArrayList<StarDateData>();
	/** 順位表 */
	private Ranking m_rank;

	/**
	 * コンストラクタ
	 *
	 * @param parent 親ビュー
	 * @param group_id グループID
	 * @param stage 対象ステージ
	 */
	StarDatePainter(StarView parent, int group_id, DispStage stage)
	{
		m_parent = parent;
		m_group_id = group_id;
		m_stage = stage;

		// setData reads m_group_id and m_stage, so it must run after they are assigned.
		setData();
	}

	@Override
	public void setData()
	{
		LeagueData ld = m_parent.getLeagueData();
		Conf conf = ld.getConf();

		// 順位表生成
		Group group = ld.getGroup(m_group_id);
		ArrayList<Sort> sortConf = conf.getSort();
		m_rank = new Ranking(group, m_stage, sortConf, conf);

		// ステージの試合リスト生成
		ArrayList<Game> gameList = new ArrayList<Game>();
		{
			// When the stage covers everything, rounds 0 to maxVsNum-1 are collected; otherwise
			// only the stage's slice, e.g. vsNum 2 and stage 1 gives rounds 2 and 3.
			int vsNum = group.getMaxVsNum();
			int vsIndex = 0;
			if(!m_stage.isAll()) {
				vsNum = m_stage.getVsNum();
				vsIndex += m_stage.getStage() * vsNum;
			}

			for(int i = 0; i < vsNum; i++) {
				int vs = vsIndex + i;
				int gameNum = group.getGameNum(vs);
				for(int game = 0; game < gameNum; game++) {
					Game temp = group.getGame(vs, game);
					gameList.add(temp);
				}
			}
		}

		// 対象の試合を試合日付順にソート
		TzKind zone = m_parent.getTimeZoneKind();
		// The grouping loop below only starts a new block when a game's date differs from the
		// previous one, so without this sort one date could be split into several blocks.
		Collections.sort(gameList, new CmpGameDate(zone));

		// 試合データ生成
		m_data = new ArrayList<StarDateData>();
		StarDateData data = null;
		for(Game game : gameList) {
			// The first game, or a game with a new date, opens a block; games with an equal date
			// extend the current one.
			if((data == null) || !data.isSame(game)) {
				data = new StarDateData(game);
				m_data.add(data);
			}

			// 試合日を同じがインスタンスに試合情報を登録
			data.add(game);
		}
	}

	@Override
	public void paint(Canvas canvas, EnumViewPlace place, int sx, int sy, int w, int h, Paint p)
	{
		// left, right, top and bottom give the visible range in units, used to skip cells outside
		// it.
		canvas.drawColor(Color.WHITE);
		float den = m_parent.getDensity();
		int left = (int)(sx / den);
		int right = (int)((sx + w) / den);
		int top = (int)(sy / den);
		int bottom = (int)((sy + h) / den);

		// クリック状態
		boolean cflg = m_parent.isClicked();
		EnumViewPlace click = m_parent.getClickPlace();
		int cx = (int)(m_parent.getClickX() / den);
		int cy = (int)(m_parent.getClickY() / den);

		// スケール調整
		canvas.scale(den, den);

		// テキスト共通設定
		p.setColor(Color.BLACK);
		// Size 16 matches the 16-unit pitch of rows and columns.
		p.setTextSize(16);
		Paint.FontMetricsInt fin = p.getFontMetricsInt();

		// Only VIEW_RU, VIEW_LD and VIEW_RD draw content; any other place gets only the white
		// background.
		if(place == EnumViewPlace.VIEW_RU) {
			// 右上：日付

			// クリック場所、日付の背景色更新
			if(cflg && (click == EnumViewPlace.VIEW_RD) && getGame(click, cx, cy) != null) {
				// The date column is highlighted only when a click in the result pane lands on an
				// actual game.
				p.setColor(m_parent.getColor(R.color.lightorange));
				int tmp = 0;
				for(StarDateData data : m_data) {
					int gameNum = data.getMaxGameNum();
					if((tmp <= cx) && (cx < (tmp +(16 * gameNum)))){
						int cv = tmp;
						int px = 0;
						// Steps in 16-unit columns to the clicked one, e.g. a block at tmp 40 with
						// 3 columns and cx 70 stops at cv 56, giving column 56 to 72.
						while((px < gameNum) && !((cv <= cx) && (cx < cv + 16))) {
							px++;
							cv += 16;
						}

						// The highlight spans the full visible height of the header.
						canvas.drawRect(cv, top, cv + 16, bottom, p);
						break;
					}

					// Skips this block's columns plus the 8-unit gap.
					tmp += 16 * gameNum + 8;
				}
				p.setColor(Color.BLACK);
			}
			int tmp = 0;
			for(StarDateData data : m_data) {
				// 対象の日付だけを描画
				if((tmp + 16 >= left) && (tmp <= right)) {
					// Only the first column of each block carries the date text, and only when
					// that column overlaps the visible range.
					GameDate gd = data.getDate();
					if(gd.hasDate()) {
						Calendar cal = gd.getDate();
						// The date is stacked in five 16-unit rows (two-digit year, slash, month,
						// slash, day), which fills the 80 units that getHeight gives the upper
						// panes; subtracting ascent puts each glyph's top at its row top.
						String y = String.format(Locale.JAPAN, "%02d", cal.get(Calendar.YEAR) % 100);
						canvas.drawText(y, tmp, 0 - fin.ascent, p);
						canvas.drawText("／", tmp, 16 - fin.ascent, p);

						String m = String.format(Locale.JAPAN, "%2d", (cal.get(Calendar.MONTH) + 1));
						canvas.drawText(m, tmp, 32 - fin.ascent, p);
						canvas.drawText("／", tmp, 48 - fin.ascent, p);

						String d = String.format(Locale.JAPAN, "%2d", cal.get(Calendar.DATE));
						canvas.drawText(d, tmp, 64 - fin.ascent, p);
					} else {
						// Undated blocks show two characters in the two lowest rows.
						canvas.drawText("未", tmp, 48 - fin.ascent, p);
						canvas.drawText("定", tmp, 64 - fin.ascent, p);
					}
				}


				// The position advances even for skipped blocks, so later blocks stay at their
				// layout x.
				tmp += 16 * data.getMaxGameNum() + 8;
			}
		} else if(place == EnumViewPlace.VIEW_LD) {
			final int teamNum = m_rank.getTeamNum();
			final int rankSize = m_parent.getRankSize();
			final int teamSize = m_parent.getTeamNameSize();
			final Team select = m_parent.getSelectTeam();

			// 左下：順位
			for(int i = 0; i < teamNum; i++) {
				// ty is the text baseline, so the row's top is ty + ascent, which equals 16 * i.
				int ty = 16 * i - fin.ascent;

				// 可視範囲以外は描画を無視
				if((ty + 16 + fin.ascent < top) || (ty + fin.ascent > bottom)) {
					// Rows lying wholly above or below the visible range are skipped.
					continue;
				}

				// クリック場所、順位の背景色更新
				if(cflg && ((click == EnumViewPlace.VIEW_LD) || (click == EnumViewPlace.VIEW_RD)) &&
						(ty + fin.ascent <= cy) && (cy < ty + 16 + fin.ascent)) {
					// A click in either lower pane highlights this row, because both panes share
					// the same row pitch and cy.
					p.setColor(m_parent.getColor(R.color.lightorange));
					canvas.drawRect(0, ty + fin.ascent, w/den, ty + 16 +fin.ascent, p);
					p.setColor(Color.BLACK);
				}

				// チームの順位を取得して、その色でフォーカス
				Team team = m_rank.getTeam(i);
				RgbColor rc = team.getColor();
				// Bold marks the selected team; bold and colour are reset after the loop so later
				// drawing is unaffected.
				p.setFakeBoldText(team.equals(select));
				p.setColor(Color.rgb(rc.getRed(), rc.getGreen(), rc.getBlue()));

				// 順位表示
				String rank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
				float rankFS = p.measureText(rank);
				// The rank is right-aligned within rankSize; if it is wider, it is ellipsized from
				// the left edge instead.
				if(rankFS <= rankSize) {
					canvas.drawText(rank, rankSize - rankFS, ty, p);
				} else {
					ViewUtil.drawEllipsisText(canvas, rank.toString(), 0, ty, rankSize, p);
				}

				// クリック場所、チーム名の背景色更新
				if(cflg && (click == EnumViewPlace.VIEW_LD) &&
						(ty + fin.ascent <= cy) && (cy < ty + 16 + fin.ascent) &&
						(rankSize <= cx) && (cx < rankSize + teamSize)) {
					// Only a click on the name column of the left pane gives the name cell the
					// stronger colour.
					p.setColor(m_parent.getColor(R.color.orange));
					canvas.drawRect(rankSize, ty + fin.ascent, rankSize + teamSize,
							ty + 16 + fin.ascent, p);
					p.setColor(Color.BLACK);
				}

				// チーム名
				ViewUtil.drawEllipsisText(canvas, team.getName(), rankSize, ty, teamSize, p);
			}

			p.setColor(Color.BLACK);
			p.setFakeBoldText(false);
		} else if(place == EnumViewPlace.VIEW_RD) {
			// 右下：試合結果

			// クリック場所、結果の背景色更新
			if(cflg && (click == EnumViewPlace.VIEW_RD) && getGame(click, cx, cy) != null) {
				// カラーを設定して対象日付の背景色を描画
				p.setColor(m_parent.getColor(R.color.lightorange));
				int tmp = 0;
				for(StarDateData data : m_data) {
					int gameNum = data.getMaxGameNum();
					if((tmp <= cx) && (cx < (tmp +(16 * gameNum)))){
						int cv = tmp;
						int px = 0;
						while((px < gameNum) && !((cv <= cx) && (cx < cv + 16))) {
							px++;
							cv += 16;
						}

						canvas.drawRect(cv, top, cv + 16, bottom, p);
						break;
					}

					tmp += 16 * gameNum + 8;
				}
				p.setColor(Color.BLACK);
			}

			final int teamNum = m_rank.getTeamNum();
			final Team select = m_parent.getSelectTeam();

			for(int i = 0; i < teamNum; i++) {
				int ty = 16 * i - fin.ascent;

				// 可視範囲以外は描画を無視
				if((ty + 16 + fin.ascent < top) || (ty + fin.ascent > bottom)) {
					continue;
				}

				// クリック場所、結果の背景色更新
				if(cflg && ((click == EnumViewPlace.VIEW_LD) || (click == EnumViewPlace.VIEW_RD)) &&
						(ty + fin.ascent <= cy) && (cy < ty + 16 + fin.ascent)) {
					p.setColor(m_parent.getColor(R.color.lightorange));
					// The row highlight covers just the visible width, sx/den to (sx+w)/den.
					canvas.drawRect(sx / den, ty + fin.ascent, (sx + w) / den, ty + 16 + fin.ascent, p);
					p.setColor(Color.BLACK);
				}

				// チームの順位を取得して、その色でフォーカス
				Team team = m_rank.getTeam(i);
				RgbColor rc = team.getColor();
				p.setFakeBoldText(team.equals(select));
				p.setColor(Color.rgb(rc.getRed(), rc.getGreen(), rc.getBlue()));

				// 星取り表を描画
				int tmp = 0;
				for(StarDateData data : m_data) {
					// A team with no games on this date leaves the block empty, but tmp still
					// advances below.
					StarDateTeam sdt = data.getTeamInfo(team.getId());
					if(sdt != null) {
						int px = 0;
						for(Game game : sdt.getGame()) {
							// sxp is the cell's right edge and xp its left edge; the cell is drawn
							// only when it overlaps left to right.
							int sxp = tmp + (16 * (px + 1));
							if(sxp >= left) {
								int xp = tmp + (16 * px);
								if(xp <= right) {
									// クリック場所、結果の背景色更新
									if(cflg && (click == EnumViewPlace.VIEW_RD) &&
											(ty + fin.ascent <= cy) && (cy < ty + 16 + fin.ascent) &&
											(xp <= cx) && (cx < xp + 16)) {
										// カラーを設定して背景色を描画
										p.setColor(m_parent.getColor(R.color.orange));
										// The clicked cell gets the stronger colour on top of the
										// row and column highlight.
										canvas.drawRect(xp, ty + fin.ascent, xp + 16, ty + 16 + fin.ascent, p);
										p.setColor(Color.BLACK);
									}

									// The mark comes from LeagueUtil for this team's side of the
									// game, with the two strings passed as alternative marks.
									canvas.drawText(LeagueUtil.getResultMark(game, team.getId(),
											"－", "止"), xp, ty, p);
								}
							}

							// px advances for hidden cells too, keeping later columns in place.
							px++;
						}
					}

					// 間隔分加算
					tmp += 16 * data.getMaxGameNum() + 8;
				}
			}
			p.setColor(Color.BLACK);
			p.setFakeBoldText(false);
		}
	}

	@Override
	public void paint_separator(Canvas canvas, EnumViewPlace place, int sx, int sy, int w, int h, Paint p)
	{
		int lv_size = m_parent.getLeftViewSize();
		int index = m_parent.getHeaderIndex();
		// A negative header index draws no separator; index 0 puts the line after the rank column,
		// a positive index after rank and name.
		if(index < 0) {
			return;
		}

		// 固定部分と左部分の境界線描画
		float den = m_parent.getDensity();
		int size = m_parent.getRankSize();
		if(index > 0) size += m_parent.getTeamNameSize();

		// If the boundary lies within the left view width, it is drawn in the left panes at x =
		// size; otherwise it falls in the right panes, shifted by the excess over the left view
		// plus the horizontal scroll in units.
		if(size < lv_size) {
			if((place == EnumViewPlace.VIEW_LU) || (place == EnumViewPlace.VIEW_LD)) {
				int fix_x = size;
				int fix_y = (int)(sy / den);
				int fix_sx = fix_x + 2;
				int fix_sy = (int)((sy + h) / den);

				canvas.drawRect(fix_x, fix_y, fix_sx, fix_sy, p);
			}
		} else {
			if((place == EnumViewPlace.VIEW_RU) || (place == EnumViewPlace.VIEW_RD)) {
				int up = (int)(sy / den);
				int down = (int)((sy + h) / den);

				int left = size - lv_size + (int)(m_parent.getScrollX() / den);
				canvas.drawRect(left, up, left + 2, down, p);
			}
		}
	}

	@Override
	public int getHeight(EnumViewPlace place)
	{
		int y;
		if((place == EnumViewPlace.VIEW_LU) || (place == EnumViewPlace.VIEW_RU)) {
			// Header height is five 16-unit text rows.
			y = 80;
		} else {
			int teamNum = m_rank.getTeamNum();
			// One 16-unit row per ranked team.
			y = 16 * teamNum;
		}

		float den = m_parent.getDensity();
		// Converts units to pixels; the float product is truncated back to int.
		y *= den;
		return y;
	}

	@Override
	public int getWidth(EnumViewPlace place)
	{
		int x = 0;
		if((place == EnumViewPlace.VIEW_LU) || (place == EnumViewPlace.VIEW_LD)) {
			x = m_parent.getLeftViewSize();
		} else {
			for(StarDateData data : m_data) {
				// Same block widths as paint, e.g. blocks with maximums of 2 and 1 give
				// (32+8)+(16+8).
				x += 16 * data.getMaxGameNum() + 8;
			}
			// Drops the trailing gap, so the example above is 56.
			x -= 8;
		}

		float den = m_parent.getDensity();

		x *= den;
		return x;
	}

	@Override
	public String getTitle()
	{
		LeagueData ld = m_parent.getLeagueData();
		Group group = ld.getGroup(m_group_id);
		String stage_name = m_stage.toString();

		return "星取表ー" + group.getName() + "（" + stage_name + "・日付順）";
	}

	@Override
	public boolean isSameView(int group_id, DispStage stage, EnumOrder order)
	{
		// Matches only the date order of the same group and stage.
		if(order != EnumOrder.ORDER_DATE) return false;

		// 星取表の対象が同じかチェック
		if(group_id != m_group_id) return false;
		if(!m_stage.equals(stage)) return false;

		return true;
	}

	@Override
	public Team getTeam(EnumViewPlace place, int sy)
	{
		if((place == EnumViewPlace.VIEW_LU) || (place == EnumViewPlace.VIEW_RU)) {
			return null;
		}

		// sy is in units, as paint passes it, so e.g. sy 40 falls in row 2.
		int r = sy / 16;
		if(r >= m_rank.getTeamNum()) {
			return null;
		}
		Team team = m_rank.getTeam(r);
		return team;
	}

	@Override
	public Game getGame(EnumViewPlace place, int sx, int sy)
	{
		if(place != EnumViewPlace.VIEW_RD) return null;

		Team team = getTeam(place, sy);
		if(team == null) return null;

		// 日付順で星取表のセルクリック
		int tmp = 0;
		for(StarDateData data : m_data) {
			int gameNum = data.getMaxGameNum();
			// The hit test mirrors the layout in paint: find the block whose columns contain sx.
			if((tmp <= sx) && (sx < (tmp + (16 * gameNum)))){
				StarDateTeam dt = data.getTeamInfo(team.getId());
				if(dt == null) return null;
				// A click inside the block but past this team's own game count gives null, e.g.
				// block max 3, team 2 games, tmp 0: sx 40 gives null, sx 20 gives index 1.
				if(sx >= tmp + (16 * dt.getGameNum())) return null;

				int index = (sx - tmp) / 16;
				Game game = dt.getGame().get(index);

				return game;
			}

			tmp += 16 * gameNum + 8;
		}

		return null;
	}

	@Override
	public DispStage getStage() {
		return m_stage;
	}

	@Override
	public Group getGroup()
	{
		LeagueData ld = m_parent.getLeagueData();
		return ld.getGroup(m_group_id);
	}

	@Override
	public StarViewSave getViewSave() {
		return new StarViewSave(m_group_id, m_stage, EnumOrder.ORDER_DATE);
	}

	/**
	 * 日付順の特定試合日で管理するクラス
	 *
	 */
	private class StarDateData
	{
		/** 試合日 */
		private final GameDate m_date;
		/** チーム試合情報 */
		private final ArrayList<StarDateTeam> m_team = new ArrayList<StarDateTeam>();

		/**
		 * コンストラクタ
		 *
		 * @param game 試合情報
		 */
		StarDateData(Game game)
		{
			// The date is taken in the parent's time zone, the same zone as the sort comparator.
			m_date = game.getDate(m_parent.getTimeZoneKind());
		}


		/**
		 * チーム試合情報追加
		 *
		 * @param game 追加する試合情報
		 */
		public void add(Game game)
		{
			// Each game is registered under both home and away teams so it appears in both rows.
			StarDateTeam data = getTeamInfo(game.getHomeTeam());
			if(data == null) {
				data = new StarDateTeam(game.getHomeTeam());
				m_team.add(data);
			}

			data.add(game);

			data = getTeamInfo(game.getAwayTeam());
			if(data == null) {
				data = new StarDateTeam(game.getAwayTeam());
				m_team.add(data);
			}

			data.add(game);
		}

		/**
		 * 試合情報が同じな日付かを判定
		 *
		 * @param game 判定する試合
		 * @return 同じ日付の場合true
		 */
		boolean isSame(Game game)
		{
			// m_date was fixed in the zone current at construction, while this reads the zone now;
			// the comparison matches that grouping only while the zone is unchanged since setData.
			return m_date.equals(game.getDate(m_parent.getTimeZoneKind()));
		}

		/**
		 * 日付取得
		 *
		 * @return 日付
		 */
		public GameDate getDate() {
			return m_date;
		}

		/**
		 * 特定チームのチーム試合情報を取得
		 *
		 * @param team_id 取得対象のチームID
		 * @return チーム試合情報
		 */
		StarDateTeam getTeamInfo(int team_id)
		{
			for(StarDateTeam info : m_team) {
				// Linear search; null means the team has no game on this date.
				if(info.getTeam() == team_id)
					return info;
			}

			return null;
		}

		/**
		 * 最大試合数取得
		 *
		 * @return 最大試合数
		 */
		int getMaxGameNum()
		{
			// The widest team sets the block width; an empty block gives 0.
			int max = 0;
			for(StarDateTeam info : m_team) {
				if(info.getGameNum() > max) {
					max = info.getGameNum();
				}
			}

			return max;
		}
	}

	/**
	 * 日付順のチームの試合で管理するクラス
	 *
	 */
	private static class StarDateTeam
	{
		/** チーム */
		private final int m_team;
		/** 試合 */
		private final ArrayList<Game> m_game = new ArrayList<Game>();

		/**
		 * コンストラクタ
		 *
		 * @param team_id チームID
		 */
		StarDateTeam(int team_id)
		{
			m_team = team_id;
		}

		/**
		 * 試合データを追加
		 *
		 * @param game 追加対象の試合データ
		 */
		public void add(Game game)
		{
			// Games keep the order added, which is the sorted order and thus the column order
			// within the row.
			m_game.add(game);
		}

		/**
		 * チームID取得
		 *
		 * @return チームID
		 */
		public int getTeam() {
			return m_team;
		}

		/**
		 * 試合数取得
		 *
		 * @return 試合数
		 */
		public int getGameNum() {
			return m_game.size();
		}

		/**
		 * 試合データ取得
		 *
		 * @return 試合データ
		 */
		public ArrayList<Game> getGame() {
			// Returns the internal list itself, which the painter and hit test index directly.
			return m_game;
		}
	}
}
