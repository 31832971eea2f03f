/*
 * Holds one clinch-count result, filled through the package-private setters and read through the
 * public getters; the value passed to setClinchNumber picks which single field changes, and
 * nothing is ever reset.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;

public class ClinchNumberRec implements Serializable {
    // ロストクロック用特殊値
    static final int NOT_ONESELF = -1;
    static final int DISAPPEARED = -2;

    private boolean m_is_decide = false;        // 確定か否か
    private boolean m_is_oneself = true;        // 自力優勝（ロストクロック）か否か（m_is_decide が false （現時点では確定ではない）の場合のみ意味がある）
    private boolean m_is_disappeared = false;   // 消滅フラグ（ロストクロック）
    private boolean m_is_all_pattern = true;    // すべてのパターンを調べた場合は true （m_is_decide が false （現時点では確定ではない）の場合のみ意味がある）
    private int m_clinch_number = 0;            // そのときの確定（ロストクロック）は何試合

    // マジック設定用
    void setClinchNumber(int clinch_number) {
        // Zero marks the result as decided and leaves the stored count as it was, so 5 followed by
        // 0 leaves isDecide true and getClinchNumber at 5.
        if(clinch_number == 0) {
            m_is_decide = true;
        } else if(clinch_number == NOT_ONESELF) {
            m_is_oneself = false;
        } else if(clinch_number == DISAPPEARED) {
            m_is_disappeared = true;
        } else {
            m_clinch_number = clinch_number;
        }
    }

    void setNotAllPattern() {
        m_is_all_pattern = false;
    }

    // 確定か否か
    public boolean isDecide() {
        return m_is_decide;
    }

    // 自力優勝か否か
    public boolean isOneself() {
        return m_is_oneself;
    }

    // 消滅フラグ（ロストクロック）
    public boolean isDisappeared() {
        return m_is_disappeared;
    }

    // すべてのパターンを調べた場合は true
    public boolean isAllPattern() {
        return m_is_all_pattern;
    }

    // そのときの確定（ロストクロック）は何試合
    public int getClinchNumber() {
        return m_clinch_number;
    }
}
