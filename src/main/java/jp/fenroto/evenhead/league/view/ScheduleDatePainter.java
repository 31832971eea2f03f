/*
 * Builds and draws a schedule list ordered by date, either for one group (optionally narrowed to a
 * stage window) or for every group at once. setData runs from the constructor: it filters the
 * league's games, sorts them by date in the parent's current time zone and counts display lines.
 * Those line counts feed getHeight and getStartPosition. paint, getGame and
 * getPositionForChangeTimeZone each walk the sorted list again with the same header rules, at 16
 * units per line: a date line, a round line, a group line in the all-groups view, then the game
 * row. Any change to the header rules must be made in all four walks or scrolling and hit-testing
 * drift from what is drawn. Layout is in density-independent units, and values are multiplied by
 * the parent's density wherever pixels are returned.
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
import jp.fenroto.evenhead.league.CmpGameDate;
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
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * Date-ordered SchedulePainter whose group id and stage are fixed at construction; only the game
 * list and the values derived from it are rebuilt by setData.
 */
class ScheduleDatePainter implements SchedulePainter {

    /**
     * Rebuilds m_game, m_line, m_start_line and m_has_interleague_ball from the league data.
     * m_game is a separate list, so games added to the league later only appear after this runs
     * again.
     */
    public void setData() {
        m_game = new ArrayList<>();

        LeagueData league_data = m_parent.getLeagueData();
        int stage_start = 0;
        int stage_vs_num;

        Group group = null;
        // A negative id, or an id for which getGroup returns null, leaves group null, and the
        // method then takes the all-groups branch.
        if (m_group_id >= 0) {
            group = league_data.getGroup(m_group_id);
        }

        // 日程の全てを設定
        if (group == null) {
            // グループ表示の場合
            int num = league_data.getGameNum();
            for (int i = 0; i < num; i++) {
                m_game.add(league_data.getGame(i));
            }
        } else {
            // Stages are kept in the window [stage_start, stage_start + stage_vs_num). With no
            // stage chosen, the window is every stage from 0 up to the group's maximum.
            int max_vs_num = group.getMaxVsNum();
            if (!m_stage.isAll()) {
                // ステージ指定あり
                stage_vs_num = m_stage.getVsNum();
                // Example: a vs number of 2 and stage 1 gives stage_start 2, so only stages 2 and
                // 3 are kept.
                stage_start = stage_vs_num * m_stage.getStage();
            } else {
                // ステージ未指定
                stage_vs_num = max_vs_num;
            }
            int num = league_data.getGameNum();
            for (int i = 0; i < num; i++) {
                Game game = league_data.getGame(i);
                // A game is dropped only when neither team belongs to this group, so interleague
                // games involving the group's teams stay in the list.
                if (league_data.getTeam(game.getHomeTeam()).getGroup() != m_group_id &&
                    league_data.getTeam(game.getAwayTeam()).getGroup() != m_group_id) {
                    continue;
                }
                int stage = group.getStage(game);
                // ステージが違う
                if (stage < stage_start || stage >= stage_start + stage_vs_num) {
                    continue;
                }
                m_game.add(game);
            }
        }
        TzKind tz_kind = m_parent.getTimeZoneKind();
        // The order here is the order every walk below relies on. getPositionForChangeTimeZone
        // re-sorts a copy when it needs the other zone.
        Collections.sort(m_game, new CmpGameDate(tz_kind));
        m_line = 0;
        // Stays -1 unless some game still has RESULT_INV.
        m_start_line = -1;
        m_has_interleague_ball = false;

        boolean is_first = true;
        int date_start_line = 0;
        GameDate date = null;
        Round round = null;
        Group old_interleague_group = null;

        for (Game game : m_game) {
            Group interleague_group = null;
            // interleague_group holds the shared group when both teams are in one group, and null
            // for an interleague game. Any interleague game sets the flag, which reserves the
            // group-name columns in paint and paint_separator.
            if (league_data.getTeam(game.getHomeTeam()).getGroup() ==
                league_data.getTeam(game.getAwayTeam()).getGroup()) {
                // ホーム・アウェイが同じグループ
                interleague_group =
                    league_data.getGroup(league_data.getTeam(game.getHomeTeam()).getGroup());
            } else {
                // インターリーグ戦
                m_has_interleague_ball = true;
            }

            // A new date starts a header block, a new round on the same date starts a smaller one,
            // and in the all-groups view a change of group adds a group line. The counts below
            // must match the rows paint draws.
            if (is_first || !date.equals(game.getDate(tz_kind))) {
                // 違う日程（日付変更あり）
                is_first = false;
                date_start_line = m_line;
                date = game.getDate(tz_kind);
                round = game.getRound();
                // The date line, the round line and the game row itself. Example: one date holding
                // three games of one round in a group view gives 3 + 1 + 1 = 5 lines.
                m_line += 3;
                if (group == null) {
                    // The all-groups view adds a group-name line under the round line.
                    ++m_line;
                    old_interleague_group = interleague_group;
                }
            } else if (!round.equals(game.getRound())) {
                // 同じ日付だけど変わった
                round = game.getRound();
                // The round line plus the game row.
                m_line += 2;
                if (group == null) {
                    ++m_line;
                    old_interleague_group = interleague_group;
                }
            } else if (group == null && (
                // 交流戦行の状態が変わった
                (old_interleague_group == null && interleague_group != null) ||
                (old_interleague_group != null && !old_interleague_group.equals(interleague_group)))) {
                // The group-name line plus the game row, matching the group-change branch in
                // paint.
                ++m_line;
                m_line += 1;
                old_interleague_group = interleague_group;
            } else {
                // A game under an unchanged header takes just its own row.
                ++m_line;
            }
            // The scroll target is the header block of the first unplayed game's date, not that
            // game's own row.
            if (m_start_line == -1 && game.getResult() == Result.RESULT_INV) {
                m_start_line = date_start_line;
            }
        }
    }

    /**
     * Draws only the rows and columns that overlap the visible rectangle. Rows are culled
     * vertically, but pos_y still advances for every game so later rows stay at the positions
     * setData counted.
     */
    public void paint(Canvas canvas, EnumViewPlace place, int x, int y, int width, int height, Paint paint) {
        canvas.drawColor(Color.WHITE);

        float density = m_parent.getDensity();

        // 左上基準点
        int left_pos = (int)(x / density);
        int right_pos = (int)((x + width) / density);
        int top_pos = (int)(y / density);
        int bottom_pos = (int)((y + height) / density);

        // 選択位置
        boolean clicked = m_parent.isClicked();
        int click_x = (int)(m_parent.getClickX() / density);
        int click_y = (int)(m_parent.getClickY() / density);

        // The row highlight stretches to the last separator rather than to the view width.
        int max_x = m_parent.getLastSeparatorPlace();

        // Everything drawn after this uses dp units, matching the converted bounds above.
        canvas.scale(density, density);

        paint.setColor(Color.BLACK);
        paint.setTextSize(16.0F);
        paint.setStyle(Paint.Style.FILL);

        LeagueData league_data = m_parent.getLeagueData();
        Group group = null;
        if (m_group_id >= 0) {
            group = league_data.getGroup(m_group_id);
        }

        Game select_game = m_parent.getSelectGame();

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // ascent is negative, so starting the baseline at -ascent puts the top of the first line
        // at 0. Every row then spans [pos_y + ascent, pos_y + ascent + 16).
        int pos_y = -fontMetrics.ascent;

        TzKind tz_kind = m_parent.getTimeZoneKind();
        boolean is_first = true;
        GameDate date = null;
        Round round = null;
        Group old_group = null;

        for (Game game : m_game) {
            // In the all-groups view display_group stays null for an interleague game, and the
            // fixed interleague label is drawn in its place.
            Group display_group = group;
            if (display_group == null) {
                // グループ表示の場合
                if (league_data.getTeam(game.getHomeTeam()).getGroup() ==
                    league_data.getTeam(game.getAwayTeam()).getGroup()) {
                    display_group = league_data.getGroup(league_data.getTeam(game.getHomeTeam()).getGroup());
                }
            }

            int pos_x;

            if (is_first || !date.equals(game.getDate(tz_kind))) {
                // 違う日程（日付変更あり）
                is_first = false;
                date = game.getDate(tz_kind);
                round = game.getRound();

                pos_x = m_parent.getFirstKeySize();

                // A line is drawn only if its 16-unit band overlaps [top_pos, bottom_pos].
                // Example: with top_pos 100, a line whose top is 90 still shows because 90 + 16 >=
                // 100.
                if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                    pos_y + fontMetrics.ascent <= bottom_pos) {
                    // The date sits at x 0, left of the first key column where the round starts.
                    canvas.drawText(date.toString(), 0, pos_y, paint);
                }
                pos_y += 16;

                if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                    pos_y + fontMetrics.ascent <= bottom_pos &&
                    pos_x < right_pos) {
                    // The round label gets the stage, the display group and the zone, so the same
                    // round can read differently per view.
                    canvas.drawText(round.toString(m_stage, display_group, tz_kind), pos_x, pos_y, paint);
                }
                pos_x += m_parent.getSecondKeySize();
                pos_y += 16;

                if (group == null) {
                    // グループ表示の場合
                    if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                        pos_y + fontMetrics.ascent <= bottom_pos &&
                        pos_x < right_pos) {
                        // Each header branch writes this group line, and old_group records what
                        // was written so the next game can detect a change.
                        if (display_group == null) {
                            // 交流戦
                            canvas.drawText("交流戦", pos_x, pos_y, paint);
                        } else {
                            canvas.drawText(display_group.getName(), pos_x, pos_y, paint);
                        }
                    }
                    pos_x += m_parent.getThirdKeySize();
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (!round.equals(game.getRound())) {
                // 同じ日付だけど変わった
                round = game.getRound();

                pos_x = m_parent.getFirstKeySize();
                if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                    pos_y + fontMetrics.ascent <= bottom_pos &&
                    pos_x < right_pos) {
                    canvas.drawText(round.toString(m_stage, display_group, tz_kind), pos_x, pos_y, paint);
                }
                pos_x += m_parent.getSecondKeySize();
                pos_y += 16;
                if (group == null) {
                    // グループ表示の場合
                    if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                        pos_y + fontMetrics.ascent <= bottom_pos &&
                        pos_x < right_pos) {
                        if (display_group == null) {
                            // 交流戦
                            canvas.drawText("交流戦", pos_x, pos_y, paint);
                        } else {
                            canvas.drawText(display_group.getName(), pos_x, pos_y, paint);
                        }
                    }
                    pos_x += m_parent.getThirdKeySize();
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (group == null && old_group != display_group) {
                // グループ表示で交流戦の状態が変わった

                pos_x = m_parent.getFirstKeySize() + m_parent.getSecondKeySize();

                // The group-change test here compares references, while setData and the other
                // walks use equals. The line shows only the group label, indented past the round
                // column.
                if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                    pos_y + fontMetrics.ascent <= bottom_pos &&
                    pos_x < right_pos) {
                    if (display_group == null) {
                        // 交流戦
                        canvas.drawText("交流戦", pos_x, pos_y, paint);
                    } else {
                        canvas.drawText(display_group.getName(), pos_x, pos_y, paint);
                    }
                }
                pos_x += m_parent.getThirdKeySize();
                pos_y += 16;
                old_group = display_group;
            } else {
                // 同じ日付・ラウンドの場合
                pos_x = m_parent.getFirstKeySize() + m_parent.getSecondKeySize();
                // Plain rows skip the key columns so game cells line up under their headers.
                if (group == null) {
                    // グループ表示の場合
                    pos_x += m_parent.getThirdKeySize();
                }
            }

            // The game row; both the row highlight and the cell highlights test the click against
            // the same 16-unit band.
            if (pos_y + fontMetrics.ascent + 16 >= top_pos &&
                pos_y + fontMetrics.ascent <= bottom_pos) {
                // Fills the whole clicked row up to max_x, then restores black before any text is
                // drawn.
                if (clicked &&
                    pos_y + fontMetrics.ascent <= click_y && pos_y + fontMetrics.ascent + 16 > click_y) {
                    // カーソルフォーカス
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    canvas.drawRect(0, pos_y + fontMetrics.ascent, max_x,
                                    pos_y + fontMetrics.ascent + 16, paint);
                    paint.setColor(Color.BLACK);
                }
                // Bold is turned off after every row, so only the selected game's text is bold.
                if (game.equals(select_game)) {
                    paint.setFakeBoldText(true);
                }
                // Each column follows one pattern: compute its right edge, draw only if [pos_x,
                // next_pos_x) meets the visible range, then advance. Widths come from the parent
                // so they match paint_separator.
                int next_pos_x = pos_x + m_parent.getTimeSize();
                if (next_pos_x >= left_pos && pos_x < right_pos) {
                    // 開始時刻
                    GameTime start_time = game.getTime(tz_kind);
                    // Games without a set time leave the cell empty but still take its width.
                    if (start_time.hasTime()) {
                        ViewUtil.drawEllipsisText(canvas, start_time.toString(), pos_x, pos_y, m_parent.getTimeSize(), paint);
                    }
                }
                pos_x = next_pos_x;
                // The offset column exists only in the local zone; paint_separator skips it under
                // the same test.
                if (tz_kind == TzKind.TZ_LOCAL) {
                    // 時差値
                    next_pos_x = pos_x + m_parent.getTimeZoneSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        ViewUtil.drawEllipsisText(canvas, game.getTimeZoneString(), pos_x, pos_y, m_parent.getTimeZoneSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
                // HOME
                int home_pos = game.getHomeTeam();
                {
                    // 順位記号
                    next_pos_x = pos_x + m_parent.getHomeResultSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        // Empty strings are passed as the extra arguments to
                        // LeagueUtil.getResultMark.
                        ViewUtil.drawEllipsisText(canvas, LeagueUtil.getResultMark(game, home_pos, "", ""), pos_x, pos_y, m_parent.getHomeResultSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
                // The column is reserved whenever any interleague game exists, but filled only for
                // interleague games, so ordinary rows keep the same alignment.
                if (m_has_interleague_ball) {
                    next_pos_x = pos_x + m_parent.getHomeGroupNameSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos 
                        && league_data.getTeam(game.getHomeTeam()).getGroup() != league_data.getTeam(game.getAwayTeam()).getGroup()) {
                        // ホームグループ名
                        ViewUtil.drawEllipsisText(canvas,
                                                  league_data.getGroup(league_data.getTeam(home_pos).getGroup()).getName(),
                                                  pos_x, pos_y, m_parent.getHomeGroupNameSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
                {
                    // ホーム名
                    next_pos_x = pos_x + m_parent.getHomeNameSize();
                    // A name cell under the click point gets an orange fill on top of the
                    // light-orange row fill.
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        // 指定チーム
                        if (clicked &&
                            pos_y + fontMetrics.ascent <= click_y && pos_y + fontMetrics.ascent + 16 > click_y &&
                            pos_x <= click_x && next_pos_x > click_x) {
                            // カーソルフォーカス
                            paint.setColor(m_parent.getColor(R.color.orange));
                            canvas.drawRect(pos_x, pos_y + fontMetrics.ascent, next_pos_x,
                                            pos_y + fontMetrics.ascent + 16, paint);
                            paint.setColor(Color.BLACK);
                        }
                        Team home_team = league_data.getTeam(home_pos);
                        RgbColor color = home_team.getColor();
                        // The name is drawn in the team's colour, and black is restored afterwards
                        // for the following cells.
                        paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                        ViewUtil.drawEllipsisText(canvas, home_team.getName(), pos_x, pos_y, m_parent.getHomeNameSize(), paint);
                        paint.setColor(Color.BLACK);
                    }
                    pos_x = next_pos_x;
                }
                // スコア
                {
                    next_pos_x = pos_x + m_parent.getResultSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        // スコア文字列作成
                        String score;
                        Result result = game.getResult();
                        // Cancelled and unplayed games get fixed labels. Otherwise both scores are
                        // padded to width 2, e.g. 3 and 10 give " 3 － 10".
                        if (result == Result.RESULT_STOP) {
                            // 中止
                            score = "  中止  ";
                        } else if (result == Result.RESULT_INV) {
                            // 未来
                            score = "   －   ";
                        } else {
                            // その他
                            score =
                                String.format(Locale.JAPAN, "%2d － %2d",
                                              game.getHomeScore(),
                                              game.getAwayScore());
                        }
                        // 桁が小さい
                        if (paint.measureText(score) <= m_parent.getResultSize()) {
                            // Centred when it fits. Example: a result width of 80 and a text width
                            // of 60 place the text 10 units in from the cell's left edge.
                            canvas.drawText(score, pos_x + (m_parent.getResultSize() - paint.measureText(score)) / 2, pos_y, paint);
                        } else {
                            // Text wider than the cell is cut to fit by ViewUtil.drawEllipsisText
                            // instead of being centred.
                            ViewUtil.drawEllipsisText(canvas, score, pos_x, pos_y, m_parent.getResultSize(), paint);
                        }
                    }
                    pos_x = next_pos_x;
                }
                // AWAY
                int away_pos = game.getAwayTeam();
                // Same reserved-column rule as the home group name.
                if (m_has_interleague_ball) {
                    next_pos_x = pos_x + m_parent.getAwayGroupNameSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos 
                        && league_data.getTeam(game.getHomeTeam()).getGroup() != league_data.getTeam(game.getAwayTeam()).getGroup()) {
                        // アウェイグループ名
                        ViewUtil.drawEllipsisText(canvas,
                                                  league_data.getGroup(league_data.getTeam(away_pos).getGroup()).getName(),
                                                  pos_x, pos_y, m_parent.getAwayGroupNameSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
                {
                    // アウェイ名
                    next_pos_x = pos_x + m_parent.getAwayNameSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        if (clicked &&
                            pos_y + fontMetrics.ascent <= click_y && pos_y + fontMetrics.ascent + 16 > click_y &&
                            pos_x <= click_x && next_pos_x > click_x) {
                            // カーソルフォーカス
                            paint.setColor(m_parent.getColor(R.color.orange));
                            canvas.drawRect(pos_x, pos_y + fontMetrics.ascent, next_pos_x,
                                            pos_y + fontMetrics.ascent + 16, paint);
                            paint.setColor(Color.BLACK);
                        }
                        RgbColor color = league_data.getTeam(away_pos).getColor();
                        paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                        ViewUtil.drawEllipsisText(canvas, league_data.getTeam(away_pos).getName(), pos_x, pos_y, m_parent.getAwayNameSize(), paint);
                        paint.setColor(Color.BLACK);
                    }
                    pos_x = next_pos_x;
                }
                {
                    // 順位記号
                    next_pos_x = pos_x + m_parent.getAwayResultSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        // The away result mark uses away_pos just as the home mark uses home_pos.
                        ViewUtil.drawEllipsisText(canvas, LeagueUtil.getResultMark(game, away_pos, "", ""), pos_x, pos_y, m_parent.getAwayResultSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
                {
                    // 注釈
                    next_pos_x = pos_x + m_parent.getNoteSize();
                    if (next_pos_x >= left_pos && pos_x < right_pos) {
                        ViewUtil.drawEllipsisText(canvas, game.getNote(), pos_x, pos_y, m_parent.getNoteSize(), paint);
                    }
                    pos_x = next_pos_x;
                }
            }
            // Runs for hidden rows too, so that pos_y always equals the line count kept by
            // setData.
            pos_y += 16;

            // Undoes the bold set for the selected game before the next row.
            paint.setFakeBoldText(false);
        }
    }

    /**
     * Draws a vertical bar at the left edge of the header column chosen in the parent, by adding
     * the widths of every column before it. The column order must mirror paint.
     */
    public void paint_separator(Canvas canvas, EnumViewPlace place, int x, int y, int width, int height, Paint paint) {
        int header_index = m_parent.getHeaderIndex();
        if (header_index < 0) {
            // 未選択
            return;
        }

        // Column 0 is the round column, which starts after the first key area.
        int pos_x = m_parent.getFirstKeySize();
        int column_num = 0;
        // Each step adds a column's width only when the chosen index lies past it. Example: a
        // group view in Japan time with index 2 adds the round and time widths and stops at the
        // home result column's left edge.
        if (header_index > column_num) {
            pos_x += m_parent.getSecondKeySize();
        }

        // The group-name column counts only in the all-groups view.
        if (m_group_id == -1) {
            // 全リーグを表示
            ++column_num;
            if (header_index > column_num) {
                pos_x += m_parent.getThirdKeySize();
            }
        }

        ++column_num;
        if (header_index > column_num) {
            pos_x += m_parent.getTimeSize();
        }

        ++column_num;
        // The offset column counts only in the local zone, so the index numbering shifts after it.
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            // 時差を表示
            if (header_index > column_num) {
                pos_x += m_parent.getTimeZoneSize();
            }
            ++column_num;
        }

        if (header_index > column_num) {
            pos_x += m_parent.getHomeResultSize();
        }

        ++column_num;
        // Both group-name columns count only when interleague games exist, just as paint reserves
        // them.
        if (m_has_interleague_ball) {
            if (header_index > column_num) {
                pos_x += m_parent.getHomeGroupNameSize();
            }
            ++column_num;
        }

        if (header_index > column_num) {
            pos_x += m_parent.getHomeNameSize();
        }

        ++column_num;
        if (header_index > column_num) {
            pos_x += m_parent.getResultSize();
        }

        ++column_num;
        if (m_has_interleague_ball) {
            if (header_index > column_num) {
                pos_x += m_parent.getAwayGroupNameSize();
            }
            ++column_num;
        }

        if (header_index > column_num) {
            pos_x += m_parent.getAwayNameSize();
        }

        ++column_num;
        if (header_index > column_num) {
            pos_x += m_parent.getAwayResultSize();
        }

        ++column_num;
        if (header_index > column_num) {
            pos_x += m_parent.getNoteSize();
        }

        // pos_x is already in dp, so the vertical extent is converted the same way.
        float density = m_parent.getDensity();
        // The bar is 2 units wide, drawn with the caller's paint.
        canvas.drawRect(pos_x, (int)(y / density),
                        pos_x + 2, (int)((y + height) / density), paint);
    }

    public int getHeight(EnumViewPlace place) {
        // Every line is 16 units, plus 8 units of bottom margin. Example: 10 lines at density 2
        // give (160 + 8) × 2 = 336 pixels.
        return (int)((m_line * 16 + 8) * m_parent.getDensity());
    }

    public int getWidth(EnumViewPlace place) {
        // 48 units past the last separator, scaled, but never narrower than the screen.
        return Math.max((int)((m_parent.getLastSeparatorPlace() + 48) * m_parent.getDensity()),
                        m_parent.getScreenWidth());
    }

    public String getTitle() {
        // The title names all groups or the chosen group, then adds the stage and a date-order
        // note.
        return (m_group_id == -1 ?
                "日程表ー全グループ" :
                "日程表ー" + m_parent.getLeagueData().getGroup(m_group_id).getName()) +
            "（" + m_stage.toString() + "・日付順）";
    }

    public boolean isSameView(int group_id, DispStage stage, EnumOrder order) {
        // Matches only date ordering with the same group id and an equal stage.
        if (order != EnumOrder.ORDER_DATE) {
            return false;
        }
        if (group_id != m_group_id) {
            return false;
        }
        return m_stage.equals(stage);
    }

    /**
     * setData sets this, and getGame and getPositionForChangeTimeZone can also set it to true
     * while walking.
     */
    public boolean hasInterleagueBall() {
        return m_has_interleague_ball;
    }

    public boolean isAllGroup() {
        return m_group_id == -1;
    }

    public int getStartPosition() {
        // Pixel offset of the header block for the first unplayed game. When no game is unplayed,
        // m_start_line is -1 and the result is -16 × density.
        return (int)(m_start_line * 16 * m_parent.getDensity());
    }

    /**
     * Maps a scroll position measured in the opposite zone's layout to the current zone's layout
     * while keeping the same game in place. Pass one finds the first game whose row begins below
     * old_pos_y and how far below; pass two finds that game's row in m_game and subtracts the same
     * distance.
     */
    public int getPositionForChangeTimeZone(int old_pos_y) {
        LeagueData league_data = m_parent.getLeagueData();

        float density = m_parent.getDensity();

        // もう一方の時間帯で現在の先頭ゲームを求める
        TzKind new_tz = m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL ? TzKind.TZ_JAPAN : TzKind.TZ_LOCAL;

        int pos_y = 0;
        // ArrayList.clone is a shallow copy, so sorting it leaves m_game's order unchanged.
        ArrayList<Game> game = (ArrayList<Game>)m_game.clone();
        Collections.sort(game, new CmpGameDate(new_tz));

        boolean is_first = true;
        GameDate date = null;
        Round round = null;
        Group old_group = null;

        Game new_game = null;
        for (Game next_game : game) {
            Group display_group = null;
            // グループ表示の場合
            if (league_data.getTeam(next_game.getHomeTeam()).getGroup() ==
                league_data.getTeam(next_game.getAwayTeam()).getGroup()) {
                display_group = league_data.getGroup(league_data.getTeam(next_game.getHomeTeam()).getGroup());
            } else {
                // Walking the list can only turn the interleague flag on, never off.
                m_has_interleague_ball = true;
            }

            // Same header increments as setData, but tested with m_group_id == -1 where setData
            // and paint test for a null group.
            if (is_first || !date.equals(next_game.getDate(new_tz))) {
                // 違う日程（日付変更あり）
                is_first = false;
                date = next_game.getDate(new_tz);
                round = next_game.getRound();

                pos_y += 16;
                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (!round.equals(next_game.getRound())) {
                // 同じ日付だけど変わった
                round = next_game.getRound();

                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (m_group_id == -1 && (
                (old_group == null && display_group != null) ||
                (old_group != null && !old_group.equals(display_group)))) {
                // グループ表示で交流戦の状態が変わった

                pos_y += 16;
                old_group = display_group;
            }

            // pos_y is now the top of this game's row, after its headers. The loop stops at the
            // first row that starts strictly below old_pos_y.
            if ((int)(pos_y * density) > old_pos_y) {
                // これ以上
                new_game = next_game;
                break;
            }
            pos_y += 16;
        }

        // 同じ位置である数
        int offset = (int)(pos_y * density) - old_pos_y;

        // offset is that row's pixel distance below old_pos_y. If no row qualifies, new_game stays
        // null, pass two never matches and sums the whole list.
        TzKind tz_kind = m_parent.getTimeZoneKind();

        // 現在の時間帯で欲しい位置を求める
        pos_y = 0;
        // date and round carry over from pass one, but the first iteration overwrites both because
        // is_first is true.
        is_first = true;
        old_group = null;

        for (Game next_game : m_game) {
            Group display_group = null;
            // グループ表示の場合
            if (league_data.getTeam(next_game.getHomeTeam()).getGroup() ==
                league_data.getTeam(next_game.getAwayTeam()).getGroup()) {
                display_group = league_data.getGroup(league_data.getTeam(next_game.getHomeTeam()).getGroup());
            } else {
                m_has_interleague_ball = true;
            }

            if (is_first || !date.equals(next_game.getDate(tz_kind))) {
                // 違う日程（日付変更あり）
                is_first = false;
                date = next_game.getDate(tz_kind);
                round = next_game.getRound();

                pos_y += 16;
                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (!round.equals(next_game.getRound())) {
                // 同じ日付だけど変わった
                round = next_game.getRound();

                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (m_group_id == -1 && (
                (old_group == null && display_group != null) ||
                (old_group != null && !old_group.equals(display_group)))) {
                // グループ表示で交流戦の状態が変わった

                pos_y += 16;
                old_group = display_group;
            }

            // Identity comparison finds the very game object located in pass one.
            if (new_game == next_game) {
                // 最初のゲームに到着
                break;
            }
            pos_y += 16;
        }

        // Subtracting the offset puts the game at the same distance from the top as before.
        // Example: at density 1, a row found 5 units below 100 and lying at 300 now gives 295.
        return (int)(pos_y * density) - offset;
    }

    /**
     * Returns the game whose row contains the pixel y, or null for header lines and space past the
     * end. The header rules match paint's, with rows starting at 0.
     */
    public Game getGame(int old_pos_y) {
        LeagueData league_data = m_parent.getLeagueData();
        TzKind tz_kind = m_parent.getTimeZoneKind();

        float density = m_parent.getDensity();

        int pos_y = 0;

        boolean is_first = true;
        GameDate date = null;
        Round round = null;
        Group old_group = null;

        for (Game game : m_game) {
            Group display_group = null;
            // グループ表示の場合
            if (league_data.getTeam(game.getHomeTeam()).getGroup() ==
                league_data.getTeam(game.getAwayTeam()).getGroup()) {
                display_group = league_data.getGroup(league_data.getTeam(game.getHomeTeam()).getGroup());
            } else {
                m_has_interleague_ball = true;
            }

            if (is_first || !date.equals(game.getDate(tz_kind))) {
                // 違う日程（日付変更あり）
                is_first = false;
                date = game.getDate(tz_kind);
                round = game.getRound();

                pos_y += 16;
                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (!round.equals(game.getRound())) {
                // 同じ日付だけど変わった
                round = game.getRound();

                pos_y += 16;
                if (m_group_id == -1) {
                    // グループ表示の場合
                    pos_y += 16;
                    old_group = display_group;
                }
            } else if (m_group_id == -1 && (
                (old_group == null && display_group != null) ||
                (old_group != null && !old_group.equals(display_group)))) {
                // グループ表示で交流戦の状態が変わった

                pos_y += 16;
                old_group = display_group;
            }

            // Example: in a group view at density 1, the first game's row covers [32, 48), so 40
            // returns it while 20 falls on its round line and returns null.
            if (old_pos_y >= (int)(pos_y * density) &&
                old_pos_y < (int)((pos_y + 16) * density)) {
                return game;
            }
            pos_y += 16;
        }
        return null;
    }

    // インスタンス生成
    ScheduleDatePainter(ScheduleView parent, int group_id, DispStage stage) {
        m_parent = parent;
        m_group_id = group_id;
        m_stage = stage;

        // The game list and line counts are ready as soon as construction ends.
        setData();
    }
    public DispStage getStage() {return m_stage;}

    public Group getGroup() {
        // Id -1 means the all-groups view, which has no single group.
        if (m_group_id == -1) {
            // 全グループ
            return null;
        }
        return m_parent.getLeagueData().getGroup(m_group_id);
    }

    // ゲーム移動用
    public boolean canUpGame(Game game) {
        // The game must be in m_game. Only the first entry is rejected outright; otherwise the
        // game may move up only past a neighbour with the same round, date and start time in the
        // current zone.
        int old_pos = m_game.indexOf(game);
        if (old_pos == 0) {
            // 移動できない
            return false;
        }
        Game old_game = m_game.get(old_pos - 1);
        TzKind tz_kind = m_parent.getTimeZoneKind();
        return game.getRound().equals(old_game.getRound()) &&
            game.getDate(tz_kind).equals(old_game.getDate(tz_kind)) &&
            game.getTime(tz_kind).equals(old_game.getTime(tz_kind));
    }
    public boolean canDownGame(Game game) {
        int old_pos = m_game.indexOf(game);
        // Mirror of canUpGame, checking the following entry; the last entry cannot move down.
        if (old_pos == m_game.size() - 1) {
            // 移動できない
            return false;
        }
        Game old_game = m_game.get(old_pos + 1);
        TzKind tz_kind = m_parent.getTimeZoneKind();
        return game.getRound().equals(old_game.getRound()) &&
            game.getDate(tz_kind).equals(old_game.getDate(tz_kind)) &&
            game.getTime(tz_kind).equals(old_game.getTime(tz_kind));
    }
    public void upGame(Game game) {
        int old_pos = m_game.indexOf(game);
        // Passes the game and the entry directly above it to moveGame.
        Game old_game = m_game.get(old_pos - 1);
        m_parent.getLeagueData().moveGame(game, old_game);
    }
    public void downGame(Game game) {
        // Targets the entry two places down, or null past the end. Example: for [A, B, C],
        // downGame(A) passes C and downGame(B) passes null.
        int new_pos = m_game.indexOf(game) + 2;
        Game new_game = null;
        if (new_pos < m_game.size()) {
            new_game = m_game.get(new_pos);
        }
        m_parent.getLeagueData().moveGame(game, new_game);
    }

    /**
     * Records the group id and stage along with date ordering.
     */
    public ScheduleViewSave getViewSave() {
        return new ScheduleViewSave(m_group_id, m_stage, EnumOrder.ORDER_DATE);
    }

    // データ
    private final ScheduleView m_parent;
    /**
     * -1 selects the all-groups view; methods test it either as -1 or as negative.
     */
    private final int m_group_id;
    private final DispStage m_stage;

    /**
     * Filtered games in date order for the current zone, rebuilt by setData.
     */
    private ArrayList<Game> m_game;
    /**
     * True when any listed game pairs teams from different groups; it controls the group-name
     * columns.
     */
    private boolean m_has_interleague_ball;
    /**
     * Total display lines, each 16 units, used for the view height.
     */
    private int m_line;
    /**
     * Line index of the first unplayed game's date header, or -1.
     */
    private int m_start_line;
}
