/*
 * Ranks teams by winning percentage, computed from the stage-specific win and loss counts as wins
 * divided by wins plus losses, with 0.0 for a team that has neither. Each method repeats that
 * calculation. getTmpMax and getTmpMin scan a list for the extreme team, compareTmp orders the two
 * sides of a game, and the two draw checks compare one team against both sides of a game. Games
 * behind are taken from the difference of win-minus-loss margins rather than from the percentage.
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
 * 勝率ソート条件
 */
public class SortWinPercent implements Sort {
    /**
     * Double dispatch: the visitor's overload for this percentage rule is selected from the static
     * type of this.
     */
    @Override
    public void accept(SortVisitor visitor){
        visitor.visit(this);
    }

    @Override
    public String getName() {
        return "勝率";
    }

    /**
     * Any two instances are equal because the class holds no state, so equality only identifies
     * the kind of rule.
     */
    @Override
    public boolean equals(final Object a_obj) {
        return a_obj instanceof SortWinPercent;
    }

    /**
     * Returns null for an empty list. Otherwise the first team is the running best and is replaced
     * only by a strictly better one, so among teams tied on both percentage and wins the earliest
     * in the list is returned.
     */
    @Override
    public Team getTmpMax(final DispStage a_stage, final ArrayList<Team> a_list) {
        if( a_list.isEmpty() ) {
            return null;
        }
        Iterator<Team> it = a_list.iterator();
        Team ret = (Team) it.next();
        int ret_win = ret.getTmpWinNum(a_stage);
        int ret_game = ret_win + ret.getTmpLoseNum(a_stage);
        double ret_win_pct;
        // A team with no decided games gets 0.0 instead of a division by zero, so it ranks with
        // winless teams; 0-0 and 0-5 both score 0.0.
        if( ret_game > 0 ) {
            ret_win_pct = (double) ret_win / (double) ret_game;
        } else {
            ret_win_pct = 0.0D;
        }
        while( it.hasNext() ) {
            final Team val = (Team) it.next();
            final int val_win = val.getTmpWinNum(a_stage);
            final int val_game = val_win + val.getTmpLoseNum(a_stage);
            double val_win_pct;
            if( val_game > 0 ) {
                val_win_pct = (double) val_win / (double) val_game;
            } else {
                val_win_pct = 0.0D;
            }
            // Higher percentage wins. On an exact tie the team with more wins is taken, so 6-2
            // (0.75) replaces 3-1 (0.75).
            if( ret_win_pct < val_win_pct
                    || ( ret_win_pct == val_win_pct && ret_win < val_win ) ) {
                ret = val;
                ret_win = val_win;
                ret_win_pct = val_win_pct;
            }
        }
        return ret;
    }

    /**
     * Mirror of getTmpMax: returns the lowest percentage, with ties going to fewer wins, the
     * earliest team kept on a full tie, and null for an empty list.
     */
    @Override
    public Team getTmpMin(final DispStage a_stage, final ArrayList<Team> a_list) {
        if( a_list.isEmpty() ) {
            return null;
        }
        Iterator<Team> it = a_list.iterator();
        Team ret = (Team) it.next();
        int ret_win = ret.getTmpWinNum(a_stage);
        int ret_game = ret_win + ret.getTmpLoseNum(a_stage);
        double ret_win_pct;
        if( ret_game > 0 ) {
            ret_win_pct = (double) ret_win / (double) ret_game;
        } else {
            ret_win_pct = 0.0D;
        }
        while( it.hasNext() ) {
            final Team val = (Team) it.next();
            final int val_win = val.getTmpWinNum(a_stage);
            final int val_game = val_win + val.getTmpLoseNum(a_stage);
            double val_win_pct;
            if( val_game > 0 ) {
                val_win_pct = (double) val_win / (double) val_game;
            } else {
                val_win_pct = 0.0D;
            }
            // On an exact tie the team with fewer wins is taken, so 3-1 replaces 6-2 although both
            // are 0.75.
            if( ret_win_pct > val_win_pct
                    || ( ret_win_pct == val_win_pct && ret_win > val_win ) ) {
                ret = val;
                ret_win = val_win;
                ret_win_pct = val_win_pct;
            }
        }
        return ret;
    }

    /**
     * Only the sign is reported: 1 when the home team's percentage is higher, -1 when it is lower
     * and 0 when equal, whatever the size of the gap.
     */
    @Override
    public int compareTmp(final DispStage a_stage,
                          final LeagueData a_league_data,
                          final Game a_game) {
        final Team home = a_league_data.getTeam(a_game.getHomeTeam());
        final int home_win = home.getTmpWinNum(a_stage);
        final int home_game = home_win + home.getTmpLoseNum(a_stage);
        double home_win_pct = 0.0D;
        if( home_game > 0 ) {
            home_win_pct = (double) home_win / (double) home_game;
        }
        final Team away = a_league_data.getTeam(a_game.getAwayTeam());
        final int away_win = away.getTmpWinNum(a_stage);
        final int away_game = away_win + away.getTmpLoseNum(a_stage);
        double away_win_pct = 0.0D;
        if( away_game > 0) {
            away_win_pct = (double) away_win / (double) away_game;
        }
        if( home_win_pct > away_win_pct ) {
            return 1;
        } else if( home_win_pct < away_win_pct ) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * a_conf is not used; the result depends only on the two teams' win and loss counts.
     */
    @Override
    public int getTmpGamesBehind(final DispStage a_stage,
                                 final Team a_leader,
                                 final Team a_team,
                                 final Conf a_conf) {
        final int leader_win = a_leader.getTmpWinNum(a_stage);
        final int leader_lose = a_leader.getTmpLoseNum(a_stage);
        final int team_win = a_team.getTmpWinNum(a_stage);
        final int team_lose = a_team.getTmpLoseNum(a_stage);
        // Half the difference of the win-minus-loss margins, truncated toward zero by integer
        // division. A 10-5 leader (margin 5) and a 7-7 team (margin 0) give 5 / 2 = 2. A team
        // ahead of a_leader yields a negative value.
        return (int) ((leader_win - leader_lose) - (team_win - team_lose)) / 2;
    }

    /**
     * Possibility figures can be computed under this rule, while isTargetRank below reports false.
     */
    @Override
    public boolean canComputePossibility() {
        return true;
    }

    @Override
    public boolean isTargetRank() {
        return false;
    }

    /**
     * True when a_team's percentage is at most both the home and the away percentage of a_game;
     * being level with either side still counts. All three percentages use 0.0 when no games are
     * decided.
     */
    @Override
    public boolean isTmpDrawForClinchNumber(final DispStage a_stage,
                                        final Team a_team,
                                        final LeagueData a_league_data,
                                        final Game a_game) {
        final int team_win = a_team.getTmpWinNum(a_stage);
        final int team_game = team_win + a_team.getTmpLoseNum(a_stage);
        double team_win_pct = 0.0D;
        if( team_game > 0 ) {
            team_win_pct = (double) team_win / (double) team_game;
        }
        final Team home = a_league_data.getTeam(a_game.getHomeTeam());
        final int home_win = home.getTmpWinNum(a_stage);
        final int home_game = home_win + home.getTmpLoseNum(a_stage);
        double home_win_pct = 0.0D;
        if( home_game > 0 ) {
            home_win_pct = (double) home_win / (double) home_game;
        }
        final Team away = a_league_data.getTeam(a_game.getAwayTeam());
        final int away_win = away.getTmpWinNum(a_stage);
        final int away_game = away_win + away.getTmpLoseNum(a_stage);
        double away_win_pct = 0.0D;
        if( away_game > 0) {
            away_win_pct = (double) away_win / (double) away_game;
        }
        return team_win_pct <= home_win_pct && team_win_pct <= away_win_pct;
    }

    /**
     * Opposite test: true when a_team's percentage is at least both sides' percentage, ties
     * included. A 0-3 team facing two 0-0 teams satisfies both this and the clinch check, since
     * all three are 0.0.
     */
    @Override
    public boolean isTmpDrawForEliminationNumber(final DispStage a_stage,
                                             final Team a_team,
                                             final LeagueData a_league_data,
                                             final Game a_game) {
        final int team_win = a_team.getTmpWinNum(a_stage);
        final int team_game = team_win + a_team.getTmpLoseNum(a_stage);
        double team_win_pct = 0.0D;
        if( team_game > 0 ) {
            team_win_pct = (double) team_win / (double) team_game;
        }
        final Team home = a_league_data.getTeam(a_game.getHomeTeam());
        final int home_win = home.getTmpWinNum(a_stage);
        final int home_game = home_win + home.getTmpLoseNum(a_stage);
        double home_win_pct = 0.0D;
        if( home_game > 0 ) {
            home_win_pct = (double) home_win / (double) home_game;
        }
        final Team away = a_league_data.getTeam(a_game.getAwayTeam());
        final int away_win = away.getTmpWinNum(a_stage);
        final int away_game = away_win + away.getTmpLoseNum(a_stage);
        double away_win_pct = 0.0D;
        if( away_game > 0) {
            away_win_pct = (double) away_win / (double) away_game;
        }
        return team_win_pct >= home_win_pct && team_win_pct >= away_win_pct;
    }
}
