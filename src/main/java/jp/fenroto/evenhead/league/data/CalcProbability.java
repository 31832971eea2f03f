/*
 * Estimates how often each team finishes in each rank by repeated random trials. Each trial clears
 * LeagueData's temporary results and draws a random result for each game in scope still marked
 * RESULT_INV. It then ranks the group with RankingTmp and adds each team's rank to its
 * ProbabilityInfo. Scores are drawn from a histogram of the scores already recorded in scope, and
 * the home win share comes from getHomeWinOdds using the Condition settings. The
 * ProbabilityInfoList is rebuilt on every compute and read through getInfo afterwards.
 */
package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.RankingTmp;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * 勝敗結果、相性、ホームアドバンテージなどから残り試合の結果を無作為に仮定し、各チームの順位の確率を算出するクラス。
 */
public class CalcProbability {
    /** 一覧 */
    private ProbabilityInfoList m_info;
    /** 対象のグループ */
    private final Group m_group;
    /** 対象の消化段階 */
    private final DispStage m_stage;

    /**
     * コンストラクタ
     * @param group 対象のグループ
     * @param stage 対象の消化段階
     */
    public CalcProbability(Group group, DispStage stage) {
        m_group = group;
        m_stage = stage;
    }

    /**
     * リーグ戦データから各チームが各順位になる確率を算出する。
     * @param data リーグ戦データ
     * @param condition 算出を行う際の条件。試行回数、引き分け率、ホームアドバンテージなどの設定値
     * @param id 進捗状態のID
     * @param obj 進捗状態オブジェクト
     */
    public void compute(LeagueData data, Condition condition, int id, StateOfProgress obj) {
        int max = condition.getTrialNum();
        // Progress has trials + 1 steps: one for building the tables and one per trial.
        obj.start(id, max + 1);

        // 得点分布表を完成させる。得点分布表が小さすぎる場合は標準的なものを設定する
        ArrayList<Game> counter_list = new ArrayList<>();
        TreeMap<Integer, Integer> goal_list = new TreeMap<>();
        Group group = data.getGroup(m_group.getId());
        int vs_num = group.getMaxVsNum();
        int base_index = 0;
        // For a single stage only that stage's rounds are used, starting at round stage × vs_num;
        // otherwise every round of the group.
        if (!m_stage.isAll()) {
            vs_num = m_stage.getVsNum();
            base_index = m_stage.getStage() * vs_num;
        }
        int goal_sum = 0;
        for (int i = 0; i < vs_num; i++) {
            int vs_index = base_index + i;
            int game_num = group.getGameNum(vs_index);
            for (int j = 0; j < game_num; j++) {
                Game game = group.getGame(vs_index, j);
                counter_list.add(game);
                // Games marked RESULT_INV or RESULT_STOP add nothing to the histogram but stay in
                // counter_list; the trial loop later redraws only the RESULT_INV ones.
                if (game.getResult() == Result.RESULT_INV || game.getResult() == Result.RESULT_STOP) {
                    continue;
                }
                int goal_num = game.getHomeScore();
                if (!goal_list.containsKey(goal_num)) {
                    goal_list.put(goal_num, 0);
                }
                goal_list.put(goal_num, goal_list.get(goal_num) + 1);
                goal_num = game.getAwayScore();
                if (!goal_list.containsKey(goal_num)) {
                    goal_list.put(goal_num, 0);
                }
                goal_list.put(goal_num, goal_list.get(goal_num) + 1);
                // goal_sum counts games, not goals, although each game adds two scores to the
                // histogram.
                goal_sum++;
            }
        }
        // Fewer than 20 counted games replace the histogram with a fixed table of weights for
        // scores 0 to 5, totalling 100.
        if (goal_sum < 20) {
            goal_list.clear();
            goal_list.put(0, 28);
            goal_list.put(1, 36);
            goal_list.put(2, 23);
            goal_list.put(3, 9);
            goal_list.put(4, 3);
            goal_list.put(5, 1);
        }

        // 現状の順位を取得する
        Conf conf = data.getConf();
        ArrayList<Sort> sort_list = conf.getSort();
        Ranking ranking = new Ranking(m_group, m_stage, sort_list, conf);

        // 表を作る
        m_info = new ProbabilityInfoList();
        int team_num = ranking.getTeamNum();
        // Rows are created in the current ranking order, each sized for team_num ranks.
        for (int i = 0; i < team_num; i++) {
            Team team = group.getTeamById(ranking.getTeam(i).getId());
            ProbabilityInfo info = new ProbabilityInfo(team, team_num);
            m_info.add(info);
        }

        // 算出を開始する
        obj.incrementBy(id, 1);
        int draw_percentage = condition.getDrawOdds();
        for (int i = 0; i < max && !obj.isCanceled(id); i++) {
            data.clearTmpResult();
            for (Game game : counter_list) {
                if (game.getResult() == Result.RESULT_INV) {
                    double random = Math.random();
                    // draw_rate is a uniform integer from 0 to 99, used for both the draw test and
                    // the home-or-away test.
                    int draw_rate = (int)(random * 100);
                    if (draw_rate < draw_percentage) {
                        int draw_score = getScore(goal_list);
                        data.setTmpResult(game, draw_score, draw_score);
                        continue;
                    }
                    // The non-draw share is split by the home odds. E.g. draw 10 and odds 0.6 give
                    // rate = 10 + 90 × 0.6 = 64, so 0–9 draws, 10–63 is a home win and 64–99 an
                    // away win.
                    double rate = (double)(100 - draw_percentage);
                    Team home_team = data.getTeam(game.getHomeTeam());
                    Team away_team = data.getTeam(game.getAwayTeam());
                    double odds = getHomeWinOdds(condition, home_team, away_team);
                    rate *= odds;
                    rate += draw_percentage;

                    if (draw_rate < rate) {
                        // The winner's score is drawn from positive scores and the loser's from
                        // scores below it, so a decided game never ends level.
                        int win_score = getWinScore(goal_list);
                        int lose_score = getLoseScore(goal_list, win_score);
                        data.setTmpResult(game, win_score, lose_score);
                    }
                    else {
                        int win_score = getWinScore(goal_list);
                        int lose_score = getLoseScore(goal_list, win_score);
                        data.setTmpResult(game, lose_score, win_score);
                    }
                }
            }

            RankingTmp tmp_data = new RankingTmp(group, m_stage, conf);
            for (Iterator<ProbabilityInfo> it = m_info.iterator(); it.hasNext();) {
                ProbabilityInfo info = it.next();
                Team team = group.getTeamById(info.getTeam());
                int rank = tmp_data.getRank(team);
                // Ranks are stored zero-based.
                info.addTmpRank(rank - 1);
            }
            obj.incrementBy(id, 1);
        }
    }

    /**
     * Conditionやチームの勝ち負け数、ホームアドバンテージ値から予定試合時の勝ち易さを計算する。
     * @param condition 算出を行う際の条件
     * @param home_team ホームのチーム
     * @param away_team アウェイのチーム
     * @return ホームが勝つ割合
     */
    private double getHomeWinOdds(Condition condition, Team home_team, Team away_team) {
        // Sums three parts and divides by 300: the home advantage, then 50 plus twice the
        // difference of the two teams' wins minus losses (or a flat 50), then 50 plus twice the
        // home team's head-to-head wins minus losses (or a flat 50). E.g. advantage 50 with both
        // options off gives 150 / 300 = 0.5. The result is not clamped to 0–1.
        int factor = 0;
        factor += condition.getHomeAdvantage();
        if (condition.isResultConsideration()) {
            int win = home_team.getWinNum(m_stage);
            int lose = home_team.getLoseNum(m_stage);
            win -= lose;
            lose = away_team.getWinNum(m_stage);
            int win2 = away_team.getLoseNum(m_stage);
            lose -= win2;
            win -= lose;
            factor += win * 2 + 50;
        }
        else {
            factor += 50;
        }
        if (condition.isVersusConsideration()) {
            int win = home_team.getWinNum(away_team, m_stage);
            int lose = home_team.getLoseNum(away_team, m_stage);
            factor += (win - lose) * 2 + 50;
        }
        else {
            factor += 50;
        }

        double odds = factor;
        odds /= 300.0;
        return odds;
    }

    /**
     * 得点分布に従って得点を無作為に選ぶ。
     * @param goal_list ゴールの出現率が内包されたリスト
     * @return 得点
     */
    private int getScore(Map<Integer, Integer> goal_list) {
        // Weighted pick: a uniform value in [0, sum) is matched against running totals in
        // iteration order, which is ascending for the TreeMap passed in; a total of 0 returns 0.
        Set<Map.Entry<Integer, Integer>> set = goal_list.entrySet();
        int sum = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            sum += elem.getValue();
        }
        double random = Math.random();
        random *= (double)sum;
        int value = (int)random;
        int count = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            count += elem.getValue();
            if (value < count) {
                return elem.getKey();
            }
        }
        return 0;
    }

    /**
     * 得点分布に従って勝利時の得点を無作為に選ぶ。
     * @param goal_list ゴールの出現率が内包されたリスト
     * @return 得点
     */
    private int getWinScore(Map<Integer, Integer> goal_list) {
        // Same pick restricted to scores above 0, falling back to 1.
        Set<Map.Entry<Integer, Integer>> set = goal_list.entrySet();
        int sum = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            if (elem.getKey() > 0) {
                sum += elem.getValue();
            }
        }
        double random = Math.random();
        random *= (double)sum;
        int value = (int)random;
        int count = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            if (elem.getKey() > 0) {
                count += elem.getValue();
            }
            if (value < count) {
                return elem.getKey();
            }
        }
        return 1;
    }

    /**
     * 得点分布に従って敗北時の得点を無作為に選ぶ。
     * @param goal_list ゴールの出現率が内包されたリスト
     * @param win 勝利時の得点
     * @return 得点
     */
    private int getLoseScore(Map<Integer, Integer> goal_list, int win) {
        // Restricted to scores below win, falling back to win − 1. E.g. win 2 with the fixed table
        // gives a total of 28 + 36 = 64, so values under 28 give 0 and the rest give 1.
        Set<Map.Entry<Integer, Integer>> set = goal_list.entrySet();
        int sum = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            if (elem.getKey() < win) {
                sum += elem.getValue();
            }
        }
        double random = Math.random();
        random *= (double)sum;
        int value = (int)random;
        int count = 0;
        for (Map.Entry<Integer, Integer> elem : set) {
            if (elem.getKey() < win) {
                count += elem.getValue();
            }
            if (value < count) {
                return elem.getKey();
            }
        }
        return win - 1;
    }

    /**
     * Returns null before compute has run.
     */
    public ProbabilityInfoList getInfo() {
        return m_info;
    }

}
