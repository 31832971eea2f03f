/*
 * Lets the user pick one Sort from a given list in a single spinner and tracks whether the choice
 * changed from the one passed to init. A spinner change marks the dialog modified. After that,
 * cancel asks the registered listener to show a confirmation instead of closing. One flag marks
 * either the spinner popup or that confirmation as open, and cancel does nothing more while it is
 * set. closeChildDialog clears the flag. The selection, flags and popup state are saved and
 * restored with the dialog.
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

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.sort.Sort;

class SortDlg extends Dialog {
	private final static String KEY_CMB_SORT_POPUP = "popup of combo sort";
	private final static String KEY_SELECT_SORT = "select sort";
	private final static String KEY_IS_CLICKED = "is clicked";
	private final static String KEY_IS_DLG_OPENING = "is dialog opening";
	private final static String KEY_IS_MODIFY = "is modify";
	/**
	 * Called by cancel to show the confirmation. While it is null, cancel always closes the
	 * dialog.
	 */
	private CancelCheckDlgFragment.ShowCancelCheckListener m_listener;
	/**
	 * Last known position, set by init and by the spinner listener, and compared on each selection
	 * event.
	 */
	private int m_sel_sort;
	private ArrayList<Sort> m_sort;
	private boolean m_is_clicked = false;
	/**
	 * Shared by the spinner popup and the cancel confirmation; while it is true, cancel neither
	 * closes nor shows a second confirmation.
	 */
	private boolean m_is_dlg_opening = false;
	private boolean m_is_modify = false;
	private final ExtendSpinner m_cmb_sort;
	private final Button m_btn_ok;
	private final Button m_btn_cancel;
	
	/**
	 * The selection listener is attached here, before any adapter, so init's setSelection already
	 * passes through OnCmbSort.
	 */
	@SuppressWarnings("deprecation")
	SortDlg(Context context) {
		super(context);
		this.setContentView(R.layout.sort);
		this.setTitle("順位決定方法設定");
		this.m_cmb_sort = (ExtendSpinner)this.findViewById(R.id.cmb_sort_sort);
		this.m_cmb_sort.setClickCheckListener(new CmbSortClickCheckListener());
		this.m_cmb_sort.setOnItemSelectedListener(new OnCmbSort());
		this.m_btn_ok = (Button)this.findViewById(R.id.btn_sort_ok);
		this.m_btn_cancel = (Button)this.findViewById(R.id.btn_sort_cancel);
		final Window window = this.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void cancel() {
		// Example: with a changed choice and a listener set, the first back press shows the
		// confirmation and keeps the dialog open, and a second press does nothing while the flag
		// is set. With no change, or no listener, the dialog cancels normally.
		if (this.m_is_modify && (this.m_listener != null)) {
			if (!this.m_is_dlg_opening) {
				this.m_is_dlg_opening = true;
				this.m_listener.show();
			}
		} else {
			super.cancel();
		}
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bl = super.onSaveInstanceState();
		// The last position is stored so the listener's comparison still holds after recreation.
		bl.putInt(KEY_SELECT_SORT, this.m_sel_sort);
		bl.putBundle(KEY_CMB_SORT_POPUP, this.m_cmb_sort.saveManagedDialogs());
		bl.putBoolean(KEY_IS_CLICKED, this.m_is_clicked);
		bl.putBoolean(KEY_IS_DLG_OPENING, this.m_is_dlg_opening);
		bl.putBoolean(KEY_IS_MODIFY, this.m_is_modify);
		return bl;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		this.m_sel_sort = saved.getInt(KEY_SELECT_SORT);
		this.m_cmb_sort.restoreManagedDialogs(saved.getBundle(KEY_CMB_SORT_POPUP));
		this.m_is_clicked = saved.getBoolean(KEY_IS_CLICKED);
		this.m_is_dlg_opening = saved.getBoolean(KEY_IS_DLG_OPENING);
		this.m_is_modify = saved.getBoolean(KEY_IS_MODIFY);
	}
	
	@Override
	protected void onStop() {
		// Closes the spinner popup after the dialog has stopped.
		super.onStop();
		this.m_cmb_sort.closeDialog();
	}
	
	void setOnOkClickListener(View.OnClickListener listener) {
		this.m_btn_ok.setOnClickListener(listener);
	}
	
	void setOnCancelClickListener(View.OnClickListener listener) {
		this.m_btn_cancel.setOnClickListener(listener);
	}
	
	void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
		this.m_listener = listener;
	}
	
	void init(ArrayList<Sort> sort_list, Sort sort) {
		final ArrayList<String> list = new ArrayList<String>();
		this.m_sort = sort_list;
		for (Sort st : this.m_sort) {
			list.add(st.getName());
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, list);
		cmb_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		this.m_cmb_sort.setAdapter(cmb_adapter);
		// m_sel_sort is set before setSelection, so the resulting event matches it and does not
		// mark the dialog modified.
		this.m_sel_sort = this.m_sort.indexOf(sort);
		this.m_cmb_sort.setSelection(this.m_sel_sort);
	}
	
	Sort getSort() {
		return this.m_sort.get(this.m_cmb_sort.getSelectedItemPosition());
	}
	
	/**
	 * The first call sets the flag and returns false, and every later call returns true. The flag
	 * is saved with the state.
	 */
	boolean isClicked() {
		if (this.m_is_clicked) {
			return true;
		} else {
			this.m_is_clicked = true;
			return false;
		}
	}
	
	/**
	 * Clearing the flag lets a later cancel show the confirmation again.
	 */
	void closeChildDialog() {
		this.m_is_dlg_opening = false;
	}
	
	private class CmbSortClickCheckListener implements ExtendSpinner.ClickCheckListener {
		@Override
		public void openDialog() {
			SortDlg.this.m_is_dlg_opening = true;
		}
		
		@Override
		public boolean isDialogOpening() {
			return SortDlg.this.m_is_dlg_opening;
		}
		
		@Override
		public void closeDialog() {
			SortDlg.this.m_is_dlg_opening = false;
		}
	}
	
	private class OnCmbSort implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Only a move away from the recorded position marks a change, and m_is_modify never
			// goes back to false. Example: init at 2, choose 0, then 2 again, and the dialog still
			// counts as modified.
			if (pos != SortDlg.this.m_sel_sort) {
				SortDlg.this.m_sel_sort = pos;
				SortDlg.this.m_is_modify = true;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
