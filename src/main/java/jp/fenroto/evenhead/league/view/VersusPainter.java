/*
 * Draws a head-to-head results table for one group, split into regions chosen by EnumViewPlace:
 * VIEW_RU is the header of opponent names, VIEW_LD is the rank and team-name column, and VIEW_RD
 * is the results grid. setData must run before anything is painted or measured. It builds a
 * Ranking that orders the rows, plus the opponent column list that painting, sizing and
 * hit-testing all share. Layout is in dp units, with 16 per row or cell and an 8-wide gap after
 * each column. The layout mode depends on the games-per-pair count: under 3 the names are drawn
 * vertically, over 10 a wins/losses/draws/remaining summary is drawn, and otherwise one mark is
 * drawn per game. getTeam, getOpponentTeam and getGame reverse the same geometry to turn a touch
 * position into a row, column or game.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * 対戦表を描画するクラス
 */
class VersusPainter implements Painter {

	// 描画要素
	private ArrayList<Team> m_opponent_team; /// 対戦するチーム一覧
	private Ranking m_rank;                   /// タイトルのグループで用意したランキング
	/**
	 * Counted in characters, each 8 wide, so in summary mode a column is (m_max_digit + 1) * 8
	 * wide, including its gap.
	 */
	private int m_max_digit;                  /// 成績データを表示するために必要な桁数の最大値

	// 親View
	private final VersusView m_parent;

	// 内部状態
	private final int m_group_id;
	/**
	 * When isAll() is false, this supplies both the per-pair game count and the round, and
	 * together they select which game indices are shown.
	 */
	private final DispStage m_stage;

	/**
	 * setData runs here so that m_rank and m_opponent_team are never null once the painter exists.
	 */
	VersusPainter(VersusView vs_view, int group_id, DispStage stage) {
		m_parent = vs_view;
		m_group_id = group_id;
		m_stage = stage;
		setData();
	}

	/**
	 * 描画用のデータを用意する
	 */
	void setData() {

		// Each call replaces m_rank and m_opponent_team, so the painter can be rebuilt from the
		// parent's current league data.
		LeagueData data = m_parent.getLeagueData();
		Conf conf = data.getConf();
		ArrayList<Sort> sort = data.getConf().getSort();
		Group group = data.getGroup(m_group_id);

		// 順位表を用意
		m_rank = new Ranking(group, m_stage, sort, conf);

		// 対戦表データを用意
		int max_vs = group.getMaxVsNum();
		int vs_num = max_vs;
		int round = 0;
		if(!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
			round = m_stage.getStage();
		}
        // 18 is the floor because getDigit adds 10 to four numbers, and paint pads each number to
        // at least 2 digits: 10 + 4 × 2 = 18.
        m_max_digit = 18;

		// タイトル行を用意
		m_opponent_team = new ArrayList<Team>();
		// Columns follow ranking order; a ranked team becomes a column as soon as it has at least
		// one game against any group member, and the break adds it only once.
		int num = m_rank.getTeamNum();
		for(int i = 0; i < num; i++) {
			Team team = m_rank.getTeam(i);

			for(int k = 0; k < num; k++) {

				// 対戦がない相手はcontinue
				Team opponent = group.getTeam(k);
				if( team.getAllGameNum(opponent, m_stage) <= 0) {
					continue;
				}

				m_opponent_team.add(m_rank.getTeam(i));
				// The width is measured only for the first opponent found, from the ranked team's
				// side.
				int digit = getDigit(team, opponent);
				if(m_max_digit < digit) {
					m_max_digit = digit;
				}
				break;
			}
		}

		// 同じリーグの他のグループのチームを追加
		for(Group tmp_group : data.getGroup()) {
			// The check is by reference, so only this exact group instance is skipped.
			if(tmp_group == group) {
				continue;
			}

			// Each other group gets its own Ranking, so its teams are appended in that group's
			// rank order.
			Ranking tmp_rank = new Ranking(tmp_group, m_stage, sort, conf);
			int tmp_num = tmp_group.getTeamNum();
			for(int i = 0; i < tmp_num; i++) {
				Team team = tmp_rank.getTeam(i);

				for(int k = 0; k < num; k++) {

					// 対戦がない相手はcontinue
					Team opponent = group.getTeam(k);
					// The direction is reversed here: a group member counts its games against the
					// outside team, which matches how grid rows read the results.
					if( opponent.getAllGameNum(team, m_stage) <= 0) {
						continue;
					}

					m_opponent_team.add(team);
					int digit = getDigit(opponent, team);
					if(m_max_digit < digit) {
						m_max_digit = digit;
					}
					break;
				}
			}
		}
	}
	/**
	 * 試合結果データ表示に必要な桁数を求める
	 * @param team 対象のチーム
	 * @param opponent 相手のチーム
	 * @return 必要な桁数
	 */
	private int getDigit(Team team, Team opponent) {
		// For example, 3 remaining, 12 wins, 5 losses and 0 draws gives 1 + 10 + 2 + 1 + 1 = 15
		// characters, which stays below the floor of 18.
		return
			String.valueOf(team.getAllGameNum(opponent, m_stage) - team.getGameNum(opponent, m_stage)).length() + 10
				+ String.valueOf(team.getWinNum(opponent, m_stage)).length()
				+ String.valueOf(team.getLoseNum(opponent, m_stage)).length()
				+ String.valueOf(team.getDrawNum(opponent, m_stage)).length();
	}

	/**
	 * Canvasの一部に対戦表を描画する。
	 * @param canvas  描画するcanvas
	 * @param which   canvasの描画対象を指す。
	 * @param offset_x Viewのx座標
	 * @param offset_y Viewのy座標
	 * @param width   描画範囲の幅
	 * @param height  描画範囲の高さ
	 * @param paint   canvasに描画する際に使用するPaint
	 */
	public void paint(Canvas canvas, EnumViewPlace which, int offset_x, int offset_y, int width, int height, Paint paint) {

		// 背景を白で塗りつぶす
		canvas.drawColor(Color.WHITE);

		// 表示する範囲のcanvas座標を算出
		float density = m_parent.getDensity();
		// Pixel offsets are divided by density into the dp space used after canvas.scale; the
		// start and end values bound the visible window used for culling.
		int start_x = (int)(offset_x / density);
		int end_x   = (int)((offset_x + width)  / density);
		int start_y = (int)(offset_y / density);
		int end_y   = (int)((offset_y + height) / density);

		// タッチ情報を取得
		boolean is_clicked = m_parent.isClicked();
		EnumViewPlace click_place = m_parent.getClickPlace();
		// Touch positions are converted the same way, so they can be compared with the dp cell
		// coordinates.
		int click_x = (int)(m_parent.getClickX() / density);
		int click_y = (int)(m_parent.getClickY() / density);

		// 描画領域を座標表示と合わせる
		canvas.scale(density, density);

		// 文字の色を黒に戻す
		paint.setColor(Color.BLACK);
		// The text size matches the 16-dp row and cell pitch.
		paint.setTextSize(16);

		// フォントの寸法を取得
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

		int max_vs = m_parent.getLeagueData().getGroup(m_group_id).getMaxVsNum();
		int vs_num = max_vs;
		int round = 0;
		if(!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
			round = m_stage.getStage();
		}
		int team_num = m_rank.getTeamNum();

		// タイトル行を描画する
		if(which == EnumViewPlace.VIEW_RU) {

			// 右下のセルがクリックされている場合
			if(is_clicked && click_place == EnumViewPlace.VIEW_RD) {

				// 背景色を変えて表示
				paint.setColor(m_parent.getColor(R.color.lightorange));
				// A column is highlighted only in per-game mode, and only when the touch hit a
				// real game. The loop below snaps click_x to the left edge of the 16-wide cell
				// that was touched.
				if(vs_num <= 10 && getGame(click_place, click_x, click_y) != null) {

					int left = 0;
					for(int i = 0; i < m_opponent_team.size(); i++) {
						// For example, with vs_num 3 the pitch is 56. A click_x of 70 misses
						// column 0 (0 to 48), so left moves to 56; column 1 matches, and its first
						// cell (56 to 72) snaps click_x to 56.
						if(click_x >= left && click_x < left + vs_num * 16) {
							for(int k = 0; k < vs_num; k++, left += 16) {
								if(click_x >= left && click_x < left + 16) {

									// クリックされたチームのclick_xを求める
									click_x = left;
									break;
								}
							}
							break;
						} else {

							// 列間の余白（幅8）を加算してループ（次の列）の処理に
							click_x = left + vs_num * 16;
							left = click_x + 8;
						}
					}
					// The band spans the whole visible height of this region.
					canvas.drawRect(click_x, start_y, click_x + 16, end_y, paint);
				}
				paint.setColor(Color.BLACK);
			}

			int i = 0;
			for(Team team : m_opponent_team) {

				int x;
				if(vs_num < 3) {
					// Each vertical name is centred in its column. With vs_num 2 the pitch is 40,
					// so x = 40i + 8, centring a 16-wide glyph over the two 16-wide cells. With
					// vs_num 1, x = 24i.
					x = ((vs_num * 2 + 1) * i + vs_num - 1) * 8;

					// 左上と右下の範囲外チェック
					if(x + 16 >= start_x && x < end_x) {

						// チーム名の文字数
						int texts;

						// チーム名の幅をセルに収める
						int name_size = team.getName().length();
						// Names are limited to 3 characters; at 16 per character, they fill the
						// 49-dp header height that getHeight gives for this mode.
						if(name_size > 3) {
							texts = 3;
						} else {
							texts = name_size;
						}

						drawHText(canvas, team.getName().substring(0, texts), x, 0, paint);
					}
				} else if(vs_num > 10) {
					
					// 左上と右下の範囲外チェック
					x = i * 8 * (m_max_digit + 1);
					if(x + m_max_digit * 8 >= start_x && x <= end_x) {
						int texts;

						// チーム名の幅をセルに収める
						texts = paint.breakText(team.getName(), true, m_max_digit * 8, null);
						// Drawing the baseline at -ascent puts the top of the text at y = 0.
						canvas.drawText(team.getName().substring(0, texts), x, -metrics.ascent, paint);
					}
				} else {
					// In normal mode, names are clipped to the width of the vs_num cells.
					x = i * 8 * (vs_num * 2 + 1);
					
					// 左上と右下の範囲外チェック
					if(x + vs_num * 16 >= start_x && x <= end_x) {
						int texts;

						// チーム名の幅をセルに収める
						texts = paint.breakText(team.getName(), true, vs_num * 16, null);
						canvas.drawText(team.getName().substring(0, texts), x, -metrics.ascent, paint);
					}
				}
				i++;
			}

			// チーム名を描画する
		} else if(which == EnumViewPlace.VIEW_LD) {

			Team select_team = m_parent.getSelectTeam();

			// 各チームの行を描画する
			for(int i = 0; i < team_num; i++) {
				// The row top is y + ascent, which equals i * 16; rows entirely outside start_y to
				// end_y are skipped.
				int y = i * 16 - metrics.ascent;

				// 上下左右の範囲外チェック
				if(y + 16 + metrics.ascent < start_y || y + metrics.ascent > end_y) {
					continue;
				}

				// クリックされているチームの行を背景色を変えて表示
				if(is_clicked) {
					// A touch in either the name column or the grid highlights the whole row band
					// that holds click_y.
					if(click_place == EnumViewPlace.VIEW_LD || click_place == EnumViewPlace.VIEW_RD) {
						if(y + metrics.ascent <= click_y && y + 16 + metrics.ascent > click_y) {
							paint.setColor(m_parent.getColor(R.color.lightorange));
							canvas.drawRect(0, y + metrics.ascent, width / density, y + 16 + metrics.ascent, paint);
							paint.setColor(Color.BLACK);
						}
					}
				}
				Team team = m_rank.getTeam(i);

				// The selected team is drawn bold; the flag is cleared after the name so that the
				// next row starts plain.
				if(team.equals(select_team)) {
					paint.setFakeBoldText(true);
				}
				RgbColor color = team.getColor();
				paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));

				// 順位を表示
				int rank_x = m_parent.getRankSize();
				// The rank is right-aligned within getRankSize(), and shortened with an ellipsis
				// when it is wider than that.
				String rank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
				float size = paint.measureText(rank);
				if(size <= rank_x) {
					canvas.drawText(rank, rank_x - size, y, paint);
				} else {
					ViewUtil.drawEllipsisText(canvas, rank, 0, y, rank_x, paint);
				}

				// クリックされているチームのセルを背景色を変えて表示
				int name_size = m_parent.getTeamNameSize();
				if(is_clicked) {

					if(click_place == EnumViewPlace.VIEW_LD) {

						if(y + metrics.ascent <= click_y && y + 16 + metrics.ascent > click_y) {
							// The name cell is highlighted more strongly only when the touch
							// landed inside the name column itself.
							if(rank_x <= click_x && rank_x + name_size > click_x) {
								paint.setColor(m_parent.getColor(R.color.orange));
								canvas.drawRect(rank_x, y + metrics.ascent, rank_x + name_size, y + 16 + metrics.ascent, paint);
								paint.setColor(Color.BLACK);
							}
						}
					}
				}

				// チーム名を表示
				ViewUtil.drawEllipsisText(canvas, team.getName(), rank_x, y, name_size, paint);
				paint.setFakeBoldText(false);
			}

			// 成績を描画する
		} else if(which == EnumViewPlace.VIEW_RD) {

			// 右下のセルがクリックされている場合
			if(is_clicked && click_place == EnumViewPlace.VIEW_RD) {

				// 背景色を変えて表示
				paint.setColor(m_parent.getColor(R.color.lightorange));
				// The same cell snapping as in the header draws a column band across the grid.
				if(vs_num <= 10 && getGame(click_place, click_x, click_y) != null) {

					int left = 0;
					for(int i = 0; i < m_opponent_team.size(); i++) {
						if(click_x >= left && click_x < left + vs_num * 16) {
							for(int k = 0; k < vs_num; k++, left += 16) {
								if(click_x >= left && click_x < left + 16) {

									// クリックされたチームのclick_xを求める
									click_x = left;
									break;
								}
							}
							break;
						} else {

							// 列間の余白（幅8）を加算してループ（次の列）の処理に
							click_x = left + vs_num * 16;
							left = click_x + 8;
						}
					}
					canvas.drawRect(click_x, start_y, click_x + 16, end_y, paint);
				}
				paint.setColor(Color.BLACK);
			}

			Team select_team = m_parent.getSelectTeam();
			for(int i = 0; i < team_num; i++) {

				// 上下左右の範囲外チェック
				int y = i * 16 - metrics.ascent;
				if(y + 16 + metrics.ascent < start_y || y + metrics.ascent > end_y) {
					continue;
				}

				// クリックされているチームの行を背景色を変えて表示
				if(is_clicked) {
					if(click_place == EnumViewPlace.VIEW_LD || click_place == EnumViewPlace.VIEW_RD) {
						if(y + metrics.ascent <= click_y && y + 16 + metrics.ascent > click_y) {
							paint.setColor(m_parent.getColor(R.color.lightorange));
							// The row band spans only the visible horizontal range of the grid.
							canvas.drawRect(offset_x / density, y + metrics.ascent, (offset_x + width) / density, y + 16 + metrics.ascent, paint);
							paint.setColor(Color.BLACK);
						}
					}
				}

				Team team = m_rank.getTeam(i);

				if(team.equals(select_team)) {
					paint.setFakeBoldText(true);
				}
				RgbColor color = team.getColor();
				paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
				// j is the column index into m_opponent_team, and it sets each column's x
				// position.
				int j = 0;

				// 成績を1行分描画
				for(Team opponent : m_opponent_team) {

					// 対戦データがないチームの部分
					if(team.getAllGameNum(opponent, m_stage) == 0) {

						// MAX以上の試合数の場合
						int vs;
						// In summary mode, 9 "Ｘ" marks are drawn in place of the summary text.
						if(vs_num > 10) {
							vs = 9;
						} else {
							vs = vs_num;
						}

						// 対戦がない場合「Ｘ」を描画する。
						for(int k = 0; k < vs; k++) {
							int x = (vs * 2 + 1) * j * 8 + k * 16;

							// 右の範囲外チェック
							if(x + 16 < start_x || x > end_x) {
								continue;
							}

							canvas.drawText("Ｘ", x, y, paint);
						}
						
						// MAX以上の試合数の場合
					} else if(vs_num > 10) {

						// The column's left edge uses the same pitch as the header and
						// getOpponentTeam.
						int x = j * 8 * (m_max_digit + 1);

						// 左上と右下の範囲外チェック
						if(x + m_max_digit * 8 >= start_x && x <= end_x) {

							// クリックされたセル（成績）を背景色を変えて表示
							if(is_clicked && click_place == EnumViewPlace.VIEW_RD) {

								if(y + metrics.ascent <= click_y && y + 16 + metrics.ascent > click_y) {
									if(x <= click_x && x + m_max_digit * 8 > click_x) {
										paint.setColor(m_parent.getColor(R.color.orange));
										canvas.drawRect(x, y + metrics.ascent, x + m_max_digit * 8, y + 16 + metrics.ascent, paint);
										paint.setColor(Color.BLACK);
									}
								}
							}

							// 勝・負・分を描画
							int num = team.getWinNum(opponent, m_stage);
							// Each number is right-aligned in a field at least 2 characters wide.
							// x moves to the field's right edge, the number ends there, and the
							// label starts there. For example, 7 wins gives str_len 2, so x grows
							// by 16, " 7" ends at x, and "勝" follows, with x growing by 16 more.
							int str_len = String.valueOf(num).length();
							if(str_len < 2) {
								str_len = 2;
							}
							String wins = String.format(Locale.JAPAN, "%2d", num);
							x += str_len * 8;
							canvas.drawText(wins, x - paint.measureText(wins), y, paint);
							canvas.drawText("勝", x, y, paint);
							x += 16;

							num = team.getLoseNum(opponent, m_stage);
							str_len = String.valueOf(num).length();
							if(str_len < 2) {
								str_len = 2;
							}
							String loses = String.format(Locale.JAPAN, "%2d", num);
							x += str_len * 8;
							canvas.drawText(loses, x - paint.measureText(loses), y, paint);
							canvas.drawText("敗", x, y, paint);
							x += 16;

							num = team.getDrawNum(opponent, m_stage);
							str_len = String.valueOf(num).length();
							if(str_len < 2) {
								str_len = 2;
							}
							String draws = String.format(Locale.JAPAN, "%2d", num);
							x += str_len * 8;
							canvas.drawText(draws, x - paint.measureText(draws), y, paint);
							canvas.drawText(" 分(残", x, y, paint);
							// The advance of 40 covers the five-character label " 分(残".
							x += 40;

							// Remaining games are the pair's total minus the games played.
							num = team.getAllGameNum(opponent, m_stage) - team.getGameNum(opponent, m_stage);
							str_len = String.valueOf(num).length();
							if(str_len < 2) {
								str_len = 2;
							}
							String remainds = String.format(Locale.JAPAN, "%2d", num);
							x += str_len * 8;
							canvas.drawText(remainds, x - paint.measureText(remainds), y, paint);
							canvas.drawText(" )", x, y, paint);
						}

						// それ以外の通常の試合結果の場合
					} else {
						// Cell k shows game number round * vs_num + k. For example, vs_num 3 and
						// round 2 put game 7 in cell 1; when that game is null, the cell stays
						// blank.
						for(int k = 0; k < vs_num; k++) {
							int x = (vs_num * 2 + 1) * j * 8 + k * 16;

							// 左上と右下の範囲外チェック
							if(x + 16 < start_x || x > end_x) {
								continue;
							}

							Game game = team.getGame(opponent, round * vs_num + k);
							if(game != null) {

								// クリックされたセル（成績）を背景色を変えて表示
								if(is_clicked && click_place == EnumViewPlace.VIEW_RD) {
									if(y + metrics.ascent <= click_y && y + 16 + metrics.ascent > click_y) {
										if(x <= click_x && x + 16 > click_x) {
											paint.setColor(m_parent.getColor(R.color.orange));
											canvas.drawRect(x, y + metrics.ascent, x + 16, y + 16 + metrics.ascent, paint);
											paint.setColor(Color.BLACK);
										}
									}
								}

								// 試合結果のマークを描画
								canvas.drawText(LeagueUtil.getResultMark(game, team.getId(), "－", "止"), x, y, paint);
							}
						}
					}
					j++;
				}
				paint.setFakeBoldText(false);
			}
		}

		return;
	}

	/**
	 * 仕切り線を描画する。
	 * @param canvas  描画するcanvas
	 * @param which   canvasの描画対象を指す。
	 * @param offset_x Viewのx座標
	 * @param offset_y Viewのy座標
	 * @param width   描画範囲の幅
	 * @param height  描画範囲の高さ
	 * @param paint   canvasに描画する際に使用するPaint
	 */
	public void paint_separator(Canvas canvas, EnumViewPlace which, int offset_x, int offset_y, int width, int height, Paint paint) {

		// A header index of 0 puts the line after the rank column, a positive index puts it after
		// the name column, and a negative index draws nothing.
		final int LINE_WIDTH = 2;
		int left_view_size = m_parent.getLeftViewSize();

		// 内部的に設定された値から仕切り線のインデックスを取得して表示
		int index = m_parent.getHeaderIndex();
		if(index >= 0) {

			float density = m_parent.getDensity();

			int x = m_parent.getRankSize();
			if(index > 0) {
				x += m_parent.getTeamNameSize();
			}

			// A line that falls inside the left panel is drawn only in the left regions, at its
			// absolute x.
			if(x < left_view_size) {

				// チーム名表示の幅内なら左上、左下の領域のみ表示
				if(which == EnumViewPlace.VIEW_LU || which == EnumViewPlace.VIEW_LD) {
					canvas.drawRect(x, (int)(offset_y / density), x + LINE_WIDTH, (int)((offset_y + height) / density), paint);
				}

				// チーム名表示の幅を超えているなら右上、右下の領域のみ表示
			} else {

				if(which != EnumViewPlace.VIEW_RU && which != EnumViewPlace.VIEW_RD) {
					return;
				}

				// Viewの左端からの座標を求める
				x = x - left_view_size + (int)(m_parent.getScrollX() / density);
				int start_y = (int)(offset_y / density);
				int end_y   = (int)((offset_y + height) / density);
				canvas.drawRect(x, start_y, x + LINE_WIDTH, end_y, paint);
			}
		}

		return;
	}

	/**
	 * Viewのあるべき高さを返す
	 * @param which Viewのスクロール可能な方向を表す値
	 * @return Viewの高さ（dp）
	 */
	public int getHeight(EnumViewPlace which) {
		int height;
		if(which == EnumViewPlace.VIEW_LU || which == EnumViewPlace.VIEW_RU) {
			int vs_num;
			int max_vs = m_parent.getLeagueData().getGroup(m_group_id).getMaxVsNum();

			// 対戦数を求める
			if(!m_stage.isAll()) {
				vs_num = m_stage.getVsNum();
			} else {
				vs_num = max_vs;
			}

			// 対戦数が2以下の場合はチーム名を縦書きにするため高さを大きくする
			if(vs_num < 3) {
				// 49 = 3 vertical characters × 16 + 1. 17 is one text row plus 1. The result is
				// scaled by density.
				height = (int)(49 * m_parent.getDensity());
			} else {
				height = (int)(17 * m_parent.getDensity());
			}

		} else {
			// The body height is one 16-dp row per ranked team, plus 1.
			height = (int)((1 + m_rank.getTeamNum() * 16) * m_parent.getDensity());
		}

		return height;
	}

	/**
	 * Viewのあるべき幅を返す
	 * @param which Viewのスクロール可能な方向を表す値
	 * @return Viewの幅（dp）
	 */
	public int getWidth(EnumViewPlace which) {
		int width;

		// 左側の領域の場合
		if(which == EnumViewPlace.VIEW_LU || which == EnumViewPlace.VIEW_LD) {
			width = m_parent.getLeftViewSize();

			// 右側の領域の場合
		} else {

			int max_vs = m_parent.getLeagueData().getGroup(m_group_id).getMaxVsNum();
			int vs_num = max_vs;

			if(!m_stage.isAll()) {
				vs_num = m_stage.getVsNum();
			}

			if(vs_num > 10) {
				// The last column's 8-wide gap is dropped but 1 dp is kept. For example, 4
				// opponents with vs_num 3 give 4 × 56 - 7 = 217 before scaling.
				width = m_opponent_team.size() * (m_max_digit + 1) * 8 - 7;
			} else {
				width = m_opponent_team.size() * (vs_num * 2 + 1) * 8 - 7;
			}
		}
		return (int)(width * m_parent.getDensity());
	}

	/**
	 * ページタイトルを返す
	 * @return ページタイトル
	 */
	public String getTitle() {
		return "対戦表ー" +
			m_parent.getLeagueData().getGroup(m_group_id).getName() +
			"（" + m_stage.toString() + "）";
	}

	/**
	 * 文字を縦書きで描画
	 * @param canvas  描画するcanvas
	 * @param text  文字列
	 * @param offset_x 描画するx座標
	 * @param offset_y 描画するy座標
	 * @param paint   canvasに描画する際に使用するPaint
	 */
	private void drawHText(Canvas canvas, String text, int offset_x, int offset_y, Paint paint) {
		// Characters are stacked 16 apart down the column. Characters above '~', other than '¥',
		// '‾' and the '｡' to 'ﾟ' range, are drawn at x; all others are shifted right by font_h /
		// 4. The listed brackets and dash are rotated 90 degrees about the current position.
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int font_h = metrics.descent - metrics.ascent;

		// 一文字ずつ描画
		for(int i = 0; i < text.length(); i++) {
			String value = text.substring(i, i+1);
			if( (value.toCharArray()[0] > '~')
				&& (value.toCharArray()[0] != '¥')
				&& (value.toCharArray()[0] != '‾')
				&& ((value.toCharArray()[0] < '｡')
				|| (value.toCharArray()[0] > 'ﾟ'))) {

				if(value.equals("（") || value.equals("）") || value.equals("ー")) {
					canvas.save();
					canvas.rotate(90, offset_x, offset_y);
					canvas.translate(0, -font_h);
					canvas.drawText(value, offset_x, offset_y - metrics.ascent, paint);
					canvas.restore();
				} else {
					canvas.drawText(value, offset_x, offset_y - metrics.ascent, paint);
				}
			} else {
				if(value.equals("(") || value.equals(")") || value.equals("-")) {
					canvas.save();
					canvas.rotate(90, offset_x, offset_y);
					canvas.translate(0, -font_h);
					canvas.drawText(value, offset_x + font_h / 4.0f, offset_y - metrics.ascent, paint);
					canvas.restore();
				} else {
					canvas.drawText(value, offset_x + font_h / 4.0f, offset_y - metrics.ascent, paint);
				}
			}

			offset_y += 16;
		}
	}

	/**
	 * 同じデータを表示するViewかを判定する
	 * @param group_id グループID
	 * @param stage 対戦表展開をする段階
	 * @return データが同じ場合true
	 */
	boolean isSameView(int group_id, DispStage stage) {
		// A view matches only when both the group id and the stage are equal, the same pair that
		// getViewSave stores.
		if(group_id != m_group_id) {
			return false;
		}
		return m_stage.equals(stage);
	}

	/**
	 * （座標的に）Team部分に該当するチームを返す。
	 * @param place 対象のView
	 * @param y Team部分のy座標
	 * @return 対応するチーム（存在しない場合null)
	 */
	Team getTeam(EnumViewPlace place, int y) {
		if(place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
			return null;
		} else {
			// The row index is y / 16; positions past the last ranked team return null.
			y /= 16;
			if(y >= (m_rank.getTeamNum())) {
				return null;
			}
			return m_rank.getTeam(y);
		}
	}

	/**
	 * （座標的に）Opponent部分に該当するチームを返す。
	 * @param place 対象のView
	 * @param x Opponent部分のx座標
	 * @return 対応するチーム（存在しない場合null)
	 */
	Team getOpponentTeam(EnumViewPlace place, int x) {
		if(place != EnumViewPlace.VIEW_RD) {
			return null;
		}

		int max_vs = m_parent.getLeagueData().getGroup(m_group_id).getMaxVsNum();
		int vs_num = max_vs;
		if(!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
		}
		int vs_size = vs_num * 2 + 1;

		if(vs_num > 10) {
			vs_size = m_max_digit + 1;
		}

		// The column pitch is vs_size * 8, and a position in the last 8 of a pitch is a gap. For
		// example, with vs_num 3 the pitch is 56: x = 50 falls in the gap and returns null, while
		// x = 60 gives column 1.
		int opponent_idx = x / (vs_size * 8);
		if(opponent_idx >= m_opponent_team.size()) {
			return null;
		}

		// 列間の余白（幅8）は無視する
		if(x < (opponent_idx + 1) * vs_size * 8 - 8) {
			return m_opponent_team.get(opponent_idx);
		} else {
			return null;
		}
	}

	/**
	 * Opponent部分の座標を試合を表すGameオブジェクトに変換する
	 * @param place 対象のView
	 * @param x Opponent部分のx座標
	 * @param y Team部分のy座標
	 * @return 対応するGameオブジェクト（存在しない場合null)
	 */
	Game getGame(EnumViewPlace place, int x, int y) {
		if(place != EnumViewPlace.VIEW_RD) {
			return null;
		}

		// x, yからteamとopponentを取得
		Team team = getTeam(place, y);
		if(team == null) {
			return null;
		}
		Team opponent = getOpponentTeam(place, x);
		if(opponent == null) {
			return null;
		}
		// A team against itself has no game.
		if(team.equals(opponent)) {
			return null;
		}

		// 対戦数を取得
		int max_vs = m_parent.getLeagueData().getGroup(m_group_id).getMaxVsNum();
		int vs_num = max_vs;
		int round = 0;
		if(!m_stage.isAll()) {
			vs_num = m_stage.getVsNum();
			round = m_stage.getStage();
		}
		// vs_width is the column pitch, and (x % vs_width) / 16 picks the cell. For example, x =
		// 60 with pitch 56 gives cell 0. Summary mode always returns null, which also turns off
		// column highlighting in paint.
		int vs_width = (vs_num * 2 + 1) * 8;

		if(vs_num > 10) {
			return null;
		}
		
		// オブジェクトを取得
		return team.getGame(opponent, round * vs_num + (x % vs_width) / 16);
	}
	
	/**
	 * 対戦表展開をする段階を返す。
	 * @return 対戦表展開をする段階
	 */
	DispStage getStage() {
		return m_stage;
	}

	/**
	 * 現在表示しているグループを返す。
	 * @return 表示しているグループ
	 */
	Group getGroup() {
		// The group is looked up again from the parent's data on every call, by the stored id.
		return m_parent.getLeagueData().getGroup(m_group_id);
	}

	/**
	 * 表示の復元に必要な情報をセットした構造体を返す。
	 * @return 表示情報を保存した構造体
	 */
	VersusViewSave getViewSave() {
		// It holds the same group id and stage that isSameView compares.
		return new VersusViewSave(m_group_id, m_stage);
	}
}
