/*
 * Holds one group's teams and, derived from the league's game order, its games split into stages.
 * Each stage list holds at most one non-stopped game per pair of teams, so a pair's next meeting
 * goes to a later stage. LeagueData drives this by calling clearSchedule and then setSchedule once
 * per game in play order. The stage lists feed game counts, lookup by stage, stage-relative round
 * numbers and the stage of a game. Equality and hashing use only the group ID.
 */
package jp.fenroto.evenhead.league.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.holder.Holder;

/**
 * グループ情報の管理用クラス。<br>
 */
public class Group implements Cloneable {
    /** 所属チーム。 */
    private ArrayList<Team> m_team;
    /** 対戦順。 */
    private ArrayList<ArrayList<Game>> m_game;
    /** 持ち主。 */
    private final Holder m_holder;
    /** グループID。 */
    private final int m_id;
    /** グループ名。 */
    private final String m_name;

    /**
     * グループを生成する。<br>
     *
     * @param holder データ保持先。
     * @param id グループID。
     */
    public Group(Holder holder, int id) {
        m_team = new ArrayList<Team>();
        m_game = new ArrayList<ArrayList<Game>>();
        m_holder = holder;
        m_id = id;
        // The name is read once here; save asks the holder for the name again instead of using
        // this field.
        m_name = m_holder.getGroupName(m_id);
    }

    /**
     * オブジェクトの複製を行う。<br>
     *
     * @return 複製したオブジェクト。
     */
    @Override
    public Group clone() {
        try {
            Group out = (Group) super.clone();
            // Team
            out.m_team = new ArrayList<Team>();
            for (Team team : m_team) {
                // Teams are recreated from the originals with the copy passed in, so the copy's
                // list holds no Team object of this group.
                out.m_team.add(new Team(team, out));
            }
            // Game
            out.m_game = new ArrayList<ArrayList<Game>>();
            // The copy's stage lists are left empty; LeagueData.clone refills them by calling
            // setSchedule after copying every group.
            return out;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * グループの等価性の判定を行なう。<br>
     *
     * @param obj 比較対象のオブジェクト。
     * @return 比較対象が等価か。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Group)) {
            return false;
        }
        Group group = (Group) obj;
        // Only the ID counts, matching hashCode, so two groups with the same ID but different
        // teams are equal.
        return group.getId() == m_id;
    }

    /**
     * ハッシュ値を取得する。<br>
     *
     * @return ハッシュ値。
     */
    @Override
    public int hashCode() {
        return m_id;
    }

    /**
     * グループを保存する。<br>
     *
     * @param os 保存先ストリーム。
     * @throws IOException 書き込み時のエラー。
     */
    void save(
        DataOutputStream os
    ) throws IOException {
        FileUtil.writeString(
            os,
            m_holder.getGroupName(m_id),
            2
        );

        // The team count goes out as a short ahead of the team records.
        os.writeShort(m_team.size());
        for (Team team : m_team) {
            team.save(os);
        }
    }

    /**
     * チーム情報を設定する。<br>
     *
     * @param teams チーム情報リスト。
     */
    public void setTeam(ArrayList<Team> teams) {
        // Stores the given list itself, not a copy.
        m_team = teams;
    }

    /**
     * 対戦スケジュールをクリアする。<br>
     */
    void clearSchedule() {
        m_game.clear();
        for (Team team : m_team) {
            team.clearSchedule();
        }
    }

    /**
     * 対戦スケジュールを設定する。<br>
     *
     * @param game 対戦プログラム情報。
     */
    void setSchedule(Game game) {
        // Stages are scanned in order, and the game goes into the first one with no non-stopped
        // game between the same two teams in either home/away order. Example: A–B, then B–A, then
        // A–B land in stages 0, 1 and 2, because B–A is the same pair as A–B.
        for (ArrayList<Game> list : m_game) {
            boolean set_ok = true;
            for (Game tmp_game : list) {
                // Stopped games are ignored here, so a game for the same pair can share a stage
                // with a stopped one.
                if (tmp_game.getResult() == Result.RESULT_STOP) {
                    continue;
                }
                if (
                    (tmp_game.getHomeTeam() == game.getHomeTeam() &&
                    tmp_game.getAwayTeam() == game.getAwayTeam()) ||
                    (tmp_game.getHomeTeam() == game.getAwayTeam() &&
                    tmp_game.getAwayTeam() == game.getHomeTeam())
                ) {
                    set_ok = false;
                    break;
                }
            }

            if (set_ok) {
                list.add(game);
                return;
            }
        }

        // No existing stage accepts the game, so a new stage is opened at the end.
        ArrayList<Game> list = new ArrayList<Game>();
        list.add(game);
        m_game.add(list);
    }

    /**
     * 暫定結果をクリアする。<br>
     */
    void clearTmpResult() {
        for (Team team : m_team) {
            team.clearTmpResult();
        }
    }

    /**
     * グループIDを取得する。<br>
     *
     * @return グループID。
     */
    public int getId() {
        return m_id;
    }

    /**
     * グループ名を取得する。<br>
     *
     * @return グループ名。
     */
    public String getName() {
        return m_name;
    }

    /**
     * チーム数を取得する。<br>
     *
     * @return チーム数。
     */
    public int getTeamNum() {
        return m_team.size();
    }

    /**
     * チーム情報を取得する。<br>
     *
     * @param idx チームNo.
     */
    public Team getTeam(int idx) {
        return m_team.get(idx);
    }

    /**
     * 対戦チーム情報リストを取得する。<br>
     *
     * @return 対戦チーム情報リスト。
     */
    public ArrayList<Team> getTeam() {
        return m_team;
    }
    
    /**
     * チーム情報を取得する。<br>
     *
     * @param id チームID。
     * @return チーム情報。
     */
    public Team getTeamById(int id) {
        // indexOf calls the probe's equals on each team, which matches by ID; null when no team
        // has that ID.
        int idx = m_team.indexOf(new ChkTeam(id));
        if (idx < 0) {
            return null;
        } else {
            return m_team.get(idx);
        }
    }

    /**
     * チーム情報のNo.を取得する。<br>
     *
     * @param team チーム情報。
     * @return チーム情報のNo.
     */
    public int getTeamNo(Team team) {
        return m_team.indexOf(team);
    }
    
    /**
     * チーム間の対戦数を取得する。<br>
     *
     * @return チーム間の対戦数。
     */
    public int getMaxVsNum() {
        return m_game.size();
    }

    /**
     * 対戦数を取得する。<br>
     *
     * @return 対戦数。
     */
    public int getGameNum() {
        int out = 0;
        for (ArrayList<Game> list : m_game) {
            out += list.size();
        }
        return out;
    }

    /**
     * 対戦数を取得する。<br>
     *
     * @param stage 対戦組み合わせ番号。
     * @return 対戦数。
     */
    public int getGameNum(int stage) {
        return m_game.get(stage).size();
    }

    /**
     * 対戦プログラム情報を取得する。<br>
     *
     * @param stage 対戦組み合わせ番号。
     * @param idx 対戦番号。
     * @return 対戦プログラム情報。
     */
    public Game getGame(int stage, int idx) {
        return m_game.get(stage).get(idx);
    }

    /**
     * 指定された対戦番号をそのまま表示できる対戦番号に変換する。<br>
     *
     * @param disp_stage 対戦番号設定情報。
     * @param round 対戦番号。
     * @param target 時間種別。
     * @return 変換後の対戦番号。見つからない場合は 0。
     */
     public long getRound(
        DispStage disp_stage, long round, TzKind target
    ) {
    	// 変換対象グループが所属する対戦組み合わせが取得可能となるよう変換する。
        int s_vs_num = disp_stage.getVsNum() * disp_stage.getStage();
        // Display stages take stage lists in blocks of getVsNum: display stage n covers lists
        // n*vsNum through n*vsNum+vsNum-1. For example, vsNum 2 and stage 1 cover lists 2 and 3.
        int e_vs_num = s_vs_num + disp_stage.getVsNum() - 1;
        ArrayList<Game> list = new ArrayList<Game>();
        for (int vs_num = s_vs_num; vs_num <= e_vs_num; vs_num++) {
            list.addAll(m_game.get(vs_num));
        }
        // Sorting with CmpGameRound for the given time kind puts the block's games in round order
        // before counting.
        Collections.sort(list, new CmpGameRound(target));

        // 対戦番号を変換する。
        // 対戦番号が未定の場合は 0 を返す。
        long out = 0;
        long now = 0;
        // Counts distinct round numbers as they change along the sorted list and returns the count
        // once the asked round is reached. Example: rounds 3, 3, 5, 7 and round 5 give 1 at round
        // 3 and 2 at round 5, so 2 is returned. Reaching any game without a round number first
        // makes the result 0.
        for (Game game : list) {
            if (!game.getRound().hasRound()) {
                return 0;
            }

            if (game.getRound().getRound() != now) {
                ++out;
                now = game.getRound().getRound();
            }
            
            if (now == round) {
                return out;
            }
        }

        // 0 when the asked round isn't in this block.
        return 0;
    }
    
    /**
     * 対戦プログラムが属する対戦組み合わせ番号を取得する。<br>
     *
     * @param src 対戦プログラム。
     * @return 対戦組み合わせ番号。
     */
    public int getStage(
        Game src
    ) {
        int vsNum = 0;
        // Returns the index of the first stage list holding a game equal to src, and throws
        // InternalError if none does.
        for(ArrayList<Game> game : m_game)
        {
            for (Game chkgame : game)
            {
                if(chkgame.equals(src))
                {
                    return vsNum;
                }
            }
            ++vsNum;
        }
        throw new InternalError();
    }

    /**
     * When object is included in ArrayList.<br>
     */
    private static class ChkTeam {
        /**
         * Probe for indexOf. ArrayList.indexOf calls equals on the probe with each element, so a
         * Team can be matched by ID although the probe is no Team.
         */
        private final int m_id;

        private ChkTeam(int id) {
            m_id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Team)) {
                return false;
            }
            Team team = (Team) obj;
            return team.getId() == m_id;
        }
    }
}
