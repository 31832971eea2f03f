/*
 * Works out the worst final rank one chosen team can still end up with, for each of several
 * sorting rules, by visiting that rule's visitor method. Callers set the chosen team, add every
 * team to be ranked with addTeam and, for the head-to-head rules, the opponents with
 * addTargetTeam, then pass this visitor to a rule. Each visit builds one value per ranked team, in
 * the same order as m_rec. The chosen team keeps its current record, or the worst value where
 * lower is better, while every other team is given its best possible outcome. The chosen team's
 * rank is then counted against those values, and teams that end equal to it are flagged in m_rec.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Team;

/**
 * Computes the lowest rank my team can still reach: its remaining games are
 * counted as losses, and those of the other teams as wins.
 */
class RankingMinVisitor implements SortVisitor {

    /**
     * Opponents whose head-to-head games the Target rules add up; this list is separate from m_rec
     * and is emptied only by clearTarget, so it survives clear().
     */
    private final ArrayList<Team> m_target_team = new ArrayList<>();
    /**
     * Teams being ranked, in the order addTeam received them; index i here matches index i of
     * every temporary value list built in the visit methods, and each entry's is_tie flag is set
     * there.
     */
    private final ArrayList<RankMinMaxInfo> m_rec = new ArrayList<>();

    /**
     * Matched against m_rec entries with ==, so it must be the very same Team object that was
     * passed to addTeam.
     */
    private Team m_my_team;
    /**
     * Written only by the visit methods; before any visit it holds the int default of 0.
     */
    private int m_rank;
    private final Conf m_conf;
    private final DispStage m_stage;

    /**
     * The stage is passed to every Team getter to choose which records are read, and the
     * configuration supplies the most win points one game can give.
     */
    RankingMinVisitor(DispStage a_stage, Conf a_conf) {
        m_stage = a_stage;
        m_conf = a_conf;
    }

    void setMyTeam(Team a_myTeam) {
        m_my_team = a_myTeam;
    }

    /**
     * Removes only the ranked teams and their tie flags; target teams stay until clearTarget is
     * called.
     */
    public void clear() {
        m_rec.clear();
    }

    void clearTarget() {
        m_target_team.clear();
    }

    void addTeam(Team a_team) {
        m_rec.add(new RankMinMaxInfo(a_team, 0));
    }

    void addTargetTeam(Team a_team) {
        m_target_team.add(a_team);
    }

    /**
     * Result of the most recent visit only; each visit overwrites it.
     */
    public int getRank() {
        return m_rank;
    }

    public int getTeamNum() {
        return m_rec.size();
    }

    int getTargetTeamNum() {
        return m_target_team.size();
    }

    /**
     * Index follows the order in which addTeam was called.
     */
    public Team getTeam(int a_num) {
        return m_rec.get(a_num).team;
    }

    /**
     * Reports whether a visit found this team level with my team; no method in this class sets the
     * flag back to false.
     */
    boolean isTie(int a_num) {
        return m_rec.get(a_num).is_tie;
    }

    /**
     * Win-point rule: my team is frozen at its current points, and every other team is assumed to
     * take the maximum points from each game it has left.
     */
    @Override
    public void visit(SortWinPt a_rule) {
        ArrayList<Integer> temp_pt = new ArrayList<>();
        int team_num = m_rec.size();
        // Stays -1 if my team was never added with addTeam, and then temp_pt.get(num) throws
        // IndexOutOfBoundsException, so my team must be among the ranked teams.
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            if (tmp == m_my_team) {
                temp_pt.add(tmp.getWinPoint(m_stage));
                num = i;
            } else {
                int rem_game = tmp.getAllGameNum(m_stage) - tmp.getGameNum(m_stage);
                // For example, if getMaxWinPt returned 3, a rival on 27 points with 2 games left
                // is counted as 27 + 2 * 3 = 33.
                temp_pt.add(tmp.getWinPoint(m_stage) + rem_game * m_conf.getMaxWinPt());
            }
        }

        // Rank starts at 1 and goes up by one for each other team strictly ahead of my team or
        // level with it; a level team counts as ahead because this is the worst case. For example,
        // my team on 30 against rivals counted at 33, 30 and 25 gives rank 3, and the rival on 30
        // is flagged as a tie.
        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_pt.get(num) < temp_pt.get(i)) {
                m_rank += 1;
            } else if (temp_pt.get(num).intValue() == temp_pt.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Win-count rule: my team keeps its present wins, and every other team has all its remaining
     * games added as wins; the ranking is counted as in the win-point rule.
     */
    @Override
    public void visit(SortWin a_rule) {
        ArrayList<Integer> temp_win = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            if (tmp == m_my_team) {
                temp_win.add(tmp.getWinNum(m_stage));
                num = i;
            } else {
                int rem_game = tmp.getAllGameNum(m_stage) - tmp.getGameNum(m_stage);
                temp_win.add(tmp.getWinNum(m_stage) + rem_game);
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_win.get(num) < temp_win.get(i)) {
                m_rank += 1;
            } else if (temp_win.get(num).intValue() == temp_win.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Win-rate rule: my team's remaining games become losses and every other team's become wins
     * before each rate is taken.
     */
    @Override
    public void visit(SortWinPercent a_rule) {
        ArrayList<Double> temp_percent = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;

            int win = tmp.getWinNum(m_stage);
            int lose = tmp.getLoseNum(m_stage);
            if (tmp == m_my_team) {
                num = i;
                // For example, my team at 6 wins and 4 losses with 2 games left becomes 6 / 12 =
                // 0.5, while a rival at 5 wins and 5 losses with 2 left becomes 7 / 12, about
                // 0.583, and so ranks ahead.
                lose += (tmp.getAllGameNum(m_stage) - tmp.getGameNum(m_stage));
            } else {
                win += (tmp.getAllGameNum(m_stage) - tmp.getGameNum(m_stage));
            }

            int game_num = win + lose;
            // A team with no wins and no losses gets a rate of 0.0, which avoids dividing by zero.
            if (game_num == 0) {
                temp_percent.add(0.0);
            } else {
                temp_percent.add(((double) win) / game_num);
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_percent.get(num) < temp_percent.get(i)) {
                m_rank += 1;
            } else if (temp_percent.get(num).doubleValue() == temp_percent.get(i).doubleValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Score-difference rule: my team's final difference can't be known, so its current difference
     * is used, and any rival with a game left is treated as able to finish above it.
     */
    @Override
    public void visit(SortDiffScore a_rule) {
        ArrayList<Integer> temp_dscore = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            if (tmp == m_my_team) {
                temp_dscore.add(tmp.getScore(m_stage) - tmp.getLostScore(m_stage));
                num = i;
            } else {
                if (tmp.getAllGameNum(m_stage) > tmp.getGameNum(m_stage)) {
                    // Integer.MAX_VALUE makes an unfinished rival rank strictly ahead of my team,
                    // unless my team's own difference also equals Integer.MAX_VALUE. Rivals that
                    // have finished keep their real difference.
                    temp_dscore.add(Integer.MAX_VALUE);
                } else {
                    temp_dscore.add(tmp.getScore(m_stage) - tmp.getLostScore(m_stage));
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_dscore.get(num) < temp_dscore.get(i)) {
                m_rank += 1;
            } else if (temp_dscore.get(num).intValue() == temp_dscore.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Scored-points rule, using the same approach as the score-difference rule: my team's current
     * total against the maximum for any rival that still has games left.
     */
    @Override
    public void visit(SortScore a_rule) {
        ArrayList<Integer> temp_score = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            if (tmp == m_my_team) {
                temp_score.add(tmp.getScore(m_stage));
                num = i;
            } else {
                if (tmp.getAllGameNum(m_stage) > tmp.getGameNum(m_stage)) {
                    temp_score.add(Integer.MAX_VALUE);
                } else {
                    temp_score.add(tmp.getScore(m_stage));
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_score.get(num) < temp_score.get(i)) {
                m_rank += 1;
            } else if (temp_score.get(num).intValue() == temp_score.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Points-conceded rule, where fewer is better, so the worst case is turned around: my team
     * gets the worst value whenever it still has games left, and rivals keep their current totals.
     */
    @Override
    public void visit(SortLostScore a_rule) {
        ArrayList<Integer> temp_lscore = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            if (tmp == m_my_team) {
                if (tmp.getAllGameNum(m_stage) > tmp.getGameNum(m_stage)) {
                    // Integer.MAX_VALUE puts my team behind every rival that has conceded less,
                    // and level with any rival whose total is also Integer.MAX_VALUE.
                    temp_lscore.add(Integer.MAX_VALUE);
                } else {
                    temp_lscore.add(tmp.getLostScore(m_stage));
                }
                num = i;
            } else {
                temp_lscore.add(tmp.getLostScore(m_stage));
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            // The test is reversed here, because a rival that has conceded fewer points than my
            // team ranks ahead of it.
            if (temp_lscore.get(num) > temp_lscore.get(i)) {
                m_rank += 1;
            } else if (temp_lscore.get(num).intValue() == temp_lscore.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head win-point rule: each team's points are added up only over games against the
     * target teams, skipping itself, but the rank is still counted over every team in m_rec.
     */
    @Override
    public void visit(SortTargetWinPt a_rule) {
        ArrayList<Integer> temp_pt = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int score = 0;
            if (tmp == m_my_team) {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    // My team gets only the points it has already earned against each target, so
                    // its unplayed games against them give it nothing.
                    score += tmp.getWinPoint(team, m_stage, m_conf);
                }
                num = i;
            } else {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    // A rival gets its earned points plus the maximum points for each game it has
                    // left against that target.
                    score += tmp.getWinPoint(team, m_stage, m_conf) +
                             (tmp.getAllGameNum(team, m_stage) - tmp.getGameNum(team, m_stage)) *
                                 m_conf.getMaxWinPt();
                }
            }
            temp_pt.add(score);
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_pt.get(num) < temp_pt.get(i)) {
                m_rank += 1;
            } else if (temp_pt.get(num).intValue() == temp_pt.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head win-count rule: the same as the head-to-head win-point rule, but counting wins,
     * with each unplayed game against a target added as a win for rivals only.
     */
    @Override
    public void visit(SortTargetWin a_rule) {
        ArrayList<Integer> temp_win = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int score = 0;
            if (tmp == m_my_team) {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    score += tmp.getWinNum(team, m_stage);
                }
                num = i;
            } else {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    score += tmp.getWinNum(team, m_stage) +
                             (tmp.getAllGameNum(team, m_stage) - tmp.getGameNum(team, m_stage));
                }
            }
            temp_win.add(score);
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_win.get(num) < temp_win.get(i)) {
                m_rank += 1;
            } else if (temp_win.get(num).intValue() == temp_win.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head win-rate rule: wins and losses are added up over the target opponents, and
     * unplayed games against them become losses for my team and wins for rivals.
     */
    @Override
    public void visit(SortTargetWinPercent a_rule) {
        ArrayList<Double> temp_percent = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int win = 0;
            int lose = 0;
            if (tmp == m_my_team) {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    int tmp_win = tmp.getWinNum(team, m_stage);
                    win += tmp_win;
                    int tmp_lose = tmp.getLoseNum(team, m_stage);
                    // Adds my team's recorded losses against this target plus its unplayed games
                    // against it, which are counted as losses.
                    lose += (tmp_lose + tmp.getAllGameNum(team, m_stage) - tmp.getGameNum(team, m_stage));
                }
                num = i;
            } else {
                for (Team team : m_target_team) {
                    if (tmp == team) continue;
                    int tmp_win = tmp.getWinNum(team, m_stage);
                    win += (tmp_win + tmp.getAllGameNum(team, m_stage) - tmp.getGameNum(team, m_stage));
                    int tmp_lose = tmp.getLoseNum(team, m_stage);
                    lose += tmp_lose;
                }
            }

            int game_num = win + lose;
            // With no games against any target, the rate is 0.0, as in the overall win-rate rule.
            if (game_num == 0) {
                temp_percent.add(0.0);
            } else {
                temp_percent.add(((double) win) / game_num);
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_percent.get(num) < temp_percent.get(i)) {
                m_rank += 1;
            } else if (temp_percent.get(num).doubleValue() == temp_percent.get(i).doubleValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head score-difference rule: each team's difference and its played and scheduled game
     * counts are added up over the targets, and the worst case is then chosen per team.
     */
    @Override
    public void visit(SortTargetDiffScore a_rule) {
        ArrayList<Integer> temp_diff = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int all_game_num = 0;
            int cur_game_num = 0;
            int diff = 0;
            for (Team team : m_target_team) {
                if (tmp == team) continue;
                int score = tmp.getScore(team, m_stage);
                int lost = tmp.getLostScore(team, m_stage);
                diff += (score - lost);
                all_game_num += tmp.getAllGameNum(team, m_stage);
                cur_game_num += tmp.getGameNum(team, m_stage);
            }

            if (tmp == m_my_team) {
                temp_diff.add(diff);
                num = i;
            } else {
                // A rival with even one unplayed game against any target gets Integer.MAX_VALUE,
                // so it ranks ahead of my team.
                if (all_game_num > cur_game_num) {
                    temp_diff.add(Integer.MAX_VALUE);
                } else {
                    temp_diff.add(diff);
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_diff.get(num) < temp_diff.get(i)) {
                m_rank += 1;
            } else if (temp_diff.get(num).intValue() == temp_diff.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Same shape as the head-to-head score-difference rule, but the difference is built from
     * getDoubleScore and getDoubleLostScore.
     */
    @Override
    public void visit(SortTargetDoubleDiffScore a_rule) {
        ArrayList<Integer> temp_diff = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int all_game_num = 0;
            int cur_game_num = 0;
            int diff = 0;
            for (Team team : m_target_team) {
                if (tmp == team) continue;
                int score = tmp.getDoubleScore(team, m_stage);
                int lost = tmp.getDoubleLostScore(team, m_stage);
                diff += (score - lost);
                all_game_num += tmp.getAllGameNum(team, m_stage);
                cur_game_num += tmp.getGameNum(team, m_stage);
            }

            if (tmp == m_my_team) {
                temp_diff.add(diff);
                num = i;
            } else {
                if (all_game_num > cur_game_num) {
                    temp_diff.add(Integer.MAX_VALUE);
                } else {
                    temp_diff.add(diff);
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_diff.get(num) < temp_diff.get(i)) {
                m_rank += 1;
            } else if (temp_diff.get(num).intValue() == temp_diff.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head scored-points rule: my team's current total against the targets, and
     * Integer.MAX_VALUE for any rival with games left against them.
     */
    @Override
    public void visit(SortTargetScore a_rule) {
        ArrayList<Integer> temp_score = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int all_game_num = 0;
            int cur_game_num = 0;
            int score = 0;
            for (Team team : m_target_team) {
                if (tmp == team) continue;
                score += tmp.getScore(team, m_stage);
                all_game_num += tmp.getAllGameNum(team, m_stage);
                cur_game_num += tmp.getGameNum(team, m_stage);
            }

            if (tmp == m_my_team) {
                temp_score.add(score);
                num = i;
            } else {
                if (all_game_num > cur_game_num) {
                    temp_score.add(Integer.MAX_VALUE);
                } else {
                    temp_score.add(score);
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_score.get(num) < temp_score.get(i)) {
                m_rank += 1;
            } else if (temp_score.get(num).intValue() == temp_score.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head points-conceded rule, where fewer is better: the worst value goes to my team
     * instead of to the rivals.
     */
    @Override
    public void visit(SortTargetLostScore a_rule) {
        ArrayList<Integer> temp_score = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int score = 0;
            int all_game_num = 0;
            int cur_game_num = 0;
            for (Team team : m_target_team) {
                if (tmp == team) continue;
                score += tmp.getLostScore(team, m_stage);
                all_game_num += tmp.getAllGameNum(team, m_stage);
                cur_game_num += tmp.getGameNum(team, m_stage);
            }

            if (tmp == m_my_team) {
                if (all_game_num > cur_game_num) {
                    // My team gets Integer.MAX_VALUE if any game against the targets is still
                    // unplayed, which puts it behind every rival that has conceded less.
                    temp_score.add(Integer.MAX_VALUE);
                } else {
                    temp_score.add(score);
                }
                num = i;
            } else {
                temp_score.add(score);
            }
        }

        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            // The comparison is reversed, so a rival that has conceded fewer points against the
            // targets ranks ahead.
            if (temp_score.get(num) > temp_score.get(i)) {
                m_rank += 1;
            } else if (temp_score.get(num).intValue() == temp_score.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Head-to-head rule that totals getAwayScore over the targets; my team keeps its current
     * total, and any rival with unplayed games against the targets gets Integer.MAX_VALUE.
     */
    @Override
    public void visit(SortTargetAwayScore a_rule) {
        ArrayList<Integer> temp_score = new ArrayList<>();
        int team_num = m_rec.size();
        int num = -1;

        for (int i = 0; i < team_num; i++) {
            Team tmp = m_rec.get(i).team;
            int score = 0;
            int all_game_num = 0;
            int cur_game_num = 0;

            for (Team team : m_target_team) {
                if (tmp == team) continue;
                score += tmp.getAwayScore(team, m_stage);
                all_game_num += tmp.getAllGameNum(team, m_stage);
                cur_game_num += tmp.getGameNum(team, m_stage);
            }

            if (tmp == m_my_team) {
                temp_score.add(score);
                num = i;
            } else {
                if (all_game_num > cur_game_num) {
                    temp_score.add(Integer.MAX_VALUE);
                } else {
                    temp_score.add(score);
                }
            }
        }

        // A rival with an equal away total is counted as ahead and flagged as a tie, as in every
        // rule above.
        m_rank = 1;
        for (int i = 0; i < team_num; i++) {
            if (i == num) continue;
            if (temp_score.get(num) < temp_score.get(i)) {
                m_rank += 1;
            } else if (temp_score.get(num).intValue() == temp_score.get(i).intValue()) {
                m_rank += 1;
                m_rec.get(i).is_tie = true;
            }
        }
    }

}
