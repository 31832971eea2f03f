/*
 * Lays out and draws a league schedule table grouped by round, with rows 16 units high in
 * density-independent units. setData gathers and sorts the games, then counts rows and finds where
 * unplayed games start; paint, getGame and getPositionForChangeTimeZone each repeat the same
 * header rules to place rows. Each game gets header rows when its round starts, when its date
 * changes within a round, and, in all-group mode, when its group changes. Pixel values from the
 * parent view are divided by its density before being compared with row units. Because m_game and
 * m_line come from setData, it must run again after the data or time-zone setting changes, before
 * painting or measuring.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * 節別日程表Painterクラス
 */
class ScheduleRoundPainter implements SchedulePainter {
	/** 親Viewオブジェクト */
	private final ScheduleView m_parent;
	/** グループID(-1:全グループ) */
	private final int m_group_id;
	/** 表示ステージ */
	private final DispStage m_stage;
	/** 試合配列 */
	private ArrayList<Game> m_game;
	/** ラインカウント */
	private int m_line;
	/** 結果記入開始ライン */
	private int m_start_line;
	/** 交流戦有のフラグ */
	private boolean m_has_interleague_ball;

	/**
	 * コンストラクタ
	 * @param parent 親Viewオブジェクト
	 * @param group_id グループID(-1:全グループ)
	 * @param stage ステージ
	 */
	ScheduleRoundPainter(ScheduleView parent, int group_id, DispStage stage) {
		m_parent = parent;
		m_group_id = group_id;
		m_stage = stage;
		// Run here so the game list, row count and interleague flag are ready before the first
		// paint or size query.
		setData();
	}

	/**
	 * 全試合を取得
	 */
	@Override
	public void setData() {
		// A new list is built on each call, so earlier sorted copies and indexes no longer match
		// this one.
		m_game = new ArrayList<>();
		final LeagueData data = m_parent.getLeagueData();

		// 選択グループ
		Group group = (m_group_id >= 0 ?
				data.getGroup(m_group_id) : null);

		// 試合を取得する
		if (group == null) {
			// 全グループのとき
			int game_num = data.getGameNum();
			// With no group resolved, every game is listed, interleague games included.
			for (int i = 0; i < game_num; i++) {
				m_game.add(data.getGame(i));
			}
		} else {
			// ステージ対戦数と開始ステージ
			int versus_num = group.getMaxVsNum();
			// When every stage is shown, the range runs from 0 over the group's maximum match
			// count. Otherwise it covers one stage block, e.g. stage index 1 with 2 matches covers
			// group stages 2 and 3.
			int start = 0;
			if (!m_stage.isAll()) {
				versus_num = m_stage.getVsNum();
				start = m_stage.getStage() * versus_num;
			}

			// ステージから試合を取得
			int game_num = data.getGameNum();
			for (int i = 0; i < game_num; i++) {
				Game game = data.getGame(i);
				// A game is kept when either team belongs to the group, so interleague games
				// involving the group are listed too.
				if (data.getTeam(game.getHomeTeam()).getGroup() == group.getId() ||
						data.getTeam(game.getAwayTeam()).getGroup() == group.getId()) {
					int stage = group.getStage(game);

					if (stage >= start && stage < start+versus_num) {
						m_game.add(game);
					}
				}
			}
		}

		// ソートする
		TzKind tz_kind = m_parent.getTimeZoneKind();
		// The sort order depends on the current time zone, because dates and times can differ
		// between zones.
		Collections.sort(m_game, new CmpGameRound(tz_kind));

		// This pass counts rows in the same way paint draws them. The count feeds getHeight, and
		// the row where unplayed games start feeds getStartPosition.
		m_line = 0;
		m_start_line = -1;
		m_has_interleague_ball = false;
		Round round = new Round();
		GameDate date = new GameDate();
		boolean first_flg = true;
		int round_start_line = 0;
		Group prev_group = null;
		for (Game game : m_game) {
			Group game_group;
			// A game between two groups has no group of its own. It is counted under a null group
			// and marks the view as having interleague games.
			if (data.getTeam(game.getHomeTeam()).getGroup()
					== data.getTeam(game.getAwayTeam()).getGroup()) {
				game_group = data.getGroup(data.getTeam(game.getHomeTeam()).getGroup());
			} else {
				m_has_interleague_ball = true;
				game_group = null;
			}

			// On the first game, round and date are placeholders and are not compared. The else
			// branch starts the first round.
			if (!first_flg && round.equals(game.getRound())) {
				if (!date.equals(game.getDate(tz_kind))) {
					date = game.getDate(tz_kind);
					// A new date within a round adds a date row plus the game row, and in
					// all-group mode also a group row.
					m_line += 2;

					if (group == null) {
						prev_group = game_group;
						m_line++;
					}
				} else if (group == null) {
					// In all-group mode, a group change on the same date adds a group-name row
					// plus the game row. Switching from interleague (null) to a group counts as a
					// change.
					if (prev_group == null && game_group != null
							|| prev_group != null && !prev_group.equals(game_group))
					{
						prev_group = game_group;
						m_line += 2;
					} else {
						m_line++;
					}
				} else {
					m_line++;
				}
			} else {
				first_flg = false;
				round_start_line = m_line;
				round = game.getRound();
				date = game.getDate(tz_kind);
				// A new round adds round-name, date and game rows, plus a group row in all-group
				// mode. For example, two same-group games on one date in all-group mode count 4 +
				// 1 = 5 rows.
				m_line += 3;

				if (group == null) {
					prev_group = game_group;
					m_line++;
				}
			}

			// Only the first game with no result sets this value. It records the top row of that
			// game's round, not the game's own row, and stays -1 if every game has a result.
			if (m_start_line == -1 && game.getResult() == Result.RESULT_INV) {
				m_start_line = round_start_line;
			}
		}
	}

	/**
	 * Draws the headers and game rows that overlap the clip rectangle. Columns are placed from
	 * left to right using widths supplied by the parent view. Every row still advances offset_y,
	 * so positions match those counted by setData, getGame and getPositionForChangeTimeZone.
	 */
	@Override
	public void paint(Canvas canvas, EnumViewPlace place,
					  int clip_x, int clip_y, int clip_width, int clip_height,
					  Paint paint) {
		// 背景色設定
		canvas.drawColor(0xFFFFFFFF);
		float density = m_parent.getDensity();

		// クリップ領域
		int clip_start_x = (int)(clip_x / density);
		// The clip and click positions are converted from pixels into the unscaled units used
		// after canvas.scale below.
		int clip_end_x = (int)((clip_x + clip_width) / density);
		int clip_start_y = (int)(clip_y / density);
		int clip_end_y = (int)((clip_y + clip_height) / density);

		// クリック位置
		boolean click = m_parent.isClicked();
		int click_x = (int)(m_parent.getClickX() / density);
		int click_y = (int)(m_parent.getClickY() / density);
		int separator_place = m_parent.getLastSeparatorPlace();

		// デバイス依存でない単位に変換
		canvas.scale(density, density);

		// 設定初期化
		paint.setColor(0xFF000000);
		// All vertical steps below assume a row height of 16, matching this text size.
		paint.setTextSize(16.0f);
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

		// 開始ポイント
		int start_y = -metrics.ascent;

		// データ
		final LeagueData data = m_parent.getLeagueData();

		// 選択グループ
		Group group = (m_group_id >= 0 ?
				data.getGroup(m_group_id) : null);

		// 選択試合
		Game select_game = m_parent.getSelectGame();

		// 時間情報
		TzKind tz_kind = m_parent.getTimeZoneKind();

		// ライン情報
		int offset_y = 0;

		// 描画
		Round round = null;
		// cur_group is compared by reference here, while setData compares groups with equals.
		Group cur_group = null;
		GameDate date = null;
		boolean first_flg = true;
		for (Game game : m_game) {
			Group game_group = group;
			if (group == null) {
				if (data.getTeam(game.getHomeTeam()).getGroup()
						== data.getTeam(game.getAwayTeam()).getGroup()) {
					game_group = data.getGroup(data.getTeam(game.getHomeTeam()).getGroup());
				} else {
					game_group = null;
				}
			}

			// 基準ポイント
			int basis_x = 0;
			// basis_y is the text baseline. The row's top edge is basis_y + ascent, because ascent
			// is negative.
			int basis_y = offset_y + start_y;

			if (!first_flg && round.equals(game.getRound())) {
				if (!date.equals(game.getDate(tz_kind))) {
					// A date header is indented by the round-name column width, and a group header
					// by the date column width as well.
					basis_x += m_parent.getFirstKeySize();

					// 日付
					date = game.getDate(tz_kind);
					int size = m_parent.getSecondKeySize();
					// Text is drawn only when its 16-unit band overlaps the clip vertically and
					// starts left of the clip's right edge.
					if (basis_y + metrics.ascent + 16 >= clip_start_y &&
							basis_y + metrics.ascent <= clip_end_y &&
							basis_x < clip_end_x)
					{
						canvas.drawText(date.toString(), basis_x, basis_y, paint);
					}
					basis_x += size;
					offset_y += 16;
					basis_y += 16;

					if (group == null) {
						cur_group = game_group;

						// 所属グループ(交流戦時)
						size = m_parent.getThirdKeySize();
						if (basis_y + metrics.ascent + 16 >= clip_start_y &&
								basis_y + metrics.ascent <= clip_end_y &&
								basis_x < clip_end_x)
						{
							if (game_group == null) {
								canvas.drawText("交流戦", basis_x, basis_y, paint);
							} else {
								canvas.drawText(game_group.getName(), basis_x, basis_y, paint);
							}
						}
						basis_x += size;
						offset_y += 16;
						basis_y += 16;
					}
				} else if (group == null) {
					if (cur_group != game_group)
					{
						// The game row after a group header is indented past all three key
						// columns.
						basis_x += m_parent.getFirstKeySize() + m_parent.getSecondKeySize();

						// 所属グループ(交流戦時)
						cur_group = game_group;
						int size = m_parent.getThirdKeySize();
						if (basis_y + metrics.ascent + 16 >= clip_start_y &&
								basis_y + metrics.ascent <= clip_end_y &&
								basis_x < clip_end_x)
						{
							if (game_group == null) {
								canvas.drawText("交流戦", basis_x, basis_y, paint);
							} else {
								canvas.drawText(game_group.getName(), basis_x, basis_y, paint);
							}
						}
						basis_x += size;
						offset_y += 16;
						basis_y += 16;
					} else {
						basis_x += m_parent.getFirstKeySize() + m_parent.getSecondKeySize();
						basis_x += m_parent.getThirdKeySize();
					}
				} else {
					// In single-group mode there is no group column, so game rows are indented
					// past the first two key columns only.
					basis_x += m_parent.getFirstKeySize() + m_parent.getSecondKeySize();
				}
			} else {
				first_flg = false;

				// 節名
				round = game.getRound();
				int size = m_parent.getFirstKeySize();
				if (basis_y + metrics.ascent + 16 >= clip_start_y &&
						basis_y + metrics.ascent <= clip_end_y)
				{
					// The round name is drawn at x = 0, so only the vertical clip test applies to
					// it.
					canvas.drawText(round.toString(m_stage, game_group, tz_kind), basis_x, basis_y, paint);
				}
				basis_x += size;
				offset_y += 16;
				basis_y += 16;

				// 日付
				date = game.getDate(tz_kind);
				size = m_parent.getSecondKeySize();
				if (basis_y + metrics.ascent + 16 >= clip_start_y &&
						basis_y + metrics.ascent <= clip_end_y &&
						basis_x < clip_end_x)
				{
					canvas.drawText(date.toString(), basis_x, basis_y, paint);
				}
				basis_x += size;
				offset_y += 16;
				basis_y += 16;

				if (group == null) {
					cur_group = game_group;

					// 所属グループ(交流戦時)
					size = m_parent.getThirdKeySize();
					if (basis_y + metrics.ascent + 16 >= clip_start_y &&
							basis_y + metrics.ascent <= clip_end_y &&
							basis_x < clip_end_x)
					{
						if (game_group == null) {
							canvas.drawText("交流戦", basis_x, basis_y, paint);
						} else {
							canvas.drawText(game_group.getName(), basis_x, basis_y, paint);
						}
					}
					basis_x += size;
					offset_y += 16;
					basis_y += 16;
				}
			}

			// 表示確認
			if (basis_y + metrics.ascent + 16 >= clip_start_y &&
					basis_y + metrics.ascent <= clip_end_y)
			{
				// マーカー
				if (click &&
						basis_y + metrics.ascent <= click_y &&
						basis_y + metrics.ascent + 16 > click_y)
				{
					// A click anywhere in this row's band highlights the whole row in light
					// orange, up to the last separator.
					paint.setColor(m_parent.getColor(R.color.lightorange));
					canvas.drawRect(
							0, basis_y + metrics.ascent,
							separator_place, basis_y + metrics.ascent + 16,
							paint);
					paint.setColor(0xFF000000);
				}

				// 選択試合強調
				if (game.equals(select_game)) {
					// The bold setting is cleared after every row, so only the selected game is
					// bold.
					paint.setFakeBoldText(true);
				}

				// 試合時刻
				int size = m_parent.getTimeSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					GameTime time = game.getTime(tz_kind);
					// Games without a set time leave the time column empty, but the column width
					// is still reserved.
					if (time.hasTime()) {
						ViewUtil.drawEllipsisText(canvas, time.toString(), basis_x, basis_y, size, paint);
					}
				}
				basis_x += size;

				// タイムゾーン
				if (tz_kind == TzKind.TZ_LOCAL) {
					// The time-zone column exists only when local time is shown. paint_separator
					// skips the same column in the same case.
					size = m_parent.getTimeZoneSize();
					if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
						ViewUtil.drawEllipsisText(canvas, game.getTimeZoneString(), basis_x, basis_y, size, paint);
					}
					basis_x += size;
				}

				// ホームチーム
				int home_team = game.getHomeTeam();

				// 勝敗
				size = m_parent.getHomeResultSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					String result = LeagueUtil.getResultMark(game, home_team, "", "");
					ViewUtil.drawEllipsisText(canvas, result, basis_x, basis_y, size, paint);
				}
				basis_x += size;

				// The group-name columns are reserved for every row once any interleague game is
				// listed, but only cross-group games fill them.
				if (m_has_interleague_ball) {
					// 所属グループ(交流戦時)
					size = m_parent.getHomeGroupNameSize();
					if (basis_x + size >= clip_start_x &&
							basis_x < clip_end_x &&
							data.getTeam(game.getHomeTeam()).getGroup() !=
									data.getTeam(game.getAwayTeam()).getGroup())
					{
						ViewUtil.drawEllipsisText(
								canvas,
								data.getGroup(data.getTeam(home_team).getGroup()).getName(),
								basis_x, basis_y, size, paint);
					}
					basis_x += size;
				}

				// ホーム
				size = m_parent.getHomeNameSize();
				// A click inside the home-name cell adds an orange cell highlight on top of the
				// row highlight.
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					// マーカー
					if (click &&
							basis_y + metrics.ascent <= click_y &&
							basis_y + metrics.ascent + 16 > click_y &&
							basis_x <= click_x && basis_x+size > click_x)
					{
						paint.setColor(m_parent.getColor(R.color.orange));
						canvas.drawRect(
								basis_x, basis_y + metrics.ascent,
								basis_x + size, basis_y + metrics.ascent + 16,
								paint);
						paint.setColor(0xFF000000);
					}

					// 文字
					RgbColor home_color = data.getTeam(home_team).getColor();
					// The team's own color is used only for its name, and black is restored
					// afterwards for the next columns.
					paint.setColor(Color.rgb(
							home_color.getRed(),
							home_color.getGreen(),
							home_color.getBlue()));
					ViewUtil.drawEllipsisText(canvas, data.getTeam(home_team).getName(), basis_x, basis_y, size, paint);
					paint.setColor(0xFF000000);
				}
				basis_x += size;

				// 結果
				size = m_parent.getResultSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					String result;
					// A stopped game shows a cancel mark, an unplayed game shows a dash, and any
					// other game shows both scores padded to two digits.
					if (game.getResult() == Result.RESULT_STOP) {
						result = "  中止  ";
					} else if (game.getResult() == Result.RESULT_INV) {
						result = "   －   ";
					} else {
						result = String.format(Locale.JAPAN, "%2d － %2d", game.getHomeScore(), game.getAwayScore());
					}

					// 中央よせ
					if (paint.measureText(result) <= size) {
						// The score is centered when it fits the column and shortened with an
						// ellipsis when it does not.
						float start_posx = basis_x + (size - paint.measureText(result)) / 2;
						canvas.drawText(result, start_posx, basis_y, paint);
					} else {
						ViewUtil.drawEllipsisText(canvas, result, basis_x, basis_y, size, paint);
					}
				}
				basis_x += size;

				// アウェイ
				int away_team = game.getAwayTeam();

				if (m_has_interleague_ball) {
					// 所属グループ(交流戦時)
					size = m_parent.getAwayGroupNameSize();
					if (basis_x + size >= clip_start_x &&
							basis_x < clip_end_x &&
							data.getTeam(game.getHomeTeam()).getGroup() !=
									data.getTeam(game.getAwayTeam()).getGroup())
					{
						ViewUtil.drawEllipsisText(
								canvas,
								data.getGroup(data.getTeam(away_team).getGroup()).getName(),
								basis_x, basis_y, size, paint);
					}
					basis_x += size;
				}

				// アウェイ
				size = m_parent.getAwayNameSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					// マーカー
					if (click &&
							basis_y + metrics.ascent <= click_y &&
							basis_y + metrics.ascent + 16 > click_y &&
							basis_x <= click_x && basis_x+size > click_x)
					{
						paint.setColor(m_parent.getColor(R.color.orange));
						canvas.drawRect(
								basis_x, basis_y + metrics.ascent,
								basis_x + size, basis_y + metrics.ascent + 16,
								paint);
						paint.setColor(0xFF000000);
					}

					// 文字
					RgbColor away_color = data.getTeam(away_team).getColor();
					paint.setColor(Color.rgb(
							away_color.getRed(),
							away_color.getGreen(),
							away_color.getBlue()));
					ViewUtil.drawEllipsisText(canvas, data.getTeam(away_team).getName(), basis_x, basis_y, size, paint);
					paint.setColor(0xFF000000);
				}
				basis_x += size;

				// 勝敗
				size = m_parent.getAwayResultSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					String result = LeagueUtil.getResultMark(game, away_team, "", "");
					ViewUtil.drawEllipsisText(canvas, result, basis_x, basis_y, size, paint);
				}
				basis_x += size;

				// 備考
				size = m_parent.getNoteSize();
				if (basis_x + size >= clip_start_x && basis_x < clip_end_x) {
					// The note column is the last one, so basis_x is not advanced after it.
					ViewUtil.drawEllipsisText(canvas, game.getNote(), basis_x, basis_y, size, paint);
				}
			}

			// 行更新
			offset_y += 16;

			// 強調解除
			paint.setFakeBoldText(false);
		}
	}

	/**
	 * Draws a 2-unit-wide vertical line at the right edge of the header column chosen in the
	 * parent view. offset holds the index of the next optional column, so optional columns that
	 * are absent shift the later indexes. For example, with one group, no local time and no
	 * interleague games, index 2 places the line after the round, date and time columns.
	 */
	@Override
	public void paint_separator(Canvas canvas, EnumViewPlace place,
								int clip_x, int clip_y, int clip_width, int clip_height,
								Paint paint) {
		// 選択ヘッダ番号
		int header_index = m_parent.getHeaderIndex();

		if (header_index >= 0) {
			// 位置を算出する
			int posx = m_parent.getFirstKeySize();
			// Index 0 ends after the round-name column, and index 1 or more also includes the date
			// column.
			if (header_index > 0) posx += m_parent.getSecondKeySize();
			int offset = 1;
			// The group column exists only in all-group mode, matching the layout in paint.
			if (m_group_id == -1) {
				if (header_index > offset) {
					posx += m_parent.getThirdKeySize();
				}
				offset++;
			}
			if (header_index > offset) {
				posx += m_parent.getTimeSize();
			}
			offset++;
			if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
				if (header_index > offset) {
					posx += m_parent.getTimeZoneSize();
				}
				offset++;
			}
			if (header_index > offset) {
				posx += m_parent.getHomeResultSize();
			}
			offset++;
			if (m_has_interleague_ball) {
				if (header_index > offset) {
					posx += m_parent.getHomeGroupNameSize();
				}
				offset++;
			}
			if (header_index > offset) {
				posx += m_parent.getHomeNameSize();
			}
			// The home-name and score columns share one offset step, so index offset+1 means the
			// score column.
			if (header_index > offset+1) {
				posx += m_parent.getResultSize();
			}
			offset += 2;
			if (m_has_interleague_ball) {
				if (header_index > offset) {
					posx += m_parent.getAwayGroupNameSize();
				}
				offset++;
			}
			if (header_index > offset) {
				posx += m_parent.getAwayNameSize();
			}
			if (header_index > offset+1) {
				posx += m_parent.getAwayResultSize();
			}
			// The away-name, away-result and note columns are indexes offset, offset+1 and
			// offset+2.
			if (header_index > offset+2) {
				posx += m_parent.getNoteSize();
			}

			// 線を引く
			float density = m_parent.getDensity();
			// The line spans the clip rectangle's height, converted into unscaled units.
			int sy = (int)(clip_y / density);
			int ey = (int)((clip_y + clip_height) / density);
			canvas.drawRect(posx, sy, posx + 2, ey, paint);
		}
	}

	/**
	 * Height in pixels is the row count from setData times 16, plus an 8-unit bottom margin,
	 * scaled by density.
	 */
	@Override
	public int getHeight(EnumViewPlace place) {
		return (int)((m_line * 16 + 8) * m_parent.getDensity());
	}

	/**
	 * Width in pixels is 48 units past the last separator, but never less than the screen width.
	 */
	@Override
	public int getWidth(EnumViewPlace place) {
		int width = (int)((m_parent.getLastSeparatorPlace() + 48) * m_parent.getDensity());
		return Math.max(width, m_parent.getScreenWidth());
	}

	/**
	 * Builds a title from the group name, or the all-groups label, followed by the stage and a
	 * round-order tag.
	 */
	@Override
	public String getTitle() {
		String text = (m_group_id == -1 ? "日程表ー全グループ" :
				"日程表ー" + m_parent.getLeagueData().getGroup(m_group_id).getName());

		text += "（" + m_stage.toString() + "・節順）";

		return text;
	}

	/**
	 * Matches only round ordering with the same group id and an equal stage.
	 */
	@Override
	public boolean isSameView(int int_param, DispStage stage, EnumOrder order) {
		if (order != EnumOrder.ORDER_ROUND) return false;
		if (int_param != m_group_id) return false;

		return m_stage.equals(stage);
	}

	@Override
	public boolean hasInterleagueBall() {
		return m_has_interleague_ball;
	}

	@Override
	public boolean isAllGroup() {
		return m_group_id == -1;
	}

	/**
	 * Returns the scroll position of the round holding the first unplayed game. When every game
	 * has a result, m_start_line is -1, so the value is -16 times density.
	 */
	@Override
	public int getStartPosition() {
		return (int)(m_start_line * 16 * m_parent.getDensity());
	}

	/**
	 * Keeps the same game at the same screen offset when the time zone changes. The first pass
	 * lays out a copy sorted by the other zone, which is the layout that was being shown. It then
	 * finds the first game whose row top, in pixels, lies below position. The second pass finds
	 * that game's row top in the current order and shifts position by the difference. For example,
	 * with density 2, an old top of 64 units and a new top of 48 units, position 100 becomes 96 −
	 * 128 + 100 = 68.
	 */
	@Override
	public int getPositionForChangeTimeZone(int position) {
		// 表示位置にある試合を選択する
		final LeagueData data = m_parent.getLeagueData();
		float density = m_parent.getDensity();

		// 時刻
		TzKind home_tz = m_parent.getTimeZoneKind();
		// Only two zones alternate here: local and Japan.
		TzKind away_tz = (home_tz == TzKind.TZ_LOCAL ?
				TzKind.TZ_JAPAN : TzKind.TZ_LOCAL);

		// ソート
		ArrayList<Game> game = (ArrayList<Game>)m_game.clone();
		// A copy is sorted so that m_game keeps its current-zone order for the second pass.
		Collections.sort(game, new CmpGameRound(away_tz));

		// 行位置の計算
		Round round = null;
		Group cur_group = null;
		GameDate date = null;
		boolean first_flg = true;
		Game select_game = null;
		int target_posy = 0;
		for (Game work : game) {
			Group game_group = (data.getTeam(work.getHomeTeam()).getGroup()
						== data.getTeam(work.getAwayTeam()).getGroup() ?
					data.getGroup(data.getTeam(work.getHomeTeam()).getGroup()) : null);

			// Header heights match setData: 32 units for a new round (round and date), 16 for a
			// new date, and 16 more for a group row in all-group mode.
			if (!first_flg && round.equals(work.getRound())) {
				if (!date.equals(work.getDate(away_tz))) {
					// 日付が違う場合
					date = work.getDate(away_tz);
					target_posy += 16;

					if (m_group_id == -1) {
						cur_group = game_group;

						// 所属グループ(交流戦時)
						target_posy += 16;
					}
				} else if (m_group_id == -1) {
					if (cur_group == null && game_group != null ||
							cur_group != null && !cur_group.equals(game_group))
					{
						// 所属グループ(交流戦時)(グループが違う時)
						cur_group = game_group;
						target_posy += 16;
					}
				}
			} else {
				first_flg = false;

				// 節が違う時
				round = work.getRound();
				date = work.getDate(away_tz);
				target_posy += 32;

				if (m_group_id == -1) {
					cur_group = game_group;

					// 所属グループ(交流戦時)
					target_posy += 16;
				}
			}

			// target_posy is now the top of this game's row. It is compared before the row's own
			// height is added.
			if ((int)(target_posy * density) > position) {
				select_game = work;
				break;
			}

			// Y軸拡大
			target_posy += 16;
		}

		// 時刻
		TzKind tz_kind = m_parent.getTimeZoneKind();

		// 行位置の計算
		int posy = 0;
		int offset_y = 0;
		first_flg = true;
		// If no game was found, select_game is null and this walk runs to the end, so the shift
		// equals the total layout height difference.
		for (Game game_work : m_game) {
			Group game_group = (data.getTeam(game_work.getHomeTeam()).getGroup()
						== data.getTeam(game_work.getAwayTeam()).getGroup() ?
					data.getGroup(data.getTeam(game_work.getHomeTeam()).getGroup()) : null);

			// first_flg is reset before this loop, so round and date left over from the first pass
			// are replaced on the first game.
			if (!first_flg && round.equals(game_work.getRound())) {
				if (!date.equals(game_work.getDate(tz_kind))) {
					// 日付が違う場合
					date = game_work.getDate(tz_kind);
					offset_y += 16;

					if (m_group_id == -1) {
						cur_group = game_group;

						// 所属グループ(交流戦時)
						offset_y += 16;
					}
				} else if (m_group_id == -1) {
					if (cur_group == null && game_group != null ||
							cur_group != null && !cur_group.equals(game_group))
					{
						// 所属グループ(交流戦時)(グループが違う時)
						cur_group = game_group;
						offset_y += 16;
					}
				}
			} else {
				first_flg = false;

				// 節が違う時
				round = game_work.getRound();
				date = game_work.getDate(tz_kind);
				offset_y += 32;

				if (m_group_id == -1) {
					cur_group = game_group;

					// 所属グループ(交流戦時)
					offset_y += 16;
				}
			}

			// The game is matched by reference, which works because the sorted copy holds the same
			// objects as m_game.
			if (select_game == game_work) break;

			// Y軸拡大
			offset_y += 16;
		}

		posy = (int)(offset_y * density);

		return posy - (int)(target_posy * density) + position;
	}

	/**
	 * Maps a vertical pixel position to the game whose row band contains it, by walking rows the
	 * same way paint does. Positions on header rows or below the last row return null.
	 */
	@Override
	public Game getGame(int position) {
		// データ
		final LeagueData data = m_parent.getLeagueData();

		// 時刻
		TzKind tz_kind = m_parent.getTimeZoneKind();

		// 表示密度
		float density = m_parent.getDensity();

		// 行位置の計算
		Round round = null;
		Group cur_group = null;
		GameDate date = null;
		boolean first_flg = true;
		int offset_y = 0;
		for (Game game_work : m_game) {
			Group game_group = (data.getTeam(game_work.getHomeTeam()).getGroup()
						== data.getTeam(game_work.getAwayTeam()).getGroup() ?
					data.getGroup(data.getTeam(game_work.getHomeTeam()).getGroup()) : null);

			if (!first_flg && round.equals(game_work.getRound())) {
				if (!date.equals(game_work.getDate(tz_kind))) {
					// 日付が違う場合
					date = game_work.getDate(tz_kind);
					offset_y += 16;

					if (m_group_id == -1) {
						cur_group = game_group;

						// 所属グループ(交流戦時)
						offset_y += 16;
					}
				} else if (m_group_id == -1) {
					if (cur_group == null && game_group != null ||
							cur_group != null && !cur_group.equals(game_group))
					{
						// 所属グループ(交流戦時)(グループが違う時)
						cur_group = game_group;
						offset_y += 16;
					}
				}
			} else {
				first_flg = false;

				// 節が違う時
				round = game_work.getRound();
				date = game_work.getDate(tz_kind);
				offset_y += 32;

				if (m_group_id == -1) {
					cur_group = game_group;

					// 所属グループ(交流戦時)
					offset_y += 16;
				}
			}

			// 範囲チェック
			if (position >= (int)(offset_y * density) &&
					position < (int)((offset_y + 16) * density)) {
				return game_work;
			}

			// Y軸拡大
			offset_y += 16;
		}

		return null;
	}

	@Override
	public DispStage getStage() {
		return m_stage;
	}

	/**
	 * In all-group mode there is no group to return.
	 */
	@Override
	public Group getGroup() {
		return (m_group_id == -1 ? null : m_parent.getLeagueData().getGroup(m_group_id));
	}

	/**
	 * A game can move up only when the game before it in the current order has the same round,
	 * date and time. The first game can never move up.
	 */
	@Override
	public boolean canUpGame(Game game) {
		int cur_index = m_game.indexOf(game);
		if (cur_index == 0) return false;

		Game prev_game = m_game.get(cur_index - 1);
		TzKind tz_kind = m_parent.getTimeZoneKind();

		return game.getRound().equals(prev_game.getRound()) &&
				game.getDate(tz_kind).equals(prev_game.getDate(tz_kind)) &&
				game.getTime(tz_kind).equals(prev_game.getTime(tz_kind));
	}

	/**
	 * This mirrors canUpGame against the following game. The last game can never move down.
	 */
	@Override
	public boolean canDownGame(Game game) {
		int cur_index = m_game.indexOf(game);
		if (cur_index == m_game.size() - 1) return false;

		Game next_game = m_game.get(cur_index + 1);
		TzKind tz_kind = m_parent.getTimeZoneKind();

		return game.getRound().equals(next_game.getRound()) &&
				game.getDate(tz_kind).equals(next_game.getDate(tz_kind)) &&
				game.getTime(tz_kind).equals(next_game.getTime(tz_kind));
	}

	/**
	 * Passes the preceding game in the sorted list to moveGame as the target. canUpGame is
	 * expected to have allowed the move first.
	 */
	@Override
	public void upGame(Game game) {
		int cur_index = m_game.indexOf(game);
		Game prev_game = m_game.get(cur_index - 1);

		m_parent.getLeagueData().moveGame(game, prev_game);
	}

	@Override
	public void downGame(Game game) {
		int cur_index = m_game.indexOf(game);
		// The target is the game two places ahead, the one after the next game. Null is passed
		// when the game is one of the last two.
		int next_index = cur_index + 2;

		Game next_game = (next_index < m_game.size() ? m_game.get(next_index) : null);
		m_parent.getLeagueData().moveGame(game, next_game);
	}

	/**
	 * Records the group id, the stage and round ordering, the values isSameView compares.
	 */
	@Override
	public ScheduleViewSave getViewSave() {
		return new ScheduleViewSave(m_group_id, m_stage, EnumOrder.ORDER_ROUND);
	}
}
