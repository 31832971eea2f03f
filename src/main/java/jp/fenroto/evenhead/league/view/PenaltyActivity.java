/*
 * Lets the user review, add, edit and delete win-point adjustments for teams, then hands the
 * edited list back to the caller. onCreate fills m_penalty from each team's IncDecWinPt records,
 * or from saved state, and PenaltyListAdapter shows that list with one extra add row. Row taps
 * open a menu or a record dialog as nested DialogFragments, which change m_penalty directly,
 * refresh the adapter and set m_is_modify. The m_is_dlg_opening flag lets only one dialog chain
 * run at a time, and every path that ends a chain must clear it. OK returns the list in an Intent
 * extra, while Cancel or back returns RESULT_CANCELED.
 */
package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

/**
 * Implements CloseCancelDialog so the back-key discard check can report its answer here.
 */
public class PenaltyActivity extends FragmentActivity
        implements CancelCheckDlgFragment.CloseCancelDialog {


    /** 変更ありフラグの保存KEY */
    private static final String KEY_MODIFY = "whether the data has modify";


    /** 勝ち点修正リスト */
    private ArrayList<Penalty> m_penalty = new ArrayList<>();
    /** 保存KEY(ペナルティー) */
    private static final String KEY_PENALTY = "penalty";

    /** 変更ありフラグ */
    private boolean m_is_modify;

    /** リーグ戦データ */
    private LeagueData m_lgu_data;


    /** ペナルティーListView */
    private ListView m_lv_penalty;

    /** 保存KEY(リストの先頭アイテムの位置) */
    private static final String KEY_LV_PENALTY_POSITION = "position of list view of penalty";
    /** リストの先頭アイテムの位置 */
    private int m_lv_penalty_pos;
    /** 保存KEY(リストの縦位置) */
    private static final String KEY_LV_PENALTY_Y = "y of list view of penalty";
    /** リストの縦位置 */
    private int m_lv_penalty_y;


    /** 押下済フラグの保存KEY */
    private static final String KEY_IS_CLICKED = "is clicked";
    /** 押下済フラグ */
    private boolean m_is_clicked = false;


    /** ダイアログオープン中フラグの保存KEY */
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    /** ダイアログオープン中フラグ */
    private boolean m_is_dlg_opening = false;


    /* ================================================================================
     * Activity Life Cycle
     * ================================================================================ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scroll position starts at the top; onRestoreInstanceState overwrites these values when
        // the activity is recreated.
        m_lv_penalty_pos = 0;
        m_lv_penalty_y = 0;

        setContentView(R.layout.penalty);

        // ListView
        m_lv_penalty = (ListView) findViewById(R.id.lv_pe_penalty);
        // ボタン
        Button btn_ok = (Button) findViewById(R.id.btn_pe_ok);
        Button btn_cancel = (Button) findViewById(R.id.btn_pe_cancel);

        // リスナ
        m_lv_penalty.setOnItemClickListener(new OnLvPenalty());
        btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());


        // アプリケーションデータ
        m_lgu_data = ((LeagueApp) getApplication()).getData().getLeagueData();


        // On recreation the edited list and the modify flag come from the Bundle, so unsaved edits
        // survive; rebuilding from LeagueData would drop them.
        if (savedInstanceState != null) {
            m_penalty =
                    ((PenaltyList) DeprecationClass.getSerializable(savedInstanceState, KEY_PENALTY))
                            .getPenaltyList();
            m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY);
        } else {
            // Fresh start: walks groups, then teams, then each team's adjustments, so the list
            // begins grouped by group and team. The insertions done later by the dialogs rely on
            // that group and team order, with ascending stage inside a team.
            for (Group group: m_lgu_data.getGroup()) {
                for (Team team: group.getTeam()) {
                    for (IncDecWinPt pt: team.getIncDecWinPt()) {
                        m_penalty.add(
                                new Penalty(team, pt.stage, pt.win_pt, pt.note));
                    }
                }
            }

            m_is_modify = false;
        }

        // The adapter shares m_penalty itself, so the dialogs can change the list and then only
        // call notifyDataSetChanged.
        m_lv_penalty.setAdapter(new PenaltyListAdapter(this, m_penalty, m_lgu_data));

        // Sets the default result, so Cancel, back and the discard confirmation all report
        // RESULT_CANCELED; only OnOk replaces it.
        setResult(RESULT_CANCELED, null);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back asks for confirmation instead of leaving; the dialog flag stops
        // a second back press from stacking another check dialog.
        if (m_is_modify) {
            if (m_is_dlg_opening) {
                return;
            }

            m_is_dlg_opening = true;
            CancelCheckDlgFragment.show(getSupportFragmentManager());

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is wrapped in PenaltyList for putSerializable, matching the cast used in
        // onCreate.
        outState.putSerializable(KEY_PENALTY, new PenaltyList(m_penalty));
        outState.putBoolean(KEY_MODIFY, m_is_modify);

        // Reads the live scroll position only when a row view exists; before layout getChildAt(0)
        // is null, so the last restored values are saved again and the position survives repeated
        // recreation.
        if (m_lv_penalty != null &&
                m_lv_penalty.getAdapter() != null &&
                !m_lv_penalty.getAdapter().isEmpty() &&
                m_lv_penalty.getChildAt(0) != null) {
            outState.putInt(KEY_LV_PENALTY_POSITION, m_lv_penalty.getFirstVisiblePosition());
            // The first child's top is zero or negative when that row is partly scrolled off, and
            // setSelectionFromTop takes it back as the offset. Example: row 5 cut off by 20px
            // saves position 5 and y -20.
            outState.putInt(KEY_LV_PENALTY_Y, m_lv_penalty.getChildAt(0).getTop());
        } else {
            outState.putInt(KEY_LV_PENALTY_POSITION, m_lv_penalty_pos);
            outState.putInt(KEY_LV_PENALTY_Y, m_lv_penalty_y);
        }

        outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        m_lv_penalty_pos = savedInstanceState.getInt(KEY_LV_PENALTY_POSITION);
        m_lv_penalty_y = savedInstanceState.getInt(KEY_LV_PENALTY_Y);
        // Runs after onCreate has set the adapter, so the restored position can be applied at
        // once.
        m_lv_penalty.setSelectionFromTop(m_lv_penalty_pos, m_lv_penalty_y);

        // Restoring both flags keeps the guards in force for dialogs that the framework shows
        // again after recreation.
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);

        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
    }


    /**
     * 取消確認ダイアログで取消を中止したとき
     */
    @Override
    public void cancelCancelDialog() {
        // The user keeps editing; the activity stays open and taps are accepted again.
        m_is_dlg_opening = false;
    }


    /**
     * 取消確認ダイアログで取消を確定したとき
     */
    @Override
    public void applyCancelDialog() {
        m_is_dlg_opening = false;
        // Discards the edits; the result stays the RESULT_CANCELED set in onCreate.
        finish();
    }


    /* ================================================================================
     * クラス
     * ================================================================================ */

    /**
     * リストをタップしたときのリスナ
     */
    private class OnLvPenalty implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Ignores taps while any dialog from this screen is up, so a fast double tap cannot
            // open two.
            if (m_is_dlg_opening) {
                return;
            }

            m_is_dlg_opening = true;

            // Positions below the list size are real records and get the menu; the one extra row
            // the adapter adds at the end opens the add dialog directly. Example: with 3 records,
            // position 3 is the add row.
            if (position < m_penalty.size()) {
                MenuDlgFragment.show(getSupportFragmentManager(), position);
            } else {
                PenaltyRecForAddDlgFragment.show(getSupportFragmentManager());
            }
        }
    }


    /**
     * 決定ボタンタップ時のリスナ
     */
    private class OnOk implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The guard keeps a double tap from running setResult and finish twice.
            if (m_is_clicked) {
                return;
            }
            m_is_clicked = true;

            Intent intent = new Intent();
            // The caller reads the list under the key held in R.string.PenaltyIntentExtraPenalty.
            intent.putExtra(
                    getString(R.string.PenaltyIntentExtraPenalty), new PenaltyList(m_penalty));
            setResult(RESULT_OK, intent);
            finish();
        }
    }



    /**
     * キャンセルボタンタップ時のリスナ
     */
    private class OnCancel implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (m_is_clicked) {
                return;
            }
            m_is_clicked = true;

            finish();
        }
    }


    /**
     * ペナルティ編集ダイアログ
     */
    public static class PenaltyRecForEditDlgFragment extends PenaltyRecDlgFragment {

        /** 引数KEY(選択位置) */
        private static final String ARGS_POSITION = "POSITION";


        /** 選択位置 */
        private int m_sel_pos;


        /**
         * Reads the index from the arguments, which survive recreation, and fills the dialog with
         * the record at that index in the activity's list.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final PenaltyActivity act = (PenaltyActivity) getActivity();

            final PenaltyRecDlg dialog = new PenaltyRecDlg(act);

            m_sel_pos = getArguments().getInt(ARGS_POSITION);
            Penalty penalty = act.m_penalty.get(m_sel_pos);

            dialog.init(act.m_lgu_data, penalty);
            dialog.setOnOkClickListener(new OnOkClickListener());
            dialog.setOnCancelClickListener(new OnCancelClickListener());
            dialog.setShowCancelCheckListener(new ShowCancelPenaltyRecDlgCheckListener());

            return dialog;
        }


        /**
         * ダイアログ表示
         *
         * @param fragmentManager FragmentManager
         */
        public static void show(FragmentManager fragmentManager, int position) {
            PenaltyRecForEditDlgFragment dialog = new PenaltyRecForEditDlgFragment();

            Bundle args = new Bundle();
            args.putInt(ARGS_POSITION, position);
            dialog.setArguments(args);

            dialog.show(fragmentManager, PenaltyRecForEditDlgFragment.class.getSimpleName());
        }


        /**
         * 決定ボタンタップ時のリスナ
         */
        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                PenaltyRecDlg dialog = (PenaltyRecDlg) getDialog();

                if (dialog.isClicked()) {
                    return;
                }

                PenaltyActivity act = (PenaltyActivity) getActivity();

                // The record is changed in place, so new points and note show up without moving
                // it.
                Penalty penalty = act.m_penalty.get(m_sel_pos);
                penalty.setPenalty(dialog.getPenalty());
                penalty.setNote(dialog.getNote());

                int stage = dialog.getStage();
                // Only a changed stage moves the record: it is removed, then reinserted before the
                // first entry of a later team, or of the same team with a higher stage. Example: a
                // team with stages 1 and 3 gets a record moved to stage 2 between them; with an
                // equal stage it goes after the existing ones.
                if (penalty.getStage() != stage) {
                    penalty.setStage(stage);

                    // Removing first keeps the record from comparing against itself and makes pos
                    // an index into the shortened list.
                    act.m_penalty.remove(m_sel_pos);

                    Team team = dialog.getTeam();
                    int pos = 0;

                    for (Penalty p: act.m_penalty) {
                        // A result above zero means p's team sorts after the target team, so the
                        // insert point is just before p.
                        if (PenaltyActivity.compare(act.m_lgu_data, p.getTeam(act.m_lgu_data), team) > 0) {
                            break;
                        }
                        if (p.getTeam(act.m_lgu_data) == team && p.getStage() > stage) {
                            break;
                        }
                        pos++;
                    }

                    act.m_penalty.add(pos, penalty);
                }

                // dismiss does not trigger onCancel, so the dialog flag is cleared explicitly
                // below.
                dialog.dismiss();

                ((PenaltyListAdapter) act.m_lv_penalty.getAdapter()).notifyDataSetChanged();

                act.m_is_modify = true;

                act.m_is_dlg_opening = false;
            }
        }
    }


    /**
     * ペナルティ追加ダイアログ
     */
    public static class PenaltyRecForAddDlgFragment extends PenaltyRecDlgFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PenaltyActivity act = (PenaltyActivity) getActivity();

            final PenaltyRecDlg dialog = new PenaltyRecDlg(act);
            // A null record gives an empty form for a new entry.
            dialog.init(act.m_lgu_data, null);
            dialog.setOnOkClickListener(new OnOkClickListener());
            dialog.setOnCancelClickListener(new OnCancelClickListener());
            dialog.setShowCancelCheckListener(new ShowCancelPenaltyRecDlgCheckListener());

            return dialog;
        }


        /**
         * ダイアログ表示
         *
         * @param fragmentManager FragmentManager
         */
        public static void show(FragmentManager fragmentManager) {
            PenaltyRecForAddDlgFragment dialog = new PenaltyRecForAddDlgFragment();
            dialog.show(fragmentManager, PenaltyRecForAddDlgFragment.class.getSimpleName());
        }


        /**
         * 決定ボタンタップ時のリスナ
         */
        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                PenaltyRecDlg dialog = (PenaltyRecDlg) getDialog();

                if (dialog.isClicked()) {
                    return;
                }

                PenaltyActivity act = (PenaltyActivity) getActivity();

                Team team = dialog.getTeam();
                int stage = dialog.getStage();
                int pt = dialog.getPenalty();
                String note = dialog.getNote();

                // Same sorted-insertion scan as the edit dialog, keeping the order group, team,
                // then ascending stage. Example: an empty list gives pos 0.
                int pos = 0;
                for (Penalty p: act.m_penalty) {
                    if (PenaltyActivity.compare(act.m_lgu_data, p.getTeam(act.m_lgu_data), team) > 0) {
                        break;
                    }
                    if (p.getTeam(act.m_lgu_data) == team && p.getStage() > stage) {
                        break;
                    }
                    pos++;
                }

                act.m_penalty.add(pos, new Penalty(team, stage, pt, note));

                ((PenaltyListAdapter) act.m_lv_penalty.getAdapter()).notifyDataSetChanged();

                act.m_is_modify = true;

                dialog.dismiss();

                act.m_is_dlg_opening = false;
            }
        }
    }


    /**
     * ペナルティ修正ダイアログ基底クラス
     */
    public static class PenaltyRecDlgFragment
            extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {


        /**
         * Back key or an outside tap closes the record dialog without any button listener running,
         * so the flag is cleared here too.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            ((PenaltyActivity) getActivity()).m_is_dlg_opening = false;

            super.onCancel(dialog);
        }


        /**
         * The user chose to keep editing; only the check dialog closes and the record dialog stays
         * open.
         */
        @Override
        public void cancelCancelDialog() {
            ((PenaltyRecDlg) getDialog()).closeChildDialog();
        }


        /**
         * Discard confirmed: closes both the check dialog and the record dialog, then lets the
         * activity open dialogs again.
         */
        @Override
        public void applyCancelDialog() {
            PenaltyRecDlg dialog = (PenaltyRecDlg) getDialog();
            dialog.closeChildDialog();
            dialog.dismiss();

            ((PenaltyActivity) getActivity()).m_is_dlg_opening = false;
        }


        /**
         * 取消確認ダイアログ表示のリスナ
         */
        protected class ShowCancelPenaltyRecDlgCheckListener
                implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                // Uses the child FragmentManager, so the check dialog is owned by this record
                // dialog rather than by the activity.
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }


        /**
         * 取消ボタンタップ時のリスナ
         */
        protected class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                PenaltyRecDlg dialog = (PenaltyRecDlg) getDialog();

                if (dialog.isClicked()) {
                    return;
                }

                // Closes without changes; m_is_modify keeps its earlier value.
                dialog.dismiss();

                ((PenaltyActivity) getActivity()).m_is_dlg_opening = false;
            }
        }
    }


    /**
     * メニューダイアログ
     */
    public static class MenuDlgFragment extends DialogFragment {

        /** 引数KEY(選択位置) */
        private static final String ARGS_POSITION = "POSITION";

        /**
         * Back key or outside touch closes the menu without the item or button listeners.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            ((PenaltyActivity) getActivity()).m_is_dlg_opening = false;

            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PenaltyActivity act = (PenaltyActivity) getActivity();

            // Item taps on an AlertDialog list close it by themselves; the chosen action then
            // either clears the flag or hands it to the next dialog.
            AlertDialog.Builder builder =  new AlertDialog.Builder(act);

            builder.setTitle("メニュー");
            builder.setCancelable(true);

            ArrayList<String> list = new ArrayList<>();

            list.add("追加");

            int position = getArguments().getInt(ARGS_POSITION);

            // Edit and delete appear only for a real record; the order of these entries sets the
            // which values handled in OnMenuClick.
            if (position < act.m_penalty.size()) {
                list.add("編集");
                list.add("削除");
            }

            String[] items = list.toArray(new String[list.size()]);
            builder.setItems(items, new OnMenuClick(position));

            builder.setNegativeButton(
                    getString(R.string.BTN_CANCEL), new OnCancelClickListener());

            return builder.create();
        }


        /**
         * ダイアログ表示
         *
         * @param fragmentManager FragmentManager
         */
        public static void show(FragmentManager fragmentManager, int position) {
            MenuDlgFragment dialog = new MenuDlgFragment();

            Bundle args = new Bundle();
            args.putInt(ARGS_POSITION, position);
            dialog.setArguments(args);

            dialog.show(fragmentManager, MenuDlgFragment.class.getSimpleName());
        }


        /**
         * メニュータップ時リスナ
         */
        private class OnMenuClick implements DialogInterface.OnClickListener {
            /** 選択位置 */
            private final int m_sel_pos;
            private OnMenuClick(int position) {
                m_sel_pos = position;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PenaltyActivity act = (PenaltyActivity) getActivity();

                // which is the item index: 0 add, 1 edit, 2 delete. Add and edit leave
                // m_is_dlg_opening set because the opened record dialog takes over and clears it
                // when it closes; delete ends the chain and clears it itself.
                switch (which) {
                    case 0:
                        PenaltyRecForAddDlgFragment.show(act.getSupportFragmentManager());
                        break;
                    case 1:
                        PenaltyRecForEditDlgFragment.show(act.getSupportFragmentManager(), m_sel_pos);
                        break;
                    case 2:
                        // No confirmation is asked; the removal is kept only if the user later
                        // taps OK.
                        act.m_penalty.remove(m_sel_pos);
                        ((PenaltyListAdapter) act.m_lv_penalty.getAdapter()).notifyDataSetChanged();
                        act.m_is_modify = true;
                        act.m_is_dlg_opening = false;
                        break;
                }
            }
        }

        /**
         * 取消ボタンタップ時のリスナ
         */
        private class OnCancelClickListener implements DialogInterface.OnClickListener {
            /**
             * A button tap dismisses rather than cancels, so onCancel above does not run and the
             * flag is cleared here.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((PenaltyActivity) getActivity()).m_is_dlg_opening = false;
            }
        }
    }


    /**
     * ソート順序準拠の比較ロジック
     *
     * @param lgu_data リーグ戦データ
     * @param team1 チーム1
     * @param team2 チーム2
     * @return 比較結果
     */
    private static int compare(LeagueData lgu_data, Team team1, Team team2) {
        // Orders first by the groups' positions from getGroupNo, then by the teams' positions
        // inside their group; negative means team1 comes first, zero the same slot. Example: group
        // positions 0 and 1 give -1 whatever the teams are.
        int group1_no = team1.getGroup();
        int group2_no = team2.getGroup();

        int gp_ord1 = lgu_data.getGroupNo(lgu_data.getGroup(group1_no));
        int gp_ord2 = lgu_data.getGroupNo(lgu_data.getGroup(group2_no));
        if (gp_ord1 != gp_ord2) {
            return gp_ord1 - gp_ord2;
        }

        // Reached only when both groups have the same position, so each team's index within its
        // group decides.
        int te_ord1 = lgu_data.getGroup(group1_no).getTeamNo(team1);
        int te_ord2 = lgu_data.getGroup(group2_no).getTeamNo(team2);
        return te_ord1 - te_ord2;
    }
}
