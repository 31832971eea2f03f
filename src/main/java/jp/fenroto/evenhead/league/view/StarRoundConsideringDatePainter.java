/*
 * Draws a results grid for one group, with columns grouped by round after the group's games are
 * sorted by date and round. setData collects the games of the selected stage, sorts them with
 * CmpGameDateRound for the view's time zone kind, and cuts the sorted list into blocks of adjacent
 * games with an equal Round. Each block keeps a list of games per team. paint, getWidth, getGame
 * and the click highlights all lay the blocks out the same way: 16-unit cells, block width equal
 * to the block's largest per-team game count, and an 8-unit gap after each block. All coordinates
 * are density-independent units, and the canvas is scaled by the parent's density before drawing.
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
import jp.fenroto.evenhead.league.CmpGameDateRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

class StarRoundConsideringDatePainter implements StarPainter {
    /**
     * Games of one team inside one round block, kept in the sorted order in which setData adds
     * them, so list index equals cell index within the block.
     */
    private static class StarRoundConsideringDateTeam {
        public void add(Game game) {
            m_game.add(game);
        }

        StarRoundConsideringDateTeam(int team) {
            m_team = team;
        }
        private final int m_team;
        private final ArrayList<Game> m_game = new ArrayList<>();

        public int getTeam() {
            return m_team;
        }

        public int getGameNum() {
            return m_game.size();
        }

        public ArrayList<Game> getGame() {
            return m_game;
        }
    }

    /**
     * One column block: a run of adjacent sorted games that share an equal Round, with one entry
     * per team that plays in it.
     */
    private static class StarRoundConsideringDateData {
        StarRoundConsideringDateData(Game game) {
            m_round = game.getRound();
        }
        private final ArrayList<StarRoundConsideringDateTeam> m_team = new ArrayList<>();
        private final Round m_round;

        /**
         * Each game is filed under both its home and its away team, and a team entry is created
         * the first time that team id appears in this block.
         */
        public void add(Game game) {
            StarRoundConsideringDateTeam team;
            team = getTeamInfo(game.getHomeTeam());
            if (team == null) {
                team = new StarRoundConsideringDateTeam(game.getHomeTeam());
                m_team.add(team);
            }
            team.add(game);
            team = getTeamInfo(game.getAwayTeam());
            if (team == null) {
                team = new StarRoundConsideringDateTeam(game.getAwayTeam());
                m_team.add(team);
            }
            team.add(game);
        }

        boolean isSame(Game game) {
            return m_round.equals(game.getRound());
        }

        public Round getRound() {
            return m_round;
        }

        /**
         * Linear search by team id; returns null when the team has no game in this block, which
         * callers treat as an empty block for that row.
         */
        StarRoundConsideringDateTeam getTeamInfo(final int team) {
            for (StarRoundConsideringDateTeam _team: m_team) {
                if (_team.getTeam() == team) {
                    return _team;
                }
            }
            return null;
        }

        /**
         * Width of the block in cells; for example, if one team plays twice in the round and the
         * others once, the block is 2 cells (32 units) wide.
         */
        int getMaxGameNum() {
            int max = 0;
            for (StarRoundConsideringDateTeam _team: m_team) {
                if (_team.getGameNum() > max) {
                    max = _team.getGameNum();
                }
            }
            return max;
        }
    }
    /**
     * Rebuilt from scratch on every setData call, so painting always reflects the latest sort and
     * time zone.
     */
    private ArrayList<StarRoundConsideringDateData> m_data = new ArrayList<>();
    private Ranking m_rank;
    private final StarView m_parent;
    private final int m_group_id;
    private final DispStage m_stage;
    /**
     * Number of 16-unit header rows used for round numbers; kept at 3 or more so the two-row "未定"
     * label fits above the grid.
     */
    int m_max_digit;

    StarRoundConsideringDatePainter(StarView parent, int group_id, DispStage stage) {
        m_parent = parent;
        m_group_id = group_id;
        m_stage = stage;
        setData();
    }

    @Override
    public void setData() {
        LeagueData group_data = m_parent.getLeagueData();
        Conf conf = group_data.getConf();
        Group group = group_data.getGroup(m_group_id);
        ArrayList<Sort> sort = conf.getSort();
        m_rank = new Ranking(group, m_stage, sort, conf);
        ArrayList<Game> list = new ArrayList<>();

        // For the whole league every vs index is read; for a single stage only a window of
        // getVsNum indexes starting at stage * vsNum is read, e.g. stage 2 with vsNum 2 reads vs
        // indexes 4 and 5.
        int vs_num = group.getMaxVsNum();
        int vs_offset = 0;
        if (!m_stage.isAll()) {
            vs_num = m_stage.getVsNum();
            vs_offset = m_stage.getStage() * vs_num;    // 部リーグの場合は第Ｎ順位リーグなどの絞り込み
        }
        for (int vs = 0; vs < vs_num; vs++) {
            for (int game_no = 0; game_no < group.getGameNum(vs + vs_offset); game_no++) {
                Game game = group.getGame(vs + vs_offset, game_no);
                list.add(game);
            }
        }
        TzKind tz_kind = m_parent.getTimeZoneKind();
        // Sorting must precede grouping, because the loop below only merges neighbours; a round
        // that comes back after a different round starts a new block.
        Collections.sort(list, new CmpGameDateRound(tz_kind));

        m_data = new ArrayList<>();
        m_max_digit = 3;    // 未定を表示できる行数を確保する
        StarRoundConsideringDateData data = null;
        for (Game game : list) {
            if (data == null || !data.isSame(game)) {
                Round round = game.getRound();
                if (round.hasRound()) {
                    // Round 125 gives 3 digits and leaves the row count at 3, while round 1234
                    // raises it to 4.
                    int digit = String.valueOf(round.getRound()).length();
                    if (digit > m_max_digit) {
                        m_max_digit = digit;
                    }
                }
                data = new StarRoundConsideringDateData(game);
                m_data.add(data);
            }
            data.add(game);
        }
    }

    @Override
    public void paint(Canvas canvas, EnumViewPlace place, int scroll_x, int scroll_y, int window_width, int window_height, Paint paint) {
        // 背景色をあらかじめ描画しておく
        canvas.drawColor(Color.WHITE);

        float density = m_parent.getDensity();

        // Scroll and window values arrive in pixels and are divided by density to match the scaled
        // canvas coordinates.
        int start_x = (int) (scroll_x / density);
        int end_x = (int) ((scroll_x + window_width) / density);
        int offset_y = (int) (scroll_y / density);
        int end_y = (int) ((scroll_y + window_height) / density);

        boolean clicked = m_parent.isClicked();
        EnumViewPlace click_place = m_parent.getClickPlace();
        int click_x = (int) (m_parent.getClickX() / density);
        int click_y = (int) (m_parent.getClickY() / density);

        // From here on, every cell is 16 units square in both directions.
        canvas.scale(density, density);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16.0F);
        Paint.FontMetricsInt font_metrics = paint.getFontMetricsInt();

        if (place == EnumViewPlace.VIEW_RU) {
            // Highlights the column under a click in the result pane; the getGame check makes sure
            // the click hit a real game cell before the column x is searched.
            if (clicked && click_place == EnumViewPlace.VIEW_RD && getGame(click_place, click_x, click_y) != null) {
                paint.setColor(m_parent.getColor(R.color.lightorange));
                int x = 0;
                // Finds the left edge of the clicked cell: with blocks 2 and 1 cells wide, click_x
                // 45 skips the first block (0 to 32), moves x to 40, and stops in the second block
                // at x 40.
                stage_loop:
                for (StarRoundConsideringDateData da : m_data) {
                    int max_game_num = da.getMaxGameNum();
                    if (click_x >= x && click_x < x + (max_game_num * 16)) {
                        for (int game_no=0; game_no < max_game_num; game_no++) {
                            if (click_x >= x && click_x < x + 16) {
                                break stage_loop;
                            }
                            x += 16;
                        }
                    }
                    x += da.getMaxGameNum() * 16 + 8;
                }
                canvas.drawRect(x, offset_y, x + 16, end_y, paint);
                paint.setColor(Color.BLACK);
            }
            Group group = m_parent.getLeagueData().getGroup(m_group_id);

            int x = 0;
            for (StarRoundConsideringDateData da: m_data) {
                // Skips blocks that lie completely outside the visible horizontal range.
                if ((x + 16) >= start_x && x <= end_x) {
                    Round round = da.getRound();
                    if (round.hasRound()) {
                        int r = round.getRound();
                        // For a single stage, the stored round number is translated through the
                        // group for that stage and time zone before it is shown.
                        if (!m_stage.isAll()) {
                            r = (int) group.getRound(m_stage, r, m_parent.getTimeZoneKind());
                        }
                        // 節番号を上の桁から１文字ずつ縦に描画する
                        for (int digit = 0; digit < m_max_digit; digit++) {
                            // Digits are drawn top to bottom, but leading zeros are left out, so
                            // the number is aligned to the bottom row: with 3 rows, round 12 draws
                            // "１" in row 1 and "２" in row 2.
                            int div = (int) Math.pow(10, m_max_digit - digit - 1);
                            if (r >= div) {
                                int num = (r / div) % 10;
                                // Picks the full-width digit character at index num.
                                canvas.drawText("０１２３４５６７８９".substring(num, num + 1), x, digit * 16 - font_metrics.ascent, paint);
                            }
                        }
                    } else {
                        // Puts the "未定" label on the last two header rows, aligned to the bottom
                        // like the round numbers.
                        canvas.drawText("未", x, (m_max_digit - 2) * 16 - font_metrics.ascent, paint);
                        canvas.drawText("定", x, (m_max_digit - 1) * 16 - font_metrics.ascent, paint);
                    }
                }
                // This advance must stay the same as in getWidth and getGame, or headers, cells
                // and hit tests would drift apart.
                x += da.getMaxGameNum() * 16 + 8;
            }
        } else if (place == EnumViewPlace.VIEW_LD) {
            int team_num = m_rank.getTeamNum();

            for (int rank = 0; rank < team_num; rank++) {
                // Baseline of the row: row top is rank * 16, and subtracting the negative ascent
                // moves down to the text baseline, so y + ascent gets the row top back.
                int y = rank * 16 - font_metrics.ascent;
                // 範囲外は描画しない
                if (y + 16 + font_metrics.ascent >= offset_y && y + font_metrics.ascent <= end_y) {
                    // A click on the same row in either lower pane lights the whole row in this
                    // pane.
                    if (clicked && (click_place == EnumViewPlace.VIEW_LD || click_place == EnumViewPlace.VIEW_RD) && y + font_metrics.ascent <= click_y && y + font_metrics.ascent + 16 > click_y) {
                        paint.setColor(m_parent.getColor(R.color.lightorange));
                        canvas.drawRect(0, y + font_metrics.ascent, window_width / density, y + font_metrics.ascent + 16, paint);
                        paint.setColor(Color.BLACK);
                    }
                    Team team = m_rank.getTeam(rank);
                    paint.setFakeBoldText(team.equals(m_parent.getSelectTeam()));
                    RgbColor team_color = team.getColor();
                    paint.setColor(Color.rgb(team_color.getRed(), team_color.getGreen(), team_color.getBlue()));
                    // Rank text such as "3." is right-aligned inside the rank column, or cut with
                    // an ellipsis from x 0 when it is wider than the column.
                    String drawRank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(rank));
                    float len = paint.measureText(drawRank);
                    int rank_size = m_parent.getRankSize();
                    if (len <= rank_size) {
                        canvas.drawText(drawRank, rank_size - len, y, paint);
                    } else {
                        ViewUtil.drawEllipsisText(canvas, drawRank, 0, y, rank_size, paint);
                    }

                    int team_name_size = m_parent.getTeamNameSize();
                    // A click that falls on the team name cell in this pane gets the stronger
                    // orange over the row highlight.
                    if (clicked && click_place == EnumViewPlace.VIEW_LD && y + font_metrics.ascent <= click_y && y + font_metrics.ascent + 16 > click_y) {
                        if (rank_size <= click_x && rank_size + team_name_size > click_x) {
                            paint.setColor(m_parent.getColor(R.color.orange));
                            canvas.drawRect(rank_size, y + font_metrics.ascent, rank_size + team_name_size, y + font_metrics.ascent + 16, paint);
                            paint.setColor(Color.BLACK);
                        }
                    }
                    ViewUtil.drawEllipsisText(canvas, team.getName(), rank_size, y, team_name_size, paint);
                }
            }
            // The paint is shared between passes, so bold and colour are reset before returning.
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
        } else if (place == EnumViewPlace.VIEW_RD) {
            // Same column highlight as in the header pane, so header and result columns light up
            // together.
            if (clicked && click_place == EnumViewPlace.VIEW_RD && getGame(click_place, click_x, click_y) != null) {
                paint.setColor(m_parent.getColor(R.color.lightorange));
                int x = 0;
                stage_loop:
                for (StarRoundConsideringDateData da : m_data) {
                    int max_game_num = da.getMaxGameNum();
                    if (click_x >= x && click_x < x + (max_game_num * 16)) {
                        for (int game_no=0; game_no < max_game_num; game_no++) {
                            if (click_x >= x && click_x < x + 16) {
                                break stage_loop;
                            }
                            x += 16;
                        }
                    }
                    x += da.getMaxGameNum() * 16 + 8;
                }
                canvas.drawRect(x, offset_y, x + 16, end_y, paint);
                paint.setColor(Color.BLACK);
            }
            int team_num = m_rank.getTeamNum();
            // For each ranked team, walks every block and draws that team's games from the block's
            // left edge; a team with fewer games than the block width leaves trailing cells empty.
            for (int rank = 0; rank < team_num; rank++) {
                int y = rank * 16 - font_metrics.ascent;
                int end_og_y = y + 16;
                // 範囲外は描画しない
                if (end_og_y + font_metrics.ascent >= offset_y && y + font_metrics.ascent <= end_y) {
                    if (clicked && (click_place == EnumViewPlace.VIEW_LD || click_place == EnumViewPlace.VIEW_RD) && y + font_metrics.ascent <= click_y && end_og_y + font_metrics.ascent > click_y) {
                        paint.setColor(m_parent.getColor(R.color.lightorange));
                        // The row highlight covers only the visible horizontal window, converted
                        // from pixels to units.
                        canvas.drawRect(scroll_x / density, y + font_metrics.ascent, (scroll_x + window_width) / density, end_og_y + font_metrics.ascent, paint);
                        paint.setColor(Color.BLACK);
                    }
                    Team team = m_rank.getTeam(rank);
                    paint.setFakeBoldText(team.equals(m_parent.getSelectTeam()));
                    RgbColor team_color = team.getColor();
                    paint.setColor(Color.rgb(team_color.getRed(), team_color.getGreen(), team_color.getBlue()));
                    StarRoundConsideringDateTeam stage_team;
                    int x = 0;
                    for (StarRoundConsideringDateData da : m_data) {
                        if ((stage_team = da.getTeamInfo(team.getId())) != null) {
                            int game_no = 0;
                            for (Game game : stage_team.getGame()) {
                                if ((x + (game_no + 1) * 16) >= start_x && (x + (game_no * 16)) <= end_x) {
                                    // A click inside this exact cell gets the stronger orange on
                                    // top of the row highlight.
                                    if (clicked && click_place == EnumViewPlace.VIEW_RD && (y + font_metrics.ascent) <= click_y && end_og_y + font_metrics.ascent > click_y && (x + (game_no * 16)) <= click_x && x + (game_no + 1) * 16 > click_x) {
                                        paint.setColor(m_parent.getColor(R.color.orange));
                                        canvas.drawRect(x + (game_no * 16), y + font_metrics.ascent, x + (game_no + 1) * 16, end_og_y + font_metrics.ascent, paint);
                                        paint.setColor(Color.BLACK);
                                    }
                                    // The mark comes from LeagueUtil, looked up for this team's
                                    // side of the game, with "－" and "止" passed in as the marks it
                                    // may use.
                                    canvas.drawText(LeagueUtil.getResultMark(game, team.getId(), "－", "止"), x + game_no * 16, y, paint);
                                }
                                game_no++;
                            }
                        }
                        // x advances even when the team has no game in the block, which keeps
                        // columns lined up across rows.
                        x += da.getMaxGameNum() * 16 + 8;
                    }
                }
            }
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
        }
    }

    @Override
    public void paint_separator(Canvas canvas, EnumViewPlace place, int scroll_x, int scroll_y, int window_width, int window_height, Paint paint) {
        int left_view_size = m_parent.getLeftViewSize();
        int header_index = m_parent.getHeaderIndex();
        if (header_index >= 0) {
            float density = m_parent.getDensity();
            int border_x = m_parent.getRankSize();
            if (header_index > 0) {
                border_x += m_parent.getTeamNameSize();
            }
            if (border_x < left_view_size) {
                if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
                    canvas.drawRect(border_x, (int) (scroll_y / density), border_x + 2, (int) ((scroll_y + window_height) / density), paint);
                }
            } else {
                if (place == EnumViewPlace.VIEW_RU || place == EnumViewPlace.VIEW_RD) {
                    int start_y2 = (int) (scroll_y / density);
                    int end_y2 = (int) ((scroll_y + window_height) / density);
                    int move_x = m_parent.getScrollX();
                    int add_x = border_x - left_view_size + (int) (move_x / density);
                    canvas.drawRect(add_x, start_y2, add_x + 2, end_y2, paint);
                }
            }
        }
    }

    @Override
    public int getHeight(EnumViewPlace place) {
        // Header panes are m_max_digit rows tall and lower panes one row per ranked team; for
        // example, 3 rows at density 2 give 96 pixels.
        int height;
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
            height = m_max_digit;
        } else {
            height = m_rank.getTeamNum();
        }
        return (int)(height * 16 * m_parent.getDensity());
    }

    @Override
    public int getWidth(EnumViewPlace place) {
        int width = 0;
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
            width = m_parent.getLeftViewSize();
        } else {
            // Adds each block width plus its gap, then removes the gap after the last block:
            // blocks 2 and 3 cells wide give 40 + 56 − 8 = 88 units.
            for (StarRoundConsideringDateData d: m_data) {
                width += d.getMaxGameNum() * 16 + 8;
            }
            width -= 8;
        }
        return (int)(width * m_parent.getDensity());
    }

    @Override
    public String getTitle() {
        // Builds the title from the group name, the stage text and a fixed label for date-aware
        // round order.
        return "星取表ー" + m_parent.getLeagueData().getGroup(m_group_id).getName() + "（" + m_stage.toString() + "・節順（日付考慮））";
    }

    @Override
    public boolean isSameView(int group_no, DispStage stage, EnumOrder sub) {
        // Reports the same view only when order kind, group and stage all match.
        if (sub != EnumOrder.ORDER_ROUND_CONSIDERING_DATE) {
            return false;
        }
        if (group_no != m_group_id) {
            return false;
        }
        if (!m_stage.equals(stage)) {
            return false;
        }
        return true;
    }

    @Override
    public Team getTeam(EnumViewPlace place, final int y) {
        Team team = null;
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
            return null;
        }
        int rank = y / 16;
        if (rank >= m_rank.getTeamNum()) {
            return null;
        }
        team = m_rank.getTeam(rank);
        return team;
    }

    @Override
    public Game getGame(EnumViewPlace place, final int x, final int y) {
        if (place != EnumViewPlace.VIEW_RD) {
            return null;
        }
        Team team = getTeam(place, y);
        if (team == null) {
            return null;
        }
        int draw_x = 0;
        for (StarRoundConsideringDateData da : m_data) {
            int ng = da.getMaxGameNum();
            if (draw_x <= x && x < (draw_x + ng * 16)) {
                StarRoundConsideringDateTeam t = da.getTeamInfo(team.getId());
                if (t == null) {
                    return null;
                }
                if (x < (draw_x + t.getGameNum() * 16)) {
                    return t.getGame().get((x - draw_x) / 16);
                } else {
                    return null;
                }
            }
            draw_x += ng * 16 + 8;
        }
        return null;
    }

    @Override
    public DispStage getStage() {
        return m_stage;
    }

    @Override
    public Group getGroup() {
        return m_parent.getLeagueData().getGroup(m_group_id);
    }

    @Override
    public StarViewSave getViewSave() {
        // Stores the group, stage and this order kind, the same three values that isSameView
        // compares.
        return new StarViewSave(m_group_id, m_stage, EnumOrder.ORDER_ROUND_CONSIDERING_DATE);
    }
}
