/*
 * Runs a dialog for entering or editing one scheduled game: round, venue time zone, local and
 * Japan date and time, home and away group and team, and a note. `init` fills the views from a
 * `LeagueData` and a `GameInfo` and must run before any other use, and `getGame` builds a new
 * `GameInfo` from the current view state. Any local date or time edit recomputes the Japan side
 * through `changeJapanDateTime`, and any Japan edit recomputes the local side through
 * `changeLocalDateTime`. The home and away team spinners are rebuilt from parallel lists so that
 * neither offers the team picked on the other side. The flags `m_is_modify`, `m_is_clicked` and
 * `m_is_dlg_opening` are shared by the listeners, the cancel check and the save and restore pair
 * that carries state across a screen rotation.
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
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;

/*************************************************
 * 日程入力ダイアログ
 * 
 ************************************************/
class ScheduleGameDlg extends Dialog {
	/**
	 * Bundle keys used only by `onSaveInstanceState` and `onRestoreInstanceState`; each key must
	 * stay paired between the two.
	 */
	private static final String KEY_SELECT_HOME_GROUP_POS = "position of home group";
	private static final String KEY_SELECT_AWAY_GROUP_POS = "position of away group";
	private static final String KEY_TIME_ZONE             = "time zone";
	private static final String KEY_LOCAL_DATE            = "local date";
	private static final String KEY_LOCAL_TIME            = "local time";
	private static final String KEY_JAPAN_DATE            = "japan date";
	private static final String KEY_JAPAN_TIME            = "japan time";
	private static final String KEY_HOME_TEAM             = "home team";
	private static final String KEY_AWAY_TEAM             = "away team";
	private static final String KEY_CMB_TZ_POS            = "position of combo of time zone";
	private static final String KEY_CMB_TZ_POPUP          = "popup of combo of time zone";
	private static final String KEY_CMB_HOME_GROUP_POPUP  = "popup of combo of home group";
	private static final String KEY_CMB_HOME_TEAM_POPUP   = "popup of combo of home team";
	private static final String KEY_CMB_AWAY_GROUP_POPUP  = "popup of combo of away group";
	private static final String KEY_CMB_AWAY_TEAM_POPUP   = "popup of combo of away team";
	private static final String KEY_WHOLE_SCROLL          = "scroll of whole";
	private static final String KEY_IS_CLICKED            = "is clicked";
	private static final String KEY_IS_DLG_OPENING        = "is dialog opening";
	private static final String KEY_MODIFY                = "whether the data has modify";

	/** スピナ項目（グループ，ホームチーム） */
	private final ArrayList<Group> m_home_group = new ArrayList<>();
	/**
	 * Parallel to the home team spinner items, so a spinner position indexes this list directly;
	 * rebuilt by `setCmbHomeTeamItem`.
	 */
	private final ArrayList<Team> m_home_team   = new ArrayList<>();

	/** スピナ項目（グループ，アウェイチーム） */
	private final ArrayList<Group> m_away_group = new ArrayList<>();
	/**
	 * Parallel to the away team spinner items; rebuilt by `setCmbAwayTeamItem`.
	 */
	private final ArrayList<Team> m_away_team   = new ArrayList<>();

	/** 選択項目 ホームグループ，ホームチーム，アウェイグループ，アウェイチーム */
	private Group m_sel_home_group;
	/**
	 * Current picks. The two teams are kept distinct because each team list is built without the
	 * other side's team.
	 */
	private Team m_sel_home_team;
	private Group m_sel_away_group;
	private Team m_sel_away_team;

	/** 日本の開催日時を算出するため、情報を保存 */
	private int m_tz_offset;
	/**
	 * `m_tz_offset` holds the offset's size in minutes, and the sign comes from the time zone
	 * spinner (position 1 means UTC-). `m_sel_tz` records the last handled spinner position, so
	 * `OnCmbTz` can ignore callbacks that report no change.
	 */
	private int m_sel_tz;

	/** 入力されたデータ */
	private Calendar m_local_date;
	/**
	 * Hold the values last shown on the four date and time buttons. They are kept even while their
	 * check box is off, and then are not used by `getGame`.
	 */
	private Calendar m_local_time;
	private Calendar m_japan_date;
	private Calendar m_japan_time;

	/** 編集対象の全試合データ */
	private LeagueData m_lgu_data;

	/** 各種リスナ */
	private ShowTimeZonePickerDlgListener m_tz_listener       = null;
	private ShowDatePickerDlgListener m_japan_date_listener   = null;
	private ShowTimePickerDlgListener m_japan_time_listener   = null;
	private ShowDatePickerDlgListener m_local_date_listener   = null;
	private ShowTimePickerDlgListener m_local_time_listener   = null;
	private CancelCheckDlgFragment.ShowCancelCheckListener m_cancel_listener = null;

	/** 画面回転時の復帰用 */
	private boolean m_is_clicked          = false;
	/**
	 * Turned on by most edits. The setters and views touched during `init` can raise it early,
	 * which is why `init` assigns it last.
	 */
	private boolean m_is_modify;
	/**
	 * One flag shared by the spinner popups, the picker dialogs and the cancel check, so that only
	 * one child dialog opens at a time.
	 */
	private boolean m_is_dlg_opening      = false;
	/**
	 * Pending scroll restore. It is non-null only between `onRestoreInstanceState` and the run of
	 * the posted `Runnable`.
	 */
	private ScrollWhole m_run_scroll_whole = null;

	/** 各種 View */
	private final ScrollView m_sv_whole;

	private final CheckBox m_chk_round;
	private final EditText m_edit_round;

	private final ExtendSpinner m_cmb_tz;
	private final Button m_btn_tz;

	private final CheckBox m_chk_local_date;
	private final Button m_btn_local_date;
	private final CheckBox m_chk_local_time;
	private final Button m_btn_local_time;

	private final CheckBox m_chk_japan_date;
	private final Button m_btn_japan_date;
	private final CheckBox m_chk_japan_time;
	private final Button m_btn_japan_time;

	private final ExtendSpinner m_cmb_home_group;
	private final ClickableSpinner m_cmb_home_team;
	private final ExtendSpinner m_cmb_away_group;
	private final ClickableSpinner m_cmb_away_team;

	private final EditText m_edit_note;

	private final Button m_btn_ok;
	private final Button m_btn_cancel;

	/***********************************************
	 * 
	 * @param a_context コンテキスト
	 **********************************************/
	ScheduleGameDlg(final Context a_context) {
		// The views are looked up right after `setContentView`; every `findViewById` below depends
		// on that layout.
		super(a_context);

		// ダイアログ
		setContentView(R.layout.schedule_game);
		setTitle("日程入力");

		// 各 View の指定
		m_sv_whole     = findViewById(R.id.sv_sg_whole);
		m_chk_round    = findViewById(R.id.chk_sg_round);
		m_edit_round   = findViewById(R.id.edit_sg_round);
		m_cmb_tz       = findViewById(R.id.cmb_sg_time_zone);
		m_btn_tz       = findViewById(R.id.btn_sg_time_zone);
		m_chk_local_date  = findViewById(R.id.chk_sg_local_date);
		m_btn_local_date  = findViewById(R.id.btn_sg_local_date);
		m_chk_local_time  = findViewById(R.id.chk_sg_local_time);
		m_btn_local_time  = findViewById(R.id.btn_sg_local_time);
		m_chk_japan_date  = findViewById(R.id.chk_sg_japan_date);
		m_btn_japan_date  = findViewById(R.id.btn_sg_japan_date);
		m_chk_japan_time  = findViewById(R.id.chk_sg_japan_time);
		m_btn_japan_time  = findViewById(R.id.btn_sg_japan_time);
		m_cmb_home_group  = findViewById(R.id.cmb_sg_home_group);
		m_cmb_home_team   = findViewById(R.id.cmb_sg_home_team);
		m_cmb_away_group  = findViewById(R.id.cmb_sg_away_group);
		final Button btnTz     = m_btn_tz;
		m_cmb_away_team   = findViewById(R.id.cmb_sg_away_team);
		final ExtendSpinner cmbTz    = m_cmb_tz;
		m_edit_note       = findViewById(R.id.edit_sg_note);
		final EditText editNote      = m_edit_note;
		m_btn_ok          = findViewById(R.id.btn_sg_ok);
		m_btn_cancel      = findViewById(R.id.btn_sg_cancel);
		final ClickableSpinner cmbAwayTeam = m_cmb_away_team;

		{
			// リスナ等
			m_chk_round.setOnCheckedChangeListener(new OnChkRound());
			m_edit_round.addTextChangedListener(new OnEditRound());

			m_chk_local_date.setOnCheckedChangeListener(new OnChkLocalDate());
			m_btn_local_date.setOnClickListener(new OnBtnLocalDate());
			m_chk_local_time.setOnCheckedChangeListener(new OnChkLocalTime());
			m_btn_local_time.setOnClickListener(new OnBtnLocalTime());

			m_chk_japan_date.setOnCheckedChangeListener(new OnChkJapanDate());
			m_btn_japan_date.setOnClickListener(new OnBtnJapanDate());
			m_chk_japan_time.setOnCheckedChangeListener(new OnChkJapanTime());
			m_btn_japan_time.setOnClickListener(new OnBtnJapanTime());

			m_cmb_home_group.setOnItemSelectedListener(new OnCmbHomeGroup());
			m_cmb_home_group.setClickCheckListener(new SpinnerClickCheckListener());
			m_cmb_home_team.setOnItemSelectedListener(new OnCmbHomeTeam());
			m_cmb_home_team.setClickCheckListener(new SpinnerClickCheckListener());
			m_cmb_away_group.setOnItemSelectedListener(new OnCmbAwayGroup());
			m_cmb_away_group.setClickCheckListener(new SpinnerClickCheckListener());
			cmbAwayTeam.setOnItemSelectedListener(new OnCmbAwayTeam());
			cmbAwayTeam.setClickCheckListener(new SpinnerClickCheckListener());

			editNote.addTextChangedListener(new OnEditNote());

			// タイムゾーンの設定
			{
				// Item order matters: the rest of the code treats position 0 as UTC+ and position
				// 1 as UTC-.
				final ArrayList<String> strList = new ArrayList<>();
				strList.add("UTC+");
				strList.add("UTC-");
				final ArrayAdapter<String> adapter = new ArrayAdapter<>(a_context, android.R.layout.simple_spinner_item, strList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				cmbTz.setAdapter(adapter);
				cmbTz.setOnItemSelectedListener(new OnCmbTz());
				cmbTz.setClickCheckListener(new SpinnerClickCheckListener());

				btnTz.setOnClickListener(new OnBtnTz());
			}

			// ダイアログサイズ
			final Window window = this.getWindow();
			// Stretches the dialog to full width and lets its height follow the content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/***********************************************
	 * 変更箇所がある場合はキャンセル確認を表示
	 **********************************************/
	@Override
	public void cancel() {
		// A modified dialog with a registered listener shows the confirmation instead of closing.
		// Otherwise, or with no listener set, it cancels at once.
		if (m_is_modify && (m_cancel_listener != null)) {
			// 変更箇所がある場合
			if (m_is_dlg_opening) {
				// A confirmation or other child dialog is already up, so a second cancel request
				// does nothing.
				return;
			}
			m_is_dlg_opening = true;
			m_cancel_listener.show();
			return;
		}
		super.cancel();
	}

	/***********************************************
	 * 画面回転時に退避するデータ
	 **********************************************/
	@Override
	public Bundle onSaveInstanceState() {
		final Bundle bundle = super.onSaveInstanceState();

		// If the delayed scroll restore has not run yet, the `ScrollView` has not moved, so the
		// pending target is saved instead of the current offset.
		if (m_run_scroll_whole != null) {
			bundle.putInt(KEY_WHOLE_SCROLL, m_run_scroll_whole.getScrollY());
		} else {
			bundle.putInt(KEY_WHOLE_SCROLL, m_sv_whole.getScrollY());
		}

		// ビュー
		bundle.putBundle(KEY_CMB_TZ_POPUP, m_cmb_tz.saveManagedDialogs());
		bundle.putInt(KEY_CMB_TZ_POS, m_cmb_tz.getSelectedItemPosition());

		bundle.putInt(KEY_TIME_ZONE, m_tz_offset);
		bundle.putSerializable(KEY_LOCAL_DATE, m_local_date);
		bundle.putSerializable(KEY_LOCAL_TIME, m_local_time);
		bundle.putSerializable(KEY_JAPAN_DATE, m_japan_date);
		bundle.putSerializable(KEY_JAPAN_TIME, m_japan_time);

		// ホーム
		bundle.putBundle(KEY_CMB_HOME_GROUP_POPUP, m_cmb_home_group.saveManagedDialogs());
		bundle.putInt(KEY_SELECT_HOME_GROUP_POS, m_cmb_home_group.getSelectedItemPosition());
		bundle.putBundle(KEY_CMB_HOME_TEAM_POPUP,  m_cmb_home_team.saveManagedDialogs());
		// The team is saved by id rather than by spinner position, because the team list is
		// filtered by the other side's pick and its positions can change after rebuilding.
		bundle.putInt(KEY_HOME_TEAM, m_home_team.get(m_cmb_home_team.getSelectedItemPosition()).getId());

		// アウェイ
		bundle.putBundle(KEY_CMB_AWAY_GROUP_POPUP, m_cmb_away_group.saveManagedDialogs());
		bundle.putInt(KEY_SELECT_AWAY_GROUP_POS,  m_cmb_away_group.getSelectedItemPosition());
		bundle.putBundle(KEY_CMB_AWAY_TEAM_POPUP,  m_cmb_away_team.saveManagedDialogs());
		bundle.putInt(KEY_AWAY_TEAM, m_away_team.get(m_cmb_away_team.getSelectedItemPosition()).getId());

		// The flag is stored as it is; clicked and not clicked map straight to `true` and `false`.
		if (m_is_clicked) {
			bundle.putBoolean(KEY_IS_CLICKED, true);
		} else {
			bundle.putBoolean(KEY_IS_CLICKED, false);
		}

		if (m_is_dlg_opening) {
			bundle.putBoolean(KEY_IS_DLG_OPENING, true);
		} else {
			bundle.putBoolean(KEY_IS_DLG_OPENING, false);
		}

		bundle.putBoolean(KEY_MODIFY, m_is_modify);

		return bundle;
	}

	/***********************************************
	 * 画面回転時に復帰するデータ
	 **********************************************/
	@Override
	public void onRestoreInstanceState(final Bundle a_savedInstanceState) {
		final Bundle b = a_savedInstanceState;
		// Precondition: `init` has already filled `m_home_group`, `m_away_group` and `m_lgu_data`,
		// because the group positions and team ids below are resolved against them.
		super.onRestoreInstanceState(b);

		/* 復帰処理。View の大きさ調整を考慮して、スクロール位置セットを遅延させる */
		m_run_scroll_whole = new ScrollWhole(b.getInt(KEY_WHOLE_SCROLL));
		m_sv_whole.post(m_run_scroll_whole);

		// 各ビュー
		m_sel_tz = b.getInt(KEY_CMB_TZ_POS);
		m_tz_offset = b.getInt(KEY_TIME_ZONE);
		m_btn_tz.setText(String.format(Locale.JAPAN, "%d:%02d", m_tz_offset / 60, m_tz_offset % 60));

		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);

		m_local_date = (Calendar) DeprecationClass.getSerializable(b, KEY_LOCAL_DATE);
		m_btn_local_date.setText(format.format(m_local_date.getTime()));

		m_local_time = (Calendar) DeprecationClass.getSerializable(b, KEY_LOCAL_TIME);
		m_btn_local_time.setText(
			String.format(Locale.JAPAN, "%2d:%02d", m_local_time.get(Calendar.HOUR_OF_DAY), m_local_time.get(Calendar.MINUTE)));

		m_japan_date = (Calendar) DeprecationClass.getSerializable(b, KEY_JAPAN_DATE);
		m_btn_japan_date.setText(format.format(m_japan_date.getTime()));

		m_japan_time = (Calendar) DeprecationClass.getSerializable(b, KEY_JAPAN_TIME);
		m_btn_japan_time.setText(
			String.format(Locale.JAPAN, "%2d:%02d", m_japan_time.get(Calendar.HOUR_OF_DAY), m_japan_time.get(Calendar.MINUTE)));

		// Groups come back by position, because the group lists are not filtered. Teams come back
		// by id through `LeagueData`.
		m_sel_home_group = m_home_group.get(b.getInt(KEY_SELECT_HOME_GROUP_POS));
		m_sel_home_team = m_lgu_data.getTeam(b.getInt(KEY_HOME_TEAM));
		m_sel_away_group = m_away_group.get(b.getInt(KEY_SELECT_AWAY_GROUP_POS));
		m_sel_away_team = m_lgu_data.getTeam(b.getInt(KEY_AWAY_TEAM));
		// ArrayList<Team> m_home_team を設定
		setCmbHomeTeamItem(m_sel_home_group, m_sel_away_team);
		// ArrayList<Team> m_away_team を設定
		setCmbAwayTeamItem(m_sel_away_group, m_sel_home_team);
		// スピナの選択位置を復帰
		m_cmb_home_team.setSelection(m_home_team.indexOf(m_sel_home_team));
		m_cmb_away_team.setSelection(m_away_team.indexOf(m_sel_away_team));

		// 開いていたダイアログの復帰
		m_cmb_tz.restoreManagedDialogs(b.getBundle(KEY_CMB_TZ_POPUP));
		m_cmb_home_group.restoreManagedDialogs(b.getBundle(KEY_CMB_HOME_GROUP_POPUP));
		m_cmb_home_team.restoreManagedDialogs(b.getBundle(KEY_CMB_HOME_TEAM_POPUP));
		m_cmb_away_group.restoreManagedDialogs(b.getBundle(KEY_CMB_AWAY_GROUP_POPUP));
		m_cmb_away_team.restoreManagedDialogs(b.getBundle(KEY_CMB_AWAY_TEAM_POPUP));

		if (b.getBoolean(KEY_IS_CLICKED)) {
			m_is_clicked = true;
		} else {
			m_is_clicked = false;
		}

		if (b.getBoolean(KEY_IS_DLG_OPENING)) {
			m_is_dlg_opening = true;
		} else {
			m_is_dlg_opening = false;
		}

		m_is_modify = b.getBoolean(KEY_MODIFY);
	}

	/***********************************************
	 * 親画面の遷移，エラーダイアログの表示などへの対処
	 **********************************************/
	@Override
	public void onStop() {
		// Popups are closed and the pending scroll callback is dropped so nothing fires on views
		// of a stopped dialog.
		m_cmb_tz.closeDialog();
		m_cmb_home_group.closeDialog();
		m_cmb_home_team.closeDialog();
		m_cmb_away_group.closeDialog();
		m_cmb_away_team.closeDialog();
		if (m_run_scroll_whole != null) {
			m_sv_whole.removeCallbacks(m_run_scroll_whole);
		}
		super.onStop();
	}

	/***********************************************
	 * ゲーム情報の初期化
	 **********************************************/
	public void init(final LeagueData a_lgu_data, final GameInfo a_game_info, final boolean a_is_modify) {
		// Fills the views from a league and a game. It must run once, before the dialog is shown
		// or restored: the group lists are appended to here and never cleared, so a second call
		// would duplicate them.
		m_lgu_data = a_lgu_data;

		// ホーム，アウェイ名の指定
		final TextView txtHomeName = findViewById(R.id.txt_sg_home_name);
		final TextView txtAwayName = findViewById(R.id.txt_sg_away_name);
		final Conf conf = a_lgu_data.getConf();

		txtHomeName.setText(conf.getHomeName());
		txtAwayName.setText(conf.getAwayName());

		{	// グループ設定用
			final ArrayList<String> homeNames = new ArrayList<>();
			final ArrayList<String> awayNames = new ArrayList<>();
			// Both sides list every group in the same order, so a group's position is the same in
			// both spinners.
			for (final Group group : a_lgu_data.getGroup()) {
				m_home_group.add(group);
				homeNames.add(group.getName());

				m_away_group.add(group);
				awayNames.add(group.getName());
			}

			final ArrayAdapter<String> homeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, homeNames);
			homeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			m_cmb_home_group.setAdapter(homeAdapter);

			final ArrayAdapter<String> awayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, awayNames);
			awayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			m_cmb_away_group.setAdapter(awayAdapter);
		}

		/* 各種データの初期化 */
		{
			// ラウンドの有無
			final Round round = a_game_info.getRound();
			// With no round, the text is cleared and the field disabled. `OnChkRound` and
			// `OnEditRound` keep OK disabled while the box is checked and the text is empty.
			m_chk_round.setChecked(round.hasRound());
			if (round.hasRound()) {
				m_edit_round.setText(String.valueOf(round.getRound()));
			} else {
				m_edit_round.setText("");
				m_edit_round.setEnabled(false);
			}
		}

		/* 開催地と放送日時設定用 */
		{	// 各日時の初期化 ＆ チェックボックスの指定
			// The raw offset is in milliseconds; dividing by 60,000 gives minutes, for example
			// -18,000,000 ms becomes -300.
			m_tz_offset = a_game_info.getTimeZone().getRawOffset() / (60 * 1000);

			final GameDate local_date = a_game_info.getLocalDate();
			if (local_date.hasDate()) {
				m_local_date = local_date.getDate();
			} else {
				// A missing date or time is replaced by the current moment, so the buttons always
				// have a value to show; the unchecked box keeps it out of `getGame`.
				m_local_date = Calendar.getInstance();
			}
			final GameTime local_time = a_game_info.getLocalTime();
			if (local_time.hasTime()) {
				m_local_time = local_time.getTime();
			} else {
				m_local_time = Calendar.getInstance();
			}

			final GameDate japan_date = a_game_info.getJapanDate();
			if (japan_date.hasDate()) {
				m_japan_date = japan_date.getDate();
			} else {
				m_japan_date = Calendar.getInstance();
			}
			final GameTime japan_time = a_game_info.getJapanTime();
			if (japan_time.hasTime()) {
				m_japan_time = japan_time.getTime();
			} else {
				m_japan_time = Calendar.getInstance();
			}

			// タイムゾーン
			if (m_tz_offset < 0) {
				m_tz_offset = m_tz_offset * -1;
				m_sel_tz = 1;
				m_cmb_tz.setSelection(1);
			} else {
				m_sel_tz = 0;
				m_cmb_tz.setSelection(0);
			}
			m_btn_tz.setText(String.format(Locale.JAPAN, "%2d:%02d", m_tz_offset / 60, m_tz_offset % 60));

			// Each button is disabled when its value is absent. Changing a check box here can fire
			// its listener, which may recompute the other side's date or time.
			m_chk_local_date.setChecked(local_date.hasDate());
			final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
			m_btn_local_date.setText(format.format(m_local_date.getTime()));
			if (!local_date.hasDate()) {
				m_btn_local_date.setEnabled(false);
			}
			m_chk_local_time.setChecked(local_time.hasTime());
			m_btn_local_time.setText(String.format(
				Locale.JAPAN, "%2d:%02d", m_local_time.get(Calendar.HOUR_OF_DAY), m_local_time.get(Calendar.MINUTE)));
			if (!local_time.hasTime()) {
				m_btn_local_time.setEnabled(false);
			}

			m_chk_japan_date.setChecked(local_date.hasDate());
			m_btn_japan_date.setText(format.format(m_japan_date.getTime()));
			if (!japan_date.hasDate()) {
				m_btn_japan_date.setEnabled(false);
			}
			m_chk_japan_time.setChecked(japan_time.hasTime());
			m_btn_japan_time.setText(String.format(
				Locale.JAPAN, "%2d:%02d", m_japan_time.get(Calendar.HOUR_OF_DAY), m_japan_time.get(Calendar.MINUTE)));
			if (!japan_time.hasTime()) {
				m_btn_japan_time.setEnabled(false);
			}
		}

		/* ホームチーム，アウェイチーム設定用 */
		{
			// With no home team given, the first group must hold at least two teams: team 0 plays
			// at home and team 1 away, both in that group.
			if (a_game_info.getHomeTeam() == null) {
				/* 指定のホームチームが無い場合は、先頭グループからホームとアウェイを設定 */
				m_sel_home_group = m_home_group.get(0);
				m_sel_home_team = m_sel_home_group.getTeam(0);

				m_sel_away_group = m_sel_home_group;
				m_sel_away_team = m_sel_away_group.getTeam(1);
			} else {
				/* 指定のホームチームがある場合は、指定のホーム，アウェイグループと各チームを設定 */
				m_sel_home_team = a_lgu_data.getTeam(a_game_info.getHomeTeam().getId());
				m_sel_home_group = a_lgu_data.getGroup(m_sel_home_team.getGroup());

				m_sel_away_team = a_lgu_data.getTeam(a_game_info.getAwayTeam().getId());
				m_sel_away_group = a_lgu_data.getGroup(m_sel_away_team.getGroup());

				m_cmb_home_group.setSelection(m_home_group.indexOf(m_sel_home_group));
				m_cmb_away_group.setSelection(m_away_group.indexOf(m_sel_away_group));
			}

			// グループの選択に合わせて，候補チームを設定
			setCmbHomeTeamItem(m_sel_home_group, m_sel_away_team);
			setCmbAwayTeamItem(m_sel_away_group, m_sel_home_team);
			m_cmb_home_team.setSelection(m_home_team.indexOf(m_sel_home_team));
			m_cmb_away_team.setSelection(m_away_team.indexOf(m_sel_away_team));
		}

		// ノート
		m_edit_note.setText(a_game_info.getNote());

		/* 試合情報の状態で、グループ、チーム書き換えの可否を設定 */
		if (a_game_info.getResult() != Result.RESULT_INV) {
			// 変更不可の場合
			m_cmb_home_group.setEnabled(false);
			m_cmb_home_team.setEnabled(false);
			m_cmb_away_group.setEnabled(false);
			m_cmb_away_team.setEnabled(false);
		} else {
			// 変更可能の場合
			m_cmb_home_group.setEnabled(true);
			m_cmb_home_team.setEnabled(true);
			m_cmb_away_group.setEnabled(true);
			m_cmb_away_team.setEnabled(true);
		}

		// 新規受付か、変更受付か
		m_is_modify = a_is_modify;
	}

	/***********************************************
	 * 各種リスナの指定
	 **********************************************/
	void setTimeZoneListener(final ShowTimeZonePickerDlgListener a_listener) {
		// Registration of the callers' handlers. The date, time and time zone listeners are given
		// the current value when their button is clicked; a null listener makes that button do
		// nothing.
		m_tz_listener = a_listener;
	}
	void setJapanListener(final ShowDatePickerDlgListener a_date_listener, final ShowTimePickerDlgListener a_time_listener) {
		m_japan_date_listener = a_date_listener;
		m_japan_time_listener = a_time_listener;
	}
	void setLocalListener(final ShowDatePickerDlgListener a_date_listener, final ShowTimePickerDlgListener a_time_listener) {
		m_local_date_listener = a_date_listener;
		m_local_time_listener = a_time_listener;
	}
	void setShowCancelCheckListener(final CancelCheckDlgFragment.ShowCancelCheckListener a_listener) {
		m_cancel_listener = a_listener;
	}
	void setOnOkClickListener(final View.OnClickListener a_listener) {
		m_btn_ok.setOnClickListener(a_listener);
	}
	void setOnCancelClickListener(final View.OnClickListener a_listener) {
		m_btn_cancel.setOnClickListener(a_listener);
	}
	/**
	 * Stores the offset as given and keeps the sign from the spinner. The local date and time stay
	 * fixed while the Japan side is recomputed for the new offset.
	 */
	void setTimeZone(final int a_time_zone) {
		m_is_modify = true;

		// 現地時刻を指定されたタイムゾーンに変更
		m_tz_offset = a_time_zone;

		m_btn_tz.setText(String.format(Locale.JAPAN, "%d:%02d", m_tz_offset / 60, m_tz_offset % 60));
		changeJapanDateTime();
	}
	void setLocalDate(final Calendar a_date) {
		// A local edit makes the local side the source; the Japan date and time are derived from
		// it.
		m_is_modify = true;

		m_local_date = a_date;
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
		m_btn_local_date.setText(format.format(a_date.getTime()));
		changeJapanDateTime();
	}
	void setLocalTime(final Calendar a_time) {
		m_is_modify = true;

		m_local_time = a_time;
		m_btn_local_time.setText(String.format(
			Locale.JAPAN, "%2d:%02d", a_time.get(Calendar.HOUR_OF_DAY), a_time.get(Calendar.MINUTE)));
		changeJapanDateTime();
	}
	void setJapanDate(final Calendar a_date) {
		// A Japan edit makes the Japan side the source; the local date and time are derived from
		// it.
		m_is_modify = true;

		m_japan_date = a_date;
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
		m_btn_japan_date.setText(format.format(a_date.getTime()));
		changeLocalDateTime();
	}
	void setJapanTime(final Calendar a_time) {
		m_is_modify = true;

		m_japan_time = a_time;
		m_btn_japan_time.setText(String.format(
			Locale.JAPAN, "%2d:%02d", a_time.get(Calendar.HOUR_OF_DAY), a_time.get(Calendar.MINUTE)));
		changeLocalDateTime();
	}

	/***********************************************
	 * 現地時刻を元に、日本との時差を考慮して日本時刻に反映
	 **********************************************/
	private void changeJapanDateTime()
	{
		// Works on a clone, so rolling the day never alters `m_local_date` itself.
		final Calendar localDate = (Calendar) m_local_date.clone();
		// Stays at the current time when no local time is set; in that case the Japan time box is
		// turned off below and this value is never stored.
		final Calendar japanTime = Calendar.getInstance();
		if (m_chk_local_time.isChecked()) {
			// 入力部の時刻データが入力されている場合
			int utc = m_tz_offset;
			if (m_cmb_tz.getSelectedItemPosition() == 1) {
				utc *= -1;
			}
			// Japan is UTC+9, so the Japan time in minutes of the day is local time + 540 - the
			// venue offset. Example: 20:30 at UTC-5 gives 1230 + 540 + 300 = 2070, which is 24h or
			// more, so it becomes 630 (10:30) on the next day.
			int time = m_local_time.get(Calendar.HOUR_OF_DAY) * 60 + m_local_time.get(Calendar.MINUTE) + (9 * 60 - utc);
			// A single day adjustment is enough while the combined shift stays under 24 hours.
			if (time < 0) {
				time += (24 * 60);
				localDate.add(Calendar.DATE, -1);
			} else if (time >= 24 * 60) {
				time -= (24 * 60);
				localDate.add(Calendar.DATE, 1);
			}
			japanTime.set(Calendar.HOUR_OF_DAY, time / 60);
			japanTime.set(Calendar.MINUTE, time % 60);
		}

		// Date 描画
		m_chk_japan_date.setChecked(m_chk_local_date.isChecked());
		if (m_chk_japan_date.isChecked()) {
			// 入力部の日付データが入力されている場合
			m_japan_date = localDate;
			final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
			m_btn_japan_date.setText(format.format(m_japan_date.getTime()));
		}

		// Time 描画
		m_chk_japan_time.setChecked(m_chk_local_time.isChecked());
		if (m_chk_japan_time.isChecked()) {
			// 入力部の時刻データが入力されている場合
			m_japan_time = japanTime;
			m_btn_japan_time.setText(String.format(
				Locale.JAPAN, "%d:%02d", m_japan_time.get(Calendar.HOUR_OF_DAY), m_japan_time.get(Calendar.MINUTE)));
		}
	}

	/***********************************************
	 * 日本の時刻を元に、日本と現地との時差を考慮して現地時刻に反映
	 **********************************************/
	private void changeLocalDateTime()
	{
		// Mirrors `changeJapanDateTime` in reverse; the clone keeps `m_japan_date` unchanged when
		// the day rolls.
		final Calendar japanDate = (Calendar) m_japan_date.clone();
		final Calendar localTime = Calendar.getInstance();
		if (m_chk_japan_time.isChecked()) {
			// 入力部の時刻データが入力されている場合
			int utc = m_tz_offset;
			if (m_cmb_tz.getSelectedItemPosition() == 1) {
				utc *= -1;
			}
			// Local time = Japan time + venue offset - 540. Example: 10:30 at UTC-5 gives 630 -
			// 300 - 540 = -210, which is below 0, so it becomes 1230 (20:30) on the previous day.
			int time = m_japan_time.get(Calendar.HOUR_OF_DAY) * 60 + m_japan_time.get(Calendar.MINUTE) + utc;
			time -= (9 * 60);
			if (time < 0) {
				time += (24 * 60);
				japanDate.add(Calendar.DATE, -1);
			} else if (time >= 24 * 60) {
				time -= (24 * 60);
				japanDate.add(Calendar.DATE, 1);
			}
			localTime.set(Calendar.HOUR_OF_DAY, time / 60);
			localTime.set(Calendar.MINUTE, time % 60);
		}

		// Date 描画
		m_chk_local_date.setChecked(m_chk_japan_date.isChecked());
		if (m_chk_local_date.isChecked()) {
			// 入力部の日付データが入力されている場合
			m_local_date = japanDate;
			final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
			m_btn_local_date.setText(format.format(m_local_date.getTime()));
		}

		// Time 描画
		m_chk_local_time.setChecked(m_chk_japan_time.isChecked());
		if (m_chk_local_time.isChecked()) {
			// 入力部の時刻データが入力されている場合
			m_local_time = localTime;
			m_btn_local_time.setText(String.format(
				Locale.JAPAN, "%d:%02d", m_local_time.get(Calendar.HOUR_OF_DAY), m_local_time.get(Calendar.MINUTE)));
		}
	}

	/***********************************************
	 * ホームチームの候補を指定のグループからアウェイチームを除いたものに抑える
	 * 
	 * @param a_group ホームチームが含まれているグループ
	 * @param a_away_team アウェイチーム
	 **********************************************/
	private void setCmbHomeTeamItem(final Group a_group, final Team a_away_team) {
		// 選択可能項目を設定
		m_home_team.clear();
		final ArrayList<String> groupNames = new ArrayList<>();
		for (final Team team : a_group.getTeam()) {
			// The check is by reference, so a team is dropped only if it is the same instance as
			// the away pick.
			if (team != a_away_team) {
				m_home_team.add(team);
				groupNames.add(team.getName());
			}
		}
		final ArrayAdapter<String> adapter =
			new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, groupNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_cmb_home_team.setAdapter(adapter);
	}

	/***********************************************
	 * アウェイチームの候補を指定のグループからホームチームを除いたものに抑える
	 * 
	 * @param a_group アウェイチームが含まれているグループ
	 * @param a_home_team ホームチーム
	 **********************************************/
	private void setCmbAwayTeamItem(final Group a_group, final Team a_home_team) {
		// 選択可能項目を設定
		m_away_team.clear();
		final ArrayList<String> groupNames = new ArrayList<>();
		for (final Team team : a_group.getTeam()) {
			if (team != a_home_team) {
				m_away_team.add(team);
				groupNames.add(team.getName());
			}
		}
		final ArrayAdapter<String> adapter =
			new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, groupNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_cmb_away_team.setAdapter(adapter);
	}

	/***********************************************
	 * ゲーム情報を返却
	 * 
	 * @return GameInfo ゲーム情報
	 **********************************************/
	GameInfo getGame() {
		// Builds a new object from the views and never changes the `GameInfo` passed to `init`.
		final GameInfo gameInfo = new GameInfo(0);

		{	// ラウンドの有無
			final Round round = new Round();
			// The OK button is disabled while round is checked and its text is empty, so the parse
			// normally sees text.
			gameInfo.setRound(m_chk_round.isChecked()
				? new Round(Integer.parseInt(m_edit_round.getText().toString())) : round);
		}

		{	// 開催地情報，タイムゾーン
			// The offset is turned back into signed milliseconds: UTC- with 300 gives -300 *
			// 60,000 = -18,000,000.
			final TimeZone timezone = TimeZone.getDefault();
			int utc = m_tz_offset;
			if (m_cmb_tz.getSelectedItemPosition() == 1) {
				// UTC- の場合
				utc *= -1;
			}
			timezone.setRawOffset(utc * 60 * 1000);

			// 放送日時
			final GameDate date;
			if (m_chk_local_date.isChecked()) {
				date = new GameDate(m_local_date);
			} else {
				date = new GameDate();
			}

			final GameTime time;
			if (m_chk_local_time.isChecked()) {
				time = new GameTime(m_local_time);
			} else {
				time = new GameTime();
			}

			gameInfo.setDateTime(timezone, date, time);
		}

		{	// チーム，ノート
			// Spinner positions index the parallel team lists, which always exclude each other's
			// pick.
			gameInfo.setTeam(
				m_home_team.get(m_cmb_home_team.getSelectedItemPosition()),
				m_away_team.get(m_cmb_away_team.getSelectedItemPosition()));

			gameInfo.setNote(m_edit_note.getText().toString());
		}

		return gameInfo;
	}

	/***********************************************
	 * クリック制御
	 * 
	 * @return boolean true: 既にクリックされている
	 **********************************************/
	boolean isClicked() {
		// One-shot guard: the first call returns false and sets the flag, and later calls return
		// true. The flag is saved and restored across rotation and is never cleared here.
		if (m_is_clicked) {
			return true;
		}

		m_is_clicked = true;
		return false;
	}

	/***********************************************
	 * ダイアログの開閉状態の確認
	 * 
	 * @return boolean true: 既にダイアログが開いている
	 **********************************************/
	boolean isDialogOpening() {
		// Same test-and-set pattern on the shared child dialog flag; `closeChildDialog` clears it
		// again.
		if (m_is_dlg_opening) {
			return true;
		}
		m_is_dlg_opening = true;
		return false;
	}
	void closeChildDialog() {
		m_is_dlg_opening = false;
	}

	/***********************************************
	 * 画面スクロール位置の復帰処理
	 **********************************************/
	private class ScrollWhole implements Runnable {
		private final int m_dy;

		private ScrollWhole(final int a_dy) {
			m_dy = a_dy;
		}
		@Override
		public void run() {
			// Cleared first, so `onSaveInstanceState` then reads the real scroll offset instead of
			// the pending one.
			m_run_scroll_whole = null;
			m_sv_whole.scrollTo(0, m_dy);
		}
		private int getScrollY() {
			return m_dy;
		}
	}

	/***********************************************
	 * ピッカーダイアログ表示インターフェース
	 **********************************************/
	interface ShowTimePickerDlgListener {
		/**
		 * The button click handlers pass the current `Calendar` or offset to these interfaces. A
		 * chosen value comes back into the dialog through the matching setter, such as
		 * `setLocalDate` or `setTimeZone`.
		 */
		void show(final Calendar a_time);
	}
	interface ShowDatePickerDlgListener {
		void show(final Calendar a_date);
	}
	interface ShowTimeZonePickerDlgListener {
		void show(final int a_utc);
	}

	/***********************************************
	 * ラウンド有無チェックリスナ
	 **********************************************/
	private class OnChkRound implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			m_is_modify = true;
			m_edit_round.setEnabled(isChecked);
			if (isChecked) {
				// While the box is checked, OK is enabled only if a round number has been entered;
				// unchecking always re-enables it.
				m_btn_ok.setEnabled(!m_edit_round.getText().toString().isEmpty());
			} else {
				m_btn_ok.setEnabled(true);
			}
		}
	}

	/***********************************************
	 * ラウンドテキスト監視
	 **********************************************/
	private class OnEditRound implements TextWatcher {
		@Override
		public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {}
	
		@Override
		public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {}
	
		@Override
		public void afterTextChanged(final Editable editable) {
			m_is_modify = true;
	
			// The text watcher applies the same OK rule as `OnChkRound`, so both paths agree.
			if (m_chk_round.isChecked()) {
				m_btn_ok.setEnabled(!editable.toString().isEmpty());
			} else {
				m_btn_ok.setEnabled(true);
			}
		}
	}

	/***********************************************
	 * 現地日チェックリスナ
	 **********************************************/
	private class OnChkLocalDate implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			m_is_modify = true;
			// The button follows its check box. `changeJapanDateTime` is called only when the two
			// sides differ, so a change made by that method itself does not start another
			// recomputation.
			m_btn_local_date.setEnabled(isChecked);
			if (m_chk_japan_date.isChecked() != isChecked) {
				changeJapanDateTime();
			}
		}
	}

	/***********************************************
	 * 日付指定ボタンクリックリスナ
	 **********************************************/
	private class OnBtnLocalDate implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if (m_local_date_listener != null) {
				// The listener receives the stored `Calendar` itself, not a copy.
				m_local_date_listener.show(m_local_date);
			}
		}
	}

	/***********************************************
	 * 現地時刻チェックリスナ
	 **********************************************/
	private class OnChkLocalTime implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			m_is_modify = true;
			// Same guard as the local date box, but for the local time box against the Japan time
			// box.
			m_btn_local_time.setEnabled(isChecked);
			if (m_chk_japan_time.isChecked() != isChecked) {
				changeJapanDateTime();
			}
		}
	}

	/***********************************************
	 * 時刻指定ボタンクリックリスナ
	 **********************************************/
	private class OnBtnLocalTime implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if (m_local_time_listener != null) {
				m_local_time_listener.show(m_local_time);
			}
		}
	}

	/***********************************************
	 * 日本日チェックリスナ
	 **********************************************/
	private class OnChkJapanDate implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			m_is_modify = true;
			// A user toggle of the Japan date box drives the local side. A toggle made by
			// `changeJapanDateTime` finds the states already equal and stops here.
			m_btn_japan_date.setEnabled(isChecked);
			if (m_chk_local_date.isChecked() != isChecked) {
				changeLocalDateTime();
			}
		}
	}

	/***********************************************
	 * 日付指定ボタンクリックリスナ
	 **********************************************/
	private class OnBtnJapanDate implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if (m_japan_date_listener != null) {
				m_japan_date_listener.show(m_japan_date);
			}
		}
	}

	/***********************************************
	 * 時刻チェックリスナ
	 **********************************************/
	private class OnChkJapanTime implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			m_is_modify = true;
			// The guard compares against the local time box, so a sync from `changeJapanDateTime`
			// does not loop back.
			m_btn_japan_time.setEnabled(isChecked);
			if (m_chk_local_time.isChecked() != isChecked) {
				changeLocalDateTime();
			}
		}
	}

	/***********************************************
	 * 時刻指定ボタンクリックリスナ
	 **********************************************/
	private class OnBtnJapanTime implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if (m_japan_time_listener != null) {
				m_japan_time_listener.show(m_japan_time);
			}
		}
	}

	/***********************************************
	 * ホームグループ変更
	 **********************************************/
	private class OnCmbHomeGroup implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
			// Spinner callbacks for the group already selected are ignored, so the programmatic
			// selections in `init` and restore do not count as edits.
			final Group group = m_home_group.get(position);
			if (!group.equals(m_sel_home_group)) {
				// 変更通知
				m_is_modify = true;

				m_sel_home_group = group;
				// The first team of the new group is taken, unless it is the away pick (both sides
				// in one group), in which case the second team is taken; the group must then hold
				// at least two teams.
				m_sel_home_team = m_sel_home_group.getTeam(0);
				if (m_sel_home_team.equals(m_sel_away_team)) {
					m_sel_home_team = m_sel_home_group.getTeam(1);
				}

				// Both lists are rebuilt, because the new home pick changes what the away list
				// must exclude.
				setCmbHomeTeamItem(m_sel_home_group, m_sel_away_team);
				setCmbAwayTeamItem(m_sel_away_group, m_sel_home_team);

				m_cmb_home_team.setSelection(m_home_team.indexOf(m_sel_home_team));
				m_cmb_away_team.setSelection(m_away_team.indexOf(m_sel_away_team));
			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> adapterView) {}
	}

	/***********************************************
	 * スピナクリックチェッククラス
	 **********************************************/
	private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener {
		@Override
		public void openDialog() {
			// The callbacks read and write the same flag as `isDialogOpening` and `cancel`, so a
			// spinner popup blocks other child dialogs and the reverse.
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

	/***********************************************
	 * ホームチーム変更
	 **********************************************/
	private class OnCmbHomeTeam implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
			final Team home_team = m_home_team.get(position);
			// Only the away list is rebuilt: the home list depends on the away pick, which has not
			// changed.
			if (!home_team.equals(m_sel_home_team)) {
				// 変数に退避
				m_sel_home_team = home_team;
	
				// 選択可能項目を設定
				setCmbAwayTeamItem(m_sel_away_group, m_sel_home_team);
	
				// 選択肢に連結
				m_cmb_away_team.setSelection(m_away_team.indexOf(m_sel_away_team));

				// 変更通知
				m_is_modify = true;
			}
		}
	
		@Override
		public void onNothingSelected(final AdapterView<?> adapterView) {}
	}

	/***********************************************
	 * アウェイグループ変更
	 **********************************************/
	private class OnCmbAwayGroup implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
			final Group group = m_away_group.get(position);
			// Mirrors `OnCmbHomeGroup` for the away side: it takes team 0, or team 1 if team 0 is
			// the home pick, then rebuilds both lists.
			if (!group.equals(m_sel_away_group)) {
				// 変更通知
				m_is_modify = true;

				m_sel_away_group = group;
				m_sel_away_team = m_sel_away_group.getTeam(0);
				if (m_sel_away_team.equals(m_sel_home_team)) {
					m_sel_away_team = m_sel_away_group.getTeam(1);
				}

				setCmbHomeTeamItem(m_sel_home_group, m_sel_away_team);
				setCmbAwayTeamItem(m_sel_away_group, m_sel_home_team);

				m_cmb_home_team.setSelection(m_home_team.indexOf(m_sel_home_team));
				m_cmb_away_team.setSelection(m_away_team.indexOf(m_sel_away_team));
			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> adapterView) {}
	}

	/***********************************************
	 * アウェイチーム変更
	 **********************************************/
	private class OnCmbAwayTeam implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
			final Team away_team = m_away_team.get(position);
			// Only the home list is rebuilt, with the new away team left out; the home pick stays
			// selected at its new position.
			if (!away_team.equals(m_sel_away_team)) {
				// 変数に退避
				m_sel_away_team = away_team;
	
				// 選択可能項目を設定
				setCmbHomeTeamItem(m_sel_home_group, m_sel_away_team);
	
				// 選択肢に連結
				m_cmb_home_team.setSelection(m_home_team.indexOf(m_sel_home_team));

				m_is_modify = true;
			}
		}
	
		@Override
		public void onNothingSelected(final AdapterView<?> adapterView) {}
	}

	/***********************************************
	 * ノートテキスト監視
	 **********************************************/
	private class OnEditNote implements TextWatcher {
		@Override
		public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {}
	
		@Override
		public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {}
	
		@Override
		public void afterTextChanged(final Editable editable) {
			m_is_modify = true;
		}
	}

	/***********************************************
	 * ローカルタイムゾーンセット
	 **********************************************/
	private class OnCmbTz implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
			// The callback runs only when the position actually changes; flipping between UTC+ and
			// UTC- reverses the sign and recomputes the Japan date and time from the local ones.
			if (m_sel_tz != pos) {
				m_sel_tz = pos;
				changeJapanDateTime();
				m_is_modify = true;
			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> adapterView) {}
	}

	/***********************************************
	 * ローカルタイムゾーン指定
	 **********************************************/
	private class OnBtnTz implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if (m_tz_listener != null) {
				// The listener receives the unsigned size in minutes; the sign stays with the
				// spinner.
				m_tz_listener.show(m_tz_offset);
			}
		}
	}
}
