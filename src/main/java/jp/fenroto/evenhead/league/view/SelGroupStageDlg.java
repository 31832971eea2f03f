/*
 * Dialog for choosing a group and a display stage. init must run first: it fills the group spinner
 * with groups that have games and installs the group listener. Each new group choice, or a
 * restore, rebuilds the stage spinner through selectGroup. getGroupId and getStage map the spinner
 * positions back to the m_group and m_stage lists. Spinner selections, the open state of their
 * popups and the clicked flag are carried through the saved bundle.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;

/***************************************************************************
 *  グループ選択ダイアログ
 ***************************************************************************/
class SelGroupStageDlg extends Dialog
{
	/**
	 * Bundle keys; each must differ from the others so the six saved values do not overwrite one
	 * another.
	 */
	private static final String KEY_CMB_GROUP_POPUP = "popup of combo of group";
	private static final String KEY_CMB_STAGE_POPUP = "popup of combo of stage";
	private static final String KEY_SELECT_GROUP_POS = "select position of combo of group";
	private static final String KEY_SELECT_STAGE_POS = "select position of combo of stage";
	private static final String KEY_IS_CLICKED = "is clicked";
	private static final String KEY_IS_DLG_OPENING = "is dialog opening";

	private final ExtendSpinner m_cmb_group;
	private final ExtendSpinner m_cmb_stage;
	private final Button m_btn_ok;
	private final Button m_btn_cancel;
	/**
	 * Index i matches position i of the group spinner.
	 */
	private ArrayList<Group> m_group;
	/**
	 * Index i matches position i of the stage spinner; rebuilt on every group change.
	 */
	private ArrayList<DispStage> m_stage;
	/**
	 * Group whose stages are loaded; -1 until the first selectGroup, so the first selection always
	 * builds the stage list.
	 */
	private int m_sel_group = -1;
	private boolean m_is_clicked = false;
	/**
	 * Shared by both spinners' listeners, so one flag covers either popup.
	 */
	private boolean m_is_dlg_opening = false;

	SelGroupStageDlg(Context context)
	{
		super(context);
		setContentView(R.layout.sel_group_stage);
		setTitle("選択");
		m_cmb_group = (ExtendSpinner)findViewById(R.id.cmb_gs_group);
		m_cmb_stage = (ExtendSpinner)findViewById(R.id.cmb_gs_stage);
		m_btn_ok = (Button)findViewById(R.id.btn_gs_ok);
		m_btn_cancel = (Button)findViewById(R.id.btn_gs_cancel);
		m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
		m_cmb_stage.setClickCheckListener(new SpinnerClickCheckListener());
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();
		// Positions are reapplied in onRestoreInstanceState, group first because it rebuilds the
		// stage list.
		bundle.putInt(KEY_SELECT_GROUP_POS, m_cmb_group.getSelectedItemPosition());
		bundle.putInt(KEY_SELECT_STAGE_POS, m_cmb_stage.getSelectedItemPosition());
		bundle.putBundle(KEY_CMB_GROUP_POPUP,
				m_cmb_group.saveManagedDialogs());
		bundle.putBundle(KEY_CMB_STAGE_POPUP,
				m_cmb_stage.saveManagedDialogs());
		bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
		bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Rebuilds the stage list for the saved group and selects the saved stage in it. init must
		// have run first so that m_group covers this position. A missing key gives 0.
		selectGroup(bundle.getInt(KEY_SELECT_GROUP_POS));
		m_cmb_stage.setSelection(bundle.getInt(KEY_SELECT_STAGE_POS));
		m_cmb_group.restoreManagedDialogs(
				bundle.getBundle(KEY_CMB_GROUP_POPUP));
		m_cmb_stage.restoreManagedDialogs(
				bundle.getBundle(KEY_CMB_STAGE_POPUP));
		m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
		m_is_dlg_opening = bundle.getBoolean(KEY_IS_DLG_OPENING);
	}

	@Override
	protected void onStop()
	{
		// Spinner popups are closed before the dialog stops.
		m_cmb_group.closeDialog();
		m_cmb_stage.closeDialog();
		super.onStop();
	}

	void setOnOkClickListener(View.OnClickListener listener)
	{
		m_btn_ok.setOnClickListener(listener);
	}

	void setOnCancelClickListener(View.OnClickListener listener)
	{
		m_btn_cancel.setOnClickListener(listener);
	}

	void init(LeagueData data)
	{
		ArrayList<String> group_name = new ArrayList<>();

		m_group = new ArrayList<>();
		for (Group group : data.getGroup()) {
			// Groups with no games are skipped, keeping m_group aligned with the spinner entries.
			if (group.getMaxVsNum() > 0) {
				m_group.add(group);
				group_name.add(group.getName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, group_name);
		adapter.setDropDownViewResource(
				R.layout.simple_spinner_dropdown_item);
		m_cmb_group.setAdapter(adapter);
		m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());

		// ダイアログのサイズを設定
		Window window = getWindow();
		assert window != null;
		window.setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void selectGroup(int pos)
	{
		m_stage = new ArrayList<>();
		ArrayList<String> stage_name = new ArrayList<>();

		// The default DispStage is always first, so a group with one game gets only this entry.
		DispStage stage = new DispStage();
		m_stage.add(stage);
		stage_name.add(stage.toString());
		int maxVsNum = m_group.get(pos).getMaxVsNum();
		if (maxVsNum > 1) {
			// Each divisor m of maxVsNum from maxVsNum/2 down to 1 adds maxVsNum/m stages
			// DispStage(m, s); with 6 that is 2 + 3 + 6 entries after the default, 12 in all.
			for (int m = maxVsNum / 2; m > 0; m--) {
				if (maxVsNum % m == 0) {
					for (int s = 0; s < maxVsNum / m; s++) {
						stage = new DispStage(m, s);
						m_stage.add(stage);
						stage_name.add(stage.toString());
					}
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, stage_name);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_cmb_stage.setAdapter(adapter);
		// Recorded so OnCmbGroup skips rebuilding when the same group is selected again.
		m_sel_group = pos;
	}

	int getGroupId()
	{
		// A group must be selected; with none, the position is -1 and the list lookup throws.
		return m_group.get(
				m_cmb_group.getSelectedItemPosition()).getId();
	}

	DispStage getStage()
	{
		return m_stage.get(
				m_cmb_stage.getSelectedItemPosition());
	}

	boolean isClicked()
	{
		// The first call sets the flag and returns false; each later call returns true, also after
		// a restore, since the flag is saved.
		if (m_is_clicked) {
			return true;
		}
		m_is_clicked = true;
		return false;
	}

	private class SpinnerClickCheckListener
			implements ExtendSpinner.ClickCheckListener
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

	private class OnCmbGroup
			implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(
				AdapterView<?> parent, View view, int pos, long id)
		{
			if (pos != m_sel_group) {
				// 選択グループが変わった時だけステージ一覧を作り直す
				selectGroup(pos);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}

// end of file
