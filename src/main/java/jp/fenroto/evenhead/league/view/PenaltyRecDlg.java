/*
 * A dialog for entering a points adjustment for one team. It handles both a new record, where the
 * user picks a group and then one of its teams, and an edit of an existing record, where group and
 * team are fixed and only stage, amount and note can change. init must run first: it fills m_group
 * and m_team so their indices match the spinner positions that getTeam and selectGroup read. Text
 * watchers and the checkbox set m_is_modify and recheck the OK button, and cancel reads
 * m_is_modify to decide between closing and asking for confirmation. Scroll, selections, spinner
 * popups and the three flags survive instance-state save and restore.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

class PenaltyRecDlg extends Dialog{

    /**
     * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String KEY_CMB_GROUP_SELECTION = "selection of combo group";
    private static final String KEY_CMB_GROUP_POPUP = "popup for combo group";
    private static final String KEY_CMB_TEAM_POPUP = "popup for combo team";
    private static final String KEY_CMB_TEAM_SELECTION = "selection of combo team";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_MODIFY = "whether the data has modify";
    private static final String KEY_WHOLE_SCROLL_Y = "y of whole scroll";

    /**
     * The same watcher class is attached to the note field too, so editing the note also counts as
     * a modification and rechecks the OK button.
     */
    PenaltyRecDlg(Context context){
        super(context);
        setContentView(R.layout.penalty_rec);
        setTitle("勝点増減設定");

        m_sv_whole = (ScrollView)findViewById(R.id.sv_pr_whole);

        m_cmb_group = (ExtendSpinner)findViewById(R.id.cmb_pr_group);
        m_cmb_team = (ExtendSpinner)findViewById(R.id.cmb_pr_team);
        m_chk_synthesis = (CheckBox)findViewById(R.id.chk_pr_synthesis);
        m_edit_stage = (EditText)findViewById(R.id.edit_pr_stage);
        m_edit_penalty = (EditText)findViewById(R.id.edit_pr_penalty);
        m_edit_note = (EditText)findViewById(R.id.edit_pr_note);

        m_btn_ok = (Button)findViewById(R.id.btn_pr_ok);
        m_btn_cancel = (Button)findViewById(R.id.btn_pr_cancel);

        m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
        m_cmb_team.setClickCheckListener(new SpinnerClickCheckListener());

        m_edit_stage.addTextChangedListener(new OnEditStageOrPenalty());
        m_edit_penalty.addTextChangedListener(new OnEditStageOrPenalty());
        m_edit_note.addTextChangedListener(new OnEditStageOrPenalty());

        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * If there are unsaved changes and a listener is set, a confirmation is shown instead of
     * closing. The same m_is_dlg_opening flag is also set by the spinner popups, and
     * closeChildDialog clears it. With no listener, the dialog closes even when modified.
     */
    @Override
    public void cancel(){
        if(m_is_modify && m_listener != null){
            if(m_is_dlg_opening){
                // 子ダイアログ表示中は確認ダイアログを重ねて開かない
                return;
            }
            m_is_dlg_opening = true;
            m_listener.show();
            return;
        }
        super.cancel();
    }

    @Override
    public Bundle onSaveInstanceState(){
        Bundle bundle = super.onSaveInstanceState();
        // A restore scroll that was posted but has not run yet means the view has not moved, so
        // its target is saved rather than the current position.
        if(m_run_scroll_whole != null){
            bundle.putInt(KEY_WHOLE_SCROLL_Y, m_run_scroll_whole.getScrollY());
        }else {
            bundle.putInt(KEY_WHOLE_SCROLL_Y, m_sv_whole.getScrollY());
        }
        bundle.putInt(KEY_CMB_GROUP_SELECTION, m_cmb_group.getSelectedItemPosition());
        bundle.putInt(KEY_CMB_TEAM_SELECTION, m_cmb_team.getSelectedItemPosition());
        bundle.putBundle(KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        bundle.putBundle(KEY_CMB_TEAM_POPUP, m_cmb_team.saveManagedDialogs());
        bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        bundle.putBoolean(KEY_MODIFY, m_is_modify);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle){
        super.onRestoreInstanceState(bundle);
        // The scroll is posted so it runs after layout. selectGroup must come before the team
        // selection because it replaces the team adapter, which would discard an earlier
        // selection. It also sets m_is_modify when the group changes, so m_is_modify is restored
        // last to override that. m_group must already be filled by init.
        m_run_scroll_whole = new ScrollWhole(bundle.getInt(KEY_WHOLE_SCROLL_Y));
        m_sv_whole.post(m_run_scroll_whole);
        selectGroup(bundle.getInt(KEY_CMB_GROUP_SELECTION));
        m_cmb_team.setSelection(bundle.getInt(KEY_CMB_TEAM_SELECTION));
        m_cmb_group.restoreManagedDialogs(bundle.getBundle(KEY_CMB_GROUP_POPUP));
        m_cmb_team.restoreManagedDialogs(bundle.getBundle(KEY_CMB_TEAM_POPUP));
        m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = bundle.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = bundle.getBoolean(KEY_MODIFY);
    }

    @Override
    protected void onStop(){
        // Closes any open spinner popup and drops a pending restore scroll so nothing runs after
        // the dialog stops.
        m_cmb_group.closeDialog();
        m_cmb_team.closeDialog();
        if(m_run_scroll_whole != null){
            m_sv_whole.removeCallbacks(m_run_scroll_whole);
        }
    }

    void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener){
        m_listener = listener;
    }

    //第2引数は編集の場合、編集対象のデータ指定。新規品登録時はnullを渡す
    void init(LeagueData league, Penalty penalty){
        // New mode lists every group. The selection listener then calls selectGroup(0), which
        // fills the team spinner because m_cur_group starts at -1. OK starts disabled and
        // m_is_modify is true, so cancelling asks for confirmation even before any edit.
        if(penalty == null) {
            ArrayList<String> name = new ArrayList<>();
            for (Group group : league.getGroup()) {
                m_group.add(group);
                name.add(group.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, name);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            m_cmb_group.setAdapter(adapter);
            m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());

            m_chk_synthesis.setOnCheckedChangeListener(new OnChkSynthesis());

            m_cmb_group.setSelection(0);
            m_chk_synthesis.setChecked(true);
            m_edit_stage.setText("");
            m_edit_penalty.setText("");
            m_edit_note.setText("");
            m_btn_ok.setEnabled(false);
            m_is_modify = true;
        }else{
            // Edit mode shows exactly one group and one team with both spinners disabled.
            m_cmb_group.setOnItemSelectedListener(null);

            m_chk_synthesis.setOnCheckedChangeListener(new OnChkSynthesis());

            Team team = penalty.getTeam(league);
            Group group = league.getGroup(team.getGroup());
            m_group.add(group);
            ArrayList<String> name = new ArrayList<>();
            name.add(group.getName());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, name);
            m_cmb_group.setAdapter(adapter);

            m_team.add(team);
            m_cur_group = 0;
            name = new ArrayList<>();
            name.add(team.getName());
            adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, name);
            m_cmb_team.setAdapter(adapter);

            int stage = penalty.getStage();
            // A stage of 0 means the checkbox is on. A positive stage is shown in the box instead.
            m_chk_synthesis.setChecked(stage == 0);
            if(stage > 0){
                m_edit_stage.setText(String.valueOf(stage));
            }

            m_cmb_group.setEnabled(false);
            m_cmb_team.setEnabled(false);
            m_edit_penalty.setText(String.valueOf(penalty.getPenalty()));
            m_edit_note.setText(penalty.getNote());
            // This must come last, because the setText and setChecked calls above fire the
            // watchers and checkbox listener, which set m_is_modify to true.
            m_is_modify = false;
        }
    }

    /**
     * OK is enabled only when a stage is given (unless the checkbox is on) and the penalty parses
     * to a nonzero value within ±65535. For example "-3" enables it, while "0", "-", "" and
     * "70000" disable it.
     */
    private void setOkButtonEnable(){
        boolean enable = true;
        if(!m_chk_synthesis.isChecked()){//個別
            if(m_edit_stage.getText().toString().isEmpty()){//未入力の場合
                enable = false;
            }
        }

        String penalty = m_edit_penalty.getText().toString();
        if(penalty.isEmpty() || penalty.equals("-")){
            enable = false;
        }

        if(enable){
            int nPenalty = Integer.parseInt(penalty);
            enable = (nPenalty != 0
                   && nPenalty <= 65535
                   && nPenalty >= -65535);
        }
        m_btn_ok.setEnabled(enable);
    }

    /**
     * A deferred scroll to a saved Y position. run clears m_run_scroll_whole, so later saves read
     * the live ScrollView position.
     */
    private class ScrollWhole implements Runnable{

        private final int m_dy;

        private ScrollWhole(int dy) {
            m_dy = dy;
        }

        @Override
        public void run(){
            m_run_scroll_whole = null;
            m_sv_whole.scrollTo(0, m_dy);
        }

        private int getScrollY(){
            return m_dy;
        }
    }

    /**
     * Connects each spinner's popup state to m_is_dlg_opening, the same flag cancel checks. While
     * a spinner reports its popup as open, cancel does not show the confirmation.
     */
    private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener{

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

    private void selectGroup(int group_index){
        // Does nothing when the index is already current, so reselecting the same group keeps the
        // team choice and does not mark the data as modified.
        if(m_cur_group != group_index){
            m_is_modify = true;
            m_team.clear();
            ArrayList<String> name = new ArrayList<>();
            // m_team is rebuilt in the same order as the adapter names, so spinner position n is
            // m_team.get(n).
            for(Team team : m_group.get(group_index).getTeam()){
                m_team.add(team);
                name.add(team.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, name);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            m_cmb_team.setAdapter(adapter);
            m_cur_group = group_index;
        }
    }

    void setOnOkClickListener(View.OnClickListener listener){
        m_btn_ok.setOnClickListener(listener);
    }

    void setOnCancelClickListener(View.OnClickListener listener){
        m_btn_cancel.setOnClickListener(listener);
    }

    Team getTeam(){
        // Depends on m_team and the team adapter having the same order.
        return m_team.get(m_cmb_team.getSelectedItemPosition());
    }

    int getStage(){
        // A stage of 0 stands for the checked state. Otherwise the text is parsed, and the OK rule
        // guarantees it is not empty.
        if(m_chk_synthesis.isChecked()){
            return 0;
        }
        return Integer.parseInt(m_edit_stage.getText().toString());
    }

    int getPenalty(){
        // Only called when OK is enabled, so the text has already passed the range check in
        // setOkButtonEnable.
        return Integer.parseInt(m_edit_penalty.getText().toString());
    }

    String getNote(){
        return m_edit_note.getText().toString();
    }

    // 初回だけfalseを返し、以降はtrueを返す
    boolean isClicked(){
        // m_is_clicked is saved and restored, so the single false result is not given again after
        // the dialog is recreated.
        if(m_is_clicked){
            return true;
        }
        m_is_clicked = true;
        return false;
    }

    void closeChildDialog(){
        // Called after a child dialog closes, so cancel can show the confirmation again.
        m_is_dlg_opening = false;
    }

    /**
     * Parallel to the group and team spinner positions; they are filled by init and selectGroup.
     */
    private final ArrayList<Group> m_group = new ArrayList<>();
    private final ArrayList<Team> m_team = new ArrayList<>();
    /**
     * -1 means no group has been loaded yet, so the first selectGroup call always fills the team
     * list.
     */
    private int m_cur_group = -1;

    private final ScrollView m_sv_whole;

    private final ExtendSpinner m_cmb_group;
    private final ExtendSpinner m_cmb_team;
    private final CheckBox m_chk_synthesis;
    private final EditText m_edit_stage;
    private final EditText m_edit_penalty;
    private final EditText m_edit_note;

    private final Button m_btn_ok;
    private final Button m_btn_cancel;

    private boolean m_is_clicked = false;
    private boolean m_is_dlg_opening = false;
    /**
     * When true, cancel asks for confirmation. It is set by any edit, checkbox change or group
     * change.
     */
    private boolean m_is_modify;

    /**
     * Non-null only between being posted in onRestoreInstanceState and running.
     */
    private ScrollWhole m_run_scroll_whole = null;

    private CancelCheckDlgFragment.ShowCancelCheckListener m_listener;

    private class OnEditStageOrPenalty implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This also fires for the programmatic setText calls in init.
            m_is_modify = true;
            setOkButtonEnable();
        }
    }

    private class OnCmbGroup implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            selectGroup(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class OnChkSynthesis implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean is_check) {
            m_is_modify = true;
            // When checked, the stage is ignored (getStage returns 0), so its box is disabled.
            m_edit_stage.setEnabled(!is_check);
            setOkButtonEnable();
        }
    }
}
