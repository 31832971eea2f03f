/*
 * A selection dialog where the user picks a group, a stage list built from that group's maximum
 * match count, and a horizontal and a vertical axis. init fills the group and axis spinners, and
 * each new group choice runs selectGroup to rebuild the stage spinner and the parallel m_stage
 * list. The getters turn spinner positions back into values. Instance state covers selections, the
 * four spinner popups, a deferred scroll and two flags. The scroll is applied later by a posted
 * ScrollWhole runnable.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
 * Positions in m_group and m_stage line up with their spinner adapters, so the getters can index
 * those lists by the selected spinner position.
 */
class SelTransitionDlg extends Dialog {
    private static final String KEY_SCROLL_WHOLE = "scroll of whole";
    private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
    private static final String KEY_SELECT_STAGE_POS = "select position of combo of stage";
    private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
    private static final String KEY_CMB_STAGE_POPUP = "popup of combo of stage";
    private static final String KEY_CMB_HORZ_AXIS_POPUP = "popup of combo of horizontal axis";
    private static final String KEY_CMB_VERT_AXIS_POPUP = "popup of combo of vertical axis";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";

    private final ScrollView m_sv_whole;
    private final ExtendSpinner m_cmb_group;
    private final ExtendSpinner m_cmb_stage;
    private final ExtendSpinner m_cmb_horz_axis;
    private final ExtendSpinner m_cmb_vert_axis;
    private final Button m_btn_ok;
    private final Button m_btn_cancel;
    private ArrayList<Group> m_group;
    private ArrayList<DispStage> m_stage;
    /**
     * Starting at -1 means the first selection event, even at position 0, differs from it and
     * builds the stage list.
     */
    private int m_sel_group = -1;

    /**
     * Non-null only while a restored scroll is posted and has not yet run.
     */
    private ScrollWhole m_run_scroll_whole = null;

    private boolean m_is_clicked = false;
    private boolean m_is_dlg_opening = false;

    SelTransitionDlg(Context context) {
        super(context);

        setContentView(R.layout.sel_transition);
        setTitle("選択");
        m_sv_whole = (ScrollView) findViewById(R.id.sv_transition_whole);
        m_cmb_group = (ExtendSpinner) findViewById(R.id.cmb_transition_group);
        m_cmb_stage = (ExtendSpinner) findViewById(R.id.cmb_transition_stage);
        m_cmb_horz_axis = (ExtendSpinner) findViewById(R.id.cmb_transition_horz_axis);
        m_cmb_vert_axis = (ExtendSpinner) findViewById(R.id.cmb_transition_vert_axis);
        m_btn_ok = (Button) findViewById(R.id.btn_transition_ok);
        m_btn_cancel = (Button) findViewById(R.id.btn_transition_cancel);

        m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
        m_cmb_stage.setClickCheckListener(new SpinnerClickCheckListener());
        m_cmb_horz_axis.setClickCheckListener(new SpinnerClickCheckListener());
        m_cmb_vert_axis.setClickCheckListener(new SpinnerClickCheckListener());
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        // While a restored scroll is still pending, the view has not moved yet, so its target is
        // saved instead of the live offset; otherwise a restore followed quickly by a save would
        // lose the position.
        if (m_run_scroll_whole != null) {
            bundle.putInt(KEY_SCROLL_WHOLE, m_run_scroll_whole.getScrollY());
        } else {
            bundle.putInt(KEY_SCROLL_WHOLE, m_sv_whole.getScrollY());
        }

        // The restoration of cmb_stage has been done in selectGroup().
        bundle.putInt(KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());
        bundle.putInt(KEY_SELECT_STAGE_POS, m_cmb_stage.getSelectedItemPosition());
        bundle.putBundle(KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        bundle.putBundle(KEY_CMB_STAGE_POPUP, m_cmb_stage.saveManagedDialogs());
        bundle.putBundle(KEY_CMB_HORZ_AXIS_POPUP, m_cmb_horz_axis.saveManagedDialogs());
        bundle.putBundle(KEY_CMB_VERT_AXIS_POPUP, m_cmb_vert_axis.saveManagedDialogs());
        bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The scroll is posted so that it runs after the view is laid out.
        m_run_scroll_whole = new ScrollWhole(savedInstanceState.getInt(KEY_SCROLL_WHOLE));
        m_sv_whole.post(m_run_scroll_whole);

        // selectGroup must run before the stage selection is set, because it replaces the stage
        // adapter and would discard any earlier selection. It also sets m_sel_group, so a later
        // selection event for the same group returns early and keeps the restored stage.
        selectGroup(savedInstanceState.getInt(KEY_SELECT_GROUP_POS));
        m_cmb_stage.setSelection(savedInstanceState.getInt(KEY_SELECT_STAGE_POS));
        m_cmb_group.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_GROUP_POPUP));
        m_cmb_stage.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_STAGE_POPUP));
        m_cmb_horz_axis.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_HORZ_AXIS_POPUP));
        m_cmb_vert_axis.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_VERT_AXIS_POPUP));

        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
    }

    @Override
    protected void onStop() {
        // Dropping a pending scroll keeps it from running on a stopped dialog.
        if (m_run_scroll_whole != null) {
            m_sv_whole.removeCallbacks(m_run_scroll_whole);
        }

        m_cmb_group.closeDialog();
        m_cmb_stage.closeDialog();
        m_cmb_horz_axis.closeDialog();
        m_cmb_vert_axis.closeDialog();

        super.onStop();
    }

    void setOnOkClickListener(View.OnClickListener listener) {
        m_btn_ok.setOnClickListener(listener);
    }

    void setOnCancelClickListener(View.OnClickListener listener) {
        m_btn_cancel.setOnClickListener(listener);
    }

    /**
     * Call this before showing the dialog: the getters and selectGroup read the lists it builds.
     */
    void init(LeagueData data) {
        ArrayList<String> group_name = new ArrayList<String>();
        m_group = new ArrayList<Group>();
        for (Group g : data.getGroup()) {
            // Groups whose getMaxVsNum() is zero or less are left out of both the list and the
            // spinner, so the two stay the same length and order.
            if (g.getMaxVsNum() > 0) {
                m_group.add(g);
                group_name.add(g.getName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, group_name);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_cmb_group.setAdapter(adapter);
        // The listener is attached after the adapter, so the spinner's first selection event
        // builds the stage list for the initial group.
        m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());

        // The order of these entries must match the position cases in getHorzAxis.
        ArrayList<String> horz_axis = new ArrayList<String>();
        horz_axis.add("節");
        horz_axis.add("日付");
        horz_axis.add("節（日付考慮）");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, horz_axis);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_horz_axis.setAdapter(adapter2);

        // The order of these entries must match the position cases in getVertAxis.
        ArrayList<String> vert_axis = new ArrayList<String>();
        vert_axis.add("順位");
        vert_axis.add("勝点");
        vert_axis.add("勝数－敗数");
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, vert_axis);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_vert_axis.setAdapter(adapter3);

        // Stretches the dialog to the full window width, while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private class OnCmbGroup implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Repeated events for the current group are skipped, which stops a redundant event
            // from rebuilding the adapter and resetting the stage choice.
            if (position == m_sel_group) {
                return;
            }

            selectGroup(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Builds a default DispStage first, then one DispStage(i, j) for each divisor i of vs_num from
     * vs_num/2 down to 1, with j running from 0 to vs_num/i - 1. For vs_num 4: i=2 gives
     * (2,0),(2,1) and i=1 gives (1,0) to (1,3), so 7 entries. For vs_num 1 only the default
     * remains.
     */
    private void selectGroup(int position) {
        m_stage = new ArrayList<DispStage>();
        ArrayList<String> stage_name = new ArrayList<String>();
        DispStage disp_stage = new DispStage();
        m_stage.add(disp_stage);
        stage_name.add(disp_stage.toString());

        // The index comes from the position argument, since the spinner may not reflect it yet.
        // init keeps only groups with getMaxVsNum() > 0, so vs_num is at least 1, but an empty
        // group list leaves no valid position and get() would throw.
        int vs_num = m_group.get(position).getMaxVsNum();
        // A count of 1 has no divisor at or below vs_num/2 other than zero, so only the default
        // entry is kept.
        if (vs_num > 1) {
            for (int i = vs_num/2; i > 0; i--) {
                if (vs_num % i == 0) {
                    for (int j = 0; j < vs_num / i; j++) {
                        DispStage disp_stage2 = new DispStage(i, j);
                        m_stage.add(disp_stage2);
                        stage_name.add(disp_stage2.toString());
                    }
                }
            }
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stage_name);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_stage.setAdapter(adapter2);

        m_sel_group = position;
    }

    /**
     * This assumes a group is selected; position -1 would make get() throw.
     */
    int getGroupId() {
        return m_group.get(m_cmb_group.getSelectedItemPosition()).getId();
    }

    /**
     * Valid because m_stage and the stage adapter are always replaced together in selectGroup.
     */
    DispStage getStage() {
        return m_stage.get(m_cmb_stage.getSelectedItemPosition());
    }

    EnumHorzAxis getHorzAxis() {
        // Position 0, and any position not listed below, maps to ROUND_AXIS.
        EnumHorzAxis ret = EnumHorzAxis.ROUND_AXIS;
        switch (m_cmb_horz_axis.getSelectedItemPosition()) {
            case 1:
                ret = EnumHorzAxis.DATE_AXIS;
                break;
            case 2:
                ret = EnumHorzAxis.ROUND_CONSIDERING_DATE_AXIS;
                break;
        }
        return ret;
    }

    EnumVertAxis getVertAxis() {
        // Position 0, and any position not listed below, maps to RANK_AXIS.
        EnumVertAxis ret = EnumVertAxis.RANK_AXIS;
        switch (m_cmb_vert_axis.getSelectedItemPosition()) {
            case 1:
                ret = EnumVertAxis.WIN_PT_AXIS;
                break;
            case 2:
                ret = EnumVertAxis.DIFF_WIN_AXIS;
                break;
        }
        return ret;
    }

    /**
     * A one-shot guard: the first call returns false and sets the flag, and later calls return
     * true, so a button handler can ignore repeat taps. The flag survives save and restore.
     */
    boolean isClicked() {
        if (m_is_clicked) {
            return true;
        } else {
            m_is_clicked = true;
            return false;
        }
    }

    /**
     * Carries the target scroll so it can be applied after layout and still be reported by
     * onSaveInstanceState before it runs.
     */
    private class ScrollWhole implements Runnable {
        private final int m_y;
        private ScrollWhole(int y) {
            super();
            m_y = y;
        }

        @Override
        public void run() {
            // Clearing the field first makes later saves read the live scroll position.
            m_run_scroll_whole = null;
            m_sv_whole.scrollTo(0, m_y);
        }

        private int getScrollY() {
            return m_y;
        }
    }

    /**
     * Each spinner gets its own instance, but all of them write the single m_is_dlg_opening field,
     * so the opening state is shared across the four spinners.
     */
    private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener {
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
