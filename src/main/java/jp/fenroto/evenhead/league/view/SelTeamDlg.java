/*
 * Shows a dialog where the user picks a group, then a stage of that group, then a team that has
 * games in that stage, and gives the result through getStage and getTeam. The combos form a chain:
 * init fills the group combo with groups whose getMaxVsNum() is above zero, a group selection
 * calls selectGroup to rebuild the stage list, and a stage selection calls selectStage to rebuild
 * the team list. onSaveInstanceState and onRestoreInstanceState carry the scroll offset, the three
 * combo positions, popup states and two flags, and restore replays the chain in order. A posted
 * ScrollWhole applies the restored scroll, and all three combos share one popup-open flag.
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
import jp.fenroto.evenhead.league.data.Team;

/**
 * Dialog class for making Team form (チーム)
 */
class SelTeamDlg
    extends Dialog
{

    /**
     * Keys for the Bundle entries that onSaveInstanceState writes and onRestoreInstanceState
     * reads; both methods must use the same key for each value.
     */
    private static final String KEY_SCROLL_WHOLE = "scroll of whole";
    private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
    private static final String KEY_SELECT_STAGE_POS = "select position of combo of stage";
    private static final String KEY_SELECT_TEAM_POS = "select position of combo of team";
    private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
    private static final String KEY_CMB_TEAM_POPUP = "popup of combo of team";
    private static final String KEY_CMB_STAGE_POPUP = "popup of combo of stage";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";

    private final ScrollView m_sv_whole; // スクロールビュー
    private final ExtendSpinner m_cmb_group; // コンボボックス（グループ）
    private final ExtendSpinner m_cmb_team; // コンボボックス（チーム）
    private final ExtendSpinner m_cmb_stage; // コンボボックス（ステージ）
    private final Button m_btn_ok; // OKボタン
    private final Button m_btn_cancel; // キャンセルボタン
    private ArrayList<Group> m_group; // グループのコレクション
    private ArrayList<DispStage> m_stage; // ステージのコレクション
    private ArrayList<Team> m_team; // チームのコレクション
    /**
     * Both positions start at -1, which no combo position equals, so the first selection event
     * from each combo always rebuilds the list that depends on it.
     */
    private int m_sel_group = -1; // 選択中のグループ位置
    private int m_sel_stage = -1; // 選択中のステージ位置
    /**
     * Non-null only between posting a restored scroll and ScrollWhole.run, which sets it back to
     * null.
     */
    private ScrollWhole m_run_scroll_whole = null; // 実行中のwholeのsecrollTo
    private boolean m_is_clicked = false; // クリックされたか
    private boolean m_is_dlg_opening = false; // ダイアログを開いているか

    /**
     * コンストラクタ
     *
     * @param p_context コンテキストのインスタンス
     */
    SelTeamDlg( Context p_context) {
        super( p_context);
        setContentView( R.layout.sel_team);
        setTitle( "選択");

        m_sv_whole = ( ScrollView)findViewById( R.id.sv_team_whole);
        m_cmb_group = ( ExtendSpinner)findViewById( R.id.cmb_team_group);
        m_cmb_team = ( ExtendSpinner)findViewById( R.id.cmb_team_team);
        m_cmb_stage = ( ExtendSpinner)findViewById( R.id.cmb_team_stage);
        m_btn_ok = ( Button)findViewById( R.id.btn_team_ok);
        m_btn_cancel = ( Button)findViewById( R.id.btn_team_cancel);

        // Every combo's listener writes the same m_is_dlg_opening field, so the dialog keeps one
        // open or closed state for all three popups.
        m_cmb_group.setClickCheckListener( new SpinnerClickCheckListener());
        m_cmb_team.setClickCheckListener( new SpinnerClickCheckListener());
        m_cmb_stage.setClickCheckListener( new SpinnerClickCheckListener());
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = super.onSaveInstanceState();
        // A pending restored scroll has not moved the view yet, so its target is saved instead of
        // the view's offset, which would still be the old position.
        if ( m_run_scroll_whole != null) {
            ret.putInt( KEY_SCROLL_WHOLE, m_run_scroll_whole.getScrollY());
        } else {
            ret.putInt( KEY_SCROLL_WHOLE, m_sv_whole.getScrollY());
        }
        ret.putInt( KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());
        ret.putBundle( KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        ret.putInt( KEY_SELECT_STAGE_POS, m_cmb_stage.getSelectedItemPosition());
        ret.putInt( KEY_SELECT_TEAM_POS, m_cmb_team.getSelectedItemPosition());
        ret.putBundle( KEY_CMB_STAGE_POPUP, m_cmb_stage.saveManagedDialogs());
        ret.putBundle( KEY_CMB_TEAM_POPUP, m_cmb_team.saveManagedDialogs());
        ret.putBoolean( KEY_IS_CLICKED, m_is_clicked);
        ret.putBoolean( KEY_IS_DLG_OPENING, m_is_dlg_opening);
        return ret;
    }

    @Override
    public void onRestoreInstanceState( Bundle p_state) {
        super.onRestoreInstanceState( p_state);
        // The scroll is posted to run later through the view; keeping the runnable lets onStop
        // remove it and onSaveInstanceState read its target.
        m_run_scroll_whole =
            new ScrollWhole( p_state.getInt( KEY_SCROLL_WHOLE));
        m_sv_whole.post( m_run_scroll_whole);
        // Group must come first. selectStage reads the m_stage list that selectGroup builds, and
        // selectGroup resets m_sel_stage, which selectStage then sets to the restored position.
        // Each combo is set before the call that reads its position.
        m_cmb_group.setSelection( p_state.getInt( KEY_SELECT_GROUP_POS));
        selectGroup( p_state.getInt( KEY_SELECT_GROUP_POS));
        m_cmb_stage.setSelection( p_state.getInt( KEY_SELECT_STAGE_POS));
        selectStage( p_state.getInt( KEY_SELECT_STAGE_POS));
        m_cmb_team.setSelection( p_state.getInt( KEY_SELECT_TEAM_POS));
        m_cmb_group.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_GROUP_POPUP));
        m_cmb_team.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_TEAM_POPUP));
        m_cmb_stage.restoreManagedDialogs(
            p_state.getBundle( KEY_CMB_STAGE_POPUP));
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
        m_cmb_team.closeDialog();
        m_cmb_stage.closeDialog();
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
        // m_group.get(i); selectGroup and selectStage index m_group by the combo's position.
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
        // With m_sel_group at -1, the first group selection this listener reports builds the stage
        // list.
        m_cmb_group.setOnItemSelectedListener( new OnCmbGroup());

        // コンボボックス（ステージ）
        m_cmb_stage.setOnItemSelectedListener( new OnCmbStage());

        // その他
        getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 選択したグループからステージを後続処理
     *
     * @param p_id 選択されたグループのインデックス
     */
    private void selectGroup( int p_id) {
        //// 部分コレクションの初期化
        m_stage = new ArrayList<DispStage>();

        // ステージ：合計
        int all = m_group.get( m_cmb_group.getSelectedItemPosition()).getMaxVsNum();
        ArrayList<String> a_stage = new ArrayList<String>();
        // The default DispStage is always the first entry, so the stage list has at least one item
        // even when all is 1.
        DispStage stg = new DispStage();
        m_stage.add( stg);
        a_stage.add( stg.toString());
        // ステージ：分割ごと
        if ( all > 1) {
            // For each divisor j of all from all/2 down to 1, it adds all/j entries DispStage(j,
            // k) with k from 0. With all = 4: j = 2 adds 2 and j = 1 adds 4, so 7 entries with the
            // first one.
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
        // new adapter replaces the previous group's stages.
        m_cmb_stage.setAdapter( aa_stage);

        // 選択したグループを保存
        m_sel_group = p_id;
        // Resetting to -1 makes the next stage selection rebuild the team list even at the same
        // position, such as 0 for both groups, so teams always come from the newly chosen group.
        m_sel_stage = -1;
    }

    /**
     * 選択したステージからチームを後続処理
     *
     * @param p_id 選択されたステージのインデックス
     */
    private void selectStage( int p_id) {

        // 考慮するグループとステージの確定
        Group grp = m_group.get( m_cmb_group.getSelectedItemPosition());
        // The group is read from the combo, so the group combo and m_stage must already match the
        // stage index passed in.
        DispStage stg = m_stage.get( p_id);

        // チーム
        //// コレクションの初期化
        ArrayList<String> a_team = new ArrayList<String>();
        Team tea;
        m_team = new ArrayList<Team>();
        //// 設定
        int j_max = grp.getTeamNum();
        for ( int j = 0; j < j_max; j++) {
            tea = grp.getTeam( j);
            // Only teams with at least one game in the chosen stage are listed, and m_team and
            // a_team grow in step, so team combo position i names m_team.get(i).
            if ( tea.getWholeGameNum( stg) > 0) {
                m_team.add( tea);
                a_team.add( tea.getName());
            }
        }
        ArrayAdapter<String> aa_team =
            new ArrayAdapter<String>( getContext(),
                android.R.layout.simple_spinner_item, a_team);
        aa_team.setDropDownViewResource(
            R.layout.simple_spinner_dropdown_item);
        m_cmb_team.setAdapter( aa_team);

        // 選択したステージを保存
        m_sel_stage = p_id;
    }

    // 選択画面からの情報の取得

    /**
     * 選択しているチームを取得
     *
     * @return チームのインスタンス
     */
    Team getTeam() {
        // Maps the team combo position through m_team. If no team in the group has games in the
        // stage, the list is empty and there is no selected position to look up.
        return m_team.get( m_cmb_team.getSelectedItemPosition());
    }

    /**
     * 選択しているステージを取得
     *
     * @return ステージのインスタンス
     */
    DispStage getStage() {
        // Maps the stage combo position back through m_stage, which always holds at least the
        // default entry once a group has been selected.
        return m_stage.get( m_cmb_stage.getSelectedItemPosition());
    }

    /**
     * クリックされたか
     *
     * @return クリックされたらtrue、されていなければfalse
     */
    boolean isClicked() {
        // The first call returns false and sets the flag; every later call returns true. Apart
        // from restoring a saved state, nothing here clears it.
        if ( m_is_clicked) {
            return true;
        } else {
            m_is_clicked = true;
            return false;
        }
    }

    /**
     * Runnable holding a target vertical offset, so the offset can still be saved before the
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
            // Clearing the field first tells onSaveInstanceState that the scroll is done, so it
            // reads the view's own offset from then on.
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
                // Re-selecting the current group does nothing, so the stage and team lists and
                // their positions stay; selectGroup would replace the stage adapter.
                selectGroup( p_pos);
            }
        }

        @Override
        public void onNothingSelected( AdapterView<?> p_parent) {
        }
    }

    private class OnCmbStage
        implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected( AdapterView<?> p_parent, View p_view,
            int p_pos, long p_id) {

            // 選択が切り替わった時だけ後続処理を実施
            if ( p_pos != m_sel_stage) {
                // Re-selecting the current stage does nothing, so the team list and its chosen
                // position are kept.
                selectStage( p_pos);
            }
        }

        @Override
        public void onNothingSelected( AdapterView<?> p_parent) {
        }
    }

    /**
     * Lets each ExtendSpinner record and query whether a popup is open through the dialog's one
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
