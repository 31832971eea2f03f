package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import java.util.ArrayList;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.LeagueData;

//メイン画面の制御
public class LeagueActivity extends FragmentActivity implements Observer {

	// 保存処理後の遷移先
	public enum SaveAfterMode {
		// 処理なし
		NONE_AFTER_SAVE,
		// 新規作成
		NEW_AFTER_SAVE,
		// 参照
		OPEN_AFTER_SAVE,
		// 終了
		FINISH_AFTER_SAVE
	}

	// データ保存確認ダイアログ
	public static class SaveCheckDlgFragment extends DialogFragment {

		/**
		 * Key under which show() stores the follow-up mode in the fragment arguments;
		 * onCreateDialog reads it back with the same key, so both must match.
		 */
		private static final String ARGS_SAVE_AFTER_MODE = "save after mode";

		/**
		 * Builds the three-way "save changes?" prompt. The follow-up mode is read from the
		 * arguments rather than a field, so it is still there if the fragment is recreated.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder dlg_builder = new AlertDialog.Builder(this.getActivity());

			dlg_builder.setTitle("確認");
			dlg_builder.setMessage("変更があります。保存しますか？");

			Bundle args = this.getArguments();
			SaveAfterMode next_mode = (SaveAfterMode)DeprecationClass.getSerializable(args, ARGS_SAVE_AFTER_MODE);

			dlg_builder.setPositiveButton("はい", new OnSaveOk(next_mode));
			dlg_builder.setNeutralButton("いいえ", new OnSaveNo(next_mode));
			dlg_builder.setNegativeButton("キャンセル", new OnCancelClickListener());

			return dlg_builder.create();
		}

		/**
		 * Runs on back key or an outside touch, which bypass the button listeners. Without it the
		 * open-dialog flag would stay set and block further dialogs.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}


		/**
		 * Yes: clears the flag, then saves. The chosen follow-up mode is passed on to save().
		 */
		private class OnSaveOk implements DialogInterface.OnClickListener {

			private final SaveAfterMode m_mode;

			private OnSaveOk(SaveAfterMode mode) {
				this.m_mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;

				activity.save(this.m_mode);
			}
		}


		/**
		 * No: skips saving and goes straight to the follow-up step for the same mode.
		 */
		private class OnSaveNo implements DialogInterface.OnClickListener {

			private final SaveAfterMode m_mode;

			private OnSaveNo(SaveAfterMode mode) {
				this.m_mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;

				activity.execAfterSave(this.m_mode);
			}
		}


		/**
		 * A button click dismisses rather than cancels, so onCancel does not run. This listener
		 * must clear the flag itself.
		 */
		private class OnCancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		/**
		 * The mode is passed in Bundle arguments, not a constructor parameter, because the
		 * framework recreates fragments through the no-argument constructor.
		 */
		public static void show(FragmentManager fm, SaveAfterMode next_mode) {

			SaveCheckDlgFragment dlg = new SaveCheckDlgFragment();

			Bundle args = new Bundle();
			args.putSerializable(ARGS_SAVE_AFTER_MODE, next_mode);
			dlg.setArguments(args);

			// The class simple name is the fragment tag, so each dialog type has one tag.
			dlg.show(fm, SaveCheckDlgFragment.class.getSimpleName());
		}
	}


	// エリミネーション数参照ダイアログの制御
	public static class SelEliminationNumDlgFragment extends DialogFragment {

		/**
		 * Every dialog fragment casts getActivity() to LeagueActivity, so these fragments may only
		 * be shown from this activity.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			SelGroupStageDlg dlg = new SelGroupStageDlg(activity);
			dlg.init(activity.m_lgu_data);
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelEliminationNumDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				// Index 0 of m_disp_view is always the view on screen. It is hidden before another
				// view takes its place.
				LeagueActivity activity = (LeagueActivity)SelEliminationNumDlgFragment.this.getActivity();

				if(!activity.m_disp_view.isEmpty()) {
					((LeagueView)activity.m_disp_view.get(0)).undisplay();
				}

				// 指定された一覧が既に表示されている場合は、それを再表示
				int group_id = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				// One visitor is reused for every view. accept() refreshes its result, so
				// isSameView() must be read right after each accept().
				ViewChkVisitor visitor = new ViewChkVisitor();
				visitor.setViewKind(EnumViewKind.VIEW_ELIMINATION_NUMBER);
				visitor.setGroup(group_id);
				visitor.setStage(stage);

				for(LeagueView view : activity.m_disp_view) {

					//「エリミネーション数」が指定されたグループ、会期について表示済か
					view.accept(visitor);
					if(!visitor.isSameView()) { continue; }

					view.display();

					// このビューは表示済一覧の先頭に移動
					activity.m_disp_view.remove(view);
					activity.m_disp_view.add(0, view);

					dlg.dismiss();
					// Every path that closes the dialog must clear this flag, or no later dialog
					// can open.
					activity.m_is_dlg_opening = false;

					return;
				}

				// 未表示の場合は新規表示

				//「エリミネーション数」表示インスタンス作成
				LeagueView elimination_num_view = new EliminationNumView(activity, group_id, stage);
				// A new view is taken through create, display and resume. Only then is it put at
				// the head of the list and its content added to the layout.
				elimination_num_view.onCreate(null);
				elimination_num_view.display();
				elimination_num_view.onResume();

				// このビューは表示済一覧に登録
				activity.m_disp_view.add(0, elimination_num_view);

				// 画面下端の各種ボタン有効化
				activity.m_lout_content.addView(elimination_num_view.getContentView());
				// Switching needs at least two views, so it is enabled only when more than one is
				// held. Closing needs just one.
				activity.m_btn_chg_window.setEnabled(activity.m_disp_view.size() > 1);
				activity.m_btn_close_window.setEnabled(true);

				dlg.dismiss();
				activity.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelEliminationNumDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				dlg.dismiss();

				LeagueActivity activity = (LeagueActivity)SelEliminationNumDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm) {

			new SelEliminationNumDlgFragment().show(
					fm, SelEliminationNumDlgFragment.class.getSimpleName());
		}
	}


	// クリンチ数参照ダイアログの制御
	public static class SelClinchNumDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			SelGroupStageDlg dlg = new SelGroupStageDlg(activity);
			dlg.init(activity.m_lgu_data);
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelClinchNumDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)SelClinchNumDlgFragment.this.getActivity();

				if(!activity.m_disp_view.isEmpty()) {
					((LeagueView)activity.m_disp_view.get(0)).undisplay();
				}

				// 指定された一覧が既に表示されている場合は、それを再表示
				int group_id = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				ViewChkVisitor visitor = new ViewChkVisitor();
				visitor.setViewKind(EnumViewKind.VIEW_CLINCH_NUMBER);
				visitor.setGroup(group_id);
				visitor.setStage(stage);

				for(LeagueView view : activity.m_disp_view) {

					//「クリンチ数」が指定されたグループ、会期について表示済か
					view.accept(visitor);
					if(!visitor.isSameView()) { continue; }

					view.display();

					// このビューは表示済一覧の先頭に移動
					activity.m_disp_view.remove(view);
					activity.m_disp_view.add(0, view);

					dlg.dismiss();
					activity.m_is_dlg_opening = false;

					return;
				}

				// 未表示の場合は新規表示
				//「クリンチ数」表示インスタンス作成
				LeagueView vs_team_view = new ClinchNumView(activity, group_id, stage);
				vs_team_view.onCreate(null);
				vs_team_view.display();
				vs_team_view.onResume();

				// このビューは表示済一覧に登録
				activity.m_disp_view.add(0, vs_team_view);

				// 画面下端の各種ボタン有効化
				activity.m_lout_content.addView(vs_team_view.getContentView());
				activity.m_btn_chg_window.setEnabled(activity.m_disp_view.size() > 1);
				activity.m_btn_close_window.setEnabled(true);

				dlg.dismiss();
				activity.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelClinchNumDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				dlg.dismiss();

				LeagueActivity activity = (LeagueActivity)SelClinchNumDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm) {

			new SelClinchNumDlgFragment().show(
					fm, SelClinchNumDlgFragment.class.getSimpleName());
		}
	}


	// 勝敗条件入力ダイアログの制御
	public static class ConditionDlgFragment extends DialogFragment {

		/**
		 * Shown second in the probability flow. On OK it hides the current view and shows a new
		 * probability view for the stored group, stage and condition.
		 */
		private class OnConditionOk implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				ConditionDlg dlg = (ConditionDlg)ConditionDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)ConditionDlgFragment.this.getActivity();
				if(!activity.m_disp_view.isEmpty()) {
					((LeagueView)activity.m_disp_view.get(0)).undisplay();
				}

				//指定されたグループ、会期、対勝敗条件について表示
				Bundle args = ConditionDlgFragment.this.getArguments();
				// Group and stage come from the arguments set by the probability selection dialog.
				// This dialog itself only supplies the win/loss condition.
				int group_id = args.getInt(KEY_GROUP);
				DispStage stage = (DispStage)DeprecationClass.getSerializable(args, KEY_DISP_STAGE);
				// No reuse check here. The selection dialog has already found no matching view, so
				// a new view is always built.
				LeagueView probability_view = new ProbabilityView(activity, group_id, stage, dlg.getCondition());
				probability_view.onCreate(null);
				probability_view.display();
				probability_view.onResume();

				// このビューは表示済一覧に登録
				activity.m_disp_view.add(0, probability_view);

				// 画面下端の各種ボタン有効化
				activity.m_lout_content.addView(probability_view.getContentView());
				activity.m_btn_chg_window.setEnabled(activity.m_disp_view.size() > 1);
				activity.m_btn_close_window.setEnabled(true);

				// Reached only after the selection dialog has chained here. This clears the flag
				// that stayed set across both dialogs.
				activity.m_is_dlg_opening = false;
				dlg.dismiss();
			}
		}


		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				ConditionDlg dlg = (ConditionDlg)ConditionDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)ConditionDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;

				dlg.dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			ConditionDlg dlg = new ConditionDlg(activity, null);
			dlg.setOnOkClickListener(new OnConditionOk());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private static final String KEY_GROUP = "group";
		private static final String KEY_DISP_STAGE = "disp_stage";

		/**
		 * Group and stage travel in the arguments so they survive fragment recreation.
		 */
		public static void show(FragmentManager fm, int group_id, DispStage stage) {

			ConditionDlgFragment dlg = new ConditionDlgFragment();

			Bundle args = new Bundle();
			args.putInt(KEY_GROUP, group_id);
			args.putSerializable(KEY_DISP_STAGE, stage);
			dlg.setArguments(args);

			dlg.show(fm, ConditionDlgFragment.class.getSimpleName());
		}
	}


	// 確率一覧参照ダイアログの制御
	public static class SelProbabilityDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			SelGroupStageDlg dlg = new SelGroupStageDlg(activity);
			dlg.init(activity.m_lgu_data);
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelProbabilityDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)SelProbabilityDlgFragment.this.getActivity();

				// 指定された一覧が既に表示されている場合は、それを再表示
				int group_id = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				ViewChkVisitor visitor = new ViewChkVisitor();
				visitor.setViewKind(EnumViewKind.VIEW_PROBABILITY);
				visitor.setGroup(group_id);
				visitor.setStage(stage);

				for(LeagueView view : activity.m_disp_view) {

					//「確率」が指定されたグループ、会期について表示済か
					view.accept(visitor);
					// Unlike the other lists, the current view is hidden only on a match. On a
					// miss it stays shown until the condition dialog's OK.
					if(!visitor.isSameView()) { continue; }

					// 表示中の一覧を非表示に
					if(!activity.m_disp_view.isEmpty()) {
						((LeagueView)activity.m_disp_view.get(0)).undisplay();
					}

					view.display();

					// このビューは表示済一覧の先頭に移動
					activity.m_disp_view.remove(view);
					activity.m_disp_view.add(0, view);

					dlg.dismiss();
					activity.m_is_dlg_opening = false;

					return;
				}

				// 未表示の場合は勝敗条件ダイアログを表示
				ConditionDlgFragment.show(activity.getSupportFragmentManager(), group_id, stage);

				// The flag is left set on purpose, because the condition dialog opened just above
				// is now the open dialog. That dialog's OK, Cancel or onCancel clears it.
				dlg.dismiss();
			}
		}


		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelGroupStageDlg dlg = (SelGroupStageDlg)SelProbabilityDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				dlg.dismiss();

				LeagueActivity activity = (LeagueActivity)SelProbabilityDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm) {

			new SelProbabilityDlgFragment().show(
					fm, SelProbabilityDlgFragment.class.getSimpleName());
		}
	}



	// Vs.チーム一覧参照ダイアログの制御
	public static class SelVsTeamDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			SelVsTeamDlg dlg = new SelVsTeamDlg(activity);
			dlg.init(activity.m_lgu_data);
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelVsTeamDlg dlg = (SelVsTeamDlg)SelVsTeamDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)SelVsTeamDlgFragment.this.getActivity();
				// The stage, team and opponent picked here are handed to the activity, which
				// builds or reuses the view.
				activity.showVsTeamView(dlg.getStage(), dlg.getTeam(), dlg.getOpponentTeam());

				dlg.dismiss();
				activity.m_is_dlg_opening = false;
			}
		}


		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelVsTeamDlg dlg = (SelVsTeamDlg)SelVsTeamDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				dlg.dismiss();

				LeagueActivity activity = (LeagueActivity)SelVsTeamDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm) {

			new SelVsTeamDlgFragment().show(
					fm, SelVsTeamDlgFragment.class.getSimpleName());
		}
	}


	// チーム単情報参照ダイアログの制御
	public static class SelTeamDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			SelTeamDlg dlg = new SelTeamDlg(activity);
			dlg.init(activity.m_lgu_data);
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelTeamDlg dlg = (SelTeamDlg)SelTeamDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				LeagueActivity activity = (LeagueActivity)SelTeamDlgFragment.this.getActivity();
				// Stage and team from the dialog are handed to the activity to show the matching
				// view.
				activity.showTeamView(dlg.getStage(), dlg.getTeam());

				dlg.dismiss();
				activity.m_is_dlg_opening = false;
			}
		}


		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				SelTeamDlg dlg = (SelTeamDlg)SelTeamDlgFragment.this.getDialog();

				// クリック直後はダイアログをクローズしない
				if(dlg.isClicked()) { return; }

				dlg.dismiss();

				LeagueActivity activity = (LeagueActivity)SelTeamDlgFragment.this.getActivity();
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm) {
			
			new SelTeamDlgFragment().show(
					fm, SelTeamDlgFragment.class.getSimpleName());
		}
	}

	// ---------------------------------------------------------------------
	// メンバ
	// ---------------------------------------------------------------------
	// リーグデータ
	private LeagueData m_lgu_data;

	/**
	 * Enabled only when more than one view is held.
	 */
	private Button m_btn_chg_window;
	/**
	 * Enabled once any view has been added.
	 */
	private Button m_btn_close_window;

	// コンテントビュー
	private FrameLayout m_lout_content;

	//表示されたビュー一覧
	private final ArrayList<LeagueView> m_disp_view = new ArrayList<LeagueView>();

	//ダイアログ表示中は真
	private boolean m_is_dlg_opening = false;
}
