/*
 * Models one team within a group and computes its standings figures by walking its stages and the
 * games in each one. setSchedule sorts games into stages. setResult, delResult and setTmpResult
 * pass a game on to the stage that holds it. The getters then add up per-stage or per-game values,
 * filtered by a DispStage that tests stage indexes. Some overloads also narrow the count to one
 * opponent, a cutoff date, a cutoff round, or a date and round together. Win-point totals also add
 * manual adjustments from IncDecWinPt entries, read from a Holder at construction; save writes the
 * team out in binary.
 */
package jp.fenroto.evenhead.league.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.holder.Holder;

/**
 * A stage's position in m_stage is the stage_id passed to DispStage.isDispStage everywhere below.
 * Every total restarts that counter at 0 and raises it once per stage, whether or not the stage is
 * shown. The counter therefore stays in step with the list order that setSchedule builds.
 */
public class Team {
    /**
     * Supplies the name, colour, note and adjustment list at construction, and receives new
     * adjustments from setIncDecWinPt. The copy constructor reuses this same holder reference.
     */
    private final Holder m_holder;
    /**
     * Compared with Game.getHomeTeam and getAwayTeam to decide which side of a game this team
     * played. It is also the only field that equals and hashCode look at.
     */
    private final int         m_id;
    /**
     * The copy constructor can set a different group from the source team; getGroup exposes only
     * the group's id.
     */
    private final Group       m_group;
    private final String      m_name;
    private final RgbColor    m_team_color;       // チームカラー
    private final String      m_note;             // チーム備考
    /**
     * Not final, because setIncDecWinPt replaces the whole list. An entry with stage 0 is
     * league-wide and is added only when disp.isAll() is true. An entry with stage n > 0 belongs
     * to stage index n - 1. The lookup loops stop at the first entry whose stage is past the one
     * they want, so they expect ascending stage order.
     */
    private ArrayList<IncDecWinPt> m_id_win_pt;   // 勝ち点増減
    /**
     * Empty after either constructor runs. Only setSchedule adds to it and clearSchedule empties
     * it, so every stage total is zero until a schedule has been built.
     */
    private final ArrayList<Stage> m_stage = new ArrayList<Stage>();

    /**
     * Builds a team placed in another group. The holder, id, name, colour and note references are
     * taken from the source team. The adjustment list is rebuilt from clones of the source's
     * entries, so each team has its own list object. Stages are not carried over: the new team has
     * none until setSchedule is called on it.
     */
    public Team(final Team team, final Group group) {
        m_holder = team.m_holder;
        m_id = team.m_id;
        m_group = group;
        m_name = team.m_name;
        m_team_color = team.m_team_color;
        m_note = team.m_note;

        // A new list, rather than the source team's own list, so that adding or removing entries
        // on one team leaves the other team's list unchanged.
        m_id_win_pt = new ArrayList<IncDecWinPt>();
        for (final IncDecWinPt p : team.m_id_win_pt) {
            m_id_win_pt.add(p.clone());
        }
    }
    /**
     * Reads the name, colour, note and adjustment list for this id from the holder. The adjustment
     * list is stored exactly as the holder returns it, with no copy made here. No stages exist
     * yet.
     */
    public Team(final Holder holder, final int id, final Group group) {
        m_holder = holder;
        m_id = id;
        m_group = group;
        m_name = holder.getTeamName(id);
        m_team_color = holder.getTeamColor(id);
        m_note = holder.getTeamNote(id);

        m_id_win_pt = holder.getIncDecWinPt(id);
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Team)) {
            return false;
        }
        return m_id == ((Team) o).m_id;
    }
    @Override
    public int hashCode() {
        return m_id;
    }

    /**
     * Writes, in order: the name, the colour, the note, a 16-bit count of adjustment entries, and
     * then each entry. Each entry is its stage, a sign byte, the magnitude of its points and its
     * note. The reading side needs the count first to know how many entries follow. writeShort
     * keeps only the low 16 bits of each value it is given.
     */
    void save(DataOutputStream os) throws IOException {
        FileUtil.writeString(os, m_name, 2);
        m_team_color.saveColorref(os);
        FileUtil.writeString(os, m_note, 2);

        os.writeShort(m_id_win_pt.size());
        for (final IncDecWinPt p : m_id_win_pt) {
            os.writeShort(p.stage);
            // The sign is stored separately so the short always carries a non-negative magnitude.
            // For example, win_pt -3 writes byte 1 and then 3, while win_pt 5 writes byte 0 and
            // then 5.
            if (p.win_pt < 0) {
                os.write(1);
                os.writeShort(-p.win_pt);
            }
            else {
                os.write(0);
                os.writeShort(p.win_pt);
            }
            FileUtil.writeString(os, p.note, 2);
        }
    }

    void clearSchedule() {
        // Afterwards getMaxVsNum is 0 and every total is zero. If clearSchedule is skipped before
        // setSchedule replays the games, each game is added to the stages a second time.
        m_stage.clear();
    }
    /**
     * Puts a game into the first stage that does not yet return a game for the same opponent, and
     * opens a new stage when every existing stage already does. For example, if stages 0 and 1
     * both hold a meeting with team 5, a third meeting with team 5 opens stage 2. A first meeting
     * with team 7 goes into stage 0. Repeat meetings with one opponent therefore spread across
     * stage indexes in the order they are scheduled.
     */
    void setSchedule(final Game game, final Conf conf) {
        // The opponent is whichever side is not this team. Whenever this team is not the home
        // side, the home team is taken as the opponent.
        final int vsId = (game.getHomeTeam() == m_id) ? game.getAwayTeam() : game.getHomeTeam();
        for (final Stage s : m_stage) {
            if (s.getGame(vsId) == null) {
                s.add(game, conf);
                // Returns right after the first fitting stage so the game is added to only one
                // stage.
                return;
            }
        }
        // Reached only when no stage can take the game, including on the first call, when m_stage
        // is empty. The new Stage is built around this team and the game.
        m_stage.add(new Stage(this, game, conf));
    }
    void delResult(Game game, final Conf conf) {
        // Stops at the first stage whose hasGame matches, so at most one stage is changed. A game
        // that no stage holds is ignored without any error; setResult and setTmpResult below work
        // the same way.
        for (final Stage s : m_stage) {
            if (s.hasGame(game)) {
                s.delResult(game, conf);
                break;
            }
        }
    }
    /**
     * Passes the game and conf on to the stage holding it. Stage.setResult is what turns the game
     * into that stage's win, loss and score figures.
     */
    public void setResult(final Game game, final Conf conf) {
        for (final Stage s : m_stage) {
            if (s.hasGame(game)) {
                s.setResult(game, conf);
                break;
            }
        }
    }
    /**
     * Replaces the adjustment list and gives the same list reference to the holder. Win-point
     * totals computed after this call read the new entries. Those totals expect the list in
     * ascending stage order, with any stage-0 entries first.
     */
    public void setIncDecWinPt(ArrayList<IncDecWinPt> p) {
        m_id_win_pt = p;
        m_holder.setIncDecWinPt(m_id, p);
    }
    /**
     * Clears tentative results in every stage. setTmpResult, by contrast, changes only the one
     * stage holding its game.
     */
    void clearTmpResult() {
        for (final Stage s : m_stage) {
            s.clearTmpResult();
        }
    }
    /**
     * Sets a tentative result on the stage that holds the game. The getTmp totals then combine it
     * with the confirmed figures.
     */
    public void setTmpResult(Game game, final Conf conf) {
        for (final Stage s : m_stage) {
            if (s.hasGame(game)) {
                s.setTmpResult(game, conf);
                break;
            }
        }
    }


    public int getId()        { return m_id; }
    /**
     * Returns the group's id rather than the Group object.
     */
    public int getGroup()     { return m_group.getId(); }
    public String getName()   { return m_name; }
    public RgbColor getColor() { return m_team_color; }
    public String getNote()   { return m_note; }

    /**
     * The number of stages setSchedule has opened. A new stage is opened only when each existing
     * one already returns a game for the opponent being placed.
     */
    public int getMaxVsNum()  { return m_stage.size(); }

    /**
     * Adds up scheduled games in the shown stages, stopped games included. getAllGameNum subtracts
     * the stopped ones. Each stage counts as shown when disp.isDispStage accepts its index in
     * m_stage.
     */
    public int getWholeGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getAllGameNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds up each shown stage's game count minus its stopped games. For example, two shown stages
     * with 10 and 8 games, of which 1 and 0 are stopped, give 9 + 8 = 17.
     */
    public int getAllGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getAllGameNum() - s.getStopNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds up Stage.getGameNum over shown stages. Which games Stage counts there is decided in
     * Stage, not here.
     */
    public int getGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getGameNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds up win points over shown stages: each stage's own points plus the entries tagged with
     * that stage, plus the stage-0 entries when disp shows everything. For example, stages 0 and 1
     * shown with 12 and 9 points and entries {stage 0: +2, stage 2: -3} give 12 + 9 - 3 = 18. That
     * becomes 20 when disp.isAll() is true.
     */
    public int getWinPoint(final DispStage disp) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result += s.getWinPt();
            }
            // IncDecWinPt.stage counts from 1 for real stages, so the entries for stage index
            // stage_id have stage == stage_id + 1; they count only when that stage is shown, as
            // in the date and round versions. The early break only works if m_id_win_pt is
            // sorted by ascending stage; an entry placed after a higher stage is skipped. Entries
            // whose stage is beyond the last stage are never added.
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > stage_id + 1) {
                    break;
                }
                if ((p.stage == stage_id + 1) && disp.isDispStage(stage_id)) {
                    result += p.win_pt;
                }
            }
            ++stage_id;
        }

        // Only entries before the first positive stage are looked at here, so stage-0 entries
        // count only if they lead the list.
        if (disp.isAll()) {
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > 0) {
                    break;
                }
                if (p.stage == 0) {
                    result += p.win_pt;
                }
            }
        }
        return result;
    }
    /**
     * Adds up Stage.getWinNum over shown stages. Adjustments change points only, never counts of
     * wins, losses or draws.
     */
    public int getWinNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getWinNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Same shown-stage sum as getWinNum, using Stage.getLoseNum.
     */
    public int getLoseNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getLoseNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Same shown-stage sum, using Stage.getDrawNum.
     */
    public int getDrawNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getDrawNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds up the points this team scored, as reported by each shown stage.
     */
    public int getScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getScore();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds up the points scored against this team, as reported by each shown stage.
     */
    public int getLostScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getLostScore();
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * The tentative totals add each shown stage's confirmed figure and its tentative figure. A
     * game given a result by setTmpResult therefore shows up next to the confirmed games. For
     * example, a stage with 6 confirmed games and 2 tentative ones adds 8.
     */
    public int getTmpGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getGameNum() + s.getTmpGameNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Works like getWinPoint, except that each shown stage gives getWinPt plus getTmpWinPt.
     * Adjustments are added the same way and have no tentative form.
     */
    public int getTmpWinPoint(final DispStage disp) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result += s.getWinPt() + s.getTmpWinPt();
            }
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > stage_id + 1) {
                    break;
                }
                if ((p.stage == stage_id + 1) && disp.isDispStage(stage_id)) {
                    result += p.win_pt;
                }
            }
            ++stage_id;
        }

        if (disp.isAll()) {
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > 0) {
                    break;
                }
                if (p.stage == 0) {
                    result += p.win_pt;
                }
            }
        }
        return result;
    }
    /**
     * Confirmed wins plus tentative wins per shown stage. The loss, draw and score variants below
     * follow the same pattern.
     */
    public int getTmpWinNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getWinNum() + s.getTmpWinNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Confirmed plus tentative losses over shown stages.
     */
    public int getTmpLoseNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getLoseNum() + s.getTmpLoseNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Confirmed plus tentative draws over shown stages.
     */
    public int getTmpDrawNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getDrawNum() + s.getTmpDrawNum();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Confirmed plus tentative points scored over shown stages.
     */
    public int getTmpScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getScore() + s.getTmpScore();
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Confirmed plus tentative points conceded over shown stages.
     */
    public int getTmpLostScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                result+=s.getLostScore() + s.getTmpLostScore();
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Counts games in shown stages where this team is home, leaving out only stopped ones.
     * getHomeGameNum also leaves out RESULT_INV. For example, three home games with results INV,
     * STOP and a win give 2 here and 1 there.
     */
    public int getAllHomeGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id) && (g.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts home games in shown stages whose result is neither RESULT_INV nor RESULT_STOP.
     */
    public int getHomeGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id) && (g.getResult() != Result.RESULT_INV) && (g.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getWinPt for each home game in shown stages. No adjustments are added, because
     * those are tagged by stage, not by home or away side.
     */
    public int getHomeWinPoint(final DispStage disp, final Conf conf) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if (g.getHomeTeam() == m_id) {
                        result+=g.getWinPt(this, conf);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts home games that Game.isWinner reports this team won.
     */
    public int getHomeWinNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id) && g.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts home games that Game.isLoser reports this team lost.
     */
    public int getHomeLoseNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id) && g.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * A draw is found by testing the result directly for RESULT_DRAW, because isWinner and isLoser
     * describe only one side.
     */
    public int getHomeDrawNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id) && (g.getResult() == Result.RESULT_DRAW)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Reads scores by side: at home, this team's points are the game's home score.
     * getHomeLostScore takes the away score, and the away getters below swap the two.
     */
    public int getHomeScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id)) {
                        result += g.getHomeScore();
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded at home are the away side's score.
     */
    public int getHomeLostScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getHomeTeam() == m_id)) {
                        result += g.getAwayScore();
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Away version of getAllHomeGameNum: counts games this team played away, excluding only
     * stopped ones.
     */
    public int getAllAwayGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id) && (g.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Away games in shown stages whose result is neither RESULT_INV nor RESULT_STOP.
     */
    public int getAwayGameNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id) && (g.getResult() != Result.RESULT_INV) && (g.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getWinPt over away games in shown stages, with no adjustments.
     */
    public int getAwayWinPoint(final DispStage disp, final Conf conf) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if (g.getAwayTeam() == m_id) {
                        result+=g.getWinPt(this, conf);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away games that Game.isWinner reports this team won.
     */
    public int getAwayWinNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id) && g.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away games that Game.isLoser reports this team lost.
     */
    public int getAwayLoseNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id) && g.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away games whose result is RESULT_DRAW.
     */
    public int getAwayDrawNum(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id) && (g.getResult() == Result.RESULT_DRAW)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * As the away side, this team's points are the game's away score.
     */
    public int getAwayScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id)) {
                        result += g.getAwayScore();
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded away are the home side's score.
     */
    public int getAwayLostScore(final DispStage disp) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getAwayTeam() == m_id)) {
                        result += g.getHomeScore();
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Adds Game.getWinPt for games in shown stages dated on or before date, with each game's date
     * resolved through kind. Adjustments for shown stages and, under isAll, the stage-0 entries
     * are added whatever the date. A cutoff earlier than every game therefore still returns the
     * sum of the adjustments.
     */
    public int getWinPoint(final DispStage disp, final TzKind kind, final GameDate date, final Conf conf) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    // compareTo <= 0 keeps games that fall on the cutoff date itself.
                    if (game_date.compareTo(date) <= 0) {
                        result+=g.getWinPt(this, conf);
                    }
                }
                // Placed inside the shown-stage check, so a stage's adjustments are added only
                // when that stage is shown. The same rule applies in getWinPoint(disp).
                for (final IncDecWinPt p : m_id_win_pt) {
                    if (p.stage > stage_id + 1) {
                        break;
                    }
                    if (p.stage == stage_id + 1) {
                        result += p.win_pt;
                    }
                }
            }
            ++stage_id;
        }

        if (disp.isAll()) {
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > 0) {
                    break;
                }
                if (p.stage == 0) {
                    result += p.win_pt;
                }
            }
        }
        return result;
    }
    /**
     * Counts wins among games in shown stages dated on or before date. No adjustments apply to
     * counts.
     */
    public int getWinNum(final DispStage disp, final TzKind kind, final GameDate date) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if ((game_date.compareTo(date) <= 0) && g.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses among games in shown stages dated on or before date.
     */
    public int getLoseNum(final DispStage disp, final TzKind kind, final GameDate date) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if ((game_date.compareTo(date) <= 0) && g.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Game.getScore(this) chooses this team's side of the score, so no home or away test is needed
     * here.
     */
    public int getScore(final DispStage disp, final TzKind kind, final GameDate date) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (game_date.compareTo(date) <= 0) {
                        result += g.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Game.getLostScore(this) gives the other side's score for each game on or before date.
     */
    public int getLostScore(final DispStage disp, final TzKind kind, final GameDate date) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (game_date.compareTo(date) <= 0) {
                        result += g.getLostScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * A game counts when its round compares at or before round, whatever its date. Adjustments are
     * added as in the date version.
     */
    public int getWinPoint(final DispStage disp, final Round round, final Conf conf) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if (g.getRound().compareTo(round) <= 0) {
                        result+=g.getWinPt(this, conf);
                    }
                }
                for (final IncDecWinPt p : m_id_win_pt) {
                    if (p.stage > stage_id + 1) {
                        break;
                    }
                    if (p.stage == stage_id + 1) {
                        result += p.win_pt;
                    }
                }
            }
            ++stage_id;
        }

        if (disp.isAll()) {
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > 0) {
                    break;
                }
                if (p.stage == 0) {
                    result += p.win_pt;
                }
            }
        }
        return result;
    }
    /**
     * Counts wins in shown stages among games whose round is at or before round.
     */
    public int getWinNum(final DispStage disp, final Round round) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getRound().compareTo(round) <= 0) && g.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses in shown stages among games whose round is at or before round.
     */
    public int getLoseNum(final DispStage disp, final Round round) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if ((g.getRound().compareTo(round) <= 0) && g.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points scored in games up to and including round, taken from this team's side.
     */
    public int getScore(final DispStage disp, final Round round) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if (g.getRound().compareTo(round) <= 0) {
                        result += g.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded in games up to and including round.
     */
    public int getLostScore(final DispStage disp, final Round round) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    if (g.getRound().compareTo(round) <= 0) {
                        result += g.getLostScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Uses a combined cutoff: a game counts if it is dated strictly before date, or on date with a
     * round at or before round. For example, with date D and round 3, any game on the day before D
     * counts, games on D count up to round 3, and games after D never count.
     */
    public int getWinPoint(final DispStage disp, final TzKind kind, final Round round, final GameDate date, final Conf conf) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    // Same-day games go through equals rather than compareTo, so the split relies
                    // on GameDate.equals and compareTo agreeing on equal dates.
                    if (    ((game_date.compareTo(date) <  0))
                         || ((game_date.equals(date)) && (g.getRound().compareTo(round) <= 0))) {
                        result += g.getWinPt(this, conf);
                    }
                }
                // Adjustments ignore the date and round cutoff; only the shown-stage test applies
                // to them.
                for (final IncDecWinPt p : m_id_win_pt) {
                    if (p.stage > stage_id + 1) {
                        break;
                    }
                    if (p.stage == stage_id + 1) {
                        result += p.win_pt;
                    }
                }
            }
            ++stage_id;
        }

        if (disp.isAll()) {
            for (final IncDecWinPt p : m_id_win_pt) {
                if (p.stage > 0) {
                    break;
                }
                if (p.stage == 0) {
                    result += p.win_pt;
                }
            }
        }
        return result;
    }
    /**
     * Counts wins under the same strictly-before-date, or same-date-and-round-at-most cutoff as
     * the combined getWinPoint.
     */
    public int getWinNum(final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (    ((game_date.compareTo(date) <  0))
                         || ((game_date.equals(date)) && (g.getRound().compareTo(round) <= 0))) {
                        if (g.isWinner(this)) {
                            ++result;
                        }
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses under the combined date and round cutoff.
     */
    public int getLoseNum(final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        int stage_id = 0;
        int result = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (    ((game_date.compareTo(date) <  0))
                         || ((game_date.equals(date)) && (g.getRound().compareTo(round) <= 0))) {
                        if (g.isLoser(this)) {
                            ++result;
                        }
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points scored under the combined date and round cutoff.
     */
    public int getScore(final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (    ((game_date.compareTo(date) <  0))
                         || ((game_date.equals(date)) && (g.getRound().compareTo(round) <= 0))) {
                        result += g.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded under the combined date and round cutoff.
     */
    public int getLostScore(final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        int result = 0;
        int stage_id = 0;
        for (final Stage s : m_stage) {
            if (disp.isDispStage(stage_id)) {
                for (final Game g : s.getGame()) {
                    final GameDate game_date = g.getDate(kind);
                    if (    ((game_date.compareTo(date) <  0))
                         || ((game_date.equals(date)) && (g.getRound().compareTo(round) <= 0))) {
                        result += g.getLostScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }


    /**
     * Counts every scheduled meeting with vs_team in shown stages, stopped ones included, matching
     * either home and away order. It scans each stage's games by position instead of using
     * Stage.getGame with the opponent id, so it sees every game in the stage. Returns 0 when
     * vs_team equals this team.
     */
    public int getWholeGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        final int stage_max = m_stage.size();

        int result = 0;
        for (int stage_id = 0; stage_id < stage_max; stage_id++) {
            if (disp.isDispStage(stage_id)) {
                // The per-stage overload, which returns the size of the stage's game list and not
                // a played count.
                final int game_max = getGameNum(stage_id);
                for (int i = 0; i < game_max; i++) {
                    final Game g = getGame(stage_id, i);
                    if ( ((g.getHomeTeam() == m_id) && (g.getAwayTeam() == vs_team.getId()))
                      || ((g.getHomeTeam() == vs_team.getId()) && (g.getAwayTeam() == m_id))) {
                        ++result;
                    }
                }
            }
        }

        return result;
    }
    /**
     * The opponent getters take at most one game per stage, from Stage.getGame with the opponent's
     * id. This matches setSchedule, which puts repeat meetings in different stages. Here stopped
     * meetings are left out. The game lookup runs for every stage, before the shown-stage test.
     */
    public int getAllGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getResult() != Result.RESULT_STOP) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings with vs_team in shown stages whose result is neither RESULT_INV nor
     * RESULT_STOP.
     */
    public int getGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if ((game.getResult() != Result.RESULT_INV) && (game.getResult() != Result.RESULT_STOP)) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getWinPt for each meeting with vs_team in shown stages. No adjustments are
     * included, because those are not tied to an opponent.
     */
    public int getWinPoint(final Team vs_team, final DispStage disp, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result += game.getWinPt(this, conf);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings with vs_team that Game.isWinner reports this team won.
     */
    public int getWinNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.isWinner(this)) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings with vs_team that Game.isLoser reports this team lost.
     */
    public int getLoseNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.isLoser(this)) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings with vs_team whose confirmed result is RESULT_DRAW.
     */
    public int getDrawNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getResult() == Result.RESULT_DRAW) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points this team scored against vs_team, taken through Game.getScore(this).
     */
    public int getScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points vs_team scored against this team, taken through Game.getLostScore(this).
     */
    public int getLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getLostScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds whatever Game.getDoubleScore reports for this team in each shown meeting with vs_team.
     */
    public int getDoubleScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getDoubleScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleLostScore for this team over the shown meetings with vs_team.
     */
    public int getDoubleLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getDoubleLostScore(this);
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * A meeting counts when either its confirmed result or its tentative result is something other
     * than INV or STOP. For example, confirmed INV with a tentative win counts 1, confirmed INV
     * with tentative STOP counts 0, and a confirmed loss counts 1 whatever its tentative value is.
     */
    public int getTmpGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (    ((game.getResult() != Result.RESULT_INV) && (game.getResult() != Result.RESULT_STOP))
                    || ((game.getTmpResult() != Result.RESULT_INV) && (game.getTmpResult() != Result.RESULT_STOP))) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Per-meeting tentative points come from Game.getTmpWinPt. How confirmed and tentative results
     * are combined is decided inside Game.
     */
    public int getTmpWinPoint(final Team vs_team, final DispStage disp, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getTmpWinPt(this, conf);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings that Game.isTmpWinner reports for this team.
     */
    public int getTmpWinNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.isTmpWinner(this)) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts meetings that Game.isTmpLoser reports for this team.
     */
    public int getTmpLoseNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.isTmpLoser(this)) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * A confirmed draw counts. A tentative draw counts only while the confirmed result is still
     * INV, so it never overrides a confirmed win or loss. For example, confirmed INV with
     * tentative DRAW counts 1, and a confirmed win with tentative DRAW counts 0.
     */
    public int getTmpDrawNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (    (game.getResult() == Result.RESULT_DRAW)
                    || ((game.getResult() == Result.RESULT_INV) && (game.getTmpResult() == Result.RESULT_DRAW))) {
                    ++result;
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getTmpScore for this team over shown meetings with vs_team.
     */
    public int getTmpScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getTmpScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getTmpLostScore for this team over shown meetings with vs_team.
     */
    public int getTmpLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getTmpLostScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getTmpDoubleScore for this team over shown meetings with vs_team.
     */
    public int getTmpDoubleScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getTmpDoubleScore(this);
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getTmpDoubleLostScore for this team over shown meetings with vs_team.
     */
    public int getTmpDoubleLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                result+= game.getTmpDoubleLostScore(this);
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Only meetings where this team is the away side add to the total, using its tentative score
     * from Game.getTmpScore.
     */
    public int getTmpAwayScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    result += game.getTmpScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * A shown meeting with vs_team counts only when this team is the home side, and stopped
     * meetings are left out.
     */
    public int getAllHomeGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    if (game.getResult() != Result.RESULT_STOP) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Home meetings with vs_team whose result is neither RESULT_INV nor RESULT_STOP.
     */
    public int getHomeGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    if ((game.getResult() != Result.RESULT_INV) && (game.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getWinPt for home meetings with vs_team.
     */
    public int getHomeWinPoint(final Team vs_team, final DispStage disp, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    result += game.getWinPt(this, conf);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts home meetings with vs_team that this team won.
     */
    public int getHomeWinNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    if (game.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts home meetings with vs_team that this team lost.
     */
    public int getHomeLoseNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    if (game.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Counts home meetings with vs_team that ended in RESULT_DRAW.
     */
    public int getHomeDrawNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    if (game.getResult() == Result.RESULT_DRAW) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Uses Game.getScore(this) to pick this team's side. The all-opponent getHomeScore instead
     * reads getHomeScore directly.
     */
    public int getHomeScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    result+= game.getScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Uses Game.getLostScore(this) for home meetings with vs_team.
     */
    public int getHomeLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getHomeTeam() == m_id) {
                    result+= game.getLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Away version of getAllHomeGameNum for one opponent; stopped meetings are excluded.
     */
    public int getAllAwayGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    if (game.getResult() != Result.RESULT_STOP) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Away meetings with vs_team whose result is neither RESULT_INV nor RESULT_STOP.
     */
    public int getAwayGameNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    if ((game.getResult() != Result.RESULT_INV) && (game.getResult() != Result.RESULT_STOP)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getWinPt for away meetings with vs_team.
     */
    public int getAwayWinPoint(final Team vs_team, final DispStage disp, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    result += game.getWinPt(this, conf);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away meetings with vs_team that this team won.
     */
    public int getAwayWinNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    if (game.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away meetings with vs_team that this team lost.
     */
    public int getAwayLoseNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    if (game.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts away meetings with vs_team that ended in RESULT_DRAW.
     */
    public int getAwayDrawNum(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    if (game.getResult() == Result.RESULT_DRAW) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * This team's score from away meetings with vs_team, through Game.getScore(this).
     */
    public int getAwayScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    result+= game.getScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded in away meetings with vs_team, through Game.getLostScore(this).
     */
    public int getAwayLostScore(final Team vs_team, final DispStage disp) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getAwayTeam() == m_id) {
                    result+= game.getLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Adds only Game.getWinPt for meetings with vs_team dated on or before date. No
     * opponent-restricted total adds adjustments.
     */
    public int getWinPoint(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    result+= game.getWinPt(this, conf);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts wins against vs_team dated on or before date.
     */
    public int getWinNum(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    if (game.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses against vs_team dated on or before date.
     */
    public int getLoseNum(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    if (game.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Points scored against vs_team on or before date.
     */
    public int getScore(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    result+= game.getScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded to vs_team on or before date.
     */
    public int getLostScore(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    result+= game.getLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleScore for meetings with vs_team on or before date.
     */
    public int getDoubleScore(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    result+= game.getDoubleScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleLostScore for meetings with vs_team on or before date.
     */
    public int getDoubleLostScore(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    result+= game.getDoubleLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds this team's score only from meetings with vs_team that it played away, dated on or
     * before date.
     */
    public int getAwayScore(final Team vs_team, final DispStage disp, final TzKind kind, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                final GameDate game_date = game.getDate(kind);
                if (game_date.compareTo(date) <= 0) {
                    if (game.getAwayTeam() == m_id) {
                        result+= game.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Adds Game.getWinPt for meetings with vs_team whose round is at or before round, whatever
     * their date.
     */
    public int getWinPoint(final Team vs_team, final DispStage disp, final Round round, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    result+= game.getWinPt(this, conf);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts wins against vs_team up to and including round.
     */
    public int getWinNum(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    if (game.isWinner(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses against vs_team up to and including round.
     */
    public int getLoseNum(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    if (game.isLoser(this)) {
                        ++result;
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points scored against vs_team up to and including round.
     */
    public int getScore(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    result+= game.getScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded to vs_team up to and including round.
     */
    public int getLostScore(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    result+= game.getLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleScore for meetings with vs_team up to round.
     */
    public int getDoubleScore(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    result+= game.getDoubleScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleLostScore for meetings with vs_team up to round.
     */
    public int getDoubleLostScore(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    result+= game.getDoubleLostScore(this);
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds this team's score from away meetings with vs_team up to round.
     */
    public int getAwayScore(final Team vs_team, final DispStage disp, final Round round) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (disp.isDispStage(stage_id) && (game != null)) {
                if (game.getRound().compareTo(round) <= 0) {
                    if (game.getAwayTeam() == m_id) {
                        result+= game.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Uses the combined cutoff: before date, or on date with a round at or before round. Here the
     * null check comes first and the game's date is read before the shown-stage test, unlike the
     * other opponent getters. The meetings counted are still those passing all three tests.
     */
    public int getWinPoint(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date, final Conf conf) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        result+= game.getWinPt(this, conf);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts wins against vs_team under the combined date and round cutoff.
     */
    public int getWinNum(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        if (game.isWinner(this)) {
                            ++result;
                        }
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Counts losses against vs_team under the combined date and round cutoff.
     */
    public int getLoseNum(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        if (game.isLoser(this)) {
                            ++result;
                        }
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points scored against vs_team under the combined date and round cutoff.
     */
    public int getScore(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        result+= game.getScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Points conceded to vs_team under the combined date and round cutoff.
     */
    public int getLostScore(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        result+= game.getLostScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleScore under the combined date and round cutoff.
     */
    public int getDoubleScore(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        result+= game.getDoubleScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds Game.getDoubleLostScore under the combined date and round cutoff.
     */
    public int getDoubleLostScore(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        result+= game.getDoubleLostScore(this);
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }
    /**
     * Adds this team's score from away meetings with vs_team under the combined date and round
     * cutoff.
     */
    public int getAwayScore(final Team vs_team, final DispStage disp, final TzKind kind, final Round round, final GameDate date) {
        if (equals(vs_team)) {
            return 0;
        }
        int result = 0;

        int stage_id = 0;
        for (final Stage s : m_stage) {
            final Game game = s.getGame(vs_team.getId());
            if (game != null) {
                final GameDate game_date = game.getDate(kind);
                if (disp.isDispStage(stage_id)) {
                    if (    (game_date.compareTo(date) <  0)
                         || (game_date.equals(date) && (game.getRound().compareTo(round) <= 0))) {
                        if (game.getAwayTeam() == m_id) {
                            result+= game.getScore(this);
                        }
                    }
                }
            }
            ++stage_id;
        }
        return result;
    }

    /**
     * Returns the size of one stage's game list, stopped games included. An index at or past the
     * stage count returns 0, so an index valid for another team with more stages still gives a
     * result. A negative index reaches ArrayList.get and throws.
     */
    public int getGameNum(final int stage_id) {
        if (stage_id >= m_stage.size()) {
            return 0;
        }
        return m_stage.get(stage_id).getGame().size();
    }
    /**
     * Has no range guard, unlike getGameNum(stage_id). The index must be below getMaxVsNum, or
     * ArrayList.get throws IndexOutOfBoundsException.
     */
    public int getStopGameNum(final int stage_id) {
        return m_stage.get(stage_id).getStopNum();
    }
    /**
     * Counts non-stopped games in this team's stage that have vs_team on either side. There is no
     * range guard on stage_id.
     */
    public int getGameNum(final Team vs_team, final int stage_id) {
        int result = 0;
        for (final Game g : m_stage.get(stage_id).getGame()) {
            if (    (g.getHomeTeam() == vs_team.getId() || g.getAwayTeam() == vs_team.getId())
                && (g.getResult() != Result.RESULT_STOP)) {
                ++result;
            }
        }
        return result;
    }
    /**
     * Indexes straight into one stage's game list; both indexes must be in range.
     */
    public Game getGame(final int stage_id, final int num) {
        return m_stage.get(stage_id).getGame().get(num);
    }
    /**
     * Returns the first non-stopped game in the stage that involves vs_team, or null if the stage
     * index is past the end or nothing matches. Stopped meetings are skipped, so a later live
     * meeting in the same stage can still be returned.
     */
    public Game getGame(final Team vs_team, final int stage_id) {
        if (stage_id >= m_stage.size()) {
            return null;
        }
        for (final Game g : m_stage.get(stage_id).getGame()) {
            if (g.getResult() != Result.RESULT_STOP) {
                if (g.getHomeTeam() == vs_team.getId() || g.getAwayTeam() == vs_team.getId()) {
                    return g;
                }
            }
        }
        return null;
    }
    /**
     * Returns the list itself, not a copy. Changes made through it show up in every win-point
     * total and in save.
     */
    public ArrayList<IncDecWinPt> getIncDecWinPt() {
        return m_id_win_pt;
    }
    /**
     * Builds a new list holding the same entry objects, filtered the way the win-point totals
     * filter them: stage 0 only when isAll is true, stage n when index n - 1 is shown. For
     * example, with only index 1 shown and isAll false, entries tagged 0, 2 and 3 give just the
     * one tagged 2.
     */
    public ArrayList<IncDecWinPt> getIncDecWinPt(final DispStage disp) {
        ArrayList<IncDecWinPt> list = new ArrayList<IncDecWinPt>();
        for (final IncDecWinPt wp : m_id_win_pt) {
            if (wp.stage == 0 && disp.isAll()) {
                list.add(wp);
            } else if (wp.stage > 0 && disp.isDispStage(wp.stage - 1)) {
                list.add(wp);
            }
        }
        return list;
    }
}
