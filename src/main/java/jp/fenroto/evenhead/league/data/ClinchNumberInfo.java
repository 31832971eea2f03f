/*
 * Holds one ClinchNumberRec per rank except the last for a single team, identified only by its id
 * so that ClinchNumberInfoList can find it by matching an Integer.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * チーム単位のマジックナンバー一覧を提供するクラス。
 */
public class ClinchNumberInfo implements Serializable {
    /** 順位ごとの記録 */
    private final ArrayList<ClinchNumberRec> m_rec;
    /** 対象チームのID */
    private final int m_team_id;

    /**
     * コンストラクタ
     * @param team_id 対象チームのID
     * @param team_num 対象チームの総数
     */
    public ClinchNumberInfo(int team_id, int team_num) {
        m_rec = new ArrayList<>();
        m_team_id = team_id;
        // Creates team_num − 1 records indexed by zero-based rank; a team_num of 1 or less leaves
        // the list empty.
        for (int i = 0; i < team_num - 1; i++) {
            ClinchNumberRec rec = new ClinchNumberRec();
            m_rec.add(rec);
        }
    }

    /**
     * 対象チームかの判定を行う。
     * @param obj 判定値
     * @return 対象チームか？
     */
    @Override
    public boolean equals(Object obj) {
        // Matches only an Integer equal to the team id, never another ClinchNumberInfo;
        // ClinchNumberInfoList's lookup depends on this.
        if (!(obj instanceof Integer)) {
            return false;
        }
        int other_id = (Integer)obj;
        if (other_id == m_team_id) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 順位ごとの記録を返す。
     * @param index 順位
     * @return 指定順位のマジックナンバーの記録
     */
    public ClinchNumberRec getRecord(int index) {
        // An index outside 0 to team_num − 2 throws IndexOutOfBoundsException.
        return m_rec.get(index);
    }

}
