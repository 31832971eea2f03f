/*
 * Keeps one ClinchNumberInfo per team of a group, in the group's team order. A team's entry is
 * found by id through a private key object whose equals hands the boxed id to
 * ClinchNumberInfo.equals.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 各チーム単位のマジックナンバー一覧を提供するクラス。
 */
public class ClinchNumberInfoList implements Serializable {
    /** 一覧 */
    private final ArrayList<ClinchNumberInfo> m_list;

    /**
     * コンストラクタ
     * @param group 対象のグループ
     */
    public ClinchNumberInfoList(Group group) {
        m_list = new ArrayList<>();
        int team_num = group.getTeamNum();
        for (int i = 0; i < team_num; i++) {
            int team_id = group.getTeam(i).getId();
            ClinchNumberInfo info = new ClinchNumberInfo(team_id, team_num);
            m_list.add(info);
        }
    }

    /**
     * 対象チームのマジックナンバー一覧を返す。
     * @param team 対象のチーム
     * @return 対象チームの情報
     */
    public ClinchNumberInfo getInfo(Team team) {
        ChkClinchNumberInfo chk = new ChkClinchNumberInfo(team);
        // ArrayList.indexOf calls chk.equals on each element, which asks that element to compare
        // itself with the team id; a team not in the list gives -1, and get then throws
        // IndexOutOfBoundsException.
        int index = m_list.indexOf(chk);
        return m_list.get(index);
    }

    /**
     * インナークラス。
     * 対象チームの一覧に引数のチームが含まれるかの判定を行う為の鍵クラスを定義する。
     */
    private static class ChkClinchNumberInfo {
        /** 対象のチームID */
        private final int m_team_id;

        /**
         * コンストラクタ
         * @param team 対象のチーム
         */
        public ChkClinchNumberInfo(Team team) {
            // Only the id is kept, so entries are matched by id, not by object identity.
            m_team_id = team.getId();
        }

        /**
         * 対象チームの判定を行う。
         * @param obj 判定対象のオブジェクト
         * @return 対象チームか？
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ClinchNumberInfo)) {
                return false;
            }
            // m_team_id is autoboxed to Integer here, which is the only type
            // ClinchNumberInfo.equals accepts.
            return obj.equals(m_team_id);
        }
    }


}
