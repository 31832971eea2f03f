/*
 * Lets the user browse league games grouped by calendar date, edit each game's result, and commit
 * or discard the edits for one date at a time. At creation setData sorts all games and builds one
 * ResultDateData per distinct date, with undated games in a group whose date is empty. changeDate
 * picks the current group from m_date and m_has_date, and display fills the list from that group,
 * filtered by the group chosen in the spinner. Every dialog shares the m_is_dlg_opening flag so
 * only one can be open. Any move away from a group with unsaved edits first shows
 * ModifyConfirmDlgFragment, which commits or cancels and then resumes the move through
 * execAfterModifyConfirm.
 */
package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendDatePickerDialog;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.CmpGameDate;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * Screen that edits results date by date; it finishes with RESULT_OK only if at least one group of
 * edits was committed, otherwise RESULT_CANCELED.
 */
public class ResultDateActivity extends FragmentActivity {

    /**
     * Bundle keys for state kept across recreation; the list scroll offset is saved as first
     * visible position plus the top pixel of its first child.
     */
    private static final String KEY_HAS_DATE = "has date";
    private static final String KEY_DATE = "date";
    private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
    private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
    private static final String KEY_LV_RESULT_POSITION = "position of list view of result";
    private static final String KEY_LV_RESULT_Y = "y of list view of result";
    private static final String KEY_CURRENT_DATA = "current data";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_IS_MODIFY  = "is modify";

    private LeagueData m_lgu_data;
    private TzKind m_tz_kind;

    /**
     * One entry per distinct game date, in the order of the sorted game list; undated games share
     * one entry whose date is empty.
     */
    private final ArrayList<ResultDateData> m_data = new ArrayList<>();
    /**
     * Records shown in the list, either the current group's own record list or a filtered list
     * holding the same GameResult objects, so edits made through it reach m_cur_data.
     */
    private ArrayList<GameResult> m_disp_data;
    /**
     * Group matching the shown date, or null when that date has no games.
     */
    private ResultDateData m_cur_data;

    /**
     * Spinner backing list whose indexes match spinner positions; a null first element stands for
     * all groups and is present only when two or more groups have games.
     */
    private final ArrayList<Group> m_groups = new ArrayList<>();

    /**
     * Dates of the earliest and latest dated groups, both null when no game has a date; they bound
     * the prev/next buttons and the date picker.
     */
    private Calendar m_min_date;
    private Calendar m_max_date;
    private Calendar m_date;

    /**
     * False when the undated group is selected instead of m_date.
     */
    private boolean m_has_date;

    private Button m_btn_prev_date;
    private ClickableCheckBox m_chk_date;
    private Button m_btn_date;
    private Button m_btn_next_date;

    private ExtendSpinner m_cmb_group;

    private ListView m_lv_result;

    private Button m_btn_ok;

    /**
     * Set by the cancel button so repeated taps do not call finish twice.
     */
    private boolean m_is_clicked = false;
    /**
     * Shared guard that keeps a second dialog from opening; every dialog's close path, and the
     * spinner popup through CmbGroupClickCheckListener, must clear it.
     */
    private boolean m_is_dlg_opening = false;
    /**
     * Becomes true once any group's edits are committed, which decides RESULT_OK on exit.
     */
    private boolean m_is_modify = false;

    private int m_sel_group_pos;
    private int m_lv_result_position = 0;
    private int m_lv_result_y = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.result_date);

        m_btn_prev_date = (Button)findViewById(R.id.btn_rd_prev_date);
        m_chk_date = (ClickableCheckBox)findViewById(R.id.chk_rd_date);
        m_btn_date = (Button)findViewById(R.id.btn_rd_date);
        m_btn_next_date = (Button)findViewById(R.id.btn_rd_next_date);
        m_cmb_group = (ExtendSpinner)findViewById(R.id.cmb_rd_group);
        m_lv_result = (ListView)findViewById(R.id.lv_rd_result);
        m_btn_ok = (Button)findViewById(R.id.btn_rd_ok);
        Button btn_cancel = (Button)findViewById(R.id.btn_rd_cancel);

        m_btn_prev_date.setOnClickListener(new OnBtnPrevDate());
        m_chk_date.setOnClickListener(new OnChkDate());
        m_chk_date.setOnCheckedChangeListener(new OnChangeChkDate());
        m_btn_date.setOnClickListener(new OnBtnDate());
        m_btn_next_date.setOnClickListener(new OnBtnNextDate());
        m_lv_result.setOnItemClickListener(new OnLvResult());
        m_btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());

        DataMgr data_mgr = ((LeagueApp)getApplication()).getData();
        m_lgu_data = data_mgr.getLeagueData();
        m_tz_kind = data_mgr.getTimeZoneKind();

        // setData must run first because choosing the start date and restoring the edited records
        // both read m_data, m_min_date and m_max_date.
        setData();
        if(bundle == null) {
            GameDate date = new GameDate();
            // Walks groups in sorted order and stops at the first with a game whose result is
            // still unset; if all are set, date ends up as the last group's date, and with no
            // groups it stays an empty GameDate.
            for(ResultDateData data : m_data) {
                date = data.getDate();
                if(data.isAllSet() == false)
                    break;
            }
            m_has_date = date.hasDate();
            // Falls back to the latest dated group, then to today, when the chosen group is
            // undated.
            if(m_has_date)
                m_date = (Calendar)date.getDate().clone();
            else if(m_max_date != null)
                m_date = (Calendar)m_max_date.clone();
            else
                m_date = Calendar.getInstance();
        } else {
            m_has_date = bundle.getBoolean(KEY_HAS_DATE);
            // After recreation the date and undated flag come back as saved, not recomputed from
            // the data.
            m_date = (Calendar)DeprecationClass.getSerializable(bundle ,KEY_DATE);
        }

        ArrayList<Group> group = m_lgu_data.getGroup();
        // Counts groups with at least one game; only those appear in the spinner.
        int group_num = 0;
        for(Group grp : group) {
            if (grp.getGameNum() > 0) {
                ++group_num;
            }
        }

        ArrayList<String> items = new ArrayList<>();
        if(group_num > 1) {
            m_groups.add(null);
            items.add("全グループ");
        }
        for(Group grp : group) {
            if (grp.getGameNum() > 0) {
                m_groups.add(grp);
                items.add(grp.getName());
            }
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_cmb_group.setAdapter(adapter);
        m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
        m_cmb_group.setClickCheckListener(new CmbGroupClickCheckListener());

        // Restore path: rebuilds the same view state as changeDate but keeps unsaved edits, which
        // changeDate would otherwise leave behind because it only selects a group.
        if(bundle != null) {
            ArrayList<GameResult> bundle_res =
                    (ArrayList<GameResult>) DeprecationClass.getSerializable(bundle, KEY_CURRENT_DATA);
            // no current data is saved when the selected date has no games
            if (bundle_res != null) {
                // An unchecked date box means the undated group, looked up with an empty GameDate.
                GameDate bundle_date = m_has_date ? new GameDate(m_date) : new GameDate();
                for (ResultDateData data : m_data) {
                    if (data.isSame(bundle_date)) {
                        m_cur_data = data;
                        ArrayList<GameResult> cur_res = m_cur_data.getRecord();
                        // Copies result, scores and note onto the record at the same index, which
                        // relies on setData rebuilding each group's records in the same order as
                        // when they were saved.
                        for (int i = 0; i < bundle_res.size(); ++i) {
                            GameResult res = bundle_res.get(i);
                            if (res.isModify()) {
                                Game game = res.getGame(m_lgu_data);
                                cur_res.get(i).setResult(game.getResult(), game.getHomeScore(), game.getAwayScore(), game.getNote());
                            }
                        }
                        break;
                    }
                }
            }

            if(m_min_date != null) {
                m_btn_prev_date.setEnabled(compareDate(m_date, m_min_date) > 0);
                m_btn_next_date.setEnabled(compareDate(m_date, m_max_date) < 0);
            } else {
                m_btn_prev_date.setEnabled(false);
                m_btn_next_date.setEnabled(false);
                m_chk_date.setEnabled(false);
                m_btn_date.setEnabled(false);
            }

            SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
            m_btn_date.setText(date_format.format(m_date.getTime()));
            m_chk_date.setChecked(m_has_date);

            // Set before display so the spinner's restored selection equals m_sel_group_pos and
            // OnCmbGroup does not redisplay.
            m_sel_group_pos = bundle.getInt(KEY_SELECT_GROUP_POS);
            // OK stays enabled after rotation only if the restored records still carry edits.
            m_btn_ok.setEnabled(m_cur_data != null && m_cur_data.isModify() == true);

            display(m_groups.get(m_sel_group_pos));

        } else {
            changeDate();
            display(m_groups.get(0));
        }

        // Default result, replaced with RESULT_OK only on exit after a commit.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_HAS_DATE, m_has_date);
        outState.putSerializable(KEY_DATE, m_date);

        outState.putBundle(KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        outState.putInt(KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());

        // When the list has no visible rows, keeps the offsets last restored instead of reading a
        // child that does not exist.
        if(m_lv_result == null || m_lv_result.getAdapter() == null || m_lv_result.getAdapter().isEmpty() || m_lv_result.getChildAt(0) == null) {
            outState.putInt(KEY_LV_RESULT_POSITION, m_lv_result_position);
            outState.putInt(KEY_LV_RESULT_Y, m_lv_result_y);
        } else {
            outState.putInt(KEY_LV_RESULT_POSITION, m_lv_result.getFirstVisiblePosition());
            outState.putInt(KEY_LV_RESULT_Y, m_lv_result.getChildAt(0).getTop());
        }

        // Saves null when no group is shown; onCreate then skips the record merge.
        outState.putSerializable(KEY_CURRENT_DATA, m_cur_data == null ? null : m_cur_data.getRecord());

        outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        outState.putBoolean(KEY_IS_MODIFY, m_is_modify);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The spinner's popup is restored here, after onCreate has set its adapter.
        m_cmb_group.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_GROUP_POPUP));

        m_lv_result_position = savedInstanceState.getInt(KEY_LV_RESULT_POSITION);
        m_lv_result_y = savedInstanceState.getInt(KEY_LV_RESULT_Y);
        // Reapplies the scroll offset after the adapter set in onCreate exists.
        m_lv_result.setSelectionFromTop(m_lv_result_position, m_lv_result_y);

        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits divert back to the confirmation dialog, which finishes afterwards through
        // FINISH_AFTER_MODIFY_CONFIRM.
        if(m_cur_data != null && m_cur_data.isModify() == true) {
            if(m_is_dlg_opening == true)
                return;

            m_is_dlg_opening = true;
            ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.FINISH_AFTER_MODIFY_CONFIRM);
            return;
        }
        if(m_is_modify)
            setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the spinner popup so it is not left attached to a destroyed activity.
        m_cmb_group.closeDialog();
        super.onDestroy();
    }

    /**
     * Builds m_data from scratch: after sorting with CmpGameDate, consecutive games with equal
     * dates fall into one ResultDateData, and a new one starts whenever the date changes.
     */
    private void setData() {
        ArrayList<Game> game = new ArrayList<>();
        int game_num = m_lgu_data.getGameNum();
        for(int i = 0; i < game_num; ++i)
            game.add(m_lgu_data.getGame(i));

        Collections.sort(game, new CmpGameDate(m_tz_kind));

        ResultDateData cur_data = null;
        for(Game data : game) {
            if (cur_data == null ||
               cur_data.isSame(data) == false) {
                cur_data = new ResultDateData(data, m_tz_kind);
                m_data.add(cur_data);
            }
            cur_data.add(data);
        }

        // If the first group is undated, the code treats no game as dated and leaves both bounds
        // null; otherwise the last group is skipped when it is the undated one.
        ResultDateData target = m_data.get(0);
        if (target.getDate().hasDate()) {
            m_min_date = target.getDate().getDate();
            target = m_data.get(m_data.size()-1);
            if (target.getDate().hasDate() == false)
                target = m_data.get(m_data.size()-2);
            m_max_date = target.getDate().getDate();
        } else {
            m_min_date = null;
            m_max_date = null;
        }
    }

    /**
     * Run after a commit; walks only games without a date and adds any that the undated group does
     * not already hold, creating that group if it is missing, while dated groups are left as they
     * are.
     */
    private void changeData() {
        ArrayList<Game> game = new ArrayList<>();
        int game_num = m_lgu_data.getGameNum();
        for(int i = 0; i < game_num; ++i)
            game.add(m_lgu_data.getGame(i));

        Collections.sort(game, new CmpGameDate(m_tz_kind));

        for(Game data : game) {
            if (data.getDate(m_tz_kind).hasDate() == true)
                continue;
            boolean is_found = false;
            for(ResultDateData date : m_data) {
                if (date.isSame(data)) {
                    is_found = true;
                    if(date.hasGame(data) == false)
                        date.add(data);
                    break;
                }
            }
            if (is_found == false) {
                ResultDateData cur_data = new ResultDateData(data, m_tz_kind);
                cur_data.add(data);
                m_data.add(cur_data);
            }
        }
    }


    /**
     * Refreshes date controls for m_date and m_has_date, then selects the matching group; OK is
     * always disabled here because a newly selected group starts with no edits shown.
     */
    private void changeDate() {
        if(m_min_date != null) {
            // Prev is enabled only while m_date is after the earliest dated group, next only while
            // before the latest.
            m_btn_prev_date.setEnabled(compareDate(m_date, m_min_date) > 0);
            m_btn_next_date.setEnabled(compareDate(m_date, m_max_date) < 0);
        } else {
            m_btn_prev_date.setEnabled(false);
            m_btn_next_date.setEnabled(false);
            m_chk_date.setEnabled(false);
            m_btn_date.setEnabled(false);
        }

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
        m_btn_date.setText(date_format.format(m_date.getTime()));
        // setChecked fires OnChangeChkDate, which returns at once because the value already equals
        // m_has_date.
        m_chk_date.setChecked(m_has_date);

        GameDate date = new GameDate();
        if(m_has_date)
            date = new GameDate(m_date);

        // If no group matches, for example a picked day without games, m_cur_data becomes null and
        // display shows an empty list.
        for(ResultDateData data : m_data) {
            if (data.isSame(date)) {
                m_cur_data = data;
                m_btn_ok.setEnabled(false);
                return;
            }
        }
        m_btn_ok.setEnabled(false);
        m_cur_data = null;
    }

    /**
     * Compares only year, month and day so the time of day is ignored; for equal years with months
     * 3 and 5 it returns -2 whatever the days are, and only the sign is used by callers.
     */
    private int compareDate(Calendar ca1, Calendar ca2) {
        int year1 = ca1.get(Calendar.YEAR);
        int year2 = ca2.get(Calendar.YEAR);
        if(year1 != year2)
            return year1 - year2;

        int month1 = ca1.get(Calendar.MONTH);
        int month2 = ca2.get(Calendar.MONTH);
        if(month1 != month2)
            return month1 - month2;

        int day1 = ca1.get(Calendar.DAY_OF_MONTH);
        int day2 = ca2.get(Calendar.DAY_OF_MONTH);
        return day1 - day2;
    }

    /**
     * A null group shows all records of the current group; otherwise a game is kept when its home
     * or away team belongs to the given group id.
     */
    private void display(Group group) {
        if(m_cur_data == null)
            m_disp_data = new  ArrayList<>();
        else if(group == null)
            m_disp_data = m_cur_data.getRecord();
        else {
            m_disp_data = new ArrayList<>();
            for(GameResult res : m_cur_data.getRecord()) {
                Game game = res.getGame(m_lgu_data);
                if (m_lgu_data.getTeam(game.getHomeTeam()).getGroup() == group.getId()
                        || m_lgu_data.getTeam(game.getAwayTeam()).getGroup() == group.getId()) {
                    m_disp_data.add(res);
                }
            }
        }
        // A new adapter is set each time, which resets the scroll position; callers that need it
        // restore it afterwards.
        m_lv_result.setAdapter(new ResultListAdapter(this, m_disp_data, m_lgu_data));
    }

    /**
     * Steps back one day at a time until some group has that date; it is only reached while prev
     * is enabled, meaning m_date is after m_min_date, so at latest it stops at the earliest dated
     * group.
     */
    private void prevDate() {
        while(true) {
            m_date.add(Calendar.DAY_OF_MONTH, -1);
            GameDate cmp_date = new GameDate(m_date);
            for (ResultDateData data : m_data) {
                if (data.isSame(cmp_date) == true) {
                    m_has_date = true;
                    changeDate();
                    display(m_groups.get(m_cmb_group.getSelectedItemPosition()));
                    return;
                }
            }
        }
    }

    /**
     * Mirror of prevDate; reached only while m_date is before m_max_date, so it stops at the
     * latest dated group at most.
     */
    private void nextDate() {
        while(true) {
            m_date.add(Calendar.DAY_OF_MONTH, 1);
            GameDate cmp_date = new GameDate(m_date);
            for (ResultDateData data : m_data) {
                if (data.isSame(cmp_date) == true) {
                    m_has_date = true;
                    changeDate();
                    display(m_groups.get(m_cmb_group.getSelectedItemPosition()));
                    return;
                }
            }
        }
    }

    /**
     * Resumes the action that was held for the confirmation dialog, which clears m_is_dlg_opening
     * before calling, so the guarded cases below can open their own dialog.
     */
    private void execAfterModifyConfirm(ModifyConfirmAfterMode after) {
        switch(after) {
            case FINISH_AFTER_MODIFY_CONFIRM:
                if(m_is_modify)
                    setResult(RESULT_OK);
                finish();
                break;
            case PREV_AFTER_MODIFY_CONFIRM:
                prevDate();
                break;
            case NEXT_AFTER_MODIFY_CONFIRM:
                nextDate();
                break;
            case SET_DATE_AFTER_MODIFY_CONFIRM:
                if(m_is_dlg_opening)
                    return;

                m_is_dlg_opening = true;
                DatePickerDlgFragment.show(getSupportFragmentManager());
                break;
            case CHECK_DATE_AFTER_MODIFY_CONFIRM:
                // Replays the checkbox click now that the dialog flag is clear, so OnChkDate runs
                // its checks again.
                m_chk_date.performClick();
                break;
        }
    }

    /**
     * Inner class, so it reads the activity's m_lgu_data and entry() updates the activity's data
     * and flag.
     */
    class ResultDateData implements Cloneable, Serializable {
        private ArrayList<GameResult> m_rec = new ArrayList<>();
        private final GameDate m_date;
        private final TzKind m_tz_kind;

        ResultDateData(Game game, TzKind tz_kind) {
            m_tz_kind = tz_kind;
            m_date = game.getDate(tz_kind);
        }

        @Override
        public ResultDateData clone() {
            ResultDateData obj;
            try {
                obj = (ResultDateData) super.clone();
            } catch (CloneNotSupportedException cause) {
                throw new InternalError(cause.getMessage());
            }
            obj.m_rec = new ArrayList<>();
            for(GameResult res : m_rec) {
                obj.m_rec.add(res.clone());
            }
            return obj;
        }

        void add(Game game) {
            GameResult res = new GameResult(game);
            m_rec.add(res);
        }

        /**
         * Applies every record to the league data, then runs changeData to merge undated games
         * into m_data, and marks the activity as having committed edits.
         */
        void entry(LeagueData lgu_data) {
            for(GameResult res : m_rec) {
                res.entry(lgu_data);
            }
            changeData();
            m_is_modify = true;
        }

        /**
         * Hands each record to GameResult.cancel, the path taken when the user declines to save.
         */
        void cancel(LeagueData lgu_data) {
            for(GameResult res : m_rec) {
                res.cancel(lgu_data);
            }
        }

        /**
         * Groups are matched by the game's date under the current time zone kind, the same key
         * used when setData built them.
         */
        boolean isSame(Game game) {
            GameDate date = game.getDate(m_tz_kind);
            return m_date.equals(date);
        }

        boolean isSame(GameDate date) {
            return m_date.equals(date);
        }

        /**
         * True if at least one record reports an edit; used everywhere to decide whether a
         * confirmation is needed.
         */
        public boolean isModify() {
            for(GameResult res : m_rec) {
                if (res.isModify())
                    return true;
            }
            return false;
        }

        public GameDate getDate() {
            return m_date;
        }

        ArrayList<GameResult> getRecord() {
            return m_rec;
        }

        boolean hasGame(Game game) {
            for(GameResult gr : m_rec) {
                if(gr.getGame(m_lgu_data).equals(game) == true) {
                    return true;
                }
            }
            return false;
        }

        /**
         * False as soon as any game still has the invalid result; onCreate uses this to open on
         * the first date with unset results.
         */
        boolean isAllSet() {
            for(GameResult gr : m_rec) {
                if(gr.getGame(m_lgu_data).getResult() == Result.RESULT_INV)
                    return false;
            }
            return true;
        }
    }

    /**
     * With unsaved edits, defers prevDate until the confirmation dialog is answered.
     */
    private class OnBtnPrevDate implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            if(m_cur_data != null && m_cur_data.isModify()) {
                if(m_is_dlg_opening)
                    return;

                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.PREV_AFTER_MODIFY_CONFIRM);
                return;
            }
            prevDate();
        }
    }

    /**
     * Returns false while a confirmation is shown or already pending, true when the click may
     * proceed.
     */
    private class OnChkDate implements ClickableCheckBox.OnClickListener {
        @Override
        public boolean onClick() {
            if(m_cur_data != null && m_cur_data.isModify())
            {
                if(m_is_dlg_opening)
                    return false;

                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.CHECK_DATE_AFTER_MODIFY_CONFIRM);
                return false;
            }
            return true;
        }
    }

    private class OnChangeChkDate implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Ignores changes that only mirror m_has_date, such as setChecked calls from
            // changeDate.
            if(checked == m_has_date)
                return;

            if(m_cur_data != null && m_cur_data.isModify())
            {
                if(m_is_dlg_opening)
                    return;

                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.CHECK_DATE_AFTER_MODIFY_CONFIRM);
                return;
            }
            else {
                // Toggles between the undated group and the dated group for m_date.
                m_has_date = checked;
                changeDate();
                display(m_groups.get(m_cmb_group.getSelectedItemPosition()));
            }
        }
    }

    private class OnBtnDate implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sets the flag before branching so neither the confirmation nor the picker can be
            // opened twice.
            if(m_is_dlg_opening)
                return;
            m_is_dlg_opening = true;

            if(m_cur_data != null && m_cur_data.isModify()) {
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.SET_DATE_AFTER_MODIFY_CONFIRM);
                return;
            }
            DatePickerDlgFragment.show(getSupportFragmentManager());
        }
    }

    private class OnBtnNextDate implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            if(m_cur_data != null && m_cur_data.isModify()) {
                if(m_is_dlg_opening)
                    return;

                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.NEXT_AFTER_MODIFY_CONFIRM);
                return;
            }
            nextDate();
        }
    }

    /**
     * The position is an index into m_disp_data, so it refers to the filtered rows currently
     * shown.
     */
    private class OnLvResult implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            if(m_is_dlg_opening)
                return;

            m_is_dlg_opening = true;
            ResultGameDlgFragment.show(getSupportFragmentManager(), i);
        }
    }

    /**
     * Opens the commit confirmation; OK is enabled only after a record has been edited.
     */
    private class OnOk implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            if(m_is_dlg_opening)
                return;

            m_is_dlg_opening = true;
            EntryConfirmDlgFragment.show(getSupportFragmentManager());
        }
    }

    private class OnCancel implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            if(m_cur_data != null && m_cur_data.isModify() == true) {
                if(m_is_dlg_opening)
                    return;

                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModifyConfirmAfterMode.FINISH_AFTER_MODIFY_CONFIRM);
                return;
            }

            // Reached only without unsaved edits; m_is_clicked keeps repeated taps from finishing
            // twice.
            if(m_is_clicked)
                return;
            m_is_clicked = true;

            if(m_is_modify)
                setResult(RESULT_OK);
            finish();
        }
    }

    private class OnCmbGroup implements ExtendSpinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
            // Redisplays only on a real change, so restoring the same selection does not rebuild
            // the list.
            if(i != m_sel_group_pos) {
                m_sel_group_pos = i;
                display(m_groups.get(i));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {

        }
    }

    /**
     * Lets the spinner popup take part in the same single-dialog guard as the fragments.
     */
    private class CmbGroupClickCheckListener implements ExtendSpinner.ClickCheckListener {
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

    /**
     * Action to resume after the unsaved-edits confirmation, passed through the dialog's arguments
     * so it survives recreation.
     */
    public enum ModifyConfirmAfterMode {
        FINISH_AFTER_MODIFY_CONFIRM,
        PREV_AFTER_MODIFY_CONFIRM,
        NEXT_AFTER_MODIFY_CONFIRM,
        SET_DATE_AFTER_MODIFY_CONFIRM,
        CHECK_DATE_AFTER_MODIFY_CONFIRM
    }

    /**
     * Asks whether to commit unsaved edits for the current date: yes commits, no cancels, and both
     * resume the stored action; the third button only closes.
     */
    public static class ModifyConfirmDlgFragment extends DialogFragment {
        private static final String KEY_AFTER = "after";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ResultDateActivity activity = (ResultDateActivity)getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("確認");
            if(activity.m_has_date)
            {
                // Month is shown plus one since Calendar months start at zero, and %2d pads with a
                // space, so month index 2 prints as " 3"; the weekday character is taken at
                // DAY_OF_WEEK - 1 because Calendar.SUNDAY is 1.
                builder.setMessage(String.format(Locale.JAPAN, "%4d/%2d/%2d", activity.m_date.get(Calendar.YEAR), activity.m_date.get(Calendar.MONTH) + 1, activity.m_date.get(Calendar.DAY_OF_MONTH)) + "(" + "日月火水木金土日".charAt(activity.m_date.get(Calendar.DAY_OF_WEEK) - 1) + ")のデータに変更があります。登録しますか？");
            }
            else
            {
                builder.setMessage("日未定のデータに変更があります。登録しますか？");
            }

            builder.setPositiveButton("はい", new OnConfirmYes());
            builder.setNeutralButton("いいえ", new OnConfirmNo());
            builder.setNegativeButton("キャンセル", new OnCancelClickListener());

            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or an outside tap closes the dialog without resuming anything, so only the flag
            // is cleared.
            ResultDateActivity activity = (ResultDateActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        public static void show(FragmentManager manager, ModifyConfirmAfterMode after) {
            ModifyConfirmDlgFragment fragment = new ModifyConfirmDlgFragment();
            Bundle args = new Bundle();
            args.putSerializable(KEY_AFTER, after);
            fragment.setArguments(args);
            fragment.show(manager, ModifyConfirmDlgFragment.class.getSimpleName());
        }

        private class OnConfirmYes implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                // Commits the current group before the action runs, so the move starts from saved
                // data.
                activity.m_cur_data.entry(activity.m_lgu_data);

                Bundle args = getArguments();
                // Cleared before resuming so SET_DATE and CHECK_DATE can pass the guard and open
                // their own dialog.
                activity.m_is_dlg_opening = false;

                ModifyConfirmAfterMode after = (ModifyConfirmAfterMode) DeprecationClass.getSerializable(args, KEY_AFTER);
                activity.execAfterModifyConfirm(after);
            }
        }

        private class OnConfirmNo implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                // Declining discards the edits through cancel before the action resumes.
                activity.m_cur_data.cancel(activity.m_lgu_data);

                Bundle args = getArguments();
                activity.m_is_dlg_opening = false;

                ModifyConfirmAfterMode after = (ModifyConfirmAfterMode) DeprecationClass.getSerializable(args, KEY_AFTER);
                activity.execAfterModifyConfirm(after);
            }
        }

        private class OnCancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Closes without committing, cancelling or resuming; the edits stay pending.
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
    }

    /**
     * Picker bounded by the earliest and latest dated groups; it is only opened while the date
     * button is enabled, which requires those bounds.
     */
    public static class DatePickerDlgFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ResultDateActivity activity = (ResultDateActivity) getActivity();
            Calendar date = activity.m_date;

            ExtendDatePickerDialog dialog = new ExtendDatePickerDialog(activity, new OnSetDate(), date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            dialog.setMinDate(activity.m_min_date);
            dialog.setMaxDate(activity.m_max_date);
            // Reapplies the current date after the limits are set.
            dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            dialog.setOnOkClickListener(new OnOkClickListener());
            dialog.setOnCancelClickListener(new OnCancelClickListener());

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ResultDateActivity activity = (ResultDateActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        public static void show(FragmentManager manager) {
            DatePickerDlgFragment fragment = new DatePickerDlgFragment();
            fragment.show(manager, DatePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetDate implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                // Any picked day counts as dated; if it has no games, changeDate clears m_cur_data
                // and the list is empty.
                activity.m_has_date = true;
                activity.m_date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                activity.changeDate();
                activity.display(activity.m_groups.get(activity.m_cmb_group.getSelectedItemPosition()));
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                ExtendDatePickerDialog dialog = (ExtendDatePickerDialog) getDialog();
                // isClicked stops a second tap from applying the date twice.
                if (dialog.isClicked())
                    return;

                // Runs the positive-button path directly so the picked date reaches OnSetDate
                // before the dialog is dismissed.
                dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();

                ResultDateActivity activity = (ResultDateActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                ExtendDatePickerDialog dialog = (ExtendDatePickerDialog) getDialog();
                if (dialog.isClicked())
                    return;

                dialog.dismiss();

                ResultDateActivity activity = (ResultDateActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
    }

    /**
     * Edits the result of one shown row; the child CancelCheckDlgFragment confirms discarding
     * changes in the edit dialog.
     */
    public static class ResultGameDlgFragment extends  DialogFragment
                           implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String ARGS_POSITION = "POSITION";

        private int m_sel_pos;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ResultDateActivity activity = (ResultDateActivity)getActivity();
            ResultGameDlg dialog = new ResultGameDlg(activity);

            Bundle args = getArguments();
            // Kept in a field so the OK handler writes to the same row the dialog was opened for.
            m_sel_pos = args.getInt(ARGS_POSITION);

            GameResult res = activity.m_disp_data.get(m_sel_pos);
            Game game = res.getGame(activity.m_lgu_data);

            dialog.init(activity.m_lgu_data, game);

            dialog.setShowCancelCheckListener(new ShowCancelResultGameDlgCheckListener());
            dialog.setOnOkClickListener(new OnOkClickListener());
            dialog.setOnCancelClickListener(new OnCancelClickListener());

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ResultDateActivity activity = (ResultDateActivity)getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        /**
         * Called when the discard prompt is refused: only the prompt closes, the edit dialog
         * stays.
         */
        public void cancelCancelDialog() {
            ResultGameDlg dialog = (ResultGameDlg)getDialog();
            dialog.closeChildDialog();
        }

        /**
         * Called when the discard is accepted: both dialogs close and the guard is cleared.
         */
        public void applyCancelDialog() {
            ResultGameDlg dialog = (ResultGameDlg)getDialog();
            dialog.closeChildDialog();
            dialog.dismiss();

            ResultDateActivity activity = (ResultDateActivity) getActivity();
            activity.m_is_dlg_opening = false;
        }

        public static void show(FragmentManager manager, int pos) {
            ResultGameDlgFragment fragment = new ResultGameDlgFragment();
            Bundle args = new Bundle();
            args.putInt(ARGS_POSITION, pos);
            fragment.setArguments(args);
            fragment.show(manager, ResultGameDlgFragment.class.getSimpleName());
        }

        private class ShowCancelResultGameDlgCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                ResultGameDlg dialog = (ResultGameDlg)getDialog();
                if(dialog.isClicked())
                    return;

                ResultDateActivity activity = (ResultDateActivity)getActivity();
                GameResult target_res = activity.m_disp_data.get(m_sel_pos);
                // Writes into the shared GameResult, so the current group now reports an edit and
                // the row is redrawn.
                target_res.setResult(dialog.getResult(), dialog.getHomeScore(), dialog.getAwayScore(), dialog.getNote());
                ((ResultListAdapter)activity.m_lv_result.getAdapter()).notifyDataSetChanged();

                // Edits are only held in the records until committed with OK or through the
                // confirmation dialog.
                activity.m_btn_ok.setEnabled(true);
                dialog.dismiss();

                activity.m_is_dlg_opening = false;
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                ResultGameDlg dialog = (ResultGameDlg)getDialog();
                if(dialog.isClicked())
                    return;

                dialog.dismiss();

                ResultDateActivity activity = (ResultDateActivity)getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
    }

    /**
     * Commits the current group's edits when the user confirms; declining keeps them pending.
     */
    public static class EntryConfirmDlgFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ResultDateActivity activity = (ResultDateActivity)getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("確認");
            if(activity.m_has_date) {
                builder.setMessage(String.format(Locale.JAPAN, "%4d/%2d/%2d", activity.m_date.get(Calendar.YEAR), activity.m_date.get(Calendar.MONTH) + 1, activity.m_date.get(Calendar.DAY_OF_MONTH)) + "(" + "日月火水木金土日".charAt(activity.m_date.get(Calendar.DAY_OF_WEEK) - 1) + ")のデータを登録しますか？");
            } else {
                builder.setMessage("日未定のデータを登録しますか？");
            }

            builder.setPositiveButton("はい", new OnConfirmYes());
            builder.setNeutralButton("いいえ", new OnCancelClickListener());

            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ResultDateActivity activity = (ResultDateActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        public static void show(FragmentManager manager) {
            EntryConfirmDlgFragment fragment = new EntryConfirmDlgFragment();
            fragment.show(manager, EntryConfirmDlgFragment.class.getSimpleName());
        }

        private class OnConfirmYes implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                // Commits every record of the group, merges undated games into m_data, and marks
                // the activity for RESULT_OK.
                activity.m_cur_data.entry(activity.m_lgu_data);

                // Reads the scroll offset before display replaces the adapter and reapplies it
                // afterwards so the list stays in place.
                int position = activity.m_lv_result.getFirstVisiblePosition();
                int y = activity.m_lv_result.getChildAt(0).getTop();

                activity.display(activity.m_groups.get(activity.m_cmb_group.getSelectedItemPosition()));
                activity.m_lv_result.setSelectionFromTop(position, y);
                // The group has just been committed, so OK is disabled until the next edit.
                activity.m_btn_ok.setEnabled(false);
                activity.m_is_dlg_opening = false;
            }
        }

        private class OnCancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Declining only closes the dialog; the edits and the enabled OK button remain.
                ResultDateActivity activity = (ResultDateActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
    }
}
