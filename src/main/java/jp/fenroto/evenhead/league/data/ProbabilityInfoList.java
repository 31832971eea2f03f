/*
 * A list of per-team rank counts with lookup by team. get finds an entry through a probe:
 * ArrayList.indexOf calls the probe's equals on each entry, and the probe passes the team to
 * ProbabilityInfo.equals, which matches on team ID.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 順位確率の管理用クラス。<br>
 */
public class ProbabilityInfoList implements Serializable {
    /** 順位確率リスト。 */
    private final ArrayList<ProbabilityInfo> m_list;

    /**
     * 順位確率リストを生成する。<br>
     */
    public ProbabilityInfoList() {
        m_list = new ArrayList<ProbabilityInfo>();
    }

    /**
     * 順位確率を追加する。<br>
     *
     * @param rank 順位確率。
     */
    public void add(ProbabilityInfo rank) { m_list.add(rank); }

    /**
     * 順位確率のIteratorを取得する。<br>
     *
     * @return Iterator。
     */
    public Iterator<ProbabilityInfo> iterator() {
        return m_list.iterator();
    }

    /**
     * 順位確率を取得する。<br>
     *
     * @return 順位確率。
     */
    public ProbabilityInfo get(Team team) {
        // A team with no entry gives index -1, and get then throws IndexOutOfBoundsException.
        return m_list.get(m_list.indexOf(new ChkProbabilityInfo(team)));
    }

    /**
     * When object is included in ArrayList.<br>
     */
    private static class ChkProbabilityInfo {
        private final Team m_team;

        public ChkProbabilityInfo(Team team) {
            m_team = team;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ProbabilityInfo)) {
                return false;
            }
            // Delegates to ProbabilityInfo.equals, which compares a Team's ID with its own.
            return obj.equals(m_team);
        }
    }
}
