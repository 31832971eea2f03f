/*
 * Draws a league standings table on an Android canvas that is split into four panes, and answers
 * size, title and hit-test queries for the view that hosts it. setData builds a Ranking and a
 * RankingMinMax from the parent's league data, and paint then reads them row by row. The top-right
 * pane gets column headings, the bottom-left pane gets rank and team name, and the bottom-right
 * pane gets the per-team statistics followed by any win-point adjustment lines. All drawing works
 * in density-independent units: pixel arguments are divided by the parent's density and the canvas
 * is scaled back up. getHeight and getWidth use the same 16-unit row height and column positions
 * as paint, so the two must change together.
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
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.RankingMinMax;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * Painter for one standings table, identified by a group id, a stage and an optional sort; a null
 * sort means the ordering comes from the configuration's sort list.
 */
class RankPainter implements Painter {

    /* 1行の高さ */
    private static final int HEIGHT_DATA = 16;

    /**
     * Host view; it supplies the league data, the density, the click state, the selected team,
     * column sizes and the scroll offset.
     */
    private final RankView m_parent;

    /**
     * Id used to look up the Group in the league data every time it is needed, rather than holding
     * the Group itself.
     */
    private final int m_group_id;

    /**
     * Stage passed to every Team statistic getter, so every figure in the table is limited to this
     * stage.
     */
    private final DispStage m_stage;

    /* ソート方法指定 */
    private final Sort m_sort;

    /* 表示データ */
    private Ranking m_rank;

    /* 最大・最下位順位データ */
    private RankingMinMax m_rank_min_max;

    /**
     * Stores the parameters before calling setData, because setData reads m_sort, m_group_id and
     * m_stage.
     */
    RankPainter(RankView parent, int group_id, DispStage stage, Sort sort) {
        m_parent = parent;
        m_group_id = group_id;
        m_sort = sort;
        m_stage = stage;
        setData();
    }

    /**
     * Rebuilds both ranking objects from the current league data; it is package-visible, so the
     * host can call it again to refresh the table after the data changes.
     */
    void setData() {
        LeagueData data = m_parent.getLeagueData();
        Conf conf = data.getConf();
        ArrayList<Sort> sort;
        // With no explicit sort, the configuration's whole sort list is used, which allows
        // tie-breaking by later keys; an explicit sort becomes a one-element list.
        if (m_sort == null) {
            sort = conf.getSort();
        } else {
            sort = new ArrayList<>();
            sort.add(m_sort);
        }
        Group group = data.getGroup(m_group_id);
        m_rank = new Ranking(group, m_stage, sort, conf);
        // Built from the same group, stage, sort list and configuration as m_rank, so its best and
        // worst possible ranks describe the same ordering.
        m_rank_min_max = new RankingMinMax(group, m_stage, sort, conf);
    }

    /**
     * Draws the pane named by place; left, top, width and height are the visible area in pixels.
     * VIEW_LU gets only the white background here, and paint_separator draws on it separately.
     */
    @Override
    public void paint(Canvas canvas, EnumViewPlace place, int left, int top, int width, int
            height, Paint p) {
        canvas.drawColor(Color.WHITE);
        float fd = m_parent.getDensity();
        // Converts the visible bounds to canvas units. Each item below is drawn only if its
        // horizontal extent overlaps iLeft..iRight, or its row overlaps iTop..iBottom.
        float fLeft = left / fd;
        int iLeft = (int) fLeft;
        float fRight = (left + width) / fd;
        int iRight = (int) fRight;
        int iTop = (int) (top / fd);
        int iBottom = (int) ((top + height) / fd);
        // タップ位置を密度で補正
        boolean duringClick = m_parent.isClicked();
        EnumViewPlace clickPlace = m_parent.getClickPlace();
        // Click coordinates are divided by the same density, so they can be compared directly with
        // the unscaled row and column positions.
        int cliklX = (int) (m_parent.getClickX() / fd);
        int cliklY = (int) (m_parent.getClickY() / fd);
        // From here on, coordinates are in density-independent units. For example, x=48 lands at
        // pixel 96 when the density is 2.
        canvas.scale(fd, fd);

        p.setColor(Color.BLACK);
        // The text size equals HEIGHT_DATA, so every text line takes exactly one 16-unit row.
        p.setTextSize(16f);
        p.setStyle(Paint.Style.FILL);
        // Read after the text size is set, so ascent (a negative value) matches the 16-unit text.
        // Drawing at baseline -ascent places the top of the glyphs at the top of the row.
        Paint.FontMetricsInt metrics = p.getFontMetricsInt();

        if (place == EnumViewPlace.VIEW_RU) {
            // 右上はテキスト表示
            String str;
            float width_text;
            str = "試合数";
            width_text = p.measureText(str);
            // Each heading is right-aligned so that its right edge sits at the same x as the right
            // edge of the matching data column in VIEW_RD.
            if (48 >= iLeft && 48 - width_text <= iRight) {
                canvas.drawText(str, 48 - width_text, -metrics.ascent, p);
            }
            str = "残り";
            width_text = p.measureText(str);
            if (88 >= iLeft && 88 - width_text <= iRight) {
                canvas.drawText(str, 88 - width_text, -metrics.ascent, p);
            }
            str = "勝点";
            width_text = p.measureText(str);
            if (128 >= iLeft && 128 - width_text <= iRight) {
                canvas.drawText(str, 128 - width_text, -metrics.ascent, p);
            }
            str = "勝ち";
            width_text = p.measureText(str);
            if (168 >= iLeft && 168 - width_text <= iRight) {
                canvas.drawText(str, 168 - width_text, -metrics.ascent, p);
            }
            str = "負け";
            width_text = p.measureText(str);
            if (208 >= iLeft && 208 - width_text <= iRight) {
                canvas.drawText(str, 208 - width_text, -metrics.ascent, p);
            }
            str = "引分";
            width_text = p.measureText(str);
            if (248 >= iLeft && 248 - width_text <= iRight) {
                canvas.drawText(str, 248 - width_text, -metrics.ascent, p);
            }
            str = "勝率";
            width_text = p.measureText(str);
            if (296 >= iLeft && 296 - width_text <= iRight) {
                canvas.drawText(str, 296 - width_text, -metrics.ascent, p);
            }
            str = "得点";
            width_text = p.measureText(str);
            if (336 >= iLeft && 336 - width_text <= iRight) {
                canvas.drawText(str, 336 - width_text, -metrics.ascent, p);
            }
            str = "失点";
            width_text = p.measureText(str);
            if (376 >= iLeft && 376 - width_text <= iRight) {
                canvas.drawText(str, 376 - width_text, -metrics.ascent, p);
            }
            str = "得失点差";
            width_text = p.measureText(str);
            if (448 >= iLeft && 448 - width_text <= iRight) {
                canvas.drawText(str, 448 - width_text, -metrics.ascent, p);
            }
            // 勝率以外のソート時以外は表示しない
            int pos = 544;
            // The games-behind heading appears only when no explicit sort was given and the first
            // configured sort is named "勝率". The same test is repeated in the VIEW_RD branch and,
            // negated, in getWidth.
            if (m_sort == null && m_parent.getLeagueData().getConf().getSort().get(0).getName().equals("勝率")) {
                str = "ゲーム差";
                width_text = p.measureText(str);
                if (pos >= iLeft && pos - width_text <= iRight) {
                    canvas.drawText(str, pos - width_text, -metrics.ascent, p);
                }
                // The final-rank heading then ends at 544+72=616, which is the right edge of that
                // column in VIEW_RD and the full width reported by getWidth.
                pos += 72;
            } else {
                // Without the games-behind column, the final-rank heading ends at 520, matching
                // x_pos=520 in the data rows and the width 616-96 returned by getWidth.
                pos = 520;
            }
            str = "最終順位";
            width_text = p.measureText(str);
            if (pos >= iLeft && pos - width_text <= iRight) {
                canvas.drawText(str, pos - width_text, -metrics.ascent, p);
            }
        } else if (place == EnumViewPlace.VIEW_LD) {
            // 左下は順位・チーム名
            int team_num = m_rank.getTeamNum();
            Team select_team = m_parent.getSelectTeam();
            // Row i has its baseline at 16*i-ascent, so its top edge is at 16*i. For example, row
            // 3 spans y=48 to y=64.
            for (int i = 0; i < team_num; i++) {
                int pos = HEIGHT_DATA * i - metrics.ascent;
                // Skips rows whose 16-unit band lies entirely outside iTop..iBottom; pos+ascent is
                // the top of the row.
                if (pos + HEIGHT_DATA + metrics.ascent >= iTop && pos + metrics.ascent <= iBottom) {
                    // 画面内
                    // 背景
                    if (duringClick && (clickPlace == EnumViewPlace.VIEW_LD ||
                            clickPlace == EnumViewPlace.VIEW_RD)) {
                        // A press in either bottom pane highlights the whole row under the click's
                        // y, so the row lights up in both panes at once.
                        if (pos + metrics.ascent <= cliklY &&
                                pos + metrics.ascent + HEIGHT_DATA > cliklY) {
                            // タップされている
                            p.setColor(m_parent.getColor(R.color.lightorange));
                            // The highlight runs from x=0 across the pane's full width in canvas
                            // units.
                            canvas.drawRect(0, pos + metrics.ascent, width / fd,
                                    pos + metrics.ascent + HEIGHT_DATA, p);
                            p.setColor(Color.BLACK);
                        }
                    }
                    Team team = m_rank.getTeam(i);
                    // The selected team's row is drawn in fake bold; the flag is cleared again at
                    // the end of this row.
                    if (team.equals(select_team)) {
                        p.setFakeBoldText(true);
                    }
                    // 文字色
                    RgbColor c = team.getColor();
                    // Text is drawn in the team's own RGB colour, which overrides the black set
                    // after any highlight.
                    p.setColor(Color.rgb(c.getRed(), c.getGreen(), c.getBlue()));
                    // 順位
                    int pos_x = m_parent.getRankSize();
                    // Rank text such as "3." is right-aligned to the rank column width from the
                    // parent. When it does not fit, it is drawn left-aligned with an ellipsis
                    // instead.
                    String str_rank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
                    float text_width = p.measureText(str_rank);
                    if (text_width <= pos_x) {
                        canvas.drawText(str_rank, pos_x - text_width, pos, p);
                    } else {
                        // 隙間に収まらない場合は「...」で省略
                        ViewUtil.drawEllipsisText(canvas, str_rank, 0, pos, pos_x, p);
                    }
                    // チーム名
                    int name_size = m_parent.getTeamNameSize();
                    if (duringClick && clickPlace == EnumViewPlace.VIEW_LD) {
                        // The darker name-cell highlight needs the click to be in VIEW_LD, inside
                        // this row, and within pos_x up to pos_x+name_size horizontally.
                        if (pos + metrics.ascent <= cliklY &&
                                pos + metrics.ascent + HEIGHT_DATA > cliklY && pos_x <= cliklX) {
                            if (pos_x + name_size > cliklX) {
                                // タップされている
                                p.setColor(m_parent.getColor(R.color.orange));
                                canvas.drawRect(pos_x, pos + metrics.ascent, pos_x + name_size,
                                        pos + metrics.ascent + HEIGHT_DATA, p);
                                p.setColor(Color.BLACK);
                            }

                        }
                    }
                    // The team name is always drawn with ViewUtil's ellipsis helper, limited to
                    // name_size units and starting just right of the rank column.
                    ViewUtil.drawEllipsisText(canvas, team.getName(), pos_x, pos, name_size, p);
                    p.setFakeBoldText(false);
                }

            }
        } else if (place == EnumViewPlace.VIEW_RD) {
            // 右下はデータかな
            Team select_team = m_parent.getSelectTeam();
            // Unlike VIEW_LD, pos here is the top of the row, and baselines are pos-ascent. It
            // advances by HEIGHT_DATA for every team, visible or not, so after the loop it is the
            // y just below the last team.
            int pos = 0;    // 縦方向の描画位置
            // Win-minus-loss of the most recently drawn row, used as the reference for games
            // behind the team above.
            int prev_diff = 0;
            // Win-minus-loss recorded when row 0 is drawn, used as the reference for games behind
            // the leader.
            int first_diff = 0;
            int team_num = m_rank.getTeamNum();
            for (int i = 0; i < team_num; i++) {
                if (pos + HEIGHT_DATA >= iTop && pos <= iBottom) {
                    // 画面内
                    // 背景
                    if (duringClick && (clickPlace == EnumViewPlace.VIEW_LD ||
                            clickPlace == EnumViewPlace.VIEW_RD)) {
                        if (pos <= cliklY && pos + HEIGHT_DATA > cliklY) {
                            // タップされている
                            p.setColor(m_parent.getColor(R.color.lightorange));
                            // The highlight covers only the visible horizontal span fLeft..fRight,
                            // because this pane can be much wider than the screen.
                            canvas.drawRect(fLeft, pos, fRight, pos + HEIGHT_DATA, p);
                            p.setColor(Color.BLACK);
                        }
                    }
                    Team team = m_rank.getTeam(i);
                    if (team.equals(select_team)) {
                        p.setFakeBoldText(true);
                    }
                    // 文字色
                    RgbColor c = team.getColor();
                    p.setColor(Color.rgb(c.getRed(), c.getGreen(), c.getBlue()));
                    // ここから各項目描画
                    // 試合数
                    String str;
                    float text_width;
                    // Numbers are padded to width 4 and then right-aligned at the column's x.
                    // Columns end at 48, 88, 128, 168, 208, 248, 296, 336, 376 and 448.
                    str = String.format(Locale.JAPAN, "%4d", team.getGameNum(m_stage));
                    text_width = p.measureText(str);
                    if (48 >= iLeft && 48 - text_width <= iRight) {
                        canvas.drawText(str, 48 - text_width, pos - metrics.ascent, p);
                    }
                    // 消化残り
                    int remain = team.getAllGameNum(m_stage) - team.getGameNum(m_stage);
                    // Remaining games is the stage's total scheduled games minus games already
                    // played.
                    str = String.format(Locale.JAPAN, "%4d", remain);
                    text_width = p.measureText(str);
                    if (88 >= iLeft && 88 - text_width <= iRight) {
                        canvas.drawText(str, 88 - text_width, pos - metrics.ascent, p);
                    }
                    // 勝ち点
                    str = String.format(Locale.JAPAN, "%4d", team.getWinPoint(m_stage));
                    text_width = p.measureText(str);
                    if (128 >= iLeft && 128 - text_width <= iRight) {
                        canvas.drawText(str, 128 - text_width, pos - metrics.ascent, p);
                    }
                    // 勝ち
                    str = String.format(Locale.JAPAN, "%4d", team.getWinNum(m_stage));
                    text_width = p.measureText(str);
                    if (168 >= iLeft && 168 - text_width <= iRight) {
                        canvas.drawText(str, 168 - text_width, pos - metrics.ascent, p);
                    }
                    // 負け
                    str = String.format(Locale.JAPAN, "%4d", team.getLoseNum(m_stage));
                    text_width = p.measureText(str);
                    if (208 >= iLeft && 208 - text_width <= iRight) {
                        canvas.drawText(str, 208 - text_width, pos - metrics.ascent, p);
                    }
                    // 引き分け
                    str = String.format(Locale.JAPAN, "%4d", team.getDrawNum(m_stage));
                    float text_width_draw = p.measureText(str);
                    if (248 >= iLeft && 248 - text_width_draw <= iRight) {
                        canvas.drawText(str, 248 - text_width_draw, pos - metrics.ascent, p);
                    }
                    // 勝率
                    String str_win_percent = LeagueUtil.getWinPercentString(team.getWinNum
                            (m_stage), team.getLoseNum(m_stage));
                    // The win-percentage string is produced by LeagueUtil from wins and losses
                    // only.
                    float text_width_percent = p.measureText(str_win_percent);
                    if (296 >= iLeft && 296 - text_width_percent <= iRight) {
                        canvas.drawText(str_win_percent, 296 - text_width_percent, pos - metrics
                                .ascent, p);
                    }
                    // 総得点
                    int x_pos = 336;
                    str = String.format(Locale.JAPAN, "%4d", team.getScore(m_stage));
                    text_width = p.measureText(str);
                    if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                        canvas.drawText(str, x_pos - text_width, pos - metrics.ascent, p);
                    }
                    // 総失点
                    x_pos = 376;
                    str = String.format(Locale.JAPAN, "%4d", team.getLostScore(m_stage));
                    text_width = p.measureText(str);
                    if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                        canvas.drawText(str, x_pos - text_width, pos - metrics.ascent, p);
                    }
                    // 得失点差
                    x_pos = 448;
                    // Goal difference is computed here as score minus lost score and may be
                    // negative; %4d then prints the sign.
                    str = String.format(Locale.JAPAN, "%4d", team.getScore(m_stage) - team
                            .getLostScore(m_stage));
                    text_width = p.measureText(str);
                    if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                        canvas.drawText(str, x_pos - text_width, pos - metrics.ascent, p);
                    }
                    // ゲーム差
                    x_pos = 496;
                    // 勝率以外のソート時以外は表示しない
                    if (m_sort == null && m_parent.getLeagueData().getConf().getSort().get(0).getName().equals("勝率")) {
                        // Games behind is half the difference of (wins - losses) between two
                        // teams. For example, a leader at 10-4 (diff 6) and a team at 8-5 (diff 3)
                        // give diff_diff 3, printed as " 1.5".
                        int diff = team.getWinNum(m_stage) - team.getLoseNum(m_stage);
                        // The first row has no one above it and is not behind the leader, so both
                        // of its fields show "----".
                        if (i == 0) {
                            str = "----";
                            text_width = p.measureText(str);
                            if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                                canvas.drawText(
                                        str, x_pos - text_width, pos - metrics.ascent, p);
                            }
                            str = "(";
                            text_width = p.measureText(str);
                            if (x_pos + text_width >= iLeft && x_pos <= iRight) {
                                canvas.drawText(str, x_pos, pos - metrics.ascent, p);
                            }
                            str = "----";
                            text_width = p.measureText(str);
                            if (x_pos + 40 >= iLeft && x_pos + 40 - text_width <= iRight) {
                                canvas.drawText(str, x_pos + 40 - text_width, pos - metrics.ascent, p);
                            }
                            str = ")";
                            text_width = p.measureText(str);
                            if (x_pos + 40 + text_width >= iLeft && x_pos + 40 <= iRight) {
                                canvas.drawText(
                                        str, x_pos + 40, pos - metrics.ascent, p);
                            }
                            first_diff = diff;
                        } else {
                            // ゲーム差
                            if (prev_diff < diff) {
                                // A row whose win-minus-loss is higher than the row above
                                // (possible when the ordering is not by it) shows "----" instead
                                // of a negative value.
                                str = "----";
                            } else {
                                int diff_diff = prev_diff - diff;
                                // Whole games are diff_diff/2, and the single decimal digit is 5
                                // for an odd difference and 0 for an even one. For example, 4
                                // gives " 2.0" and 5 gives " 2.5".
                                str = String.format(Locale.JAPAN, "%2d.%d", diff_diff / 2,
                                        (diff_diff % 2) * 5);
                            }
                            text_width = p.measureText(str);
                            if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                                canvas.drawText(str, x_pos - text_width, pos -
                                        metrics.ascent, p);
                            }
                            // 区切り記号
                            str = "(";
                            text_width = p.measureText(str);
                            if (x_pos + text_width >= iLeft && x_pos <= iRight) {
                                canvas.drawText(
                                        str, x_pos, pos - metrics.ascent, p);
                            }
                            // 初位との差
                            if (first_diff < diff) {
                                str = "----";
                            } else {
                                // Same halving as above, but against the first row's difference,
                                // giving games behind the leader inside the parentheses.
                                int diff_diff = first_diff - diff;
                                str = String.format(Locale.JAPAN, "%2d.%d", diff_diff / 2,
                                        (diff_diff % 2) * 5);
                            }
                            text_width = p.measureText(str);
                            if (x_pos + 40 >= iLeft && x_pos + 40 - text_width <= iRight) {
                                canvas.drawText(
                                        str, x_pos + 40 - text_width, pos - metrics.ascent, p);
                            }
                            str = ")";
                            text_width = p.measureText(str);
                            if (x_pos + 40 + text_width >= iLeft && x_pos + 40 <= iRight) {
                                canvas.drawText(
                                        str, x_pos + 40, pos - metrics.ascent, p);
                            }
                        }
                        // Updated only for rows drawn in this pass, since the whole block is
                        // inside the visibility check.
                        prev_diff = diff;
                        // With the games-behind pair occupying 496 to 536, the final-rank column
                        // moves out to end at 616.
                        x_pos = 616;
                    } else {
                        // Without the games-behind column, the final-rank column ends at 520.
                        x_pos = 520;
                    }

                    // max is the best rank the team can still finish in and min is the worst, as
                    // computed by RankingMinMax for this stage and sort.
                    int max, min;
                    max = m_rank_min_max.getMaxRank(team);
                    min = m_rank_min_max.getMinRank(team);
                    // 順位(最大・最下)
                    str = String.format(Locale.JAPAN, "%3d", max);
                    text_width = p.measureText(str);
                    // If best and worst differ, they are shown as "max -min", with max ending at
                    // x_pos-32 and the hyphen starting there. If they are equal, only the single
                    // value is drawn at x_pos.
                    if (max != min) {
                        // 最下位，最大順位表示
                        // 最高
                        if (x_pos - 32 >= iLeft && x_pos - 32 - text_width <= iRight) {
                            canvas.drawText(
                                    str, x_pos - 32 - text_width, pos - metrics.ascent, p);
                        }
                        str = "-";
                        text_width = p.measureText(str);
                        if (x_pos - 32 + text_width >= iLeft && x_pos - 32 <= iRight) {
                            canvas.drawText(
                                    str, x_pos - 32, pos - metrics.ascent, p);
                        }
                        // 最低順位
                        str = String.format(Locale.JAPAN, "%3d", min);
                        text_width = p.measureText(str);
                    }
                    // When max equals min, str and text_width still hold the max value, so this
                    // one call draws either the sole rank or the worst rank.
                    if (x_pos >= iLeft && x_pos - text_width <= iRight) {
                        canvas.drawText(str, x_pos - text_width, pos - metrics.ascent, p);
                    }
                    // Resets fake bold so it cannot carry over to the next team or to the
                    // adjustment lines.
                    p.setFakeBoldText(false);   // 戻しておく
                }
                // 次の位置
                pos += HEIGHT_DATA;
            }
            // 最後に勝点補正情報を表示する
            Group group = m_parent.getLeagueData().getGroup(m_group_id);
            // Lists every win-point adjustment of every team in group order, one line per entry,
            // below the team rows. The loop starts from the pos left by the team loop.
            for (int i = 0; i < group.getTeamNum(); i++) {
                Team team = group.getTeam(i);
                for (IncDecWinPt point : team.getIncDecWinPt(m_stage)) {
                    // This test succeeds only while pos still equals the group's team count times
                    // the row height, that is, before any adjustment line has moved it down. So
                    // the heading is printed once, above the first entry.
                    if (pos == group.getTeamNum() * HEIGHT_DATA) {
                        // 初回のみヘッダを出力
                        String str = "※勝点増減";
                        if (p.measureText(str) >= iLeft) {
                            canvas.drawText(str, 0, pos-metrics.ascent, p);
                        }
                        pos += HEIGHT_DATA;
                    }
                    // Each line reads team name, the signed point change (for example "  +3  " or
                    // "  -2  ") and the note.
                    String str = team.getName() + String.format(Locale.JAPAN, "  %+d  ",
                            point.win_pt);
                    str += point.note;
                    // Lines start at x=0, so a line is drawn only when its width reaches the
                    // visible left edge. No vertical culling is applied to these lines.
                    if (p.measureText(str) >= iLeft) {
                        canvas.drawText(str, 0, pos-metrics.ascent, p);
                    }
                    // Each adjustment line takes one row, which getHeight counts through add_row.
                    pos += HEIGHT_DATA;
                }
            }
        }
    }

    @Override
    public void paint_separator(Canvas canvas, EnumViewPlace place, int left, int top, int width, int height, Paint p) {
        // Width of the fixed left panes as reported by the parent; a separator beyond this width
        // falls in the scrolling right panes.
        final int column_size = m_parent.getLeftViewSize();    // 左側を開けておく
        // A negative header index means no separator is drawn. Index 0 puts the line after the
        // rank column, and any higher index puts it after the rank plus team-name columns.
        int header_index = m_parent.getHeaderIndex();
        if (header_index >= 0) {
            float fd = m_parent.getDensity();
            int header_size = m_parent.getRankSize();
            if (header_index > 0) {
                header_size += m_parent.getTeamNameSize();
            }
            // A line that fits inside the left column width is drawn at header_size in the left
            // panes, 2 units wide, over the pane's full visible height.
            if (header_size < column_size) {
                if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
                    // 分離線を引く
                    canvas.drawRect(header_size, (int) (top / fd), header_size + 2, (int) ((top
                            + height) / fd), p);
                }
            } else {
                if (place == EnumViewPlace.VIEW_RU || place == EnumViewPlace.VIEW_RD) {
                    int iTop = (int) (top / fd);
                    int iBottom = (int) ((top + height) / fd);
                    // Otherwise the line is placed in the right panes. It is shifted left by the
                    // left column width and right by the horizontal scroll converted to canvas
                    // units.
                    int pos_x = header_size - column_size + (int) (m_parent.getScrollX() / fd);
                    canvas.drawRect(pos_x, iTop, pos_x + 2, iBottom, p);
                }
            }
        }
    }

    @Override
    public int getHeight(EnumViewPlace place) {
        int height;
        if (place == EnumViewPlace.VIEW_RU || place == EnumViewPlace.VIEW_LU) {
            height = 17;
        } else if (place == EnumViewPlace.VIEW_LD || place == EnumViewPlace.VIEW_RD) {
            // Counts one extra row for each win-point adjustment entry across all teams of the
            // group, which matches the lines paint appends.
            int add_row = 0;
            Group group = m_parent.getLeagueData().getGroup(m_group_id);
            for (int i = 0; i < group.getTeamNum(); i++) {
                add_row += group.getTeam(i).getIncDecWinPt(m_stage).size();
            }
            // The "※勝点増減" heading row is added only when at least one adjustment exists, as paint
            // prints it only before the first entry.
            if (add_row > 0) {
                // 要素がない時には見出しは表示されない
                add_row += 1;   // ヘッダ分を追加
            }
            // For example, 6 teams with 2 adjustments give (6+2+1)*16 = 144 units, or 288 pixels
            // at density 2.
            height = (m_rank.getTeamNum() + add_row) * HEIGHT_DATA;
        } else {
            height = 0; // ないはずだけど
        }
        // Heights are in units until this point; multiplying by density gives pixels, matching the
        // division in paint.
        return (int) (height * m_parent.getDensity());
    }

    @Override
    public int getWidth(EnumViewPlace place) {
        int width;
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
            width = m_parent.getLeftViewSize();
        } else {
            // 勝率以外のソート時以外は表示しない
            width = 616;
            // Drops the 96 units of the games-behind column (from 520 to 616) under exactly the
            // opposite of the condition paint uses to show it.
            if (m_sort != null || !m_parent.getLeagueData().getConf().getSort().get(0).getName().equals("勝率")) {
                width -= 96;
            }
        }
        return (int) (width * m_parent.getDensity());
    }

    @Override
    public String getTitle() {
        LeagueData data = m_parent.getLeagueData();
        String result;
        result = "順位表ー" + data.getGroup(m_group_id).getName() +
                "（" + m_stage.toString();
        if (m_sort != null) {
            result += "・" + m_sort.getName() + "順";
        }
        return result + "）";
    }

    /**
     * True when this painter already shows the given group, stage and sort, so the host can reuse
     * it instead of creating a new one. Sorts match when both are null or when
     * m_sort.equals(sort).
     */
    boolean isSameView(int group_id, DispStage stage, Sort sort) {
        if (group_id != m_group_id) {
            return false;
        }
        if (!m_stage.equals(stage)) {
            return false;
        }
        if (m_sort == null) {
            return sort == null;
        }
        return m_sort.equals(sort);
    }

    DispStage getStage() {
        return m_stage;
    }

    /**
     * Maps a y position in a bottom pane to the team on that row. Header panes and rows past the
     * last team, such as the adjustment lines, give null.
     */
    Team getTeam(EnumViewPlace place, int click_y) {
        Team result = null;

        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
            // ヘッダ部はなし
        } else {
            // Integer division by the row height gives the row index. For example, click_y 40
            // gives row 2, which spans 32 to 48.
            int pos = click_y / HEIGHT_DATA;  // チームの順位
            if (pos >= m_rank.getTeamNum()) {
                // 空欄
                result = null;
            } else {
                // チーム取得
                result = m_rank.getTeam(pos);
            }
        }
        return result;
    }

    /**
     * Captures the three values that identify this view (group, stage and sort) for saving and
     * restoring.
     */
    RankViewSave getViewSave() {
        return new RankViewSave(m_group_id, m_stage, m_sort);
    }

    /**
     * Decides whether the table is worth showing: true as soon as any match slot in the stage's
     * range has a played game.
     */
    boolean canDisplay() {
        Group group = m_parent.getLeagueData().getGroup(m_group_id);
        int s_index = 0;
        int s_num = group.getMaxVsNum();
        // For a whole-season stage, slots 0 to maxVsNum-1 are checked. Otherwise the range starts
        // at stage*vsNum and covers vsNum slots; for example, stage 2 with vsNum 3 checks slots 6,
        // 7 and 8.
        if (!m_stage.isAll()) {
            s_index = m_stage.getStage() * m_stage.getVsNum();
            s_num = m_stage.getVsNum();
        }
        for (int i = 0; i < s_num; i++) {
            if (group.getGameNum(s_index + i) > 0) {
                return true;
            }
        }
        // 試合が一つもなければ非表示とする
        return false;
    }

}
