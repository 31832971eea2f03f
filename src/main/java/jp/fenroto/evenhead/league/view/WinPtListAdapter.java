/*
 * Lists the points given for each match result, one row per result kind, for editing. m_result
 * holds the kinds shown and their order, built from two flags: extra-time rows appear when
 * extension exists, and lottery rows replace the draw row when lottery exists. The seven point
 * values are stored apart from that list, so hiding a row keeps its value and showing the row
 * again brings it back. setWinPoint maps a row index through m_result to the matching field.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;

class WinPtListAdapter extends BaseAdapter {
    enum WinPtResult {WIN_REG, WIN_EXT, WIN_LOT, DRAW, LOSE_REG, LOSE_EXT, LOSE_LOT}
    /**
     * Visible rows in display order, where list row i is m_result.get(i); it always has WIN_REG
     * and LOSE_REG and holds 3 to 6 entries, e.g. neither flag gives WIN_REG, DRAW, LOSE_REG.
     */
    private final ArrayList<WinPtResult> m_result = new ArrayList<WinPtResult>();

    private int m_win_reg = 0;
    private int m_win_ext = 0;
    private int m_win_lot = 0;
    private int m_draw = 0;
    private int m_lose_reg = 0;
    private int m_lose_ext = 0;
    private int m_lose_lot = 0;

    private boolean m_is_exist_ext;
    private boolean m_is_exist_lot;

    /**
     * Builds the same order as setWinPtResult, so the two must change together. With a null conf
     * every value stays 0, and only the values of rows shown now are read from conf; the others
     * stay 0 until set.
     */
    WinPtListAdapter(Conf conf, boolean is_exist_ext, boolean is_exist_lot) {
        m_is_exist_ext = is_exist_ext;
        m_is_exist_lot = is_exist_lot;

        m_result.add(WinPtResult.WIN_REG);
        if (conf != null)
            m_win_reg = conf.getWinReg();
        if (m_is_exist_ext) {
            m_result.add(WinPtResult.WIN_EXT);
            if (conf != null)
                m_win_ext = conf.getWinExt();
        }
        // Lottery replaces the draw row, so DRAW and the lottery rows never appear together.
        if (m_is_exist_lot) {
            m_result.add(WinPtResult.WIN_LOT);
            if (conf != null)
                m_win_lot = conf.getWinLot();
        }
        else {
            m_result.add(WinPtResult.DRAW);
            if (conf != null)
                m_draw = conf.getDraw();
        }
        m_result.add(WinPtResult.LOSE_REG);
        if (conf != null)
            m_lose_reg = conf.getLoseReg();
        if (m_is_exist_ext) {
            m_result.add(WinPtResult.LOSE_EXT);
            if (conf != null)
                m_lose_ext = conf.getLoseExt();
        }
        if (m_is_exist_lot) {
            m_result.add(WinPtResult.LOSE_LOT);
            if (conf != null)
                m_lose_lot = conf.getLoseLot();
        }
    }

    @Override
    public int getCount() {
        return m_result.size();
    }

    @Override
    public WinPt getItem(int i) {
        // A new WinPt is built from the current field on each call, so it reflects edits made
        // since the last call; an index outside m_result throws from ArrayList.get.
        WinPt ret = null;

        switch (m_result.get(i)) {
            case WIN_REG:
                ret = new WinPt("勝ち", m_win_reg);
                break;
            case WIN_EXT:
                ret = new WinPt("延長勝ち", m_win_ext);
                break;
            case WIN_LOT:
                ret = new WinPt("抽選勝ち", m_win_lot);
                break;
            case DRAW:
                ret = new WinPt("引き分け", m_draw);
                break;
            case LOSE_REG:
                ret = new WinPt("負け", m_lose_reg);
                break;
            case LOSE_EXT:
                ret = new WinPt("延長負け", m_lose_ext);
                break;
            case LOSE_LOT:
                ret = new WinPt("抽選負け", m_lose_lot);
                break;
        }

        return ret;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View ret = convertView;
        // A recycled row is reused as is; only a missing one is inflated.
        if (ret == null) {
            LayoutInflater layoutInflater = (LayoutInflater)viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ret = layoutInflater.inflate(R.layout.win_pt_list, viewGroup, false);
        }

        TextView txt_name = (TextView)ret.findViewById(R.id.txt_wpl_name);
        TextView txt_point = (TextView)ret.findViewById(R.id.txt_wpl_point);

        WinPt winPt = getItem(i);
        txt_name.setText(winPt.getName());
        txt_point.setText(String.valueOf(winPt.getPoint()));

        return ret;
    }

    void setExistExt(boolean is_exist_ext) {
        m_is_exist_ext = is_exist_ext;
        setWinPtResult();
    }

    void setExistLot(boolean is_exist_lot) {
        m_is_exist_lot = is_exist_lot;
        setWinPtResult();
    }

    /**
     * The list is rebuilt from the two flags only; stored values are left untouched, so a row that
     * disappears and comes back shows its old value.
     */
    private void setWinPtResult() {
        m_result.clear();

        m_result.add(WinPtResult.WIN_REG);
        if (m_is_exist_ext)
            m_result.add(WinPtResult.WIN_EXT);
        if (m_is_exist_lot)
            m_result.add(WinPtResult.WIN_LOT);
        else
            m_result.add(WinPtResult.DRAW);
        m_result.add(WinPtResult.LOSE_REG);
        if (m_is_exist_ext)
            m_result.add(WinPtResult.LOSE_EXT);
        if (m_is_exist_lot)
            m_result.add(WinPtResult.LOSE_LOT);

        notifyDataSetChanged();
    }

    void setWinPoint(int index, int point) {
        // index is a visible row position, e.g. with extension on and lottery off, index 2 is DRAW
        // and sets m_draw.
        switch (m_result.get(index)) {
            case WIN_REG:
                m_win_reg = point;
                break;
            case WIN_EXT:
                m_win_ext = point;
                break;
            case WIN_LOT:
                m_win_lot = point;
                break;
            case DRAW:
                m_draw = point;
                break;
            case LOSE_REG:
                m_lose_reg = point;
                break;
            case LOSE_EXT:
                m_lose_ext = point;
                break;
            case LOSE_LOT:
                m_lose_lot = point;
                break;
        }
        // Tells the list to redraw with the new value.
        notifyDataSetChanged();
    }

    /**
     * Unlike setWinPoint, these setters do not call notifyDataSetChanged, so the list is not told
     * to redraw.
     */
    void setWinReg(int point) {
        m_win_reg = point;
    }

    void setWinExt(int point) {
        m_win_ext = point;
    }

    void setWinLot(int point) {
        m_win_lot = point;
    }

    void setDraw(int point) {
        m_draw = point;
    }

    void setLoseReg(int point) {
        m_lose_reg = point;
    }

    void setLoseExt(int point) {
        m_lose_ext = point;
    }

    void setLoseLot(int point) {
        m_lose_lot = point;
    }

    boolean isExistExt() {
        return m_is_exist_ext;
    }

    boolean isExistLot() {
        return m_is_exist_lot;
    }

    int getWinReg() {
        return m_win_reg;
    }

    int getWinExt() {
        return m_win_ext;
    }

    int getWinLot() {
        return m_win_lot;
    }

    int getDraw() {
        return m_draw;
    }

    int getLoseReg() {
        return m_lose_reg;
    }

    int getLoseExt() {
        return m_lose_ext;
    }

    int getLoseLot() {
        return m_lose_lot;
    }
}
