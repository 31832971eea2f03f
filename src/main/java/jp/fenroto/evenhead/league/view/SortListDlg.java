/*
 * Keeps an editable copy of a list of Sort entries and shows it in a drag-sortable list, with a
 * trailing "(追加)" row while there are fewer entries than SortFactory.getSortNum(). Callers add,
 * edit and delete entries through addSort, editSort and delSort, and supply the click handlers for
 * the rows and buttons. Every such change, and any drag that moves an entry, sets a modified flag.
 * While that flag is set and a cancel-check listener is present, cancel() shows the listener's
 * confirmation instead of closing. The click and child-dialog flags, the modified flag and the
 * scroll position are carried through onSaveInstanceState and onRestoreInstanceState.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.SortableListView;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * 並び順一覧ダイアログ クラス
 */
public class SortListDlg extends Dialog {
    /**
     * リストビュー 並び順 (SortableListView)
     */
    private final SortableListView m_lv_sort;

    /**
     * 並び順 (ArrayList(Sort))
     */
    private final ArrayList<Sort> m_sort;

    /**
     * ボタン OK (Button)
     */
    private final Button          m_btn_ok;

    /**
     * ボタン キャンセル (Button)
     */
    private final Button          m_btn_cancel;

    /**
     * クリックされたか (boolean)
     */
    private boolean                        m_is_clicked                               = false;

    /**
     * 子ダイアログが開かれているか (boolean)
     */
    private boolean                        m_is_dlg_opening                           = false;

    /**
     * リストビュー 並び順のスクロール位置 (int)
     */
    private int                            m_lv_sort_position;

    /**
     * リストビュー 並び順の位置 y座標 (int)
     */
    private int                            m_lv_sort_y;

    /**
     * キャンセル時に確認ダイアログを出すか判定するリスナー (ShowCancelCheckListener)
     */
    private CancelCheckDlgFragment.ShowCancelCheckListener m_listener;

    // データ変更フラグ
    /**
     * データが変更されたか (boolean)
     */
    private boolean                        m_is_modify;

    // 永続化定数
    private static final String KEY_LV_SORT_POSITION   = "position of list view of sort";
    /**
     * Bundle keys; onSaveInstanceState and onRestoreInstanceState must use the same key for each
     * value or the restored values fall back to 0 and false.
     */
    private static final String KEY_LV_SORT_Y          = "y of list view of sort";
    private static final String KEY_IS_CLICKED         = "is clicked";
    private static final String KEY_IS_DLG_OPENING     = "is dialog opening";
    private static final String KEY_MODIFY             = "whether the data has modify";

    /**
     * コンストラクタ
     * @param c コンテキスト (Context)
     * @param sort 並び順の書く要素 (ArrayList&lt;Sort>)
     */
    SortListDlg(Context c, ArrayList<Sort> sort) {
        super(c);

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.sort_list);
        setTitle("順位決定方法");
        m_lv_sort_position = 0;
        m_lv_sort_y = 0;

        // The caller's list is copied, so add, edit, delete and drag change only this copy; the
        // adapter is built on the same copy, so its remove and insert during a drag change m_sort
        // directly.
        m_sort = new ArrayList<Sort>(sort);
        m_lv_sort = (SortableListView)findViewById(R.id.lv_sl_sort);
        m_btn_ok = (Button)findViewById(R.id.btn_sl_ok);
        m_btn_cancel = (Button)findViewById(R.id.btn_sl_cancel);

        SortListAdapter adapter = new SortListAdapter(c, m_sort);
        m_lv_sort.setAdapter(adapter);
        // The drag listener is an inner class of the adapter, so drag callbacks update the
        // adapter's drag state and its data in one place.
        m_lv_sort.setDragListener(adapter.createDragListener());

        // OK stays disabled for an empty list; addSort enables it, but delSort never disables it
        // again.
        m_btn_ok.setEnabled(m_sort.isEmpty() ? false : true);

        // An empty starting list counts as modified, so cancelling asks for confirmation even when
        // nothing was edited.
        m_is_modify = (m_sort.isEmpty()) ? true : false;

        Window window = getWindow();
        // Set after setContentView so the dialog spans the full width and sizes its height to the
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * キャンセル (変更がある場合は確認ダイアログを表示)
     */
    @Override
    public void cancel() {
        // With changes and a listener, the confirmation is shown instead of closing;
        // m_is_dlg_opening stops a second confirmation until closeChildDialog clears it.
        if (m_is_modify && m_listener != null) {
            if (m_is_dlg_opening) {
                return;
            }

            m_is_dlg_opening = true;
            m_listener.show();
        }
        else {
            super.cancel();
        }
    }

    /**
     * Dialog が中断されたときに保存しているデータを保存
     * @return Bundle バンドル
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();

        // With no laid-out rows the current view gives no position, so the last restored values
        // are saved instead.
        if (m_lv_sort == null || m_lv_sort.getAdapter() == null || m_lv_sort.getAdapter().isEmpty()
                || m_lv_sort.getChildAt(0) == null) {
            ret.putInt(KEY_LV_SORT_POSITION, m_lv_sort_position);
            ret.putInt(KEY_LV_SORT_Y, m_lv_sort_y);
        }
        else {
            // Saves the first visible row and its top offset, which is negative when that row is
            // partly scrolled off; for example 3 and -12 bring row 3 back 12 pixels above the top
            // edge.
            ret.putInt(KEY_LV_SORT_POSITION, m_lv_sort.getFirstVisiblePosition());
            ret.putInt(KEY_LV_SORT_Y, m_lv_sort.getChildAt(0).getTop());
        }

        ret.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        ret.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);

        ret.putBoolean(KEY_MODIFY, m_is_modify);

        return ret;
    }

    /**
     * Dialog が再開されたときに保存しているデータを復帰
     * @param savedInstanceState 保存データ (Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        m_lv_sort_position = savedInstanceState.getInt(KEY_LV_SORT_POSITION);
        m_lv_sort_y = savedInstanceState.getInt(KEY_LV_SORT_Y);
        // Scroll position is applied to the list at once; the remaining flags only change what
        // later calls do.
        m_lv_sort.setSelectionFromTop(m_lv_sort_position, m_lv_sort_y);

        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);

        m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY);
    }

    /**
     * リストビュー 並び順のクリックリスナーをセット
     * @param l クリックリスナー (OnItemClickListener)
     */
    void setLvSortPnClickListener(AdapterView.OnItemClickListener l) {
        m_lv_sort.setOnItemClickListener(l);
    }

    /**
     * ボタン OK のクリックリスナーをセット
     * @param l クリックリスナー (OnClickListener)
     */
    void setOnOkClickListener(View.OnClickListener l) {
        m_btn_ok.setOnClickListener(l);
    }

    /**
     * ボタン キャンセル のクリックリスナーをセット
     * @param l クリックリスナー (OnClickListener)
     */
    void setOnCancelClickListener(View.OnClickListener l) {
        m_btn_cancel.setOnClickListener(l);
    }

    /**
     * キャンセル時に確認ダイアログを出すか判定するリスナーをセット
     * @param l ShowCancelCheckListener
     */
    void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener l) {
        m_listener = l;
    }

    /**
     * 並び順を Dialog から並び順の要素を取得
     * @return 並び順要素 (ArrayList&lt;Sort>)
     */
    ArrayList<Sort> getSort() {
        // Returns the live list, so changes made later in the dialog also show through the
        // returned reference.
        return m_sort;
    }

    /**
     * 並び順の要素を追加
     */
    void addSort(int position, Sort sort) {
        // position may range from 0 to the current size, where size appends; any other value
        // throws from ArrayList.add.
        m_sort.add(position, sort);

        m_btn_ok.setEnabled(true);

        SortListAdapter adapter = (SortListAdapter)m_lv_sort.getAdapter();
        adapter.notifyDataSetChanged();

        m_is_modify = true;
    }

    /**
     * 並び順の要素を編集
     */
    void editSort(int position, Sort sort) {
        m_sort.set(position, sort);

        SortListAdapter adapter = (SortListAdapter)m_lv_sort.getAdapter();
        adapter.notifyDataSetChanged();

        m_is_modify = true;
    }

    /**
     * 並び順の要素を削除
     */
    void delSort(int position) {
        m_sort.remove(position);

        SortListAdapter adapter = (SortListAdapter)m_lv_sort.getAdapter();
        adapter.notifyDataSetChanged();

        m_is_modify = true;
    }

    /**
     * クリックされているか判定
     * @return クリックされている場合にtrueを返す (boolean)
     */
    boolean isClicked() {
        // Test-and-set: the first call returns false and sets the flag, later calls return true;
        // nothing in this class clears it apart from restoring saved state.
        if (m_is_clicked) {
            return true;
        }

        m_is_clicked = true;
        return false;
    }

    /**
     * 子ダイアログが開かれているか判定
     * @return 開かれている場合にtrueを返す (boolean)
     */
    boolean isDialogOpening() {
        // Same test-and-set as isClicked, except that closeChildDialog clears the flag again.
        if (m_is_dlg_opening) {
            return true;
        }

        m_is_dlg_opening = true;
        return false;
    }

    /**
     * 子ダイアログが閉じられた際の処理
     */
    void closeChildDialog() {
        m_is_dlg_opening = false;
    }

    /**
     * リスト ビュー 並び順 のアダプタクラス
     */
    private class SortListAdapter extends ArrayAdapter<Sort> {
        /**
         * ドラッグ中のアイテム
         */
        private int m_drag_item;

        /**
         * 現在追加アイテムの表示されている位置
         */
        private int m_drop_pos;

        /**
         * コンストラクタ
         */
        SortListAdapter(Context context, List<Sort> sorts) {
            super(context, android.R.layout.simple_list_item_1, sorts);

            // -1 means no drag in progress; getView checks m_drag_item >= 0 before using
            // m_drop_pos.
            m_drag_item = -1;
        }

        /**
         * データ数を取得 (追加項目も含む)
         */
        @Override
        public int getCount() {
            int ret = super.getCount();
            // One extra row is reported for "(追加)" while there is room; with a limit of 5, three
            // entries give 4 rows and five entries give 5.
            return (ret < SortFactory.getSortNum()) ? ret + 1 : ret;
        }

        /**
         * View (ListView のアイテム) を取得
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Recycled views are reused; a new one is inflated only when none is passed in.
                v = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView item = (TextView)v.findViewById(android.R.id.text1);

            // 追加アイテムの位置に設定 テキストを空にする
            if (m_drag_item >= 0 && position == m_drop_pos) {
                // During a drag the row at the drop position is left blank as a gap showing where
                // the item will land.
                item.setText("");
            }
            else {
                // ドラッグによるリスト内のアイテムの位置を変更による表示位置を補正
                if (m_drag_item >= 0) {
                    // 位置を補正 (今ドラッグされたところを追加として取り込むための１アイテムのズレを追加)
                    if (m_drag_item < m_drop_pos) {
                        // Dragging down shifts rows between origin and target up by one; moving
                        // row 1 to 3 in A B C D E shows rows 0 to 4 as A, C, D, blank, E.
                        if (position >= m_drag_item && position <= m_drop_pos) {
                            position++;
                        }
                    }
                    // 位置を補正 (今ドラッグされたところを追加として取り込むための１アイテムのズレを追加)
                    else if (m_drag_item > m_drop_pos) {
                        // Dragging up shifts rows after the target down by one; moving row 3 to 1
                        // in A B C D E shows A, blank, B, C, E.
                        if (position > m_drop_pos && position <= m_drag_item) {
                            position--;
                        }
                    }
                }

                // Any row index past the real data is the "(追加)" row.
                if (position < super.getCount()) {
                    item.setText(this.getItem(position).getName());
                }
                // 最後は追加項目として追加表示
                else {
                    item.setText("(追加)");
                }
            }

            return v;
        }

        /**
         * ドラッグ操作のリスナーを作成
         */
        public SortDragListener createDragListener() {
            return new SortDragListener();
        }

        /**
         * 順位リストビューのドラッグリスナークラス
         */
        public class SortDragListener implements SortableListView.DragListener {
            /**
             * ドラッグ可能か調べる
             */
            @Override
            public int getDragNum(int position) {
                // Row 0 returns 0 when it is the only entry, or when the entry below it
                // isTargetRank, since moving row 0 away would bring that entry to the top.
                if (position == 0) {
                    if (SortListAdapter.super.getCount() <= 1) {
                        return 0;
                    }

                    Sort sort = getItem(1);
                    if (sort.isTargetRank()) {
                        return 0;
                    }
                }

                // The "(追加)" row and anything beyond the data return 0; every other real row
                // returns 1.
                return (position >= SortListAdapter.super.getCount())
                        ? 0 : 1;
            }

            /**
             * ドラッグ動作開始時の処理
             */
            @Override
            public void onStartDrag(int n, int y) {
                // The drop starts at the origin, so the dragged row itself shows as the gap.
                m_drag_item = n;
                m_drop_pos = n;
                SortListAdapter.this.notifyDataSetChanged();
            }

            /**
             * ドラッグ動作中の処理
             */
            @Override
            public void onDuringDrag(int n) {
                m_drop_pos = n;
                // Negative positions and positions on or past the "(追加)" row snap the gap back to
                // the origin.
                if (n < 0) {
                    m_drop_pos = m_drag_item;
                }
                if (n >= SortListAdapter.super.getCount()) {
                    m_drop_pos = m_drag_item;
                }

                // An entry that isTargetRank may not be placed at position 0, so the gap stays at
                // its origin.
                if (n == 0) {
                    Sort sort = getItem(m_drag_item);
                    if (sort.isTargetRank()) {
                        m_drop_pos = m_drag_item;
                    }
                }

                SortListAdapter.this.notifyDataSetChanged();
            }

            /**
             * ドラッグ動作停止時の処理
             */
            @Override
            public void onStopDrag(int n) {
                // 選択アイテムを移動するように補正
                m_drop_pos = n;
                if (n < 0) {
                    m_drop_pos = m_drag_item;
                }
                if (n >= SortListAdapter.super.getCount()) {
                    m_drop_pos = m_drag_item;
                }

                if (n == 0) {
                    Sort sort = getItem(m_drag_item);
                    if (sort.isTargetRank()) {
                        m_drop_pos = m_drag_item;
                    }
                }

                // リストのアイテムを入れ替える
                if (m_drag_item != m_drop_pos) {
                    // Removing first shortens the list, so insertion at m_drop_pos lands where the
                    // preview gap was; moving 1 to 3 in A B C D E gives A C D B E.
                    Sort sort = getItem(m_drag_item);
                    SortListAdapter.this.remove(sort);
                    SortListAdapter.this.insert(sort, m_drop_pos);

                    // Only an actual move marks the data as modified; a drop back on the origin
                    // does not.
                    m_is_modify = true;
                }

                // Clearing the drag index makes getView render plain rows again.
                m_drag_item = -1;
                SortListAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
