package jp.fenroto.evenhead.league.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TimePicker;
import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.TzKind;

public class LeagueActivity extends FragmentActivity implements Observer {
	
	/** リーグデータ */
	private LeagueData m_lgu_data;
	
	/** 画面に表示するview */
	private final ArrayList<LeagueView> m_disp_view =  new ArrayList<LeagueView>();
	
	/** ダイアログ表示中か */
	private boolean m_is_dlg_opening = false;
	
	/**
	 * 日程変更ダイアログ(ScheduleGameDlg)で時差を表示するダイアログ(TimeZonePickerDlg)のフラグメント
	 */
	public static class TimeZoneDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
		
		/** キー定数[時差] */
		private static final String KEY_TZ_OFFSET = "time zone offset";
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The offset is kept in minutes and split into hours and minutes for the picker, for
			// example 570 gives 9 and 30. Java division and remainder keep the sign of the
			// dividend, so -330 gives -5 and -30.
			int tz_offset = getArguments().getInt(KEY_TZ_OFFSET);
			TimeZonePickerDlg dlg = new TimeZonePickerDlg(getActivity(),
					new OnTimeZoneSetListener(), tz_offset / 60, tz_offset % 60);
			dlg.setShowCancelCheckDialogListener(new ShowCancelCheckListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
			// The parent is notified before the framework finishes cancelling, so the parent
			// accepts a new child request afterwards.
			super.onCancel(dialog);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void cancelCancelDialog() {
			((TimeZonePickerDlg) getDialog()).closeChildDialog();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void applyCancelDialog() {
			TimeZonePickerDlg dlg = (TimeZonePickerDlg) getDialog();
			
			// The confirmation child is closed first, then this picker, and then the parent is
			// told its child is gone. This leaves no dialog orphaned.
			dlg.closeChildDialog();
			dlg.dismiss();
			((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 * @param tz_offset 時差[分]
		 */
		private static void show(FragmentManager fmgr, int tz_offset) {
			TimeZoneDlgFragment f = new TimeZoneDlgFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_TZ_OFFSET, tz_offset);
			f.setArguments(args);
			// The class simple name is the fragment tag, so each dialog type can be found under a
			// fixed tag.
			f.show(fmgr, TimeZoneDlgFragment.class.getSimpleName());
		}
		
		
		/**
		 * 時差設定ダイアログのタイムピッカーが時刻をセットしたときのリスナークラス
		 */
		private class OnTimeZoneSetListener implements TimePickerDialog.OnTimeSetListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				((ScheduleGameDlgFragment) getParentFragment()).setTimeZone((hourOfDay * 60) + minute);		// 時差の保持、表示
			}

		}
		
		
		/**
		 * 変更取消ダイアログの表示処理を実行するリスナークラス
		 */
		private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show() {
				// Uses the child manager so the confirmation dialog belongs to this picker. It
				// then reports back through cancelCancelDialog or applyCancelDialog.
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}

		}

		
		/**
		 * ダイアログのOKボタンが押下されたときのリスナークラス
		 */
		private class OnOkClickListener implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				TimeZonePickerDlg dlg = (TimeZonePickerDlg) getDialog();
				
				// If the dialog already reports isClicked(), nothing is sent to the parent and the
				// dialog is not dismissed.
				if (dlg.isClicked()) {
					return;
				}
				// This runs the positive-button handling by hand, so OnTimeZoneSetListener passes
				// hourOfDay * 60 + minute to the parent. It must come before dismiss. For example,
				// 9:30 becomes 570 minutes.
				dlg.onClick(dlg, Dialog.BUTTON_POSITIVE);
				dlg.dismiss();
				((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
			}
			
		}
		
		
		/**
		 * ダイアログのCancelボタンが押下されたときのリスナークラス
		 */
		private class OnCancelClickListener implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				TimeZonePickerDlg dlg = (TimeZonePickerDlg) getDialog();
				
				// Same isClicked() guard as the OK button.
				if (dlg.isClicked()) {
					return;
				}
				dlg.dismiss();
				((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
			}
			
		}
		
	}
	
	
	/**
	 * 日程変更ダイアログ(ScheduleGameDlg)のフラグメント
	 */
	public static class ScheduleGameDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity activity = (LeagueActivity) getActivity();
			MatchDlgFragment f = (MatchDlgFragment) getParentFragment();
			ScheduleGameDlg dlg = new ScheduleGameDlg(activity);
			// The schedule editor starts from the game currently held by the match dialog. This
			// includes a schedule already applied but not yet finished.
			dlg.init(activity.m_lgu_data,
					new GameInfo(activity.m_lgu_data, f.getGame()), false);
			dlg.setTimeZoneListener(new ShowTimeZonePickerDlgListener());
			dlg.setLocalListener(new ShowLocalDatePickerDlgListener(),
					new ShowLocalTimePickerDlgListener());
			dlg.setJapanListener(new ShowJapanDatePickerDlgListener(),
					new ShowJapanTimePickerDlgListener());
			dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
			dlg.setOnOkClickListener(new OnOkClickListener());
			dlg.setOnCancelClickListener(new OnCancelClickListener());
			return dlg;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			((MatchDlgFragment) getParentFragment()).closeChildDialog();
			// The match dialog's child state is cleared on back-press cancel as well as on the
			// Cancel button.
			super.onCancel(dialog);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void cancelCancelDialog() {
			((ScheduleGameDlg) getDialog()).closeChildDialog();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void applyCancelDialog() {
			ScheduleGameDlg dlg = (ScheduleGameDlg) getDialog();
			
			// Same order as in the time zone fragment: the confirmation dialog, then this dialog,
			// then the parent's child state.
			dlg.closeChildDialog();
			dlg.dismiss();
			((MatchDlgFragment) getParentFragment()).closeChildDialog();
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 */
		public static void show(FragmentManager fmgr) {
			new ScheduleGameDlgFragment().show(fmgr,
					ScheduleGameDlgFragment.class.getSimpleName());
		}
		
		/**
		 * 時差をセットし、セットした時差を各日時に反映させる
		 * @param tz_offset 時差(単位:分)
		 */
		private void setTimeZone(int tz_offset) {
			((ScheduleGameDlg) getDialog()).setTimeZone(tz_offset);
		}
		
		/**
		 * 日程変更ダイアログの現地年月日に表示年月日をセットする
		 * @param calendar 表示年月日
		 */
		private void setLocalDate(Calendar calendar) {
			((ScheduleGameDlg) getDialog()).setLocalDate(calendar);
		}
		
		/**
		 * 日程変更ダイアログの現地時刻に表示時刻をセットする
		 * @param calendar 表示時刻
		 */
		private void setLocalTime(Calendar calendar) {
			((ScheduleGameDlg) getDialog()).setLocalTime(calendar);
		}
		
		/**
		 * 日程変更ダイアログの日本年月日に表示年月日をセットする
		 * @param calendar 表示年月日
		 */
		private void setJapanDate(Calendar calendar) {
			((ScheduleGameDlg) getDialog()).setJapanDate(calendar);
		}
		
		/**
		 * 日程変更ダイアログの日本時刻に表示時刻をセットする
		 * @param calendar 表示時刻
		 */
		private void setJapanTime(Calendar calendar) {
			((ScheduleGameDlg) getDialog()).setJapanTime(calendar);
		}
		
		/**
		 * 日程変更ダイアログ上で開いている子ダイアログを閉じる
		 */
		private void closeChildDialog() {
			((ScheduleGameDlg) getDialog()).closeChildDialog();
		}
		
		
		/**
		 * 時差ダイアログ表示リスナークラス
		 */
		private class ShowTimeZonePickerDlgListener implements ScheduleGameDlg.ShowTimeZonePickerDlgListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show(int tz_offset) {
				// While a picker is already open on the schedule dialog, a second request is
				// ignored, so pickers never stack.
				if (((ScheduleGameDlg) getDialog()).isDialogOpening()) {
					return;
				}
				TimeZoneDlgFragment.show(getChildFragmentManager(), tz_offset);
			}

		}
		
		
		/**
		 * 日程変更ダイアログの年月日ダイアログを表示するリスナークラス(日程変更ダイアログ現地年月日)
		 */
		private class ShowLocalDatePickerDlgListener implements ScheduleGameDlg.ShowDatePickerDlgListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show(Calendar calendar) {
				// Same one-picker guard as the time zone listener.
				if (((ScheduleGameDlg) getDialog()).isDialogOpening()) {
					return;
				}
				LocalDatePickerDlgFragment.show(getChildFragmentManager(), calendar);
			}
			
		}
		
		
		/**
		 * 日程変更ダイアログの時刻ダイアログを表示するリスナークラス(日程変更ダイアログ現地時刻)
		 */
		private class ShowLocalTimePickerDlgListener implements ScheduleGameDlg.ShowTimePickerDlgListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show(Calendar calendar) {
				// Same one-picker guard as the time zone listener.
				if (((ScheduleGameDlg) getDialog()).isDialogOpening()) {
					return;
				}
				LocalTimePickerDlgFragment.show(getChildFragmentManager(), calendar);
			}
			
		}
		
		
		/**
		 * 日程変更ダイアログの年月日ダイアログを表示するリスナークラス(日程変更ダイアログ日本年月日)
		 */
		private class ShowJapanDatePickerDlgListener implements ScheduleGameDlg.ShowDatePickerDlgListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show(Calendar calendar) {
				// Same one-picker guard as the time zone listener.
				if (((ScheduleGameDlg) getDialog()).isDialogOpening()) {
					return;
				}
				JapanDatePickerDlgFragment.show(getChildFragmentManager(), calendar);
			}
			
		}
		
		
		/**
		 * 日程変更ダイアログの時刻ダイアログを表示するリスナークラス(日程変更ダイアログ日本時刻)
		 */
		private class ShowJapanTimePickerDlgListener implements ScheduleGameDlg.ShowTimePickerDlgListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show(Calendar calendar) {
				// Same one-picker guard as the time zone listener.
				if (((ScheduleGameDlg) getDialog()).isDialogOpening()) {
					return;
				}
				JapanTimePickerDlgFragment.show(getChildFragmentManager(), calendar);
			}
			
		}
		
		
		/**
		 * 変更取消ダイアログの表示処理を実行するリスナークラス
		 */
		private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void show() {
				CancelCheckDlgFragment.show(getChildFragmentManager());
			}
			
		}
		
		
		/**
		 * ダイアログのOKボタンが押下されたときのリスナークラス
		 */
		private class OnOkClickListener implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				ScheduleGameDlg dlg = (ScheduleGameDlg) getDialog();
				
				// Same isClicked() guard. setSchedule marks the match dialog as modified, so it
				// must not run on an ignored tap.
				if (dlg.isClicked()) {
					return;
				}
				MatchDlgFragment f = (MatchDlgFragment) getParentFragment();
				// Passes the edited schedule to the match dialog. The child is dismissed and then
				// the parent's child-open state is cleared, in that order.
				f.setSchedule(dlg.getGame());
				dlg.dismiss();
				f.closeChildDialog();
			}
			
		}
		
		
		/**
		 * ダイアログのCancelボタンが押下されたときのリスナークラス
		 */
		private class OnCancelClickListener implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				ScheduleGameDlg dlg = (ScheduleGameDlg) getDialog();
				
				// Same isClicked() guard. Cancelling discards the edits without touching the match
				// dialog's data.
				if (dlg.isClicked()) {
					return;
				}
				dlg.dismiss();
				((MatchDlgFragment) getParentFragment()).closeChildDialog();
			}
			
		}
		
	}
	
	
	/**
	 * 試合ダイアログのフラグメント
	 */
	public static class MatchDlgFragment extends DialogFragment {
		
		/** キー定数[ラウンド] */
		private static final String KEY_STAGE = "stage";
		
		/** キー定数[グループ] */
		private static final String KEY_GROUP = "group";
		
		/** キー定数[対戦] */
		private static final String KEY_GAME = "game";
		
		/** キー定数[ダイアログ内のデータが変更されたかどうかのフラグ] */
		private static final String KEY_IS_MODIFY = "is modify";

		/** ダイアログ内のデータが変更されたかどうかのフラグ */
		private boolean m_is_modify = false;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			DispStage stage = (DispStage) DeprecationClass.getSerializable(bundle, KEY_STAGE);
			// The group key is only written for group games. The -1 default therefore gives a null
			// Group, and MatchDlg receives null.
			int group_id = bundle.getInt(KEY_GROUP, -1);
			LeagueActivity activity = (LeagueActivity) getActivity();
			Group group = (group_id >= 0 ? activity.m_lgu_data.getGroup(group_id) : null);
			int game_id = bundle.getInt(KEY_GAME, -1);
			TzKind tz_kind = ((LeagueApp) activity.getApplication()).getData().getTimeZoneKind();
			// show always writes the game id, so the -1 default is only reached if the arguments
			// were built some other way.
			Game game = activity.m_lgu_data.getGameById(game_id);
			MatchDlg dlg = new MatchDlg(activity, activity.m_lgu_data, game, stage, group, tz_kind);
			dlg.setOnBtnChgScheduleClickListener(new OnBtnChgSchedule());
			dlg.setOnBtnInpResultClickListener(new OnBtnInpResult());
			dlg.setOnCloseClickListener(new OnCloseClickListener());
			// The modified flag is restored after recreation, so a change made before rotation
			// still triggers finishChange(true) on close. It is paired with onSaveInstanceState.
			if (savedInstanceState != null) {
				m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY);
			}
			return dlg;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saves the flag restored in onCreateDialog. Without it, a recreated dialog would
			// close without finishChange.
			outState.putBoolean(KEY_IS_MODIFY, m_is_modify);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			// Any change made through setSchedule or setResult is finished with finishChange(true)
			// before the activity's dialog flag is cleared.
			LeagueActivity activity = (LeagueActivity) getActivity();
			
			// データ終了
			if (m_is_modify) {
				((LeagueApp) activity.getApplication()).getData().finishChange(true);
			}
			// Clearing this flag lets the activity accept the next dialog request.
			activity.m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 * @param stage
		 * @param group
		 * @param game
		 */
		public static void show(FragmentManager fmgr, DispStage stage, Group group, Game game) {
			MatchDlgFragment f = new MatchDlgFragment();
			Bundle args = new Bundle();
			args.putSerializable(KEY_STAGE, stage);
			/* グループ対戦の場合以外、引数のGroupの値はnullとなる点に注意 */
			if (group != null) {
				args.putInt(KEY_GROUP, group.getId());
			}
			args.putInt(KEY_GAME, game.getId());
			f.setArguments(args);
			f.show(fmgr, MatchDlgFragment.class.getSimpleName());
		}
		
		/**
		 * ダイアログで保持する対戦データを取得する
		 * @return 対戦データ
		 */
		private Game getGame() {
			return ((MatchDlg) getDialog()).getGame();
		}
		
		/**
		 * ダイアログに日程情報を反映させる
		 * @param game_info 日程情報
		 */
		private void setSchedule(GameInfo game_info) {
			((MatchDlg) getDialog()).setSchedule(game_info);
			// Marks the data as changed, so closing or cancelling this dialog calls
			// finishChange(true).
			m_is_modify = true;
		}
		
		/**
		 * ダイアログに結果を反映させる
		 * @param result 結果
		 * @param score1 1Pスコア
		 * @param score2 2Pスコア
		 * @param comment 試合メモ
		 */
		private void setResult(Result result, int score1, int score2, String comment) {
			((MatchDlg) getDialog()).setResult(result, score1, score2, comment);
			// Same as setSchedule: any result entry counts as a change, even if the values are
			// unchanged.
			m_is_modify = true;
		}
		
		/**
		 * 対戦ダイアログ上で開いている子ダイアログを閉じる
		 */
		private void closeChildDialog() {
			((MatchDlg) getDialog()).closeChildDialog();
		}
		
		
		/**
		 * 日程変更ボタンが押下されたときに日程変更ダイアログを表示するリスナークラス
		 */
		private class OnBtnChgSchedule implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				// Only one child dialog may be open on the match dialog at a time, so a tap while
				// one is open is ignored.
				if (((MatchDlg) getDialog()).isChildDialogOpening()) {
					return;
				}
				ScheduleGameDlgFragment.show(getChildFragmentManager());
			}
			
		}
		
		
		/**
		 * 結果入力ボタンが押下されたときに結果ダイアログを表示するリスナークラス
		 */
		private class OnBtnInpResult implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				// Same one-child rule as the schedule button.
				if (((MatchDlg) getDialog()).isChildDialogOpening()) {
					return;
				}
				ResultGameDlgFragment.show(getChildFragmentManager());
			}
			
		}
		
		
		/**
		 * ダイアログの閉じるボタンが押下されたときの処理を行なうリスナークラス
		 */
		private class OnCloseClickListener implements View.OnClickListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				// If the dialog already reports isClicked(), the close handling stops here, so
				// finishChange is not run.
				if (((MatchDlg) getDialog()).isClicked()) {
					return;
				}
				LeagueActivity activity = (LeagueActivity) getActivity();
				
				// データ終了
				if (m_is_modify) {
					((LeagueApp) activity.getApplication()).getData().finishChange(true);
				}
				// The dialog is dismissed before the activity flag is cleared. Clearing the flag
				// allows another dialog to be opened from the activity.
				getDialog().dismiss();
				activity.m_is_dlg_opening = false;
			}
			
		}
		
	}
	
	
	/**
	 * ウインドウ切り替えダイアログフラグメント
	 */
	public static class ChgWndDlgFragment extends DialogFragment {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final ArrayList<String> itemlist = new ArrayList<String>();
			LeagueActivity activity = (LeagueActivity) getActivity();
			
			// 表示ビューのタイトルを選択肢にする
			for (LeagueView ds_view : activity.m_disp_view) {
				itemlist.add(ds_view.getTitle());
			}
			// The choice positions match m_disp_view at the time the dialog is built, so "which"
			// can be used directly as a list index.
			String[] items = itemlist.toArray(new String[itemlist.size()]);
			builder.setItems(items, new OnWindowClick());		// 選択肢の選択リスナー
			builder.setNegativeButton("キャンセル", new OnCancelClickListener());		// キャンセルボタンのリスナー
			return builder.create();		// AlertDialog
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			super.onCancel(dialog);
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 */
		private static void show(FragmentManager fmgr) {
			new ChgWndDlgFragment().show(fmgr, ChgWndDlgFragment.class.getSimpleName());
		}
		
		
		/**
		 * ウインドウのリスナークラス
		 */
		private class OnWindowClick implements DialogInterface.OnClickListener {
			
			/**
			 * {@inheritDoc}<br>
			 * 選択肢を変更する
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 must be stopped before the list is reordered, because after the move it
				// no longer points to the view that was shown.
				LeagueActivity activity = (LeagueActivity) getActivity();
				
				// 表示停止
				activity.m_disp_view.get(0).undisplay();
				
				// 表示ビュー切り替え
				LeagueView ds_view = activity.m_disp_view.get(which);
				// The chosen view moves to index 0, which is the slot treated as displayed. For
				// example, [A, B, C] with which = 2 becomes [C, A, B]. Choosing index 0 removes
				// and re-adds the same view, so it is undisplayed and then displayed again.
				activity.m_disp_view.remove(which);
				activity.m_disp_view.add(0, ds_view);
				
				// 表示開始
				ds_view.display();
				
				// ウインドウで選択ダイアログ非表示
				activity.m_is_dlg_opening = false;
			}

		}
		
		
		/**
		 * キャンセルボタンのリスナークラス
		 */
		private class OnCancelClickListener implements DialogInterface.OnClickListener {
			
			/**
			 * {@inheritDoc}<br>
			 * 選択肢を変更せず、選択ダイアログを閉じる
			 */
			@Override
			public void onClick(DialogInterface dialog, int whitch) {
				final LeagueActivity activity = (LeagueActivity) getActivity();
				
				// ウインドウで選択ダイアログ非表示
				activity.m_is_dlg_opening = false;
			}
			
		}
		
	}
	
	
	/**
	 * 対戦情報取得用のプログレスダイアログ(変更更新用)
	 */
	public static class GetDataForUpdateProgressDlgFragment extends DialogFragment {
		
		/** キー定数[プログレスの状態] */
		private static final String KEY_STATE_NO = "state_no";

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDlg dlg = new ProgressDlg(getActivity());
			dlg.setMessage("処理中");
			dlg.setCloseProgressListener(new CloseProgressListener());
			// Back press and outside touches cannot close the progress dialog. Only
			// CloseProgressListener dismisses it and clears the activity flag.
			setCancelable(false);
			return dlg;
		}
		
		/**
		 * {@inheritDoc}<br>
		 * データ取得処理を行なう
		 */
		@Override
		public void onResume() {
			super.onResume();
			
			Bundle args = getArguments();
			LeagueActivity activity = (LeagueActivity) getActivity();
			
			// onResume runs on every resume, including after recreation. The fetch is therefore
			// started again with the state number from the arguments each time.
			activity.getDataForUpdate((ProgressDlg) getDialog(), args.getInt(KEY_STATE_NO));
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 * @param state_no 進捗状態
		 */
		private static void show(FragmentManager fmgr, int state_no) {
			GetDataForUpdateProgressDlgFragment f = new GetDataForUpdateProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_STATE_NO, state_no);
			f.setArguments(args);
			f.show(fmgr, GetDataForUpdateProgressDlgFragment.class.getSimpleName());
		}
		
		
		/**
		 * ダイアログを閉じるリスナークラス
		 */
		private class CloseProgressListener implements ProgressDlg.CloseProgressListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void close() {
				/* 進捗状況を片付け */
				getDialog().dismiss();
				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}

		}

	}
	
	
	/**
	 * 対戦情報取得用のプログレスダイアログ
	 */
	public static class GetDataProgressDlgFragment extends DialogFragment {
		
		/** キー定数[プログレスの状態] */
		private static final String KEY_STATE_NO = "state_no";

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDlg dlg = new ProgressDlg(getActivity());
			dlg.setMessage("処理中");
			dlg.setCloseProgressListener(new CloseProgressListener());
			// Same as the update variant: only CloseProgressListener closes this dialog.
			setCancelable(false);
			return dlg;
		}
		
		/**
		 * {@inheritDoc}<br>
		 * データ取得処理を行なう
		 */
		@Override
		public void onResume() {
			super.onResume();
			
			Bundle args = getArguments();
			LeagueActivity activity = (LeagueActivity) getActivity();
			
			// Runs on every resume, with the state number kept in the arguments.
			activity.getDataAfterLoad((ProgressDlg) getDialog(), args.getInt(KEY_STATE_NO));
		}

		/**
		 * ダイアログを表示する
		 * @param fmgr
		 * @param state_no 進捗状態
		 */
		private static void show(FragmentManager fmgr, int state_no) {
			GetDataProgressDlgFragment f = new GetDataProgressDlgFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_STATE_NO, state_no);
			f.setArguments(args);
			f.show(fmgr, GetDataProgressDlgFragment.class.getSimpleName());
		}
		
		
		/**
		 * ダイアログを閉じるリスナークラス
		 */
		private class CloseProgressListener implements ProgressDlg.CloseProgressListener {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void close() {
				/* 進捗状況を片付け */
				getDialog().dismiss();
				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}

		}

	}

}
