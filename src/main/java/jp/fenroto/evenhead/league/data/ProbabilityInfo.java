package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 順位確率の管理用クラス。<br>
 */
public class ProbabilityInfo implements Serializable {
    /** チーム。 */
    private final int m_team;
    /** 順位ごとの数量。 */
    private final ArrayList<Integer> m_rank_num;

    /**
     * 順位確率を生成する。<br>
     *
     * @param team チーム情報。
     * @param rank_num 順位数。
     */
    public ProbabilityInfo(Team team, int rank_num) {
        // Only the team ID is kept, not the Team object.
        m_team = team.getId();

        m_rank_num = new ArrayList<Integer>();
        // There is one counter per rank, starting at zero, and index 0 is first place.
        for (int i = 0; i < rank_num; ++i) {
            m_rank_num.add(0);
        }
    }

    /**
     * 対象を含む順位確率の情報の等価性を判定する。<br>
     *
     * @param obj オブジェクト。
     * @return 対象を含むチーム情報が等価か。
     */
    @Override
    public boolean equals(Object obj) {
        // This equals a Team with the same ID, not another ProbabilityInfo. ProbabilityInfoList
        // lookup depends on this.
        if (!(obj instanceof Team)) {
            return false;
        }
        Team team = (Team) obj;
        return team.getId() == m_team;
    }

    /**
     * チームIDを取得する。<br>
     *
     * @return チームID。
     */
    public int getTeam() {
        return m_team;
    }

    /**
     * 順位を加算する。
     * @param rank 順位。（ゼロベース）
     */
    public void addTmpRank(
        int rank
    ) {
        // rank must be below the rank_num given at construction, or this throws.
        m_rank_num.set(rank, m_rank_num.get(rank) + 1);
    }

    /**
     * 順位ごとの数量を取得する。<br>
     *
     * @param idx 順位のインデックス。
     * @return 順位ごとの数量。
     */
    public int getNum(int idx) {
        return m_rank_num.get(idx);
    }
}
