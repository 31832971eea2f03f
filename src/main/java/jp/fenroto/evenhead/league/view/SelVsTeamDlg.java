/*
 * Runs a five-step matchup picker where each spinner's choice rebuilds the list of the spinner
 * below it: group, stage, team, opponent group, then opponent team. init fills the group spinner
 * and attaches the selection listeners, so it must be called before the dialog is shown. Each
 * listener calls its select method, which builds a list of data objects and a matching list of
 * names so that list index equals spinner position. The getters map the current spinner positions
 * back into those lists. Saved state holds the positions, the scroll offset, the spinner popups
 * and two flags, and restore replays the select methods in top-down order.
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
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

class SelVsTeamDlg extends Dialog {
	/**
	 * Bundle keys for saved state; the popup keys each hold the saved managed dialogs of one
	 * spinner.
	 */
	private final static String KEY_CMB_GROUP_POPUP = "popup of combo of group";
	private final static String KEY_CMB_STAGE_POPUP = "popup of combo of stage";
	private final static String KEY_CMB_TEAM_POPUP = "popup of combo of team";
	private final static String KEY_CMB_OPPONENT_GROUP = "popup of combo of opponent group";
	private final static String KEY_CMB_OPPONENT_TEAM = "popup of combo of opponent team";
	private final static String KEY_SELECT_GROUP_POS = "select position of combo of group";
	private final static String KEY_SELECT_STAGE_POS = "select position of combo of stage";
	private final static String KEY_SELECT_TEAM_POS = "select position of combo of team";
	private final static String KEY_SELECT_OPPONENT_GROUP_POS = "select position of combo of opponent group";
	private final static String KEY_SCROLL_WHOLE = "scroll of whole";
	private final static String KEY_IS_CLICKED = "is clicked";
	private final static String KEY_IS_DLG_OPENING = "is dialog opening";
	private LeagueData m_lgu_data;
	/**
	 * Each of these lists holds only what its spinner shows, in the same order, so index i is the
	 * object behind spinner position i.
	 */
	private ArrayList<Group> m_group;
	private ArrayList<DispStage> m_stage;
	private ArrayList<Team> m_team;
	private ArrayList<Group> m_opponent_group;
	private ArrayList<Team> m_opponent_team;
	/**
	 * Position last handled by each select method, where -1 means none. Listeners skip an event
	 * whose position equals the stored one, and each select method resets the next level to -1 so
	 * that level's next event always rebuilds.
	 */
	private int m_sel_group = -1;
	private int m_sel_stage = -1;
	private int m_sel_team = -1;
	private int m_sel_opponent_group = -1;
	/**
	 * Scroll restore that has been posted but not yet run. It is non-null only in that window,
	 * while its target offset is not yet on the ScrollView.
	 */
	private ScrollWhole m_run_scroll_whole = null;
	/**
	 * Latch behind isClicked; it is saved and restored with the dialog state.
	 */
	private boolean m_is_clicked = false;
	/**
	 * One flag set and cleared by the click-check listeners of all five spinners, so they share a
	 * single open or closed state.
	 */
	private boolean m_is_dlg_opening = false;
	private final ScrollView m_sv_whole;
	private final ExtendSpinner m_cmb_group;
	private final ExtendSpinner m_cmb_stage;
	private final ExtendSpinner m_cmb_team;
	private final ExtendSpinner m_cmb_opponent_group;
	private final ExtendSpinner m_cmb_opponent_team;
	private final Button m_btn_ok;
	private final Button m_btn_cancel;
	
	/**
	 * Looks up the views and gives every spinner its own click-check listener. Adapters and
	 * selection listeners are attached later in init.
	 */
	@SuppressWarnings("deprecation")
	SelVsTeamDlg(Context context) {
		super(context);
		this.setContentView(R.layout.sel_vs_team);
		this.setTitle("選択");
		this.m_sv_whole = (ScrollView)this.findViewById(R.id.sv_vs_team_whole);
		this.m_cmb_group = (ExtendSpinner)this.findViewById(R.id.cmb_vs_team_group);
		this.m_cmb_stage = (ExtendSpinner)this.findViewById(R.id.cmb_vs_team_stage);
		this.m_cmb_team = (ExtendSpinner)this.findViewById(R.id.cmb_vs_team_team);
		this.m_cmb_opponent_group = (ExtendSpinner)this.findViewById(R.id.cmb_vs_team_opponent_group);
		this.m_cmb_opponent_team = (ExtendSpinner)this.findViewById(R.id.cmb_vs_team_opponent_team);
		this.m_btn_ok = (Button)this.findViewById(R.id.btn_vs_team_ok);
		this.m_btn_cancel = (Button)this.findViewById(R.id.btn_vs_team_cancel);
		this.m_cmb_group.setClickCheckListener(new SpinnerClickCheckListener());
		this.m_cmb_stage.setClickCheckListener(new SpinnerClickCheckListener());
		this.m_cmb_team.setClickCheckListener(new SpinnerClickCheckListener());
		this.m_cmb_opponent_group.setClickCheckListener(new SpinnerClickCheckListener());
		this.m_cmb_opponent_team.setClickCheckListener(new SpinnerClickCheckListener());
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bl = super.onSaveInstanceState();
		// While a restore scroll is still pending, its target is saved instead of the ScrollView's
		// current offset, which does not reflect it yet.
		if (this.m_run_scroll_whole != null) {
			bl.putInt(KEY_SCROLL_WHOLE, this.m_run_scroll_whole.getScrollY());
		} else {
			bl.putInt(KEY_SCROLL_WHOLE, this.m_sv_whole.getScrollY());
		}
		bl.putInt(KEY_SELECT_GROUP_POS, this.m_cmb_group.getSelectedItemPosition());
		bl.putInt(KEY_SELECT_STAGE_POS, this.m_cmb_stage.getSelectedItemPosition());
		bl.putInt(KEY_SELECT_TEAM_POS, this.m_cmb_team.getSelectedItemPosition());
		bl.putInt(KEY_SELECT_OPPONENT_GROUP_POS, this.m_cmb_opponent_group.getSelectedItemPosition());
		bl.putBundle(KEY_CMB_GROUP_POPUP, this.m_cmb_group.saveManagedDialogs());
		bl.putBundle(KEY_CMB_STAGE_POPUP, this.m_cmb_stage.saveManagedDialogs());
		bl.putBundle(KEY_CMB_TEAM_POPUP, this.m_cmb_team.saveManagedDialogs());
		bl.putBundle(KEY_CMB_OPPONENT_GROUP, this.m_cmb_opponent_group.saveManagedDialogs());
		bl.putBundle(KEY_CMB_OPPONENT_TEAM, this.m_cmb_opponent_team.saveManagedDialogs());
		bl.putBoolean(KEY_IS_CLICKED, this.m_is_clicked);
		bl.putBoolean(KEY_IS_DLG_OPENING, this.m_is_dlg_opening);
		return bl;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		// Posting defers the scroll until the view's message queue runs. The runnable is kept so
		// onStop can remove it and onSaveInstanceState can read its target.
		this.m_run_scroll_whole = new ScrollWhole(saved.getInt(KEY_SCROLL_WHOLE));
		this.m_sv_whole.post(this.m_run_scroll_whole);
		// Each position is applied and then its select method is called directly, so the next
		// spinner's adapter exists before its own saved position is set. The top-down order is
		// required because each select method reads the spinner above it.
		this.m_cmb_group.setSelection(saved.getInt(KEY_SELECT_GROUP_POS));
		this.selectGroup(saved.getInt(KEY_SELECT_GROUP_POS));
		this.m_cmb_stage.setSelection(saved.getInt(KEY_SELECT_STAGE_POS));
		this.selectStage(saved.getInt(KEY_SELECT_STAGE_POS));
		this.m_cmb_team.setSelection(saved.getInt(KEY_SELECT_TEAM_POS));
		this.selectTeam(saved.getInt(KEY_SELECT_TEAM_POS));
		// This replaces the opponent group preselection that selectTeam just made.
		this.m_cmb_opponent_group.setSelection(saved.getInt(KEY_SELECT_OPPONENT_GROUP_POS));
		this.selectOpponentGroup(saved.getInt(KEY_SELECT_OPPONENT_GROUP_POS));
		// Popups are restored only after all adapters have been rebuilt above.
		this.m_cmb_group.restoreManagedDialogs(saved.getBundle(KEY_CMB_GROUP_POPUP));
		this.m_cmb_stage.restoreManagedDialogs(saved.getBundle(KEY_CMB_STAGE_POPUP));
		this.m_cmb_team.restoreManagedDialogs(saved.getBundle(KEY_CMB_TEAM_POPUP));
		this.m_cmb_opponent_group.restoreManagedDialogs(saved.getBundle(KEY_CMB_OPPONENT_GROUP));
		this.m_cmb_opponent_team.restoreManagedDialogs(saved.getBundle(KEY_CMB_OPPONENT_TEAM));
		this.m_is_clicked = saved.getBoolean(KEY_IS_CLICKED);
		this.m_is_dlg_opening = saved.getBoolean(KEY_IS_DLG_OPENING);
	}
	
	@Override
	protected void onStop() {
		// Drops a scroll that has not run yet, so it cannot fire after the dialog has stopped.
		if (this.m_run_scroll_whole != null) {
			this.m_sv_whole.removeCallbacks(this.m_run_scroll_whole);
		}
		this.m_cmb_group.closeDialog();
		this.m_cmb_stage.closeDialog();
		this.m_cmb_team.closeDialog();
		this.m_cmb_opponent_group.closeDialog();
		this.m_cmb_opponent_team.closeDialog();
		super.onStop();
	}
	
	void setOnOkClickListener(View.OnClickListener listener) {
		this.m_btn_ok.setOnClickListener(listener);
	}
	
	void setOnCancelClickListener(View.OnClickListener listener) {
		this.m_btn_cancel.setOnClickListener(listener);
	}
	
	/**
	 * Keeps only groups whose getMaxVsNum is above zero, adding to the group list and the name
	 * list together so positions stay aligned. If no group qualifies, the group spinner is empty.
	 */
	void init(LeagueData lgu_data) {
		this.m_lgu_data = lgu_data;
		final ArrayList<String> group_list = new ArrayList<String>();
		this.m_group = new ArrayList<Group>();
		for (Group group : this.m_lgu_data.getGroup()) {
			if (group.getMaxVsNum() > 0) {
				this.m_group.add(group);
				group_list.add(group.getName());
			}
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, group_list);
		cmb_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		this.m_cmb_group.setAdapter(cmb_adapter);
		// The opponent team spinner gets no selection listener; its position is read only by
		// getOpponentTeam.
		this.m_cmb_group.setOnItemSelectedListener(new OnCmbGroup());
		this.m_cmb_stage.setOnItemSelectedListener(new OnCmbStage());
		this.m_cmb_team.setOnItemSelectedListener(new OnCmbTeam());
		this.m_cmb_opponent_group.setOnItemSelectedListener(new OnCmbOpponentGroup());
		// Sets the window to full width, with height wrapping the content.
		final Window window = this.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * The stage list starts with a DispStage built with no arguments. For each divisor u of the
	 * group's max game count, from half the count down to 1, it adds count/u stages numbered 0 to
	 * count/u-1. Example: count 4 gives the default, then (2,0),(2,1) for u=2, then (1,0) to (1,3)
	 * for u=1, so 7 entries. A count of 1 gives only the default entry.
	 */
	private void selectGroup(int group_pos) {
		this.m_stage = new ArrayList<DispStage>();
		final ArrayList<String> stage_list = new ArrayList<String>();
		DispStage dstage = new DispStage();
		this.m_stage.add(dstage);
		stage_list.add(dstage.toString());
		final int game_num = this.m_group.get(group_pos).getMaxVsNum();
		if (game_num > 1) {
			// Because the loop starts at half the count, the divisor equal to the count itself is
			// never listed. Divisors above half cannot divide evenly except the count itself.
			for (int unit_stage_num = game_num / 2; unit_stage_num > 0; unit_stage_num--) {
				if (game_num % unit_stage_num == 0) {
					final int stage_num = game_num / unit_stage_num;
					for (int stage_no = 0; stage_no < stage_num; stage_no++) {
						dstage = new DispStage(unit_stage_num, stage_no);
						this.m_stage.add(dstage);
						stage_list.add(dstage.toString());
					}
				}
			}
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, stage_list);
		cmb_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.m_cmb_stage.setAdapter(cmb_adapter);
		// Resetting the stage position to -1 makes the next stage event rebuild the team list,
		// even if its position equals the old one.
		this.m_sel_group = group_pos;
		this.m_sel_stage = -1;
	}
	
	private void selectStage(int stage_pos) {
		// The group is taken from the group spinner's current position, not from m_sel_group.
		final Group group = this.m_group.get(this.m_cmb_group.getSelectedItemPosition());
		final DispStage dstage = this.m_stage.get(stage_pos);
		final ArrayList<String> team_list = new ArrayList<String>();
		this.m_team = new ArrayList<Team>();
		for (int team_pos = 0, team_num = group.getTeamNum(); team_pos < team_num; team_pos++) {
			final Team team = group.getTeam(team_pos);
			// Only teams with at least one game in the chosen stage are offered.
			if (team.getWholeGameNum(dstage) > 0) {
				this.m_team.add(team);
				team_list.add(team.getName());
			}
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, team_list);
		cmb_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		this.m_cmb_team.setAdapter(cmb_adapter);
		this.m_sel_stage = stage_pos;
		this.m_sel_team = -1;
	}
	
	/**
	 * Lists every league group, not only those in m_group, that holds at least one opponent with a
	 * positive game count against the selected team in the selected stage. The break stops at the
	 * first such team, so each group is added at most once.
	 */
	private void selectTeam(int team_pos) {
		final DispStage dstage = this.m_stage.get(this.m_cmb_stage.getSelectedItemPosition());
		final Team team = this.m_team.get(team_pos);
		final ArrayList<String> opponent_group_list = new ArrayList<String>();
		this.m_opponent_group = new ArrayList<Group>();
		for (Group group : this.m_lgu_data.getGroup()) {
			for (int opponent_team_pos = 0, opponent_team_num = group.getTeamNum(); opponent_team_pos < opponent_team_num; opponent_team_pos++) {
				final Team opponent_team = group.getTeam(opponent_team_pos);
				if (team.getWholeGameNum(opponent_team, dstage) > 0) {
					this.m_opponent_group.add(group);
					opponent_group_list.add(group.getName());
					break;
				}
			}
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, opponent_group_list);
		cmb_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		this.m_cmb_opponent_group.setAdapter(cmb_adapter);
		// Preselect the team's own group when it is among the opponent groups
		int group_pos = this.m_opponent_group.indexOf(this.m_lgu_data.getGroup(team.getGroup()));
		// indexOf gives -1 when the team's own group has no opponent, so the first entry is used
		// instead.
		if (group_pos < 0) {
			group_pos = 0;
		}
		this.m_cmb_opponent_group.setSelection(group_pos);
		// Resetting the opponent group position to -1 makes the event from the setSelection above
		// rebuild the opponent team list.
		this.m_sel_team = team_pos;
		this.m_sel_opponent_group = -1;
	}
	
	/**
	 * Lists the teams of the chosen opponent group that have a positive game count against the
	 * selected team in the selected stage.
	 */
	private void selectOpponentGroup(int opponent_group_pos) {
		final DispStage dstage = this.m_stage.get(this.m_cmb_stage.getSelectedItemPosition());
		final Team team = this.m_team.get(this.m_cmb_team.getSelectedItemPosition());
		final Group group = this.m_opponent_group.get(opponent_group_pos);
		final ArrayList<String> opponent_team_list = new ArrayList<String>();
		this.m_opponent_team = new ArrayList<Team>();
		for (int team_pos = 0, team_num = group.getTeamNum(); team_pos < team_num; team_pos++) {
			final Team opponent_team = group.getTeam(team_pos);
			if (team.getWholeGameNum(opponent_team, dstage) > 0) {
				this.m_opponent_team.add(opponent_team);
				opponent_team_list.add(opponent_team.getName());
			}
		}
		final ArrayAdapter<String> cmb_adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, opponent_team_list);
		cmb_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.m_cmb_opponent_team.setAdapter(cmb_adapter);
		this.m_sel_opponent_group = opponent_group_pos;
	}
	
	/**
	 * Each getter indexes its list with the spinner's current position, so the select method for
	 * that level must have run.
	 */
	DispStage getStage() {
		return this.m_stage.get(this.m_cmb_stage.getSelectedItemPosition());
	}
	
	Team getTeam() {
		return this.m_team.get(this.m_cmb_team.getSelectedItemPosition());
	}
	
	Team getOpponentTeam() {
		return this.m_opponent_team.get(this.m_cmb_opponent_team.getSelectedItemPosition());
	}
	
	/**
	 * The first call sets the flag and returns false, and every later call returns true. This also
	 * holds across a save and restore, because the flag is saved.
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
	 * Spinnerクリックチェック
	 */
	private class SpinnerClickCheckListener implements ExtendSpinner.ClickCheckListener {
		/**
		 * Each spinner has its own instance, but all of them write the dialog's single
		 * m_is_dlg_opening flag.
		 */
		@Override
		public void openDialog() {
			SelVsTeamDlg.this.m_is_dlg_opening = true;
		}
		
		@Override
		public boolean isDialogOpening() { 
			return SelVsTeamDlg.this.m_is_dlg_opening;
		}
		
		@Override
		public void closeDialog() {
			SelVsTeamDlg.this.m_is_dlg_opening = false;
		}
	}
	
	/**
	 * Holds a scroll target and applies it when run from the view's queue.
	 */
	private class ScrollWhole implements Runnable {
		private final int m_y;
		
		private ScrollWhole(int y) {
			this.m_y = y;
		}
		
		@Override
		public void run() {
			// Clears the pending reference first, so later saves read the live offset and onStop
			// has nothing left to remove.
			SelVsTeamDlg.this.m_run_scroll_whole = null;
			SelVsTeamDlg.this.m_sv_whole.scrollTo(0, this.m_y);
		}
		
		private int getScrollY() {
			return this.m_y;
		}
	}
	
	private class OnCmbGroup implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Skips an event for the position already handled, such as the one that follows
			// onRestoreInstanceState's direct call to selectGroup.
			if (pos != SelVsTeamDlg.this.m_sel_group) {
				SelVsTeamDlg.this.selectGroup(pos);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class OnCmbStage implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Skips the rebuild when the stage position is unchanged.
			if (pos != SelVsTeamDlg.this.m_sel_stage) {
				SelVsTeamDlg.this.selectStage(pos);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class OnCmbTeam implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Skips the rebuild when the team position is unchanged.
			if (pos != SelVsTeamDlg.this.m_sel_team) {
				SelVsTeamDlg.this.selectTeam(pos);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class OnCmbOpponentGroup implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Skips the rebuild when the opponent group position is unchanged.
			if (pos != SelVsTeamDlg.this.m_sel_opponent_group) {
				SelVsTeamDlg.this.selectOpponentGroup(pos);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
