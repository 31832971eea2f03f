/*
 * Computes the best rank one chosen team can still reach by giving it the most favourable result
 * of its unplayed games, while each other team keeps its current figures or is held to its worst
 * outcome. Callers register teams with addTeam, optionally the head-to-head subset with
 * addTargetTeam, and name the own team with setMyTeam before a visit overload runs for one sort
 * criterion. Each visit builds one value per team in registration order and sets m_rank from how
 * many other teams are strictly better. It also marks each team whose value equals the own team's
 * as tied. Results are read through getRank, getTeam and isTie, using the same indexes as the
 * insertion order.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Team;

// 自チームが残り試合で最も有利な結果を得た場合の順位を求める
class RankingMaxVisitor implements SortVisitor {
    /**
     * One entry per added team, in insertion order; getTeam and isTie use indexes into this list,
     * and every visit writes its tie flags here.
     */
    private final ArrayList<RankMinMaxInfo> m_rec = new ArrayList<>();
    /**
     * Teams whose mutual games the Target criteria count; those visits sum results only against
     * these and skip a team's entry for itself.
     */
    private final ArrayList<Team> m_target_team = new ArrayList<>();
    /**
     * Matched by reference (==), not equals; it must be one of the teams passed to addTeam,
     * otherwise my_i stays -1 in every visit and reading index -1 throws.
     */
    private Team m_my_team;
    /**
     * Set by the latest visit to 1 plus the number of other teams strictly ahead; tied teams do
     * not lower it, and it reads 0 before any visit.
     */
    private int m_rank;
    private final Conf m_conf;
    private final DispStage m_stage;

    RankingMaxVisitor(DispStage stage, Conf conf) {
        m_stage = stage;
        m_conf = conf;
    }

    void setMyTeam(Team team) {
        m_my_team = team;
    }

    /**
     * Drops the registered teams and their tie flags but keeps the target list and the own team,
     * so clearTarget must be called separately when the group changes.
     */
    public void clear() {
        m_rec.clear();
    }

    void clearTarget() {
        m_target_team.clear();
    }

    /**
     * The visits only ever set these tie flags to true, so running several criteria without clear
     * leaves the union of their ties.
     */
    void addTeam(Team team) {
        m_rec.add(new RankMinMaxInfo(team, 0));
    }

    void addTargetTeam(Team team) {
        m_target_team.add(team);
    }

    public int getRank() {
        return m_rank;
    }

    public int getTeamNum() {
        return m_rec.size();
    }

    int getTargetTeamNum() {
        return m_target_team.size();
    }

    public Team getTeam(int index) {
        return m_rec.get(index).team;
    }

    /**
     * The own team's entry is never flagged, because every visit skips its index.
     */
    boolean isTie(int index) {
        return m_rec.get(index).is_tie;
    }

    @Override
    public void visit(SortWinPt sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            if (team == m_my_team) {
                // Best case: every unplayed game earns the maximum points; e.g. 10 points with 20
                // scheduled and 15 played at 3 points each gives 10 + 5 * 3 = 25.
                int win_pt = team.getWinPoint(m_stage) + (team.getAllGameNum(m_stage) - team.getGameNum(m_stage)) * m_conf.getMaxWinPt();
                max.add(win_pt);

                my_i = i;
            } else {
                // Other teams are credited with nothing more from their remaining games.
                max.add(team.getWinPoint(m_stage));
            }
        }

        // Example: values [25, 30, 25, 20] with the own team at index 0 give rank 2 and flag index
        // 2 as tied.
        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            // The < test unboxes both values, while equality uses equals because == on boxed
            // Integers compares references outside the small cached range.
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortWin sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            if (team == m_my_team) {
                // Each unplayed game counts as a win, e.g. 8 wins with 3 games left gives 11.
                max.add(team.getWinNum(m_stage) + (team.getAllGameNum(m_stage) - team.getGameNum(m_stage)));

                my_i = i;
            } else {
                max.add(team.getWinNum(m_stage));
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortWinPercent sort) {
        ArrayList<Double> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            int win = team.getWinNum(m_stage);
            int lose = team.getLoseNum(m_stage);
            // Own remaining games become wins and others' become losses; e.g. own 5-3 with 2 left
            // gives 7/10 = 0.7, another 6-2 with 2 left gives 6/10 = 0.6.
            if (team == m_my_team) {
                win += team.getAllGameNum(m_stage) - team.getGameNum(m_stage);
                my_i = i;
            } else {
                lose += team.getAllGameNum(m_stage) - team.getGameNum(m_stage);
            }
            int game = win + lose;
            // Only wins and losses form the ratio; a team with neither gets 0.0 instead of
            // dividing by zero.
            if (game == 0) {
                max.add((double) 0);
            } else {
                max.add(((double) win) / game);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).doubleValue() == max.get(i).doubleValue()) {
                // Exact double equality: 1.0/3 and 2.0/6 compute to the same double and tie, but
                // ratios differing in the last bit do not.
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortDiffScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            if (team == m_my_team) {
                // With any game left the own difference can grow without bound, so it becomes
                // Integer.MAX_VALUE and no other team can be strictly ahead; only an exactly equal
                // value would tie.
                if (team.getAllGameNum(m_stage) > team.getGameNum(m_stage)) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    // Once all scheduled games are played, the current difference is final.
                    max.add(team.getScore(m_stage) - team.getLostScore(m_stage));
                }

                my_i = i;
            } else {
                max.add(team.getScore(m_stage) - team.getLostScore(m_stage));
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            if (team == m_my_team) {
                // Same rule as the difference criterion: any unplayed game makes the own total
                // unbounded.
                if (team.getAllGameNum(m_stage) > team.getGameNum(m_stage)) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    max.add(team.getScore(m_stage));
                }

                my_i = i;
            } else {
                max.add(team.getScore(m_stage));
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortLostScore sort) {
        // Lower is better for this criterion, so the list holds minimums and the comparison below
        // is reversed.
        ArrayList<Integer> min = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            if (team == m_my_team) {
                // The own team is assumed to concede nothing more, so its current total stands
                // even with games left.
                min.add(team.getLostScore(m_stage));

                my_i = i;
            } else {
                // Another team with games left could concede without limit, so it gets
                // Integer.MAX_VALUE and is never strictly below the own total.
                if (team.getAllGameNum(m_stage) > team.getGameNum(m_stage)) {
                    min.add(Integer.MAX_VALUE);
                } else {
                    min.add(team.getLostScore(m_stage));
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            // Reversed test: a team that conceded less than the own team ranks above it.
            if (min.get(my_i) > min.get(i)) {
                ++m_rank;
            } else if (min.get(my_i).equals(min.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetWinPt sort) {
        // With an empty target list every sum stays 0, so all teams tie with the own team and the
        // rank is 1.
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;
            int win_pt = 0;
            if (team == m_my_team) {
                // Only games against target teams are summed, and a team is skipped as its own
                // opponent, so a target list that contains the own team still works.
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win_pt += team.getWinPoint(target, m_stage, m_conf);
                    // Remaining scheduled games against each target are assumed won at full
                    // points, the per-opponent form of the overall points rule.
                    win_pt += (team.getAllGameNum(target, m_stage) - team.getGameNum(target, m_stage)) * m_conf.getMaxWinPt();
                }

                my_i = i;
            } else {
                // Others get only the points already earned against the targets.
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win_pt += team.getWinPoint(target, m_stage, m_conf);
                }
            }

            max.add(win_pt);
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetWin sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;
            int win_pt = 0;
            if (team == m_my_team) {
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win_pt += team.getWinNum(target, m_stage);
                    // Unplayed games against each target are added as wins, so this total counts
                    // wins, not points.
                    win_pt += team.getAllGameNum(target, m_stage) - team.getGameNum(target, m_stage);
                }

                my_i = i;
            } else {
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win_pt += team.getWinNum(target, m_stage);
                }
            }

            max.add(win_pt);
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetWinPercent sort) {
        ArrayList<Double> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;
            int win = 0;
            int lose = 0;
            if (team == m_my_team) {
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win += team.getWinNum(target, m_stage);
                    // Own remaining head-to-head games are added to wins; in the other branch they
                    // are added to losses instead, so the ratios compare the own best case against
                    // everyone else's worst.
                    win += team.getAllGameNum(target, m_stage) - team.getGameNum(target, m_stage);
                    lose += team.getLoseNum(target, m_stage);
                }

                my_i = i;
            } else {
                for (Team target : m_target_team) {
                    if (team == target) {
                        continue;
                    }
                    win += team.getWinNum(target, m_stage);
                    lose += team.getLoseNum(target, m_stage);
                    lose += team.getAllGameNum(target, m_stage) - team.getGameNum(target, m_stage);
                }
            }

            // When a team has no decided or remaining games against the targets, e.g. when the
            // target list holds only that team, its ratio is 0.0.
            int game = win + lose;
            if (game == 0) {
                max.add((double) 0);
            } else {
                max.add(((double) win) / game);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).doubleValue() == max.get(i).doubleValue()) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetDiffScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            // score is the head-to-head difference, s_game the games scheduled against the targets
            // and game those already played; their gap is the number still to play.
            int score = 0;
            int s_game = 0;
            int game = 0;
            for (Team target : m_target_team) {
                if (team == target) {
                    continue;
                }
                score += team.getScore(target, m_stage) - team.getLostScore(target, m_stage);
                s_game += team.getAllGameNum(target, m_stage);
                game += team.getGameNum(target, m_stage);
            }

            if (team == m_my_team) {
                // Any unplayed head-to-head game makes the own difference unbounded; other teams
                // keep their current difference whatever remains.
                if (s_game > game) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    max.add(score);
                }

                my_i = i;
            } else {
                max.add(score);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetDoubleDiffScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            int score = 0;
            int s_game = 0;
            int game = 0;
            for (Team target : m_target_team) {
                if (team == target) {
                    continue;
                }
                // Same scheme as the plain head-to-head difference, but built from Team's
                // getDoubleScore and getDoubleLostScore figures.
                score += team.getDoubleScore(target, m_stage) - team.getDoubleLostScore(target, m_stage);
                s_game += team.getAllGameNum(target, m_stage);
                game += team.getGameNum(target, m_stage);
            }

            if (team == m_my_team) {
                if (s_game > game) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    max.add(score);
                }

                my_i = i;
            } else {
                max.add(score);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            int score = 0;
            int s_game = 0;
            int game = 0;
            for (Team target : m_target_team) {
                if (team == target) {
                    continue;
                }
                score += team.getScore(target, m_stage);
                s_game += team.getAllGameNum(target, m_stage);
                game += team.getGameNum(target, m_stage);
            }

            if (team == m_my_team) {
                // Unplayed head-to-head games let the own total grow without bound; once all are
                // played, the actual total is compared.
                if (s_game > game) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    max.add(score);
                }

                my_i = i;
            } else {
                max.add(score);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    @Override
    public void visit(SortTargetLostScore sort) {
        ArrayList<Integer> min = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            int s_game = 0;
            int game = 0;
            int lose = 0;
            for (Team target : m_target_team) {
                if (team == target) {
                    continue;
                }
                // Conceded totals, scheduled games and played games are summed only over the
                // target opponents.
                lose += team.getLostScore(target, m_stage);
                s_game += team.getAllGameNum(target, m_stage);
                game += team.getGameNum(target, m_stage);
            }

            if (team == m_my_team) {
                // The own conceded total against the targets stands as is, because the best case
                // assumes nothing more is conceded.
                min.add(lose);

                my_i = i;
            } else {
                // Other teams with head-to-head games left get Integer.MAX_VALUE, so they can
                // never sit strictly below the own team on this lower-is-better criterion.
                if (s_game > game) {
                    min.add(Integer.MAX_VALUE);
                } else {
                    min.add(lose);
                }
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            // Reversed test, as in the overall conceded criterion.
            if (min.get(my_i) > min.get(i)) {
                ++m_rank;
            } else if (min.get(my_i).equals(min.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }

    /**
     * Higher is better here. The own team's away total is unbounded while any target game is
     * unplayed, and the other teams keep their current away totals against the targets.
     */
    @Override
    public void visit(SortTargetAwayScore sort) {
        ArrayList<Integer> max = new ArrayList<>();

        int num = m_rec.size();
        int my_i = -1;
        for (int i = 0; i < num; ++i) {
            Team team = m_rec.get(i).team;

            int s_game = 0;
            int game = 0;
            int away = 0;
            for (Team target : m_target_team) {
                if (team == target) {
                    continue;
                }
                // Summed per target like the other head-to-head totals, with the gap between
                // s_game and game marking unplayed games.
                away += team.getAwayScore(target, m_stage);
                s_game += team.getAllGameNum(target, m_stage);
                game += team.getGameNum(target, m_stage);
            }

            if (team == m_my_team) {
                if (s_game > game) {
                    max.add(Integer.MAX_VALUE);
                } else {
                    max.add(away);
                }

                my_i = i;
            } else {
                max.add(away);
            }
        }

        m_rank = 1;
        for (int i = 0; i < num; ++i) {
            if (i == my_i) {
                continue;
            }
            // Once the own schedule is complete, a team whose away total matches the own total is
            // flagged as tied, not counted as ahead.
            if (max.get(my_i) < max.get(i)) {
                ++m_rank;
            } else if (max.get(my_i).equals(max.get(i))) {
                m_rec.get(i).is_tie = true;
            }
        }
    }
}
