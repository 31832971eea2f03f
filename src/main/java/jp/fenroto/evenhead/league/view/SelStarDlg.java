/*
 * Shows a dialog where the user picks a group, a stage of that group and an order, then gives the
 * choices to the caller through getGroupId, getStage and getOrder. init must run before the dialog
 * is used: it fills the group combo with the groups whose getMaxVsNum() is above zero and installs
 * the listener whose selection events call selectGroup, which rebuilds the stage combo.
 * onSaveInstanceState and onRestoreInstanceState carry the scroll offset, the combo positions,
 * each combo's popup state and two flags across recreation. A posted ScrollWhole applies the
 * restored scroll later, and all three combos report their popups into one shared flag.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;

/**
 * Dialog class for making Star form
 */
class SelStarDlg
    extends Dialog
{

    /**
     * These keys name the Bundle entries that onSaveInstanceState writes and
     * onRestoreInstanceState reads back, so each value must use the same key in both methods.
     */
    private static final String KEY_SCROLL_WHOLE = "scroll of whole";
    private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
    private static final String KEY_SELECT_STAGE_POS = "select position of combo of stage";
    private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
    private static final String KEY_CMB_STAGE_POPUP = "popup of combo of stage";
    private static final String KEY_CMB_ORDER_POPUP = "popup of combo of order";
    private static final String KEY_IS_CLICKED = "is licked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";

    private final ScrollView m_sv_whole; // スクロールビュー
    private final ExtendSpinner m_cmb_group; // コンボボックス（グループ）
    private final ExtendSpinner m_cmb_stage; // コンボボックス（ステージ）
    private final ExtendSpinner m_cmb_order; // コンボボックス（順序）
    private final Button m_btn_ok; // OKボタン
    private final Button m_btn_cancel; // キャンセルボタン
    private ArrayList<Group> m_group; // グループのコレクション
    private ArrayList<DispStage> m_stage; // ステージのコレクション
    /**
     * Starting at -1, which no combo position equals, makes the first selection event from the
     * group combo always build the stage list.
     */
    private int m_sel_group = -1; // 選択中のグループ位置
    /**
     * Non-null only while a restored scroll is posted but has not run yet; ScrollWhole.run sets it
     * back to null.
     */
    private ScrollWhole m_run_scroll_whole = null; // 実行中のwholeのsecrollTo
    private boolean m_is_clicked = false; // クリックされたか
    private boolean m_is_dlg_opening = false; // ダイアログを開いているか

    /**
     * コンストラクタ
     *
     * @param p_context コンテキストのインスタンス
     */
    SelStarDlg( Context p_context) {
        super( p_context);
        setContentView( R.layout.sel_star);
        setTitle( "選択");

        m_sv_whole = ( ScrollView)findViewById( R.id.sv_star_whole);
        m_cmb_group = ( ExtendSpinner)findViewById( R.id.cmb_star_group);
        m_cmb_stage = ( ExtendSpinner)findViewById( R.id.cmb_star_stage);
        m_cmb_order = ( ExtendSpinner)findViewById( R.id.cmb_star_order);
        m_btn_ok = ( Button)findViewById( R.id.btn_star_ok);
        m_btn_cancel = ( Button)findViewById( R.id.btn_star_cancel);

        // Each combo gets its own listener object, but every one writes the same m_is_dlg_opening
        // field, so the dialog keeps one open or closed state for all popups.
        m_cmb_group.setClickCheckListener( new SpinnerClickCheckListener());
        m_cmb_stage.setClickCheckListener( new SpinnerClickCheckListener());
        m_cmb_order.setClickCheckListener( new SpinnerClickCheckListener());
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();
        // While a restored scroll is still pending the view has not moved, so its target offset is
        // saved instead of the view's current one; a second save before the post runs would
        // otherwise store the old position.
        if ( m_run_scroll_whole != null) {
            ret.putInt( KEY_SCROLL_WHOLE, m_run_scroll_whole.getScrollY());
        } else {
            ret.putInt( KEY_SCROLL_WHOLE, m_sv_whole.getScrollY());
        }
        ret.putInt( KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());
        ret.putInt( KEY_SELECT_STAGE_POS, m_cmb_stage.getSelectedItemPosition());
        ret.putBundle( KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        ret.putBundle( KEY_CMB_STAGE_POPUP, m_cmb_stage.saveManagedDialogs());
        ret.putBundle( KEY_CMB_ORDER_POPUP, m_cmb_order.saveManagedDialogs());
        ret.putBoolean( KEY_IS_CLICKED, m_is_clicked);
        ret.putBoolean( KEY_IS_DLG_OPENING, m_is_dlg_opening);
        return ret;
    }

    @Override
    public void onRestoreInstanceState( Bundle p_state) {
        super.onRestoreInstanceState( p_state);
        // The scroll is posted to run later through the view rather than applied here; the
        // runnable is kept so onStop can remove it and onSaveInstanceState can read its target.
        m_run_scroll_whole =
            new ScrollWhole( p_state.getInt( KEY_SCROLL_WHOLE));
        m_sv_whole.post( m_run_scroll_whole);
        // This rebuilds the stage list for the saved group and then selects the saved stage.
        selectGroup( p_state.getInt( KEY_SELECT_GROUP_POS));
        m_cmb_stage.setSelection( p_state.getInt( KEY_SELECT_STAGE_POS));
        m_cmb_group.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_GROUP_POPUP));
        m_cmb_stage.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_STAGE_POPUP));
        m_cmb_order.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_ORDER_POPUP));
        m_is_clicked = p_state.getBoolean( KEY_IS_CLICKED);
        m_is_dlg_opening = p_state.getBoolean( KEY_IS_DLG_OPENING);
    }

    @Override
    protected void onStop() {
        // Removing the pending scroll stops it from running after the dialog has stopped, and each
        // combo's popup is closed before the base class stops.
        if ( m_run_scroll_whole != null) {
            m_sv_whole.removeCallbacks( m_run_scroll_whole);
        }
        m_cmb_group.closeDialog();
        m_cmb_stage.closeDialog();
        m_cmb_order.closeDialog();
        super.onStop();
    }

    /**
     * OKボタンがクリックされたときの動作を設定
     *
     * @param p_listener リスナー
     */
    void setOnOkClickListener( View.OnClickListener p_listener) {
        m_btn_ok.setOnClickListener( p_listener);
    }

    /**
     * キャンセルボタンがクリックされたときの動作を設定
     *
     * @param p_listener リスナー
     */
    void setOnCancelClickListener( View.OnClickListener p_listener) {
        m_btn_cancel.setOnClickListener( p_listener);
    }

    /**
     * 初期化
     *
     * @param p_lea リーグ情報のインスタンス
     */
    void init( LeagueData p_lea) {

        // コンボボックス（グループ）
        ArrayList<String> a_group = new ArrayList<String>();
        // m_group and a_group are filled together, so position i of the group combo names
        // m_group.get(i); selectGroup and getGroupId depend on that match.
        m_group = new ArrayList<Group>();
        for ( Group grp : p_lea.getGroup()) {
            if ( grp.getMaxVsNum() > 0) {
                m_group.add( grp);
                a_group.add( grp.getName());
            }
        }
        ArrayAdapter<String> aa_group = new ArrayAdapter<String>( getContext(),
            android.R.layout.simple_spinner_item, a_group);
        aa_group.setDropDownViewResource(
            R.layout.simple_spinner_dropdown_item);
        m_cmb_group.setAdapter( aa_group);
        // The listener is set after the adapter, and because m_sel_group starts at -1 the first
        // selection it reports builds the stage list.
        m_cmb_group.setOnItemSelectedListener( new OnCmbGroup());

        // コンボボックス（順序）
        ArrayList<String> a_order = new ArrayList<String>();
        // The label order must match the positions getOrder maps: 0, 1 and 2.
        a_order.add( "節順");
        a_order.add( "日付順");
        a_order.add( "節順（日付考慮）");
        ArrayAdapter<String> aa_order = new ArrayAdapter<String>( getContext(),
            android.R.layout.simple_spinner_item, a_order);
        aa_order.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        m_cmb_order.setAdapter( aa_order);

        // その他
        getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 選択したグループから後続処理
     *
     * @param p_id 選択されたグループのインデックス
     */
    private void selectGroup( int p_id) {
        //// 部分コレクションの初期化
        m_stage = new ArrayList<DispStage>();

        // ステージ：合計
        int all = m_group.get( p_id).getMaxVsNum();
        ArrayList<String> a_stage = new ArrayList<String>();
        // The first entry is always the default DispStage, so the stage list is never empty even
        // when all is 1.
        DispStage stg = new DispStage();
        m_stage.add( stg);
        a_stage.add( stg.toString());
        // ステージ：分割ごと
        if ( all > 1) {
            // For each divisor j of all from all/2 down to 1, it adds all/j entries DispStage(j,
            // k) with k from 0. With all = 6: j = 3 adds 2, j = 2 adds 3 and j = 1 adds 6, giving
            // 12 entries with the first one.
            for ( int j = all / 2; j > 0; j--) {
                if ( all % j == 0) {
                    for ( int k = 0; k < all / j; k++) {
                        stg = new DispStage( j, k);
                        m_stage.add( stg);
                        a_stage.add( stg.toString());
                    }
                }
            }
        }
        ArrayAdapter<String> aa_stage =
            new ArrayAdapter<String>( getContext(),
                android.R.layout.simple_spinner_item, a_stage);
        aa_stage.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        // m_stage and a_stage grow in step, so stage combo position i names m_stage.get(i); the
        // new adapter replaces the previous group's list.
        m_cmb_stage.setAdapter( aa_stage);

        // 選択したグループを保存
        m_sel_group = p_id;
    }

    // 選択画面からの情報の取得

    /**
     * 選択している対象グループのIDを取得
     *
     * @return グループのID
     */
    int getGroupId() {
        // Maps the group combo position back through m_group. This needs at least one group that
        // passed the filter in init, because a combo with no items has no selected position to
        // look up.
        return m_group.get( m_cmb_group.getSelectedItemPosition()).getId();
    }

    /**
     * 選択しているステージを取得
     *
     * @return ステージのインスタンス
     */
    DispStage getStage() {
        return m_stage.get( m_cmb_stage.getSelectedItemPosition());
    }

    /**
     * 選択している順序を取得
     *
     * @return 順序の値
     */
    EnumOrder getOrder() {
        // Position 0, and any position other than 1 or 2, gives ORDER_ROUND.
        EnumOrder ret = EnumOrder.ORDER_ROUND;
        switch ( m_cmb_order.getSelectedItemPosition()) {
            case 1:
                ret = EnumOrder.ORDER_DATE;
                break;
            case 2:
                ret = EnumOrder.ORDER_ROUND_CONSIDERING_DATE;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * クリックされたか
     *
     * @return クリックされたらtrue、されていなければfalse
     */
    boolean isClicked() {
        // The first call returns false and sets the flag; every later call returns true. Apart
        // from restoring a saved state, nothing in this class clears it.
        if ( m_is_clicked) {
            return true;
        } else {
            m_is_clicked = true;
            return false;
        }
    }

    /**
     * Runnable that holds a target vertical offset, so the offset can be saved again before the
     * scroll is applied.
     */
    private class ScrollWhole
        implements Runnable
    {

        private final int m_y; // 縦スクロール位置

        private ScrollWhole( int p_y) {
            m_y = p_y;
        }

        @Override
        public void run() {
            // Clearing the field first tells onSaveInstanceState that the scroll is applied, so
            // from then on it reads the view's own offset.
            m_run_scroll_whole = null;
            m_sv_whole.scrollTo( 0, m_y);
        }

        private int getScrollY() {
            return m_y;
        }
    }

    private class OnCmbGroup
        implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected( AdapterView<?> p_parent, View p_view,
            int p_pos, long p_id) {

            // 選択が切り替わった時だけ後続処理を実施
            if ( p_pos != m_sel_group) {
                // Re-selecting the current group does nothing, so the stage list and its chosen
                // position stay as they are; selectGroup would install a new adapter.
                selectGroup( p_pos);
            }
        }

        @Override
        public void onNothingSelected( AdapterView<?> p_parent) {
        }
    }

    /**
     * Lets each ExtendSpinner record and query whether a popup is open through the dialog's single
     * shared flag.
     */
    private class SpinnerClickCheckListener
        implements ExtendSpinner.ClickCheckListener
    {

        @Override
        public void openDialog() {
            m_is_dlg_opening = true;
        }

        @Override
        public boolean isDialogOpening() {
            return m_is_dlg_opening;
        }

        @Override
        public void closeDialog() {
            m_is_dlg_opening = false;
        }
    }
}
