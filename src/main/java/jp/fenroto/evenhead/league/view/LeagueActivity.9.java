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
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

public class LeagueActivity extends FragmentActivity implements Observer {
	/**
	 * Chooses group, stage and sort for a rank view. Then it either brings an open view with the
	 * same settings to the front or opens a new one. The other selection fragments below follow
	 * the same steps with their own settings.
	 */
	public static class SelRankDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelRankDlg dlg = (SelRankDlg) getDialog();
				// Once the dialog reports a click, this handler does nothing, so the views and the
				// flag are changed at most once per dialog.
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				// Index 0 of m_disp_view is the view on show, and it is hidden before any other
				// view is brought up. With an empty list there is nothing to hide.
				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				int sort_idx = dlg.getSort();
				Sort sort = null;
				// A sort index of 0 means no sort and leaves sort null; any higher index n maps to
				// factory index n - 1, so an index of 3 creates sort 2.
				if (sort_idx > 0) {
					sort = SortFactory.create(sort_idx - 1);
				}

				ViewChkVisitor vis = new ViewChkVisitor();

				vis.setViewKind(EnumViewKind.VIEW_RANK);
				vis.setGroup(group);
				vis.setStage(stage);
				vis.setSort(sort);

				// An already open view with the same settings is brought to the front
				for (LeagueView view2 : act.m_disp_view) {
					// One visitor is reused for every view, so isSameView is read right after each
					// accept, before the next view overwrites the result.
					view2.accept(vis);

					if (vis.isSameView()) {
						// The front view was hidden above even when it is the match, so the match
						// is displayed again before it moves to index 0.
						view2.display();
						// The list is changed inside the for-each only because return follows at
						// once; going on with the loop after remove/add would throw
						// ConcurrentModificationException.
						act.m_disp_view.remove(view2);
						act.m_disp_view.add(0, view2);
						dlg.dismiss();
						act.m_is_dlg_opening = false;
						return;
					}
				}

				LeagueView new_view = new RankView(act, group, stage, sort);

				// The new view is created, displayed and resumed before it joins the list and its
				// content view is attached.
				new_view.onCreate(null);
				new_view.display();
				new_view.onResume();

				// The new view goes to the front so that it matches the ordering rule that index 0
				// is the one displayed.
				act.m_disp_view.add(0, new_view);
				act.m_lout_content.addView(new_view.getContentView());
				// Switching windows needs at least two open views. Closing needs at least one,
				// which is always true after the add above.
				act.m_btn_chg_window.setEnabled(act.m_disp_view.size() > 1);
				act.m_btn_close_window.setEnabled(true);

				dlg.dismiss();

				act.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelRankDlg dlg = (SelRankDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// These fragments cast their host unchecked, so they can only be shown from a
			// LeagueActivity.
			LeagueActivity act = (LeagueActivity) getActivity();
			SelRankDlg dlg = new SelRankDlg(act);
			// The selection dialog is filled from the activity's league data, so m_lgu_data must
			// be set before any of these dialogs is shown.
			dlg.init(act.m_lgu_data);

			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			SelRankDlgFragment frag = new SelRankDlgFragment();
			// The class simple name is used as the fragment tag.
			frag.show(fm, SelRankDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Selection fragment for star views, keyed by group, stage and order.
	 */
	public static class SelStarDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelStarDlg dlg = (SelStarDlg) getDialog();
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				EnumOrder order = dlg.getOrder();

				ViewChkVisitor vis = new ViewChkVisitor();

				vis.setViewKind(EnumViewKind.VIEW_STAR);
				vis.setGroup(group);
				vis.setStage(stage);
				vis.setOrder(order);

				// An already open view with the same settings is brought to the front
				for (LeagueView view2 : act.m_disp_view) {
					view2.accept(vis);

					if (vis.isSameView()) {
						view2.display();
						act.m_disp_view.remove(view2);
						act.m_disp_view.add(0, view2);
						dlg.dismiss();
						act.m_is_dlg_opening = false;
						return;
					}
				}

				LeagueView new_view = new StarView(act, group, stage, order);

				new_view.onCreate(null);
				new_view.display();
				new_view.onResume();

				act.m_disp_view.add(0, new_view);
				act.m_lout_content.addView(new_view.getContentView());
				act.m_btn_chg_window.setEnabled(act.m_disp_view.size() > 1);
				act.m_btn_close_window.setEnabled(true);

				dlg.dismiss();

				act.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelStarDlg dlg = (SelStarDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity act = (LeagueActivity) getActivity();
			SelStarDlg dlg = new SelStarDlg(act);
			dlg.init(act.m_lgu_data);

			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			SelStarDlgFragment frag = new SelStarDlgFragment();
			frag.show(fm, SelStarDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Selection fragment for versus views, keyed by group and stage only.
	 */
	public static class SelVersusDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelGroupStageDlg dlg = (SelGroupStageDlg) getDialog();
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();

				ViewChkVisitor vis = new ViewChkVisitor();
				vis.setViewKind(EnumViewKind.VIEW_VERSUS);
				vis.setGroup(group);
				vis.setStage(stage);
				// An already open view with the same settings is brought to the front
				for (LeagueView view2 : act.m_disp_view) {
					view2.accept(vis);
					if (vis.isSameView()) {
						view2.display();
						act.m_disp_view.remove(view2);
						act.m_disp_view.add(0, view2);
						dlg.dismiss();
						act.m_is_dlg_opening = false;
						return;
					}
				}

				LeagueView new_view = new VersusView(act, group, stage);

				new_view.onCreate(null);
				new_view.display();
				new_view.onResume();

				act.m_disp_view.add(0, new_view);
				act.m_lout_content.addView(new_view.getContentView());
				act.m_btn_chg_window.setEnabled(act.m_disp_view.size() > 1);
				act.m_btn_close_window.setEnabled(true);

				dlg.dismiss();

				act.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelGroupStageDlg dlg = (SelGroupStageDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity act = (LeagueActivity) getActivity();
			SelGroupStageDlg dlg = new SelGroupStageDlg(act);
			dlg.init(act.m_lgu_data);

			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			SelVersusDlgFragment frag = new SelVersusDlgFragment();
			frag.show(fm, SelVersusDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Selection fragment for transition views, keyed by group, stage and both axes.
	 */
	public static class SelTransitionDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelTransitionDlg dlg = (SelTransitionDlg) getDialog();
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				EnumHorzAxis horz = dlg.getHorzAxis();
				EnumVertAxis vert = dlg.getVertAxis();


				ViewChkVisitor vis = new ViewChkVisitor();
				vis.setViewKind(EnumViewKind.VIEW_TRANSITION);
				vis.setGroup(group);
				vis.setStage(stage);
				vis.setHorzAxis(horz);
				vis.setVertAxis(vert);

				// An already open view with the same settings is brought to the front
				for (LeagueView view2 : act.m_disp_view) {
					view2.accept(vis);
					if (vis.isSameView()) {
						view2.display();
						act.m_disp_view.remove(view2);
						act.m_disp_view.add(0, view2);
						dlg.dismiss();
						act.m_is_dlg_opening = false;
						return;
					}
				}

				LeagueView new_view = new TransitionView(act, group, stage, horz, vert);

				new_view.onCreate(null);
				new_view.display();
				new_view.onResume();

				act.m_disp_view.add(0, new_view);
				act.m_lout_content.addView(new_view.getContentView());
				act.m_btn_chg_window.setEnabled(act.m_disp_view.size() > 1);
				act.m_btn_close_window.setEnabled(true);

				dlg.dismiss();

				act.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelTransitionDlg dlg = (SelTransitionDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity act = (LeagueActivity) getActivity();
			SelTransitionDlg dlg = new SelTransitionDlg(act);
			dlg.init(act.m_lgu_data);

			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			SelTransitionDlgFragment frag = new SelTransitionDlgFragment();
			frag.show(fm, SelTransitionDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Selection fragment for schedule views, keyed by group, stage and order.
	 */
	public static class SelScheduleDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelScheduleDlg dlg = (SelScheduleDlg) getDialog();
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				EnumOrder order = dlg.getOrder();

				ViewChkVisitor vis = new ViewChkVisitor();

				vis.setViewKind(EnumViewKind.VIEW_SCHEDULE);
				vis.setGroup(group);
				vis.setStage(stage);
				vis.setOrder(order);

				// An already open view with the same settings is brought to the front
				for (LeagueView view2 : act.m_disp_view) {
					view2.accept(vis);

					if (vis.isSameView()) {
						view2.display();
						act.m_disp_view.remove(view2);
						act.m_disp_view.add(0, view2);
						dlg.dismiss();
						act.m_is_dlg_opening = false;
						return;
					}
				}

				LeagueView new_view = new ScheduleView(act, group, stage, order);

				new_view.onCreate(null);
				new_view.display();
				new_view.onResume();

				act.m_disp_view.add(0, new_view);
				act.m_lout_content.addView(new_view.getContentView());
				act.m_btn_chg_window.setEnabled(act.m_disp_view.size() > 1);
				act.m_btn_close_window.setEnabled(true);

				dlg.dismiss();

				act.m_is_dlg_opening = false;
			}
		}

		private class OnCancelClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelScheduleDlg dlg = (SelScheduleDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity act = (LeagueActivity) getActivity();
			SelScheduleDlg dlg = new SelScheduleDlg(act);
			dlg.init(act.m_lgu_data);

			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());

			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
		}

		public static void show(FragmentManager fm) {
			SelScheduleDlgFragment frag = new SelScheduleDlgFragment();
			frag.show(fm, SelScheduleDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Read by ShowMsgDlgFragment to decide what follows its dismissal.
	 */
	private enum ENUM_STATE {
		STATE_INIT,
		STATE_START,
		STATE_DISIGNATED_FILE,
		STATE_NORMAL,
	}

	/**
	 * What the activity does once a save is done or given up. Passed to save and execAfterSave.
	 */
	public enum SaveAfterMode {
		NONE_AFTER_SAVE,
		NEW_AFTER_SAVE,
		OPEN_AFTER_SAVE,
		FINISH_AFTER_SAVE
	}

	private FrameLayout m_lout_content;

	private Button m_btn_chg_window;
	private Button m_btn_close_window;

	/**
	 * Views ordered front first. Index 0 is the displayed one, and the rest stay open but
	 * undisplayed.
	 */
	private final ArrayList<LeagueView> m_disp_view = new ArrayList<>();
	private ENUM_STATE m_state = ENUM_STATE.STATE_INIT;

	private LeagueData m_lgu_data;

	/**
	 * Every dialog clears this on each way it closes: OK, cancel button and cancel by back or
	 * outside touch.
	 */
	private boolean m_is_dlg_opening = false;

	/**
	 * Shown when a save fails. Retry saves again to the same file with the same mode. Cancel and
	 * back-cancel skip saving and go straight to the after-save action.
	 */
	public static class ShowSaveMsgDlgFragment extends DialogFragment {
		private static final String ARGS_MESSAGE = "message";
		private static final String ARGS_TITLE = "title";
		private static final String ARGS_FILE = "file";
		private static final String ARGS_SAVE_AFTER_MODE = "save after mode";

		private SaveAfterMode m_mode;

		private class OnSaveMsgOk implements DialogInterface.OnClickListener {
			private final FileContract m_file;

			private OnSaveMsgOk(FileContract file) {
				m_file = file;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();

				act.m_is_dlg_opening = false;
				// The flag is cleared before saving, so a dialog raised by save can be tracked
				// again.
				act.save(m_file, m_mode);
			}
		}

		class OnSaveMsgNo implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();

				act.m_is_dlg_opening = false;
				// Declining the retry still carries out the pending action, such as new, open or
				// finish.
				act.execAfterSave(m_mode);
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			Bundle args = getArguments();

			builder.setTitle(args .getString(ARGS_TITLE));
			builder.setMessage(args.getString(ARGS_MESSAGE));

			// m_mode is set only here, and the listeners and onCancel read it. They therefore rely
			// on onCreateDialog having run first.
			m_mode = (SaveAfterMode) DeprecationClass.getSerializable(args, ARGS_SAVE_AFTER_MODE);

			// The file travels in the arguments as its Uri and is rebuilt here. Arguments are kept
			// when the fragment is recreated, and member fields are not.
			FileContract file = FileContract.getInstance(getActivity(), DeprecationClass.getUri(args, ARGS_FILE));

			builder.setPositiveButton("再試行", new OnSaveMsgOk(file));
			builder.setNegativeButton("キャンセル", new OnSaveMsgNo());

			return builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			final LeagueActivity act = (LeagueActivity) getActivity();

			act.m_is_dlg_opening = false;
			act.execAfterSave(m_mode);

			super.onCancel(dialog);
		}

		/**
		 * Private, so only LeagueActivity can raise this dialog.
		 */
		private static void show(FragmentManager fm, String args_title, String msg, SaveAfterMode mode, FileContract file) {
			ShowSaveMsgDlgFragment frag = new ShowSaveMsgDlgFragment();

			Bundle args = new Bundle();
			args.putString(ARGS_TITLE, args_title);
			args.putString(ARGS_MESSAGE, msg);
			args.putSerializable(ARGS_SAVE_AFTER_MODE, mode);
			// Only the file Uri is stored. FileContract.getInstance rebuilds the file object from
			// it when the dialog is created.
			args.putParcelable(ARGS_FILE, file.getUri());
			frag.setArguments(args);

			frag.show(fm, ShowSaveMsgDlgFragment.class.getSimpleName());
		}
	}

	/**
	 * Plain message dialog. OK and cancel lead to the same follow-up, set by the activity state.
	 */
	public static class ShowMsgDlgFragment extends DialogFragment {
		private static final String ARGS_MESSAGE = "MESSAGE";
		private static final String ARGS_TITLE = "TITLE";

		private class OnOkClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final LeagueActivity act = (LeagueActivity) getActivity();

				act.m_is_dlg_opening = false;

				// In STATE_START the start selection dialog is shown again. In
				// STATE_DISIGNATED_FILE the activity closes. In any other state nothing follows.
				if (act.m_state == ENUM_STATE.STATE_START) {
					StartSelectDlgFragment.show(act.getSupportFragmentManager());
				}
				else if (act.m_state == ENUM_STATE.STATE_DISIGNATED_FILE) {
					act.finish();
				}
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			Bundle args = getArguments();

			builder.setTitle(args .getString(ARGS_TITLE));
			builder.setMessage(args.getString(ARGS_MESSAGE));

			builder.setPositiveButton("OK", new OnOkClickListener());

			return builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			final LeagueActivity act = (LeagueActivity) getActivity();

			act.m_is_dlg_opening = false;

			// Same follow-up as the OK button, so dismissing by back gives the same result as
			// pressing OK.
			if (act.m_state == ENUM_STATE.STATE_START) {
				StartSelectDlgFragment.show(act.getSupportFragmentManager());
			}
			else if (act.m_state == ENUM_STATE.STATE_DISIGNATED_FILE) {
				act.finish();
			}

			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm, String title, String message) {
			ShowMsgDlgFragment frag = new ShowMsgDlgFragment();

			Bundle args = new Bundle();
			args.putString(ARGS_TITLE, title);
			args.putString(ARGS_MESSAGE, message);
			frag.setArguments(args);

			frag.show(fm, ShowMsgDlgFragment.class.getSimpleName());
		}
	}
}
