/*
 * Holds an optional hour and minute for a game as a private Calendar copy plus a flag saying
 * whether a time was set. Equality, ordering, hashing and text read only HOUR_OF_DAY and MINUTE,
 * so the calendar's date fields never affect them. An untimed instance equals only another untimed
 * one and sorts after every timed one.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * 対戦時間の管理用クラス。<br>
 */
public class GameTime implements Cloneable, Serializable {
    /** 対戦時間を保持しているか。 */
    private boolean m_has_time;
    /** 時刻。 */
    private Calendar m_time;

    /**
     * 時刻情報無しの対戦時間を生成する。<br>
     */
    public GameTime() {
        // m_time stays null here, which is what getTime then returns.
        m_has_time = false;
    }

    /**
     * 時刻情報を持つ対戦時間を生成する。<br>
     *
     * @param time 対戦時間。
     */
    public GameTime(Calendar time) {
        m_has_time = true;
        // The caller's Calendar is copied, so later changes to it don't shift this game's time.
        m_time = (Calendar) time.clone();
    }

    /**
     * オブジェクトの複製を行なう。<br>
     *
     * @return 複製したオブジェクト。
     */
    @Override
    public GameTime clone() {
        try {
            GameTime out = (GameTime) super.clone();
            out.m_has_time = m_has_time;
            if (m_has_time) {
                // The copy gets its own Calendar; the untimed case has none to copy and keeps
                // null.
                out.m_time = (Calendar) m_time.clone();
            }
            return out;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * ハッシュコードを生成する。<br>
     *
     * @return ハッシュコード。
     */
    @Override
    public int hashCode() {
        if (!m_has_time) {
            return -1;
        }

        // Example: 13:05 gives 13 * 24 + 5 = 317. The untimed value -1 can't occur here because
        // hour and minute are never negative.
        return m_time.get(Calendar.HOUR_OF_DAY) * 24 + m_time.get(Calendar.MINUTE);
    }

    /**
     * 対戦時間の等価性を判定する。<br>
     *
     * @param obj 比較対象のオブジェクト。
     * @return このオブジェクトと比較対象のオブジェクトが等価か。
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GameTime && equals((GameTime) obj);
    }

    /**
     * 対戦時間の等価性を判定する。<br>
     *
     * @param game 対戦時間。
     * @return このオブジェクトと比較対象の対戦時間が等価か。
     */
    public boolean equals(GameTime game) {
        // Two timed instances match when hour and minute agree, even if their Calendar dates
        // differ.
        if (m_has_time) {
            if (game.m_has_time) {
                if (m_time.get(Calendar.HOUR_OF_DAY) != game.m_time.get(Calendar.HOUR_OF_DAY)) {
                    return false;
                } else if (m_time.get(Calendar.MINUTE) != game.m_time.get(Calendar.MINUTE)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return !game.m_has_time;
        }
    }

    /**
     * 対戦時間の比較を行なう。<br>
     *
     * @param game 対戦時間。
     * @return このオブジェクトと比較対象の対戦時間とを比較した値。
     */
    public int compareTo(GameTime game) {
        if (m_has_time) {
            if (game.m_has_time) {
                int out;
                // The hour difference decides first, e.g. 14:00 against 9:30 gives 5; only equal
                // hours fall through to the minute difference.
                out = m_time.get(Calendar.HOUR_OF_DAY) - game.m_time.get(Calendar.HOUR_OF_DAY);
                if (out != 0) {
                    return out;
                }
                out = m_time.get(Calendar.MINUTE) - game.m_time.get(Calendar.MINUTE);
                return out;
            } else {
                // Timed sorts before untimed, so games without a time go last.
                return -1;
            }
        } else {
            if (game.m_has_time) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 対戦時間が確定しているか。
     *
     * @return 対戦時間が確定しているか。
     */
    public boolean hasTime() {
        return m_has_time;
    }

    /**
     * 時刻を取得する。<br>
     * 時刻情報を持っていない場合は、このメソッドは null を返す。
     *
     * @return 時刻。
     */
    public Calendar getTime() {
        // Returns the internal Calendar itself, so changes made through it alter this instance.
        return m_time;
    }

    /**
     * 対戦時間の文字列表現を取得する。<br>
     * 時刻は hh:mm の形式。<br>
     * 時刻を持っていない場合は空文字列を返す。
     *
     * @return 対戦時間の文字列表現。
     */
    @Override
    public String toString() {
        if (!m_has_time) {
            return "";
        }

        // The hour is space-padded to two characters and the minute zero-padded, so 9:05 becomes "
        // 9:05".
        return String.format(
            Locale.JAPAN, "%2d:%02d",
            m_time.get(Calendar.HOUR_OF_DAY),
            m_time.get(Calendar.MINUTE)
        );
    }
}
