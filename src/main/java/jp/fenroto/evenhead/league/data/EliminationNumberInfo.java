/*
 * Per-team store of elimination-count results, with one record for each other team, found in a
 * list by comparing against the team ID.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EliminationNumberInfo implements Serializable {
    // 消滅数算出結果格納用
    private final ArrayList<EliminationNumberRec> m_rec;

    // チームＩＤ
    private final int m_team_id;

    public EliminationNumberInfo(final int id,final int team_num) {
        m_team_id = id;

        // 残り（チーム数 - 1）
        m_rec = new ArrayList<EliminationNumberRec>();

        // For 6 teams this makes 5 records, so getRecord accepts 0 to 4.
        for(int i = 0;i < team_num - 1;i++) {
            m_rec.add(new EliminationNumberRec());
        }
    }

    // チームＩＤ（Integer）と比較する
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Integer)) {
            return false;
        }

        // Equal only to an Integer holding this team ID, which is unboxed for the comparison.
        return ((Integer)o == m_team_id ? true : false);
    }

    public EliminationNumberRec getRecord(int index) {
        return m_rec.get(index);
    }
}
