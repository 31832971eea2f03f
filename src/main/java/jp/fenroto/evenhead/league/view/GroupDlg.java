/*
 * Dialog for entering a group's name and its list of teams. The caller fills it with init, wires
 * the button and list callbacks through the setters, and feeds team edits back through addTeam,
 * editTeam and delTeam. Those methods change the dialog's own team list, which the ListView
 * adapter shares, then refresh the adapter. The OK button is enabled only while the name is
 * non-empty and at least two teams exist. A modified flag makes cancel go through a confirmation
 * listener instead of closing, and the scroll position and the click, child-dialog and modified
 * flags are saved and restored across recreation.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.league.R;

/**
 * グループ入力ダイアログ
 * 
 */
class GroupDlg extends Dialog {

	/*
	 * 定数定義
	 */
	private static final String KEY_LV_TEAM_POSITION = "position of list view of team"; //!< セーブデータ用の位置のキー
	private static final String KEY_LV_TEAM_Y = "y of list view of team";	//!< セーブデータ用のｙ座標のキー
	private static final String KEY_IS_CLICKED = "is clicked";	//!< セーブデータ用の連続クリック抑止フラグのキー
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";	//!< セーブデータ用の子Dialogオープン抑止フラグのキー
	private static final String KEY_MODIFY = "whether the data has modify"; //!< セーブデータの更新有無フラグのキー

	/*
	 * ビュー コントロール
	 */
	private final EditText m_edit_name; //!< G名入力エディット
	private final ListView m_lv_team; //!< 対戦チームリスト
	private final Button m_btn_ok;	//!< OKボタン
	private final Button m_btn_cancel;	//!< Cancelボタン
	private int m_lv_team_position;	//!< 対戦チームリストの先頭表示中チームの位置
	private int m_lv_team_y;	//!< 対戦チームテーブルの先頭表示中チームの座標
	/**
	 * True once the name or the team list has changed since init; init sets it false for an
	 * existing group and true for a new one, and cancel reads it to decide whether to ask for
	 * confirmation.
	 */
	private boolean m_is_modify;

	/*
	 * 画面更新用のデータ
	 */
	private ArrayList<TeamContents> m_team;
	private boolean m_is_clicked = false; //!< ボタン連続クリック抑止用フラグ
	private boolean m_is_dlg_opening = false; //!< 子Dialogオープン抑止用フラグ
	/**
	 * Confirmation hook used by cancel; while it is null, cancel closes the dialog even when data
	 * was modified.
	 */
	private CancelCheckDlgFragment.ShowCancelCheckListener m_listener;

	/**
	 * コンストラクタ
	 * <p>
	 * @param		context		コンテキスト
	 */
	GroupDlg(final Context context) {
		super(context);
		setContentView(R.layout.group);
		setTitle("\u30b0\u30eb\u30fc\u30d7\u8a2d\u5b9a");

		m_lv_team_position = m_lv_team_y = 0;

		m_edit_name = (EditText)findViewById(R.id.edit_grp_name);
		m_lv_team = (ListView)findViewById(R.id.lv_grp_team);
		m_btn_ok = (Button)findViewById(R.id.btn_grp_ok);
		m_btn_cancel = (Button)findViewById(R.id.btn_grp_cancel);

		// Registered before init, so init's own setText also reaches the watcher; the watcher
		// reads m_team, which is why init creates the list before setting the text.
		m_edit_name.addTextChangedListener(new OnEditName());

		final Window window =getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * hookメソッド
	 *  <br>
	 *  --- 設定画面が編集中の時は確認Dialog を開き、cancel しない ---
	 */
	@Override
	public void cancel() {
		// A modified dialog with a listener shows the confirmation instead of closing; an
		// unmodified dialog, or one with no listener, falls through to the normal cancel.
		if(m_is_modify) {
			if(m_listener != null) {
				// While a confirmation is already open (including one restored after rotation),
				// repeated cancels are ignored; the flag is cleared again by closeChildDialog.
				if(m_is_dlg_opening) {
					return;
				}
				m_is_dlg_opening = true;
				m_listener.show();
				return;
			}
		}
		super.cancel();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 画面回転復帰対策
	 */
	@Override
	public Bundle onSaveInstanceState() {
		final Bundle outState = super.onSaveInstanceState();

		// Live scroll state is read only when the list has an adapter with rows and a laid-out
		// first child; otherwise the values restored earlier are saved again, so a list not yet
		// laid out after a restore keeps its old position.
		if(m_lv_team != null && m_lv_team.getAdapter() !=null &&
			!m_lv_team.getAdapter().isEmpty() && m_lv_team.getChildAt(0) != null) {
			outState.putInt(KEY_LV_TEAM_POSITION, m_lv_team.getFirstVisiblePosition());
			// Pixel top of the first visible row, negative when that row is partly scrolled off;
			// e.g. position 3 with top -12 is later restored by setSelectionFromTop(3, -12).
			outState.putInt(KEY_LV_TEAM_Y,m_lv_team.getChildAt(0).getTop());
		}
		else {
			outState.putInt(KEY_LV_TEAM_POSITION, m_lv_team_position);
			outState.putInt(KEY_LV_TEAM_Y, m_lv_team_y);
		}

		outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		outState.putBoolean(KEY_MODIFY, m_is_modify);

		return outState;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 画面回転復帰対策
	 */
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getInt yields 0 for a missing key, so a bundle without these entries scrolls to
		// the top.
		m_lv_team_position = savedInstanceState.getInt(KEY_LV_TEAM_POSITION);
		m_lv_team_y = savedInstanceState.getInt(KEY_LV_TEAM_Y);
		m_lv_team.setSelectionFromTop(m_lv_team_position, m_lv_team_y);

		m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
		m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
		m_is_modify = savedInstanceState.getBoolean(KEY_MODIFY);
	}

	/**
	 * 編集前の情報を設定
	 * <p>
	 * @param       g       変更前のグループ
	 */
	public void init(final GroupContents g) {
		// A fresh list on each init; the group's teams are added as clone() results rather than as
		// the group's own entries.
		m_team = new ArrayList<TeamContents>();

		if(g != null) {
			m_edit_name.setText(g.getName());
			for(final TeamContents t : g.getTeam()) {
				m_team.add(t.clone());
			}
			// Cleared after setText, because setText fires afterTextChanged, which sets the flag;
			// a new group is left marked as modified.
			m_is_modify = false;
		}
		else {
			m_edit_name.setText("");
			m_is_modify = true;
		}

		m_lv_team.setAdapter(new TeamListAdapter(getContext(), m_team));
		setOkButtonEnable();
	}

	/**
	 * 対戦チームリストのクリックリスナーを設定
	 * <p>
	 * @param		listener	 リスナー
	 */
	void setTeamListClickListener(final AdapterView.OnItemClickListener listener) {
		m_lv_team.setOnItemClickListener(listener);
	}

	/**
	 * OKボタンのクリックリスナーを設定
	 * <p>
	 * @param       listener    リスナー
	 */
	void setOnOkClickListener(final View.OnClickListener listener) {
		m_btn_ok.setOnClickListener(listener);
	}

	/**
	 * Cancelボタンのクリックリスナーを設定
	 * <p>
	 * @param       listener    リスナー
	 */
	void setOnCancelClickListener(final View.OnClickListener listener) {
		m_btn_cancel.setOnClickListener(listener);
	}

	void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
		m_listener = listener;
	}

	/**
	 * G名を取得
	 * <p>
	 * @return		G名
	 */
	public String getName() {
		return m_edit_name.getText().toString();
	}

	/**
	 * 対戦チーム一覧を取得
	 * <p>
	 * @return		対戦チーム一覧
	 */
	public ArrayList<TeamContents> getTeam() {
		return m_team;
	}

	/**
	 * 対戦チームを取得
	 * <p>
	 * @param		pos			位置
	 * @return		対戦チーム 
	 */
	TeamContents getTeam(final int pos) {
		return m_team.get(pos);
	}

	/**
	 * 対戦チームを追加
	 * <p>
	 * @param		data		チームデータ
	 */
	void addTeam(final TeamContents data) {
		m_team.add(data);
		((TeamListAdapter)m_lv_team.getAdapter()).notifyDataSetChanged();
		setOkButtonEnable();
		m_is_modify =true;
	}

	/**
	 * 対戦チームを編集
	 * <p>
	 * @param		pos			チームの位置
	 * @param		data		チームデータ
	 */
	void editTeam(final int pos, final TeamContents data) {
		final TeamContents g = m_team.get(pos);
		g.setName(data.getName());
		g.setColor(data.getColor());
		g.setNote(data.getNote());
		((TeamListAdapter)m_lv_team.getAdapter()).notifyDataSetChanged();
		m_is_modify = true;
	}

	/**
	 * OKボタンの有効/無効設定 G名の入力があり且つ2つ以上のチーム登録がある場合のみ有効にする
	 */
	private void setOkButtonEnable() {
		// Example: name "A" with one team leaves OK disabled; adding a second team enables it;
		// clearing the name disables it again.
		boolean name = !m_edit_name.getText().toString().isEmpty();

		boolean team = (m_team.size() < 2 ? false : true);

		m_btn_ok.setEnabled(name && team);
	}

	/**
	 * ボタン連続クリック抑止用のチェックを行う
	 * <p>
	 * @return      true=既にクリック済み / false=初クリック
	 */
	boolean isClicked() {
		// Test-and-set: the first call returns false and sets the flag; nothing in this class
		// clears it apart from a restore of saved state.
		if(m_is_clicked) return true;
		m_is_clicked = true;
		return false;
	}

	/**
	 * 子Dialogオープン抑止用のチェックを行う
	 * <p>
	 * @return      true=オープン中 / false=クローズ中
	 */
	boolean isDialogOpening() {
		// Test-and-set paired with closeChildDialog: a caller opens a child dialog only when this
		// returns false, and the flag stays set until closeChildDialog runs.
		if(m_is_dlg_opening) return true;
		m_is_dlg_opening = true;
		return false;
	}

	/**
	 * 子Dialogのクローズを通知
	 * <p>
	 */
	void closeChildDialog() {
		m_is_dlg_opening = false;
	}


	/**
	 * 対戦チームを削除
	 * <p>
	 * @param       pos         チームの位置
	 */
	void delTeam(final int pos) {
		// pos is a list index; the adapter is refreshed and the OK state rechecked because the
		// team count changed.
		m_team.remove(pos);
		((TeamListAdapter)m_lv_team.getAdapter()).notifyDataSetChanged();
		setOkButtonEnable();
		m_is_modify = true;
	}

	/*
	 * イベントクラス
	 */

	/*
	 * G名入力に対するイベント受信クラス
	 */
	private class OnEditName implements TextWatcher {

		@Override
		/**
		 * {@inheritDoc}
		 */
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// 未使用
		}
		@Override
		/**
		 * {@inheritDoc}
		 */
		public void beforeTextChanged(final CharSequence s, final int start, final int count,final int after) {
			// 未使用
		}
		@Override
		/**
		 * {@inheritDoc}
		 * OKボタンの有効/無効設定
		 */
		public void afterTextChanged(final Editable s) {
			// Runs on every edit, so even retyping the same name marks the dialog as modified.
			setOkButtonEnable();
			m_is_modify = true;
		}
	}
}
