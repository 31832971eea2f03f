/*
 * Copies the league or round-robin settings out of a Holder at construction and keeps them in
 * fields; each setter updates both the field and the Holder, so the two stay in step when changes
 * go through this class. save writes the fields to a stream in a fixed byte layout in which
 * optional values appear only when their rule is enabled. isExistExt, isExistLot and
 * getNormTimeZone read the Holder rather than the fields, while the other getters and getMaxWinPt
 * read the fields.
 */
package jp.fenroto.evenhead.league.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.holder.Holder;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * リーグ表または総当たり戦表の設定内容をクラス化します。
 * ファイル出力用データ・各アクティビティ間の値引き渡しに使います。
 */
public class Conf {
    /**
     * Shared with the caller, and every setter writes through to it.
     */
    private final Holder m_holder;
    private boolean m_is_exist_ext;                     // 延長あり／なし
    private boolean m_is_exist_lot;                     // ＰＫあり／なし
    private boolean m_is_regame;                        // 再試合を行う／行わない
    private ArrayList<Sort> m_sort;                     // 表の更新時に利用する
    private int m_win_pt_win_reg;                       // 正規時間勝利時のポイント
    private int m_win_pt_lose_reg;                      // 正規時間敗北時のポイント
    private int m_win_pt_win_ext;
    private int m_win_pt_lose_ext;
    private int m_win_pt_win_lot;
    private int m_win_pt_lose_lot;
    private int m_win_pt_draw;                          // ドロー時のポイント
    private TimeZone m_norm_time_zone;                  // 基準となるタイムゾーン

    private String m_home_name;                         // ホーム名（省略形）
    private String m_away_name;                         // アウェイ名（省略形）

    public Conf(Holder holder) {
        m_holder = holder;

        // 各情報を取得する
        m_is_exist_ext = m_holder.isExistExt();
        m_is_exist_lot = m_holder.isExistLot();
        m_is_regame = m_holder.isRegame();
        m_sort = m_holder.getSort();
        m_win_pt_win_reg = m_holder.getWinReg();
        m_win_pt_lose_reg = m_holder.getLoseReg();

        // Extra-time points are read only when extra time exists and are otherwise zero.
        if(m_is_exist_ext) {
            m_win_pt_win_ext = m_holder.getWinExt();
            m_win_pt_lose_ext = m_holder.getLoseExt();
        } else {
            m_win_pt_win_ext = m_win_pt_lose_ext = 0;
        }

        // With a shootout there is no draw, so draw points are zero; without one, the shootout
        // points are zero and draw points come from the Holder.
        if(m_is_exist_lot) {
            m_win_pt_win_lot = m_holder.getWinLot();
            m_win_pt_lose_lot = m_holder.getLoseLot();
            m_win_pt_draw = 0;
        } else {
            m_win_pt_win_lot = m_win_pt_lose_lot = 0;
            m_win_pt_draw = m_holder.getDraw();
        }

        m_norm_time_zone = m_holder.getNormTimeZone();

        m_home_name = m_holder.getHomeName();
        m_away_name = m_holder.getAwayName();
    }

    // 設定内容をストリームへ書き出す
    void save(DataOutputStream data_output) throws IOException {
        // Flag byte: extra time adds 1, shootout adds 2 and replay adds 4, so extra time plus
        // replay gives 5.
        byte digit = 0;

        // bit 0 : 延長あり
        // bit 1 : ＰＫあり
        // bit 2 : 再試合を行う
        if( m_is_exist_ext ) {
            digit += 1;
        }
        if( m_is_exist_lot ) {
            digit += 2;
        }

        if( m_is_regame ) {
            digit += 4;
        }

        data_output.write(digit);

        // DataOutputStream.write(int) keeps only the low eight bits, so each point value takes one
        // byte; the win values come first, then the losses, and the draw value sits in the
        // shootout-win slot when there is no shootout.
        data_output.write(m_win_pt_win_reg);

        if(m_is_exist_ext) {
            data_output.write(m_win_pt_win_ext);
        }

        if(m_is_exist_lot == true) {
            data_output.write(m_win_pt_win_lot);
        } else {
            data_output.write(m_win_pt_draw);
        }

        data_output.write(m_win_pt_lose_reg);

        if(m_is_exist_ext) {
            data_output.write(m_win_pt_lose_ext);
        }

        if(m_is_exist_lot == true) {
            data_output.write(m_win_pt_lose_lot);
        }

        // Only the raw offset is stored, so daylight saving is not kept; hour truncates toward
        // zero and keeps the sign while minute uses the absolute value, so -3:30 (-12600000 ms)
        // gives hour -3 and minute 30.
        int offset = m_norm_time_zone.getRawOffset();
        int hour   = offset / (60 * 60 * 1000);
        int minute = (offset < 0 ? -offset : offset) / (60 * 1000) % 60;

        data_output.write(hour);
        data_output.write(minute);

        // Sort list: a two-byte count, then one byte per entry holding the number SortFactory
        // gives for it, in list order.
        data_output.writeShort(m_sort.size());
        for(Sort s : m_sort) {
            int no = SortFactory.getSortNo(s);
            data_output.write(no);
        }

        FileUtil.writeString(data_output, m_home_name, 2);
        FileUtil.writeString(data_output, m_away_name, 2);
    }

    // 値を保持すると同時に Holder にも反映する
    // 延長あり／なし
    public void setExistExt(boolean exist_ext) {
        // Changing this flag doesn't clear the extra-time points, so getMaxWinPt and save start
        // using the stored values when it is switched on.
        m_is_exist_ext = exist_ext;
        m_holder.setExistExt(exist_ext);
    }

    // ＰＫあり／なし
    public void setExistLot(boolean exist_lot) {
        m_is_exist_lot = exist_lot;
        m_holder.setExistLot(exist_lot);
    }

    // 再試合を行う／行わない
    public void setRegame(boolean regame) {
        m_is_regame = regame;
        m_holder.setRegame(regame);
    }

    // 基準となるタイムゾーン
    public void setNormTimeZone(TimeZone time_zone) {
        m_norm_time_zone = time_zone;
        m_holder.setNormTimeZone(time_zone);
    }

    // 正規時間勝利時のポイント
    public void setWinReg(int pt) {
        m_win_pt_win_reg = pt;
        m_holder.setWinReg(pt);
    }

    // 正規時間敗北時のポイント
    public void setLoseReg(int pt) {
        m_win_pt_lose_reg = pt;
        m_holder.setLoseReg(pt);
    }

    public void setWinExt(int pt) {
        m_win_pt_win_ext = pt;
        m_holder.setWinExt(pt);
    }

    public void setLoseExt(int pt) {
        m_win_pt_lose_ext = pt;
        m_holder.setLoseExt(pt);
    }

    public void setWinLot(int pt) {
        m_win_pt_win_lot = pt;
        m_holder.setWinLot(pt);
    }

    public void setLoseLot(int pt) {
        m_win_pt_lose_lot = pt;
        m_holder.setLoseLot(pt);
    }

    // ドロー時のポイント
    public void setDraw(int pt) {
        m_win_pt_draw = pt;
        m_holder.setDraw(pt);
    }

    public void setSort(ArrayList<Sort> sort) {
        m_sort = sort;
        m_holder.setSort(sort);
    }

    public void setName(String home_name, String away_name) {
        m_home_name = home_name;
        m_away_name = away_name;
        m_holder.setName(home_name,away_name);
    }

    // 各アクティビティクラス用
    public boolean isExistExt() {
        // Reads the Holder, not m_is_exist_ext; the two match as long as changes go through this
        // class.
        return m_holder.isExistExt();
    }

    public boolean isExistLot() {
        return m_holder.isExistLot();
    }

    public TimeZone getNormTimeZone() {
        return m_holder.getNormTimeZone();
    }

    // ポイントの最大値を探す
    public int getMaxWinPt() {
        // Largest point value among the outcomes enabled by the current flags; win 3, loss 0, draw
        // 1 with no extra time or shootout gives 3.
        int pt = Math.max(m_win_pt_win_reg,m_win_pt_lose_reg);

        if(m_is_exist_ext) {
            pt = Math.max(pt,m_win_pt_win_ext);
            pt = Math.max(pt,m_win_pt_lose_ext);
        }

        if(m_is_exist_lot) {
            pt = Math.max(pt,m_win_pt_win_lot);
            pt = Math.max(pt,m_win_pt_lose_lot);
        } else {
            pt = Math.max(pt,m_win_pt_draw);
        }

        return pt;
    }

    public int getWinReg() {
        return m_win_pt_win_reg;
    }

    public int getWinExt() {
        return m_win_pt_win_ext;
    }

    public int getWinLot() {
        return m_win_pt_win_lot;
    }

    public int getDraw() {
        return m_win_pt_draw;
    }

    public int getLoseReg() {
        return m_win_pt_lose_reg;
    }

    public int getLoseExt() {
        return m_win_pt_lose_ext;
    }

    public int getLoseLot() {
        return m_win_pt_lose_lot;
    }

    public boolean isRegame() {
        return m_is_regame;
    }

    public ArrayList<Sort> getSort() {
        return m_sort;
    }

    public String getHomeName() {
        return m_home_name;
    }

    public String getAwayName() {
        return m_away_name;
    }
}
