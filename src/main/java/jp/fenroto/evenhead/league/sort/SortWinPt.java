/*
 * Ranks teams by the stage-specific win-point total that each Team reports, using games played
 * only to break ties when picking an extreme team. compareTmp and the games-behind figure work
 * directly on point differences. Both draw checks always answer false under this rule.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;
import java.util.Iterator;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

/**
 * 勝ち点ソート条件
 */
public class SortWinPt implements Sort {
    @Override
    public void accept(SortVisitor visitor){
        visitor.visit(this);
    }

    @Override
    public String getName() {
        return "勝ち点";
    }

    @Override
    public boolean equals(final Object a_obj) {
        return a_obj instanceof SortWinPt;
    }

    /**
     * Returns null for an empty list. Otherwise the highest point total wins, and on equal points
     * the team with fewer games played is taken, so 12 points in 8 games beats 12 in 10. A full
     * tie keeps the earlier team.
     */
    @Override
    public Team getTmpMax(final DispStage a_stage, final ArrayList<Team> a_list) {
        if( a_list.isEmpty() ) {
            return null;
        }
        Iterator<Team> it = a_list.iterator();
        Team ret = (Team) it.next();
        while( it.hasNext() ) {
            final Team val = (Team) it.next();
            if( ret.getTmpWinPoint(a_stage) < val.getTmpWinPoint(a_stage) || (
                    ret.getTmpWinPoint(a_stage) == val.getTmpWinPoint(a_stage)
                    && ret.getTmpGameNum(a_stage) > val.getTmpGameNum(a_stage) ) ) {
                ret = val;
            }
        }
        return ret;
    }

    /**
     * Lowest point total wins. On equal points the team with more games played is taken, the
     * reverse of getTmpMax, and a full tie keeps the earlier team.
     */
    @Override
    public Team getTmpMin(final DispStage a_stage, final ArrayList<Team> a_list) {
        if( a_list.isEmpty() ) {
            return null;
        }
        Iterator<Team> it = a_list.iterator();
        Team ret = (Team) it.next();
        while( it.hasNext() ) {
            final Team val = (Team) it.next();
            if( ret.getTmpWinPoint(a_stage) > val.getTmpWinPoint(a_stage) || (
                    ret.getTmpWinPoint(a_stage) == val.getTmpWinPoint(a_stage)
                    && ret.getTmpGameNum(a_stage) < val.getTmpGameNum(a_stage) ) ) {
                ret = val;
            }
        }
        return ret;
    }

    /**
     * Returns the raw point difference, not just its sign: 15 home points against 9 away gives 6.
     */
    @Override
    public int compareTmp(final DispStage a_stage,
                          final LeagueData a_league_data,
                          final Game a_game) {
        final Team home = a_league_data.getTeam(a_game.getHomeTeam());
        final Team away = a_league_data.getTeam(a_game.getAwayTeam());
        return home.getTmpWinPoint(a_stage)
                - away.getTmpWinPoint(a_stage);
    }

    @Override
    public int getTmpGamesBehind(final DispStage a_stage,
                                 final Team a_leader,
                                 final Team a_team,
                                 final Conf a_conf) {
        // The point gap is divided by a_conf.getWinReg() with integer division, truncating toward
        // zero: a gap of 7 with getWinReg() of 3 gives 2.
        return (int) (a_leader.getTmpWinPoint(a_stage) - a_team.getTmpWinPoint(a_stage)) / a_conf.getWinReg();
    }

    @Override
    public boolean canComputePossibility() {
        return true;
    }

    @Override
    public boolean isTargetRank() {
        return false;
    }

    /**
     * Neither draw check applies under this rule, so both return false regardless of the
     * standings.
     */
    @Override
    public boolean isTmpDrawForClinchNumber(final DispStage a_stage,
                                        final Team a_team,
                                        final LeagueData a_league_data, final Game a_game) {
        return false;
    }

    @Override
    public boolean isTmpDrawForEliminationNumber(final DispStage a_stage,
                                             final Team a_team,
                                             final LeagueData a_league_data, final Game a_game) {
        return false;
    }
}
