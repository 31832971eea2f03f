/*
 * A plain record of a win-point adjustment with public fields; clone gives a shallow copy that
 * shares the note string.
 */
package jp.fenroto.evenhead.league.data;

/**
 * チーム勝ち点増減補正の管理用クラス。<br>
 */
public class IncDecWinPt implements Cloneable {
    /** 競技区分。 */
    public int stage;
    /** 補正勝ち点。 */
    public int win_pt;
    /** 備考。 */
    public String note;

    /**
     * オブジェクトの複製を行なう。<br>
     *
     * @return 複製したオブジェクト。
     */
    public IncDecWinPt clone() {
        try {
            return (IncDecWinPt) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }
}
