/*
 * Implements the league settings screen: it loads the current configuration from the application's
 * LeagueData, or fixed defaults when the init extra is true, then lets the user edit extra-time
 * and lottery availability, win points, the regame flag, a normalized time zone, the sort order,
 * the groups with their teams, and the home/away names. On OK it packs every setting into a result
 * Intent and finishes; any other exit leaves RESULT_CANCELED. Each part is edited in a nested
 * DialogFragment. Dialogs opened directly on the activity share the m_is_dlg_opening flag so only
 * one opens at a time, while dialogs nested inside another report back through their parent's
 * closeChildDialog. Every edit sets m_is_modify, which makes back-press ask for confirmation.
 */
package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ColorPickerDlg;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * The activity is the host for the back-press confirmation dialog, so it implements that dialog's
 * callbacks. Edits live in the fields below until OK copies them into the result Intent.
 */
public class ConfActivity extends FragmentActivity
	implements CancelCheckDlgFragment.CloseCancelDialog{

	/**
	 * Keys for the activity's own saved-state Bundle. They share one Bundle, so each must stay
	 * distinct. They are separate from the keys the nested dialog fragments use in their own
	 * Bundles.
	 */
	private static final String KEY_CMB_EXT_POPUP = "popup for combo ext";
	private static final String KEY_CMB_EXT_POSITION = "position for combo ext";
	private static final String KEY_CMB_LOT_POPUP = "popup for combo lot";
	private static final String KEY_CMB_LOT_POSITION = "position for combo lot";
	private static final String KEY_WIN_PT_WIN_REG = "win_pt_win_reg";
	private static final String KEY_WIN_PT_WIN_EXT = "win_pt_win_ext";
	private static final String KEY_WIN_PT_WIN_LOT = "win_pt_win_lot";
	private static final String KEY_WIN_PT_DRAW = "win_pt_draw";
	private static final String KEY_WIN_PT_LOSE_REG = "win_pt_lose_reg";
	private static final String KEY_WIN_PT_LOSE_EXT = "win_pt_lose_ext";
	private static final String KEY_WIN_PT_LOSE_LOT = "win_pt_lose_lot";
	/**
	 * The value saved under this key is the enabled state of the extra-time combo, not the result
	 * flag itself, so false on restore means the combos were disabled.
	 */
	private static final String KEY_HAS_RESULT = "has_result";
	private static final String KEY_CMB_TZ_POSITION = "position of combo timezone";
	private static final String KEY_TIMEZONE = "timezone";
	private static final String KEY_CMB_TZ_POPUP = "popup for combo timezone";
	private static final String KEY_SORT = "sort";
	private static final String KEY_GROUP = "group";
	private static final String KEY_WHOLE_SCROLL_Y = "whole_scroll_y";
	private static final String KEY_IS_CLICKED = "is clicked";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	private static final String KEY_MODIFY = "whether the data has modify";

	private ScrollView m_sv_whole;

	private ExtendSpinner m_cmb_ext;
	private ExtendSpinner m_cmb_lot;
	private CheckBox m_chk_regame;
	private ListView m_lv_win_pt;
	private ExtendSpinner m_cmb_tz;
	private Button m_btn_tz;
	private ListView m_lv_sort;
	private ListView m_lv_group;
	private EditText m_edit_home_name;
	private EditText m_edit_away_name;
	private Button m_btn_ok;

	/**
	 * Holds the seven point values and whether the extra-time and lottery rows are shown. It is
	 * the only place the point values are kept, and both onSaveInstanceState and the OK handler
	 * read them back from here.
	 */
	private WinPtListAdapter m_win_pt_adapter;
	/**
	 * The SortListViewAdapter is given this same list object, so edits must change its contents in
	 * place rather than assign a new list, or the adapter would keep showing the old list.
	 */
	private ArrayList<Sort> m_sort = new ArrayList<>();
	/**
	 * Shared by reference with GroupListAdapter in the same way as m_sort. Group dialogs add,
	 * remove and edit entries directly in this list.
	 */
	private ArrayList<GroupContents> m_group = new ArrayList<>();

	/**
	 * Taken from the application object in onCreate. It supplies the initial Conf, the existing
	 * groups, and the result and game counts that decide which combos are enabled and which delete
	 * entries appear in menus.
	 */
	LeagueData m_lgu_data = null;

	/**
	 * Display width, passed to every list-height recalculation.
	 */
	private int m_disp_width;

	/**
	 * Last known positions of the extra-time and lottery combos, where position 0 means the option
	 * exists. The selection listeners compare against these to ignore events that do not change
	 * the value, such as the one fired for the initial selection.
	 */
	private int m_sel_ext_pos;
	private int m_sel_lot_pos;
	/**
	 * Tz combo position: 0 for a positive offset and 1 for a negative one.
	 */
	private int m_sel_tz;
	/**
	 * Size of the time-zone offset in minutes, never negative on any path here; the sign is held
	 * only by the tz combo. For example, 330 with position 1 means UTC-5:30.
	 */
	private int m_tz_offset;

	/**
	 * Builds the views and listeners, then fills them from one of three sources: the saved Bundle
	 * after recreation, defaults when the init extra is true, or the stored Conf. It ends by
	 * setting the OK state and a default CANCELED result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf);

		m_sv_whole = findViewById(R.id.sv_conf_whole);
		m_cmb_ext = findViewById(R.id.cmb_conf_ext);
		m_cmb_lot = findViewById(R.id.cmb_conf_lot);
		m_chk_regame = findViewById(R.id.chk_conf_regame);
		m_lv_win_pt = findViewById(R.id.lv_conf_win_pt);
		m_cmb_tz = findViewById(R.id.cmb_conf_tz);
		m_btn_tz = findViewById(R.id.btn_conf_tz);
		m_lv_sort = findViewById(R.id.lv_conf_sort);
		m_lv_group = findViewById(R.id.lv_conf_group);
		m_edit_home_name = findViewById(R.id.edit_conf_home_name);
		m_edit_away_name = findViewById(R.id.edit_conf_away_name);
		m_btn_ok = findViewById(R.id.btn_conf_ok);
		Button btn_cancel = findViewById(R.id.btn_conf_cancel);

		// The display width is read once here and reused for every list-height recalculation.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		m_disp_width = DeprecationClass.getDisplayWidth(wm);

		// Listeners are attached before any data is loaded. The ext, lot and tz handlers therefore
		// run for the initial selections, and the m_sel_* fields set below are what keep those
		// first events from counting as edits.
		m_lv_win_pt.setOnItemClickListener(new OnLvWinPt());
		m_lv_sort.setOnItemClickListener(new OnLvSort());
		m_lv_group.setOnItemClickListener(new OnLvGroup());

		ArrayList<String> ext = new ArrayList<>();
		ext.add("あり");
		ext.add("なし");

		ArrayAdapter<String> adp_cmb_ext = new ArrayAdapter<>(
			this, android.R.layout.simple_spinner_item, ext);
		adp_cmb_ext.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		m_cmb_ext.setAdapter(adp_cmb_ext);
		m_cmb_ext.setOnItemSelectedListener(new OnCmbExt());
		m_cmb_ext.setClickCheckListener(new SpinnerClickCheckListener());

		ArrayList<String> lot = new ArrayList<>();
		lot.add("あり");
		lot.add("なし");

		ArrayAdapter<String> adp_cmb_lot = new ArrayAdapter<>(
			this, android.R.layout.simple_spinner_item, lot);
		adp_cmb_lot.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		m_cmb_lot.setAdapter(adp_cmb_lot);
		m_cmb_lot.setOnItemSelectedListener(new OnCmbLot());
		m_cmb_lot.setClickCheckListener(new SpinnerClickCheckListener());

		m_chk_regame.setOnCheckedChangeListener(new OnChkRegame());

		ArrayList<String> tz = new ArrayList<>();
		tz.add("UTC+");
		tz.add("UTC-");

		ArrayAdapter<String> adp_cmb_tz = new ArrayAdapter<>(
			this, android.R.layout.simple_spinner_item, tz);
		adp_cmb_tz.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		m_cmb_tz.setAdapter(adp_cmb_tz);
		m_cmb_tz.setOnItemSelectedListener(new OnCmbTz());
		m_cmb_tz.setClickCheckListener(new SpinnerClickCheckListener());

		m_btn_tz.setOnClickListener(new OnBtnTz());

		m_edit_home_name.addTextChangedListener(new OnEditName());
		m_edit_away_name.addTextChangedListener(new OnEditName());

		m_btn_ok.setOnClickListener(new OnOk());
		btn_cancel.setOnClickListener(new OnCancel());

		// The data is needed on every path, including the restore branch, because the group and
		// team menus query it later.
		m_lgu_data = ((LeagueApp) getApplication()).getData()
			.getLeagueData();

		if (savedInstanceState != null) {
			// Recreation path: every value comes from the Bundle written by onSaveInstanceState.
			// The adapter is built empty and then filled through its setters.
			m_sel_ext_pos = savedInstanceState.getInt(KEY_CMB_EXT_POSITION);

			m_sel_lot_pos = savedInstanceState.getInt(KEY_CMB_LOT_POSITION);

			m_win_pt_adapter = new WinPtListAdapter(null, true, true);
			m_win_pt_adapter.setWinReg(savedInstanceState.getInt(KEY_WIN_PT_WIN_REG));
			m_win_pt_adapter.setWinExt(savedInstanceState.getInt(KEY_WIN_PT_WIN_EXT));
			m_win_pt_adapter.setWinLot(savedInstanceState.getInt(KEY_WIN_PT_WIN_LOT));
			m_win_pt_adapter.setDraw(savedInstanceState.getInt(KEY_WIN_PT_DRAW));
			m_win_pt_adapter.setLoseReg(savedInstanceState.getInt(KEY_WIN_PT_LOSE_REG));
			m_win_pt_adapter.setLoseExt(savedInstanceState.getInt(KEY_WIN_PT_LOSE_EXT));
			m_win_pt_adapter.setLoseLot(savedInstanceState.getInt(KEY_WIN_PT_LOSE_LOT));
			// Row visibility follows the saved combo positions, where position 0 means the option
			// exists.
			m_win_pt_adapter.setExistExt(0 == m_sel_ext_pos);
			m_win_pt_adapter.setExistLot(0 == m_sel_lot_pos);

			m_lv_win_pt.setAdapter(m_win_pt_adapter);
			ViewUtil.setListViewHeightBasedOnChildren(
				m_lv_win_pt, m_disp_width);

			// 結果が登録されている場合は延長・抽選のコンボを無効にする。
			if (!savedInstanceState.getBoolean(KEY_HAS_RESULT)) {
				m_cmb_ext.setEnabled(false);
				m_cmb_lot.setEnabled(false);
			}

			m_sel_tz = savedInstanceState.getInt(KEY_CMB_TZ_POSITION);

			m_tz_offset = savedInstanceState.getInt(KEY_TIMEZONE);

			// Shows the saved magnitude as hours and zero-padded minutes, for example 330 shown as
			// "5:30".
			m_btn_tz.setText(String.format(
				Locale.JAPAN, "%d:%02d", m_tz_offset / 60, m_tz_offset % 60));

			// requireNonNull makes a missing sort or group entry fail at once instead of leaving
			// the list null.
			SortInfoList sort = (SortInfoList) Objects.requireNonNull(
				DeprecationClass.getSerializable(savedInstanceState, KEY_SORT));
			m_sort = sort.getSortList();

			SortListViewAdapter sort_list_adapter = new SortListViewAdapter(
				this, m_sort);
			m_lv_sort.setAdapter(sort_list_adapter);
			ViewUtil.setListViewHeightBasedOnChildren(
				m_lv_sort, m_disp_width);

			GroupContentsList group = (GroupContentsList) Objects.requireNonNull(
				DeprecationClass.getSerializable(savedInstanceState, KEY_GROUP));
			m_group = group.getGroupList();

			GroupListAdapter group_list_adapter = new GroupListAdapter(
				this, m_group);
			m_lv_group.setAdapter(group_list_adapter);
			ViewUtil.setListViewHeightBasedOnChildren(
				m_lv_group, m_disp_width);

			// The scroll position cannot be applied until the layout has run, so it is posted to
			// the ScrollView. The runnable is also kept in a field so a save or destroy before it
			// runs can still see it.
			m_run_whole_scroll = new WholeScroll(
				savedInstanceState.getInt(KEY_WHOLE_SCROLL_Y));
			m_sv_whole.post(m_run_whole_scroll);
		}
		else {

			// Init path: fresh defaults with both options enabled, an empty sort list, no groups,
			// and a +9:00 offset (9 * 60 = 540 minutes). m_sel_* are set to 0, which matches the
			// combos' default first position, so the first selection events make no change.
			if (getIntent().getBooleanExtra(
				getString(R.string.ConfIntentExtraInit), false)) {

				m_win_pt_adapter = new WinPtListAdapter(null, true, true);
				m_lv_win_pt.setAdapter(m_win_pt_adapter);

				m_sel_ext_pos = 0;
				m_sel_lot_pos = 0;
				m_win_pt_adapter.setExistExt(true);
				m_win_pt_adapter.setExistLot(true);

				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_win_pt, m_disp_width);

				m_sel_tz = 0;
				m_btn_tz.setText(getString(R.string.TXT_TZ_JAPAN));
				m_tz_offset = 9 * 60;

				m_sort = new ArrayList<>();
				SortListViewAdapter sort_list_adapter = new SortListViewAdapter(
					this, m_sort);
				m_lv_sort.setAdapter(sort_list_adapter);
				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_sort, m_disp_width);

				// m_group is still the empty list from its field initializer, so the group list
				// starts empty.
				m_lv_group.setAdapter(new GroupListAdapter(this, m_group));
				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_group, m_disp_width);

				m_edit_home_name.setText("ホーム");
				m_edit_away_name.setText("アウェイ");

				// A fresh configuration counts as modified, so backing out of it asks for
				// confirmation.
				m_is_modify = true;
			}
			else {

				// Edit path: loads the stored Conf. m_sel_ext_pos and m_sel_lot_pos are set before
				// setSelection so the selection events that follow compare equal and do not mark
				// the screen modified.
				Conf conf_data = m_lgu_data.getConf();

				m_win_pt_adapter = new WinPtListAdapter(
					conf_data, conf_data.isExistExt(), conf_data.isExistLot());
				m_win_pt_adapter.setExistExt(conf_data.isExistExt());
				m_win_pt_adapter.setExistLot(conf_data.isExistLot());
				if (conf_data.isExistExt()) {
					m_sel_ext_pos = 0;
				}
				else {
					m_sel_ext_pos = 1;
				}
				m_cmb_ext.setSelection(m_sel_ext_pos);
				if (conf_data.isExistLot()) {
					m_sel_lot_pos = 0;
				}
				else {
					m_sel_lot_pos = 1;
				}
				m_cmb_lot.setSelection(m_sel_lot_pos);
				// Setting the check box and the name fields below fires OnChkRegame and
				// OnEditName, which set m_is_modify. The false assignment at the end of this
				// branch must stay last to undo that.
				m_chk_regame.setChecked(conf_data.isRegame());

				// 結果が登録されている場合は延長・抽選のコンボを無効にする。
				if (m_lgu_data.hasResult()) {
					m_cmb_ext.setEnabled(false);
					m_cmb_lot.setEnabled(false);
				}

				m_lv_win_pt.setAdapter(m_win_pt_adapter);
				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_win_pt, m_disp_width);

				// The raw offset in milliseconds is divided by 60000 to get minutes. A negative
				// value moves its sign into combo position 1. For example, -19800000 ms becomes
				// -330, then position 1 with 330 shown as "5:30".
				int tz_min = (int) (conf_data.getNormTimeZone().getRawOffset() / 60000);

				if (tz_min < 0) {
					m_sel_tz = 1;
					tz_min *= -1;
				}
				else {
					m_sel_tz = 0;
				}
				m_cmb_tz.setSelection(m_sel_tz);
				m_btn_tz.setText(String.format(
					Locale.JAPAN, "%d:%02d", tz_min / 60, tz_min % 60));
				m_tz_offset = tz_min;

				// Copies the Conf's sort list into a new ArrayList, so edits here do not touch the
				// list the Conf returns.
				m_sort = new ArrayList<>(conf_data.getSort());
				SortListViewAdapter sort_list_adapter = new SortListViewAdapter(
					this, m_sort);
				m_lv_sort.setAdapter(sort_list_adapter);
				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_sort, m_disp_width);

				// Wraps each stored Group with the league data into a GroupContents entry.
				for (Group g : m_lgu_data.getGroup()) {
					m_group.add(new GroupContents(m_lgu_data, g));
				}
				GroupListAdapter group_list_adapter = new GroupListAdapter(
					this, m_group);
				m_lv_group.setAdapter(group_list_adapter);
				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_group, m_disp_width);

				m_edit_home_name.setText(conf_data.getHomeName());
				m_edit_away_name.setText(conf_data.getAwayName());

				m_is_modify = false;
			}
		}

		// OK starts disabled if there are no sorts or no groups, or if either name is empty. On
		// the init path it is always disabled at first, because the sort list is empty.
		setOkButtonEnable();

		// Any exit other than the OK handler therefore reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED, null);
	}

	/**
	 * With unsaved edits, back-press opens the confirmation dialog instead of closing. Its
	 * applyCancelDialog callback is what finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (m_is_modify) {
			CancelCheckDlgFragment.show(getSupportFragmentManager());
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// If the posted scroll has not run yet, its target is saved instead of the ScrollView's
		// current position. This way a second recreation before the layout runs still keeps the
		// original position.
		if (m_run_whole_scroll != null) {
			outState.putInt(KEY_WHOLE_SCROLL_Y, m_run_whole_scroll.getScrollY());
		}
		else {
			outState.putInt(KEY_WHOLE_SCROLL_Y, m_sv_whole.getScrollY());
		}
		// Each ExtendSpinner saves its open popup as a nested Bundle. onRestoreInstanceState
		// requires all three to be present.
		outState.putBundle(KEY_CMB_EXT_POPUP, m_cmb_ext.saveManagedDialogs());
		outState.putInt(KEY_CMB_EXT_POSITION, m_cmb_ext.getSelectedItemPosition());
		outState.putBundle(KEY_CMB_LOT_POPUP, m_cmb_lot.saveManagedDialogs());
		outState.putInt(KEY_CMB_LOT_POSITION, m_cmb_lot.getSelectedItemPosition());
		outState.putInt(KEY_WIN_PT_WIN_REG, m_win_pt_adapter.getWinReg());
		outState.putInt(KEY_WIN_PT_WIN_EXT, m_win_pt_adapter.getWinExt());
		outState.putInt(KEY_WIN_PT_WIN_LOT, m_win_pt_adapter.getWinLot());
		outState.putInt(KEY_WIN_PT_DRAW, m_win_pt_adapter.getDraw());
		outState.putInt(KEY_WIN_PT_LOSE_REG, m_win_pt_adapter.getLoseReg());
		outState.putInt(KEY_WIN_PT_LOSE_EXT, m_win_pt_adapter.getLoseExt());
		outState.putInt(KEY_WIN_PT_LOSE_LOT, m_win_pt_adapter.getLoseLot());
		outState.putBoolean(KEY_HAS_RESULT, m_cmb_ext.isEnabled());
		outState.putBundle(KEY_CMB_TZ_POPUP, m_cmb_tz.saveManagedDialogs());
		outState.putInt(KEY_CMB_TZ_POSITION, m_cmb_tz.getSelectedItemPosition());
		outState.putInt(KEY_TIMEZONE, m_tz_offset);
		outState.putSerializable(KEY_SORT, new SortInfoList(m_sort));
		outState.putSerializable(KEY_GROUP, new GroupContentsList(m_group));
		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		outState.putBoolean(KEY_MODIFY, m_is_modify);
	}

	/**
	 * Runs after onCreate, so the combos already have adapters when their popups are restored.
	 */
	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		m_cmb_ext.restoreManagedDialogs(
			Objects.requireNonNull(savedInstanceState.getBundle(KEY_CMB_EXT_POPUP)));

		m_cmb_lot.restoreManagedDialogs(
			Objects.requireNonNull(savedInstanceState.getBundle(KEY_CMB_LOT_POPUP)));

		m_cmb_tz.restoreManagedDialogs(
			Objects.requireNonNull(savedInstanceState.getBundle(KEY_CMB_TZ_POPUP)));

		// The flags are read after super.onRestoreInstanceState, so any listener fired while the
		// views restore their state cannot leave m_is_modify changed.
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY);
	}

	/**
	 * Closes any combo popups and removes a pending scroll runnable, so nothing touches this
	 * activity's views after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		m_cmb_ext.closeDialog();
		m_cmb_lot.closeDialog();
		m_cmb_tz.closeDialog();
		if (m_run_whole_scroll != null) {
			m_sv_whole.removeCallbacks(m_run_whole_scroll);
		}
		super.onDestroy();
	}

	/**
	 * One-shot runnable that scrolls the whole page to a saved y. Clearing m_run_whole_scroll when
	 * it runs tells onSaveInstanceState and onDestroy that it no longer needs handling.
	 */
	private class WholeScroll implements Runnable {
		private final int m_dy;

		private WholeScroll(int dy) {
			m_dy = dy;
		}

		@Override
		public void run() {
			m_run_whole_scroll = null;
			m_sv_whole.scrollTo(0, m_dy);
		}

		private int getScrollY() {
			return m_dy;
		}
	}

	/**
	 * Non-null only between the post in onCreate and the moment the runnable runs.
	 */
	private WholeScroll m_run_whole_scroll = null;

	/**
	 * Set by the first OK or cancel tap and never cleared, so a second tap does nothing while the
	 * activity finishes. It is saved and restored with the activity.
	 */
	private boolean m_is_clicked = false;
	/**
	 * True while an activity-level dialog or combo popup is open. Click handlers return early
	 * while it is set. Each dialog clears it on OK, cancel or dismissal, and a menu that opens a
	 * follow-up dialog leaves it set for that dialog to clear.
	 */
	private boolean m_is_dlg_opening = false;

	/**
	 * Set by every edit handler. It decides whether back-press needs confirmation.
	 */
	private boolean m_is_modify;

	/**
	 * The user chose to keep editing in the confirmation dialog, so only the flag is cleared.
	 */
	@Override
	public void cancelCancelDialog() {
		m_is_dlg_opening = false;
	}

	@Override
	public void applyCancelDialog() {
		m_is_dlg_opening = false;
		finish();
	}

	/**
	 * A tap on a win-point row opens the point editor for that row's position.
	 */
	private class OnLvWinPt implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;

			WinPtDlgFragment.show(getSupportFragmentManager(), position);
		}
	}

	private class OnLvSort implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SortListDlgFragment.show(getSupportFragmentManager());
		}
	}

	/**
	 * Rows inside the group list open the edit/delete menu. A tap at or past the end of the list
	 * opens the add dialog directly.
	 */
	private class OnLvGroup implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;

			if (position < m_group.size()) {
				MenuForGroupDlgFragment.show(getSupportFragmentManager(), position);
			}
			else {
				GroupForAddDlgFragment.show(getSupportFragmentManager());
			}
		}
	}

	private class OnCmbExt implements AdapterView.OnItemSelectedListener {

		/**
		 * Acts only when the position actually changes. Position 0 shows the extra-time rows, and
		 * the list height is recalculated because the row count changes.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (m_sel_ext_pos != position) {
				m_sel_ext_pos = position;

				if (position == 0) {
					m_win_pt_adapter.setExistExt(true);
				}
				else {
					m_win_pt_adapter.setExistExt(false);
				}

				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_win_pt, m_disp_width);

				m_is_modify = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Lets the three combos share the activity's one dialog flag, so a combo popup and a list
	 * dialog cannot be open together.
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

	private class OnCmbLot implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (m_sel_lot_pos != position) {
				m_sel_lot_pos = position;

				if (position == 0) {
					m_win_pt_adapter.setExistLot(true);
				}
				else {
					m_win_pt_adapter.setExistLot(false);
				}

				ViewUtil.setListViewHeightBasedOnChildren(
					m_lv_win_pt, m_disp_width);

				m_is_modify = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private class OnChkRegame implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			m_is_modify = true;
		}
	}

	private class OnCmbTz implements AdapterView.OnItemSelectedListener {

		/**
		 * Only the sign position is stored here. The magnitude comes from the time-zone dialog,
		 * and OnOk combines the two.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (m_sel_tz != position) {
				m_sel_tz = position;
				m_is_modify = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private class OnBtnTz implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;

			TimeZoneDlgFragment.show(getSupportFragmentManager());
		}
	}

	/**
	 * Each name edit rechecks the OK button, since an empty name disables it.
	 */
	private class OnEditName implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			setOkButtonEnable();
			m_is_modify = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	private class OnOk implements View.OnClickListener {

		/**
		 * Builds the result Intent. The extra-time win/lose points are added only when extra time
		 * exists, the lottery points only when the lottery exists, and the draw points only when
		 * it does not. The caller must therefore treat the missing keys as absent.
		 */
		@Override
		public void onClick (View v) {
			if (m_is_clicked) {
				return;
			}
			m_is_clicked = true;

			Intent intent = new Intent();

			boolean is_exist_ext = m_win_pt_adapter.isExistExt();
			boolean is_exist_lot = m_win_pt_adapter.isExistLot();

			intent.putExtra(
				getString(R.string.ConfIntentExtraExt),
				is_exist_ext);
			intent.putExtra(
				getString(R.string.ConfIntentExtraLot),
				is_exist_lot);
			intent.putExtra(
				getString(R.string.ConfIntentExtraRegame),
				m_chk_regame.isChecked());
			intent.putExtra(
				getString(R.string.ConfIntentExtraWinReg),
				m_win_pt_adapter.getWinReg());

			if (is_exist_ext) {
				intent.putExtra(
					getString(R.string.ConfIntentExtraWinExt),
					m_win_pt_adapter.getWinExt());
			}
			if (is_exist_lot) {
				intent.putExtra(
					getString(R.string.ConfIntentExtraWinLot),
					m_win_pt_adapter.getWinLot());
			}
			if (!is_exist_lot) {
				intent.putExtra(
					getString(R.string.ConfIntentExtraDraw),
					m_win_pt_adapter.getDraw());
			}
			intent.putExtra(
				getString(R.string.ConfIntentExtraLoseReg),
				m_win_pt_adapter.getLoseReg());
			if (is_exist_ext) {
				intent.putExtra(
					getString(R.string.ConfIntentExtraLoseExt),
					m_win_pt_adapter.getLoseExt());
			}
			if (is_exist_lot) {
				intent.putExtra(
					getString(R.string.ConfIntentExtraLoseLot),
					m_win_pt_adapter.getLoseLot());
			}

			// The Asia/Tokyo zone serves only as the object to carry the offset; its raw offset is
			// replaced just below.
			TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");

			// Adds the sign from the tz combo and converts minutes to milliseconds. For example,
			// 330 at position 1 becomes -330 * 60 * 1000 = -19800000.
			int rawOffset = m_tz_offset;
			if (m_cmb_tz.getSelectedItemPosition() == 1) {
				rawOffset = -rawOffset;
			}
			tz.setRawOffset(rawOffset * 60 * 1000);

			intent.putExtra(
				getString(R.string.ConfIntentExtraNormTimeZone),
				tz);
			// The sort and group lists are wrapped in their serializable list types for the
			// Intent, just as onSaveInstanceState does.
			intent.putExtra(
				getString(R.string.ConfIntentExtraSort),
				new SortInfoList(m_sort));
			intent.putExtra(
				getString(R.string.ConfIntentExtraGroup),
				new GroupContentsList(m_group));
			intent.putExtra(
				getString(R.string.ConfIntentExtraHomeName),
				m_edit_home_name.getText().toString());
			intent.putExtra(
				getString(R.string.ConfIntentExtraAwayName),
				m_edit_away_name.getText().toString());

			setResult(RESULT_OK, intent);
			finish();
		}
	}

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
	 * OK is enabled only when there is at least one sort, at least one group, and both names are
	 * non-empty.
	 */
	private void setOkButtonEnable() {
		boolean flag = !m_sort.isEmpty();
		flag = flag && !m_group.isEmpty();
		flag = flag && !m_edit_home_name.getText().toString().isEmpty();
		flag = flag && !m_edit_away_name.getText().toString().isEmpty();
		m_btn_ok.setEnabled(flag);
	}

/////////////////////////////////////////////////////////////////////////////////////////
// 勝ち点

	public static class WinPtDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		/**
		 * Row position of the point being edited, read from the arguments each time the dialog is
		 * created.
		 */
		private int m_sel_pos;

		private static final String ARGS_POSITION = "POSITION";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The position comes from the fragment arguments, so it survives recreation. The
			// dialog reads the name and current point from the activity's adapter item at that
			// position.
			m_sel_pos = getArguments().getInt(ARGS_POSITION);

			ConfActivity activity = (ConfActivity) getActivity();
			WinPtDlg dlg = new WinPtDlg(activity);

			// The activity's adapter is read here because this fragment keeps no copy of the
			// points.
			WinPt wp = activity.m_win_pt_adapter.getItem(m_sel_pos);
			dlg.init(wp.getName(), wp.getPoint());

			dlg.setOnOkClickListener(new OnOkClickListener());

			dlg.setOnCancelClickListener(new OnCancelClickListener());

			dlg.setShowCancelCheckListener(new ShowCancelCheckForWinPtDlgListener());

			return dlg;
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((ConfActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((WinPtDlg) getDialog()).closeChildDialog();
		}

		/**
		 * Discarding from the nested confirmation dialog closes that dialog first, then this one,
		 * and frees the activity's dialog flag.
		 */
		@Override
		public void applyCancelDialog() {
			WinPtDlg wpd = (WinPtDlg) getDialog();
			wpd.closeChildDialog();
			wpd.dismiss();
			((ConfActivity) getActivity()).m_is_dlg_opening = false;
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int sel_pos) {
			WinPtDlgFragment dialog = new WinPtDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, sel_pos);

			dialog.setArguments(bundle);

			dialog.show(fm, WinPtDlgFragment.class.getSimpleName());
		}

		//////////////////////////////////////////////////////////////////////////////////

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// isClicked() guards against a repeated tap while the dialog is closing.
				WinPtDlg wpd = (WinPtDlg) getDialog();
				if (wpd.isClicked()) {
					return;
				}

				ConfActivity activity = (ConfActivity) getActivity();
				activity.m_is_modify = true;
				// Writes the new point to the adapter row, and marks the activity modified so
				// back-press will ask.
				activity.m_win_pt_adapter.setWinPoint(m_sel_pos, wpd.getPoint());
				wpd.dismiss();

				activity.m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				WinPtDlg wpd = (WinPtDlg) getDialog();
				if (wpd.isClicked()) {
					return;
				}

				wpd.dismiss();
				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////

		private class ShowCancelCheckForWinPtDlgListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// 日本時間以外の設定

	public static class TimeZoneDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			ConfActivity activity = (ConfActivity) getActivity();
			// The picker opens with the current magnitude split into hours and minutes, for
			// example 540 becomes 9 and 0. The sign is not part of this dialog.
			TimeZonePickerDlg dlg = new TimeZonePickerDlg(
				getActivity(),
				new OnTimeZoneSetListener(),
				activity.m_tz_offset / 60,
				activity.m_tz_offset % 60);

			dlg.setShowCancelCheckDialogListener(
				new ShowCancelCheckForNormTimeZoneDlgListener());

			dlg.setOnOkClickListener(new OnOkClickListener());

			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((ConfActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((TimeZonePickerDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			TimeZonePickerDlg tpd = (TimeZonePickerDlg) getDialog();
			tpd.closeChildDialog();
			tpd.dismiss();
			((ConfActivity) getActivity()).m_is_dlg_opening = false;
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm) {
			new TimeZoneDlgFragment().show(fm, TimeZoneDlgFragment.class.getSimpleName());
		}

		//////////////////////////////////////////////////////////////////////////////////

		private class OnTimeZoneSetListener implements TimePickerDialog.OnTimeSetListener {

			/**
			 * The picker reports hours and minutes, which are folded back into minutes. For
			 * example, 5 and 30 becomes 330. The button label is refreshed with the same numbers.
			 */
			@Override
			public void onTimeSet(TimePicker view, int min_plus, int min_mod) {
				ConfActivity activity = (ConfActivity) getActivity();
				activity.m_tz_offset = min_plus * 60 + min_mod;

				activity.m_btn_tz.setText(String.format(
					Locale.JAPAN, "%d:%02d", min_plus, min_mod));

				activity.m_is_modify = true;
			}
		}

		//////////////////////////////////////

		private class ShowCancelCheckForNormTimeZoneDlgListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}

		//////////////////////////////////////

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				TimeZonePickerDlg tpd = (TimeZonePickerDlg) getDialog();
				if (tpd.isClicked()) {
					return;
				}

				// Forwarding a positive click to the picker makes it report its current values
				// through OnTimeZoneSetListener before the dialog is dismissed.
				tpd.onClick(tpd, DialogInterface.BUTTON_POSITIVE);
				tpd.dismiss();

				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				TimeZonePickerDlg tpd = (TimeZonePickerDlg) getDialog();
				if (tpd.isClicked()) {
					return;
				}

				tpd.dismiss();

				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// 並び順リスト

	public static class SortListDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		/**
		 * Key for the dialog's working copy of the sort list, so edits made in the open dialog
		 * survive recreation.
		 */
		private static final String KEY_DLG_SORT = "sort in dialog";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();
			SortListDlg dlg;

			// After recreation the dialog starts from its saved working list. A fresh open starts
			// from the activity's m_sort, and the activity only sees changes when OK is pressed.
			if (savedInstanceState != null) {
				SortInfoList sil = (SortInfoList) Objects.requireNonNull(
					DeprecationClass.getSerializable(savedInstanceState, KEY_DLG_SORT));
				dlg = new SortListDlg(activity, sil.getSortList());
			}
			else {
				dlg = new SortListDlg(activity, activity.m_sort);
			}

			dlg.setOnOkClickListener(new OnOk());

			dlg.setOnCancelClickListener(new OnCancelClickListener());

			dlg.setLvSortPnClickListener(new OnDlgLvSort());

			dlg.setShowCancelCheckListener(new ShowCancelCheckForSortListDlgListener());

			return dlg;
		}

		/**
		 * Saves whatever the dialog currently holds, including unconfirmed additions, edits and
		 * deletions.
		 */
		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			super.onSaveInstanceState(outState);

			SortListDlg dlg = (SortListDlg) getDialog();
			outState.putSerializable(KEY_DLG_SORT, new SortInfoList(dlg.getSort()));
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((ConfActivity) getActivity()).m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((SortListDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			SortListDlg dlg = (SortListDlg) getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();

			((ConfActivity) getActivity()).m_is_dlg_opening = false;
		}

		//////////////////////////////////////

		private ArrayList<Sort> getSort() {
			return ((SortListDlg) getDialog()).getSort();
		}

		private void addSort(int sel_pos, Sort s) {
			((SortListDlg) getDialog()).addSort(sel_pos, s);
		}

		private void editSort(int sel_pos, Sort s) {
			((SortListDlg) getDialog()).editSort(sel_pos, s);
		}

		private void delSort(int sel_pos) {
			((SortListDlg) getDialog()).delSort(sel_pos);
		}

		private void closeChildDialog() {
			((SortListDlg) getDialog()).closeChildDialog();
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm) {
			SortListDlgFragment dialog = new SortListDlgFragment();
			dialog.show(fm, SortListDlgFragment.class.getSimpleName());
		}

		///////////////////////////////////////////////////////////////////////////////////

		private class OnOk implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				SortListDlg dlg = (SortListDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				ConfActivity activity = (ConfActivity) getActivity();

				// The activity list is cleared and refilled in place so the SortListViewAdapter,
				// which holds the same list object, shows the new order. Then the OK state, the
				// modified flag and the dialog flag are updated.
				activity.m_sort.clear();
				activity.m_sort.addAll(dlg.getSort());

				SortListViewAdapter lva = (SortListViewAdapter) activity.m_lv_sort.getAdapter();
				lva.notifyDataSetChanged();
				ViewUtil.setListViewHeightBasedOnChildren(activity.m_lv_sort, activity.m_disp_width);

				dlg.dismiss();
				activity.setOkButtonEnable();

				activity.m_is_modify = true;

				activity.m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				SortListDlg dlg = (SortListDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				dlg.dismiss();

				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////////////////////////////////////////////////

		private class OnDlgLvSort implements AdapterView.OnItemClickListener {

			/**
			 * Taps are ignored while a child dialog is open. Rows inside the list open the menu,
			 * and a tap at or past the end opens the add dialog with that position.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortListDlg dlg = (SortListDlg) getDialog();
				if (dlg.isDialogOpening()) {
					return;
				}

				if (position < dlg.getSort().size()) {
					MenuForSortDlgFragment.show(getChildFragmentManager(), position);
				}
				else {
					SortForAddDlgFragment.show(getChildFragmentManager(), position);
				}
			}
		}

		//////////////////////////////////////

		private class ShowCancelCheckForSortListDlgListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// 並び順リストのコンテキストメニュー

	public static class MenuForSortDlgFragment extends DialogFragment {

		private static final String ARGS_POSITION = "POSITION";

		/**
		 * Maps each visible menu index to its action, because the add and delete items do not
		 * always appear.
		 */
		private final ArrayList<EnumSortMenu> m_menu = new ArrayList<>();

		/**
		 * Actions offered by the sort-list menu.
		 */
		enum EnumSortMenu { ADD_SORT, EDIT_SORT, DEL_SORT}

		/**
		 * Builds a menu whose entries depend on the list. Add appears only if at least one sort
		 * could still be placed at this position. Edit always appears. Delete appears for any
		 * position after the first, or for the first only when a second entry exists and it is not
		 * rank-targeted.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();
			SortListDlgFragment parent = (SortListDlgFragment) getParentFragment();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle("メニュー");
			builder.setCancelable(true);

			ArrayList<Sort> sort_list = parent.getSort();
			int sel_pos = getArguments().getInt(ARGS_POSITION);
			ArrayList<String> menu_list = new ArrayList<>();

			int sort_num = SortFactory.getSortNum();

			// At position 0 or less, rank-targeted sorts are skipped. The loop stops at the first
			// candidate not already in the list, since one is enough to offer Add.
			for (int i = 0; i < sort_num; ++i) {
				Sort s = SortFactory.create(i);
				if (sel_pos <= 0 && s.isTargetRank()) {
					continue;
				}
				if (!sort_list.contains(s)) {
					menu_list.add("追加");
					m_menu.add(EnumSortMenu.ADD_SORT);
					break;
				}
			}
			menu_list.add("編集");
			m_menu.add(EnumSortMenu.EDIT_SORT);

			// Deleting the first entry would move the second entry to the front. So at position 0,
			// delete is offered only when that second entry is not rank-targeted, and a list of
			// one cannot lose its first entry here. For example, for [A, R] with R rank-targeted,
			// position 0 has no delete.
			if ((sel_pos <= 0 && sort_list.size() > 1 && !(sort_list.get(1).isTargetRank())) ||
				sel_pos > 0 ) {
				menu_list.add("削除");
				m_menu.add(EnumSortMenu.DEL_SORT);
			}

			String[] menu_list_for_item = new String[menu_list.size()];
			menu_list_for_item = menu_list.toArray(menu_list_for_item);
			builder.setItems(menu_list_for_item, new OnMenuForSortClick(sel_pos));

			builder.setNegativeButton(
				getString(R.string.BTN_CANCEL),
				new OnCancelClickListener());

			return builder.create();
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((SortListDlgFragment) getParentFragment()).closeChildDialog();

			super.onCancel(dialog);
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int position) {
			MenuForSortDlgFragment dialog = new MenuForSortDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, position);

			dialog.setArguments(bundle);

			dialog.show(fm, MenuForSortDlgFragment.class.getSimpleName());
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnMenuForSortClick implements DialogInterface.OnClickListener {

			private final int m_sel_pos;

			private OnMenuForSortClick(int sel_pos) {
				m_sel_pos = sel_pos;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SortListDlgFragment parent
					= (SortListDlgFragment) getParentFragment();

				// Looks up the action by the tapped index through m_menu, so the index always
				// matches the items actually shown. Add and edit open their dialogs in the
				// parent's child manager and leave the parent's child flag set. Delete runs
				// immediately and closes the flag itself.
				switch (m_menu.get(which)) {
					case ADD_SORT:
						SortForAddDlgFragment.show(parent.getChildFragmentManager(), m_sel_pos);
						break;
					case EDIT_SORT:
						SortForEditDlgFragment.show(parent.getChildFragmentManager(), m_sel_pos);
						break;
					case DEL_SORT:
						parent.delSort(m_sel_pos);
						parent.closeChildDialog();
						break;
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnCancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((SortListDlgFragment) getParentFragment()).closeChildDialog();
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// 並び順

	public static class SortDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((SortListDlgFragment) getParentFragment()).closeChildDialog();

			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((SortDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			SortDlg dlg = (SortDlg) getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();
			((SortListDlgFragment) getParentFragment()).closeChildDialog();
		}

		//////////////////////////////////////////////////////////////////////////////////

		protected class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				SortDlg dlg = (SortDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				dlg.dismiss();

				((SortListDlgFragment) getParentFragment()).closeChildDialog();
			}
		}

		//////////////////////////////////////

		protected class ShowCancelCheckForSortDlgListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class SortForAddDlgFragment extends SortDlgFragment {

		private static final String ARGS_POSITION = "POSITION";

		private int m_sel_pos;

		/**
		 * Offers only sorts not already in the parent dialog's list. At position 0 or less,
		 * rank-targeted sorts are also left out, so the first entry is never rank-targeted.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			SortListDlgFragment parent
				= (SortListDlgFragment) getParentFragment();

			SortDlg dlg = new SortDlg(getActivity());

			m_sel_pos = getArguments().getInt(ARGS_POSITION);

			ArrayList<Sort> sort_list = new ArrayList<>();
			int sort_num = SortFactory.getSortNum();
			for (int i = 0; i < sort_num; ++i) {
				Sort s = SortFactory.create(i);
				if (m_sel_pos <= 0 && s.isTargetRank()) {
					continue;
				}
				if (!parent.getSort().contains(s)) {
					sort_list.add(s);
				}
			}

			dlg.init(sort_list, null);

			dlg.setOnOkClickListener(new OnOkClickListener());

			dlg.setOnCancelClickListener(new SortDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new SortDlgFragment.ShowCancelCheckForSortDlgListener());

			return dlg;
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int sel_pos) {
			SortForAddDlgFragment dialog = new SortForAddDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, sel_pos);

			dialog.setArguments(bundle);

			dialog.show(fm, SortForAddDlgFragment.class.getSimpleName());
		}

		//////////////////////////////////////////////////////////////////////////////////

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				SortDlg dlg = (SortDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				SortListDlgFragment parent = (SortListDlgFragment) getParentFragment();
				// Inserts the chosen sort into the parent dialog's working list at the stored
				// position.
				parent.addSort(m_sel_pos, dlg.getSort());
				dlg.dismiss();
				parent.closeChildDialog();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static class SortForEditDlgFragment extends SortDlgFragment {

		private static final String ARGS_POSITION = "POSITION";

		private int m_sel_pos;

		/**
		 * Offers the entry being edited plus every sort not already listed, with the same
		 * position-0 exclusion as adding, and preselects the current entry.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();
			SortListDlgFragment parent = (SortListDlgFragment) getParentFragment();
			SortDlg dlg = new SortDlg(activity);

			m_sel_pos = getArguments().getInt(ARGS_POSITION);

			ArrayList<Sort> sort_list = new ArrayList<>();
			int sort_num = SortFactory.getSortNum();
			for (int i = 0; i < sort_num; ++i) {
				Sort s = SortFactory.create(i);
				if (m_sel_pos <= 0 && s.isTargetRank()) {
					continue;
				}
				// The entry being edited stays selectable. Other candidates must not already be in
				// the list dialog's list.
				if (parent.getSort().get(m_sel_pos).equals(s) || !parent.getSort().contains(s)) {
					sort_list.add(s);
				}
			}

			dlg.init(sort_list, parent.getSort().get(m_sel_pos));

			dlg.setOnOkClickListener(new OnOkClickListener());

			dlg.setOnCancelClickListener(new SortDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new SortDlgFragment.ShowCancelCheckForSortDlgListener());

			return dlg;
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int sel_pos) {
			SortForEditDlgFragment dialog = new SortForEditDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, sel_pos);

			dialog.setArguments(bundle);

			dialog.show(fm, SortForEditDlgFragment.class.getSimpleName());
		}

		//////////////////////////////////////
		//////////////////////////////////////

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				SortDlg dlg = (SortDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				SortListDlgFragment parent = (SortListDlgFragment) getParentFragment();

				// Replaces the entry at the stored position in the parent dialog's working list.
				parent.editSort(m_sel_pos, dlg.getSort());
				dlg.dismiss();

				parent.closeChildDialog();
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// グループリストのコンテキストメニュー

	public static class MenuForGroupDlgFragment extends DialogFragment {

		private static final String ARGS_POSITION = "POSITION";

		/**
		 * Menu items are fixed by position: add at index 0, edit at 1, and delete at 2. Delete is
		 * added only when the group has no stored Group or that Group has zero games, so index 2
		 * cannot be tapped otherwise.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle("メニュー");
			builder.setCancelable(true);

			int sel_pos = getArguments().getInt(ARGS_POSITION);

			ArrayList<String> menu_list = new ArrayList<>();

			menu_list.add("追加");

			menu_list.add("編集");

			GroupContents gc = activity.m_group.get(sel_pos);
			Group group_data = gc.getGroup(activity.m_lgu_data);
			if (group_data == null || group_data.getGameNum() == 0) {
				menu_list.add("削除");
			}

			String[] menu_list_for_item = new String[menu_list.size()];
			menu_list_for_item = menu_list.toArray(menu_list_for_item);
			builder.setItems(menu_list_for_item, new OnMenuForGroupClick(sel_pos));

			builder.setNegativeButton(
				getString(R.string.BTN_CANCEL),
				new OnCancelClickListener());

			return builder.create();
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((ConfActivity) getActivity()).m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		public static void show(@NonNull FragmentManager fm, int position) {
			MenuForGroupDlgFragment dialog = new MenuForGroupDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, position);

			dialog.setArguments(bundle);

			dialog.show(fm, MenuForGroupDlgFragment.class.getSimpleName());
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnMenuForGroupClick implements DialogInterface.OnClickListener {

			private final int m_sel_pos;

			private OnMenuForGroupClick(int sel_pos) {
				m_sel_pos = sel_pos;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConfActivity activity = (ConfActivity) getActivity();

				// Uses the raw index because the first two items never change and delete is always
				// last. Add and edit hand the activity's dialog flag on to the dialog they open,
				// while delete clears the flag itself.
				switch (which) {
					case 0:
						GroupForAddDlgFragment.show(activity.getSupportFragmentManager());
						break;
					case 1:
						GroupForEditDlgFragment.show(activity.getSupportFragmentManager(), m_sel_pos);
						break;
					case 2:
						// Removes the group from the shared list in place, then refreshes the
						// adapter, the list height and the OK state. Removing the last group
						// disables OK.
						activity.m_group.remove(m_sel_pos);
						GroupListAdapter gla = (GroupListAdapter) activity.m_lv_group.getAdapter();
						gla.notifyDataSetChanged();
						ViewUtil.setListViewHeightBasedOnChildren(
							activity.m_lv_group, activity.m_disp_width);
						activity.setOkButtonEnable();

						activity.m_is_modify = true;

						activity.m_is_dlg_opening = false;
						break;
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnCancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////
// グループ

	public static abstract class GroupDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((ConfActivity) getActivity()).m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((GroupDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			GroupDlg dlg = (GroupDlg) getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();

			((ConfActivity) getActivity()).m_is_dlg_opening = false;
		}

		//////////////////////////////////////

		private int getTeamNum() {
			return ((GroupDlg) getDialog()).getTeam().size();
		}

		private TeamContents getTeam(int position) {
			return ((GroupDlg) getDialog()).getTeam(position);
		}

		private void addTeam(TeamContents tc) {
			((GroupDlg) getDialog()).addTeam(tc);
		}

		private void editTeam(int position, TeamContents tc) {
			((GroupDlg) getDialog()).editTeam(position, tc);
		}

		private void delTeam(int position) {
			((GroupDlg) getDialog()).delTeam(position);
		}

		private void closeChildDialog() {
			((GroupDlg) getDialog()).closeChildDialog();
		}

		//////////////////////////////////////////////////////////////////////////////////

		class OnDlgLvTeam implements AdapterView.OnItemClickListener {

			/**
			 * Taps are ignored while a child dialog is open. Rows inside the team list open the
			 * team menu, and a tap past the end opens the add-team dialog.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupDlg dlg = (GroupDlg) getDialog();
				if (dlg.isDialogOpening()) {
					return;
				}

				if (position < getTeamNum()) {
					MenuForTeamDlgFragment.show(getChildFragmentManager(), position);
				}
				else {
					TeamForAddDlgFragment.show(getChildFragmentManager());
				}

			}
		}

		//////////////////////////////////////

		protected class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				GroupDlg dlg = (GroupDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				dlg.dismiss();

				((ConfActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		//////////////////////////////////////

		protected class ShowCancelGroupDlgCheckListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////

	public static class GroupForAddDlgFragment extends GroupDlgFragment {

		private static final String KEY_DLG_GROUP = "group in dialog";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			GroupDlg dlg = new GroupDlg(getActivity());

			// After recreation the dialog reloads the saved in-progress name and teams; a fresh
			// open starts empty.
			if (savedInstanceState != null) {
				GroupContents group_src = (GroupContents) DeprecationClass.getSerializable(savedInstanceState, KEY_DLG_GROUP);
				dlg.init(group_src);
			}
			else {
				dlg.init(null);
			}

			dlg.setTeamListClickListener(new OnDlgLvTeam());

			dlg.setOnOkClickListener(new OnOk());

			dlg.setOnCancelClickListener(new GroupDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new ShowCancelGroupDlgCheckListener());

			return dlg;
		}

		/**
		 * Saves the unconfirmed name and teams as a GroupContents so onCreateDialog can rebuild
		 * them.
		 */
		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			super.onSaveInstanceState(outState);

			GroupDlg dlg = (GroupDlg) getDialog();

			outState.putSerializable(
				KEY_DLG_GROUP,
				new GroupContents(dlg.getName(), dlg.getTeam()));
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm) {
			GroupForAddDlgFragment dialog = new GroupForAddDlgFragment();
			dialog.show(fm, GroupForAddDlgFragment.class.getSimpleName());
		}

		///////////////////////////////////////////////////////////////////////////////////

		private class OnOk implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				GroupDlg dlg = (GroupDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				ConfActivity activity = (ConfActivity) getActivity();

				// Appends a new group built from the dialog's name and teams to the shared list,
				// then refreshes the list and re-enables OK if this is the first group.
				activity.m_group.add(new GroupContents(dlg.getName(), dlg.getTeam()));
				GroupListAdapter gla = (GroupListAdapter) activity.m_lv_group.getAdapter();
				gla.notifyDataSetChanged();
				ViewUtil.setListViewHeightBasedOnChildren(activity.m_lv_group, activity.m_disp_width);

				dlg.dismiss();
				activity.setOkButtonEnable();

				activity.m_is_modify = true;

				activity.m_is_dlg_opening = false;
			}
		}

	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static class GroupForEditDlgFragment extends GroupDlgFragment {

		private static final String ARGS_POSITION = "POSITION";
		private static final String KEY_DLG_GROUP = "group in dialog";

		private int m_sel_pos;

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();

			GroupDlg dlg = new GroupDlg(activity);

			// The position argument chooses which entry of the activity's group list to edit.
			// After recreation the saved in-progress copy is used instead.
			m_sel_pos = getArguments().getInt(ARGS_POSITION);

			if (savedInstanceState != null) {
				GroupContents group_src = (GroupContents) DeprecationClass.getSerializable(savedInstanceState, KEY_DLG_GROUP);
				dlg.init(group_src);
			}
			else {
				GroupContents group_src = activity.m_group.get(m_sel_pos);
				dlg.init(group_src);
			}

			dlg.setTeamListClickListener(new OnDlgLvTeam());

			dlg.setOnOkClickListener(new OnOk());

			dlg.setOnCancelClickListener(new GroupDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new ShowCancelGroupDlgCheckListener());

			return dlg;
		}

		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			super.onSaveInstanceState(outState);

			GroupDlg dlg = (GroupDlg) getDialog();

			outState.putSerializable(
				KEY_DLG_GROUP,
				new GroupContents(dlg.getName(), dlg.getTeam()));
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int pos) {
			GroupForEditDlgFragment dialog = new GroupForEditDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, pos);

			dialog.setArguments(bundle);

			dialog.show(fm, GroupForEditDlgFragment.class.getSimpleName());
		}

		///////////////////////////////////////////////////////////////////////////////////

		private class OnOk implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				GroupDlg dlg = (GroupDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				ConfActivity activity = (ConfActivity) getActivity();

				// Updates the existing GroupContents in place, so the adapter and the entry keep
				// the same object, then refreshes the list.
				GroupContents gc = activity.m_group.get(m_sel_pos);
				gc.setName(dlg.getName());
				gc.setTeam(dlg.getTeam());
				GroupListAdapter gla = (GroupListAdapter) activity.m_lv_group.getAdapter();
				gla.notifyDataSetChanged();
				ViewUtil.setListViewHeightBasedOnChildren(activity.m_lv_group, activity.m_disp_width);

				dlg.dismiss();

				activity.m_is_modify = true;

				activity.m_is_dlg_opening = false;
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
// チーム

	public static abstract class TeamDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((GroupDlgFragment) getParentFragment()).closeChildDialog();
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((TeamDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			TeamDlg dlg = (TeamDlg) getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();
			((GroupDlgFragment) getParentFragment()).closeChildDialog();
		}

		/////////////////////////////////////////////////////////////////////////////

		void setColor(int col) {
			((TeamDlg) getDialog()).setColor(col);
		}

		private void closeChildDialog() {
			((TeamDlg) getDialog()).closeChildDialog();
		}

		//////////////////////////////////////////////

		protected class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				TeamDlg dlg = (TeamDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				dlg.dismiss();

				((GroupDlgFragment) getParentFragment()).closeChildDialog();
			}
		}

		//////////////////////////////////////////////

		class OnDlgBtnColor implements View.OnClickListener {

			/**
			 * Opens the color picker with the team's current color, unless another child dialog is
			 * already open.
			 */
			@Override
			public void onClick(View v) {
				TeamDlg dlg = (TeamDlg) getDialog();
				if (dlg.isDialogOpening()) {
					return;
				}

				TeamColorDlgFragment.show(getChildFragmentManager(), dlg.getColor());
			}
		}

		//////////////////////////////////////////////

		protected class ShowCancelTeamDlgCheckListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class TeamForAddDlgFragment extends TeamDlgFragment {

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			TeamDlg dlg = new TeamDlg(getActivity());

			dlg.init(null);

			dlg.setOnBtnColorListener(new TeamDlgFragment.OnDlgBtnColor());

			dlg.setOnOkListener(new OnOk());

			dlg.setOnCancelClickListener(new TeamDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new ShowCancelTeamDlgCheckListener());

			return dlg;
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm) {
			TeamForAddDlgFragment dialog = new TeamForAddDlgFragment();

			dialog.show(fm, TeamForAddDlgFragment.class.getSimpleName());
		}

		///////////////////////////////////////////////////////////////////////////////////

		private class OnOk implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				TeamDlg dlg = (TeamDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				GroupDlgFragment parent = (GroupDlgFragment) getParentFragment();
				// Adds a new team built from the dialog's name, color and note to the parent group
				// dialog's working list.
				parent.addTeam(new TeamContents(dlg.getName(), dlg.getColor(), dlg.getNote()));
				dlg.dismiss();

				parent.closeChildDialog();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static class TeamForEditDlgFragment extends TeamDlgFragment {

		private static final String ARGS_POSITION = "position";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			TeamDlg dlg = new TeamDlg(getActivity());

			GroupDlgFragment parent
				= (GroupDlgFragment) getParentFragment();

			// The team position comes from the arguments. The dialog starts from that team in the
			// parent group dialog's working list.
			int sel_pos = getArguments().getInt(ARGS_POSITION);

			dlg.init(parent.getTeam(sel_pos));

			dlg.setOnBtnColorListener(new TeamDlgFragment.OnDlgBtnColor());

			dlg.setOnOkListener(new OnOk(sel_pos));

			dlg.setOnCancelClickListener(new TeamDlgFragment.OnCancelClickListener());

			dlg.setShowCancelCheckListener(new ShowCancelTeamDlgCheckListener());

			return dlg;
		}

		//////////////////////////////////////////////////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int sel_pos) {
			TeamForEditDlgFragment dialog = new TeamForEditDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, sel_pos);

			dialog.setArguments(bundle);

			dialog.show(fm, TeamForEditDlgFragment.class.getSimpleName());
		}

		///////////////////////////////////////////////////////////////////////////////////

		private class OnOk implements View.OnClickListener {

			private final int m_pos;

			private OnOk(int pos) {
				m_pos = pos;
			}

			@Override
			public void onClick(View v) {
				TeamDlg dlg = (TeamDlg) getDialog();
				if (dlg.isClicked()) {
					return;
				}

				GroupDlgFragment parent = (GroupDlgFragment) getParentFragment();
				// Replaces the team at the stored position with a new TeamContents built from the
				// dialog's values.
				parent.editTeam(
					m_pos, new TeamContents(dlg.getName(), dlg.getColor(), dlg.getNote()));

				dlg.dismiss();

				parent.closeChildDialog();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static class MenuForTeamDlgFragment extends DialogFragment {

		private static final String ARGS_POSITION = "POSITION";

		/**
		 * Fixed-index menu like the group menu. Delete appears only when the team has no stored
		 * Team or that Team has zero games for a default DispStage.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ConfActivity activity = (ConfActivity) getActivity();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle("メニュー");
			builder.setCancelable(true);

			ArrayList<String> menu_list = new ArrayList<>();

			menu_list.add("追加");

			final int sel_pos = getArguments().getInt(ARGS_POSITION);

			menu_list.add("編集");

			GroupDlgFragment parent
				= (GroupDlgFragment) getParentFragment();
			TeamContents tc = parent.getTeam(sel_pos);
			Team team_data = tc.getTeam(activity.m_lgu_data);
			if (team_data == null || team_data.getAllGameNum(new DispStage()) == 0) {
				menu_list.add("削除");
			}

			String[] menu_list_for_item = new String[menu_list.size()];
			menu_list_for_item = menu_list.toArray(menu_list_for_item);
			builder.setItems(menu_list_for_item, new OnMenuForTeamClick(sel_pos));

			builder.setNegativeButton(
				getString(R.string.BTN_CANCEL),
				new OnCancelClickListener());

			return builder.create();
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((GroupDlgFragment) getParentFragment()).closeChildDialog();

			super.onCancel(dialog);
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int position) {
			MenuForTeamDlgFragment dialog = new MenuForTeamDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, position);

			dialog.setArguments(bundle);

			dialog.show(fm, MenuForTeamDlgFragment.class.getSimpleName());
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnMenuForTeamClick implements DialogInterface.OnClickListener {

			private final int m_sel_pos;

			private OnMenuForTeamClick(int sel_pos) {
				m_sel_pos = sel_pos;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GroupDlgFragment parent
					= (GroupDlgFragment) getParentFragment();

				// Add and edit open in the parent group dialog's child manager. Delete removes the
				// team from the working list and closes the parent's child state directly.
				switch (which) {
					case 0:
						TeamForAddDlgFragment.show(parent.getChildFragmentManager());
						break;
					case 1:
						TeamForEditDlgFragment.show(parent.getChildFragmentManager(), m_sel_pos);
						break;
					case 2:
						parent.delTeam(m_sel_pos);
						parent.closeChildDialog();
						break;
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////

		private class OnCancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((GroupDlgFragment) getParentFragment()).closeChildDialog();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static class TeamColorDlgFragment extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog {

		private static final String ARGS_COLOR = "color";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			ColorPickerDlg dlg = new ColorPickerDlg(getActivity());

			// The starting color comes from the arguments, so the picker reopens at the same color
			// after recreation.
			int color = getArguments().getInt(ARGS_COLOR);

			dlg.init(color);

			dlg.setOnOkClickListener(new OnOkClickListener());

			dlg.setCancelCheckListener(new ShowCancelCheckForTeamColorDlgListener());

			return dlg;
		}

		@Override
		public void onCancel(@NonNull DialogInterface dialog) {
			((TeamDlgFragment) getParentFragment()).closeChildDialog();

			super.onCancel(dialog);
		}

		//////////////////////////////////////
		// インターフェース: CancelCheckDlgFragment.CloseCancelDialog
		//////////////////////////////////////

		@Override
		public void cancelCancelDialog() {
			((ColorPickerDlg) getDialog()).closeChildDialog();
		}

		@Override
		public void applyCancelDialog() {
			ColorPickerDlg dlg = (ColorPickerDlg) getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();
			((TeamDlgFragment) getParentFragment()).closeChildDialog();
		}

		//////////////////////////////////////

		public static void show(@NonNull FragmentManager fm, int color) {
			TeamColorDlgFragment dialog = new TeamColorDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_COLOR, color);

			dialog.setArguments(bundle);

			dialog.show(fm, TeamColorDlgFragment.class.getSimpleName());
		}

		//////////////////////////////////////////////////////////////////////////////////

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				ColorPickerDlg dlg = (ColorPickerDlg) getDialog();
				if (dlg.isButtonClicked()) {
					return;
				}

				// Passes the picked color to the parent team dialog, closes the picker, and
				// releases the parent's child state.
				TeamDlgFragment parent = (TeamDlgFragment) getParentFragment();

				parent.setColor(dlg.getColor());
				dlg.dismiss();

				parent.closeChildDialog();
			}
		}

		//////////////////////////////////////////////

		private class ShowCancelCheckForTeamColorDlgListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener {

			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
		}
	}
}
