/*
 * Holds a league's settings, groups and the flat list of games in play order, and keeps each
 * team's and group's schedule derived from that order. Most changes follow one pattern: clear
 * every group's schedule, change m_game, send the new order to the holder where it moved, then
 * call the private setSchedule to register each game again with both teams and their groups.
 * setResult differs: it swaps one game's points on its two teams and rebuilds only when a replay
 * game is added. The holder supplies groups and games and is told of group and order changes.
 */
package jp.fenroto.evenhead.league.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.holder.Holder;

/**
 * データの管理用クラス。<br>
 */
public class LeagueData implements Cloneable {
    /** データの保持先。 */
    private final Holder m_holder;
    /** 初期設定。 */
    private final Conf m_conf;
    /** グループ情報。 */
    private ArrayList<Group> m_group;
    /** 対戦プログラム情報。 */
    private ArrayList<Game> m_game;
    
    /**
     * データを生成する。<br>
     *
     * @param holder データ保持先。
     */
    LeagueData(Holder holder) {
        m_holder = holder;
        m_conf = new Conf(holder);

        // Groups and games are taken as the holder stores them, and schedules are rebuilt from
        // them at once.
        m_group = holder.getGroup();
        m_game = holder.getGame();
        setSchedule();
    }

    /**
     * データを生成する。<br>
     *
     * @param holder データ保持先。
     * @param group グループ設定。
     */
    LeagueData(Holder holder, ArrayList<GroupInfo> group) {
        m_holder = holder;
        m_conf = new Conf(holder);

        // Starts a new league: the holder's data is cleared, groups are created from the given
        // settings, and the game list begins empty, so setSchedule registers nothing yet.
        m_holder.clearData();
        
        m_group = m_holder.setGroup(group);

        for (Group ugroup : m_group) {
            ugroup.clearSchedule();
        }

        m_holder.setFile(null, false);
        
        m_game = new ArrayList<Game>();
        setSchedule();
    }

    /**
     * オブジェクトの複製を行なう。<br>
     *
     * @return 複製したオブジェクト。
     */
    public LeagueData clone() {
        try {
            // super.clone shares m_holder and m_conf with this object; groups and games are copied
            // below.
            LeagueData out = (LeagueData) super.clone();

            // Group
            out.m_group = new ArrayList<Group>();
            for (Group group : m_group) {
                out.m_group.add(group.clone());
            }

            // Game
            out.m_game = new ArrayList<Game>();
            for (Game game : m_game) {
                out.m_game.add(game.clone());
            }

            // Group.clone leaves stage lists empty, so the copy rebuilds its schedules from its
            // own copied games.
            out.setSchedule();

            return out;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * リーグデータを保存する。<br>
     *
     * @throws IOException データの書き込み時エラー。
     */
    void save(
        DataOutputStream os
    ) throws IOException {
        // m_conf
        m_conf.save(os);

        // m_group
        os.writeShort(m_group.size());
        // Written in a fixed order: settings, group count as a short, each group, game count as a
        // short, then each game.
        for (Group group : m_group) {
            group.save(os);
        }

        // m_game
        os.writeShort(m_game.size());
        for (Game game : m_game) {
            game.save(os, this);
        }
    }

    /**
     * グループ情報を設定する。<br>
     *
     * @param group グループ設定。
     */
    public void setGroup(ArrayList<GroupInfo> group) {
        m_group = m_holder.setGroup(group);

        // Groups from the holder are cleared first because setSchedule expects empty schedules.
        for (Group dgroup : m_group) {
            dgroup.clearSchedule();
        }

        setSchedule();
    }

    /**
     * 対戦スケジュールを設定する。<br>
     *
     * @param game 対戦プログラム設定。
     */
    public void setSchedule(
        ArrayList<GameInfo> game
    ) {
        for (Group group : m_group) {
            group.clearSchedule();
        }

        // The holder builds the games from the given settings, and m_game is re-read so it matches
        // the holder.
        m_holder.setSchedule(game);
        m_game = m_holder.getGame();

        setSchedule();
    }

    /**
     * 対戦プログラムのスケジュールを変更する。<br>
     * 対戦番号・日付・時刻が変わった場合は対戦順も変更する。
     *
     * @param game_id    対戦プログラムID
     * @param game       対戦プログラム情報。
     * @param target     時間種別。
     */
    public void setSchedule(
        int  game_id,
        Game game,
        TzKind target
    ) {
        // スケジュールのクリアを行う。
        for (Group group : m_group) {
            group.clearSchedule();
        }

        // スケジュールの更新を行う。
        Game sch_game = getGameById(game_id);
        // If round, date and time for the given time kind are unchanged, the game keeps its place
        // and only its fields are updated.
        if (sch_game.getRound().equals(game.getRound()) &&
            sch_game.getDate(target).equals(game.getDate(target)) &&
            sch_game.getTime(target).equals(game.getTime(target))
        ) {
            sch_game.setSchedule(game);
        } else {
            // Otherwise the game is taken out, the rest are sorted by CmpGameRound, and the
            // updated game is inserted before the first game that comes after it by round, then
            // date, then time. Example: with rounds 1, 2, 2, 3, a game moved to round 2 on a later
            // date than both round-2 games lands just before the round-3 game.
            m_game.remove(sch_game);

            Collections.sort(m_game, new CmpGameRound(target));
            // Updated after the sort and before the scan, so the scan compares against the new
            // round, date and time.
            sch_game.setSchedule(game);

            // 挿入先を検索する
            Iterator<Game> itr;
            Game tmp = null;
            boolean found = false;
            for (itr = m_game.iterator(); itr.hasNext();) {
                tmp = itr.next();
                if (tmp.getRound().compareTo(sch_game.getRound()) > 0) {
                    found = true;
                    break;
                }

                // Earlier rounds are skipped, and so are same-round games on an earlier date. Ties
                // on all three keep the scan going, so the game goes after the games equal to it.
                if (!tmp.getRound().equals(sch_game.getRound())) {
                    continue;
                }

                if (tmp.getDate(target).compareTo(sch_game.getDate(target)) > 0) {
                    found = true;
                    break;
                }

                if (!tmp.getDate(target).equals(sch_game.getDate(target))) {
                    continue;
                }

                if (tmp.getTime(target).compareTo(sch_game.getTime(target)) > 0) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // When found, tmp is the first later game, and indexOf finds its position to
                // insert before it; otherwise the game goes last.
                m_game.add(m_game.indexOf(tmp), sch_game);
            } else {
                m_game.add(sch_game);
            }

            // The holder gets the new order only in this branch; the unchanged branch keeps the
            // order.
            m_holder.setGameOrder(m_game);
        }

        setSchedule();
    }

    /**
     * 対戦結果を設定する。<br>
     *
     * @param  game_id    対戦プログラムID
     * @param  game       対戦プログラム情報。
     */
    public void setResult(
        int   game_id,
        Game  game
    ) {
        Game  old_game = getGameById(game_id);

        // 勝ち点更新のため一旦削除する。
        Team htem = getTeam(old_game.getHomeTeam());
        Team atem = getTeam(old_game.getAwayTeam());
        // The old result's points come off both teams before the result changes, so setResult
        // below adds the new points without counting the old ones.
        htem.delResult( old_game, m_conf);
        atem.delResult( old_game, m_conf);

        // 結果を設定し、勝ち点を再設定する。
        Result old_result = old_game.getResult();
        Result new_result = game.getResult();
        old_game.setResult(
            new_result,
            game.getHomeScore(),
            game.getAwayScore(),
            game.getNote()
        );

        htem.setResult( old_game, m_conf);
        atem.setResult( old_game, m_conf);

        // 再戦条件を満たすか
        boolean regame_chk;
        if (m_conf.isRegame()) {
            // With replays on, a change from any other result (RESULT_INV included) to a draw or
            // stop triggers a replay; with them off, only a change to stop does. Example: REG to
            // DRAW triggers one only with replays on; DRAW to STOP triggers one only with replays
            // off.
            if (
                (old_result != Result.RESULT_DRAW  &&
                 old_result != Result.RESULT_STOP  ) &&
                (new_result == Result.RESULT_DRAW  ||
                 new_result == Result.RESULT_STOP  )
            ) {
                regame_chk = true;
            } else {
                regame_chk = false;
            }
        } else {
            if (old_result != Result.RESULT_STOP &&
                new_result == Result.RESULT_STOP
            ) {
                regame_chk = true;
            } else {
                regame_chk = false;
            }
        }

        if (regame_chk) {
            // Schedules are cleared only here; without a replay the game order is unchanged and
            // the teams' points were already updated directly.
            for (Group group : m_group) {
                group.clearSchedule();
            }

            // 追加
            Game new_game = old_game.getTransfer();
            // The replay from getTransfer goes to the end of the game list.
            m_game.add( new_game);

            setSchedule();
        }
    }

    /**
     * 実行順序を変更する。<br>
     *
     * @param mv 移動対象の対戦プログラム情報。
     * @param moved 移動先の対戦プログラム情報。無い場合は null。
     */
    public void moveGame(
        Game mv,
        Game moved
    ) {
        // スケジュールのクリアを行う。
        for (Group group : m_group) {
            group.clearSchedule();
        }

        // 対戦プログラムを一旦削除する。
        int old_idx = m_game.indexOf(mv);
        Game game = m_game.get(old_idx);
        m_game.remove(old_idx);

        // 移動先へ挿入する。
        if (moved == null) {
            m_game.add(game);
        } else {
            int new_idx = m_game.indexOf(moved);
            m_game.add(new_idx, game);
        }

        // 実行順序を更新する。
        m_holder.setGameOrder(m_game);

        // スケジュールを更新する。
        setSchedule();
    }

    /**
     * 対戦プログラムを削除する。<br>
     *
     * @param game 対戦プログラム情報。
     */
    public void delGame(Game game) {
        // スケジュールのクリアを行う。
        for (Group group : m_group) {
            group.clearSchedule();
        }

        // 対戦プログラムを削除し、実行順序を更新する。
        m_game.remove(game);
        m_holder.setGameOrder(m_game);
        
        // スケジュールを更新する。
        setSchedule();
    }

    /**
     * スケジュールを登録する。<br>
     * スケジュールがクリアされた状態で呼び出す。<br>
     */
    private void setSchedule() {
        // 対戦順登録
        for (Game game : m_game) {
            // Games are registered in play order, so each team's schedule and each group's stages
            // follow m_game.
            Team htem = getTeam(game.getHomeTeam());
            Team atem = getTeam(game.getAwayTeam());
            htem.setSchedule(game, m_conf);
            atem.setSchedule(game, m_conf);

            Group hgroup = getGroup(htem.getGroup());
            Group agroup = getGroup(atem.getGroup());
            hgroup.setSchedule(game);
            // When both teams share a group, the game is added only once; a second add would place
            // the same game in another stage.
            if (hgroup != agroup) {
                agroup.setSchedule(game);
            }
        }
    }

    /**
     * 暫定結果をクリアする
     */
    void clearTmpResult () {
        for (Group group : m_group) {
            group.clearTmpResult();
        }

        for (Game game : m_game) {
            game.clearTmpResult();
        }
    }

    /**
     * 暫定結果を設定する
     * @param game      対戦プログラム
     * @param home_pt   ホームチーム得点
     * @param away_pt   アウェイチーム得点
     */
    void setTmpResult (
        Game game,
        int home_pt,
        int away_pt
    ) {
        // Equal scores count as a draw, e.g. 1–1; any other score counts as RESULT_REG, e.g. 2–1.
        if (home_pt == away_pt) {
            game.setTmpResult(home_pt, away_pt, Result.RESULT_DRAW);
        } else {
            game.setTmpResult(home_pt, away_pt, Result.RESULT_REG);
        }

        getTeam(game.getHomeTeam()).setTmpResult(game, m_conf);
        getTeam(game.getAwayTeam()).setTmpResult(game, m_conf);
    }

    /**
     * 初期設定を取得する。<br>
     *
     * @return 初期設定。
     */
    public Conf getConf() {
        return m_conf;
    }

    /**
     * グループを取得する。<br>
     *
     * @return グループ。
     */
    public ArrayList<Group> getGroup() {
        return m_group;
    }
    
     /**
     * グループ情報を取得する。<br>
     *
     * @param id グループID。
     * @return グループ情報。
     */
    public Group getGroup(int id) {
        // Matches by ID through ChkGroup; an unknown ID gives indexOf -1, and get then throws
        // IndexOutOfBoundsException.
        return m_group.get(m_group.indexOf(new ChkGroup(id)));
    }

    /**
     * グループのNo.を取得する。<br>
     *
     * @param group グループ情報。
     * @return グループのNo.
     */
    public int getGroupNo(Group group) {
        return m_group.indexOf(group);
    }

    /**
     * チーム情報を取得する。<br>
     *
     * @param id チームID。
     * @return チーム情報。
     */
    public Team getTeam(int id) {
        // Groups are searched in list order; null when no group has the team.
        for (Group group : m_group) {
            Team team = group.getTeamById(id);
            if (team != null) {
                return team;
            }
        }

        return null;
    }

    /**
     * 対戦の数を取得する。<br>
     *
     * @return 対戦の数。
     */
    public int getGameNum() {
        return m_game.size();
    }

    /**
     * 対戦プログラムを取得する。<br>
     * @param index No.
     * @return 対戦プログラム。
     */
    public Game getGame(int index) {
        return m_game.get(index);
    }

    /**
     * 対戦プログラムを取得する。<br>
     *
     * @param id 対戦プログラムID。
     * @return 対戦プログラム。
     */
    public Game getGameById(int id) {
        // The same lookup by ID as getGroup; an unknown ID throws IndexOutOfBoundsException.
        return m_game.get(m_game.indexOf(new ChkGame(id)));
    }

    /**
     * 対戦結果が登録されているか判定する。<br>
     *
     * @return 対戦結果に登録されているか。
     */
    public boolean hasResult() {
        for (Game game : m_game) {
            // Any result other than RESULT_INV counts as entered.
            if (game.getResult() != Result.RESULT_INV) {
                return true;
            }
        }
        return false;
    }

    /**
     * When object is included in ArrayList.<br>
     */
    private static class ChkGroup {
        /**
         * Probe for indexOf: ArrayList.indexOf calls the probe's equals with each element, which
         * matches groups by ID.
         */
        private final int m_id;

        private ChkGroup(int id) {
            m_id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Group)) {
                return false;
            }
            Group group = (Group) obj;
            return group.getId() == m_id;
        }
    }

    private static class ChkGame {
        /**
         * The same probe pattern for games, matching by game ID.
         */
        private final int m_id;

        private ChkGame(int id) {
            m_id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Game)) {
                return false;
            }
            Game game = (Game) obj;
            return game.getId() == m_id;
        }
    }
}
