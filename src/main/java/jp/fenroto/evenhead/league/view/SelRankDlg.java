/*
 * Shows a dialog where the user picks a group, a stage within that group and a ranking sort, and
 * returns the picks as a group id, a DispStage and a sort code. init must run first. It fills the
 * group and sort spinners and registers the group listener, whose first callback runs selectGroup
 * to build the stage list; each later group change rebuilds that list. The caller attaches the OK
 * and Cancel listeners and uses isClicked so that only one tap is acted on. Scroll position,
 * spinner picks, open spinner popups and both flags are saved to and restored from the
 * instance-state Bundle.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * ランキング表示条件選択ダイアログ
 */
class SelRankDlg extends Dialog {

	/**
	 * 現在選択しているグループ位置
	 */
	private int m_sel_group = -1;

	/**
	 * 対象のグループリスト
	 */
	private ArrayList<Group> m_group;

	/**
	 * 対象のステージリスト
	 */
	private ArrayList<DispStage> m_stage;

	/**
	 * 対象のソートリスト
	 */
	private ArrayList<Integer> m_sort;

	/**
	 * スクロールを担う処理
	 */
	private ScrollWhole m_run_scroll_whole = null;

	/**
	 * ボタンがクリックされたかフラグ
	 * ボタンが連続でクリックされるのを防ぐための処理
	 */
	private boolean m_is_clicked = false;


	/**
	 * スピナーの多重ダイアログを防ぐためのフラグ
	 */
	private boolean m_is_dlg_opening = false;

	// View ==========

	/** 全体 */
	private final ScrollView   m_sv_whole;
	/** グループコンボ */
	private final ExtendSpinner m_cmb_group;
	/** ステージコンボ */
	private final ExtendSpinner m_cmb_stage;
	/** ソートコンボ */
	private final ExtendSpinner   m_cmb_sort;
	/** OKボタン */
	private final Button       m_btn_ok;
	/** キャンセルボタン */
	private final Button       m_btn_cancel;

	// =========================================

	SelRankDlg (Context context) {
		super(context);
		setContentView(R.layout.sel_rank);
		setTitle("選択");

		// view
		m_sv_whole  = findViewById(R.id.sv_rank_whole);
		m_cmb_group = findViewById(R.id.cmb_rank_group);
		m_cmb_stage = findViewById(R.id.cmb_rank_stage);
		m_cmb_sort  = findViewById(R.id.cmb_rank_sort);
		m_btn_ok    = findViewById(R.id.btn_rank_ok);
		m_btn_cancel= findViewById(R.id.btn_rank_cancel);

		// イベント登録
		m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
		m_cmb_stage.setClickCheckListener(new SpinnerClickCheckListener());
		m_cmb_sort.setClickCheckListener(new SpinnerClickCheckListener());
	}

	@Override
	protected void onStop() {
		// スクロール処理が予約されていたらキャンセル
		if (m_run_scroll_whole != null) {
			// Drops a scroll still queued by onRestoreInstanceState so it cannot run after the
			// dialog has stopped.
			m_sv_whole.removeCallbacks(m_run_scroll_whole);
		}
		// スピナーのダイアログを閉じておく
		m_cmb_group.closeDialog();
		m_cmb_stage.closeDialog();
		m_cmb_sort.closeDialog();
		super.onStop();
	}

	/** ステートキー：全体スクロール位置 */
	private static final String
	  KEY_SCROLL_WHOLE = "scroll of whole";
	/** ステートキー：グループコンボ選択位置 */
	private static final String
	  KEY_SELECT_GROUP_POS = "select position of combo of group";
	/** ステートキー：ステージコンボ選択位置 */
	private static final String
	  KEY_SELECT_STAGE_POS = "select position of combo of stage";
	/** ステートキー：グループコンボポップアップ */
	private static final String
	  KEY_CMB_GROUP_POPUP = "popup of combo of group";
	/** ステートキー：ステージコンボーポップアップ */
	private static final String
	  KEY_CMB_STAGE_POPUP = "popup of combo of stage";
	/** ステートキー：ソートコンボーポップアップ */
	private static final String
	  KEY_CMB_SORT_POPUP = "popup of combo of sort";
	/** ステートキー：ボタンタップ済 */
	private static final String
	  KEY_IS_CLICKED = "is clicked";
	/** ステートキー：スピナーダイアログ表示中 */
	private static final String
	  KEY_IS_DLG_OPENING = "is dialog opening";

	@Override
	public Bundle onSaveInstanceState () {
		Bundle state = super.onSaveInstanceState();

		// スクロール位置
		if (m_run_scroll_whole != null) {
			// A restored scroll that has not run yet holds the target position, and the view's own
			// scrollY does not reflect it yet, so the pending target is saved instead.
			state.putInt(KEY_SCROLL_WHOLE, m_run_scroll_whole.getScrollY());
		} else {
			state.putInt(KEY_SCROLL_WHOLE, m_sv_whole.getScrollY());
		}

		// グループコンボ選択位置
		state.putInt(KEY_SELECT_GROUP_POS
		  , m_cmb_group.getSelectedItemPosition());

		// ステージコンボ選択位置
		state.putInt(KEY_SELECT_STAGE_POS
		  , m_cmb_stage.getSelectedItemPosition());

		// グループコンボポップアップ
		state.putBundle(KEY_CMB_GROUP_POPUP
		  , m_cmb_group.saveManagedDialogs());

		// ステージコンボーポップアップ
		state.putBundle(KEY_CMB_STAGE_POPUP
		  , m_cmb_stage.saveManagedDialogs());

		// ソートコンボポップアップ
		state.putBundle(KEY_CMB_SORT_POPUP
		  , m_cmb_sort.saveManagedDialogs());

		// ボタンタップ済
		state.putBoolean(KEY_IS_CLICKED, m_is_clicked);

		// スピナーダイアログ表示中
		state.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		return state;
	}

	@Override
	public void onRestoreInstanceState (Bundle state) {
		// The stage list itself is not saved. It is rebuilt from the saved group position, which
		// only matches if init was given the same groups in the same order, and the saved stage
		// position is selected in it.
		super.onRestoreInstanceState(state);

		// スクロール位置
		m_run_scroll_whole = new ScrollWhole(
		  state.getInt(KEY_SCROLL_WHOLE));
		// Posting runs the scroll later on the view's thread; until then onSaveInstanceState and
		// onStop reach it through m_run_scroll_whole. selectGroup reads m_group, so init must
		// already have run, and it replaces the stage adapter, so it has to come before the stage
		// selection. It also sets m_sel_group, so a later group callback for the same position
		// does not rebuild the list and lose that selection.
		m_sv_whole.post(m_run_scroll_whole);

		// グループコンボ選択位置
		selectGroup(state.getInt(KEY_SELECT_GROUP_POS));
		// ステージコンボ選択位置
		m_cmb_stage.setSelection(state.getInt(KEY_SELECT_STAGE_POS));

		// グループコンボポップアップ
		m_cmb_group.restoreManagedDialogs(
		  state.getBundle(KEY_CMB_GROUP_POPUP));

		// ステージコンボポップアップ
		m_cmb_stage.restoreManagedDialogs(
		  state.getBundle(KEY_CMB_STAGE_POPUP));

		// ソートコンボポップアップ
		m_cmb_sort.restoreManagedDialogs(
		  state.getBundle(KEY_CMB_SORT_POPUP));

		// ボタンタップ済
		m_is_clicked = state.getBoolean(KEY_IS_CLICKED);

		// スピナーダイアログ表示中
		m_is_dlg_opening = state.getBoolean(KEY_IS_DLG_OPENING);
	}

	/**
	 * OKボタンのイベントリスナを登録
	 * @param listener リスナ
	 */
	void setOnOkClickListener (View.OnClickListener listener) {
		m_btn_ok.setOnClickListener(listener);
	}

	/**
	 * キャンセルボタンのイベントリスナを登録
	 * @param listener リスナ
	 */
	void setOnCancelClickListener (View.OnClickListener listener) {
		m_btn_cancel.setOnClickListener(listener);
	}

	/**
	 * ステージを選択する
	 * @param group 選択するグループ位置
	 */
	private void selectGroup (int group) {
		// ステージリスト
		m_stage = new ArrayList<>();
		ArrayList<String> stage = new ArrayList<>();
		DispStage first = new DispStage();
		// Position 0 is always the default DispStage, so the list is never empty, even when max_vs
		// is 1. Stage strings and m_stage entries are added in pairs, so a spinner position
		// indexes m_stage directly in getStage.
		m_stage.add(first);
		stage.add(first.toString());
		int max_vs = m_group.get(group).getMaxVsNum();
		if (max_vs > 1) {
			// 2 戦以上のステージがある場合…
			// ステージは間隔の大きい順に並ぶようにする
			for (int gap = (max_vs / 2); gap > 0; --gap) {
				// Only gaps that divide max_vs evenly are offered, each with max_vs / gap entries.
				// For max_vs = 6 the gaps are 3, 2 and 1, giving 2 + 3 + 6 stages after the
				// default, 12 in all.
				if ((max_vs % gap) == 0) {
					for (int nth = 0; nth < (max_vs / gap); ++nth) {
						DispStage added = new DispStage(gap, nth);
						m_stage.add(added);
						stage.add(added.toString());
					}
				}
			}
		}

		// ステージコンボ
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
		  getContext()
		  , android.R.layout.simple_spinner_item
		  , stage);
		adapter.setDropDownViewResource(
		  android.R.layout.simple_spinner_dropdown_item);
		m_cmb_stage.setAdapter(adapter);
		// Recording the position lets OnCmbGroup skip a rebuild when the same group is reported
		// again, which would otherwise replace the adapter and reset the stage pick.
		m_sel_group = group;
	}

	/**
	 * 初期化
	 * @param data リーグデータ
	 */
	void init (LeagueData data) {
		// グループコンボ
		ArrayList<String> name = new ArrayList<>();
		// Only groups whose getMaxVsNum() is above 0 are listed, and m_group stays index-aligned
		// with the spinner names, which getGroupId and selectGroup rely on.
		m_group = new ArrayList<>();
		for (Group g : data.getGroup()) {
			if (g.getMaxVsNum() > 0) {
				m_group.add(g);
				name.add(g.getName());
			}
		}
		ArrayAdapter<String> group =
		  new ArrayAdapter<>(
		    getContext()
		    , android.R.layout.simple_spinner_item
		    , name);
		group.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_cmb_group.setAdapter(group);
		// グループコンボ選択時イベントリスナ登録
		m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());

		// ソートコンボ
		name = new ArrayList<>();
		m_sort = new ArrayList<>();
		// 総合の場合
		m_sort.add(0);
		name.add("総合");
		// 個別のソート
		for (int i = 0; i < SortFactory.getSortNum(); ++i) {
			Sort sort = SortFactory.create(i);
			if (!sort.isTargetRank()) {
				m_sort.add( i + 1 );
				name.add( sort.getName() );
			}
		}
		ArrayAdapter<String> sort =
		  new ArrayAdapter<>(
		    getContext()
		    , android.R.layout.simple_spinner_item
		    , name);
		sort.setDropDownViewResource(
		  android.R.layout.simple_spinner_dropdown_item);
		m_cmb_sort.setAdapter(sort);

		// ウィンドウサイズ調整
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
		  , ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An empty group spinner reports position -1, and the lookup then throws
	 * IndexOutOfBoundsException.
	 */
	int getGroupId () {
		return m_group.get(m_cmb_group.getSelectedItemPosition()).getId();
	}

	DispStage getStage () {
		return m_stage.get(m_cmb_stage.getSelectedItemPosition());
	}

	int getSort () {
		return m_sort.get(m_cmb_sort.getSelectedItemPosition());
	}

	/**
	 * Test-and-set: the first call returns false and sets the flag, and every later call returns
	 * true. The flag is also restored from saved state and is never cleared here.
	 */
	boolean isClicked () {
		if (m_is_clicked) {
			return true;
		} else {
			m_is_clicked = true;
			return false;
		}
	}

	// 内部クラス：スクロール処理
	private class ScrollWhole implements Runnable {
		private final int m_y;
		private ScrollWhole (int y) {
			m_y = y;
		}

		@Override
		public void run () {
			// Clearing the field marks the scroll as done, so later saves read the live scroll
			// position.
			m_run_scroll_whole = null;
			m_sv_whole.scrollTo(0, m_y);
		}

		private int getScrollY () { return m_y; }
	}

	/** クリックチェック：ダイアログ表示中 */
	private class SpinnerClickCheckListener
	  implements ExtendSpinner.ClickCheckListener {
		/**
		 * Each spinner gets its own instance, but all three share the single m_is_dlg_opening
		 * field, so a popup opened on any spinner counts as open for all of them.
		 */
		@Override
		public void openDialog () { m_is_dlg_opening = true; }
		@Override
		public boolean isDialogOpening () { return m_is_dlg_opening; }
		@Override
		public void closeDialog () { m_is_dlg_opening = false; }
	}

	/** リスナ用クラス：グループコンボ選択時 */
	private class OnCmbGroup implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected (AdapterView<?> parent,
		                            View view,
		                            int selected,
		                            long id) {
			// m_sel_group starts at -1, so the first callback after init always builds the stage
			// list; repeated reports of the current group are ignored.
			if (selected != m_sel_group) {
				selectGroup(selected);
			}
		}

		@Override
		public void onNothingSelected (AdapterView<?> parent) {}
	}
}
