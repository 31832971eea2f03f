/*
 * Lets the user edit a league's match schedule as a working copy and hands the result back to the
 * caller. The copy is held in m_schedule, and three spinners filter it by round, game date and
 * group, with display() building the list from the filters. Adds, edits, deletes and drag moves
 * change only m_schedule and set m_is_modify; OK returns the copy in the result intent only when
 * that flag is set. After each change the updateCombo methods rebuild the spinner adapters, and
 * display() refreshes the list. One flag, m_is_dlg_opening, is shared by the activity, its
 * spinners and the dialog fragments, so only one dialog at a time is opened from this screen; the
 * fragments reach the activity's private fields through getActivity() or getParentFragment().
 */
package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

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
import jp.fenroto.evenhead.common.ExtendTimePickerDialog;
import jp.fenroto.evenhead.common.SortableListView;
import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * スケジュール設定アクティビティクラス
 *
 */
public class ScheduleSetActivity extends FragmentActivity implements CancelCheckDlgFragment.CloseCancelDialog
{
	/**
	 * The three popup keys hold the Bundle each ExtendSpinner returns from saveManagedDialogs;
	 * onRestoreInstanceState hands each back to the same spinner.
	 */
	private static final String KEY_CMB_ROUND_POPUP = "popup of combo round";	//!< Bundle Key: コンボの状態
	private static final String KEY_CMB_DATE_POPUP = "popup of combo date";	//!< Bundle Key: コンボの状態
	private static final String KEY_CMB_GROUP_POPUP = "popup of combo group";	//!< Bundle Key: コンボの状態
	/**
	 * The schedule is saved as a ScheduleList wrapper. KEY_DATE also serves as the argument key
	 * that carries the picker's start day into DatePickerDlgFragment.
	 */
	private static final String KEY_SCHEDULE_LIST = "list of schedule";	//!< Bundle Key: スケジュールデータ
	private static final String KEY_DATE = "date";	//!< Bundle Key: 開催日
	private static final String KEY_MODIFY_DATA = "whether the data has modify";	//!< Bundle Key: データ変更の有無
	private static final String KEY_SELECT_ROUND_POS = "select position of round";	//!< Bundle Key: 選択中のラウンドの番号
	private static final String KEY_SELECT_DATE_POS = "select position of date";	//!< Bundle Key: 選択中の開催日の番号
	private static final String KEY_SELECT_GROUP_POS = "select position of group";	//!< Bundle Key: 選択中のグループの番号
	/**
	 * These two keys save the index of the first visible row and that row's top offset, so the
	 * list scrolls back to the same place after recreation.
	 */
	private static final String KEY_LV_SCHEDULE_POSITION = "position of list view of schedule";	//!< Bundle Key: スケジュールリストの最初のアイテム位置
	private static final String KEY_LV_SCHEDULE_Y = "y of list view of schedule";	//!< Bundle Key: スケジュールリストの最初のアイテムのY座標
	private static final String KEY_IS_CLICKED = "is clicked";	//!< Bundle Key: クリックの有無
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";	//!< Bundle Key: 子ダイアログオープン中なのかの判定

	/**
	 * League data from the application's DataMgr; games are read from it, and groups are looked up
	 * in it by team group id.
	 */
	private LeagueData m_lgu_data;	//!< リーグデータ
	private ExtendSpinner m_cmb_round;	//!< [C] ラウンド
	private ExtendSpinner m_cmb_date;	//!< [C] 開催日
	private ExtendSpinner m_cmb_group;	//!< [C] グループ
	private SortableListView m_lv_schedule;	//!< [LV] スケジュール

	private boolean m_is_modify;	//!< データ修正の有無
	/**
	 * Working copy of every game, in round order and then by date and time under the current time
	 * zone kind; insertGame scans this order to find its slot, while moveData reorders entries
	 * freely.
	 */
	private ArrayList<GameInfo> m_schedule = new ArrayList<GameInfo>();	//!< スケジュールデータ
	/**
	 * Index 0 is always null, meaning all rounds, followed by each distinct round in order of
	 * first appearance in m_schedule. The round spinner lists "全節" and then every non-null round,
	 * so a spinner position is also an index into this list.
	 */
	private ArrayList<Round> m_round = new ArrayList<Round>();		//!< ラウンド
	/**
	 * Parallel to the group spinner. It starts with a null entry, meaning all groups, only when
	 * the number of groups in use is not one (updateComboForAdd and updateComboForEdit require
	 * more than one), followed by the groups in use in league order.
	 */
	private ArrayList<Group> m_group = new ArrayList<Group>();		//!< グループ
	private Round m_cur_round = null;	//!< ラウンド
	/**
	 * The date filter: null shows every date, a GameDate without a date shows only undated games,
	 * and a dated GameDate shows only games on that day.
	 */
	private GameDate m_cur_date = null;		//!< 開催日
	/**
	 * Earliest game date found in m_schedule. It starts as an undated GameDate and is replaced by
	 * any game date that compares lower, and it seeds the date picker when it has a date.
	 */
	private GameDate m_min_date;	//!< 最も早い開催日のデータ
	private Group m_cur_group = null;	//!< グループ
	/**
	 * The date spinner position OnCmbDate last handled. Setting it to -1 makes the next selection
	 * count as new, even when it lands on the same position.
	 */
	private int m_sel_date_pos = -1;		//!< 選択中の開催日コンボでの選択位置
	private int m_lv_schedule_position;		//!< スケジュールリストの最初のアイテム位置
	private int m_lv_schedule_y;			//!< スケジュールリストの最初のアイテムのY座標
	private boolean m_is_clicked = false;	//!< クリック中フラグ
	/**
	 * Set before any dialog or spinner popup opens and cleared on each close path. Every opener
	 * checks it first, so taps made while a dialog is up are ignored.
	 */
	private boolean m_is_dlg_opening = false;		//!< 子ダイアログオープン中なのかの判定

	/**
	 * アクティビティ生成時の処理
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		//
		// リソースからパーツを取得
		//
        setContentView(R.layout.schedule_set);
        // Scroll state starts at the top; onRestoreInstanceState overwrites it after recreation.
        m_lv_schedule_position = 0;
        m_lv_schedule_y = 0;
        m_cmb_round = (ExtendSpinner)findViewById(R.id.cmb_ss_round);
        m_cmb_date = (ExtendSpinner)findViewById(R.id.cmb_ss_date);
        m_cmb_group = (ExtendSpinner)findViewById(R.id.cmb_ss_group);
        m_lv_schedule = (SortableListView)findViewById(R.id.lv_ss_schedule);
        Button btn_ok = (Button)findViewById(R.id.btn_ss_ok);
        Button btn_cancel = (Button)findViewById(R.id.btn_ss_cancel);

        // A fresh start has no changes; a restore reads the saved flag so the Back confirmation
        // and the OK result still reflect earlier edits.
        m_is_modify = false;
        DataMgr data = ((LeagueApp)getApplication()).getData();
        m_lgu_data = data.getLeagueData();
        TzKind tz_kind = data.getTimeZoneKind();
        
        //
        // 情報の復旧処理
        //
    	if (savedInstanceState != null)
    	{
			//
			// スケジュール
			//
    		Serializable get_data = DeprecationClass.getSerializable(savedInstanceState, KEY_SCHEDULE_LIST);
    		// The saved wrapper is turned back into GameInfo objects against the current league
    		// data. Rounds and the earliest date are not saved, so they are recomputed from the
    		// restored list in the loop below.
    		ScheduleList schedule = (ScheduleList)get_data;
    		m_schedule = schedule.getGameList(m_lgu_data);
    		m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY_DATA);
    		m_min_date = new GameDate();
    		// The leading null stands for "all rounds" and keeps spinner positions equal to
    		// m_round indexes.
    		m_round.add(null);
    		for (GameInfo game : m_schedule)
    		{
    			// ラウンドを保持
				Round round = game.getRound();
    			if (!m_round.contains(round))
    			{
					m_round.add(round);
    			}
    			// 最も早い開催日を保持
				GameDate date = game.getDate(tz_kind);
				if (date.compareTo(m_min_date) < 0)
				{
					m_min_date = date;
				}
    		}
    		
			//
			// 開催日
			//
    		m_cur_date = (GameDate)DeprecationClass.getSerializable(savedInstanceState, KEY_DATE);
    		// A restored filter that is null or undated gets the three fixed items: 0 all dates, 1
    		// pick a date, 2 undecided. A dated filter goes through setDate, which puts the
    		// formatted day at position 1 and gives four items: 0 all, 1 that day, 2 pick, 3
    		// undecided.
    		if (m_cur_date == null || !m_cur_date.hasDate())
	    	{
	    		// 開催日指定
	    		ArrayList<String> ary_date = new ArrayList<String>();
	    		ary_date.add("全開催日");
	    		ary_date.add("日付指定");
	    		ary_date.add("開催日未定");
	    		ArrayAdapter<String> adpt_date;
	    		adpt_date = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_date);
	            adpt_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            m_cmb_date.setAdapter(adpt_date);
	    	}
	    	else
	    	{
	    		// setDate rebuilds m_cur_date from the calendar and selects position 1, the day
	    		// item.
	    		setDate(m_cur_date.getDate());
	    	}
    	}
    	//
    	// 新規起動
    	//
    	else
    	{
    		//
    		// スケジュール
    		//
    		ArrayList<Game> ary_game = new ArrayList<Game>();
    		// On a fresh start every league game is copied, then sorted with CmpGameRound for the
    		// current time zone kind before the GameInfo list is built.
    		int cnt = m_lgu_data.getGameNum();
    		for (int idx = 0; idx < cnt; idx++)
    		{
    			Game game = m_lgu_data.getGame(idx);
    			ary_game.add(game);
    		}
    		// ラウンド、日時順でソート
    		Collections.sort(ary_game, new CmpGameRound(tz_kind));
    		// データを格納
    		m_min_date = new GameDate();	// 無日付を初期値とする
    		m_round.add(null);
    		// Because the games are already sorted, m_schedule starts in the round and date order
    		// that insertGame relies on, and m_round collects rounds in that same order.
    		for (Game game : ary_game)
    		{
				m_schedule.add(new GameInfo(m_lgu_data, game));
    			// ラウンドを保持
				Round round = game.getRound();
    			if (!m_round.contains(round))
    			{
					m_round.add(round);
    			}
    			// 最も早い開催日を保持
				GameDate date = game.getDate(tz_kind);
				// Any game date that compares lower than the current minimum replaces it, so the
				// minimum ends on the earliest date in the list.
				if (date.compareTo(m_min_date) < 0)
				{
					m_min_date = date;
				}
    		}

    		//
    		// 開催日
    		//
    		// 開催日指定
    		ArrayList<String> ary_date = new ArrayList<String>();
    		ary_date.add("全開催日");
    		ary_date.add("日付指定");
    		ary_date.add("開催日未定");
    		ArrayAdapter<String> adpt_date;
    		adpt_date = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_date);
            adpt_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_cmb_date.setAdapter(adpt_date);
    	}

    	//
    	// コンボボックス(開催日)の作成
    	//
        m_cmb_date.setClickCheckListener(new SpinnerClickCheckListener());
        
    	//
    	// コンボボックス(ラウンド)の作成
    	//
		ArrayList<String> ary_round = new ArrayList<String>();
		// Position 0 "全節" pairs with the null at m_round index 0, and the loop skips that null, so
		// label positions and m_round indexes stay equal.
		ary_round.add("全節");
		for (Round round : m_round)
		{
			if (round != null)
			{
				ary_round.add(round.toString());
			}
		}
		ArrayAdapter<String> adpt_round;
		adpt_round = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_round);
        adpt_round.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_round.setAdapter(adpt_round);
        m_cmb_round.setOnItemSelectedListener(new OnCmbRound());
        m_cmb_round.setClickCheckListener(new SpinnerClickCheckListener());
        m_cmb_date.setOnItemSelectedListener(new OnCmbDate());
        
    	//
    	// グループコンボの作成
    	//
		ArrayList<Group> grp_list = m_lgu_data.getGroup();
		// Only groups with at least one game in m_schedule, which a restore brings back edited,
		// are counted and offered.
		ArrayList<Group> used = new ArrayList<Group>();
		for (GameInfo game : m_schedule)
		{
			// Each game adds the groups of both its teams, duplicates included; the counting loops
			// below only test whether a group is present.
			used.add(m_lgu_data.getGroup(game.getHomeTeam().getGroup()));
			used.add(m_lgu_data.getGroup(game.getAwayTeam().getGroup()));
		}
		// cnt counts the league groups that appear. Example: league groups A, B and C with games
		// only in A gives cnt 1, so the spinner is [A] and m_group is [A]. Games in A and C give
		// cnt 2, so the spinner is ["全グループ", A, C] and m_group is [null, A, C]. No games gives cnt
		// 0 and only the all-groups item.
		int cnt = 0;
		for (Group grp : grp_list)
		{
			if (used.contains(grp))
				cnt++;
		}
		ArrayList<String> ary_group = new ArrayList<String>();
		if (cnt == 0 || cnt > 1)
		{
			ary_group.add("全グループ");
			m_group.add(null);
		}
		// The order follows the league's group list, not the order of games, which keeps the
		// spinner stable when games move.
		for (Group grp : grp_list)
		{
			if (used.contains(grp))
			{
				ary_group.add(grp.getName());
				m_group.add(grp);
			}
		}
		ArrayAdapter<String> adpt_group;
		adpt_group = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_group);
		adpt_group.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_cmb_group.setAdapter(adpt_group);
        m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
        m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
        // リストビューにリスナー登録
        m_lv_schedule.setOnItemClickListener(new OnLvSchedule());
        btn_ok.setOnClickListener(new OnOk());
        btn_cancel.setOnClickListener(new OnCancel());
    	// The saved spinner positions are turned back into filter values by indexing the m_round
    	// and m_group lists just rebuilt from the restored schedule.
    	if (savedInstanceState != null)
    	{
			//
			// 選択中コンボ項目
			//
        	m_cur_round = m_round.get(savedInstanceState.getInt(KEY_SELECT_ROUND_POS));
	        // The restored position lets OnCmbDate skip its first callback after recreation when
	        // the spinner comes back on the same item. For example, a three-item list on position
	        // 1 does not open the date picker again.
	        m_sel_date_pos = savedInstanceState.getInt(KEY_SELECT_DATE_POS);
        	m_cur_group = m_group.get(savedInstanceState.getInt(KEY_SELECT_GROUP_POS));
    	}
    	else
    	{
    		//
    		// 初期表示
    		//
        	m_cur_round = m_round.get(0);
    		m_cur_date = null;
        	m_cur_group = null;
        	if (m_group.size() > 1)
        	{
        		m_cur_group = m_group.get(0);
        	}
    	}
		//
		// リストビューに表示
		//
		display(m_cur_round, m_cur_date, m_cur_group);

		// 初期の結果としてCANCELを設定
		setResult(RESULT_CANCELED, null);
	}

	/**
	 * 戻るボタン押下時の処理
	 *
	 */
	@Override
	public void onBackPressed()
	{
		// With unsaved changes, Back asks for confirmation through CancelCheckDlgFragment, which
		// answers through cancelCancelDialog or applyCancelDialog. The flag check stops a second
		// confirmation from being stacked.
		if (m_is_modify == true)
		{
			if (m_is_dlg_opening == true)
			{
				return;
			}
    		//
    		// ダイアログオープンフラグをON
    		//
    		m_is_dlg_opening = true;
    		CancelCheckDlgFragment.show(getSupportFragmentManager());
    	}
    	else
    	{
    		// With no changes the activity closes at once, keeping the RESULT_CANCELED set in
    		// onCreate.
    		finish();
    	}
	}

	/**
	 * 起動情報の保存処理
	 *
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		//
		// 親の処理実行
		//
		super.onSaveInstanceState(outState);

		//
		// 開催日の保存
		//
		outState.putSerializable(KEY_DATE, m_cur_date);

		//
		// スケジュールを保存
		//
		outState.putSerializable(KEY_SCHEDULE_LIST, new ScheduleList(m_schedule));
		// The modify flag is saved with the schedule so a recreated screen still asks before
		// discarding edits and still returns them on OK.
		outState.putBoolean(KEY_MODIFY_DATA, m_is_modify);
		// The spinners save their own popup state; onRestoreInstanceState passes each Bundle back
		// to the same spinner.
		outState.putBundle(KEY_CMB_ROUND_POPUP, m_cmb_round.saveManagedDialogs());
		outState.putBundle(KEY_CMB_DATE_POPUP, m_cmb_date.saveManagedDialogs());
		outState.putBundle(KEY_CMB_GROUP_POPUP, m_cmb_group.saveManagedDialogs());

		//
		// スケジュールリストの最初の項目の位置を取得
		//
		if (m_lv_schedule != null
			&& m_lv_schedule.getAdapter() != null
			&& !m_lv_schedule.getAdapter().isEmpty()
			&& m_lv_schedule.getChildAt(0) != null)
		{
			// Live scroll values are read only when the list has an adapter with rows and a
			// laid-out first child. Otherwise the last restored values are saved again, so a save
			// made before layout keeps the earlier position.
			outState.putInt(KEY_LV_SCHEDULE_POSITION, m_lv_schedule.getFirstVisiblePosition());
			outState.putInt(KEY_LV_SCHEDULE_Y, m_lv_schedule.getChildAt(0).getTop());
		}
		else
		{
			outState.putInt(KEY_LV_SCHEDULE_POSITION, m_lv_schedule_position);
			outState.putInt(KEY_LV_SCHEDULE_Y, m_lv_schedule_y);
		}

		//
		// 選択中コンボ項目
		//
		outState.putInt(KEY_SELECT_ROUND_POS, m_cmb_round.getSelectedItemPosition());
        // These positions index the round, date and group spinners and are mapped back through
        // m_round and m_group in onCreate.
        outState.putInt(KEY_SELECT_DATE_POS, m_cmb_date.getSelectedItemPosition());
        outState.putInt(KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());

		//
		// クリックの有無
		//
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);

		//
		// 子ダイアログ状態を保存
		//
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
	}

	/**
	 * 起動情報の復元
	 *
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		//
		// 親の処理実行
		//
		super.onRestoreInstanceState(savedInstanceState);

		//
		// コンボボックスの状態を復元
		//
		m_cmb_round.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_ROUND_POPUP));
		// Restore runs after onCreate, so the spinners and the filtered list adapter from
		// display() already exist when popups and scroll are applied.
		m_cmb_date.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_DATE_POPUP));
		m_cmb_group.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_GROUP_POPUP));

		//
		// スケジュールリストの最初の項目の位置を設定
		//
		m_lv_schedule_position = savedInstanceState.getInt(KEY_LV_SCHEDULE_POSITION);
		m_lv_schedule_y = savedInstanceState.getInt(KEY_LV_SCHEDULE_Y);
		m_lv_schedule.setSelectionFromTop(m_lv_schedule_position, m_lv_schedule_y);

		//
		// クリックの有無
		//
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);

		//
		// 子ダイアログ状態を復元
		//
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
	}

	/**
	 * アクティビティ廃棄時の処理
	 *
	 */
	@Override
	protected void onDestroy()
	{
		//
		// ダイアログクローズ
		//
		m_cmb_round.closeDialog();
		// Each spinner's popup is closed before the activity's own teardown in super.onDestroy().
		m_cmb_date.closeDialog();
		m_cmb_group.closeDialog();

		//
		// 親の処理を呼び出し
		//
		super.onDestroy();
	}

	/**
	 * 変更キャンセルダイアログのキャンセルチェック時処理
	 *
	 */
	public void cancelCancelDialog()
	{
		// The user backed out of the discard confirmation; editing goes on with all changes kept.
		m_is_dlg_opening = false;
	}

	/**
	 * 変更キャンセルダイアログの中止時処理
	 *
	 */
	public void applyCancelDialog()
	{
		// The user confirmed the discard; the activity finishes with the RESULT_CANCELED set in
		// onCreate, so edits are dropped.
		m_is_dlg_opening = false;
		finish();
	}

	/**
	 * 開催日リスト表示
	 *
	 */
	private void setDate(Calendar date)
	{
		// m_cur_date is set before the adapter and selection change, so when OnCmbDate handles
		// position 1 in the four-item list it filters by this day. The label uses the
		// yyyy/MM/dd(E) pattern with the Japanese locale, so the weekday appears in Japanese.
		m_cur_date = new GameDate(date);
		ArrayList<String> ary_date = new ArrayList<String>();
		ary_date.add("全開催日");
		ary_date.add(new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN).format(date.getTime()));
		ary_date.add("日付指定");
		ary_date.add("開催日未定");
		ArrayAdapter<String> adpt_date;
		adpt_date = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_date);
        adpt_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_date.setAdapter(adpt_date);
        // The selection is acted on only when m_sel_date_pos differs from 1; OnSetDate resets it
        // to -1 first so a newly picked day always refreshes the list.
        m_cmb_date.setSelection(1);
	}
	
	/**
	 * スケジュールリスト表示
	 *
	 */
	private void display(Round rnd, GameDate date, Group grp)
	{
		// Logs a stack trace on each call, which shows which path asked for a refresh.
		Log.d("league", "schedule display", new Throwable());

		DataMgr data = ((LeagueApp)getApplication()).getData();
		TzKind tz_kind = data.getTimeZoneKind();
		
		// スケジュールの絞込
		ArrayList<GameInfo> ary_game = new ArrayList<GameInfo>();
		// A game passes when all three filters accept it. Round null accepts every game. Date null
		// accepts every game, a dated filter accepts only an equal date, and an undated filter
		// accepts only undated games. Group null accepts every game, and otherwise either team's
		// group id must match. Example: a group B filter keeps an A-versus-B game and drops an
		// A-versus-C game.
		for (GameInfo game : m_schedule)
		{
			// ラウンドの絞り込み
			if (rnd == null || game.getRound().equals(rnd))
			{
				// 日付の絞り込み
				GameDate game_date = game.getDate(tz_kind);
				if (date == null
					|| (date.hasDate() && game_date.equals(date))
					|| (!date.hasDate() && !game_date.hasDate()))
				{
					// グループの絞り込み
					if (grp == null
						|| (game.getHomeTeam().getGroup() == grp.getId())
						|| (game.getAwayTeam().getGroup() == grp.getId()))
					{
						ary_game.add(game);
					}
				}
			}
		}
		// A new adapter and drag listener are made on every call, so the list always shows this
		// filtered snapshot, which holds the same GameInfo objects as m_schedule.
		ScheduleListAdapter adpt = new ScheduleListAdapter(this, ary_game, data.getTimeZoneKind());
		m_lv_schedule.setAdapter(adpt);
		m_lv_schedule.setDragListener(adpt.createDragListener(this));
		// The applied filters are stored last, so the spinner listeners compare later choices
		// against what is on screen.
		m_cur_group = grp;
		m_cur_date = date;
		m_cur_round = rnd;
	}
	
	/**
	 * 削除後のラウンド・グループコンボの更新
	 *
	 */
	private void updateComboForDel(GameInfo ref_game)
	{
    	DataMgr data = ((LeagueApp)getApplication()).getData();
		TzKind tz_kind = data.getTimeZoneKind();
		// ラウンドコンボ
		ArrayList<Round> round = new ArrayList<Round>();
		Round sel_round = null;
		round.add(null);
		// グループコンボ
		ArrayList<Group> group_list = new ArrayList<Group>();
		// Unlike updateComboForAdd, the minimum is reset first, so a deleted earliest game no
		// longer sets the picker's start day.
		m_min_date = new GameDate();	// 無日付を初期値とする
		// Rounds, the earliest date and the groups in use are rebuilt from the schedule that
		// remains after the deletion.
		for (GameInfo game : m_schedule)
		{
			// ラウンドを保持
			Round tmp = game.getRound();
			if (!round.contains(tmp))
			{
				round.add(tmp);
			}
			// 最も早い開催日を保持
			GameDate date = tz_kind == TzKind.TZ_JAPAN ? game.getJapanDate() : game.getLocalDate();
			if (date.compareTo(m_min_date) < 0)
			{
				m_min_date = date;
			}
			// グループのデータを保持
			Group group;
			group = m_lgu_data.getGroup(game.getHomeTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
			group = m_lgu_data.getGroup(game.getAwayTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
		}
		// 削除項目を確保
		sel_round = ref_game.getRound();
		// A round combo on "all" stays at position 0. Otherwise the deleted game's round is kept
		// while games remain in it. Once that round is empty, the next round in the old m_round is
		// chosen, or the previous one if it was last. Example: old [null, R1, R2, R3] with R3
		// emptied gives 3+1=4, which is not below 4, so the index becomes 2 (R2), at index 2 of
		// the new [null, R1, R2].
		int del_round_idx = 0;
		if (m_cmb_round.getSelectedItemPosition() > 0)
		{
			del_round_idx = round.indexOf(sel_round);
			if (del_round_idx < 0)
			{
				int idx = m_round.indexOf(sel_round) + 1;
				if (idx >= m_round.size())
				{
					// 最後のラウンドを削除
					idx -= 2;
				}
				sel_round = m_round.get(idx);
				// ラウンド再設定
				del_round_idx = round.indexOf(sel_round);
			}
		}

		// ラウンドコンボを置き換え
		m_round = round;
		ArrayList<String> ary_round = new ArrayList<String>();
		ary_round.add("全節");
		for (Round rnd : m_round)
		{
			if (rnd != null)
			{
				ary_round.add(rnd.toString());
			}
		}
		ArrayAdapter<String> adpt_round;
		adpt_round = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_round);
        adpt_round.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_cmb_round.setAdapter(adpt_round);
		// If the chosen round differs from the current filter, OnCmbRound calls display() and the
		// list is rebuilt for it.
		m_cmb_round.setSelection(del_round_idx);
		
		// 選択項目を保持
		Group sel_group = null;
		// The selected group is read from the old m_group before that list is replaced.
		sel_group = m_group.get(m_cmb_group.getSelectedItemPosition());
		// グループコンボ再設定
		ArrayList<Group> grp_list = new ArrayList<Group>();
		// After a deletion, the all-groups entry is kept for zero groups as well as for two or
		// more, so deleting the last game still leaves one null item.
		if (group_list.size() != 1)
		{
			grp_list.add(null);
		}
		for (Group group : m_lgu_data.getGroup())
		{
			if (group_list.contains(group))
			{
				grp_list.add(group);
			}
		}
		// 選択項目をコンボ選択位置に設定
		int sel_group_idx = 0;
		// A group that still has games stays selected. Otherwise the deleted game's home group is
		// tried, then its away group, each only when it differs from the lost group. If both fail,
		// the neighbour in the old m_group is used, stepping back two at the end and clamping at
		// 0, in the same way as rounds. A null selection keeps index 0.
		if (sel_group != null)
		{
			sel_group_idx = grp_list.indexOf(sel_group);
			if (sel_group_idx < 0)
			{
				Group home_group = m_lgu_data.getGroup(ref_game.getHomeTeam().getGroup());
				Group away_group = m_lgu_data.getGroup(ref_game.getAwayTeam().getGroup());
				if (!sel_group.equals(home_group))
				{
					sel_group_idx = grp_list.indexOf(home_group);
				}
				if (sel_group_idx < 0 && !sel_group.equals(away_group))
				{
					sel_group_idx = grp_list.indexOf(away_group);
				}
			}
			if (sel_group_idx < 0)
			{
				int idx = m_group.indexOf(sel_group) + 1;
				if (idx >= m_group.size())
				{
					// 最後の位置のグループを削除
					idx -= 2;
				}
				// 有効性チェック
				if (idx < 0)
				{
					idx = 0;
				}
				sel_group_idx = grp_list.indexOf(m_group.get(idx));
			}
		}

		// グループコンボを置き換え
		{
			// m_group is replaced before the adapter, the new listener and the selection, so
			// OnCmbGroup indexes the new list when the selection fires.
			m_group = grp_list;
			ArrayList<String> ary_group = new ArrayList<String>();
			for (Group group : m_group)
			{
				String group_name = "全グループ";
				if (group != null)
				{
					group_name = group.getName();
				}
				ary_group.add(group_name);
			}
			ArrayAdapter<String> adpt_group;
			adpt_group = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_group);
			adpt_group.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			m_cmb_group.setAdapter(adpt_group);
			m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
			m_cmb_group.setSelection(sel_group_idx);
		}
	}
	
	/**
	 * コンボの更新
	 *
	 */
	private void updateComboForAdd(GameInfo ref_game)
	{
    	DataMgr data = ((LeagueApp)getApplication()).getData();
		TzKind tz_kind = data.getTimeZoneKind();
		// ラウンドコンボ
		ArrayList<Round> round = new ArrayList<Round>();
		Round sel_round = null;
		round.add(null);
		// グループコンボ
		ArrayList<Group> group_list = new ArrayList<Group>();
		// The inserted game is already in m_schedule, so group_list is never empty here.
		// m_min_date is not reset first, so here it can only move earlier.
		for (GameInfo game : m_schedule)
		{
			// ラウンドを保持
			Round tmp = game.getRound();
			if (!round.contains(tmp))
			{
				round.add(tmp);
			}
			// 最も早い開催日を保持
			GameDate date = tz_kind == TzKind.TZ_JAPAN ? game.getJapanDate() : game.getLocalDate();
			if (date.compareTo(m_min_date) < 0)
			{
				m_min_date = date;
			}
			// グループのデータを保持
			Group group;
			group = m_lgu_data.getGroup(game.getHomeTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
			group = m_lgu_data.getGroup(game.getAwayTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
		}
		// 選択項目を確保
		int sel_round_idx = 0;
		// With a specific round selected, the combo moves to the new game's round so the game
		// stays visible; "all" stays at 0.
		if (m_cmb_round.getSelectedItemPosition() > 0)
		{
			sel_round = ref_game.getRound();
			sel_round_idx = round.indexOf(sel_round);
		}

		// ラウンドコンボを置き換え
		m_round = round;
		ArrayList<String> ary_round = new ArrayList<String>();
		ary_round.add("全節");
		for (Round rnd : m_round)
		{
			if (rnd != null)
			{
				ary_round.add(rnd.toString());
			}
		}
		ArrayAdapter<String> adpt_round;
		adpt_round = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_round);
        adpt_round.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_cmb_round.setAdapter(adpt_round);
		// m_round is already replaced, so the OnCmbRound callback from this selection resolves
		// against the rebuilt list.
		m_cmb_round.setSelection(sel_round_idx);

		//
		// グループコンボ
		//

		// 選択項目を確保
		Group sel_group = null;
		int sel_group_idx = 0;
		// With one entry, m_group holds only the lone group in use, so sel_group stays null and
		// index 0 of the rebuilt list is chosen.
		if (m_group.size() > 1)
		{
			sel_group = m_group.get(m_cmb_group.getSelectedItemPosition());
		}
		// 再設定
		ArrayList<Group> grp_list = new ArrayList<Group>();
		// Here the all-groups entry is added only when more than one group is in use.
		if (group_list.size() > 1)
		{
			grp_list.add(null);
		}
		for (Group group : m_lgu_data.getGroup())
		{
			if (group_list.contains(group))
			{
				grp_list.add(group);
			}
		}
		// 選択項目をコンボ選択位置に設定
		if (sel_group != null)
		{
			// When the current group does not include either team of the new game, the filter
			// switches to the game's home group. Example: filter A, new game B against C, gives
			// selection B, so the game appears.
			Group home_group = m_lgu_data.getGroup(ref_game.getHomeTeam().getGroup());
			Group away_group = m_lgu_data.getGroup(ref_game.getAwayTeam().getGroup());
			if (sel_group.equals(home_group) || sel_group.equals(away_group))
			{
				sel_group_idx = grp_list.indexOf(sel_group);
			}
			else
			{
				sel_group_idx = grp_list.indexOf(home_group);
				sel_group = home_group;
			}
		}
		m_group = grp_list;
		ArrayList<String> ary_group = new ArrayList<String>();
		for (Group group : m_group)
		{
			String group_name = "全グループ";
			if (group != null)
			{
				group_name = group.getName();
			}
			ary_group.add(group_name);
		}
		ArrayAdapter<String> adpt_group;
		adpt_group = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_group);
		adpt_group.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_cmb_group.setAdapter(adpt_group);
		m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
		m_cmb_group.setSelection(sel_group_idx);

		//
		// 開催日コンボ
		//

		// 選択項目を確保
		GameDate sel_date = null;
		// With a date filter active (position above 0), the filter follows the new game. A dated
		// game goes through setDate, which shows the four-item list on its day. An undated game
		// gives the three-item list on position 2, "開催日未定". Position 0 keeps all dates and
		// sel_date stays null.
		if (m_cmb_date.getSelectedItemPosition() > 0)
		{
			sel_date = ref_game.getDate(tz_kind);
			if (sel_date.hasDate())
			{
				setDate(sel_date.getDate());
			}
			else
			{
				// 開催日指定
				ArrayList<String> ary_date = new ArrayList<String>();
				ary_date.add("全開催日");
				ary_date.add("日付指定");
				ary_date.add("開催日未定");
				ArrayAdapter<String> adpt_date;
				adpt_date = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_date);
		        adpt_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        m_cmb_date.setAdapter(adpt_date);
		        m_cmb_date.setSelection(2);
			}
		}

		// 全レコードを更新
		display(sel_round, sel_date, sel_group);
		// display() is called directly with the chosen filters rather than through spinner
		// callbacks, then the list scrolls to the new game's row in the fresh adapter.
		Log.d("league", "schedule position = "
				+ ((ScheduleListAdapter)m_lv_schedule.getAdapter()).getPosition(ref_game));
		m_lv_schedule.setSelection(((ScheduleListAdapter)m_lv_schedule.getAdapter()).getPosition(ref_game));
	}
	
	/**
	 * コンボの更新
	 *
	 */
	private void updateComboForEdit()
	{
		// グループコンボ
		ArrayList<Group> group_list = new ArrayList<Group>();
		// Used after an in-place edit that kept the round and date, so only the groups in use can
		// have changed; the round and date combos are left alone.
		for (GameInfo game : m_schedule)
		{
			// グループのデータを保持
			Group group;
			group = m_lgu_data.getGroup(game.getHomeTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
			group = m_lgu_data.getGroup(game.getAwayTeam().getGroup());
			if (!group_list.contains(group))
			{
				group_list.add(group);
			}
		}
		// 選択項目を確保
		Group sel_group = null;
		int sel_group_idx = 0;
		// The old selection is read before m_group is replaced. When m_group has one entry,
		// nothing is read and index 0 is chosen.
		if (m_group.size() > 1)
		{
			sel_group = m_group.get(m_cmb_group.getSelectedItemPosition());
		}

		// 再設定
		m_group = new ArrayList<Group>();
		if (group_list.size() > 1)
		{
			m_group.add(null);
		}
		for (Group group : m_lgu_data.getGroup())
		{
			if (group_list.contains(group))
			{
				m_group.add(group);
			}
		}
		// 選択項目をコンボ選択位置に設定
		if (sel_group != null)
		{
			// The old group is looked up by identity in the rebuilt list; a null selection keeps
			// index 0.
			sel_group_idx = m_group.indexOf(sel_group);
		}
		ArrayList<String> ary_group = new ArrayList<String>();
		for (Group group : m_group)
		{
			String group_name = "全グループ";
			if (group != null)
			{
				group_name = group.getName();
			}
			ary_group.add(group_name);
		}
		ArrayAdapter<String> adpt_group;
		adpt_group = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ary_group);
		adpt_group.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_cmb_group.setAdapter(adpt_group);
		m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
		m_cmb_group.setSelection(sel_group_idx);

	}

	/**
	 * スケジュールにゲームを追加
	 *
	 */
	private void insertGame(GameInfo new_game)
	{
    	DataMgr data = ((LeagueApp)getApplication()).getData();
		TzKind tz_kind = data.getTimeZoneKind();
    	// Scans for the first game that sorts after the new one: a greater round, or the same
    	// round with a later date, or the same date with a later time, using local or Japan fields
    	// by time zone kind. Equal entries come before it. Example: [R1 day1, R1 day2, R2 day1]
    	// plus R1 day3 stops at R2, giving index 2.
    	int idx = 0;
		for (GameInfo game : m_schedule)
		{
			// ラウンド
			int cnt = game.getRound().compareTo(new_game.getRound());
			if (cnt > 0)
			{
				break;
			}
			if (cnt == 0)
			{
				if (tz_kind == TzKind.TZ_LOCAL)
				{
					// 日付
					cnt = game.getLocalDate().compareTo(new_game.getLocalDate());
					if (cnt > 0)
					{
						break;
					}
					// 時刻
					if (cnt == 0)
					{
						cnt = game.getLocalTime().compareTo(new_game.getLocalTime());
						if (cnt > 0)
						{
							break;
						}
					}
				}
				else
				{
					// 日付
					cnt = game.getJapanDate().compareTo(new_game.getJapanDate());
					if (cnt > 0)
					{
						break;
					}
					// 時刻
					if (cnt == 0)
					{
						cnt = game.getJapanTime().compareTo(new_game.getJapanTime());
						if (cnt > 0)
						{
							break;
						}
					}
				}
			}
			idx++;
		}
		// The flag is set before the insert, and updateComboForAdd then rebuilds the combos and
		// the list from the grown schedule.
		m_is_modify = true;
		Log.d("league", "insert " + idx);
		m_schedule.add(idx, new_game);
		updateComboForAdd(new_game);
	}
	
	/**
	 * ViewDragEvent内でデータの挿入処理後に行うデータの移動処理
	 *
	 */
	public void moveData(GameInfo from, GameInfo to)
	{
		// The target index is read before removing `from`, so a move down lands after the target
		// and a move up lands before it. Example: [A,B,C,D], moving A onto C gives [B,C,A,D];
		// moving D onto B gives [A,D,B,C].
		int to_pos = m_schedule.indexOf(to);
		m_schedule.remove(from);
		m_schedule.add(to_pos, from);
		m_is_modify = true;
	}

	//
	// ---------------------------- 以下、各リスナー
	//
	private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener
	{

		/**
		 * Gives each ExtendSpinner access to the activity's single m_is_dlg_opening flag, so a
		 * spinner popup and any other dialog on this screen share one open state.
		 */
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
	 * [ComboBox]ラウンドの選択時処理
	 *
	 */
	private class OnCmbRound implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
		{
			// The position indexes m_round directly, and display() runs only when the choice
			// differs from the current filter, so repeat callbacks after setSelection do not
			// rebuild the list.
			Round rnd = m_round.get(position);
			if (rnd == null)
			{
				if (m_cur_round != null)
				{
					display(null, m_cur_date, m_cur_group);
				}
			}
			else if (!rnd.equals(m_cur_round))
			{
				display(rnd, m_cur_date, m_cur_group);
			}
		}
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
    }

	/**
	 * [ComboBox]開催日の選択時処理(日付指定の場合はダイアログ表示)
	 *
	 */
	private class OnCmbDate implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
		{
			//
			// 前回と選択項目が違った場合のみ選択項目の有効性を確認
			//
			GameDate display_date = null;
			// Only a changed position is handled, which skips the callbacks that repeat the
			// current item. Positions mean different things by item count: with 3 items, 0 all, 1
			// pick, 2 undecided; with 4 items, 0 all, 1 the shown day, 2 pick, 3 undecided.
			if (position != m_sel_date_pos)
			{
				m_sel_date_pos = position;
				//
				// 選択項目が日付指定の場合は、日付選択ダイアログを表示
				//
				int cnt = adapter.getAdapter().getCount();
				// Either count's "pick a date" item opens the date picker instead of filtering.
				if ((cnt == 3 && position == 1)		// コンボに日付項目なし時＞日付指定選択
					|| (cnt == 4 && position == 2))	// コンボに日付項目あり時＞日付指定選択
				{
					if (m_is_dlg_opening == true)
					{
						return;
					}
					//
					// ダイアログオープンフラグをON
					//
					m_is_dlg_opening = true;

					//
					// ダイアログ表示
					//
					Calendar date;
					// With a day already shown, the picker starts on it. Otherwise it starts on
					// today, or on the earliest game date when one exists.
					if (cnt == 4)
					{
						date = m_cur_date.getDate();
					}
					else
					{
						date = Calendar.getInstance();
						if (m_min_date.hasDate())
						{
							date = m_min_date.getDate();
						}
					}
					DatePickerDlgFragment.show(getSupportFragmentManager(), date);
					return;
				}
				else if (cnt == 4 && (position == 0 || position == 3))
				{
					//
					// コンボに日付があって指定を解除する場合は、一時的に日付を無効にした後で選択し直し。
					//
					ArrayList<String> ary_date = new ArrayList<String>();
					ary_date.add("全開催日");
					ary_date.add("日付指定");
					ary_date.add("開催日未定");
					ArrayAdapter<String> adpt_date;
					adpt_date = new ArrayAdapter<String>(ScheduleSetActivity.this, android.R.layout.simple_spinner_item, ary_date);
					adpt_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					m_cmb_date.setAdapter(adpt_date);
					// Reset so the setSelection below is treated as a new choice and reaches
					// display().
					m_sel_date_pos = -1;
					if (position == 0)
					{
						m_cmb_date.setSelection(0);
					}
					else
					{
						m_cmb_date.setSelection(2);
					}
					return;
				}
				else
				{
					// Position 1 here is the day item in the four-item list and filters by
					// m_cur_date. Position 2 is "開催日未定" in the three-item list and filters with an
					// undated GameDate. Position 0 leaves null, meaning all dates.
					if (position == 1)
					{
						display_date = m_cur_date;
					}
					else if (position == 2)
					{
						display_date = new GameDate();
					}
				}
				display(m_cur_round, display_date, m_cur_group);
			}
		}
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
    }

	/**
	 * [ComboBox]グループの選択時処理
	 *
	 */
	private class OnCmbGroup implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
		{
			// With one entry the lone group is treated as null. Every game then has both teams in
			// that group, so the rows shown are the same either way.
			Group group = null;
			if (m_group.size() > 1)
			{
				group = m_group.get(position);
			}
			if (group == null)
			{
				if (m_cur_group != null)
				{
					display(m_cur_round, m_cur_date, null);
				}
			}
			else if (!group.equals(m_cur_group))
			{
				display(m_cur_round, m_cur_date, group);
			}
		}
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	}

	/**
	 * [ListView]スケジュールのリストビュークリック時のコンテキストメニュー表示処理
	 *
	 */
	private class OnLvSchedule implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// The flag is set before any dialog opens; each OK, cancel or delete path of the
			// opened dialog clears it.
			if (m_is_dlg_opening == true)
			{
				return;
			}
			//
			// ダイアログオープンフラグをON
			//
    		m_is_dlg_opening = true;
			// Rows before the last open the menu. The final row of the adapter goes straight to
			// the add dialog, which for that row starts from a blank game.
			if ((position + 1) < m_lv_schedule.getAdapter().getCount())
			{
				//
				// リストにあるので、メニューを表示
				//
				MenuDlgFragment.show(getSupportFragmentManager(), position);
			}
			else
			{
				//
				// リストより下にあるので、直接処理を選択
				//
				ScheduleGameForAddDlgFragment.show(getSupportFragmentManager(), position);
			}
		}
	}

	/**
	 * [Button]Okボタンが押された時の処理
	 *
	 */
	private class OnOk implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// The schedule goes into the result only when something changed; otherwise the
			// RESULT_CANCELED set in onCreate is returned.
			if (m_is_modify)
			{
		    	// データ保存
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.ScheduleIntentExtraSchedule), new ScheduleList(m_schedule));
				setResult(RESULT_OK, intent);
			}

	    	// Activityにおける結果を設定して終了する
			finish();
		}
	}

	/**
	 * [Button]キャンセルボタンクリック処理
	 *
	 */
	private class OnCancel implements Button.OnClickListener
	{
	    public void onClick(View view)
	    {
			// Unlike Back, this finishes without asking, dropping any edits with RESULT_CANCELED.
			finish();
	    }
	}

	//
	// ---------------------------- 以下、ダイアログフラグメント
	//

	/**
	 * 開催日選択ダイアログ
	 *
	 */
	public static class DatePickerDlgFragment extends DialogFragment
	{
		private static void show(FragmentManager fm, Calendar date)
		{
	        DatePickerDlgFragment dlg = new DatePickerDlgFragment();
	        Bundle args = new Bundle();
	        // The start day travels in the fragment arguments, so onCreateDialog can rebuild the
	        // picker after recreation.
	        args.putSerializable(KEY_DATE, date);
	        dlg.setArguments(args);
	        dlg.show(fm, DatePickerDlgFragment.class.getSimpleName());
	    }

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
	        Bundle args = getArguments();
			Calendar date = (Calendar)DeprecationClass.getSerializable(args, KEY_DATE);
	        ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(pnt,
	        		new OnSetDate(), date.get(Calendar.YEAR), date.get(Calendar.MONTH),
	        		date.get(Calendar.DAY_OF_MONTH));
	        // The picker is given the same start day again through updateDate after construction.
	        dlg.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	        dlg.setOnOkClickListener(new OnOkClickListener());
	        dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// キャンセル処理(UI更新とフラグクリア)
			//
			ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
			//
			// 現在の表示状況に合わせてコンボの選択位置を再設定
			//
			int idx = 0;
	        // The spinner still sits on the "pick a date" item, so it is moved back to the item
	        // for the current filter: 0 for all dates, 1 for a shown day (the four-item list), 2
	        // for undecided. The flag is cleared after that.
	        if (pnt.m_cur_date != null)
	        {
	        	if (pnt.m_cur_date.hasDate())
	        	{
					//
	        		// 指定済みの日付
					//
	        		idx = 1;
	        	}
	        	else
	        	{
					//
	        		// 開催日未定
					//
		        	idx = 2;
	        	}
	        }
	        pnt.m_cmb_date.setSelection(idx);
	        pnt.m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		/**
		 * 日付選択時のリスナー
		 *
		 */
		private class OnSetDate implements DatePickerDialog.OnDateSetListener
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// m_sel_date_pos is reset so setDate's selection of position 1 is handled even if
				// 1 was the last handled position.
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();

				//
				// 開催日コンボの選択位置をリセット
				//
				pnt.m_sel_date_pos = -1;
				// month is 0-based, as Calendar uses, so it goes straight into GregorianCalendar.
				Calendar date = new GregorianCalendar(year, month, day);
				pnt.setDate(date);
			}
		}

		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				// isClicked blocks a second tap on OK from running this handler twice.
				if (dlg.isClicked())
				{
					return;
				}

				// A positive-button click is forwarded to the dialog's own handler before
				// dismissal, then the activity's flag is cleared.
				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				pnt.m_is_dlg_opening = false;
			}
		}

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				// cancel() rather than dismiss(), so onCancel puts the combo back as Back does.
				dlg.cancel();
				// cancel() runs onCancel, which already clears the flag; it is cleared again here.
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				pnt.m_is_dlg_opening = false;
			}
		}

	}

	/**
	 * コンテキストメニュー表示クラス
	 *
	 */
	public static class MenuDlgFragment extends DialogFragment
	{
		private static final String ARGS_POSITION = "POSITION";
		public static void show(FragmentManager fm, int position)
		{
	        MenuDlgFragment dlg = new MenuDlgFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARGS_POSITION, position);
	        dlg.setArguments(args);
	        dlg.show(fm, MenuDlgFragment.class.getSimpleName());
	    }

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
	        ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
			AlertDialog.Builder dlg = new AlertDialog.Builder(pnt);
			dlg.setTitle("メニュー");
			dlg.setCancelable(true);

			// The switch in OnMenuClick depends on this order: 0 add, 1 edit, 2 delete. Edit and
			// delete appear only for game rows, not the final row, and delete only for a game with
			// no result entered.
			ArrayList<String> ary_menu = new ArrayList<String>();
			ary_menu.add("追加");

			int position = getArguments().getInt(ARGS_POSITION);
			ScheduleListAdapter adpt = (ScheduleListAdapter)pnt.m_lv_schedule.getAdapter();
			if ((position + 1) < adpt.getCount())
			{
				ary_menu.add("編集");

				GameInfo game = adpt.getItem(position);
				if (game.getResult() == Result.RESULT_INV)
				{
					// 結果未入力の場合のみ削除可能
					ary_menu.add("削除");
				}
			}
			String array[];
			array = ary_menu.toArray(new String[ary_menu.size()]);
			dlg.setItems(array, new MenuDlgFragment.OnMenuClick(position));
	        // Negative button clears the shared flag; Back or tapping outside reaches onCancel,
	        // which clears it too.
	        dlg.setNegativeButton("キャンセル", new OnCancelClickListener());
			return dlg.create();
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// ダイアログオープンフラグをクリア
			//
			((ScheduleSetActivity)getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		/**
		 * メニュー項目を選択時のリスナー
		 *
		 */
		private class OnMenuClick implements DialogInterface.OnClickListener
	    {
			/**  選択位置 */
			private final int m_sel_pos;

		    private OnMenuClick(int position)
		    {
		        m_sel_pos = position;
		    }

			public void onClick(DialogInterface dialog, int pos)
			{
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				switch (pos)
				{
				// Add and edit leave the flag set because the next dialog takes over and clears it
				// on its own close.
				case 0:
					// 追加・・・新規入力リストを表示
					ScheduleGameForAddDlgFragment.show(pnt.getSupportFragmentManager(), m_sel_pos);
					break;

				case 1:
					// 編集・・・編集リストを表示
					ScheduleGameForEditDlgFragment.show(pnt.getSupportFragmentManager(), m_sel_pos);
					break;

				case 2:
					// 削除・・・選択項目を削除
					ScheduleListAdapter adpt = (ScheduleListAdapter)pnt.m_lv_schedule.getAdapter();
					// The game is removed from both the working copy and the shown adapter, then
					// updateComboForDel refits the spinners. The list is rebuilt only if a
					// spinner's selection changes a filter.
					GameInfo target = adpt.getItem(m_sel_pos);
					pnt.m_schedule.remove(target);
					adpt.remove(target);
					pnt.m_is_modify = true;
					pnt.updateComboForDel(target);
					// フラグを戻す
					pnt.m_is_dlg_opening = false;
					break;
				}
			}
	    }

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface v, int dummy)
			{
				((ScheduleSetActivity)getActivity()).m_is_dlg_opening = false;
			}
		}

	}

	/**
	 * スケジュール入力ダイアログ(追加・編集)
	 *
	 */
	public static abstract class ScheduleGameDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		/**
		 * 選択されていた時刻選択ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			// These are the callbacks of the confirmation shown through this fragment's child
			// manager. Backing out only clears the dialog's child-dialog state. Confirming also
			// dismisses the entry dialog and clears the activity's flag.
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 選択されていた時刻選択ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// ダイアログオープンフラグをクリア
			//
			((ScheduleSetActivity)getActivity()).m_is_dlg_opening = false;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// ダイアログオープンフラグをクリア
			//
			((ScheduleSetActivity)getActivity()).m_is_dlg_opening = false;
			// Back or tapping outside drops the entry without saving and frees the activity's
			// flag.
			super.onCancel(dialog);
		}
		
		// 時間選択リスナー

		/**
		 * 時間帯選択ダイアログを表示
		 *
		 */
		protected class ShowTimeZonePickerDlgListener implements ScheduleGameDlg.ShowTimeZonePickerDlgListener
		{
			@Override
			public void show(int tz_offset)
			{
				// A picker opens only when the entry dialog has no child open. It goes on the
				// child fragment manager, so the picker's getParentFragment() returns this
				// fragment and can call its private setters.
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				if (dlg.isDialogOpening() == true)
				{
					return;
				}
				// 選択ダイアログを表示
				TimeZoneDlgFragment.show(getChildFragmentManager(), tz_offset);
			}
		}
		
		/**
		 * 現地日付選択ダイアログを表示
		 *
		 */
		protected class ShowLocalDatePickerDlgListener implements ScheduleGameDlg.ShowDatePickerDlgListener
		{
			@Override
			public void show(Calendar date)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				if (dlg.isDialogOpening() == true)
				{
					return;
				}
				// 選択ダイアログを表示
				LocalDatePickerDlgFragment.show(getChildFragmentManager(), date);
			}
		}
		
		/**
		 * 現地時間選択ダイアログを表示
		 *
		 */
		protected class ShowLocalTimePickerDlgListener implements ScheduleGameDlg.ShowTimePickerDlgListener
		{
			@Override
			public void show(Calendar time)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				if (dlg.isDialogOpening() == true)
				{
					return;
				}
				// 選択ダイアログを表示
				LocalTimePickerDlgFragment.show(getChildFragmentManager(), time);
			}
		}
		
		/**
		 * 日本日付選択ダイアログを表示
		 *
		 */
		protected class ShowJapanDatePickerDlgListener implements ScheduleGameDlg.ShowDatePickerDlgListener
		{
			@Override
			public void show(Calendar date)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				if (dlg.isDialogOpening() == true)
				{
					return;
				}
				// 選択ダイアログを表示
				JapanDatePickerDlgFragment.show(getChildFragmentManager(), date);
			}
		}
		
		/**
		 * 日本時間選択ダイアログを表示
		 *
		 */
		protected class ShowJapanTimePickerDlgListener implements ScheduleGameDlg.ShowTimePickerDlgListener
		{
			@Override
			public void show(Calendar time)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				if (dlg.isDialogOpening() == true)
				{
					return;
				}
				// 選択ダイアログを表示
				JapanTimePickerDlgFragment.show(getChildFragmentManager(), time);
			}
		}

		
		/**
		 * スケジュール入力キャンセル確認
		 *
		 */
		protected class ShowCancelScheduleGameDlgCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				// The confirmation is a child of this fragment, so its answer reaches this
				// fragment's cancelCancelDialog or applyCancelDialog.
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
		
		/**
		 * [Button]キャンセルボタンクリック処理
		 *
		 */
		protected class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View view)
			{
				//
				// ダブルクリックの防止
				//
				ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
				// isClicked guards against a double tap; the entry is dropped and the activity's
				// flag cleared.
				if (dlg.isClicked())
				{
					return;
				}
				dlg.dismiss();
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				pnt.m_is_dlg_opening = false;
			}
		}
		

		
		/**
		 * 時間帯を設定(子ダイアログから呼び出し)
		 *
		 */
		private void setTimeZone(int offset)
		{
			// Pickers call these relays to push a chosen value into the entry dialog's fields.
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.setTimeZone(offset);
		}
		
		/**
		 * 現地日付を設定(子ダイアログから呼び出し)
		 *
		 */
		private void setLocalDate(Calendar date)
		{
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.setLocalDate(date);
		}
		
		/**
		 * 現地時間を設定(子ダイアログから呼び出し)
		 *
		 */
		private void setLocalTime(Calendar time)
		{
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.setLocalTime(time);
		}
		
		/**
		 * 日本日付を設定(子ダイアログから呼び出し)
		 *
		 */
		private void setJapanDate(Calendar date)
		{
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.setJapanDate(date);
		}
		
		/**
		 * 日本時間を設定(子ダイアログから呼び出し)
		 *
		 */
		private void setJapanTime(Calendar time)
		{
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.setJapanTime(time);
		}
		
		/**
		 * スケジュールゲーム入力の子ダイアログクローズ
		 *
		 */
		private void closeChildDialog()
		{
			// Clears the entry dialog's child state so another picker can be opened; each picker
			// calls it on every close path.
			ScheduleGameDlg dlg = (ScheduleGameDlg)getDialog();
			dlg.closeChildDialog();
		}
	}

	/**
	 * スケジュール追加時に行う日時選択
	 *
	 */
	public static class ScheduleGameForAddDlgFragment extends ScheduleGameDlgFragment
	{
		private static final String ARGS_POSITION = "POSITION";
		public static void show(FragmentManager fm, int position)
		{
			ScheduleGameForAddDlgFragment dlg = new ScheduleGameForAddDlgFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARGS_POSITION, position);
	        dlg.setArguments(args);
	        dlg.show(fm, ScheduleGameForAddDlgFragment.class.getSimpleName());
	    }

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ScheduleSetActivity parent = (ScheduleSetActivity)getActivity();
			ScheduleGameDlg dlg = new ScheduleGameDlg(parent);

			int position = getArguments().getInt(ARGS_POSITION);
			ScheduleListAdapter adpt = (ScheduleListAdapter)parent.m_lv_schedule.getAdapter();
			// From a game row, the new entry copies that game's round, time zone, local date and
			// local time. From the final row, it starts with an empty round, the league's
			// configured time zone, and no date or time.
			if ((position + 1) < adpt.getCount())
			{
				GameInfo game = adpt.getItem(position);
				dlg.init(parent.m_lgu_data,
						new GameInfo(game.getRound(), game.getTimeZone(),
								game.getLocalDate(), game.getLocalTime()),
						true);
			}
			else
			{
				// The league Conf supplies the default time zone for an entry that has no row to
				// copy.
				Conf conf = parent.m_lgu_data.getConf();
				dlg.init(parent.m_lgu_data,
						new GameInfo(new Round(), conf.getNormTimeZone(),
								new GameDate(), new GameTime()),
						true);
			}
			dlg.setTimeZoneListener(new ShowTimeZonePickerDlgListener());
			dlg.setLocalListener(new ShowLocalDatePickerDlgListener(), new ShowLocalTimePickerDlgListener());
			dlg.setJapanListener(new ShowJapanDatePickerDlgListener(), new ShowJapanTimePickerDlgListener());
			dlg.setShowCancelCheckListener(new ShowCancelScheduleGameDlgCheckListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * [Button]OKボタンクリック処理
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)ScheduleGameForAddDlgFragment.this.getDialog();
				//
				// ２度クリックの防止
				//
				if (dlg.isClicked())
				{
					return;
				}
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				// The game is inserted before the dialog is dismissed, and insertGame refreshes
				// the combos and list; then the flag is cleared.
				pnt.insertGame(dlg.getGame());	// データを追加
				dlg.dismiss();
				pnt.m_is_dlg_opening = false;
			}
		}
	}

	/**
	 * スケジュール編集時に行う日時選択
	 *
	 */
	public static class ScheduleGameForEditDlgFragment extends ScheduleGameDlgFragment
	{
		private static final String ARGS_POSITION = "POSITION";
		public static void show(FragmentManager fm, int position)
		{
			ScheduleGameForEditDlgFragment dlg = new ScheduleGameForEditDlgFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARGS_POSITION, position);
	        dlg.setArguments(args);
	        dlg.show(fm, ScheduleGameForEditDlgFragment.class.getSimpleName());
	    }

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ScheduleSetActivity parent = (ScheduleSetActivity)getActivity();
			ScheduleGameDlg dlg = new ScheduleGameDlg(parent);

			int position = getArguments().getInt(ARGS_POSITION);
			ScheduleListAdapter adpt = (ScheduleListAdapter)parent.m_lv_schedule.getAdapter();
			// The dialog is initialised with the GameInfo that is already in the list, and the OK
			// listener keeps it to copy its result.
			GameInfo game = adpt.getItem(position);
			dlg.init(parent.m_lgu_data, game, false);
			dlg.setTimeZoneListener(new ShowTimeZonePickerDlgListener());
			dlg.setLocalListener(new ShowLocalDatePickerDlgListener(), new ShowLocalTimePickerDlgListener());
			dlg.setJapanListener(new ShowJapanDatePickerDlgListener(), new ShowJapanTimePickerDlgListener());
			dlg.setShowCancelCheckListener(new ShowCancelScheduleGameDlgCheckListener());
			dlg.setOnOkClickListener(new OnOkClickListener(game));
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * [Button]OKボタンクリック処理
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			private final GameInfo m_game;

			private OnOkClickListener(GameInfo game)
			{
				m_game = game;
			}

			@Override
			public void onClick(View v)
			{
				ScheduleGameDlg dlg = (ScheduleGameDlg)ScheduleGameForEditDlgFragment.this.getDialog();
				//
				// ２度クリックの防止
				//
				if (dlg.isClicked())
				{
					return;
				}
				ScheduleSetActivity pnt = (ScheduleSetActivity)getActivity();
				DataMgr data = ((LeagueApp)pnt.getApplication()).getData();
				TzKind tz_kind = data.getTimeZoneKind();
				
				GameInfo select = dlg.getGame();
				// The result and scores of the original game carry over to the edited copy, so a
				// re-inserted game keeps them.
				select.setResult(m_game.getResult(), m_game.getHomeScore(), m_game.getAwayScore());
				int position = getArguments().getInt(ARGS_POSITION);
				ScheduleListAdapter adpt = (ScheduleListAdapter)pnt.m_lv_schedule.getAdapter();
				GameInfo org = adpt.getItem(position);
				// 元データと比較し、ラウンド・日時が変わった場合は再挿入
				GameDate org_date, sel_date;
				GameTime org_time, sel_time;
				if (tz_kind == TzKind.TZ_LOCAL)
				{
					org_date = org.getLocalDate();
					org_time = org.getLocalTime();
					sel_date = select.getLocalDate();
					sel_time = select.getLocalTime();
				}
				else
				{
					org_date = org.getJapanDate();
					org_time = org.getJapanTime();
					sel_date = select.getJapanDate();
					sel_time = select.getJapanTime();
				}
				// A change of round, date or time under the current time zone kind can move the
				// game's sort position, so the original is removed and the copy goes through
				// insertGame. Other edits are written into the existing object in place.
				if (!org.getRound().equals(select.getRound())
					|| !org_date.equals(sel_date)
					|| !org_time.equals(sel_time))
				{
					pnt.m_schedule.remove(org);
					pnt.insertGame(select);	// データを追加
				}
				else
				{
					// Date and time are written back as time zone plus local values, so the Japan
					// values follow from those.
					org.setDateTime(select.getTimeZone(), select.getLocalDate(), select.getLocalTime());
					org.setTeam(select.getHomeTeam(), select.getAwayTeam());
					org.setNote(select.getNote());
					pnt.m_is_modify = true;
					// 選択中グループから外れた場合は全レコードを更新
					Group group = null;
					// If the group filter no longer covers either team, updateComboForAdd switches
					// the filter to the game's home group and rebuilds the list. Otherwise the
					// group combo is rebuilt and the adapter redraws the edited row.
					if (pnt.m_group.size() > 1)
					{
						group = pnt.m_group.get(pnt.m_cmb_group.getSelectedItemPosition());
					}
					Group home_grp = pnt.m_lgu_data.getGroup(select.getHomeTeam().getGroup());
					Group away_grp = pnt.m_lgu_data.getGroup(select.getAwayTeam().getGroup());
					if (group != null
						&& !group.equals(home_grp)
						&& !group.equals(away_grp))
					{
						pnt.updateComboForAdd(org);
					}
					else
					{
						pnt.updateComboForEdit();
						((ScheduleListAdapter)pnt.m_lv_schedule.getAdapter()).notifyDataSetChanged();
					}
				}
				dlg.dismiss();
				pnt.m_is_dlg_opening = false;
			}
		}

	}

	/**
	 * [JapanTimePickerDlgFragment]日本時間選択ダイアログ
	 *
	 */
	public static class JapanTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_TIME = "time";

		/**
		 * 選択ダイアログを表示
		 *
		 */
		public static void show(FragmentManager fm, Calendar time)
		{
			JapanTimePickerDlgFragment fragment = new JapanTimePickerDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARGS_TIME, time);
			fragment.setArguments(bundle);
	        fragment.show(fm, JapanTimePickerDlgFragment.class.getSimpleName());
		}

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			// The picker opens on the hour and minute in the argument, in 24-hour form.
			Calendar time = (Calendar)DeprecationClass.getSerializable(bundle, ARGS_TIME);
			FragmentActivity activity = getActivity();
			OnSetJapanTime listener = new OnSetJapanTime();
			ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
					activity, listener, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
			dlg.setShowCancelCheckListener(new ShowCancelCheckJapanTimeDlgListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// 日本時間選択ダイアログのフラグをクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
			// Back or tapping outside clears the entry dialog's child state, so another picker can
			// open.
			super.onCancel(dialog);
		}

		/**
		 * 終了確認ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			// These answer the confirmation shown as this picker's child. Backing out only clears
			// the picker's child state. Confirming also dismisses the picker and clears the
			// parent's child state.
			ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 終了確認ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// 時間選択ダイアログのフラグもクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
		}

		/**
		 * 時間選択時のリスナー
		 *
		 */
		private class OnSetJapanTime implements TimePickerDialog.OnTimeSetListener
		{
			public void onTimeSet(TimePicker view, int hour_of_day, int minute)
			{
				//
				// ダイアログ上の表示を更新
				//
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				// Only the hour and minute are set; the other Calendar fields keep the current
				// moment's values.
				Calendar time = Calendar.getInstance();
				time.set(Calendar.HOUR_OF_DAY, hour_of_day);
				time.set(Calendar.MINUTE, minute);
				parent.setJapanTime(time);
			}
		}
		
		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				// The positive click is forwarded to the dialog's own handler before dismissal,
				// then the parent's child state is cleared.
				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}
		
		/**
		 * 中断確認ダイアログ表示処理
		 *
		 */
		private class ShowCancelCheckJapanTimeDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}
	
	/**
	 * [JapanDatePickerDlgFragment]日本日付選択ダイアログ
	 *
	 */
	public static class JapanDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_DATE = "date";

		/**
		 * 選択ダイアログを表示
		 *
		 */
		public static void show(FragmentManager fm, Calendar date)
		{
			JapanDatePickerDlgFragment fragment = new JapanDatePickerDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARGS_DATE, date);
			fragment.setArguments(bundle);
	        fragment.show(fm, JapanDatePickerDlgFragment.class.getSimpleName());
		}

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			Calendar date = (Calendar)DeprecationClass.getSerializable(bundle, ARGS_DATE);
			FragmentActivity activity = getActivity();
			OnSetJapanDate listener = new OnSetJapanDate();
			ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
					activity, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			dlg.setShowCancelCheckListener(new ShowCancelCheckJapanDateDlgListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// 日本日付選択ダイアログのフラグをクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
			super.onCancel(dialog);
		}

		/**
		 * 終了確認ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 終了確認ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// 日付選択ダイアログのフラグもクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
		}

		/**
		 * 日付選択時のリスナー
		 *
		 */
		private class OnSetJapanDate implements DatePickerDialog.OnDateSetListener
		{
			public void onDateSet(DatePicker view, int year, int month, int day_of_month)
			{
				//
				// ダイアログ上の表示を更新
				//
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				// Year, month and day are set on the current moment, so the time of day stays the
				// current time; month is 0-based.
				Calendar date = Calendar.getInstance();
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DATE, day_of_month);
				parent.setJapanDate(date);
			}
		}

		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}
		
		/**
		 * 中断確認ダイアログ表示処理
		 *
		 */
		private class ShowCancelCheckJapanDateDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}
	
	/**
	 * [LocalTimePickerDlgFragment]現地時間選択ダイアログ
	 *
	 */
	public static class LocalTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_TIME = "time";

		/**
		 * 選択ダイアログを表示
		 *
		 */
		public static void show(FragmentManager fm, Calendar time)
		{
			LocalTimePickerDlgFragment fragment = new LocalTimePickerDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARGS_TIME, time);
			fragment.setArguments(bundle);
	        fragment.show(fm, LocalTimePickerDlgFragment.class.getSimpleName());
		}

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			Calendar time = (Calendar)DeprecationClass.getSerializable(bundle, ARGS_TIME);
			FragmentActivity activity = getActivity();
			OnSetLocalTime listener = new OnSetLocalTime();
			ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
					activity, listener, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
			dlg.setShowCancelCheckListener(new ShowCancelCheckLocalTimeDlgListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// 現地時間選択ダイアログのフラグをクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
			super.onCancel(dialog);
		}

		/**
		 * 終了確認ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 終了確認ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// 時間選択ダイアログのフラグもクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
		}

		/**
		 * 時間選択時のリスナー
		 *
		 */
		private class OnSetLocalTime implements TimePickerDialog.OnTimeSetListener
		{
			public void onTimeSet(TimePicker view, int hour_of_day, int minute)
			{
				//
				// ダイアログ上の表示を更新
				//
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				// As in the Japan-time picker, only the hour and minute are meaningful, and
				// setLocalTime passes them to the entry dialog.
				Calendar time = Calendar.getInstance();
				time.set(Calendar.HOUR_OF_DAY, hour_of_day);
				time.set(Calendar.MINUTE, minute);
				parent.setLocalTime(time);
			}
		}
		
		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendTimePickerDialog dlg = (ExtendTimePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}
		
		/**
		 * 中断確認ダイアログ表示処理
		 *
		 */
		private class ShowCancelCheckLocalTimeDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}
	
	/**
	 * [LocalDatePickerDlgFragment]現地日付選択ダイアログ
	 *
	 */
	public static class LocalDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_DATE = "date";

		/**
		 * 選択ダイアログを表示
		 *
		 */
		public static void show(FragmentManager fm, Calendar date)
		{
			LocalDatePickerDlgFragment fragment = new LocalDatePickerDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARGS_DATE, date);
			fragment.setArguments(bundle);
	        fragment.show(fm, LocalDatePickerDlgFragment.class.getSimpleName());
		}

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			Calendar date = (Calendar)DeprecationClass.getSerializable(bundle, ARGS_DATE);
			FragmentActivity activity = getActivity();
			OnSetLocalDate listener = new OnSetLocalDate();
			ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
					activity, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			dlg.setShowCancelCheckListener(new ShowCancelCheckLocalDateDlgListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// 現地日付選択ダイアログのフラグをクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
			super.onCancel(dialog);
		}

		/**
		 * 終了確認ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 終了確認ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// 日付選択ダイアログのフラグもクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
		}

		/**
		 * 日付選択時のリスナー
		 *
		 */
		private class OnSetLocalDate implements DatePickerDialog.OnDateSetListener
		{
			public void onDateSet(DatePicker view, int year, int month, int day_of_month)
			{
				//
				// ダイアログ上の表示を更新
				//
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				// Built the same way as the Japan date, with the current time of day kept, and
				// passed on through setLocalDate.
				Calendar date = Calendar.getInstance();
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DATE, day_of_month);
				parent.setLocalDate(date);
			}
		}

		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}

		/**
		 * キャンセルボタンクリック時のリスナー
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				ExtendDatePickerDialog dlg = (ExtendDatePickerDialog)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}
		
		/**
		 * 中断確認ダイアログ表示処理
		 *
		 */
		private class ShowCancelCheckLocalDateDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}
	
	/**
	 * [TimeZoneDlgFragment]時間帯選択ダイアログ
	 *
	 */
	public static class TimeZoneDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_TZ_OFFSET = "time zone offset";

		/**
		 * 選択ダイアログ表示処理
		 *
		 */
		public static void show(FragmentManager fm, int tz_offset)
		{
			TimeZoneDlgFragment dlg = new TimeZoneDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_TZ_OFFSET, tz_offset);
			dlg.setArguments(bundle);
	        dlg.show(fm, TimeZoneDlgFragment.class.getSimpleName());
		}

		/**
		 * ダイアログ生成
		 *
		 */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle bundle = getArguments();
			int tz_offset = bundle.getInt(ARGS_TZ_OFFSET);
			// The offset is in minutes and is split for a time picker. For example, 540 gives 9
			// and 0, and 570 gives 9 and 30. Java's / and % keep the sign of the dividend, so -330
			// gives -5 and -30.
			TimeZonePickerDlg dlg = new TimeZonePickerDlg(
					getActivity(), new OnTimeZoneSetListener(), tz_offset / 60, tz_offset % 60);
	        dlg.setShowCancelCheckDialogListener(new ShowCancelCheckTimeZoneDlgListener());
	        dlg.setOnOkClickListener(new OnOkClickListener());
	        dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}

		/**
		 * ダイアログキャンセル処理(戻るボタンや領域外タップの処理)
		 *
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
			//
			// 時間帯選択ダイアログのフラグをクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
			super.onCancel(dialog);
		}
		

		/**
		 * 終了確認ダイアログのキャンセルチェック時処理
		 *
		 */
		@Override
		public void cancelCancelDialog()
		{
			TimeZonePickerDlg dlg = (TimeZonePickerDlg)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * 終了確認ダイアログの中止時処理
		 *
		 */
		@Override
		public void applyCancelDialog()
		{
			//
			// 選択中ダイアログをクローズ
			//
			TimeZonePickerDlg dlg = (TimeZonePickerDlg)getDialog();
			dlg.closeChildDialog();

			//
			// 子ダイアログをクローズ
			//
	        dlg.dismiss();

			//
			// 時間帯選択ダイアログのフラグもクリア
			//
			((ScheduleGameDlgFragment)getParentFragment()).closeChildDialog();
		}

		/**
		 * 時間帯選択時のリスナー
		 *
		 */
		private class OnTimeZoneSetListener implements TimePickerDialog.OnTimeSetListener
		{
			/**
			 * The hour and minute are joined back into minutes, as hour*60+minute; for example, 9
			 * and 30 give 570.
			 */
			public void onTimeSet(TimePicker view, int hour_of_day, int minute)
			{
				//
				// 表示中のダイアログを取得
				//
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				//
				// データを反映して再表示
				//
				parent.setTimeZone(hour_of_day * 60 + minute);
			}
		}
		
		/**
		 * OKボタンクリック時のリスナー
		 *
		 */
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				TimeZonePickerDlg dlg = (TimeZonePickerDlg)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				// The positive click is forwarded, the picker dismissed, and the parent's child
				// state cleared, as in the other pickers.
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}

		/**
		 * キャンセルボタンクリック時の処理
		 *
		 */
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				//
				// ２度クリックの防止
				//
				TimeZonePickerDlg dlg = (TimeZonePickerDlg)getDialog();
				if (dlg.isClicked())
				{
					return;
				}

				dlg.dismiss();
				ScheduleGameDlgFragment parent = (ScheduleGameDlgFragment)getParentFragment();
				parent.closeChildDialog();	// 子ダイアログをクローズ
			}
		}
		
		/**
		 * 中断確認ダイアログ表示処理
		 *
		 */
		private class ShowCancelCheckTimeZoneDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}

	}
}
