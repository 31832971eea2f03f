/*
 * Fills an EliminationNumberInfoList with a value for each team and each rank from first to
 * second-to-last. The value is a count of remaining losses or a code, found by assuming results
 * for unplayed games and ranking again. compute walks ranks in the outer loop and teams in the
 * inner loop, starting from the bottom of the current ranking. It sorts each team into a case
 * through RankingMinMax, and for the teams that need a search it lists combinations of rivals and
 * calls computeEliminationNumber for each one. computeEliminationNumber clears and refills the
 * temporary results held in LeagueData through the four computeTmpResult steps, then ranks the
 * team against the chosen rivals with RankingTmp. The order of those steps matters, because later
 * steps read what earlier ones set. Results are read through getInfo after compute has run.
 */
package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;
import java.util.HashMap;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.RankingMinMax;
import jp.fenroto.evenhead.league.sort.RankingTmp;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * 各チームが各順位以上に自力で到達するために、あと何試合負けてもよいかの一覧を作成するクラス。
 */
public class CalcEliminationNumber {
    /** 一覧 */
    private EliminationNumberInfoList m_info_list;
    /** 対象のグループ */
    private final Group m_group;
    /** 対象の消化段階 */
    private final DispStage m_stage;

    /**
     * コンストラクタ
     * @param group 対象のグループ
     * @param stage 対象の消化段階
     */
    public CalcEliminationNumber(Group group, DispStage stage) {
        // Only the group's id is used later: compute looks the group up again in the LeagueData it
        // receives, so that data must hold a group with this id.
        m_group = group;
        m_stage = stage;
    }

    /**
     * リーグ戦データから各チームが各順位以上に自力で到達するには何ゲーム分の負け数が余裕としてあれば良いか算出する。
     * @param data リーグ戦データ
     * @param id 進捗状態のID
     * @param obj 進捗状態オブジェクト
     */
    public void compute(LeagueData data, int id, StateOfProgress obj) {
        Conf conf = data.getConf();
        ArrayList<Sort> sort_list = conf.getSort();

        Group group = data.getGroup(m_group.getId());
        // ranking gives the current order used to walk the teams; ranking_tmp supplies getMaxRank
        // and getMinRank per team, which decide below whether a cell is searched or filled
        // directly.
        Ranking ranking = new Ranking(group, m_stage, sort_list, conf);
        RankingMinMax ranking_tmp = new RankingMinMax(group, m_stage, sort_list, conf);

        // A fresh list is built on every call, so results of an earlier compute are dropped; a
        // cancelled run leaves the cells it did not reach untouched by this class.
        m_info_list = new EliminationNumberInfoList(group);
        int team_num = group.getTeamNum();
        // One progress step per (rank, team) cell, matching the single incrementBy at the end of
        // the inner loop; e.g. 6 teams give 5 × 6 = 30 steps.
        int max = (team_num - 1) * team_num;
        obj.start(id, max);

        // i is the zero-based rank index, so rank i+1 is the target of each pass; the last rank
        // gets no record.
        for (int i = 0; i < team_num - 1 && !obj.isCanceled(id); i++) {
            for (int j = 0; j < team_num && !obj.isCanceled(id); j++) {
                // Teams are visited from the bottom of the current ranking upward: j = 0 is the
                // last-placed team.
                Team team = ranking.getTeam(team_num - j - 1);
                EliminationNumberInfo info = m_info_list.getInfo(team);
                EliminationNumberRec rec = info.getRecord(i);
                int max_rank = ranking_tmp.getMaxRank(team);
                // A max rank beyond the target writes -2 without searching, a min rank within the
                // target writes 0 in the final else, and only teams between these bounds are
                // searched.
                if (max_rank > i + 1) {
                    rec.setEliminationNumber(-2);
                }
                else if (ranking_tmp.getMinRank(team) > i + 1) {
                    // The team's remaining games bound the search; a result above this bound means
                    // the team stayed first among the chosen rivals even after losing all of them,
                    // and it is recorded as -1.
                    int max_loses = team.getAllGameNum(m_stage) - team.getGameNum(m_stage);
                    int loses = max_loses;
                    // The very first searched cell starts from half the remaining games, e.g. 11
                    // remaining give 5; every later cell takes its starting value from an earlier
                    // record.
                    if (i == 0 && j == 0) {
                        loses /= 2;
                    }
                    else if (i == 0) {
                        // At rank index 0 the seed is the record, for the same rank, of the team
                        // at ranking position j-1. Its number is used only when that record is not
                        // disappeared and isOneself holds; a decided record seeds 0 instead.
                        EliminationNumberInfo last_info = m_info_list.getInfo(ranking.getTeam(j - 1));
                        EliminationNumberRec last_rec = last_info.getRecord(i);
                        if (!last_rec.isDisappeared() && last_rec.isOneself()) {
                            if (!last_rec.isDecide()) {
                                loses = last_rec.getEliminationNumber();
                            }
                            else {
                                loses = 0;
                            }
                        }
                    }
                    else {
                        // At later ranks the seed is this team's own record for the previous rank,
                        // under the same disappeared, oneself and decided checks.
                        EliminationNumberInfo last_info = m_info_list.getInfo(team);
                        EliminationNumberRec last_rec = last_info.getRecord(i - 1);
                        if (!last_rec.isDisappeared() && last_rec.isOneself()) {
                            if (!last_rec.isDecide()) {
                                loses = last_rec.getEliminationNumber();
                            }
                            else {
                                loses = 0;
                            }
                        }
                    }
                    // The cap keeps the search from starting above the team's remaining games.
                    if (loses > max_loses) {
                        loses = max_loses;
                    }

                    // Rivals for rank i+1 number team_num-1-i, and counter holds the opponent_list
                    // indices of the current combination; e.g. 6 teams and i = 1 give 4 slots.
                    int total_team_num = team_num - 1 - i;
                    ArrayList<Integer> counter = new ArrayList<>(total_team_num);
                    for (int k = 0; k < total_team_num; k++) {
                        counter.add(0);
                    }

                    ArrayList<Team> opponent_list = new ArrayList<>();
                    ArrayList<Team> finish_team_list = new ArrayList<>();
                    // Other teams are split three ways: those whose max rank is beyond the target
                    // join every combination, those whose min rank is beyond it are candidates to
                    // combine, and the rest are left out.
                    for (int k = 0; k < team_num; k++) {
                        Team other_team = ranking.getTeam(team_num - k - 1);
                        if (!team.equals(other_team)) {
                            if (ranking_tmp.getMaxRank(other_team) > i + 1) {
                                finish_team_list.add(other_team);
                            }
                            else if (ranking_tmp.getMinRank(other_team) > i + 1) {
                                opponent_list.add(other_team);
                            }
                        }
                    }
                    // Candidates to pick per combination: the slots not already taken by the teams
                    // that join every combination.
                    int finish_team_num = total_team_num - finish_team_list.size();
                    int opponent_num = opponent_list.size();
                    int counter_sec = 0;
                    int rssult_counter = 0;
                    boolean is_first = true;
                    int loop_count = 0;
                    // 相手チームの組み合わせを順に列挙して算出する
                    while (counter_sec >= 0 && !obj.isCanceled(id)) {
                        // Fills slots forward with consecutive indices. When the last slot is
                        // filled, the combination is evaluated and the inner loop is left; when
                        // loop_count runs out first, control falls through to backtrack.
                        while (loop_count < opponent_num) {
                            counter.set(counter_sec, loop_count);
                            counter_sec++;
                            if (counter_sec != finish_team_num) {
                                loop_count++;
                                continue;
                            }
                            ArrayList<Team> tmp_list = new ArrayList<>(finish_team_list);
                            for (int k = 0; k < finish_team_num; k++) {
                                tmp_list.add(opponent_list.get(counter.get(k)));
                            }
                            // loses carries from one combination to the next. Only the first
                            // combination may search downward and later ones can only raise it, so
                            // the stored value is the largest boundary over the combinations
                            // checked.
                            loses = computeEliminationNumber(is_first, max_loses, loses, data, team, tmp_list);
                            if (loses > max_loses) {
                                // Once one combination goes above the remaining games, the check
                                // after the inner loop ends the enumeration, and the -1 is kept
                                // because the store below is skipped.
                                rec.setEliminationNumber(-1);
                            }
                            rssult_counter++;
                            is_first = false;
                            break;
                        }

                        if (loses > max_loses) {
                            break;
                        }
                        // Backtrack: step back one slot and resume there at the index after the
                        // one it held.
                        counter_sec--;
                        if (counter_sec < 0) {
                            break;
                        }
                        // More than 500 evaluated combinations stop the enumeration and flag the
                        // record as not covering every pattern; the value found so far is still
                        // stored below.
                        if (rssult_counter > 500) {
                            rec.setNotAllPattern();
                            break;
                        }
                        loop_count = counter.get(counter_sec) + 1;
                    }

                    if (loses <= max_loses) {
                        rec.setEliminationNumber(loses);
                    }
                }
                else {
                    rec.setEliminationNumber(0);
                }
                // Progress advances once per cell whichever branch was taken, so the count stays
                // aligned with the total passed to start.
                obj.incrementBy(id, 1);
            }
        }
    }

    /**
     * 対象チームが相手チームの中で一位になれる負け数を探索する。
     * @param is_first 一番最初の組み合わせか？
     * @param max_loses 残り試合数
     * @param loses 探索を開始する負け数
     * @param data リーグ戦データ
     * @param team 対象チーム
     * @param opponent_list 対象チームと対戦するチームのリスト
     * @return 自力で一位を目指すにはあと何試合負けてもOKか。自力で勝負できない場合は残り試合数を超える値となる
     */
    private int computeEliminationNumber(boolean is_first, int max_loses, int loses, LeagueData data, Team team, ArrayList<Team> opponent_list) {
        Group group = data.getGroup(m_group.getId());
        Conf conf = data.getConf();
        TargetGame game = new TargetGame(group, m_stage, team, opponent_list);
        // Each pass assumes every remaining result for a given loss count, then checks whether the
        // team ranks first among itself and opponent_list. On the first combination the count
        // climbs while the team is first and falls while it is not, stopping where the direction
        // would reverse; on later combinations it only climbs from loses. The result is the lowest
        // count tried at which the team was not first, or 0 if it was not first even at 0.
        int tmp_loses = loses;
        // 見つかるまで算出を繰り返す
        while (tmp_loses >= 0 && tmp_loses <= max_loses) {
            // 各種の対象試合の結果を仮定する
            data.clearTmpResult();
            // Clearing first keeps assumptions from the previous pass or combination out of this
            // pass, including the counts that computeTmpResultBetweenTarget derives from
            // getTmpGameNum.
            computeTmpResult(data, game, tmp_loses, team, opponent_list);

            // 仮順位を算出
            ArrayList<Team> tmp_list = new ArrayList<>(opponent_list);
            tmp_list.add(team);
            // RankingTmp ranks only the team and its chosen rivals, so rank 1 here means first
            // within that subset, not within the whole group.
            RankingTmp rank = new RankingTmp(tmp_list, m_stage, conf);
            if (rank.getRank(team) > 1) {
                // Example of the upward search on a first combination: loses = 3, first at 3 and 4
                // but not at 5, returns 5.
                if (is_first && tmp_loses <= loses && tmp_loses != 0) {
                    // 失敗した場合、負け数を一つ減らして試す
                    tmp_loses--;
                }
                else {
                    break;
                }
            }
            else {
                // 成功した場合、負け数を一つ増やして試す
                tmp_loses++;
                // A success reached after stepping down ends the search on a first combination,
                // e.g. loses = 3, not first at 3 or 2 but first at 1, returns 2; without is_first
                // every success keeps climbing.
                if (!is_first || tmp_loses > loses) {
                    continue;
                }
                else {
                    break;
                }
            }
        }

        // A value above max_loses arises only when the team was still first at max_loses; compute
        // turns it into -1.
        return tmp_loses;
    }

    /**
     * 対象の試合の結果を仮順位算出のために仮設定する。
     * @param data リーグ戦データ
     * @param game ターゲットとなる試合
     * @param loses 自力で優勝を目指すにはあと何試合負けてもOKか
     * @param team 対象チーム
     * @param opponent_list 対象チームと戦う相手リスト
     */
    private void computeTmpResult(LeagueData data, TargetGame game, int loses, Team team, ArrayList<Team> opponent_list) {
        // own-vs-other results spend the allowed losses first and pass the remainder on to
        // own-vs-target. The rival-vs-rival step runs last and takes its remaining-game counts
        // from getTmpGameNum after the earlier steps have set their results.
        computeTmpResultOther(data, game.getOther(), opponent_list);
        int loses_tmp = computeTmpResultOwnVsOther(data, game.getOwnVsOther(), loses, team);
        computeTmpResultOwnVsTarget(data, game.getOwnVsTarget(), loses_tmp, team, opponent_list);
        computeTmpResultBetweenTarget(data, game.getBetweenTarget(), team, opponent_list);
    }

    /**
     * 対象チームが関係しない試合の勝敗結果を仮定する。
     * このルーチンでは、対象チームと戦う相手チームが負けることにする。
     * @param data リーグ戦データ
     * @param other_list その他の試合リスト
     * @param opponent_list 対象チームと戦う相手リスト
     */
    private void computeTmpResultOther(LeagueData data, ArrayList<Game> other_list, ArrayList<Team> opponent_list) {
        // Each game is decided 1–0, with the first score belonging to the home side: a home team
        // found in opponent_list loses, and otherwise the home side wins.
        for (Game game : other_list) {
            boolean is_opponent_home = false;
            for (Team team : opponent_list) {
                if (game.getHomeTeam() == team.getId()) {
                    is_opponent_home = true;
                    break;
                }
            }
            if (is_opponent_home) {
                data.setTmpResult(game, 0, 1);
            }
            else {
                data.setTmpResult(game, 1, 0);
            }
        }
    }

    /**
     * 対象チーム対他チームの試合の勝敗結果を仮定する。
     * このルーチンでは、負けてもよい試合数分だけ対象チームが負け、残りは対象チームが勝つことにする。
     * @param data リーグ戦データ
     * @param own_vs_other_list 対象チーム対他チームの試合リスト
     * @param loses 自力で優勝を目指すにはあと何試合負けてもOKか
     * @param team 対象チーム
     * @return これらの試合の後、あと何試合負けてもOKか
     */
    private int computeTmpResultOwnVsOther(LeagueData data, ArrayList<Game> own_vs_other_list, int loses, Team team) {
        // count is the number of losses still to hand out, and each game takes one while count >
        // 0. E.g. loses = 3 with two such games loses both and returns 1 for the games against
        // rivals, while loses = 0 wins them all.
        int count = loses;
        for (Game game : own_vs_other_list) {
            if (count > 0) {
                if (game.getHomeTeam() == team.getId()) {
                    data.setTmpResult(game, 0, 1);
                }
                else {
                    data.setTmpResult(game, 1, 0);
                }
                count--;
                continue;
            }
            if (game.getHomeTeam() == team.getId()) {
                data.setTmpResult(game, 1, 0);
            }
            else {
                data.setTmpResult(game, 0, 1);
            }
        }
        return count;
    }

    /**
     * 対象チームと相手チーム間の試合の勝敗結果を仮定する。
     * 負けてもよい試合数分だけ、その時点で成績が最も悪い相手チームに対象チームが負け、残りは対象チームが勝つことにする。
     * @param data リーグ戦データ
     * @param own_vs_target_list 対象チームと相手チーム間の試合リスト
     * @param loses 自力で優勝を目指すにはあと何試合負けてもOKか
     * @param team 対象チーム
     * @param opponent_list 対象チームと戦う相手リスト
     */
    private void computeTmpResultOwnVsTarget(LeagueData data, ArrayList<Game> own_vs_target_list, int loses, Team team, ArrayList<Team> opponent_list) {
        // target_list holds the rivals with games left against the team, counted against played
        // games through getGameNum, and game_num_map tracks how many remain for each of them.
        ArrayList<Team> target_list = new ArrayList<>();
        HashMap<Team, Integer> game_num_map = new HashMap<>();
        for (Team have_team : opponent_list) {
            int game_num = team.getAllGameNum(have_team, m_stage) - team.getGameNum(have_team, m_stage);
            if (game_num > 0) {
                target_list.add(have_team);
                game_num_map.put(have_team, game_num);
            }
        }
        ArrayList<Game> game_list = new ArrayList<>(own_vs_target_list);
        Conf conf = data.getConf();
        Sort sort = conf.getSort().get(0);
        int loop_num = 0;
        // Each of the loses passes gives one win to the rival returned by getTmpMin of the first
        // sort key, asked again after every result set here; a rival leaves target_list once its
        // games against the team are used up.
        while (loop_num < loses) {
            Team master = sort.getTmpMin(m_stage, target_list);
            for (Game game : game_list) {
                if (game.getHomeTeam() == master.getId() || game.getAwayTeam() == master.getId()) {
                    if (game.getHomeTeam() == master.getId()) {
                        data.setTmpResult(game, 1, 0);
                    }
                    else {
                        data.setTmpResult(game, 0, 1);
                    }
                    // The break right after remove stops the enhanced for loop before its iterator
                    // can throw ConcurrentModificationException.
                    game_list.remove(game);
                    int remain_num = game_num_map.get(master).intValue() - 1;
                    game_num_map.put(master, remain_num);
                    if (remain_num == 0) {
                        target_list.remove(master);
                    }
                    break;
                }
            }
            // loop_num advances even when no game against master is found, so the loop ends after
            // exactly loses passes.
            loop_num++;
        }
        // Every game not given away above is won by the team.
        for (Game game : game_list) {
            if (game.getHomeTeam() == team.getId()) {
                data.setTmpResult(game, 1, 0);
            }
            else {
                data.setTmpResult(game, 0, 1);
            }
        }
    }

    /**
     * 相手チーム同士の試合の勝敗結果を仮定する。
     * - 仮定1。成績が最も良いチームと、そのチームとの試合が残っている中で最も成績が悪いチームを対戦させる。
     *            両者の差が1ゲーム未満になるまで繰り返す。
     * - 仮定2。2試合以上残っている組み合わせは、1勝ずつ分け合うことにする。
     * - 仮定3。残りの試合は、成績が最も良いチームと、そのチームとの試合が残っている中で最も成績が悪いチームを対戦させる。
     * @param data リーグ戦データ
     * @param between_list 相手チーム同士の試合リスト
     * @param team 対象チーム
     * @param opponent_list 対象チームと戦う相手リスト
     */
    private void computeTmpResultBetweenTarget(LeagueData data, ArrayList<Game> between_list, Team team, ArrayList<Team> opponent_list) {
        ArrayList<Team> target_list = new ArrayList<>();
        HashMap<Team, Integer> game_num_map = new HashMap<>();
        for (Team have_team : opponent_list) {
            // Remaining games per rival are getAllGameNum minus getTmpGameNum, so the results
            // assumed by the earlier steps are already counted.
            int game_num = have_team.getAllGameNum(m_stage) - have_team.getTmpGameNum(m_stage);
            if (game_num > 0) {
                target_list.add(have_team);
                game_num_map.put(have_team, game_num);
            }
        }
        ArrayList<Game> game_list = new ArrayList<>(between_list);
        Conf conf = data.getConf();
        Sort sort = conf.getSort().get(0);
        // First phase: pairs the rival returned by getTmpMax with a low rival that still owes it a
        // game. It stops when top and bottom of target_list are the same team or the games-behind
        // gap drops below 1.
        while (game_list.size() > 0) {
            Team master = sort.getTmpMax(m_stage, target_list);
            Team slave = sort.getTmpMin(m_stage, target_list);
            if (slave.equals(master)) {
                break;
            }
            if (sort.getTmpGamesBehind(m_stage, master, slave, conf) < 1) {
                break;
            }
            // slave is chosen again from all of opponent_list, not only target_list, limited to
            // teams with a game left against master.
            ArrayList<Team> us_list = new ArrayList<>();
            for (Team this_team : opponent_list) {
                if (!this_team.equals(master)) {
                    if (this_team.getAllGameNum(master, m_stage) - this_team.getTmpGameNum(master, m_stage) > 0) {
                        us_list.add(this_team);
                    }
                }
            }
            slave = sort.getTmpMin(m_stage, us_list);
            for (Game game : game_list) {
                if ((game.getHomeTeam() == master.getId() && game.getAwayTeam() == slave.getId())
                    || (game.getHomeTeam() == slave.getId() && game.getAwayTeam() == master.getId())) {
                    // A paired game is a 0–0 draw when isTmpDrawForEliminationNumber says so;
                    // otherwise a positive compareTmp gives the away side a 1–0 win, and anything
                    // else gives the home side a 1–0 win.
                    if (sort.isTmpDrawForEliminationNumber(m_stage, team, data, game)) {
                        data.setTmpResult(game, 0, 0);
                    }
                    else if (sort.compareTmp(m_stage, data, game) > 0) {
                        data.setTmpResult(game, 0, 1);
                    }
                    else {
                        data.setTmpResult(game, 1, 0);
                    }
                    // Both sides' counts drop by one, and a side that reaches zero leaves
                    // target_list, so it can no longer be picked as master or slave.
                    int remain_num = game_num_map.get(master).intValue() - 1;
                    game_num_map.put(master, remain_num);
                    if (remain_num == 0) {
                        target_list.remove(master);
                    }
                    remain_num = game_num_map.get(slave).intValue() - 1;
                    game_num_map.put(slave, remain_num);
                    if (remain_num == 0) {
                        target_list.remove(slave);
                    }
                    game_list.remove(game);
                    break;
                }
            }
        }
        // Second phase: for every ordered pair of rivals with at least two games left between
        // them, the first matching game goes to this_team and the second to that_team, or either
        // is a draw. Both counts then drop by 2.
        for (Team this_team : opponent_list) {
            for (Team that_team : opponent_list) {
                int game_num = this_team.getAllGameNum(that_team, m_stage) - this_team.getTmpGameNum(that_team, m_stage);
                if (game_num < 2) {
                    continue;
                }
                for (Game game : game_list) {
                    if ((game.getHomeTeam() == this_team.getId() && game.getAwayTeam() == that_team.getId())
                        || (game.getHomeTeam() == that_team.getId() && game.getAwayTeam() == this_team.getId())) {
                        if (sort.isTmpDrawForEliminationNumber(m_stage, team, data, game)) {
                            data.setTmpResult(game, 0, 0);
                        }
                        else {
                            if (game.getHomeTeam() == this_team.getId()) {
                                data.setTmpResult(game, 1, 0);
                            }
                            else {
                                data.setTmpResult(game, 0, 1);
                            }
                        }
                        game_list.remove(game);
                        break;
                    }
                }
                for (Game game : game_list) {
                    if ((game.getHomeTeam() == this_team.getId() && game.getAwayTeam() == that_team.getId())
                        || (game.getHomeTeam() == that_team.getId() && game.getAwayTeam() == this_team.getId())) {
                        if (sort.isTmpDrawForEliminationNumber(m_stage, team, data, game)) {
                            data.setTmpResult(game, 0, 0);
                        }
                        else {
                            if (game.getHomeTeam() == that_team.getId()) {
                                data.setTmpResult(game, 1, 0);
                            }
                            else {
                                data.setTmpResult(game, 0, 1);
                            }
                        }
                        game_list.remove(game);
                        break;
                    }
                }
                int remain_num = game_num_map.get(this_team).intValue() - 2;
                game_num_map.put(this_team, remain_num);
                if (remain_num == 0) {
                    target_list.remove(this_team);
                }
                remain_num = game_num_map.get(that_team).intValue() - 2;
                game_num_map.put(that_team, remain_num);
                if (remain_num == 0) {
                    target_list.remove(that_team);
                }
            }
        }
        // Third phase: each game left is settled one at a time, pairing the getTmpMax rival of
        // target_list with the getTmpMin rival among target_list teams that still have a game
        // against it, and deciding it as in the first phase.
        while (game_list.size() > 0) {
            Team master = sort.getTmpMax(m_stage, target_list);
            ArrayList<Team> us_list = new ArrayList<>();
            for (Team this_team : target_list) {
                if (!this_team.equals(master)) {
                    if (this_team.getAllGameNum(master, m_stage) - this_team.getTmpGameNum(master, m_stage) > 0) {
                        us_list.add(this_team);
                    }
                }
            }
            Team slave = sort.getTmpMin(m_stage, us_list);
            for (Game game : game_list) {
                if ((game.getHomeTeam() == slave.getId() && game.getAwayTeam() == master.getId())
                    || (game.getHomeTeam() == master.getId() && game.getAwayTeam() == slave.getId())) {
                    if (sort.isTmpDrawForEliminationNumber(m_stage, team, data, game)) {
                        data.setTmpResult(game, 0, 0);
                    }
                    else if (sort.compareTmp(m_stage, data, game) > 0) {
                        data.setTmpResult(game, 0, 1);
                    }
                    else {
                        data.setTmpResult(game, 1, 0);
                    }
                    game_list.remove(game);
                    int remain_num = game_num_map.get(master).intValue() - 1;
                    game_num_map.put(master, remain_num);
                    if (remain_num == 0) {
                        target_list.remove(master);
                    }
                    remain_num = game_num_map.get(slave).intValue() - 1;
                    game_num_map.put(slave, remain_num);
                    if (remain_num == 0) {
                        target_list.remove(slave);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null before the first compute.
     */
    public EliminationNumberInfoList getInfo() {
        return m_info_list;
    }

}
