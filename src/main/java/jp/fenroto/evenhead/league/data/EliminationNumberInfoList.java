/*
 * Keeps one EliminationNumberInfo per team of a group, in the group's team order, and finds a
 * team's entry by its ID.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EliminationNumberInfoList implements Serializable {   // ロストクロックデータリスト
    // ロストクロックデータの集合
    private final ArrayList<EliminationNumberInfo> m_list;

    public EliminationNumberInfoList(final Group group) {
        m_list = new ArrayList<EliminationNumberInfo>();

        int team_num = group.getTeamNum();

        for(int i = 0;i < team_num;i++) {
            m_list.add(new EliminationNumberInfo(group.getTeam(i).getId(),team_num));
        }
    }

    // 指定チームの消滅数算出結果を返す
    public EliminationNumberInfo getInfo(final Team t) {
        // ArrayList.indexOf calls equals on its argument, so the check object compares each entry
        // by team ID; a team not in the group gives index -1, and get then throws
        // IndexOutOfBoundsException.
        return (EliminationNumberInfo)m_list.get(m_list.indexOf(
                new ChkEliminationNumberInfo(t)));
    }

    // チェック用ＩＤの抽出
    private static class ChkEliminationNumberInfo {
        private final int m_team_id;

        public ChkEliminationNumberInfo(final Team t) {
            m_team_id = t.getId();
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof EliminationNumberInfo)) {
                return false;
            }

            return o.equals(m_team_id);
        }
    }

}
