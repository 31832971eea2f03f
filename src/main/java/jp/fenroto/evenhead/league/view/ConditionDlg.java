/*
 * Dialog for editing a probability condition: draw odds, home advantage, whether results and
 * head-to-head games are considered, and a trial count. init binds the widgets, fills the three
 * spinners and loads either the given Condition or defaults; a shared text watcher enables OK only
 * for usable numbers, and getCondition maps the widgets back into a new Condition. Saved state
 * carries the scroll position, each spinner's popup state, the click guard and the popup-open
 * flag. The caller attaches OK and Cancel handlers through the setters and can use isClicked to
 * reject a second click.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.common.ExtendNumEditText;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;

public class ConditionDlg extends Dialog {
	/**
	 * Bundle keys for the scroll offset, the click guard, each spinner's popup state and the
	 * popup-open flag.
	 */
	private static final String KEY_SCROLL_WHOLE = "scroll of whole";
	private static final String KEY_IS_CLICKED = "is clicked";
	private static final String KEY_CMB_HOME_ADVANTAGE_POPUP = "popup of combo of home advantage";
	private static final String KEY_CMB_RESULT_CONSIDERATION_POPUP = "popup of combo of result consideration";
	private static final String KEY_CMB_VERSUS_CONSIDERATION_POPUP = "popup of combo of versus consideration";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";

	/**
	 * Posted Runnable that applies a restored vertical scroll after layout; run nulls
	 * m_run_scroll_whole so that later saves read the live offset.
	 */
	private class ScrollWhole implements Runnable {
		private final int m_y;

		private ScrollWhole(int y) {
			m_y = y;
		}

		@Override
		public void run() {
			m_run_scroll_whole = null;
			m_sv_whole.scrollTo(0, m_y);			// 初期オフセットを設定
		}
	}

	/*
	 * ドロップダウンが開いているかどうかを保持するクリックチェック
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

	private ExtendNumEditText m_edit_draw;
	private ExtendSpinner m_cmb_home_advantage;
	private ExtendSpinner m_cmb_result_consideration;
	private ExtendSpinner m_cmb_versus_consideration;
	private ExtendNumEditText m_edit_trial_num;
	private Button m_btn_ok;
	private Button m_btn_cancel;
	// リスナの意に沿わない二重処理を防ぐためのフラグ
	private boolean m_is_clicked = false;
	private ScrollView m_sv_whole;
	/**
	 * Non-null only between posting a ScrollWhole and its run.
	 */
	private ScrollWhole m_run_scroll_whole = null;
	private boolean m_is_dlg_opening = false;

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		if (m_run_scroll_whole != null) {
			// スクロールが実施されて居ない場合は、セットした値で保存する
			state.putInt(KEY_SCROLL_WHOLE, m_run_scroll_whole.m_y);
		} else {
			// ユーザーやその他の操作によってスクロールされた場合は、現時点のスクロール位置が値となる
			state.putInt(KEY_SCROLL_WHOLE, m_sv_whole.getScrollY());
		}
		// Each spinner's popup state goes under its own key so that restore can return it to the
		// matching spinner.
		state.putBundle(KEY_CMB_HOME_ADVANTAGE_POPUP, m_cmb_home_advantage.saveManagedDialogs());
		state.putBundle(KEY_CMB_RESULT_CONSIDERATION_POPUP, m_cmb_result_consideration.saveManagedDialogs());
		state.putBundle(KEY_CMB_VERSUS_CONSIDERATION_POPUP, m_cmb_versus_consideration.saveManagedDialogs());
		state.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		state.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// スクロール位置を復元する
		m_run_scroll_whole = new ScrollWhole(savedInstanceState.getInt(KEY_SCROLL_WHOLE));
		m_sv_whole.post(m_run_scroll_whole);
		// スピナーのドロップダウンメニューの状態を復元する
		m_cmb_home_advantage.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_HOME_ADVANTAGE_POPUP));
		m_cmb_result_consideration.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_RESULT_CONSIDERATION_POPUP));
		m_cmb_versus_consideration.restoreManagedDialogs(savedInstanceState.getBundle(KEY_CMB_VERSUS_CONSIDERATION_POPUP));
		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
	}

	@Override
	protected void onStop() {
		// A scroll still pending is removed before stopping, and every spinner popup is closed
		// before super.onStop.
		if (m_run_scroll_whole != null) {
			m_sv_whole.removeCallbacks(m_run_scroll_whole);
		}
		m_cmb_home_advantage.closeDialog();
		m_cmb_result_consideration.closeDialog();
		m_cmb_versus_consideration.closeDialog();
		super.onStop();
	}

	public ConditionDlg(Context context, Condition cond) {
		super(context);
		// The layout must be set before init, because init looks up every widget by id.
		setContentView(R.layout.condition);
		setTitle("確率条件");
		init(cond);
	}

	private void init(Condition cond) {
		m_sv_whole = (ScrollView)findViewById(R.id.sv_cond_whole);
		m_edit_draw = (ExtendNumEditText)findViewById(R.id.edit_cond_draw);
		m_cmb_home_advantage = (ExtendSpinner)findViewById(R.id.cmb_cond_home_advantage);
		m_cmb_result_consideration = (ExtendSpinner)findViewById(R.id.cmb_cond_result_consideration);
		m_cmb_versus_consideration = (ExtendSpinner)findViewById(R.id.cmb_cond_versus_consideration);
		m_edit_trial_num = (ExtendNumEditText)findViewById(R.id.edit_cond_trial_num);
		m_btn_ok = (Button)findViewById(R.id.btn_cond_ok);
		m_btn_cancel = (Button)findViewById(R.id.btn_cond_cancel);
		// Both fields share the same check, so editing either one re-evaluates both.
		m_edit_draw.addTextChangedListener(new OnEditNumber());
		m_edit_trial_num.addTextChangedListener(new OnEditNumber());

		// ホームアドバンテージコンボボックスの生成
		List<String> type_list = new ArrayList<String>();
		// Positions 0, 1 and 2 stand for 50, 60 and 70 percent; getCondition maps them back with
		// position × 10 + 50.
		type_list.add("なし（５０％）");
		type_list.add("小（６０％）");
		type_list.add("大（７０％）");
		// アダプタを生成
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, type_list);
		// プルダウンのレイアウトを設定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプタを設定
		m_cmb_home_advantage.setAdapter(adapter);
		// クリックチェックリスナーを取得しチェックリスナーとして設定
		m_cmb_home_advantage.setClickCheckListener(new SpinnerClickCheckListener());

		// 星取考慮コンボボックスの生成
		type_list = new ArrayList<String>();
		// Position 1 means the option is on, both here and in the versus spinner below.
		type_list.add("しない");
		type_list.add("する");
		// アダプタを生成
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, type_list);
		// プルダウンのレイアウトを設定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプタを設定
		m_cmb_result_consideration.setAdapter(adapter);
		// クリックチェックリスナーを取得しチェックリスナーとして設定
		m_cmb_result_consideration.setClickCheckListener(new SpinnerClickCheckListener());

		// 直接対決考慮コンボボックスの生成
		type_list = new ArrayList<String>();
		type_list.add("しない");
		type_list.add("する");
		// アダプタを生成
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, type_list);
		// プルダウンのレイアウトを設定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプタを設定
		m_cmb_versus_consideration.setAdapter(adapter);
		// クリックチェックリスナーを取得しチェックリスナーとして設定
		m_cmb_versus_consideration.setClickCheckListener(new SpinnerClickCheckListener());

		// Without a condition, draw odds default to 5 and trials to 10000, and the spinners keep
		// their initial selection.
		if (cond == null) {
			m_edit_draw.setText(String.valueOf(5));
			m_edit_trial_num.setText(String.valueOf(10000));
		} else {
			m_edit_draw.setText(String.valueOf(cond.getDrawOdds()));
			// Inverse of the mapping in getCondition: 70 gives (70 - 50) / 10 = 2, the third
			// entry.
			int home_advantage = (cond.getHomeAdvantage() - 50) / 10;
			m_cmb_home_advantage.setSelection(home_advantage);
			int result_consider = cond.isResultConsideration() ? 1 : 0;
			m_cmb_result_consideration.setSelection(result_consider);
			int versus_consider = cond.isVersusConsideration() ? 1 : 0;
			m_cmb_versus_consideration.setSelection(versus_consider);
			m_edit_trial_num.setText(String.valueOf(cond.getTrialNum()));
		}

		Window win = getWindow();
		// The window spans the full width but only as tall as its content.
		win.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/*
	 * OK（適用）ボタンが押下された時のリスナーをセットするメソッド。
	 */
	/* package */ void setOnOkClickListener(View.OnClickListener listener) {
		// リスナーをセット
		m_btn_ok.setOnClickListener(listener);
	}

	/**
	 * ｷｬﾝｾﾙボタンクリック時のリスナーを設定するメソッド
	 * @param listener ｷｬﾝｾﾙボタンクリック時のリスナー
	 */
	/* package */ void setOnCancelClickListener(View.OnClickListener listener) {
		m_btn_cancel.setOnClickListener(listener);
	}

	/**
	 * クリックのチェックメソッド。同メソッドが呼ばれることでクリックチェックフラグを立てる
	 * @return true（同時クリックフラグが立っている）。false（同時クリックではない）
	 */
	/* package */ boolean isClicked() {
		// The first call sets the flag and returns false; every later call returns true, and only
		// restoring a saved state can set the flag back to false.
		if (m_is_clicked) {
			return true;
		} else {
			m_is_clicked = true;
			return false;
		}
	}

	/*
	 * 引き分け確率と試行回数が入力され、試行回数が0でない時だけOKボタンを有効にする
	 */
	private class OnEditNumber implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Commas are stripped before the check, so "10,000" counts as 10000; the && chain
			// returns before parseInt when the trial text is empty.
			String trial = m_edit_trial_num.getText().toString().replace(",", "");
			m_btn_ok.setEnabled(m_edit_draw.length() > 0 && !trial.isEmpty() && Integer.parseInt(trial) != 0);
		}
	}

	/**
	 * 確率条件の取得処理
	 * @return 確率条件オブジェクト
	 */
	/* package */ Condition getCondition() {
		// A new Condition is built from the current widget values each time it is called.
		Condition cond = new Condition();
		// OK stays disabled while a field is empty, so both texts are numbers here.
		cond.setDrawOdds(Integer.parseInt(m_edit_draw.getText().toString()));
		// Position 1 gives 1 × 10 + 50 = 60.
		cond.setHomeAdvantage(m_cmb_home_advantage.getSelectedItemPosition() * 10 + 50);
		cond.setResultConsideration(m_cmb_result_consideration.getSelectedItemPosition() == 1);
		cond.setVersusConsideration(m_cmb_versus_consideration.getSelectedItemPosition() == 1);
		// カンマを除去しておく
		String str = m_edit_trial_num.getText().toString().replace(",", "");
		// e.g. "1,000" becomes "1000" and then 1000.
		cond.setTrialNum(Integer.parseInt(str));
		return cond;
	}
}
