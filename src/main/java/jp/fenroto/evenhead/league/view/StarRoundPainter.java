/*
 * Builds and draws a round-by-round results grid for one group. setData gathers the games for the
 * chosen stage and sorts them with CmpGameRound. It then splits runs of games sharing a Round into
 * column blocks, each holding a game list per team. All views use a 16-unit cell grid, in
 * density-independent units, with an 8-unit gap between blocks: rows follow the Ranking order and
 * columns follow the block order. The upper-right view shows round numbers written vertically, the
 * lower-left shows rank and team name, the lower-right shows one result mark per game, and the
 * upper-left is only cleared. getWidth, getHeight, paint, getTeam and getGame all walk this same
 * layout, so a change to the cell or gap size must be made in every one of them.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.CmpGameRound;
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

class StarRoundPainter implements StarPainter
{
    /**
     * Supplies league data, density, click state, sizes and colours; every measurement in this
     * class is read from it when needed.
     */
    private final StarView m_parent;
    private final int m_group_id;
    private final DispStage m_stage;
    /**
     * Row order for the lower views; row i shows m_rank.getTeam(i).
     */
    private Ranking m_rank;
    /**
     * One entry per run of consecutive same-round games, in sorted order; replaced as a whole by
     * setData.
     */
    private ArrayList<StarRoundData> m_data = new ArrayList<>();
    /**
     * Number of 16-unit rows in the upper views: the digit count of the longest round number, but
     * never fewer than 3.
     */
    int m_max_digit;

    StarRoundPainter(final StarView parent,
                     final int group_id,
                     final DispStage stage)
    {
        m_parent = parent;
        m_group_id = group_id;
        m_stage = stage;
        // Builds the ranking and blocks immediately, so every other method can use m_rank and
        // m_data right after construction.
        setData();
    }

    @Override
    public void setData()
    {
        LeagueData league = m_parent.getLeagueData();
        Conf conf = league.getConf();
        Group group = league.getGroup(m_group_id);
        ArrayList<Sort> sort = conf.getSort();
        m_rank = new Ranking(group, m_stage, sort, conf);

        // Without a stage filter, every match number from 0 to getMaxVsNum()-1 is read. With a
        // filter, the slice starts at getVsNum()*getStage(). For example, 5 matches per stage at
        // stage 2 reads numbers 10 to 14.
        ArrayList<Game> games = new ArrayList<>();
        int start = 0;
        int loop = group.getMaxVsNum();
        if (! m_stage.isAll()) {
            loop = m_stage.getVsNum();
            start = loop * m_stage.getStage();
        }
        for (int i = 0; i < loop; i++) {
            int vsno = start + i;
            int game_num = group.getGameNum(vsno);
            for (int j = 0; j < game_num; j++)
                games.add(group.getGame(vsno, j));
        }
        TzKind kind = m_parent.getTimeZoneKind();
        // Sorting puts equal rounds next to each other, which the grouping loop below needs: it
        // only compares each game with the block it is currently filling.
        Collections.sort(games, new CmpGameRound(kind));

        m_data = new ArrayList<>();
        m_max_digit = 3;
        StarRoundData data = null;
        for (Iterator<Game> i = games.iterator(); i.hasNext(); ) {
            Game game = i.next();
            // Starts a new block when the round changes. If one round comes back after a different
            // one, it gets a second block.
            if (data == null || (! data.isSame(game))) {
                Round round = game.getRound();
                // Only numbered rounds widen the header. For example, round 120 has three digits
                // and keeps the minimum of 3, while round 1000 raises it to 4.
                if (round.hasRound()) {
                    String str_round = String.valueOf(round.getRound());
                    if (str_round.length() > m_max_digit)
                        m_max_digit = str_round.length();
                }
                data = new StarRoundData(game);
                m_data.add(data);
            }
            // Each game is stored under both its home and its away team, so every team row in the
            // block gets a column for it.
            data.add(game);
        }
    }

    @Override
    public int getWidth(final EnumViewPlace place)
    {
        int width = 0;
        // Left views take the fixed left width. Right views add 16 units per column plus an 8-unit
        // gap for each block, then drop the last gap. For example, blocks 1, 2 and 1 columns wide
        // give 24+40+24-8 = 80 units, which is then scaled by density.
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
            width = m_parent.getLeftViewSize();
        }
        else {
            for (StarRoundData data : m_data) {
                width += 16 * data.getMaxGameNum() + 8;
            }
            width -= 8;
        }
        return (int)(width * m_parent.getDensity());
    }

    @Override
    public int getHeight(final EnumViewPlace place)
    {
        int num = 0;
        // Upper views are one 16-unit row per header digit; lower views are one row per ranked
        // team.
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU)
            num = m_max_digit;
        else
            num = m_rank.getTeamNum();
        return (int)(16 * num * m_parent.getDensity());
    }


    @Override
    public void paint(final Canvas canvas, final EnumViewPlace place,
                      final int x, final int y, final int width, final int height, final Paint paint)
    {
        canvas.drawColor(Color.WHITE);

        // The visible area and the click point are turned into unscaled units so they can be
        // compared with the 16-unit grid after the canvas is scaled below.
        final float density = m_parent.getDensity();
        final int startx = (int)(x / density);
        final int endx = (int)((x + width) / density);
        final int starty = (int)(y / density);
        final int endy = (int)((y + height) / density);

        final boolean clicked = m_parent.isClicked();
        final EnumViewPlace click_place = m_parent.getClickPlace();
        final int click_x = (int)(m_parent.getClickX() / density);
        final int click_y = (int)(m_parent.getClickY() / density);

        // From here on, every coordinate is in grid units; the density scale is applied by the
        // canvas.
        canvas.scale(density, density);

        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (place == EnumViewPlace.VIEW_RU) {
            // A click on a game cell in the lower-right view also highlights the same column here.
            // The outer loop finds the block under the click, and the inner loop steps view_x
            // forward to the column inside it.
            if (clicked && click_place == EnumViewPlace.VIEW_RD) {
                if (getGame(click_place, click_x, click_y) != null) {
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    int view_x = 0;
                    for (StarRoundData data : m_data) {
                        int game_size = data.getMaxGameNum();
                        if (click_x >= view_x && click_x < view_x + 16 * game_size) {
                            int k = 0;
                            for (; k < game_size; k++, view_x += 16)
                                if (click_x >= view_x && click_x < view_x + 16)
                                    break;
                            canvas.drawRect(view_x, starty, view_x + 16, endy, paint);
                            break;
                        }
                        view_x += 16 * game_size + 8;
                    }
                    paint.setColor(Color.BLACK);
                }
            }

            Group group = m_parent.getLeagueData().getGroup(m_group_id);
            int view_x = 0;
            for (StarRoundData data : m_data) {
                // Only the first column of a block holds the label, so visibility is tested
                // against that 16-unit strip.
                int maxx = view_x + 16;
                if (maxx < startx || view_x > endx) {
                }
                else {
                    Round round = data.getRound();
                    if (round.hasRound()) {
                        int round_no = round.getRound();
                        // With a stage filter, the stored round number is replaced by
                        // group.getRound for this stage and time zone before drawing.
                        if (! m_stage.isAll())
                            round_no = (int)group.getRound(
                                m_stage, round_no, m_parent.getTimeZoneKind());
                        // Writes one digit per row from the top, skipping leading places. For
                        // example, with 3 rows and round 12: place 100 is skipped because 12 <
                        // 100, place 10 draws the digit 1 in row 1, and place 1 draws the digit 2
                        // in row 2.
                        for (int i = 0; i < m_max_digit; i++) {
                            int k = (int)Math.pow(10, m_max_digit - i - 1);
                            if (round_no >= k) {
                                int pos = round_no / k % 10;
                                canvas.drawText(
                                    "０１２３４５６７８９".substring(pos, pos + 1),
                                    view_x, -fm.ascent + 16 * i, paint);
                            }
                        }
                    }
                    else {
                        // A round with no number shows a fixed two-character label in the last two
                        // header rows.
                        canvas.drawText("未", view_x, -fm.ascent + 16 * (m_max_digit - 2), paint);
                        canvas.drawText("定", view_x, -fm.ascent + 16 * (m_max_digit - 1), paint);
                    }
                }
                view_x += 16 * data.getMaxGameNum() + 8;
            }

        }
        else if (place == EnumViewPlace.VIEW_LD) {
            int team_num = m_rank.getTeamNum();
            for (int i = 0; i < team_num; i++) {
                // top is the text baseline. fm.ascent is negative, so the cell itself spans i*16
                // to i*16+16, which is top+ascent to bot.
                int top = i * 16 - fm.ascent;
                int bot = top + 16 + fm.ascent;
                if (bot < starty || top + fm.ascent > endy)
                    continue;

                // A click anywhere on this row, in either lower view, tints the whole row; the
                // same test is repeated in the lower-right branch so both halves stay in line.
                if (    clicked && (click_place == EnumViewPlace.VIEW_LD ||
                            click_place == EnumViewPlace.VIEW_RD) &&
                        (top + fm.ascent) <= click_y && (top + fm.ascent + 16) > click_y) {
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    canvas.drawRect(0, (top + fm.ascent),
                            width / density, (top + fm.ascent + 16), paint);
                    paint.setColor(Color.BLACK);
                }

                Team team = m_rank.getTeam(i);
                // Bold and the team colour stay set while the rest of this row is drawn, and are
                // reset after the loop.
                paint.setFakeBoldText(team.equals(m_parent.getSelectTeam()));
                RgbColor color = team.getColor();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                String strrank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
                int rank_size = m_parent.getRankSize();
                // Right-aligns the rank text inside the rank column when it fits, and otherwise
                // truncates it with an ellipsis from the left edge.
                if (paint.measureText(strrank) <= rank_size)
                    canvas.drawText(strrank, rank_size - paint.measureText(strrank), top, paint);
                else
                    ViewUtil.drawEllipsisText(canvas, strrank, 0, top, rank_size, paint);
                int name_size = m_parent.getTeamNameSize();
                // Only a click inside the name column of the left view gets the stronger orange
                // cell highlight.
                if (clicked && (click_place == EnumViewPlace.VIEW_LD) &&
                        top + fm.ascent <= click_y && top + fm.ascent + 16 > click_y &&
                        rank_size <= click_x &&
                        (rank_size + name_size) > click_x)
                {
                    paint.setColor(m_parent.getColor(R.color.orange));
                    canvas.drawRect(rank_size, (top + fm.ascent),
                                    rank_size + name_size, (top + fm.ascent + 16), paint);
                    paint.setColor(Color.BLACK);
                }
                ViewUtil.drawEllipsisText(canvas, team.getName(), rank_size, top, name_size, paint);
            }
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
        }
        else if (place == EnumViewPlace.VIEW_RD) {
            // Same column highlight as in the upper-right branch, so the clicked column lines up
            // in both right-hand views.
            if (clicked && click_place == EnumViewPlace.VIEW_RD) {
                if (getGame(click_place, click_x, click_y) != null) {
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    int view_x = 0;
                    for (StarRoundData data : m_data) {
                        int game_size = data.getMaxGameNum();
                        if (click_x >= view_x && click_x < view_x + 16 * game_size) {
                            int k = 0;
                            for (; k < game_size; k++, view_x += 16)
                                if (click_x >= view_x && click_x < view_x + 16)
                                    break;
                            canvas.drawRect(view_x, starty, view_x + 16, endy, paint);
                            break;
                        }
                        view_x += 16 * game_size + 8;
                    }
                    paint.setColor(Color.BLACK);
                }
            }
            int team_num = m_rank.getTeamNum();
            for (int i = 0; i < team_num; i++) {
                int top = i * 16 - fm.ascent;
                int bot = top + 16 + fm.ascent;
                if (bot < starty || top + fm.ascent > endy)
                    continue;


                if (    clicked && (click_place == EnumViewPlace.VIEW_LD ||
                                    click_place == EnumViewPlace.VIEW_RD) &&
                        (top + fm.ascent) <= click_y && (top + fm.ascent + 16) > click_y) {
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    // x and width are in pixels, so they are divided by density to cover only the
                    // visible part of the row in grid units.
                    canvas.drawRect(x / density, (top + fm.ascent),
                                    (x + width) / density, (top + fm.ascent + 16), paint);
                    paint.setColor(Color.BLACK);
                }

                Team team = m_rank.getTeam(i);
                paint.setFakeBoldText(team.equals(m_parent.getSelectTeam()));
                RgbColor color = team.getColor();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));

                int view_x = 0;
                for (StarRoundData data : m_data) {
                    // A team with no game in this round leaves its part of the block empty, but
                    // view_x still moves past the block.
                    StarRoundTeam teamdata = data.getTeamInfo(team.getId());
                    if (teamdata != null) {
                        int game_size = 0;
                        for (Game game : teamdata.getGame()) {
                            int local_x = view_x + game_size * 16;
                            // Columns outside the visible range are skipped, but game_size still
                            // goes up, so the later columns keep their positions.
                            if ((local_x + 16) < startx || local_x > endx) {
                                game_size++;
                                continue;
                            }

                            // The single clicked game cell is filled in orange on top of the light
                            // row and column tints.
                            if (    clicked &&
                                    click_place == EnumViewPlace.VIEW_RD &&
                                    top + fm.ascent <= click_y &&
                                    top + fm.ascent + 16 > click_y &&
                                    local_x <= click_x &&
                                    local_x + 16 > click_x)
                            {
                                paint.setColor(m_parent.getColor(R.color.orange));
                                canvas.drawRect(local_x, (top + fm.ascent),
                                                local_x + 16, (top + fm.ascent + 16), paint);
                                paint.setColor(Color.BLACK);
                            }

                            // The mark is produced from this team's point of view, with the two
                            // given strings passed as LeagueUtil's alternative marks.
                            String mark = LeagueUtil.getResultMark(
                                game, team.getId(), "－", "止");
                            canvas.drawText(mark, local_x, top, paint);
                            game_size++;
                        }
                    }
                    view_x += 16 * data.getMaxGameNum() + 8;
                }
            }
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
        }
    }

    @Override
    public void paint_separator(final Canvas canvas, final EnumViewPlace place,
                                final int x, final int y, final int width, final int height,
                                final Paint paint)
    {
        // Draws a 2-unit vertical bar at the column boundary picked by getHeaderIndex. Index 0
        // marks the end of the rank column; a higher index also adds the name column. A negative
        // index draws nothing.
        int size = m_parent.getLeftViewSize();
        int index = m_parent.getHeaderIndex();
        if (index >= 0) {
            final float density = m_parent.getDensity();
            int xtra = m_parent.getRankSize();
            if (index > 0)
                xtra += m_parent.getTeamNameSize();
            // If the bar falls inside the left width, it goes in the left views. Otherwise it is
            // drawn in the right views, moved back by the left width and shifted by the horizontal
            // scroll.
            if (xtra < size) {
                if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
                    canvas.drawRect(xtra, (int)(y / density),
                                    xtra + 2, (int)((y + height) / density), paint);
                }
            }
            else {
                if (place == EnumViewPlace.VIEW_RU || place == EnumViewPlace.VIEW_RD) {
                    int starty = (int)(y / density);
                    int endy = (int)((y + height) / density);
                    int px = xtra - size + (int)(m_parent.getScrollX() / density);
                    canvas.drawRect(px, starty, px + 2, endy, paint);
                }
            }
        }
    }

    @Override
    public String getTitle()
    {
        Group name = m_parent.getLeagueData().getGroup(m_group_id);
        // Combines a fixed prefix, the group name and the stage text into the title string.
        return "星取表ー" + name.getName()
            + "（" + m_stage.toString()
            + "・節順）";
    }

    @Override
    public boolean isSameView(final int newid, final DispStage newstage, final EnumOrder neworder)
    {
        // Returns true only for round ordering with the same group and an equal stage. A change to
        // any of these means a different painter is needed.
        if (neworder != EnumOrder.ORDER_ROUND)
            return false;
        if (newid != m_group_id)
            return false;
        if (! m_stage.equals(newstage))
            return false;
        return true;
    }

    @Override
    public Team getTeam(final EnumViewPlace place, final int posy)
    {
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU)
            return null;

        // posy is in grid units, so dividing by the 16-unit row height gives the rank row. Upper
        // views and rows past the last team give null.
        int pos = posy / 16;
        if (pos >= m_rank.getTeamNum())
            return null;
        else
            return m_rank.getTeam(pos);
    }

    @Override
    public Game getGame(final EnumViewPlace place, final int posx, final int posy)
    {
        // Only lower-right cells hold games. The column is found with the same block walk that
        // paint uses.
        if (place != EnumViewPlace.VIEW_RD)
            return null;

        final Team team = getTeam(place, posy);
        if (team == null)
            return null;

        final int local_x = posx;
        int view_x = 0;
        for (final StarRoundData data : m_data) {
            int game_size = data.getMaxGameNum();
            // A point in the 8-unit gap between blocks matches no block and falls through to null.
            // For example, with a 2-column block at 0 to 32, x=36 gives null, while x=20 picks
            // that team's second game.
            if (view_x <= local_x && local_x < view_x + 16 * game_size) {
                StarRoundTeam teamdata = data.getTeamInfo(team.getId());
                if (teamdata == null)
                    return null;
                // A team with fewer games than the widest team in the block has empty trailing
                // cells; a click there finds no game.
                if (local_x >= view_x + teamdata.getGameNum() * 16)
                    return null;
                return teamdata.getGame().get((local_x - view_x) / 16);
            }
            view_x += 16 * game_size + 8;
        }
        return null;
    }

    @Override
    public DispStage getStage()
    {
        return m_stage;
    }

    @Override
    public Group getGroup()
    {
        return m_parent.getLeagueData().getGroup(m_group_id);
    }

    @Override
    public StarViewSave getViewSave()
    {
        return new StarViewSave(m_group_id, m_stage, EnumOrder.ORDER_ROUND);
    }

    /**
     * Holds the games of one contiguous round run, indexed by team in the order the teams first
     * appear.
     */
    private static class StarRoundData
    {
        private final ArrayList<StarRoundTeam> m_team = new ArrayList<>();
        private final Round m_round;

        StarRoundData(final Game game)
        {
            m_round = game.getRound();
        }

        /**
         * Files the game under both sides, creating a team entry on first sight, so each team's
         * list keeps the sorted game order.
         */
        public void add(final Game game)
        {
            StarRoundTeam teamdata = getTeamInfo(game.getHomeTeam());
            if (teamdata == null) {
                teamdata = new StarRoundTeam(game.getHomeTeam());
                m_team.add(teamdata);
            }
            teamdata.add(game);

            teamdata = getTeamInfo(game.getAwayTeam());
            if (teamdata == null) {
                teamdata = new StarRoundTeam(game.getAwayTeam());
                m_team.add(teamdata);
            }
            teamdata.add(game);
        }

        boolean isSame(final Game game)
        {
            return m_round.equals(game.getRound());
        }

        public Round getRound()
        {
            return m_round;
        }

        /**
         * Linear search by team id; returns null when the team has no game in this round run.
         */
        StarRoundTeam getTeamInfo(final int team_id)
        {
            for (StarRoundTeam team : m_team)
                if (team.getTeam() == team_id)
                    return team;
            return null;
        }

        /**
         * Width of the block in columns: the largest per-team game count, or 0 when the block is
         * empty.
         */
        int getMaxGameNum()
        {
            int gamenum = 0;
            for (StarRoundTeam team : m_team)
                if (team.getGameNum() > gamenum)
                    gamenum = team.getGameNum();
            return gamenum;
        }
    }

    /**
     * Games one team played within one round run, in the sorted order; index k is drawn in the
     * block's k-th column.
     */
    private static class StarRoundTeam
    {
        private final ArrayList<Game> m_game = new ArrayList<>();
        private final int m_team;

        StarRoundTeam(final int team)
        {
            m_team = team;
        }

        public void add(final Game game)
        {
            m_game.add(game);
        }

        public int getTeam()
        {
            return m_team;
        }

        public int getGameNum()
        {
            return m_game.size();
        }

        /**
         * Returns the backing list itself, which paint and getGame index into by column.
         */
        public ArrayList<Game> getGame()
        {
            return m_game;
        }
    }
}
