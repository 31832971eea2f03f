package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import java.util.ArrayList;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.excep.ControlException;

/**
 * Only one dialog may be open at a time, tracked by m_is_dlg_opening. Every path that shows a
 * dialog sets it, and every cancel, close or button handler must clear it. If one path leaves it
 * set, all guarded buttons stop responding.
 */
public class LeagueActivity extends FragmentActivity implements Observer {

	/** 終了確認ダイアログ. */
	public static class FinishCheckDlgFragment extends DialogFragment {

		private class OnFinishOk implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();
				LeagueApp app = (LeagueApp) act.getApplication();
				DataMgr data = app.getData();
				// With unsaved changes the guard stays set, because the save check dialog takes
				// over and the finish is left to the save path.
				if (data.isModify()) {
					SaveCheckDlgFragment.show(act.getSupportFragmentManager(), SaveAfterMode.FINISH_AFTER_SAVE);
				} else {
					act.m_is_dlg_opening = false;
					for (LeagueView disp_view : act.m_disp_view) {
						disp_view.close();
					}
					act.finish();
				}
			}
		}
		private class OnFinishNo implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();
				act.m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstancesState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle("確認");
			builder.setMessage("終了しますか？");
			builder.setPositiveButton("はい", new OnFinishOk());
			builder.setNeutralButton("いいえ", new OnFinishNo());
			return builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			new FinishCheckDlgFragment().show(fm, FinishCheckDlgFragment.class.getSimpleName());
		}
	}

	/** 保存後の実行処理. */
	public enum SaveAfterMode {
		/** 何もしない. */
		NONE_AFTER_SAVE,
		/** 新規作成. */
		NEW_AFTER_SAVE,
		/** ファイル選択. */
		OPEN_AFTER_SAVE,
		/** 終了. */
		FINISH_AFTER_SAVE;
	}
	/** 保存進捗ダイアログ. */
	public static class SaveProgressDlgFragment extends DialogFragment {

		private static final String ARGS_STATE_NO = "state_no";
		private static final String ARGS_FILE = "file";
		private static final String ARGS_SAVE_AFTER_MODE = "save after mode";

		private static final String MSG = "保存中";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDlg dlg = new ProgressDlg(getActivity());
			dlg.setMessage(MSG);
			// Back or an outside touch cannot dismiss it; it stays until the save path ends it.
			setCancelable(false);
			return dlg;
		}

		@Override
		public void onResume() {
			super.onResume();

			// All inputs are read back from the arguments so the fragment works after the
			// framework recreates it.
			Bundle args = getArguments();
			SaveAfterMode save_after_mode =
					(SaveAfterMode) DeprecationClass.getSerializable(args, ARGS_SAVE_AFTER_MODE);
			FileContract file =
					FileContract.getInstance(getActivity(), DeprecationClass.getUri(args, ARGS_FILE));
			((LeagueActivity) getActivity()).save(
					(ProgressDlg) getDialog(),
					args.getInt(ARGS_STATE_NO),
					save_after_mode,
					file);
		}

		private static void show(FragmentManager fm, int no, SaveAfterMode save_after_mode, FileContract file) {
			SaveProgressDlgFragment dlg = new SaveProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt(ARGS_STATE_NO, no);
			args.putSerializable(ARGS_SAVE_AFTER_MODE, save_after_mode);
			// The file goes into the Bundle as its Uri and is rebuilt with
			// FileContract.getInstance in onResume.
			args.putParcelable(ARGS_FILE, file.getUri());
			dlg.setArguments(args);
			dlg.show(fm, SaveProgressDlgFragment.class.getSimpleName());
		}
	}
	/** プログレスダイアログ. */
	public static class ProgressDlgFragment extends DialogFragment {

		private static final String KEY_STATE_NO = "state_no";
		private static final String MSG = "読込中";

		private class CloseProgressListener implements ProgressDlg.CloseProgressListener {

			@Override
			public void close() {
				getDialog().dismiss();
				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDlg dlg = new ProgressDlg(getActivity());
			dlg.setMessage(MSG);
			// This listener is the only place this dialog is dismissed and the guard released.
			dlg.setCloseProgressListener(new CloseProgressListener());
			setCancelable(false);
			return dlg;
		}

		@Override
		public void onResume() {
			super.onResume();

			Bundle args = getArguments();
			((LeagueActivity) getActivity()).load(
					(ProgressDlg) getDialog(),
					args.getInt(KEY_STATE_NO));
		}

		private static void show(FragmentManager fm, int no) {
			ProgressDlgFragment dlg = new ProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_STATE_NO, no);
			dlg.setArguments(args);
			dlg.show(fm, ProgressDlgFragment.class.getSimpleName());
		}
	}

	/** バージョン情報ダイアログ. */
	public static class VersionDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			VersionDlg dlg = new VersionDlg(getActivity());
			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		public static void show(FragmentManager fm) {
			new VersionDlgFragment().show(fm, VersionDlgFragment.class.getSimpleName());
		}
	}

	/** 表示状態. */
	private enum ENUM_STATE {
		/** 起動直後状態. */
		STATE_INIT,
		/** 開始状態. */
		STATE_START,
		/** ファイル指定状態. */
		STATE_DISIGNATED_FILE,
		/** 通常状態. */
		STATE_NORMAL,
	}

	private Button m_btn_chg_window;
	private Button m_btn_close_window;
	private FrameLayout	m_lout_content;
	private CompoundButton m_btn_tz_japan;
	private CompoundButton m_btn_tz_local;
	private ProgressTask m_progress_task = null;
	private final ArrayList<LeagueView> m_disp_view = new ArrayList<LeagueView>();
	/** ファイルから読込が成功したことがあるか. */
	private boolean m_has_loaded = false;
	private GetDataTask m_get_data_task = null;
	private ENUM_STATE m_state = ENUM_STATE.STATE_INIT;
	/** ダイアログが開いているか. */
	private boolean m_is_dlg_opening = false;

	// 日本時間ボタンのクリック
	private class OnBtnTzJapan implements View.OnClickListener	{
		@Override
		public void onClick(View v) {
			m_btn_tz_japan.setChecked(true);
			m_btn_tz_local.setChecked(false);
			DataMgr data = ((LeagueApp) getApplication()).getData();
			// A change is reported only when the zone really changes. Clicking the zone already
			// selected just restores both check states.
			if (data.getTimeZoneKind() == TzKind.TZ_LOCAL) {
				data.setTimeZoneKind(TzKind.TZ_JAPAN);
				data.finishChange(false);
			}
		}
	}
	// 現地時間ボタンのクリック
	private class OnBtnTzLocal implements View.OnClickListener	{
		@Override
		public void onClick(View v) {
			m_btn_tz_japan.setChecked(false);
			m_btn_tz_local.setChecked(true);
			DataMgr data = ((LeagueApp) getApplication()).getData();
			// Same rule as the Japan button, in the other direction.
			if (data.getTimeZoneKind() == TzKind.TZ_JAPAN) {
				data.setTimeZoneKind(TzKind.TZ_LOCAL);
				data.finishChange(false);
			}
		}
	}
	/** 画面切替ボタン処理. */
	private class OnBtnChgWindow implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			ChgWndDlgFragment.show(getSupportFragmentManager());
		}
	}
	/** 画面クローズボタン処理. */
	private class OnBtnCloseWindow implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Index 0 is the view on screen. The close button is disabled once the list is empty,
			// so get(0) runs only while at least one view remains.
			LeagueView prev_dsp_view = m_disp_view.get(0);
			m_lout_content.removeView(prev_dsp_view.getContentView());
			prev_dsp_view.close();
			m_disp_view.remove(0);
			if (!m_disp_view.isEmpty()) {
				LeagueView next_dsp_view = m_disp_view.get(0);
				next_dsp_view.display();
			}
			// Switching needs two or more views; closing needs at least one.
			m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
			m_btn_close_window.setEnabled(!m_disp_view.isEmpty());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnVersion implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			VersionDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispEliminationNumber implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelEliminationNumDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispClinchNumber implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelClinchNumDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispProbability implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelProbabilityDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispVsTeam implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelVsTeamDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispTeam implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelTeamDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispTransition implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelTransitionDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispStar implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelStarDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispVersus implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelVersusDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispRank implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelRankDlgFragment.show(getSupportFragmentManager());
		}
	}
	// 表示ボタンのクリック
	private class OnBtnDispSchedule implements View.OnClickListener	{
		public void onClick(View v) {
			if (m_is_dlg_opening) {
				return;
			}
			m_is_dlg_opening = true;
			SelScheduleDlgFragment.show(getSupportFragmentManager());
		}
	}
	/** 終了ボタン処理. */
	private class OnBtnEnd implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			DataMgr data = ((LeagueApp) getApplication()).getData();
			if (data.isModify()) {
				// The guard applies only when a save dialog would open. Without changes, views are
				// closed and the activity finishes even while another dialog is open.
				if (m_is_dlg_opening) {
					return;
				}
				m_is_dlg_opening = true;
				SaveCheckDlgFragment.show(getSupportFragmentManager(), SaveAfterMode.FINISH_AFTER_SAVE);
			} else {
				for (LeagueView disp_view : m_disp_view) {
					disp_view.close();
				}
				finish();
			}
		}
	}

	private class OpenTask extends Thread {

		private final FileContract m_file;
		private final int m_no;

		/**
		 * This runs on the creating thread, before run(). m_has_loaded is cleared and a fresh
		 * progress number is taken, so the dialog shown with getStateNo() tracks this load.
		 */
		private OpenTask(FileContract file) {
			m_has_loaded = false;
			m_file = file;
			DataMgr data = ((LeagueApp) getApplication()).getData();
			m_no = data.getStateOfProgress().clear();
		}

		@Override
		public void run() {
			DataMgr data = ((LeagueApp) getApplication()).getData();
			StateOfProgress progress = data.getStateOfProgress();
			try {
				// On success end is recorded before the message. On failure only setError is
				// called, with the file's display path prepended to the exception text.
				data.load(m_no, m_file);
				progress.end(m_no);
				progress.setMessage(m_no, 0, 0, null);
			} catch (ControlException ce) {
				progress.setError(m_no, m_file.getDisplayPath() + ce.getMessage());
			}
		}

		/** スリープ. */
		@SuppressWarnings("unused")
		private void sleep() {
			try {
				sleep(10000);
			} catch (Exception ignored) {}
		}

		private int getStateNo() {
			return m_no;
		}
	}
	/** 開始選択ダイアログ. */
	public static class StartSelectDlgFragment extends DialogFragment {

		private class OnStartSelectClick implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();
				act.m_is_dlg_opening = false;

				// Cases follow the order of arr in onCreateDialog: 0 is new, 1 is open with no
				// file given.
				switch (which) {
				case 0:
					act.init();
					break;
				case 1:
					act.selectFile(null);
					break;
				}
			}
		}

		private static class OnClickBtnCancel implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() rather than dismiss(), so onCancel runs and the activity finishes.
				dialog.cancel();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstancesState) {
			((LeagueApp) getActivity().getApplication()).getData().clear();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final String arr[] = {
					"新規作成",
					"開く",
			};

			builder.setTitle("開始選択");
			builder.setItems(arr, new OnStartSelectClick());
			builder.setNegativeButton("キャンセル", new OnClickBtnCancel());
			return builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the start choice ends the activity.
			getActivity().finish();
		}

		private static void show(FragmentManager fm) {
			new StartSelectDlgFragment().show(fm, StartSelectDlgFragment.class.getSimpleName());
		}
	}

	private class OpenEndHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			m_progress_task = null;
			m_has_loaded = true;
			m_state = ENUM_STATE.STATE_NORMAL;
			m_get_data_task = new GetDataTask();
			m_get_data_task.start();
			// A second progress dialog follows the load at once, so the guard is set again here.
			m_is_dlg_opening = true;
			GetDataProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());

			return true;
		}
	}

	private class GetDataTask extends Thread {

		private final int m_no;

		private GetDataTask() {
			DataMgr data = ((LeagueApp) getApplication()).getData();
			m_no = data.getStateOfProgress().clear();
		}

		@Override
		public void run() {
			DataMgr data = ((LeagueApp) getApplication()).getData();
			// Runs off the UI thread; only the state number is handed back to the dialog.
			m_lgu_data = data.getLeagueData();
			StateOfProgress progress = data.getStateOfProgress();
			progress.end(m_no);
			progress.setMessage(m_no, 0, 0, null);
		}

		private int getStateNo() {
			return m_no;
		}
	}

	private class OpenErrRunnable implements Runnable {

		private final int m_no;

		private OpenErrRunnable(int no) {
			m_no = no;
		}

		@Override
		public void run() {
			m_progress_task = null;

			LeagueApp app = (LeagueApp) getApplication();
			StateOfProgress progress = app.getData().getStateOfProgress();
			// The guard is set because the error dialog is shown next.
			m_is_dlg_opening = true;
			ShowMsgDlgFragment.show(getSupportFragmentManager(),	"エラー", progress.getErrorMessage(m_no));
		}
	}

	private class DisplayHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			m_progress_task = null;
			m_get_data_task = null;
			// A new data set replaces every open view.
			closeAllWindows();

			DataMgr data = ((LeagueApp) getApplication()).getData();
			// タイムゾーン選択を日本時間に戻す
			m_btn_tz_japan.setChecked(true);
			m_btn_tz_local.setChecked(false);
			if (data.getTimeZoneKind() == TzKind.TZ_LOCAL) {
				data.setTimeZoneKind(TzKind.TZ_JAPAN);
			}

			setFNameTitle(-1);
			return true;
		}
	}

	private class UpdateHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			m_progress_task = null;
			m_get_data_task = null;
			DataMgr data = ((LeagueApp) getApplication()).getData();
			// Loaded data is marked as modified, then finishChange(true) is called; the zone
			// buttons pass false.
			data.setModify();
			data.finishChange(true);
			return true;
		}
	}

	private class SaveTask extends Thread {

		private final FileContract m_file;
		private final SaveAfterMode m_mode;
		private final int m_no;

		/**
		 * The progress number is taken here on the creating thread, like OpenTask.
		 */
		private SaveTask(FileContract file, SaveAfterMode mode) {
			m_file = file;
			m_mode = mode;
			DataMgr data = ((LeagueApp) getApplication()).getData();
			m_no = data.getStateOfProgress().clear();
		}

		@Override
		public void run() {
			DataMgr data = ((LeagueApp) getApplication()).getData();
			StateOfProgress progress = data.getStateOfProgress();
			try {
				data.save(m_file);
			} catch (ControlException ce) {
				progress.setError(m_no, m_file.getDisplayPath() + ce.getMessage());
				// A failed save returns before end, so only the error is recorded and no follow-up
				// mode is passed on.
				return;
			}
			progress.end(m_no);
			// The mode goes along with the completion message; SavedHandler reads it back from
			// msg.obj.
			progress.setMessage(m_no, 0, 0, m_mode);
		}
	}

	private class SavedHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			m_progress_task = null;
			setFNameTitle(-1);
			// msg.obj must be a SaveAfterMode; anything else throws ClassCastException here.
			SaveAfterMode mode = (SaveAfterMode) msg.obj;
			execAfterSave(mode);
			return true;
		}
	}
}
