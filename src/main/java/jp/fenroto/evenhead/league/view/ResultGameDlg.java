/*
 * A dialog for entering one game's result. It has score fields for the home and away teams, a
 * result spinner and a note field. init() loads a Game into the fields. Each score edit calls
 * updateScore(), which rebuilds the spinner's choices and the parallel m_result_list. Any edit
 * sets m_is_modify, so cancel() shows the confirm listener instead of closing when one is set. The
 * caller wires the OK and cancel buttons and reads the getters. The saved state carries the
 * pending scroll position, the spinner's popup state and the three flags.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/**
 * 結果入力ダイアログ
 *
 */
class ResultGameDlg extends Dialog {
	/** 全体のスクロール */
	private static final String KEY_WHOLE_SCROLL = "scroll of whole";
	/** ポップアップの状態で使用する文字列 */
	private static final String KEY_CMB_RESULT_POPUP = "popup of combo of result";
	/** クリックの状態文字列 */
	private static final String KEY_IS_CLICKED = "is clicked";
	/** ダイアログのオープンの状態文字列 */
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";
	/** データが修正されたかの状態文字列 */
	private static final String KEY_MODIFY = "whether the data has modify";

	/** 全体のスクロール */
	private final ScrollView m_sv_whole;
	/** ホームチーム名称 */
	private final TextView m_txt_home_team;
	/** ホームチーム得点 */
	private final EditText m_edit_home_score;
	/** アウェイチーム名称 */
	private final TextView m_txt_away_team;
	/** アウェイチーム得点 */
	private final EditText m_edit_away_score;
	/** 結果のコンボボックス */
	private final ExtendSpinner m_cmb_result;
	/** 結果コンボボックスの選択肢（状態） */
	private final ArrayList<Result> m_result_list = new ArrayList<>();
	/** 備考 */
	private final EditText m_edit_note;
	/** OKボタン */
	private final Button m_btn_ok;
	/** キャンセルボタン */
	private final Button m_btn_cancel;

	/** 設定情報 */
	private Conf m_conf;
	/** 初期状態の結果 */
	private Result m_result;
	/** データが修正されたか？ */
	private boolean m_is_modify;

	/**
	 * キャンセル確認ダイアログ表示リスナ（リスナが設定されている場合のみチェック実施）<br>
	 * 設定されていない場合は、本ダイアログを閉じる
	 */
	private CancelCheckDlgFragment.ShowCancelCheckListener m_show_listener = null;
	/** クリックがされたかどうか */
	private boolean m_is_clicked = false;
	/** ダイアログを開いたかどうか */
	private boolean m_is_dlg_opening = false;

	/** スクロール表示部分を復元するためのクラス */
	private ScrollWhole m_run_scroll_whole = null;

	/**
	 * コンストラクタ
	 * @param context アクティビティ
	 */
	ResultGameDlg(Context context) {
		super(context);

		// ビューの設定
		setContentView(R.layout.result_game);
		// The dialog title is a fixed string and does not depend on the game.
		setTitle("結果入力");

		// 各Viewの設定
		m_sv_whole = findViewById(R.id.sv_rg_whole);
		m_txt_home_team = findViewById(R.id.txt_rg_home_team);
		m_edit_home_score = findViewById(R.id.edit_rg_home_score);
		m_txt_away_team = findViewById(R.id.txt_rg_away_team);
		m_edit_away_score = findViewById(R.id.edit_rg_away_score);
		m_cmb_result = findViewById(R.id.cmb_rg_result);
		m_edit_note = findViewById(R.id.edit_rg_note);
		m_btn_ok = findViewById(R.id.btn_rg_ok);
		m_btn_cancel = findViewById(R.id.btn_rg_cancel);

		// 結果テキスト欄（ホーム、アウェイ）にチェンジリスナを登録
		m_edit_home_score.addTextChangedListener(new OnEditHomeScore());
		// The watchers are registered before init(), so the setText calls there already fire them,
		// rebuild the choices and set m_is_modify.
		m_edit_away_score.addTextChangedListener(new OnEditAwayScore());

		// 結果コンボボックスにリスナーを登録
		m_cmb_result.setOnItemSelectedListener(new OnCmbResult());
		// コンボボックスにクリックダイアログ確認リスナ登録
		m_cmb_result.setClickCheckListener(new CmbResultClickCheckListener());

		// 備考テキスト欄にチェンジリスナ登録
		m_edit_note.addTextChangedListener(new OnEditNote());

		// ダイアログの表示サイズ設定
		Window window = getWindow();
		// Sets full width and content height on the window after the content view is set.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * ダイアログ閉じる際の処理
	 */
	@Override
	public void cancel() {
		// 更新がされていれば、キャンセルダイアログを表示する
		if (m_is_modify && (m_show_listener != null)) {
			// ダイアログの暴発対策
			if (m_is_dlg_opening) {
				// While a child dialog is already open, repeated cancel calls (such as quick back
				// presses) are ignored, so the confirm dialog is not shown twice.
				return;
			}
			// Set before show(); it is cleared again only through closeChildDialog() or the
			// spinner listener's closeDialog().
			m_is_dlg_opening = true;
			m_show_listener.show();
		} else {
			// Without edits, or with no listener set, the dialog closes as a normal cancel.
			super.cancel();
		}
	}

	/**
	 * Dialogの状態保存
	 * @return 保存した内容
	 */
	@Override
	public Bundle onSaveInstanceState() {
		// Starts from the Dialog's own saved bundle, so the standard view state is kept alongside
		// these keys.
		Bundle bundle = super.onSaveInstanceState();

		// スクロール位置の復元が未実行の場合は、復元予定の値を設定する
		if (m_run_scroll_whole != null) {
			// If the posted ScrollWhole has not run yet, the ScrollView still sits at its
			// unrestored position, so the pending value is saved instead.
			bundle.putInt(KEY_WHOLE_SCROLL, m_run_scroll_whole.getScrollY());
		} else {
			// スクロールの値を保存する
			bundle.putInt(KEY_WHOLE_SCROLL, m_sv_whole.getScrollY());
		}
		// The spinner's popup state is saved here and read back with requireNonNull in
		// onRestoreInstanceState(), which relies on this key always being written.
		bundle.putBundle(KEY_CMB_RESULT_POPUP, m_cmb_result.saveManagedDialogs());

		// Only the flags are saved; the spinner's choices are rebuilt from the score text that the
		// base Dialog state restores.
		bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		bundle.putBoolean(KEY_MODIFY, m_is_modify);

		return bundle;
	}

	/**
	 * Dialogの状態復元
	 * @param savedInstanceState 保存内容
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// スクロールの位置を復元する
		m_run_scroll_whole = new ScrollWhole(savedInstanceState.getInt(KEY_WHOLE_SCROLL));
		// Posted so the scroll runs after layout. The field is kept until run() clears it, which
		// lets save and stop see that a restore is still pending.
		m_sv_whole.post(m_run_scroll_whole);

		// ポップアップの状態を復元する
		m_cmb_result.restoreManagedDialogs(Objects.requireNonNull(savedInstanceState.getBundle(KEY_CMB_RESULT_POPUP)));

		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		// Restored after super, so the flag reflects the earlier edits rather than the watcher
		// calls fired while the text was restored.
		m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY);
	}

	/**
	 * ダイアログ停止時の処理
	 */
	@Override
	public void onStop() {
		// コンボ表示を解除する
		m_cmb_result.closeDialog();

		// スクロール位置復元中なら解除する
		if (m_run_scroll_whole != null) {
			// Removes a posted scroll that has not run yet, so it does not act on a stopped
			// dialog.
			m_sv_whole.removeCallbacks(m_run_scroll_whole);
		}

		// 親のonStop()を呼ぶ
		super.onStop();
	}

	/**
	 * データの初期化
	 * @param lgu_data 対象リーグデータ
	 * @param game ゲーム
	 */
	public void init(LeagueData lgu_data, Game game) {
		// 設定情報の取得
		m_conf = lgu_data.getConf();

		// チーム名
		m_txt_home_team.setText(lgu_data.getTeam(game.getHomeTeam()).getName());
		m_txt_away_team.setText(lgu_data.getTeam(game.getAwayTeam()).getName());
		// 得点
		m_result = game.getResult();
		// Games that have not been played or were stopped carry no score. Clearing both fields
		// leads updateScore() to offer only the before-game and stopped choices.
		if ((m_result == Result.RESULT_INV) || (m_result == Result.RESULT_STOP)) {
			m_edit_home_score.setText("");
			m_edit_away_score.setText("");
		} else {
			// Filling the scores rebuilds the choices from them, so m_result_list holds m_result
			// before the selection by indexOf that follows.
			m_edit_home_score.setText(String.valueOf(game.getHomeScore()));
			m_edit_away_score.setText(String.valueOf(game.getAwayScore()));
		}

		// 結果
		m_cmb_result.setSelection(m_result_list.indexOf(m_result));

		// 備考
		m_edit_note.setText(game.getNote());

		// Reset last because every setText above has already set the flag through the watchers.
		m_is_modify = false;
	}

	/**
	 * 得点から、結果の選択肢を更新する
	 */
	private void updateScore() {
		// リストの初期化
		ArrayList<String> txt_res_list = new ArrayList<>();
		// m_result_list runs in parallel with txt_res_list: spinner position i maps to
		// m_result_list.get(i), which getResult() and OnCmbResult rely on.
		m_result_list.clear();

		// テキストから情報を取得する
		String home_score = m_edit_home_score.getText().toString();
		// Both fields are parsed with Integer.valueOf when non-empty, so they are expected to hold
		// integer text.
		String away_score = m_edit_away_score.getText().toString();

		// 得点が共にある場合は試合後
		if (!home_score.isEmpty() && !away_score.isEmpty()) {
			// 得点が同じ場合
			if (Integer.valueOf(home_score).equals(Integer.valueOf(away_score))) {
				// 追加リスト（引き分け、又は、抽選）
				// 抽選表記の場合
				if (m_conf.isExistLot()) {
					// Equal scores with lots enabled give two choices, home winner first and then
					// away. For example, 2-2 yields [home by lot, away by lot] and no draw.
					String result_text = "抽選（" + m_conf.getHomeName() + "勝ち）";
					txt_res_list.add(result_text);
					m_result_list.add(Result.RESULT_HOME);
					result_text = "抽選（" + m_conf.getAwayName() + "勝ち）";
					txt_res_list.add(result_text);
					m_result_list.add(Result.RESULT_AWAY);
				} else {
					// Equal scores without lots give the single draw choice.
					txt_res_list.add("引き分け");
					m_result_list.add(Result.RESULT_DRAW);
				}
			} else {
				// 得点が異なる場合
				txt_res_list.add("通常");
				// Different scores always offer regular time. Extra time is added only when
				// enabled, so 3-1 with extra time gives [regular, extra time].
				m_result_list.add(Result.RESULT_REG);
				if (m_conf.isExistExt()) {
					txt_res_list.add("延長");
					m_result_list.add(Result.RESULT_EXT);
				}
			}
		} else {
			// どちらかの得点がない場合は、試合前か中止
			txt_res_list.add("試合前");
			// If either field is empty, the game counts as not yet played or stopped, in that
			// order.
			m_result_list.add(Result.RESULT_INV);
			txt_res_list.add("中止");
			m_result_list.add(Result.RESULT_STOP);
		}

		// 最新の選択肢を結果コンボボックスに設定する
		ArrayAdapter<String> res_adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, txt_res_list);
		res_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter replaces the spinner's list on every score edit.
		m_cmb_result.setAdapter(res_adapter);
	}

	/**
	 * キャンセル時のリスナを設定する
	 * @param listener キャンセルダイアログ表示リスナ
	 */
	void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
		// May stay null; then cancel() closes the dialog even after edits.
		m_show_listener = listener;
	}

	/**
	 * OKボタン押下時のリスナを設定する
	 * @param listener OKボタン押下時のリスナ
	 */
	void setOnOkClickListener(View.OnClickListener listener) {
		m_btn_ok.setOnClickListener(listener);
	}

	/**
	 * キャンセルボタン押下時のリスナを設定する
	 * @param listener キャンセルボタン押下時のリスナ
	 */
	void setOnCancelClickListener(View.OnClickListener listener) {
		m_btn_cancel.setOnClickListener(listener);
	}

	/**
	 * 結果を取得する
	 * @return 結果（状態）
	 */
	Result getResult() {
		// Relies on the spinner list and m_result_list being built in the same order by
		// updateScore().
		int index = m_cmb_result.getSelectedItemPosition();
		return m_result_list.get(index);
	}

	/**
	 * ホームチームの得点を取得する
	 * @return ホームチームの得点
	 */
	int getHomeScore() {
		String text = m_edit_home_score.getText().toString();
		// An empty field reads as 0, as for a game shown before play or a stopped one.
		if (text.isEmpty()) {
			return 0;
		}
		return  Integer.parseInt(text);
	}

	/**
	 * アウェイチームの得点を取得する
	 * @return アウェイチームの得点
	 */
	int getAwayScore() {
		String text = m_edit_away_score.getText().toString();
		if (text.isEmpty()) {
			return 0;
		}
		return  Integer.parseInt(text);
	}

	/**
	 * 備考を取得する
	 * @return 備考
	 */
	String getNote() {
		// Returns the note as typed, possibly empty.
		return m_edit_note.getText().toString();
	}

	/**
	 * クリックされたか
	 * @return クリックされている：true / クリックされていない：false
	 */
	boolean isClicked() {
		// クリックしているか
		if (m_is_clicked) {
			// One-shot guard: the first call returns false and sets the flag, and every later call
			// returns true. The flag is only cleared by restoring a saved false.
			return true;
		} else {
			m_is_clicked = true;
			return false;
		}
	}

	/**
	 * 各種ダイアログを閉じる場合に呼び出す
	 */
	void closeChildDialog() {
		// Clears the guard set by cancel(), so a later cancel can show the confirm dialog again.
		m_is_dlg_opening = false;
	}

	/**
	 * スクロールの値を復元する
	 */
	private class ScrollWhole implements Runnable {
		/** スクロール位置 */
		private final int m_y;

		/**
		 * コンストラクタ
		 * @param y_value スクロール位置のY座標
		 */
		private ScrollWhole(int y_value) {
			m_y = y_value;
		}

		/**
		 * 実行メソッド
		 */
		@Override
		public void run() {
			// スクロール位置の処理中を解除する
			m_run_scroll_whole = null;

			// スクロールを復元する
			m_sv_whole.scrollTo(0, m_y);
		}

		/**
		 * スクロール値を取得する
		 * @return スクロール値（前回の値が再現される）
		 */
		private int getScrollY() {
			// Lets onSaveInstanceState() keep the value still waiting to be applied.
			return m_y;
		}
	}

	/**
	 * ホームチームの結果得点テキストのチェンジリスナクラス
	 */
	private class OnEditHomeScore implements TextWatcher {
		/**
		 * 入力後の処理
		 * @param str 入力内容
		 */
		@Override
		public void afterTextChanged(Editable str) {
			// Any home edit marks the dialog changed and rebuilds the choices. The away field is
			// then enabled only while the home field has text.
			m_is_modify = true;

			// 結果の内容を更新する
			updateScore();

			// アウェイチームの入力を有効化するかどうかを設定する
			String text = str.toString();
			// テキストを入力している場合、アウェイチームを入力可能にする
			m_edit_away_score.setEnabled(!text.isEmpty());
		}

		/**
		 * 入力前の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param count 変更される文字数
		 * @param after 変更後の文字数
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * 入力中の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param before 入力前の文字数
		 * @param count 入力の文字数
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	/**
	 * アウェイチームの結果得点テキストのチェンジリスナクラス
	 */
	private class OnEditAwayScore implements TextWatcher {
		/**
		 * 入力後の処理
		 * @param str 入力内容
		 */
		@Override
		public void afterTextChanged(Editable str) {
			// Same as the home watcher, but it does not change whether any field is enabled.
			m_is_modify = true;

			// 結果の内容を更新する
			updateScore();
		}

		/**
		 * 入力前の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param count 変更される文字数
		 * @param after 変更後の文字数
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		/**
		 * 入力中の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param before 入力前の文字数
		 * @param count 入力の文字数
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	/**
	 * 結果コンボボックスのリスナークラス
	 */
	private class OnCmbResult implements AdapterView.OnItemSelectedListener {
		/**
		 * 選択時処理
		 * @param parent 対象Spinner
		 * @param view 対象Spinnerの上で選択されたView
		 * @param position 選択位置
		 * @param id 選択位置のID
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 選択肢が異なっている場合のみ、更新フラグを立てる
			if (m_result != m_result_list.get(position)) {
				// Choosing the result the game already had does not count as a change. Any other
				// choice does.
				m_is_modify = true;
			}
		}

		/**
		 * 選択肢がない場合の処理
		 * @param parent 対象Spinner
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 結果コンボボックスのダイアログの開閉状態を管理するクラス
	 */
	private class CmbResultClickCheckListener implements ExtendSpinner.ClickCheckListener {
		/**
		 * ダイアログを開いたことを通知する
		 */
		@Override
		public void openDialog() {
			// The spinner's popup shares m_is_dlg_opening with cancel(), so the cancel confirm and
			// the popup cannot both be opened by the same guard.
			m_is_dlg_opening = true;
		}

		/**
		 * ダイアログを開いたかどうか確認する
		 *
		 * @return ダイアログを開いていればtrue、開いていなければfalse
		 */
		@Override
		public boolean isDialogOpening() {
			// The spinner asks this before opening, and the answer uses the same flag cancel()
			// checks.
			return m_is_dlg_opening;
		}

		/**
		 * ダイアログを閉じたことを通知する
		 */
		@Override
		public void closeDialog() {
			m_is_dlg_opening = false;
		}
	}

	/**
	 * 備考テキストのチェンジリスナクラス
	 */
	private class OnEditNote implements TextWatcher {
		/**
		 * 入力後の処理
		 * @param s 入力内容
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Any note edit counts as a change, even one that restores the original text.
			m_is_modify = true;
		}

		/**
		 * 入力前の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param count 変更される文字数
		 * @param after 変更後の文字数
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		/**
		 * 入力中の処理
		 * @param s 入力内容
		 * @param start 開始点
		 * @param before 入力前の文字数
		 * @param count 入力の文字数
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
}
