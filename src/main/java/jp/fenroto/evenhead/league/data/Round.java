/*
 * Holds an optional round number with a flag for whether it is set. An unset round equals only
 * another unset one, sorts after every set one, hashes to -1 and prints as 節未定. The display form
 * can show a round relative to a group's stage block through Group.getRound.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;

import jp.fenroto.evenhead.league.DispStage;

/**
 * 対戦情報の管理用クラス。<br>
 */
public class Round implements Cloneable, Serializable {
    /** 対戦情報を保持しているか。 */
    private boolean m_has_round;
    /** 対戦番号。 */
    private int m_round;

    /**
     * 対戦情報無しの対戦情報を生成する。
     */
    public Round() {
        m_has_round = false;
    }

    /**
     * 対戦情報を持つ対戦情報を生成する。<br>
     *
     * @param round 対戦番号。
     */
    public Round(int round) {
        m_has_round = true;
        m_round = round;
    }

    /**
     * オブジェクトの複製を行なう。
     *
     * @return 複製したオブジェクト。
     */
    @Override
    public Round clone() {
        try {
            Round out = (Round) super.clone();
            out.m_has_round = m_has_round;
            out.m_round = m_round;
            return out;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * ハッシュコードを生成する。
     *
     * @return ハッシュコード。
     */
    @Override
    public int hashCode() {
        if (!m_has_round) {
            return -1;
        }

        // A set round hashes to its own number, so equal rounds get equal hashes.
        return m_round;
    }

    /**
     * 対戦情報の等価性判定を行なう。
     *
     * @param obj 比較対象のオブジェクト。
     * @return このオブジェクトと比較対象の対戦情報が等価か。
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Round)) {
            return false;
        }
        Round round = (Round) obj;
        return equals(round);
    }

    /**
     * 対戦情報の等価性判定を行なう。<br>
     *
     * @param round 対戦情報。
     * @return このオブジェクトと比較対象の対戦情報が等価か。
     */
    public boolean equals(Round round) {
        if (round == null) {
            return false;
        }

        if (m_has_round) {
            if (round.m_has_round) {
                if (m_round != round.m_round) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            // An unset round equals only another unset round.
            return !round.m_has_round;
        }
    }

    /**
     * 対戦情報の比較を行う。<br>
     *
     * @param round 対戦情報。
     * @return このオブジェクトと比較対象の対戦情報とを比較した値。
     */
    public int compareTo(Round round) {
        if (m_has_round) {
            if (round.m_has_round) {
                // A plain difference, e.g. round 3 against round 5 gives -2.
                return m_round - round.m_round;
            } else {
                return -1;
            }
        } else {
            if (round.m_has_round) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 対戦番号が確定しているか。
     *
     * @return 対戦番号が確定しているか。
     */
    public boolean hasRound() {
        return m_has_round;
    }

    /**
     * 対戦番号を取得する。<br>
     * 対戦情報を持っていない場合は、このメソッドは 0 を返す。
     *
     * @return 対戦情報。
     */
    public int getRound() {
        // m_round keeps its default 0 when the no-argument constructor was used.
        return m_round;
    }

    /**
     * 対戦情報の文字列表現を取得する。<br>
     * 対戦情報を持っていない場合は「節未定」を返す。
     *
     * @return 対戦情報の文字列表現。
     */
    @Override
    public String toString() {
        return !m_has_round
            ? "節未定"
            : "第" + m_round + "節";
    }

    /**
     * 対戦情報の文字列表現を取得する。<br>
     * 対戦情報を持っていない場合は「節未定」を返す。
     *
     * @param disp_stage 対戦番号設定情報。
     * @param group グループ情報。
     * @param tz 対戦時間種別。
     * @return 対戦情報の文字列表現。
     */
    public String toString(
        DispStage disp_stage, Group group, TzKind tz
    ) {
        if (!m_has_round) {
            return "節未定";
        }
        // isAll shows only the absolute round number.
        if (disp_stage.isAll()) {
            return "第" + m_round + "節";
        } else {
            // Example: round 5, if it is the second round number in the group's stage block,
            // prints 第2節（第5節）. If Group.getRound finds nothing, the first number is 0.
            return "第" + group.getRound(disp_stage, m_round, tz) + "節（" + "第" + m_round  + "節）";
        }
    }
}
