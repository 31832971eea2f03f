/*
 * Holds one elimination-count result, filled through the package-private setters and read through
 * the public getters; the flags are only ever set and never cleared.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;

public class EliminationNumberRec implements Serializable {
    // 特殊値
    static final int NOT_ONESELF = -1;
    /**
     * Passed to setEliminationNumber: -1 clears m_is_oneself and -2 sets m_is_disappeared, leaving
     * the stored count unchanged.
     */
    static final int DISAPPEARED = -2;

    private boolean m_is_decide = false;                // 確定か否か
    private boolean m_is_oneself = true;                // 自力決定か否か（m_is_decide が false （現時点では確定ではない）の場合のみ意味がある）
    private boolean m_is_disappeared = false;           // 消滅フラグ
    private boolean m_is_all_pattern = true;            // すべてのパターンを調べた場合は true （m_is_decide が false （現時点では確定ではない）の場合のみ意味がある）
    private int m_elimination_number = 0;               // そのときの消滅数

    // マジック設定用
    void setEliminationNumber(int elimination_number) {
        // Zero sets only the decided flag; any other value apart from the two sentinels, negative
        // ones included, replaces the count, so -3 is stored as -3.
        if(elimination_number == 0) {
            m_is_decide = true;
        } else if(elimination_number == NOT_ONESELF) {
            m_is_oneself = false;
        } else if(elimination_number == DISAPPEARED) {
            m_is_disappeared = true;
        } else {
            m_elimination_number = elimination_number;
        }
    }

    void setNotAllPattern() {
        m_is_all_pattern = false;
    }

    // 確定か否か
    public boolean isDecide() {
        return m_is_decide;
    }

    // 自力か否か
    public boolean isOneself() {
        return m_is_oneself;
    }

    // 消滅フラグ
    public boolean isDisappeared() {
        return m_is_disappeared;
    }

    // すべてのパターンを調べた場合は true
    public boolean isAllPattern() {
        return m_is_all_pattern;
    }

    // そのときの消滅数
    public int getEliminationNumber() {
        return m_elimination_number;
    }
}
