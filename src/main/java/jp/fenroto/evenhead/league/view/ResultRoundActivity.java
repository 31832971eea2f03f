/*
 * Lets the user enter game results one round at a time and write them into the league data held by
 * the application. setData sorts every game with CmpGameRound and groups games of equal round into
 * ResultRoundData entries, each holding one GameResult per game. The round spinner and the
 * prev/next buttons choose the current entry, and the group spinner filters its records into the
 * list. Tapping a row opens ResultGameDlgFragment, which writes the edit into the shared record.
 * Changing round, going back or cancelling while edits are pending goes through
 * ModifyConfirmDlgFragment and then execAfterModifyConfirm, and m_is_dlg_opening, shared by all
 * handlers, dialogs and spinners, lets only one dialog open at a time.
 */
package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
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
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * ラウンド別試合結果入力画面
 */

public class ResultRoundActivity extends FragmentActivity
{
    private Button m_btn_prev_round;
    private ClickableSpinner m_cmb_round;
    private Button m_btn_next_round;
    private ExtendSpinner m_cmb_group;
    private ListView m_lv_result;
    private Button m_btn_ok;

    /**
     * League data taken from the application's DataMgr; display and the dialogs read it, and
     * ResultRoundData.entry and cancel write it.
     */
    private LeagueData m_lgu_data;

    /**
     * One entry per distinct round, in sorted order; entry i is always item i of the round
     * spinner, because onCreate builds the spinner from this list and changeData appends to both
     * together.
     */
    private final ArrayList<ResultRoundData> m_data = new ArrayList<>();
    /**
     * Parallel to the group spinner items; a leading null stands for "all groups" and is present
     * only when more than one group has games.
     */
    private final ArrayList<Group> m_groups = new ArrayList<>();
    /**
     * Rows shown in the list: either the current round's record list itself or a filtered subset
     * holding the same GameResult objects, so an edit made through a list position lands in
     * m_cur_data.
     */
    private ArrayList<GameResult> m_disp_data;
    private TzKind m_tz_kind;

    /**
     * Set once by the cancel button so a second tap before the activity closes does nothing.
     */
    private boolean m_is_clicked = false;
    /**
     * Shared guard: set when any dialog or spinner popup opens and cleared by every dismiss path,
     * so handlers return early instead of stacking dialogs.
     */
    private boolean m_is_dlg_opening = false;
    /**
     * Becomes true once any round has been entered; it decides whether finishing returns
     * RESULT_OK.
     */
    private boolean m_is_modify = false;

    /**
     * Round index already handled; OnCmbRoundItem reloads only when the spinner reports a
     * different index, and -1 forces a reload.
     */
    private int m_sel_round_pos;
    private int m_sel_group_pos = 0;

    private ResultRoundData m_cur_data;

    /**
     * Scroll position and top offset restored from saved state, reused on save when the list has
     * no visible row.
     */
    int m_lv_result_position = 0;
    int m_lv_result_y = 0;

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_CMB_ROUND_POPUP = "popup of combo of round";
    private static final String KEY_SELECT_ROUND_POS = "select position of combo of round";
    private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
    private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
    private static final String KEY_LV_RESULT_POSITION = "position of list view of result";
    private static final String KEY_LV_RESULT_Y = "y of list view of result";
    private static final String KEY_CURRENT_DATA = "current data";
    private static final String KEY_CURRENT_ROUND = "current round";
    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_IS_MODIFY = "is modify";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 画面を表示する
        setContentView(R.layout.result_round);

        // UIコントロールを取得する
        m_btn_prev_round = (Button)findViewById(R.id.btn_rr_prev_round);
        m_cmb_round = (ClickableSpinner)findViewById(R.id.cmb_rr_round);
        m_btn_next_round = (Button)findViewById(R.id.btn_rr_next_round);
        m_cmb_group = (ExtendSpinner)findViewById(R.id.cmb_rr_group);
        m_lv_result = (ListView)findViewById(R.id.lv_rr_result);
        m_btn_ok = (Button)findViewById(R.id.btn_rr_ok);
        Button btn_cancel = (Button)findViewById(R.id.btn_rr_cancel);

        // イベントを設定する
        m_btn_prev_round.setOnClickListener(new OnBtnPrevRound());
        m_btn_next_round.setOnClickListener(new OnBtnNextRound());
        m_lv_result.setOnItemClickListener(new OnLvResult());
        m_btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());

        // データを設定する
        setData();

        // 状態を設定する
        ArrayList<String> round_name = new ArrayList<>();
        // pos counts the rounds up to and including the first one with a missing result. For
        // rounds A (all set), B (not), C, pos becomes 1 at A, 2 at B, then stops, so index 1 (B)
        // is selected; if every round is set, pos equals the size and the last round is selected.
        boolean is_add_pos = true;
        int pos = 0;
        for (ResultRoundData r : m_data)
        {
            round_name.add(r.getRound().toString());
            if (is_add_pos)
            {
                ++pos;
            }
            if (!r.isAllSet())
            {
                is_add_pos = false;
            }
        }
        ArrayAdapter<String> adp_round = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, round_name);
        adp_round.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_round.setAdapter(adp_round);
        m_cmb_round.setClickCheckListener(new SpinnerClickCheckListener());

        // Only groups with at least one game are offered.
        ArrayList<Group> group = m_lgu_data.getGroup();
        int group_num = 0;
        for (Group g : group)
        {
            if (g.getGameNum() > 0)
            {
                ++group_num;
            }
        }
        ArrayList<String> group_name = new ArrayList<>();
        // For groups X (3 games), Y (0), Z (2), group_num is 2, so the items are ["全グループ", X, Z]
        // and m_groups is [null, X, Z]; with a single group no "all" item or null is added.
        if (1 < group_num)
        {
            m_groups.add(null);
            group_name.add("全グループ");
        }
        for (Group g : group)
        {
            if (g.getGameNum() > 0)
            {
                m_groups.add(g);
                group_name.add(g.getName());
            }
        }
        ArrayAdapter<String> adp_team = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, group_name);
        adp_team.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_cmb_group.setAdapter(adp_team);
        m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
        m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());

        m_cmb_round.setOnClickListener(new OnCmbRound());
        m_cmb_round.setOnItemSelectedListener(new OnCmbRoundItem());

        // Restore path: m_data has just been rebuilt from league data, so the round that was
        // current is found again and its unsaved edits are reapplied from the saved records.
        if (savedInstanceState != null)
        {
            // 復旧
            @SuppressWarnings("unchecked")
            ArrayList<GameResult> save_rec = (ArrayList<GameResult>)DeprecationClass.getSerializable(savedInstanceState, KEY_CURRENT_DATA);
            Round save_round = (Round)DeprecationClass.getSerializable(savedInstanceState, KEY_CURRENT_ROUND);
            for (ResultRoundData r : m_data)
            {
                if (r.isSame(save_round))
                {
                    m_cur_data = r;
                    ArrayList<GameResult> rec = m_cur_data.getRecord();
                    // Saved and rebuilt records are matched by index, which relies on setData
                    // rebuilding that round with the same games in the same order; only records
                    // flagged modified are overwritten, using the values of the Game the saved
                    // record returns.
                    for (int index = 0; index < save_rec.size(); ++index)
                    {
                        GameResult res = save_rec.get(index);
                        if (res.isModify())
                        {
                            Game save_game = res.getGame(m_lgu_data);
                            GameResult rr = rec.get(index);
                            rr.setResult(
                                    save_game.getResult(),
                                    save_game.getHomeScore(),
                                    save_game.getAwayScore(),
                                    save_game.getNote());
                        }
                    }
                    break;
                }
            }
            // Restoring the handled positions makes the spinner listeners treat the restored
            // selections as already done, so they do not reload and drop the reapplied edits.
            m_sel_round_pos = savedInstanceState.getInt(KEY_SELECT_ROUND_POS);
            m_sel_group_pos = savedInstanceState.getInt(KEY_SELECT_GROUP_POS);

            m_btn_prev_round.setEnabled(0 != m_sel_round_pos);
            m_btn_next_round.setEnabled(m_sel_round_pos + 1 < m_data.size());
            // OK stays enabled only when the restored round still has pending edits.
            m_btn_ok.setEnabled(m_cur_data.isModify());

            display(m_groups.get(m_sel_group_pos));
        }
        else
        {
            // 初期化
            m_sel_round_pos = pos - 1;
            m_cmb_round.setSelection(m_sel_round_pos);
            m_cur_data = m_data.get(m_sel_round_pos);

            m_btn_prev_round.setEnabled(0 != m_sel_round_pos);
            m_btn_next_round.setEnabled(m_sel_round_pos + 1 < m_data.size());
            // A freshly loaded round has no edits, so there is nothing to enter yet.
            m_btn_ok.setEnabled(false);

            display(m_groups.get(m_sel_group_pos));
        }

        // Default result; RESULT_OK is set only on the finish paths when m_is_modify is true.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed()
    {
        // 未登録の場合、確認ダイアログを表示
        if (null != m_cur_data && m_cur_data.isModify())
        {
            if (m_is_dlg_opening)
            {
                return;
            }
            m_is_dlg_opening = true;
            ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModeAfterModifyConfirm.FINISH_AFTER_MODIFY_CONFIRM);
            return;
        }

        if (m_is_modify)
        {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // 画面の状態を保存する
        outState.putBundle(KEY_CMB_ROUND_POPUP, m_cmb_round.saveManagedDialogs());
        outState.putInt(KEY_SELECT_ROUND_POS, m_cmb_round.getSelectedItemPosition());
        outState.putBundle(KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());
        outState.putInt(KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());
        // The live scroll position is read only when the list has a visible row; otherwise the
        // last restored values are saved again so the offset survives a save made before layout.
        if (null != m_lv_result &&
                null != m_lv_result.getAdapter() &&
                !m_lv_result.getAdapter().isEmpty() &&
                null != m_lv_result.getChildAt(0))
        {
            outState.putInt(KEY_LV_RESULT_POSITION, m_lv_result.getFirstVisiblePosition());
            outState.putInt(KEY_LV_RESULT_Y, m_lv_result.getChildAt(0).getTop());
        }
        else
        {
            outState.putInt(KEY_LV_RESULT_POSITION, m_lv_result_position);
            outState.putInt(KEY_LV_RESULT_Y, m_lv_result_y);
        }
        // The current round and its records are what onCreate uses to locate the round and reapply
        // modified records.
        outState.putSerializable(KEY_CURRENT_ROUND, m_cur_data.getRound());
        outState.putSerializable(KEY_CURRENT_DATA, m_cur_data.getRecord());
        outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        outState.putBoolean(KEY_IS_MODIFY, m_is_modify);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // 画面の状態を復旧する
        m_cmb_round.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_ROUND_POPUP));
        m_cmb_group.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_GROUP_POPUP));
        m_lv_result_position = savedInstanceState.getInt(KEY_LV_RESULT_POSITION);
        m_lv_result_y = savedInstanceState.getInt(KEY_LV_RESULT_Y);
        // Runs after onCreate has set the list adapter, so the saved scroll position can be
        // applied to it.
        m_lv_result.setSelectionFromTop(m_lv_result_position, m_lv_result_y);
        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY);
    }

    @Override
    protected void onDestroy()
    {
        // Spinner popups are closed before the activity is destroyed.
        m_cmb_round.closeDialog();
        m_cmb_group.closeDialog();
        super.onDestroy();
    }

    private void setData()
    {
        DataMgr data_mgr = ((LeagueApp)getApplication()).getData();
        m_lgu_data = data_mgr.getLeagueData();

        ArrayList<Game> games = new ArrayList<>();
        int num = m_lgu_data.getGameNum();
        for (int index = 0; index < num; ++index)
        {
            games.add(m_lgu_data.getGame(index));
        }
        m_tz_kind = data_mgr.getTimeZoneKind();
        // Grouping below compares each game only with the latest entry, so it relies on this sort
        // placing games of one round next to each other; each new round starts a new
        // ResultRoundData.
        Collections.sort(games, new CmpGameRound(m_tz_kind));
    
        ResultRoundData data = null;
        for (Game g : games)
        {
            if (null == data || !data.isSame(g))
            {
                data = new ResultRoundData(g);
                m_data.add(data);
            }
            data.add(g);
        }
    }

    /**
     * Called from ResultRoundData.entry after results are written. It rescans all games and adds
     * any game not yet present, either to the entry with the same round or to a new entry appended
     * to both m_data and the round spinner. Games whose round reports hasRound() are skipped.
     */
    private void changeData()
    {
        ArrayList<Game> games = new ArrayList<>();
        int num = m_lgu_data.getGameNum();
        for (int index = 0; index < num; ++index)
        {
            games.add(m_lgu_data.getGame(index));
        }
        Collections.sort(games, new CmpGameRound(m_tz_kind));

        next_game:
        for (Game g : games)
        {
            if (g.getRound().hasRound())
            {
                continue;
            }

            for (ResultRoundData data : m_data)
            {
                if (data.isSame(g))
                {
                    if (!data.hasGame(g))
                    {
                        data.add(g);
                    }

                    // Once a matching round is found, the game is never added as a new round, even
                    // when it was already present.
                    continue next_game;
                }
            }

            ResultRoundData data = new ResultRoundData(g);
            data.add(g);
            m_data.add(data);
            // The adapter was created in onCreate as an ArrayAdapter of round names, so appending
            // here gives the new entry the spinner index that matches its m_data index.
            ArrayAdapter<String> adp = (ArrayAdapter<String>)m_cmb_round.getAdapter();
            adp.add(g.getRound().toString());
        }
    }

    /**
     * A null group shows the whole record list itself, not a copy. Otherwise a game is shown when
     * either its home or away team is in the group, so a game between teams of two groups appears
     * under both.
     */
    private void display(Group group)
    {
        if (null == group)
        {
            m_disp_data = m_cur_data.getRecord();
        }
        else
        {
            m_disp_data = new ArrayList<>();
            for (GameResult r : m_cur_data.getRecord())
            {
                Game g = r.getGame(m_lgu_data);
                if (m_lgu_data.getTeam(g.getHomeTeam()).getGroup() == group.getId() ||
                    m_lgu_data.getTeam(g.getAwayTeam()).getGroup() == group.getId())
                {
                    m_disp_data.add(r);
                }
            }
        }

        // A new adapter is set on every call, which resets scrolling; callers that need the old
        // position save and reapply it.
        m_lv_result.setAdapter(new ResultListAdapter(this, m_disp_data, m_lgu_data));
    }

    /**
     * Only moves the spinner selection; OnCmbRoundItem then loads the round. The buttons are
     * enabled only when the target index exists.
     */
    private void prevRound()
    {
        m_cmb_round.setSelection(m_cmb_round.getSelectedItemPosition() - 1);
    }

    private void nextRound()
    {
        m_cmb_round.setSelection(m_cmb_round.getSelectedItemPosition() + 1);
    }

    /**
     * Runs after the modify dialog's yes or no has entered or discarded the edits and cleared
     * m_is_dlg_opening, then carries out the action that was held back.
     */
    private void execAfterModifyConfirm(ModeAfterModifyConfirm mode)
    {
        switch (mode)
        {
        case PREV_ROUND_AFTER_MODIFY_CONFIRM:
            prevRound();
            break;
        case NEXT_ROUND_AFTER_MODIFY_CONFIRM:
            nextRound();
            break;
        case CHANGE_ROUND_AFTER_MODIFY_CONFIRM:
            // Setting -1 makes any index the spinner reports next differ from the handled one, so
            // the chosen round is always reloaded; performClick reopens the popup through
            // OnCmbRound.
            m_sel_round_pos = -1;
            m_cmb_round.performClick();
            break;
        case FINISH_AFTER_MODIFY_CONFIRM:
            if (m_is_modify)
            {
                setResult(RESULT_OK);
            }
            finish();
            break;
        default:
            break;
        }
    }

    private class OnBtnPrevRound implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // 未登録の場合、確認ダイアログを表示
            if (null != m_cur_data && m_cur_data.isModify())
            {
                if (m_is_dlg_opening)
                {
                    return;
                }
                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModeAfterModifyConfirm.PREV_ROUND_AFTER_MODIFY_CONFIRM);
                return;
            }

            prevRound();
        }
    }

    private class OnBtnNextRound implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // 未登録の場合、確認ダイアログを表示
            if (null != m_cur_data && m_cur_data.isModify())
            {
                if (m_is_dlg_opening)
                {
                    return;
                }
                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModeAfterModifyConfirm.NEXT_ROUND_AFTER_MODIFY_CONFIRM);
                return;
            }

            nextRound();
        }
    }

    /**
     * 試合結果ダイアログ
     */
    private class OnLvResult implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            // The list position is an index into m_disp_data and is passed to the dialog as its
            // argument.
            if (m_is_dlg_opening)
            {
                return;
            }
            m_is_dlg_opening = true;
            ResultGameDlgFragment.show(getSupportFragmentManager(), position);
        }
    }

    /**
     * 登録ボタン
     */
    private class OnOk implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // 確認ダイアログを表示する
            if (m_is_dlg_opening)
            {
                return;
            }
            m_is_dlg_opening = true;
            EntryConfirmDlgFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * キャンセルボタン
     */
    private class OnCancel implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // 未登録の場合、確認ダイアログを表示
            if (null != m_cur_data && m_cur_data.isModify())
            {
                if (m_is_dlg_opening)
                {
                    return;
                }
                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModeAfterModifyConfirm.FINISH_AFTER_MODIFY_CONFIRM);
                return;
            }

            // Guards against a second tap calling finish again while the activity is closing.
            if (m_is_clicked)
            {
                return;
            }
            m_is_clicked = true;

            // 終了
            if (m_is_modify)
            {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Spinnerのクリックチェックリスナー
     */
    private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener
    {
        @Override
        public void openDialog()
        {
            m_is_dlg_opening = true;
        }

        @Override
        public boolean isDialogOpening()
        {
            return m_is_dlg_opening;
        }

        @Override
        public void closeDialog()
        {
            m_is_dlg_opening = false;
        }
    }

    /**
     * グループコンボの選択リスナー
     */
    private class OnCmbGroup implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id)
        {
            // Reporting the same position again, for example when the spinner first lays out,
            // causes no redisplay.
            if (position != m_sel_group_pos)
            {
                m_sel_group_pos = position;
                display(m_groups.get(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // 選択が無い場合の処理（何もしない）
        }
    }

    /**
     * ラウンドコンボのクリックリスナー
     */
    private class OnCmbRound implements ClickableSpinner.OnClickListener
    {
        @Override
        public boolean onClick()
        {
            // 未登録の場合、確認ダイアログを表示
            if (null != m_cur_data && m_cur_data.isModify())
            {
                if (m_is_dlg_opening)
                {
                    return false;
                }
                m_is_dlg_opening = true;
                ModifyConfirmDlgFragment.show(getSupportFragmentManager(), ModeAfterModifyConfirm.CHANGE_ROUND_AFTER_MODIFY_CONFIRM);
                return false;
            }

            // コンボボックスを開く
            return true;
        }
    }

    /**
     * ラウンドコンボの選択リスナー
     */
    private class OnCmbRoundItem implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v,
                                   int position, long id)
        {
            // 現在の選択位置と異なる場合のみ処理する
            if (position != m_sel_round_pos)
            {
                m_sel_round_pos = position;

                m_btn_prev_round.setEnabled(0 != m_sel_round_pos);
                m_btn_next_round.setEnabled(m_sel_round_pos + 1 < m_data.size());
                // A newly loaded round has no edits, because leaving a round with pending edits
                // first goes through the modify dialog.
                m_btn_ok.setEnabled(false);
                m_cur_data = m_data.get(m_sel_round_pos);
                // Keeps the group filter the user currently has selected.
                display(m_groups.get(m_cmb_group.getSelectedItemPosition()));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // 選択が無い場合の処理（何もしない）
        }
    }

    /**
     * Passed in the modify dialog's arguments, which works because enums are Serializable, and
     * tells execAfterModifyConfirm what to do after yes or no.
     */
    public enum ModeAfterModifyConfirm
    {
        // 終了する
        FINISH_AFTER_MODIFY_CONFIRM,
        // 前のラウンドを表示する
        PREV_ROUND_AFTER_MODIFY_CONFIRM,
        // 次のラウンドを表示する
        NEXT_ROUND_AFTER_MODIFY_CONFIRM,
        // ラウンドコンボを開く
        CHANGE_ROUND_AFTER_MODIFY_CONFIRM
    }

    /**
     * ラウンドデータ
     */
    private class ResultRoundData implements Cloneable, Serializable
    {
        ResultRoundData(Game game)
        {
            m_round = game.getRound();
        }

        @Override
        public ResultRoundData clone()
        {
            // Deep copy: the record list and each GameResult are cloned, so edits to the clone do
            // not reach the original.
            try
            {
                @SuppressWarnings("UnnecessaryLocalVariable")
                ResultRoundData clone = (ResultRoundData)super.clone();
                clone.m_rec = new ArrayList<>();
                for (GameResult r : m_rec)
                {
                    clone.m_rec.add(r.clone());
                }

                return clone;
            }
            catch (CloneNotSupportedException e)
            {
                // ここに来ることは無い
                throw new InternalError(e.getMessage());
            }
        }

        public void add(Game game)
        {
            m_rec.add(new GameResult(game));
        }

        /**
         * Writes every record into the league data, then runs changeData to pick up games that now
         * need listing, and marks the session modified so finishing returns RESULT_OK.
         */
        void entry(LeagueData lgu_data)
        {
            for (GameResult rr : m_rec)
            {
                rr.entry(lgu_data);
            }

            changeData();

            m_is_modify = true;
        }

        /**
         * Hands each record to GameResult.cancel with the league data; no other state is changed
         * here.
         */
        void cancel(LeagueData lgu_data)
        {
            for (GameResult rr : m_rec)
            {
                rr.cancel(lgu_data);
            }
        }
        
        boolean isSame(Game game)
        {
            return m_round.equals(game.getRound());
        }

        public boolean isSame(Round round)
        {
            return m_round.equals(round);
        }

        /**
         * Compares the Game each record returns for the activity's league data; linear in the
         * round's game count.
         */
        boolean hasGame(Game game)
        {
            for (GameResult r : m_rec)
            {
                if (r.getGame(m_lgu_data).equals(game))
                {
                    return true;
                }
            }
            return false;
        }

        public boolean isModify()
        {
            for (GameResult r : m_rec)
            {
                if (r.isModify())
                {
                    return true;
                }
            }
            return false;
        }

        public Round getRound()
        {
            return m_round;
        }
        
        ArrayList<GameResult> getRecord()
        {
            return m_rec;
        }

        /**
         * False as soon as any game in the round still has RESULT_INV; a round with no records
         * counts as all set.
         */
        boolean isAllSet()
        {
            for (GameResult rr : m_rec)
            {
                Game game = rr.getGame(m_lgu_data);
                if (Result.RESULT_INV == game.getResult())
                {
                    return false;
                }
            }
            return true;
        }

        private final Round m_round;
        private ArrayList<GameResult> m_rec = new ArrayList<>();
    }

    /**
     * 試合結果ダイアログ
     */
    public static class ResultGameDlgFragment extends DialogFragment
            implements CancelCheckDlgFragment.CloseCancelDialog
    {
        /**
         * The dialog is rebuilt from the activity's current rows on every creation, and the row
         * index comes from the arguments so it survives recreation.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();
            ResultGameDlg dlg = new ResultGameDlg(activity);
            Bundle arg = getArguments();
            m_sel_pos = arg.getInt(ARGS_POSITION);
            Game game = activity.m_disp_data.get(m_sel_pos).getGame(activity.m_lgu_data);
            dlg.init(activity.m_lgu_data, game);
            dlg.setShowCancelCheckListener(new ShowCancelResultGameDlgCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        /**
         * Dismissing by back or outside touch must also clear the activity's guard.
         */
        @Override
        public void onCancel(DialogInterface dialog)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        /**
         * The user backed out of the cancel check, so only the child dialog closes and the game
         * dialog stays open.
         */
        @Override
        public void cancelCancelDialog()
        {
            // キャンセル確認ダイアログを閉じる
            Dialog dialog = getDialog();
            ((ResultGameDlg)dialog).closeChildDialog();
        }

        /**
         * The cancel was confirmed, so both the child check dialog and the game dialog close
         * before the guard is released.
         */
        @Override
        public void applyCancelDialog()
        {
            // キャンセルダイアログを閉じる
            Dialog dialog = getDialog();
            ((ResultGameDlg)dialog).closeChildDialog();

            // キャンセルされたらDialogを閉じる
            dialog.dismiss();

            ResultRoundActivity activity = (ResultRoundActivity) getActivity();
            activity.m_is_dlg_opening = false;
        }

        public static void show(FragmentManager manager, int position)
        {
            ResultGameDlgFragment f = new ResultGameDlgFragment();
            Bundle arg = new Bundle();
            arg.putInt(ARGS_POSITION, position);
            f.setArguments(arg);
            f.show(manager, ResultGameDlgFragment.class.getSimpleName());
        }

        /**
         * Shown through the child fragment manager so the cancel check dialog belongs to this
         * dialog fragment.
         */
        private class ShowCancelResultGameDlgCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener
        {
            @Override
            public void show()
            {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                ResultGameDlg dlg = (ResultGameDlg)getDialog();
                // Skips the handler when the dialog reports it has already been clicked.
                if (dlg.isClicked())
                {
                    return;
                }

                // 選択した試合の結果を設定する
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                GameResult r = activity.m_disp_data.get(m_sel_pos);
                // Writes into the shared GameResult, which also updates the current round's record
                // and so marks the round as pending for the confirm dialogs.
                r.setResult(
                        dlg.getResult(),
                        dlg.getHomeScore(),
                        dlg.getAwayScore(),
                        dlg.getNote());

                ((ResultListAdapter)activity.m_lv_result.getAdapter()).notifyDataSetChanged();
                // Enabling OK lets the user enter the round's edits.
                activity.m_btn_ok.setEnabled(true);

                // Dialogを閉じる
                dlg.dismiss();

                activity.m_is_dlg_opening = false;
            }
        }

        private class OnCancelClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                ResultGameDlg dlg = (ResultGameDlg)getDialog();
                if (dlg.isClicked())
                {
                    return;
                }

                // Dialogを閉じる
                dlg.dismiss();

                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }

        private static final String ARGS_POSITION = "POSITION";

        private int m_sel_pos;
    }

    /**
     * 登録確認ダイアログ
     */
    public static class EntryConfirmDlgFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();

            AlertDialog.Builder alert_dlg = new AlertDialog.Builder(activity);
            alert_dlg.setTitle("確認");
            // The message names the current round.
            alert_dlg.setMessage(activity.m_cur_data.getRound().toString() + "のデータを登録しますか？");
            alert_dlg.setPositiveButton("はい", new OnConfirmYes());
            alert_dlg.setNeutralButton("いいえ", new OnCancelClickListener());
            return alert_dlg.create();
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        public static void show(FragmentManager manager)
        {
            EntryConfirmDlgFragment f = new EntryConfirmDlgFragment();
            f.show(manager, EntryConfirmDlgFragment.class.getSimpleName());
        }

        private class OnConfirmYes implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                // 現在のモデルデータを変更した内容で更新する
                activity.m_cur_data.entry(activity.m_lgu_data);

                // The scroll position is captured before display replaces the adapter, then
                // reapplied so the user stays on the same rows.
                int position = activity.m_lv_result.getFirstVisiblePosition();
                // 表示中の行が無い場合は先頭位置とする
                View top_view = activity.m_lv_result.getChildAt(0);
                int y = (null != top_view) ? top_view.getTop() : 0;
                activity.display(activity.m_groups.get(activity.m_cmb_group.getSelectedItemPosition()));
                activity.m_lv_result.setSelectionFromTop(position, y);

                // After entering, nothing is pending until the next edit.
                activity.m_btn_ok.setEnabled(false);

                activity.m_is_dlg_opening = false;
            }
        }

        private class OnCancelClickListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                activity.m_is_dlg_opening = false;
            }
        }
    }

    /**
     * 変更確認ダイアログ
     */
    public static class ModifyConfirmDlgFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();

            AlertDialog.Builder alert_dlg = new AlertDialog.Builder(activity);
            alert_dlg.setTitle("確認");
            // Three outcomes: yes enters the edits and continues, no discards them and continues,
            // and the negative button only closes the dialog and stays on the round.
            alert_dlg.setMessage(activity.m_cur_data.getRound().toString() + "のデータに変更があります。登録しますか？");
            alert_dlg.setPositiveButton("はい", new OnConfirmYes());
            alert_dlg.setNeutralButton("いいえ", new OnConfirmNo());
            alert_dlg.setNegativeButton("キャンセル", new OnCancelClickListener());
            return alert_dlg.create();
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            ResultRoundActivity activity = (ResultRoundActivity) getActivity();
            activity.m_is_dlg_opening = false;
            super.onCancel(dialog);
        }

        /**
         * The follow-up action travels in the arguments, so it survives recreation of the dialog.
         */
        public static void show(FragmentManager manager, ModeAfterModifyConfirm after)
        {
            ModifyConfirmDlgFragment f = new ModifyConfirmDlgFragment();
            Bundle arg = new Bundle();
            arg.putSerializable(KEY_AFTER, after);
            f.setArguments(arg);
            f.show(manager, ModifyConfirmDlgFragment.class.getSimpleName());
        }

        private class OnConfirmYes implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                // 現在のモデルデータを変更した内容で更新する
                activity.m_cur_data.entry(activity.m_lgu_data);

                Bundle arg = getArguments();
                // The guard is cleared before the follow-up action, which may reopen the round
                // spinner popup.
                activity.m_is_dlg_opening = false;
                activity.execAfterModifyConfirm((ModeAfterModifyConfirm)DeprecationClass.getSerializable(arg, KEY_AFTER));
            }
        }

        private class OnConfirmNo implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                // 現在のモデルデータの変更をキャンセルする
                activity.m_cur_data.cancel(activity.m_lgu_data);

                Bundle arg = getArguments();
                activity.m_is_dlg_opening = false;
                activity.execAfterModifyConfirm((ModeAfterModifyConfirm)DeprecationClass.getSerializable(arg, KEY_AFTER));
            }
        }

        private class OnCancelClickListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ResultRoundActivity activity = (ResultRoundActivity) getActivity();
                // Aborts the held-back action; the pending edits and the current round are left as
                // they are.
                activity.m_is_dlg_opening = false;
            }
        }

        private static final String KEY_AFTER = "after";
    }
}
