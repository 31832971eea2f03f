package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ColorPickerDlg;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;

public class LeagueActivity extends FragmentActivity implements Observer
{
	private ProgressTask m_progress_task = null;
	private LeagueData m_lgu_data;
	
	private final ArrayList<LeagueView> m_disp_view =
		new ArrayList<LeagueView>();

	private Button m_btn_save;
	private HorizontalScrollView m_sv_fname;
	private TextView m_txt_fname;
	private SetTitleTask m_title_task = null;
	private FNameScroll m_run_fname_scroll = null;
	
	private boolean m_is_dlg_opening = false;
	
	/**
	 * Pending horizontal scroll of the file-name view. Posted to the view rather than run at once,
	 * so it applies after the new title text has been laid out.
	 */
	private class FNameScroll implements Runnable
	{
		private final int m_x;
		
		private FNameScroll(int x)
		{
			m_x = x;
		}

		@Override
		public void run()
		{
			// Clears the pending reference before scrolling, so m_run_fname_scroll is non-null
			// only while a scroll is still queued.
			m_run_fname_scroll = null;
			m_sv_fname.scrollTo(m_x, 0);
		}
		
		/**
		 * Target x of a scroll that has not run yet.
		 */
		private int getScrollX()
		{
			return m_x;
		}
	}
	
	// 保存後に行う処理
	public enum SaveAfterMode
	{
		NONE_AFTER_SAVE,
		NEW_AFTER_SAVE,
		OPEN_AFTER_SAVE,
		FINISH_AFTER_SAVE
	}
	
	/**
	 * Shows the save error dialog, carrying the follow-up mode and file so the interrupted action
	 * can continue from it.
	 */
	private class SaveErrRunnable implements Runnable
	{
		private final int m_no;
		private final SaveAfterMode m_mode;
		private final FileContract m_file;
		
		private SaveErrRunnable(int no, SaveAfterMode mode, FileContract file)
		{
			m_no = no;
			m_mode = mode;
			m_file = file;
		}

		@Override
		public void run()
		{
			// The save task has ended, so the progress task reference is released first.
			m_progress_task = null;
			DataMgr data =
				((LeagueApp)getApplication()).getData();
			
			StateOfProgress state =
				data.getStateOfProgress();
			
			// Set before showing, so that every close path of the error dialog is expected to
			// reset it.
			m_is_dlg_opening = true;
			ShowSaveMsgDlgFragment.show(
				getSupportFragmentManager(),
				"エラー",
				state.getErrorMessage(m_no),
				m_mode,
				m_file);
		}
	}
	
	/**
	 * Applies a title computed by SetTitleTask. msg.obj is the title String, arg1 == 1 enables the
	 * save button, and a negative m_pos means no scroll.
	 */
	private class SetTitleHandler implements Handler.Callback
	{
		private final int m_pos;
		
		private SetTitleHandler(int pos)
		{
			m_pos = pos;
		}
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// The task has delivered its result, so its reference is dropped first.
			m_title_task = null;
			
			m_txt_fname.setText((String) msg.obj);
			// Negative positions skip the scroll, leaving the current offset unchanged.
			if (m_pos >= 0)
			{
				m_run_fname_scroll = new FNameScroll(m_pos);
				m_sv_fname.post(m_run_fname_scroll);
			}
			
			// Any arg1 other than 1 leaves the save button disabled.
			m_btn_save.setEnabled(msg.arg1 == 1);
			return true;
		}
	}
	
	/**
	 * Dialog for editing the display condition. The Condition travels in the arguments Bundle so
	 * it survives fragment recreation.
	 */
	public static class ChangeConditionDlgFragment extends DialogFragment
	{
		private static final String KEY_CONDITION = "condition";
		
		private class OnConditionOk implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				ConditionDlg dlg = (ConditionDlg)getDialog();
				if (dlg.isClicked())
					return;
				
				LeagueActivity activity =
					(LeagueActivity)getActivity();
			
				// Applies the new condition to the first view in m_disp_view.
				activity.m_disp_view.get(0).changeCondition(dlg.getCondition());
				
				// Every close path of these dialogs resets m_is_dlg_opening, including OK, Cancel
				// and back or outside-touch in onCancel.
				activity.m_is_dlg_opening = false;
				dlg.dismiss();
			}
		}
		
		private class OnCancelClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				ConditionDlg dlg = (ConditionDlg)getDialog();
				if (dlg.isClicked())
					return;
				
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				activity.m_is_dlg_opening = false;
				dlg.dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();

			Bundle bundle = getArguments();
			ConditionDlg dlg = new ConditionDlg(activity,
				(Condition)DeprecationClass.getSerializable(bundle, KEY_CONDITION));
			dlg.setOnOkClickListener(new OnConditionOk());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			
			return dlg;
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}
		
		public static void show(FragmentManager manager, Condition con)
		{
			ChangeConditionDlgFragment dlg_fragment =
				new ChangeConditionDlgFragment();
			
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_CONDITION, con);
			
			dlg_fragment.setArguments(bundle);
			dlg_fragment.show(manager,
				ChangeConditionDlgFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Asks before deleting a game. Only the game id is stored, and the Game is looked up again
	 * when the user confirms.
	 */
	public static class DelGameCheckDlgFragment extends DialogFragment
	{
		private static final String KEY_GAME = "game";
		
		private class OnDelOk implements DialogInterface.OnClickListener
		{
			private final int m_game_id;
			
			private OnDelOk(int game_id)
			{
				m_game_id = game_id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				Game game =
					activity.m_lgu_data.getGameById(m_game_id);
				activity.m_lgu_data.delGame(game);
				
				DataMgr league_data =
					((LeagueApp)activity.getApplication()).getData();
				// A delete marks the data modified and ends the change with true. Moving a game up
				// or down in LongPressDlgFragment passes false instead.
				league_data.setModify();
				league_data.finishChange(true);
				
				activity.m_is_dlg_opening = false;
			}
		}
		
		private class OnDelNo implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				activity.m_is_dlg_opening = false;
			}			
		}
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder del_builder =
				new AlertDialog.Builder(getActivity());
			
			Bundle bundle = getArguments();
			
			del_builder.setTitle("確認");
			del_builder.setMessage("削除しますか？");
			
			del_builder.setPositiveButton("はい",
				new OnDelOk(bundle.getInt(KEY_GAME, -1)));
			del_builder.setNeutralButton("いいえ",
				new OnDelNo());
			
			return del_builder.create();
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}
		
		private static void show(FragmentManager manager, Game game)
		{
			DelGameCheckDlgFragment dlg_fragment =
				new DelGameCheckDlgFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(KEY_GAME, game.getId());
			dlg_fragment.setArguments(bundle);
			
			dlg_fragment.show(manager,
				DelGameCheckDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Context menu for a long press. Which entries appear depends on which ids are present in the
	 * arguments.
	 */
	public static class LongPressDlgFragment extends DialogFragment
	{
		private static final String KEY_STAGE = "stage";
		private static final String KEY_GROUP = "group";
		private static final String KEY_GAME = "game";
		private static final String KEY_TEAM = "team";
		private static final String KEY_OPPONENT_TEAM = "opponent team";

		enum LPD_MENU
		{
			MATCH_DETAIL,
			TEAM_INFO,
			VS_TEAM_INFO,
			UP_GAME,
			DOWN_GAME,
			DEL_GAME
		}
		
		/**
		 * Parallel to the item strings built in onCreateDialog. Index "which" of a clicked item is
		 * used directly as an index into this list, so both lists must be appended in the same
		 * order.
		 */
		private final ArrayList<LPD_MENU> m_menu =
			new ArrayList<LPD_MENU>();
		
		private class OnMenuClick implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				DataMgr league_data = 
					((LeagueApp)activity.getApplication()).getData();
			
				LeagueView league_view =
					activity.m_disp_view.get(0);
				
				final Bundle bundle = getArguments();
				// An id key missing from the Bundle reads as -1.
				switch (m_menu.get(which))
				{
				// The flag is not reset here because a match dialog replaces this one. The same
				// applies to DEL_GAME.
				case MATCH_DETAIL:
				{
					final DispStage stage = 
						(DispStage)DeprecationClass
						.getSerializable(bundle, KEY_STAGE);
					
					final int group_id =
						bundle.getInt(KEY_GROUP, -1);
					Group group = null;
					// Without a group id the match dialog receives a null group.
					if (group_id >= 0)
						group = activity.m_lgu_data.getGroup(group_id);
					
					final int game_id = 
						bundle.getInt(KEY_GAME, -1);
					final Game game =
						activity.m_lgu_data.getGameById(game_id);
					MatchDlgFragment.show(
						activity.getSupportFragmentManager(),
						stage,
						group,
						game);
				}
					break;
					
				case TEAM_INFO:
				{
					activity.m_is_dlg_opening = false;
					
					final int id = bundle.getInt(KEY_TEAM, -1);
					final Team team = activity.m_lgu_data.getTeam(id);
					
					final DispStage stage = 
						(DispStage)DeprecationClass
						.getSerializable(bundle, KEY_STAGE);
					activity.showTeamView(stage, team);
				}
					break;
					
				case VS_TEAM_INFO:
				{
					activity.m_is_dlg_opening = false;
					
					Team self =
						activity.m_lgu_data.getTeam(
							bundle.getInt(KEY_TEAM, -1));
					Team opponent =
						activity.m_lgu_data.getTeam(
							bundle.getInt(KEY_OPPONENT_TEAM, -1));
					
					final DispStage stage = 
						(DispStage)DeprecationClass
						.getSerializable(bundle, KEY_STAGE);
					
					activity.showVsTeamView(stage, self, opponent);
				}
					break;
					
				case UP_GAME:
				{
					activity.m_is_dlg_opening = false;
					
					final int game_id =
						bundle.getInt(KEY_GAME, -1);
					final Game game =
						activity.m_lgu_data.getGameById(game_id);
					league_view.upGame(game);

					league_data.setModify();
					league_data.finishChange(false);
				}
					break;
					
				case DOWN_GAME:
				{
					activity.m_is_dlg_opening = false;
					
					final int game_id =
						bundle.getInt(KEY_GAME, -1);
					final Game game =
						activity.m_lgu_data.getGameById(game_id);
					league_view.downGame(game);

					league_data.setModify();
					league_data.finishChange(false);
				}
					break;
					
				case DEL_GAME:
				{
					final int game_id =
						bundle.getInt(KEY_GAME, -1);
					final Game game =
						activity.m_lgu_data.getGameById(game_id);

					DelGameCheckDlgFragment.show(
						activity.getSupportFragmentManager(),
						game);
				}
					break;
				}
			}
		}

		private class OnCancelClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				activity.m_is_dlg_opening = false;
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final LeagueActivity activity =
				(LeagueActivity)getActivity();
			final LeagueData league_data =
				activity.getLeagueData();
			
			final AlertDialog.Builder menu_builder =
				new AlertDialog.Builder(activity);
			
			final Bundle bundle = getArguments();
			Game game = null;
			final int game_id = bundle.getInt(KEY_GAME, -1);
			// -1 means no game was passed, so the game-related entries are left out.
			if (game_id >= 0)
				game = league_data.getGameById(game_id);
			
			final int self_id = bundle.getInt(KEY_TEAM, -1);
			final int opponent_id =
				bundle.getInt(KEY_OPPONENT_TEAM, -1);
			
			final ArrayList<String> menu =
				new ArrayList<String>();
			if (game != null)
			{
				final int home_id = game.getHomeTeam();
				final int away_id = game.getAwayTeam();
				menu.add("試合詳細\n("
					+ league_data.getTeam(home_id).getName()
					+ " vs "
					+ league_data.getTeam(away_id).getName()
					+ ")");
				m_menu.add(LPD_MENU.MATCH_DETAIL);
			}
			// With an opponent the menu offers the head-to-head record instead of single-team
			// information. The two are never listed together.
			if (self_id >= 0)
			{
				if (opponent_id >= 0)
				{
					menu.add("対戦成績\n("
						+ league_data.getTeam(self_id).getName()
						+ " vs "
						+ league_data.getTeam(opponent_id).getName()
						+ ")");
					m_menu.add(LPD_MENU.VS_TEAM_INFO);
				}
				else
				{
					menu.add("チーム情報\n("
						+ league_data.getTeam(self_id).getName()
						+ ")");
					m_menu.add(LPD_MENU.TEAM_INFO);
				}
			}
			
			if (game != null)
			{
				final LeagueView league_view =
					activity.m_disp_view.get(0);
				
				// Move entries are offered only where the first view reports the move is possible.
				if (league_view.canUpGame(game))
				{
					menu.add("１つ上に移動");
					m_menu.add(LPD_MENU.UP_GAME);
				}
				if (league_view.canDownGame(game))
				{
					menu.add("１つ下に移動");
					m_menu.add(LPD_MENU.DOWN_GAME);
				}
				// Deletion is offered only for games whose result is Result.RESULT_INV.
				if (game.getResult() == Result.RESULT_INV)
				{
					menu.add("削除");
					m_menu.add(LPD_MENU.DEL_GAME);
				}
			}
			
			final String[] items =
				menu.toArray(new String[menu.size()]);
			menu_builder.setItems(items, new OnMenuClick());
			
			menu_builder.setNegativeButton("キャンセル", new OnCancelClickListener());
			
			return menu_builder.create();
		}
		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}

		/**
		 * Null arguments are omitted from the Bundle and later read back as -1.
		 */
		private static void show(FragmentManager manager,
			DispStage stage,
			Group group,
			Game game,
			Team self,
			Team opponent)
		{
			LongPressDlgFragment dialog =
				new LongPressDlgFragment();
			
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_STAGE, stage);
			if (group != null)
				bundle.putInt(KEY_GROUP, group.getId());
			if (game != null)
				bundle.putInt(KEY_GAME, game.getId());
			if (self != null)
				bundle.putInt(KEY_TEAM, self.getId());
			if (opponent != null)
				bundle.putInt(KEY_OPPONENT_TEAM, opponent.getId());
			
			dialog.setArguments(bundle);
			dialog.show(manager,
				LongPressDlgFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Shows the axis labels and the teams at a transition point. Teams are passed as ids and
	 * resolved to names when the dialog is created.
	 */
	public static class TransitionInfoDlgFragment extends DialogFragment
	{
		private static final String KEY_HORZ_AXIS = "horzontal axis";
		private static final String KEY_VERT_AXIS = "vertical axis";
		private static final String KEY_TEAM = "teams";
	
		private class OnOkClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LeagueActivity activity =
					(LeagueActivity)getActivity();
				activity.m_is_dlg_opening = false;
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			
			AlertDialog.Builder dlg =
				new AlertDialog.Builder(activity);
			
			LayoutInflater inflater =
				(LayoutInflater)activity.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout =
				(LinearLayout)inflater.inflate(R.layout.transition_info, null);
			
			TextView txt_horz =
				(TextView)layout.findViewById(R.id.txt_ti_horz_axis);
			TextView txt_vert =
				(TextView)layout.findViewById(R.id.txt_ti_vert_axis);
			ListView lv_team =
				(ListView)layout.findViewById(R.id.lv_ti_team);
			
			Bundle bundle = getArguments();
			txt_horz.setText(bundle.getString(KEY_HORZ_AXIS));
			txt_vert.setText(bundle.getString(KEY_VERT_AXIS));
						
			ArrayList<String> teams = new ArrayList<String>();
			
			// Each id must still resolve to a team in m_lgu_data, because getName() is called on
			// the result.
			for (int id : bundle.getIntegerArrayList(KEY_TEAM))
				teams.add(activity.m_lgu_data.getTeam(id).getName());
			
			ArrayAdapter<String> adp_team =
				new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, teams);
			lv_team.setAdapter(adp_team);
			
			dlg.setView(layout);
			dlg.setPositiveButton("ＯＫ", new OnOkClickListener());
			
			return dlg.create();
		}
	
		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}
	
		private static void show(FragmentManager manager,
			TransitionPointInfo info)
		{
			TransitionInfoDlgFragment dlg =
				new TransitionInfoDlgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_HORZ_AXIS, info.m_horz_axis);
			bundle.putString(KEY_VERT_AXIS, info.m_vert_axis);
			
			ArrayList<Integer> team_array = 
				new ArrayList<Integer>();
			for (Team team : info.m_teams)
				team_array.add(team.getId());
			bundle.putIntegerArrayList(KEY_TEAM, team_array);
			
			dlg.setArguments(bundle);
			dlg.show(manager, 
				TransitionInfoDlgFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Colour picker for a transition line. Cancelling goes through a confirmation shown as a child
	 * fragment, and this class receives that confirmation's answer.
	 */
	public static class TransitionColorDlgFragment
		extends DialogFragment
		implements CancelCheckDlgFragment.CloseCancelDialog
	{
		private static final String ARGS_POSITION = "position";
		private static final String ARGS_COLOR = "color";
		
		private class OnOkClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				ColorPickerDlg dlg = (ColorPickerDlg)getDialog();
				Bundle bundle = getArguments();
				((TransitionView)((LeagueActivity)getActivity()).m_disp_view.get(0)).setColor(
					bundle.getInt(ARGS_POSITION),
					dlg.getColor());
				// The dialog is dismissed before the flag is cleared. This is the same order as in
				// applyCancelDialog.
				dlg.dismiss();
				((LeagueActivity)getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ColorPickerDlg dlg =
				new ColorPickerDlg(getActivity());
			
			Bundle bundle = getArguments();
			dlg.init(bundle.getInt(ARGS_COLOR));
			
			dlg.setOnOkClickListener(new OnOkClickListener());
			
			dlg.setCancelCheckListener(new ShowCancelCheckListener());
			
			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}

		private class ShowCancelCheckListener
			implements CancelCheckDlgFragment.ShowCancelCheckListener
		{
			@Override
			public void show()
			{
				// The child fragment manager ties the confirmation to this dialog's lifecycle.
				CancelCheckDlgFragment.show(
					getChildFragmentManager());
			}
		}
		
		/**
		 * "No" on the confirmation closes only the confirmation, and the picker stays open.
		 */
		@Override
		public void cancelCancelDialog()
		{
			ColorPickerDlg dlg = (ColorPickerDlg)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * "Yes" closes the confirmation and then the picker, which ends the dialog sequence.
		 */
		@Override
		public void applyCancelDialog()
		{
			ColorPickerDlg dlg = (ColorPickerDlg)getDialog();
			dlg.closeChildDialog();
			dlg.dismiss();
			
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
		}
		
		private static void show(FragmentManager manager,
			int position,
			int color)
		{
			TransitionColorDlgFragment dialog =
				new TransitionColorDlgFragment();
			
			Bundle bundle = new Bundle();
			bundle.putInt(ARGS_POSITION, position);
			bundle.putInt(ARGS_COLOR, color);
			
			dialog.setArguments(bundle);
			dialog.show(manager, 
				TransitionColorDlgFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Its only reset of m_is_dlg_opening is in onCancel, so closing it any other way leaves the
	 * flag set.
	 */
	public static class VersionDlgFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new VersionDlg(getActivity());
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
			LeagueActivity activity =
				(LeagueActivity)getActivity();
			activity.m_is_dlg_opening = false;
			
			super.onCancel(dialog);
		}
		
		public static void show(FragmentManager manager)
		{
			VersionDlgFragment dlg_fragment =
				new VersionDlgFragment();
			
			dlg_fragment.show(manager,
				VersionDlgFragment.class.getSimpleName());
		}
	}
}
