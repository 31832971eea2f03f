/*
 * Runs the league app's main screen. Toolbar buttons open child activities and dialog fragments,
 * and league data is loaded, re-read and saved on worker threads through the application-wide
 * DataMgr. Each worker takes a number from StateOfProgress; once its progress dialog fragment
 * resumes, it starts a ProgressTask on that number with a main-looper Handler callback for success
 * and, for loading and saving, a Runnable for failure, so opening a file runs OpenTask,
 * OpenEndHandler, GetDataTask and DisplayHandler in that order. Open result views live in
 * m_disp_view with element 0 shown, and they are rebuilt from saved bundles after recreation. The
 * activity observes DataMgr, and the m_is_dlg_opening flag gates most buttons and dialogs, so
 * whichever listener ends the current dialog must clear it.
 */
package jp.fenroto.evenhead.league.view;
import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ColorPickerDlg;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendDatePickerDialog;
import jp.fenroto.evenhead.common.ExtendTimePickerDialog;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.common.Subject;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.excep.ControlException;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * リーグ情報管理アプリのアクティビティ。
 *
 * 戦績を表すリーグを表示するActivityクラス
 * ．
 *
 * リーグ戦メインクラス
 *
 * Only one dialog may be open at a time, tracked by m_is_dlg_opening. Every path that shows a
 * dialog sets it, and every cancel, close or button handler must clear it. If one path leaves it
 * set, all guarded buttons stop responding.
 *
 * Each dialog fragment is a public static nested class, so the framework can recreate it. Each one
 * gets its state from getActivity(), getParentFragment() and its arguments instead of holding
 * references.
 */
//メイン画面の制御
public class LeagueActivity extends FragmentActivity implements Observer {

    /**
     * 初期化をリクエストする。
     */
    private static final int REQUEST_INIT = 0;
    /**
     * 環境設定をリクエストする。
     */
    private static final int REQUEST_SET_CONF = 1;
    /**
     * ペナルティ設定をリクエストする。
     */
    private static final int REQUEST_SET_PENALTY = 2;
    /**
     * 試合スケジュール設定をリクエストする。
     */
    private static final int REQUEST_SET_SCHEDULE = 3;
    /**
     * 試合結果入力をリクエストする。
     */
    private static final int REQUEST_INP_RESULT = 4;
    /**
     * 選択したファイルの読み込みをリクエストする。
     */
    private static final int REQUEST_FILE_LOAD = 5;
    /**
     * 変更を保存した後で何もしない。
     */
    private static final int REQUEST_FILE_SAVE_THEN_NONE = 6;
    /**
     * 変更を保存した後で「新データ作成」をリクエストする。
     */
    private static final int REQUEST_FILE_SAVE_THEN_NEW = 7;
    /**
     * 変更を保存した後で「開く」をリクエストする。
     */
    private static final int REQUEST_FILE_SAVE_THEN_OPEN = 8;
    /**
     * 変更を保存した後で「終了」をリクエストする。
     */
    private static final int REQUEST_FILE_SAVE_THEN_FINISH = 9;

    /**
     * 表示状態を保持するバンドルのキー
     */
    private static final String KEY_STATE = "state";
    /**
     * 選択したファイル名の文字列を横スクロールするx座標を保持するバンドルのキー
     */
    private static final String KEY_FNAME_SCROLL_X = "x position of file name";
    /**
     * ツールバーのスクロール位置を保持するバンドルのキー
     */
    private static final String KEY_TBAR_SCROLL_POS = "position of toolbar";
    /**
     * 子ビューを保持するバンドルのキー
     */
    private static final String KEY_DISP_VIEW = "display view";
    /**
     * 子ビューの状態を保持するバンドルのキー
     */
    private static final String KEY_VIEW_SAVE = "view save";
    /**
     * 子ビューが保持している状態のバンドルのキー
     */
    private static final String KEY_SAVED_INSTANCE_STATE = "saved instance state";
    /**
     * データを読み込み済みか否かを保持するバンドルのキー
     */
    private static final String KEY_HAS_LOADED = "has loaded";
    /**
     * ダイアログを開いているか否かを保持するバンドルのキー
     */
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";

    /**
     * 表示状態
     */
    private enum ENUM_STATE {
        /**
         * STATE_INIT lasts only until onCreate or the permission result picks STATE_START (plain
         * launch) or STATE_DISIGNATED_FILE (launched with a file URI). A successful load or a new
         * league switches to STATE_NORMAL. Only STATE_START lets a cancelled new-league setup or
         * file picker finish the activity, and ShowMsgDlgFragment uses STATE_START and
         * STATE_DISIGNATED_FILE to choose between offering the start choice again and finishing.
         */
        STATE_INIT, STATE_START, STATE_DISIGNATED_FILE, STATE_NORMAL,
    }

    /**
     * データ取得タスク
     */
    private class GetDataTask extends Thread {

        /**
         * 進捗管理番号
         */
        private final int m_no;

        /**
         * コンストラクタ
         */
        private GetDataTask() {
            super();
            final LeagueApp app = (LeagueApp) getApplication();
            final DataMgr data = app.getData();

            // clear() hands back the progress number this task reports on. It is taken in the
            // constructor, on the calling thread, so the caller can give the number to the
            // progress dialog fragment before run() has even started.
            m_no = data.getStateOfProgress().clear();
        }

        /* (非 Javadoc)
         * スレッド実行
         */
        @Override
        public void run() {
            final LeagueApp app = (LeagueApp) getApplication();
            final DataMgr data = app.getData();
            final StateOfProgress progress = data.getStateOfProgress();

            // Only the reference to DataMgr's league data is copied, and the copy happens on the
            // worker thread. The main-thread handlers that run after this task finishes
            // (DisplayHandler or UpdateHandler) then work with m_lgu_data through setFNameTitle
            // and the views.
            m_lgu_data = data.getLeagueData();
            // end() followed by setMessage() with a null object marks the number as finished.
            // Unlike SaveTask, no follow-up mode is attached, because neither handler that
            // receives this task's completion reads msg.obj.
            progress.end(m_no);
            progress.setMessage(m_no, 0, 0, null);
        }

        /**
         * 進捗管理番号を取得する。
         * @return 進捗管理番号
         */
        private int getStateNo() {
            return m_no;
        }
    }

    /**
     * 初期化
     */
    private class OnBtnNew implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            final LeagueApp app = (LeagueApp) getApplication();
            final DataMgr data = app.getData();

            // With unsaved changes the user is first asked whether to save. NEW_AFTER_SAVE makes
            // the save path, or the "No" answer, end in init(), so a new league is set up either
            // way unless the question is cancelled.
            if (data.isModify()) {
                // The flag check sits only in the modified branch because init() in the other
                // branch checks and raises the flag itself.
                if (m_is_dlg_opening) {
                    return;
                }
                m_is_dlg_opening = true;
                SaveCheckDlgFragment.show(getSupportFragmentManager(), SaveAfterMode.NEW_AFTER_SAVE);
            } else {
                init();
            }
        }
    }

    /**
     * 選択
     */
    private class OnBtnOpen implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            final LeagueApp app = (LeagueApp) getApplication();
            final DataMgr data = app.getData();

            // Same shape as the New button: ask about unsaved changes first, with OPEN_AFTER_SAVE
            // leading to the file picker afterwards. The unmodified branch passes the current file
            // so the picker can start from it, and selectFile guards the flag itself.
            if (data.isModify()) {
                if (m_is_dlg_opening) {
                    return;
                }
                m_is_dlg_opening = true;
                SaveCheckDlgFragment.show(getSupportFragmentManager(), SaveAfterMode.OPEN_AFTER_SAVE);
            } else {
                selectFile(data.getFile());
            }
        }
    }

    /**
     * 保存
     */
    private class OnBtnSave implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            // save() falls back to saveAs() when DataMgr has no file yet. NONE_AFTER_SAVE means
            // that nothing further runs once the save has finished.
            save(SaveAfterMode.NONE_AFTER_SAVE);
        }
    }

    /**
     * 別名保存
     */
    private class OnBtnSaveAs implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            // Always asks for a target file through the picker, even when a file is already set.
            // The chosen file then comes back under request code 6.
            saveAs(SaveAfterMode.NONE_AFTER_SAVE);
        }
    }

    /**
     * 環境設定
     */
    private class OnBtnEnv implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            // Shared guard pattern for every child activity: return if a dialog or child activity
            // is already up, otherwise claim the flag. pauseOnActivityResult clears it when the
            // child activity returns, whether it was confirmed or cancelled.
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            final Intent intent = new Intent(LeagueActivity.this, ConfActivity.class);
            // false for the init extra opens the settings screen for the existing league, whose
            // result lands in case 1. init() passes true instead and uses request code 0, which
            // builds a new league.
            intent.putExtra(LeagueActivity.this.getString(R.string.ConfIntentExtraInit), false);
            startActivityForResult(intent, REQUEST_SET_CONF);
        }
    }

    /**
     * ペナルティ
     */
    private class OnBtnPenalty implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            final Intent intent = new Intent(LeagueActivity.this, PenaltyActivity.class);
            // The result comes back as request code 2, whose branch rebuilds every team's penalty
            // list from the returned list.
            startActivityForResult(intent, REQUEST_SET_PENALTY);
        }
    }

    /**
     * スケジュール 登録
     */
    private class OnBtnInpSchedule implements View.OnClickListener {

        /* (非 Javadoc)
         * クリック イベントのリスナ
         */
        @Override
        public void onClick(View v) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            final Intent intent = new Intent(LeagueActivity.this, ScheduleSetActivity.class);
            // The result comes back as request code 3, which replaces the game schedule and then
            // re-reads the data under an update progress dialog.
            startActivityForResult(intent, REQUEST_SET_SCHEDULE);
        }
    }

	/**
	 * Lets the user pick which open result view comes to the front; it is enabled only while more
	 * than one view is open.
	 */
	private Button m_btn_chg_window;
	/**
	 * Closes the front result view; it is enabled whenever at least one view is open.
	 */
	private Button m_btn_close_window;
    private Button m_btn_disp_clinch_number;           //勝ち抜け確定勝利数表示ボタン
    private Button m_btn_disp_elimination_number;      //敗退確定敗北数表示ボタン
    private Button m_btn_disp_probability;             //確率表示ボタン
    private Button m_btn_disp_rank;                    //順位表示ボタン
    private Button m_btn_disp_schedule;                //日程表示ボタン
    private Button m_btn_disp_star;                    //星取表表示ボタン
    private Button m_btn_disp_team;                    //チーム戦績表示ボタン
    private Button m_btn_disp_transition;              //推移グラフ表示ボタン
    private Button m_btn_disp_versus;                  //対戦表示ボタン
    private Button m_btn_disp_vs_team;                 //対チーム試合結果一覧表示ボタン
    private Button m_btn_inp_result_date;              //日付ごと試合結果入力ボタン
    private Button m_btn_inp_result_round;             //月ラウンドごと試合結果入力ボタン
    /**
     * setFNameTitle disables this button first and SetTitleHandler enables it again only when the
     * background title task reports that the file can be overwritten.
     */
    private Button m_btn_save;                      //上書きボタン
    /**
     * The Japan-time and local-time toggles are kept mutually exclusive by hand: their click
     * listeners, a fresh load and a new league each set both checked states explicitly.
     */
    private CompoundButton m_btn_tz_japan;
    private CompoundButton m_btn_tz_local;
    /**
     * toolbar 横スクロール (縦画面のときのみ)
     */
    private HorizontalScrollView m_hsv_tbar;
    /**
     * リーグデータ
     */
    private LeagueData m_lgu_data;
    /**
     * Every open view's content view is added here, in parallel with m_disp_view; any code that
     * removes a view from the list must also remove its content view from this frame.
     */
    private FrameLayout m_lout_content;             //試合結果表示コンテントレイアウトオブジェクト
    /**
     * Horizontal scroller around the file-name text. Its position survives recreation through
     * KEY_FNAME_SCROLL_X and is reapplied by an FNameScroll once the title text is set again.
     */
    private HorizontalScrollView m_sv_fname;
    /**
     * toolbar 縦スクロール (横画面のときのみ)
     */
    private ScrollView m_sv_tbar;
    private TextView m_txt_fname;

    /**
     * ProgressTaskの呼び出し
     */
    private ProgressTask m_progress_task = null;

    /**
     * Open result views, front first. Element 0 is the displayed one, and every path that shows a
     * view either moves an existing match to index 0 or inserts a new view there.
     */
    private final ArrayList<LeagueView> m_disp_view = new ArrayList<>();    //表示Viewリスト
    /**
     * 画面遷移等の結果処理ハンドラ
     */
    private final ConcretePauseOnResultHandler m_on_result_handler = new ConcretePauseOnResultHandler();
    /**
     * Set true once a load or a new league has succeeded. onCreate rebuilds views, toggles and
     * buttons from saved state only when it was true, and OpenTask's constructor resets it to
     * false.
     */
    private boolean m_has_loaded = false; //一度読み込み済みか
    /**
     * Kept so onDestroy can cancel its progress number. DisplayHandler and UpdateHandler set it
     * back to null once the copy has finished.
     */
    private GetDataTask m_get_data_task = null;
    /**
     * 表示状態
     */
    private ENUM_STATE m_state = ENUM_STATE.STATE_INIT;
    /**
     * 非同期でタイトルを更新する。
     */
    private SetTitleTask m_title_task = null;
    /**
     * ファイル名 横スクロール
     */
    private FNameScroll m_run_fname_scroll = null;
    /**
     * Pending toolbar scroll restore. It stays non-null until it runs, so onSaveInstanceState can
     * save the intended position instead of a scroll position that has not been applied yet.
     */
    private TBarScroll m_run_tbar_scroll = null;    //ツールバーのスクロールRunnableオブジェクト
    /**
     * Single gate for every dialog and child activity. It is saved under KEY_IS_DLG_OPENING and
     * restored in onRestoreInstanceState, so a dialog fragment recreated by the framework still
     * finds the gate held.
     */
    private boolean m_is_dlg_opening = false;            //いずれのダイアログオープン中

    /* (非 Javadoc)
     * アクティビティ作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        m_sv_fname = (HorizontalScrollView) findViewById(R.id.sv_fname);
        m_txt_fname = (TextView) findViewById(R.id.txt_fname);
        // Each layout has only one toolbar scroller: portrait uses a horizontal one and landscape
        // a vertical one. Later code tells the two cases apart purely by which of the two fields
        // is null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_hsv_tbar = (HorizontalScrollView) findViewById(R.id.hsv_tbar);
            m_sv_tbar = null;
        } else {
            m_hsv_tbar = null;
            m_sv_tbar = (ScrollView) findViewById(R.id.sv_tbar);
        }
        final Button btnNew = (Button) findViewById(R.id.btn_new);
        final Button btnOpen = (Button) findViewById(R.id.btn_open);
        m_btn_save = (Button) findViewById(R.id.btn_save);
        final Button btnSaveAs = (Button) findViewById(R.id.btn_save_as);
        final Button btnEnv = (Button) findViewById(R.id.btn_env);
        final Button btnPenalty = (Button) findViewById(R.id.btn_penalty);
        final Button btnInpSchedule = (Button) findViewById(R.id.btn_inp_schedule);
        m_btn_inp_result_date = (Button) findViewById(R.id.btn_inp_result_date);
        m_btn_inp_result_round = (Button) findViewById(R.id.btn_inp_result_round);
        m_btn_disp_schedule = (Button) findViewById(R.id.btn_disp_schedule);
        m_btn_disp_rank = (Button) findViewById(R.id.btn_disp_rank);
        m_btn_disp_versus = (Button) findViewById(R.id.btn_disp_versus);
        m_btn_disp_star = (Button) findViewById(R.id.btn_disp_star);
        m_btn_disp_transition = (Button) findViewById(R.id.btn_disp_transition);
        m_btn_disp_team = (Button) findViewById(R.id.btn_disp_team);
        m_btn_disp_vs_team = (Button) findViewById(R.id.btn_disp_vs_team);
        m_btn_disp_probability = (Button) findViewById(R.id.btn_disp_probability);
        m_btn_disp_clinch_number = (Button) findViewById(R.id.btn_disp_clinch_number);
        m_btn_disp_elimination_number = (Button) findViewById(R.id.btn_disp_elimination_number);
        m_btn_tz_japan = (CompoundButton) findViewById(R.id.btn_tz_japan);
        m_btn_tz_local = (CompoundButton) findViewById(R.id.btn_tz_local);
        m_btn_chg_window = (Button) findViewById(R.id.btn_change_window);
        m_btn_close_window = (Button) findViewById(R.id.btn_close_window);
        final Button btnVersion = (Button) findViewById(R.id.btn_version);
        final Button btnEnd = (Button) findViewById(R.id.btn_end);
        m_lout_content = (FrameLayout) findViewById(R.id.layout_content);
        btnNew.setOnClickListener(new OnBtnNew());
        btnOpen.setOnClickListener(new OnBtnOpen());
        m_btn_save.setOnClickListener(new OnBtnSave());
        btnSaveAs.setOnClickListener(new OnBtnSaveAs());
        btnEnv.setOnClickListener(new OnBtnEnv());
        btnPenalty.setOnClickListener(new OnBtnPenalty());
        btnInpSchedule.setOnClickListener(new OnBtnInpSchedule());
        m_btn_inp_result_date.setOnClickListener(new OnBtnInpResultDate());
        m_btn_inp_result_round.setOnClickListener(new OnBtnInpResultRound());
        m_btn_disp_schedule.setOnClickListener(new OnBtnDispSchedule());
        m_btn_disp_rank.setOnClickListener(new OnBtnDispRank());
        m_btn_disp_versus.setOnClickListener(new OnBtnDispVersus());
        m_btn_disp_star.setOnClickListener(new OnBtnDispStar());
        m_btn_disp_transition.setOnClickListener(new OnBtnDispTransition());
        m_btn_disp_team.setOnClickListener(new OnBtnDispTeam());
        m_btn_disp_vs_team.setOnClickListener(new OnBtnDispVsTeam());
        m_btn_disp_probability.setOnClickListener(new OnBtnDispProbability());
        m_btn_disp_clinch_number.setOnClickListener(new OnBtnDispClinchNumber());
        m_btn_disp_elimination_number.setOnClickListener(new OnBtnDispEliminationNumber());
        m_btn_tz_japan.setOnClickListener(new OnBtnTzJapan());
        m_btn_tz_local.setOnClickListener(new OnBtnTzLocal());
        m_btn_chg_window.setOnClickListener(new OnBtnChgWindow());
        m_btn_close_window.setOnClickListener(new OnBtnCloseWindow());
        btnVersion.setOnClickListener(new OnBtnVersion());
        btnEnd.setOnClickListener(new OnBtnEnd());

        // 外部ストレージの権限が無ければ要求し、結果はハンドラで処理する
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 32
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // REQUEST_INIT doubles as the permission request code; pauseOnRequestPermissionsResult
            // does not look at the code.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_INIT);
            // Returning early skips observer registration and the first load;
            // pauseOnRequestPermissionsResult repeats both once the user answers. When the
            // permission is already granted, when a rationale would be shown, or when the SDK is
            // outside 23 to 32, start-up goes on below instead.
            return;
        }

        final LeagueApp app = (LeagueApp) getApplication();
        final DataMgr data = app.getData();
        // Registered before any load so that update() is reached for every later data change;
        // onDestroy removes the registration again.
        data.addObserver(this);
        final Intent intent = getIntent();
        if (savedInstanceState == null) {
            // Any launch action other than MAIN is treated as a request to open the URI carried in
            // the intent data.
            if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
                // 指定されたファイルを開く
                m_state = ENUM_STATE.STATE_DISIGNATED_FILE;
                // clearAll() resets the progress bookkeeping before OpenTask takes its own number
                // with clear().
                data.getStateOfProgress().clearAll();
                final FileContract contract = FileContract.getInstance(this, intent.getData());
                final OpenTask task = new OpenTask(contract);
                task.start();
                // The flag is raised before the progress dialog shows; ProgressDlgFragment's close
                // listener clears it again.
                m_is_dlg_opening = true;
                ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
            } else {
                m_state = ENUM_STATE.STATE_START;
                // clearTmp() runs only on a plain launch. If DataMgr still remembers a file, it is
                // reopened through the same OpenTask chain as any other file.
                data.clearTmp();
                data.getStateOfProgress().clearAll();
                final FileContract file = data.getFile();
                if (file != null) {
                    final OpenTask task = new OpenTask(file);
                    task.start();
                    m_is_dlg_opening = true;
                    ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                } else {
                    // With no remembered file the user chooses between a new league and opening a
                    // file; cancelling that choice finishes the activity.
                    m_is_dlg_opening = true;
                    StartSelectDlgFragment.show(getSupportFragmentManager());
                }
            }
        } else {
            // On recreation nothing is reloaded. The display state and loaded flag come back from
            // the bundle, the league data and time-zone kind are read again from DataMgr, and the
            // views are regenerated from their saved records.
            m_state = (ENUM_STATE) DeprecationClass.getSerializable(savedInstanceState, KEY_STATE);
            m_has_loaded = savedInstanceState.getBoolean(KEY_HAS_LOADED);
            if (m_has_loaded) {
                m_lgu_data = data.getLeagueData();
                final TzKind tzKind = data.getTimeZoneKind();
                m_btn_tz_japan.setChecked(tzKind == TzKind.TZ_JAPAN);
                m_btn_tz_local.setChecked(tzKind == TzKind.TZ_LOCAL);
                // Each bundle pairs a ViewSave, which regenerates its view, with that view's own
                // saved state. The order is preserved, so element 0 is still the front view.
                final ArrayList<Bundle> bundleList = DeprecationClass.getBundleList(savedInstanceState,
                        KEY_DISP_VIEW);
                // 子ビューを再生成し、先頭のビューを表示する
                boolean isFirst = true;
                for (Bundle viewBundle : bundleList) {
                    final Serializable viewSave = DeprecationClass.getSerializable(viewBundle, KEY_VIEW_SAVE);
                    final LeagueView view = ((ViewSave) viewSave).regenerate(this);
                    view.onCreate(viewBundle.getBundle(KEY_SAVED_INSTANCE_STATE));
                    m_disp_view.add(view);
                    final View contentView = view.getContentView();
                    // Only the first rebuilt view is displayed; the others are created and added
                    // to the frame without display().
                    if (isFirst) {
                        view.display();
                    }
                    m_lout_content.addView(contentView);
                    isFirst = false;
                }
                // Window buttons follow the view count: with three restored views both are
                // enabled, with one only close is enabled.
                m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
                m_btn_close_window.setEnabled(!m_disp_view.isEmpty());
                // The saved X is passed as the scroll target, so the scroll is posted only after
                // SetTitleHandler has set the new text.
                setFNameTitle(savedInstanceState.getInt(KEY_FNAME_SCROLL_X));
                // Posting runs the scroll later on the view's message queue rather than during
                // onCreate; m_run_tbar_scroll keeps the target in case state is saved again first.
                final TBarScroll scroll = new TBarScroll(savedInstanceState.getInt(KEY_TBAR_SCROLL_POS));
                m_run_tbar_scroll = scroll;
                if (m_hsv_tbar != null) {
                    m_hsv_tbar.post(scroll);
                } else {
                    m_sv_tbar.post(scroll);
                }
            }
        }
    }

    /* (非 Javadoc)
     * 呼び出したアクティビティの結果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the handler object, and the work happens in its
        // pauseOnActivityResult override further down.
        m_on_result_handler.onActivityResult(requestCode, resultCode, data);
    }

    /* (非 Javadoc)
     * パーミッション取得完了
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers take the same route and are acted on in
        // pauseOnRequestPermissionsResult.
        m_on_result_handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /* (非 Javadoc)
     * 戻るボタン
     */
    @Override
    public void onBackPressed() {
        // Back never finishes directly: it opens the finish confirmation, and it is ignored while
        // another dialog or child activity is up.
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        FinishCheckDlgFragment.show(getSupportFragmentManager());
    }

    /* (非 Javadoc)
     * 状態の保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file-name scroll is taken from the most pending source. A title task still running
        // carries the requested position, which may be -1. Next comes a scroll runnable not yet
        // run, and only then the live scroller.
        final SetTitleTask titleTask = m_title_task;
        if (titleTask != null) {
            outState.putInt(KEY_FNAME_SCROLL_X, titleTask.m_pos);
        } else {
            final FNameScroll fnameScroll = m_run_fname_scroll;
            if (fnameScroll != null) {
                outState.putInt(KEY_FNAME_SCROLL_X, fnameScroll.getScrollX());
            } else {
                outState.putInt(KEY_FNAME_SCROLL_X, m_sv_fname.getScrollX());
            }
        }
        // The toolbar position follows the same rule. The saved value is an X in portrait and a Y
        // in landscape, and getScrollY() returns the stored position for either axis.
        final TBarScroll tbarScroll = m_run_tbar_scroll;
        if (tbarScroll != null) {
            outState.putInt(KEY_TBAR_SCROLL_POS, tbarScroll.getScrollY());
        } else {
            outState.putInt(KEY_TBAR_SCROLL_POS,
                    m_hsv_tbar != null ? m_hsv_tbar.getScrollX() : m_sv_tbar.getScrollY());
        }
        // Each view is saved as a bundle holding its ViewSave and its own state, so onCreate can
        // regenerate the same list in the same order.
        final ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (LeagueView view : m_disp_view) {
            final Bundle viewBundle = new Bundle();
            viewBundle.putSerializable(KEY_VIEW_SAVE, view.getViewSave());
            viewBundle.putBundle(KEY_SAVED_INSTANCE_STATE, view.onSaveInstanceState());
            list.add(viewBundle);
        }
        outState.putParcelableArrayList(KEY_DISP_VIEW, list);
        outState.putBoolean(KEY_HAS_LOADED, m_has_loaded);
        outState.putSerializable(KEY_STATE, m_state);
        // Saved so the gate stays held for any dialog fragment the framework restores.
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
    }

    /* (非 Javadoc)
     * 状態の復元
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has rebuilt m_disp_view from the same list, so bundle i belongs
        // to view i. When nothing had loaded, the view list is empty and the loop does nothing.
        final ArrayList<Bundle> bundleList = DeprecationClass.getBundleList(savedInstanceState, KEY_DISP_VIEW);
        int i = 0;
        for (LeagueView view : m_disp_view) {
            view.onRestoreInstanceState(bundleList.get(i).getBundle(KEY_SAVED_INSTANCE_STATE));
            i++;
        }
        // The gate is restored only here, not in onCreate.
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
    }

    /* (非 Javadoc)
     * 再開
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_on_result_handler.resume();
        for (LeagueView view : m_disp_view) {
            view.onResume();
        }
    }

    /* (非 Javadoc)
     * 一時停止
     */
    @Override
    protected void onPause() {
        super.onPause();
        // pause() and resume() mark the activity's paused period for the result handler, in step
        // with the lifecycle.
        m_on_result_handler.pause();
        final ProgressTask progressTask = m_progress_task;
        if (progressTask != null) {
            // Stopping the ProgressTask can be recovered from, because each progress dialog
            // fragment starts a fresh ProgressTask on the same progress number in its onResume.
            progressTask.stopThread();
        }
        for (LeagueView view : m_disp_view) {
            view.onPause();
        }
    }

    /* (非 Javadoc)
     * 破棄
     */
    @Override
    protected void onDestroy() {
        final LeagueApp app = (LeagueApp) getApplication();
        final DataMgr data = app.getData();
        // Unregistering first means no update() reaches the views that are torn down below.
        data.delObserver(this);
        if (m_get_data_task != null) {
            // Only the GetDataTask's progress number is cancelled here; open and save threads have
            // no field that tracks them.
            data.getStateOfProgress().cancel(m_get_data_task.getStateNo());
        }
        final SetTitleTask titleTask = m_title_task;
        if (titleTask != null) {
            // cancel() stops a pending title message from being delivered to SetTitleHandler,
            // which would otherwise touch views of a destroyed activity.
            titleTask.cancel();
        }
        final FNameScroll fnameScroll = m_run_fname_scroll;
        if (fnameScroll != null) {
            // Pending scroll runnables are removed from the same view they were posted to; the
            // toolbar one is removed from whichever of the two scrollers exists.
            m_sv_fname.removeCallbacks(fnameScroll);
        }
        final TBarScroll tbarScroll = m_run_tbar_scroll;
        if (tbarScroll != null) {
            if (m_hsv_tbar != null) {
                m_hsv_tbar.removeCallbacks(tbarScroll);
            } else {
                m_sv_tbar.removeCallbacks(tbarScroll);
            }
        }
        for (LeagueView view : m_disp_view) {
            view.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 選択されたファイル表示の横スクロール位置制御タスク
     */
    private class FNameScroll implements Runnable {

        /**
         * ScrollのX座標
         */
        private final int m_x;

        /**
         * コンストラクタ
         * @param x x座標
         */
        private FNameScroll(int x) {
            super();
            m_x = x;
        }

        /**
         * ScrollのX座標を取得する。
         * @return ScrollのX座標
         */
        private int getScrollX() {
            return m_x;
        }

        @Override
        public void run() {
            // Clearing the field first makes onSaveInstanceState read the live scroll position
            // from now on.
            m_run_fname_scroll = null;
            m_sv_fname.scrollTo(m_x, 0);
        }
    }

    /**
     * toolbarのスクロール位置制御タスク
     */
    private class TBarScroll implements Runnable {

        /**
         * Scroll位置 (縦画面ではx座標、横画面ではy座標)
         */
        private final int m_pos;

        /**
         * コンストラクタ
         * @param pos スクロール位置
         */
        private TBarScroll(int pos) {
            super();
            m_pos = pos;
        }

        /**
         * Scroll位置を取得する。
         * @return Scroll位置
         */
        private int getScrollY() {
            return m_pos;
        }

        @Override
        public void run() {
            m_run_tbar_scroll = null;
            // Same orientation test as onCreate: the stored position is an X for the horizontal
            // scroller and a Y for the vertical one.
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }

    /**
     * ProgressTaksクラスのHandlerオブジェクトクラス．
     */
    private class OpenEndHandler implements android.os.Handler.Callback {
        /**
         * Handlerに送信されたメッセージを処理する
         *
         * @param msg 送信されたメッセージ
         * @return 処理済はtrue，未処理はfalse
         */
        @Override
        public boolean handleMessage(Message msg) {
            // The load has finished, so the finished ProgressTask is dropped. The chain then goes
            // on by copying the loaded data in a GetDataTask under its own progress dialog, whose
            // success callback is DisplayHandler.
            m_progress_task = null;
            // m_has_loaded and STATE_NORMAL are set before the copy runs, so from here on a
            // cancelled file picker or new-league setup no longer finishes the activity.
            m_has_loaded = true;
            m_state = ENUM_STATE.STATE_NORMAL;

            // データ取得スレッドを起動
            m_get_data_task = new GetDataTask();
            m_get_data_task.start();

            m_is_dlg_opening = true;
            GetDataProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
            return true;
        }
    }

    /**
     * ProgressTaskクラスのエラーオブジェクト生成RUnnableクラス．
     */
    private class OpenErrRunnable implements Runnable {
        //成員変数
        private final int m_no;                            //リソースを表す番号

        /**
         * コンストラクタ．
         *@param _no リソースを表す番号
         */
        private OpenErrRunnable(int _no) {
            m_no = _no;
        }

        /**
         * エラーオブジェクト生成時に呼び出される
         */
        @Override
        public void run(){
            // A failed open drops the ProgressTask and shows the error text recorded under this
            // number.
            m_progress_task = null;
            StateOfProgress stateOfProgress = ((LeagueApp) getApplication()).getData().getStateOfProgress();

            // What happens after the message depends on m_state: STATE_START offers the start
            // choice again, STATE_DISIGNATED_FILE finishes, and STATE_NORMAL just returns to the
            // screen.
            m_is_dlg_opening = true;
            ShowMsgDlgFragment.show(getSupportFragmentManager(),
                    "エラー",
                    stateOfProgress.getErrorMessage(m_no));
        }
    }

    /**
     * ProgressTaksクラスのHandlerオブジェクトクラス．
     * 処理完了状態を画面に表示する．
     */
    private class DisplayHandler implements android.os.Handler.Callback {
        /**
         * Handlerに送信されたメッセージを処理する
         *
         * @param msg 送信されたメッセージ
         * @return 処理済はtrue，未処理はfalse
         */
        @Override
        public boolean handleMessage(Message msg) {
            m_progress_task = null;
            m_get_data_task = null;

            // A fresh load replaces everything on screen: all views are closed and the time-zone
            // toggles go back to Japan time.
            closeAllWindows();

            DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
            m_btn_tz_japan.setChecked(true);
            m_btn_tz_local.setChecked(false);
            // DataMgr is switched only if it was set to local time; no finishChange call follows
            // here.
            if (dataMgr.getTimeZoneKind() == TzKind.TZ_LOCAL) {
                // 日本時刻に戻す
                dataMgr.setTimeZoneKind(TzKind.TZ_JAPAN);
            }

            // -1 leaves the file-name scroller where it is. setFNameTitle also recomputes which
            // buttons the loaded data allows.
            setFNameTitle(-1);
            return true;
        }
    }

    /**
     * ProgressTaksクラスのHandlerオブジェクトクラス．
     * データ更新したことをDataMgrオブジェクトに通知する．
     */
    private class UpdateHandler implements android.os.Handler.Callback {
        /**
         * Handlerに送信されたメッセージを処理する
         *
         * @param msg 送信されたメッセージ
         * @return 処理済はtrue，未処理はfalse
         */
        @Override
        public boolean handleMessage(Message msg) {
            m_progress_task = null;
            m_get_data_task = null;

            DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
            // The league was changed by a child activity or settings result, so it is marked
            // modified before finishChange(true). Anything that reads isModify afterwards, such as
            // SetTitleTask, then sees the change.
            dataMgr.setModify();
            dataMgr.finishChange(true);
            return true;
        }
    }

    /**
     * 保存スレッドクラス
     */
    private class SaveTask extends Thread {
        //成員変数
        private final FileContract m_file;                //ファイル
        private final SaveAfterMode m_mode;                //保存後の処理
        private final int m_no;                            //リソースを表す番号

        /**
         * コンストラクタ．
         *@param _file ファイルオブジェクト
         *@param _mode 保存後の処理
         */
        private SaveTask(FileContract _file, SaveAfterMode _mode) {
            m_file = _file;
            m_mode = _mode;
            DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
            // The number is taken on the calling thread so save() can hand it to
            // SaveProgressDlgFragment right after start().
            m_no = dataMgr.getStateOfProgress().clear();
        }

        /**
         * 保存スレッドが起動されたときに呼び出される
         */
        @Override
        public void run() {
            DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
            StateOfProgress stateOfProgress = dataMgr.getStateOfProgress();
            try {
                dataMgr.save(m_file);
            }
            catch (ControlException e) {
                // On failure the number gets an error text with the file's display path in front,
                // and the return skips end() and setMessage(). The follow-up mode is therefore
                // attached only on success.
                stateOfProgress.setError(m_no,
                        m_file.getDisplayPath() + e.getMessage());
                return;
            }
            stateOfProgress.end(m_no);
            // The follow-up mode rides along as the message object, and SavedHandler casts msg.obj
            // back to SaveAfterMode.
            stateOfProgress.setMessage(m_no, 0, 0, m_mode);
        }
    }

    /**
     * ProgressTaksクラスのHandlerオブジェクトクラス．
     */
    private class SavedHandler implements android.os.Handler.Callback {
        /**
         * Handlerに送信されたメッセージを処理する
         *
         * @param msg 送信されたメッセージ
         * @return 処理済はtrue，未処理はfalse
         */
        @Override
        public boolean handleMessage(Message msg) {
            m_progress_task = null;
            // The title is refreshed first, so the unsaved marker and overwrite state reflect the
            // finished save before any follow-up runs.
            setFNameTitle(-1);

            // The follow-up can start a new league, open the picker or finish the activity,
            // depending on the mode.
            execAfterSave((SaveAfterMode)msg.obj);
            return true;
        }
    }

    /**
     * 通知されたときに呼び出す
     * @param _obj 通知状態
     * @param _arg 付加された引数
     */
    @Override
    public void update(Subject _obj, Object _arg) {
        // The front view is remembered so that a new front is displayed only when pruning removed
        // the old one.
        LeagueView before_view = null;
        if (!m_disp_view.isEmpty()) {
            before_view = m_disp_view.get(0);
        }
        for (Iterator<LeagueView> itr = m_disp_view.iterator(); itr.hasNext();) {
            LeagueView view = itr.next();
            // Views that can no longer show anything for the changed data leave both the frame and
            // the list and are closed. The explicit iterator allows removing them during the loop.
            if (!view.canDisplay()) {
                m_lout_content.removeView(view.getContentView());
                view.close();
                itr.remove();
            }
        }
        if (!m_disp_view.isEmpty()) {
            // With views [Rank, Team] where Team is pruned, Rank stays front and is not
            // redisplayed. With [Team, Rank] and Team pruned, Rank becomes front and gets
            // display().
            if (before_view != m_disp_view.get(0)) {
                m_disp_view.get(0).display();
            }
        }
        m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
        m_btn_close_window.setEnabled(!m_disp_view.isEmpty());

        // The notification argument must be a Boolean; it is forwarded unchanged to update() on
        // every remaining view.
        boolean is_diff_target = ((Boolean)_arg).booleanValue();
        for (LeagueView view : m_disp_view) {
            view.update(is_diff_target);
        }

        // The title and button states are refreshed on every notification, keeping the scroller
        // where it is.
        setFNameTitle(-1);
    }

    /**
     * 初期設定Activityを起動する
     */
    private void init() {
        // Guarded like the buttons; pauseOnActivityResult clears the flag when ConfActivity
        // returns.
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        Intent conf_intent = new Intent(LeagueActivity.this, ConfActivity.class);
        conf_intent.putExtra(getResources().getString(R.string.ConfIntentExtraInit), true);
        // Request code 0 is the one the new-league branch of pauseOnActivityResult matches, the
        // same value as REQUEST_INIT.
        startActivityForResult(conf_intent, 0);
    }

    /**
     * ファイル名をタイトルに設定し、ボタンの有効状態を更新する
     * @param _pos 移動先ポジション
     */
    private void setFNameTitle(int _pos) {
        // Overwrite stays disabled until the background title task reports whether the file can be
        // written.
        m_btn_save.setEnabled(false);
        // A _pos below 0 means no scroll restore; SetTitleHandler posts a scroll only for 0 or
        // more.
        m_title_task = new SetTitleTask(_pos);
        m_title_task.start();

        // Every display and result-input button needs at least one game, and the three forecast
        // buttons also need the first configured sort to allow the computation. With 0 games all
        // twelve are disabled; with 10 games and a sort that cannot compute it, nine are enabled.
        int cnt_game = m_lgu_data.getGameNum();
        // Requires m_lgu_data to be set and its sort list to hold at least one entry.
        Sort sort = m_lgu_data.getConf().getSort().get(0);
        m_btn_inp_result_date.setEnabled(cnt_game > 0);
        m_btn_inp_result_round.setEnabled(cnt_game > 0);
        m_btn_disp_schedule.setEnabled(cnt_game > 0);
        m_btn_disp_rank.setEnabled(cnt_game > 0);
        m_btn_disp_versus.setEnabled(cnt_game > 0);
        m_btn_disp_star.setEnabled(cnt_game > 0);
        m_btn_disp_transition.setEnabled(cnt_game > 0);
        m_btn_disp_team.setEnabled(cnt_game > 0);
        m_btn_disp_vs_team.setEnabled(cnt_game > 0);
        m_btn_disp_probability.setEnabled(cnt_game > 0 && sort.canComputePossibility());
        m_btn_disp_clinch_number.setEnabled(cnt_game > 0 && sort.canComputePossibility());
        m_btn_disp_elimination_number.setEnabled(cnt_game > 0 && sort.canComputePossibility());
    }

    /**
     * ファイル選択Activityを起動する
     * @param _file 選択ファイル
     */
    private void selectFile(FileContract _file) {
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        Intent selfile_intent = new Intent(this, SelFileDlg.class);
        selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentMode), SelFileDlg.FMODE.LOAD);
        // The file extra is always present, holding null when there is no current file.
        if (_file == null) {
            selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), (Parcelable)null);
        }
        else {
            selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), _file.getUri());
        }
        SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
        // The league-file filter comes first and index 0 makes it the starting filter; the second
        // entry is labelled for all files.
        filter.addFilter(new SelFileDlg.Filter("リーグ戦順位表ファイル", "lgu"));
        filter.addFilter(new SelFileDlg.Filter("全てのファイル", "*"));
        selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilter), filter);
        selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilterIndex), 0);

        // 5 is the request code the file-open branch of pauseOnActivityResult handles, the same
        // value as REQUEST_FILE_LOAD.
        startActivityForResult(selfile_intent, 5);
    }

    /**
     * 表示WindowをClose
     */
    private void closeAllWindows() {
        // Views are closed, their content views leave the frame and the list is emptied. Both
        // window buttons are disabled because no view is left.
        for (LeagueView view : m_disp_view) {
            view.close();
        }
        m_lout_content.removeAllViews();
        m_disp_view.clear();
        m_btn_chg_window.setEnabled(false);
        m_btn_close_window.setEnabled(false);
    }

    /**
     * 対戦データを読み込む
     * @param _dlg ProgressDlgオブジェクト
     * @param _state プログレス状態
     */
    private void load(ProgressDlg _dlg, int _state) {
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        StateOfProgress stateOfProgress = dataMgr.getStateOfProgress();
        // Called from ProgressDlgFragment.onResume with the dialog and its stored progress number.
        // Success is delivered through a main-looper Handler to OpenEndHandler, and failure is
        // given to OpenErrRunnable.
        m_progress_task = new ProgressTask(_dlg, _state, stateOfProgress,
                new Handler(Looper.getMainLooper(), new OpenEndHandler()),
                new OpenErrRunnable(_state));
        m_progress_task.start();
    }

    /**
     * データをDataMgrオブジェクトから参照取得し、自身に反映させる。
     * @param _dlg ProgressDlgオブジェクト
     * @param _state プログレス状態
     */
    private void getDataAfterLoad(ProgressDlg _dlg, int _state) {
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        StateOfProgress stateOfProgress = dataMgr.getStateOfProgress();
        // No error Runnable is passed: GetDataTask only copies a reference and never records an
        // error. Success goes to DisplayHandler.
        m_progress_task = new ProgressTask(_dlg, _state, stateOfProgress,
                new Handler(Looper.getMainLooper(), new DisplayHandler()), null);
        m_progress_task.start();
    }

    /**
     * データをDataMgrオブジェクトから参照取得し、自身に反映させる。
     * @param _dlg ProgressDlgオブジェクト
     * @param _state プログレス状態
     */
    private void getDataForUpdate(ProgressDlg _dlg, int _state) {
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        StateOfProgress stateOfProgress = dataMgr.getStateOfProgress();
        // Same as getDataAfterLoad, but the success callback marks the data modified instead of
        // closing views and resetting the time zone.
        m_progress_task = new ProgressTask(_dlg, _state, stateOfProgress,
                new Handler(Looper.getMainLooper(), new UpdateHandler()), null);
        m_progress_task.start();
    }

    /**
     * 保存する
     * @param _mode 保存後の処理
     */
    private void save(SaveAfterMode _mode) {
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        FileContract file = dataMgr.getFile();
        // No file yet means save as: the picker asks for a location first and the same follow-up
        // mode is carried through its request code.
        if (file == null) {
            saveAs(_mode);
        }
        else {
            save(file, _mode);
        }
    }

    /**
     * 指定ファイルに保存する
     * @param _file ファイル名
     * @param _mode 保存後の処理
     */
    private void save(FileContract _file, SaveAfterMode _mode) {
        // The save thread starts at once. SaveProgressDlgFragment receives the task's progress
        // number, the mode and the file URI, so it can rebuild everything it needs after
        // recreation.
        SaveTask task = new SaveTask(_file, _mode);
        task.start();
        SaveProgressDlgFragment.show(getSupportFragmentManager(), task.m_no, _mode, _file);
    }

    /**
     * 指定ファイルに保存する
     * @param _dlg ProgressDlgオブジェクト
     * @param _state プログレス状態
     * @param _mode 保存後の処理
     * @param _file ファイル名
     */
    private void save(ProgressDlg _dlg, int _state, SaveAfterMode _mode,
                      FileContract _file) {
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        StateOfProgress stateOfProgress = dataMgr.getStateOfProgress();
        // The file and mode also go to SaveErrRunnable, so a failed save can be retried, or its
        // follow-up still run, from the error dialog.
        m_progress_task = new ProgressTask(_dlg, _state, stateOfProgress,
                new Handler(Looper.getMainLooper(), new SavedHandler()),
                new SaveErrRunnable(_state, _mode, _file));
        m_progress_task.start();
    }

    /**
     * 名前を付けて保存する
     * @param _mode 保存後の処理
     */
    private void saveAs(SaveAfterMode _mode) {
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        Intent savefile_intent = new Intent(this, SelFileDlg.class);
        savefile_intent.putExtra(getResources().getString(R.string.SelFileIntentMode), SelFileDlg.FMODE.SAVE);
        DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
        FileContract file = dataMgr.getFile();
        if (file == null) {
            savefile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), (Parcelable)null);
        }
        else {
            savefile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), file.getUri());
        }
        SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
        filter.addFilter(new SelFileDlg.Filter("リーグ戦順位表ファイル", "lgu"));
        filter.addFilter(new SelFileDlg.Filter("全てのファイル", "*"));
        savefile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilter), filter);
        savefile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilterIndex), 0);
        // The follow-up mode is encoded in the request code, 6 to 9. When the picker returns a
        // file, cases 6 to 9 of the result handler map each code back to the same mode.
        switch(_mode) {
            case NONE_AFTER_SAVE :
                startActivityForResult(savefile_intent, 6);
                break;
            case NEW_AFTER_SAVE :
                startActivityForResult(savefile_intent, 7);
                break;
            case OPEN_AFTER_SAVE :
                startActivityForResult(savefile_intent, 8);
                break;
            case FINISH_AFTER_SAVE :
                startActivityForResult(savefile_intent, 9);
                break;
        }
    }

    /**
     * 保存後処理を実施する
     * @param _mode 保存後の処理
     */
    private void execAfterSave(SaveAfterMode _mode) {
        // NONE_AFTER_SAVE matches no case and does nothing.
        switch (_mode) {
            case NEW_AFTER_SAVE:
                // init() checks the gate itself and returns if a dialog is still open.
                init();
                break;
            case OPEN_AFTER_SAVE:
                // The same steps as selectFile with the current file, written out here, ending in
                // request code 5.
                if (m_is_dlg_opening) {
                    return;
                }
                m_is_dlg_opening = true;
                Intent selfile_intent = new Intent(LeagueActivity.this, SelFileDlg.class);
                selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentMode), SelFileDlg.FMODE.LOAD);
                DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
                FileContract file = dataMgr.getFile();
                if (file == null) {
                    selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), (Parcelable) null);
                } else {
                    selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), file.getUri());
                }
                SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
                filter.addFilter(new SelFileDlg.Filter("リーグ戦順位表ファイル", "lgu"));
                filter.addFilter(new SelFileDlg.Filter("全てのファイル", "*"));
                selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilter), filter);
                selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilterIndex), 0);

                startActivityForResult(selfile_intent, 5);
                break;
            case FINISH_AFTER_SAVE:
                finish();
                break;
        }
    }

    /**
     * リーグ対戦データを参照取得する
     * @return リーグ対戦データオブジェクト
     */
    LeagueData getLeagueData() {
        // Package-level accessors that give views and dialogs the data, progress object, density,
        // colors and time-zone kind without reaching into the fields.
        return m_lgu_data;
    }

    /**
     * プログレス情報オブジェクトを参照取得する
     * @return プログレス情報オブジェクト
     */
    StateOfProgress getStateOfProgress() {
        // Always read through DataMgr rather than a cached field, so callers get the shared
        // progress object.
        return ((LeagueApp) getApplication()).getData().getStateOfProgress();
    }

    /**
     * 密度を取得する
     * @return 密度
     */
    float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * リソースから色を取得する
     * @param _color_id カラーID
     * @return リソースの色
     */
    int getResColor(int _color_id) {
        return getResources().getColor(_color_id);
    }

    /**
     * 時刻種別を取得する
     * @return 時刻種別
     */
    TzKind getTimeZoneKind() {
        // Read from DataMgr each time, so it reflects the latest toggle change.
        return ((LeagueApp) getApplication()).getData().getTimeZoneKind();
    }

    /**
     * 長押しアクションダイアログボックスを表示する
     * @param _stage 表示段階
     * @param _group グループ
     * @param _game 対戦カード
     * @param _home 当該試合のホームチーム
     * @param _away 当該試合の遠征チーム
     */
    void showLongPressDlg(DispStage _stage, Group _group, Game _game, Team _home, Team _away) {
        // Views call this on a long press. Any of the entity arguments may be null, and
        // LongPressDlgFragment builds its menu from whichever are given.
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        LongPressDlgFragment.show(getSupportFragmentManager(), _stage, _group, _game, _home, _away);
    }

    /**
     * チーム戦績Viewを表示する
     * @param _stage 表示段階
     * @param _home_team ホームチーム
     */
    void showTeamView(DispStage _stage, Team _home_team) {
        // The current front view is undisplayed first; if the matching view turns out to be that
        // same front view, it is simply displayed again.
        if (!m_disp_view.isEmpty()) {
            m_disp_view.get(0).undisplay();
        }

        // The visitor carries the view kind, team and stage; after accept(), isSameView() tells
        // whether that view matches.
        ViewChkVisitor visitor = new ViewChkVisitor();
        int team_no = _home_team.getId();
        visitor.setViewKind(EnumViewKind.VIEW_TEAM);
        visitor.setTeam(team_no);
        visitor.setStage(_stage);
        for (LeagueView disp_view : m_disp_view) {
            disp_view.accept(visitor);
            if (visitor.isSameView()) {
                disp_view.display();
                // Removing and re-inserting inside the for-each is followed at once by return, so
                // the loop's iterator is never advanced after the list has changed.
                m_disp_view.remove(disp_view);
                m_disp_view.add(0, disp_view);
                return;
            }
        }

        // New views go through onCreate(null), display() and onResume() by hand, because the
        // activity is already resumed and will not call onResume for them until its next resume.
        LeagueView team_view = new TeamView(this, team_no, _stage);
        team_view.onCreate(null);
        team_view.display();
        team_view.onResume();
        m_disp_view.add(0, team_view);
        m_lout_content.addView(team_view.getContentView());
        // The close button is enabled unconditionally because a view has just been added; the
        // switch button needs at least two views.
        m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
        m_btn_close_window.setEnabled(true);
    }

    /**
     * 対戦チーム間の戦績Viewを表示する
     * @param _stage 表示段階
     * @param _home_team ホームチーム
     * @param _away_team 遠征チーム
     */
    void showVsTeamView(DispStage _stage, Team _home_team, Team _away_team) {
        if (!m_disp_view.isEmpty()) {
            m_disp_view.get(0).undisplay();
        }

        // Same flow as showTeamView, with the opponent's id added to the match criteria and to the
        // new VsTeamView.
        int home_no = _home_team.getId();
        int away_no = _away_team.getId();
        ViewChkVisitor visitor = new ViewChkVisitor();
        visitor.setViewKind(EnumViewKind.VIEW_VS_TEAM);
        visitor.setTeam(home_no);
        visitor.setOpponentTeam(away_no);
        visitor.setStage(_stage);
        for (LeagueView disp_view : m_disp_view) {
            disp_view.accept(visitor);
            if (visitor.isSameView()) {
                disp_view.display();
                m_disp_view.remove(disp_view);
                m_disp_view.add(0, disp_view);
                return;
            }
        }

        LeagueView vs_team_view = new VsTeamView(this, home_no, away_no, _stage);
        vs_team_view.onCreate(null);
        vs_team_view.display();
        vs_team_view.onResume();
        m_disp_view.add(0, vs_team_view);
        m_lout_content.addView(vs_team_view.getContentView());
        m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
        m_btn_close_window.setEnabled(true);
    }

    /**
     * 推移情報ダイアログボックスを表示する
     * @param _result_info 出力情報
     */
    void showTransitionInfo(TransitionPointInfo _result_info) {
        // Shows a read-only summary of a transition point; the dialog's OK or cancel releases the
        // gate.
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        TransitionInfoDlgFragment.show(getSupportFragmentManager(), _result_info);
    }

    /**
     * 推移グラフの色設定ダイアログボックスを表示する
     * @param _primary_color 色設定値1
     * @param _secondary_color 色設定値2
     */
    void showTransitionColorDlg(int _primary_color, int _secondary_color) {
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        // The two ints are passed on as the fragment's position and its initial color, in that
        // order.
        TransitionColorDlgFragment.show(getSupportFragmentManager(), _primary_color, _secondary_color);
    }

    /**
     * 条件変更ダイアログボックスを表示する
     * @param _condition 条件
     */
    void showChangeConditionDlg(Condition _condition) {
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        // The condition travels in the fragment's arguments so the dialog can be rebuilt after
        // recreation; OK hands the edited condition to the front view.
        ChangeConditionDlgFragment.show(getSupportFragmentManager(),_condition);
    }

    /**
     * ファイル名をタイトルに設定するスレッドクラス．
     */
    private class SetTitleTask extends Thread {
        /**
         * Set on the main thread by cancel() and read by run() on the worker thread.
         */
        private boolean m_is_cancel = false;
        //成員変数
        private final int m_pos;                            //横スクロールの移動先位置
        private final Handler m_handler;

        /**
         * コンストラクタ
         * @param _pos 横スクロールの移動先位置
         */
        private SetTitleTask(int _pos) {
            m_pos = _pos;
            // The handler is bound to the main looper so that SetTitleHandler can touch views; the
            // requested scroll position goes to the callback.
            m_handler = new Handler(Looper.getMainLooper(), new SetTitleHandler(_pos));
        }

        /**
         * スレッドが起動されたときに呼び出される
         */
        @Override
        public void run() {
            DataMgr data_mgr = ((LeagueApp)getApplication()).getData();
            FileContract file = data_mgr.getFile();
            String f_name;
            // Without a file the title is a fixed untitled label. A trailing " *" marks unsaved
            // changes, so a modified "league.lgu" is shown as "league.lgu *".
            if (file == null) {
                //No Title
                f_name = "無題";
            }
            else {
                f_name = file.getDisplayPath();
            }

            if (data_mgr.isModify()) {
                f_name += " *";
            }

            Message msg = m_handler.obtainMessage(0);
            // arg1 is 1 only when a file exists, isSocData() is false and the file is writable;
            // SetTitleHandler enables overwrite from it.
            if ((file != null) && !data_mgr.isSocData() && file.canWrite()) {
                msg.arg1 = 1;               //上書き保存可能
            }
            else {
                msg.arg1 = 0;               //上書き保存不可
            }
            msg.obj = f_name;
            // The message is sent only if cancel() has not been called yet; cancel() also removes
            // any message with code 0 already queued.
            if (!m_is_cancel) {
                m_handler.sendMessage(msg);
            }
        }

        private void cancel() {
            m_is_cancel = true;
            m_handler.removeMessages(0);
        }
    }

    /**
     * 保存後の処理
     */
    public enum SaveAfterMode {
        /**
         * Passed through save(), saveAs() (as request codes 6 to 9), SaveTask's progress message
         * and the error dialogs, and acted on by execAfterSave.
         */
        NONE_AFTER_SAVE,            //なし
        NEW_AFTER_SAVE,             //新規
        OPEN_AFTER_SAVE,            //開く
        FINISH_AFTER_SAVE,          //アプリ終了
    }

    /**
     * ファイル読み出しクラス
     */
    private class OpenTask extends Thread {
        private final int m_no; //プログレス番号
        private final FileContract m_file; //ファイル

        /**
         * コンストラクタ
         *
         * @param file ファイル
         */
        private OpenTask(FileContract file) {
            // Constructing a task resets m_has_loaded on the caller's thread, so a recreation
            // before OpenEndHandler runs will not rebuild views.
            m_has_loaded = false;
            m_file = file;
            // The progress number comes from clear(), so the caller can give it to
            // ProgressDlgFragment before run() starts.
            m_no = ((LeagueApp) getApplication()).getData().getStateOfProgress().clear();
        }

        /**
         * 実行
         */
        @Override
        public void run() {
            DataMgr data = ((LeagueApp) getApplication()).getData();
            StateOfProgress state = data.getStateOfProgress();
            try {
                //ファイル読み込み
                data.load(m_no, m_file);
                // end() and setMessage() are reached only when load() did not throw; the error
                // path records the display path plus the exception message instead.
                state.end(m_no);
                state.setMessage(m_no, 0, 0, null);
            } catch (ControlException ex) {
                //エラー処理
                state.setError(m_no, m_file.getDisplayPath() + ex.getMessage());
            }
        }

        private void sleep() {
            try {
                sleep(10000);
            } catch (Exception ex) {
                //処理なし
            }
        }

        private int getStateNo() {
            return m_no;
        }
    }

    /**
     * Carries out child-activity and permission results once they reach the pause-aware handler.
     */
    private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
        @Override
        protected void pauseOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Cleared for confirmed and cancelled results alike; branches that open a progress
            // dialog raise it again.
            m_is_dlg_opening = false;

            //結果
            if (resultCode == RESULT_OK) {
                LeagueApp app = ((LeagueApp) getApplication());
                // Request codes are matched as literals; 0 to 9 equal the REQUEST_ constants in
                // their declared order.
                switch (requestCode) {
                    // Result of ConfActivity in init mode: a brand-new league replaces the current
                    // one and all open views are closed.
                    case 0:
                        //初期状態
                        m_state = ENUM_STATE.STATE_NORMAL;

                        //初期化
                        closeAllWindows();
                        // The group list comes back as a Serializable and is turned into group
                        // info against the current league data before createLeagueData builds the
                        // new league.
                        GroupContentsList group_contents = (GroupContentsList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraGroup));
                        DataMgr dataMgr = app.getData();
                        m_lgu_data = dataMgr.createLeagueData(group_contents.getGroupInfoList(m_lgu_data));
                        Conf conf = m_lgu_data.getConf();
                        // The extra-time and lottery flags default to true when the extra is
                        // absent, and point values default to 0. Extra-time points are set only
                        // when extra time exists; lottery points are set when lotteries exist, and
                        // a draw value otherwise.
                        boolean is_exist_ext = data.getBooleanExtra(getString(R.string.ConfIntentExtraExt), true);
                        boolean is_exist_lot = data.getBooleanExtra(getString(R.string.ConfIntentExtraLot), true);
                        conf.setExistExt(is_exist_ext);
                        conf.setExistLot(is_exist_lot);
                        conf.setRegame(data.getBooleanExtra(getString(R.string.ConfIntentExtraRegame), false));
                        conf.setWinReg(data.getIntExtra(getString(R.string.ConfIntentExtraWinReg), 0));
                        conf.setLoseReg(data.getIntExtra(getString(R.string.ConfIntentExtraLoseReg), 0));
                        if (is_exist_ext) {
                            conf.setWinExt(data.getIntExtra(getString(R.string.ConfIntentExtraWinExt), 0));
                            conf.setLoseExt(data.getIntExtra(getString(R.string.ConfIntentExtraLoseExt), 0));
                        }
                        if (is_exist_lot) {
                            conf.setWinLot(data.getIntExtra(getString(R.string.ConfIntentExtraWinLot), 0));
                            conf.setLoseLot(data.getIntExtra(getString(R.string.ConfIntentExtraLoseLot), 0));
                        } else {
                            conf.setDraw(data.getIntExtra(getString(R.string.ConfIntentExtraDraw), 0));
                        }
                        // The time zone and sort list also travel as Serializable extras and are
                        // stored on the new configuration.
                        conf.setNormTimeZone((TimeZone) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraNormTimeZone)));
                        SortInfoList sort_info = (SortInfoList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraSort));
                        conf.setSort(sort_info.getSortList());
                        conf.setName(data.getStringExtra(getString(R.string.ConfIntentExtraHomeName)), data.getStringExtra(getString(R.string.ConfIntentExtraAwayName)));
                        // A new league always starts in Japan time: the toggles are reset and
                        // DataMgr is switched back if it was local.
                        m_btn_tz_japan.setChecked(true);
                        m_btn_tz_local.setChecked(false);
                        if (dataMgr.getTimeZoneKind() == TzKind.TZ_LOCAL) {
                            dataMgr.setTimeZoneKind(TzKind.TZ_JAPAN);
                        }
                        // finishChange(true) runs before m_has_loaded is set. There is no
                        // setModify() call in this branch.
                        dataMgr.finishChange(true);
                        m_has_loaded = true;
                        break;
                    // Settings edited for the existing league: the same fields as case 0, applied
                    // in place with setGroup().
                    case 1:
                        //リーグ設定リザルト
                        GroupContentsList group_contents1 = (GroupContentsList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraGroup));
                        m_lgu_data.setGroup(group_contents1.getGroupInfoList(m_lgu_data));
                        Conf conf1 = m_lgu_data.getConf();
                        boolean is_exist_ext1 = data.getBooleanExtra(getString(R.string.ConfIntentExtraExt), true);
                        boolean is_exist_lot1 = data.getBooleanExtra(getString(R.string.ConfIntentExtraLot), true);
                        conf1.setExistExt(is_exist_ext1);
                        conf1.setExistLot(is_exist_lot1);
                        conf1.setRegame(data.getBooleanExtra(getString(R.string.ConfIntentExtraRegame), false));
                        conf1.setWinReg(data.getIntExtra(getString(R.string.ConfIntentExtraWinReg), 0));
                        conf1.setLoseReg(data.getIntExtra(getString(R.string.ConfIntentExtraLoseReg), 0));
                        if (is_exist_ext1) {
                            conf1.setWinExt(data.getIntExtra(getString(R.string.ConfIntentExtraWinExt), 0));
                            conf1.setLoseExt(data.getIntExtra(getString(R.string.ConfIntentExtraLoseExt), 0));
                        }
                        if (is_exist_lot1) {
                            conf1.setWinLot(data.getIntExtra(getString(R.string.ConfIntentExtraWinLot), 0));
                            conf1.setLoseLot(data.getIntExtra(getString(R.string.ConfIntentExtraLoseLot), 0));
                        } else {
                            conf1.setDraw(data.getIntExtra(getString(R.string.ConfIntentExtraDraw), 0));
                        }
                        conf1.setNormTimeZone((TimeZone) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraNormTimeZone)));
                        SortInfoList sort_info1 = (SortInfoList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraSort));
                        conf1.setSort(sort_info1.getSortList());
                        conf1.setName(data.getStringExtra(getString(R.string.ConfIntentExtraHomeName)), data.getStringExtra(getString(R.string.ConfIntentExtraAwayName)));
                        // The changed data is then re-read under an update progress dialog, whose
                        // handler marks it modified.
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    // Penalties are rebuilt from scratch. Each team gets a new list holding every
                    // penalty whose team equals it, so a team with none ends up with an empty
                    // list; with penalties [A:-3, B:+1, A:-1], A gets two entries and B one.
                    case 2:
                        //ペナルティ入力リターン
                        PenaltyList plist = (PenaltyList) DeprecationClass.getSerializable(data, getString(R.string.PenaltyIntentExtraPenalty));
                        Iterator<Group> groups = m_lgu_data.getGroup().iterator();
                        while (groups.hasNext()) {
                            for (Team team : groups.next().getTeam()) {
                                //penalty_listにインクリメントデクリメントリストにセット
                                ArrayList<IncDecWinPt> inc_dec_win_pt_list = new ArrayList<>();
                                for (Penalty penalty : plist.getPenaltyList()) {
                                    //ペナルティでチームを検索
                                    if (penalty.getTeam(m_lgu_data).equals(team)) {
                                        // Each matching penalty becomes an IncDecWinPt carrying
                                        // its stage, point change and note.
                                        IncDecWinPt win_pt = new IncDecWinPt();
                                        win_pt.stage = penalty.getStage();
                                        win_pt.win_pt = penalty.getPenalty();
                                        win_pt.note = penalty.getNote();
                                        inc_dec_win_pt_list.add(win_pt);
                                    }
                                }
                                // The team's previous list is replaced, not extended.
                                team.setIncDecWinPt(inc_dec_win_pt_list);
                            }
                        }
                        // dataMgr is the variable declared in the case 0 branch. All cases share
                        // one scope, so it must be assigned here before use.
                        dataMgr = app.getData();
                        dataMgr.setModify(); //変更通知
                        dataMgr.finishChange(true);
                        break;
                    // The returned schedule replaces the game list, then the changed data is
                    // re-read under an update progress dialog.
                    case 3:
                        //スケジュール入力リターン
                        ScheduleList schedule_list = (ScheduleList) DeprecationClass.getSerializable(data, getString(R.string.ScheduleIntentExtraSchedule));
                        m_lgu_data.setSchedule(schedule_list.getGameList(m_lgu_data));
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    // Both result-input screens use this code. Nothing is read from the result
                    // intent; only the re-read and the modified mark follow.
                    case 4:
                        //結果入力リターン
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    // The chosen file goes through the same OpenTask chain as at start-up.
                    case 5:
                        //ファイルオープンリターン
                        Uri uri = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file = FileContract.getInstance(LeagueActivity.this, uri);
                        OpenTask task = new OpenTask(file);
                        task.start(); //コール
                        m_is_dlg_opening = true;
                        ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                        break;
                    // Cases 6 to 9 save to the chosen file, each restoring the follow-up mode
                    // encoded in its request code.
                    case 6:
                        //ファイル保存リターン
                        Uri uri1 = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file1 = FileContract.getInstance(LeagueActivity.this, uri1);
                        save(file1, SaveAfterMode.NONE_AFTER_SAVE);
                        break;
                    case 7:
                        //保存後クリアモードでのファイル保存リターン
                        Uri uri2 = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file2 = FileContract.getInstance(LeagueActivity.this, uri2);
                        save(file2, SaveAfterMode.NEW_AFTER_SAVE);
                        break;
                    case 8:
                        //保存後ファイル読み出しモードでのファイル保存リターン
                        Uri uri3 = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file3 = FileContract.getInstance(LeagueActivity.this, uri3);
                        save(file3, SaveAfterMode.OPEN_AFTER_SAVE);
                        break;
                    case 9:
                        //保存後終了モードでのファイル保存リターン
                        Uri uri4 = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file4 = FileContract.getInstance(LeagueActivity.this, uri4);
                        save(file4, SaveAfterMode.FINISH_AFTER_SAVE);
                        break;
                }
            } else if (requestCode == 0 || requestCode == 5) {
                if (m_state == ENUM_STATE.STATE_START) {
                    finish(); //終了
                }
            }
        }

        @Override
        protected void pauseOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Goes ahead for any non-empty result, granted or not, repeating the start-up work
            // that onCreate skipped while waiting for the answer.
            if (grantResults.length > 0) {
                //データの取得
                DataMgr data = ((LeagueApp) getApplication()).getData();
                data.addObserver(LeagueActivity.this);
                // Unlike onCreate's first-launch path, the data reference and time-zone toggles
                // are read from DataMgr before the load starts.
                m_lgu_data = data.getLeagueData();
                TzKind tz_kind = data.getTimeZoneKind();
                m_btn_tz_japan.setChecked(tz_kind == TzKind.TZ_JAPAN);
                m_btn_tz_local.setChecked(tz_kind == TzKind.TZ_LOCAL);
                Intent intent = getIntent(); //呼び出し元のIntentを取得

                //呼び出し
                if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
                    // The same launch split as onCreate: a non-MAIN intent opens its URI,
                    // otherwise the remembered file or the start choice.
                    m_state = ENUM_STATE.STATE_DISIGNATED_FILE;
                    data.getStateOfProgress().clearAll();
                    FileContract file = FileContract.getInstance(LeagueActivity.this, intent.getData()); //リーグ定義ファイルの取得
                    OpenTask task = new OpenTask(file);
                    task.start(); //コール
                    m_is_dlg_opening = true;
                    ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                } else {
                    m_state = ENUM_STATE.STATE_START;
                    data.clearTmp();
                    data.getStateOfProgress().clearAll();
                    FileContract file = data.getFile();
                    if (file != null) {
                        OpenTask task = new OpenTask(file);
                        task.start(); //コール
                        m_is_dlg_opening = true;
                        ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                    } else {
                        m_is_dlg_opening = true;
                        StartSelectDlgFragment.show(getSupportFragmentManager());
                    }
                }
            }
        }
    }

    //****************************** 日付結果入力
    private class OnBtnInpResultDate implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            Intent intent = new Intent(LeagueActivity.this, ResultDateActivity.class);
            // Request code 4 is shared by date-based and round-based result entry, which use the
            // same result branch.
            startActivityForResult(intent, 4);
        }
    }

    //****************************** ラウンド結果入力
    private class OnBtnInpResultRound implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            Intent intent = new Intent(LeagueActivity.this, ResultRoundActivity.class);
            startActivityForResult(intent, 4);
        }
    }

	/** 終了確認ダイアログ. */
	public static class FinishCheckDlgFragment extends DialogFragment {

		private class OnFinishOk implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();
				LeagueApp app = (LeagueApp) act.getApplication();
				DataMgr data = app.getData();
				// With unsaved changes the save question follows and the gate stays held for it;
				// otherwise every view is closed and the activity finishes.
				if (data.isModify()) {
					SaveCheckDlgFragment.show(act.getSupportFragmentManager(), SaveAfterMode.FINISH_AFTER_SAVE);
				} else {
					// The gate is released before finish(), so nothing is left blocked if
					// finishing is delayed.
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
				// "No" only releases the gate.
				act.m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstancesState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle("確認");
			builder.setMessage("終了しますか？");
			builder.setPositiveButton("はい", new OnFinishOk());
			// "No" is a neutral button; this dialog has no negative button, and back goes to
			// onCancel.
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
			// Not cancelable, so the save cannot be abandoned from this dialog.
			setCancelable(false);
			return dlg;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Each resume, including the one after recreation, rebuilds the file from its stored
			// URI and attaches a new ProgressTask to the same progress number.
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
			// Only the URI is stored, and onResume rebuilds the FileContract from it.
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
				// When the progress dialog reports completion, it dismisses itself and releases
				// the gate.
				getDialog().dismiss();
				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDlg dlg = new ProgressDlg(getActivity());
			dlg.setMessage(MSG);
			dlg.setCloseProgressListener(new CloseProgressListener());
			setCancelable(false);
			return dlg;
		}

		@Override
		public void onResume() {
			super.onResume();

			// The stored progress number ties the new ProgressTask to the OpenTask started before
			// this dialog was shown.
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
			// Only cancelling releases the gate here; this class sets no button listener on the
			// dialog.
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

	// 日本時間ボタンのクリック
	private class OnBtnTzJapan implements View.OnClickListener	{
		@Override
		public void onClick(View v) {
			// Both toggles are set directly, then DataMgr changes only if it differs, and
			// finishChange(false) follows only for a real change. Tapping the zone that is already
			// active does nothing more.
			m_btn_tz_japan.setChecked(true);
			m_btn_tz_local.setChecked(false);
			DataMgr data = ((LeagueApp) getApplication()).getData();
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
			// The mirror of the Japan-time listener, switching from Japan to local time.
			m_btn_tz_japan.setChecked(false);
			m_btn_tz_local.setChecked(true);
			DataMgr data = ((LeagueApp) getApplication()).getData();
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
			// Not gated by the dialog flag. It relies on the button being enabled only while a
			// view is open, since get(0) needs a front view.
			LeagueView prev_dsp_view = m_disp_view.get(0);
			m_lout_content.removeView(prev_dsp_view.getContentView());
			prev_dsp_view.close();
			m_disp_view.remove(0);
			// The next view, if any, becomes front and is displayed. Closing one of two views
			// disables the switch button and leaves close enabled.
			if (!m_disp_view.isEmpty()) {
				LeagueView next_dsp_view = m_disp_view.get(0);
				next_dsp_view.display();
			}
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
			// Same rule as "Yes" in the finish dialog: ask about saving when modified, otherwise
			// close all views and finish at once.
			if (data.isModify()) {
				if (m_is_dlg_opening) {
					return;
				}
				m_is_dlg_opening = true;
				SaveCheckDlgFragment.show(getSupportFragmentManager(), SaveAfterMode.FINISH_AFTER_SAVE);
			} else {
				// Views are closed before finish(), as in FinishCheckDlgFragment.
				for (LeagueView disp_view : m_disp_view) {
					disp_view.close();
				}
				finish();
			}
		}
	}

	/** 開始選択ダイアログ. */
	public static class StartSelectDlgFragment extends DialogFragment {

		private class OnStartSelectClick implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();
				// The gate is released before acting because init() and selectFile() both refuse
				// to run while it is set.
				act.m_is_dlg_opening = false;

				// which is the item index: 0 creates a new league, 1 opens a file with no starting
				// file.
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
				// Cancelling through the button goes to onCancel, which finishes the activity.
				dialog.cancel();
			}
		}

		/**
		 * DataMgr is cleared each time this dialog is built, including after recreation, before
		 * the user chooses.
		 */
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
			// Backing out of the start choice ends the app; the gate is not released because the
			// activity is finishing.
			getActivity().finish();
		}

		private static void show(FragmentManager fm) {
			new StartSelectDlgFragment().show(fm, StartSelectDlgFragment.class.getSimpleName());
		}
	}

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
			// A failed save drops the ProgressTask and offers retry or skip. The file and
			// follow-up mode travel with the dialog so either answer can carry on the original
			// request.
			m_progress_task = null;
			DataMgr data =
				((LeagueApp)getApplication()).getData();
			
			StateOfProgress state =
				data.getStateOfProgress();
			
			// The gate is held for the error dialog, whose buttons and cancel release it.
			m_is_dlg_opening = true;
			ShowSaveMsgDlgFragment.show(
				getSupportFragmentManager(),
				"エラー",
				state.getErrorMessage(m_no),
				m_mode,
				m_file);
		}
	}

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
			// Clearing m_title_task first makes onSaveInstanceState fall back to the scroll
			// runnable or the live position.
			m_title_task = null;
			
			m_txt_fname.setText((String) msg.obj);
			// The scroll is posted only after the new text is set, so it applies to the updated
			// text.
			if (m_pos >= 0)
			{
				m_run_fname_scroll = new FNameScroll(m_pos);
				m_sv_fname.post(m_run_fname_scroll);
			}
			
			// arg1 was computed by SetTitleTask: 1 allows overwriting and 0 keeps the button
			// disabled.
			m_btn_save.setEnabled(msg.arg1 == 1);
			return true;
		}
	}

	public static class ChangeConditionDlgFragment extends DialogFragment
	{
		private static final String KEY_CONDITION = "condition";
		
		private class OnConditionOk implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				ConditionDlg dlg = (ConditionDlg)getDialog();
				// A true isClicked() makes the listener ignore the tap; every custom dialog in
				// this class uses the same guard.
				if (dlg.isClicked())
					return;
				
				LeagueActivity activity =
					(LeagueActivity)getActivity();
			
				// The edited condition goes to whichever view is currently front.
				activity.m_disp_view.get(0).changeCondition(dlg.getCondition());
				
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
				// The game is looked up again by its stored id, which defaults to -1 when the
				// argument is missing.
				Game game =
					activity.m_lgu_data.getGameById(m_game_id);
				// After the delete the data is marked modified and finishChange(true) is called
				// before the gate is released.
				activity.m_lgu_data.delGame(game);
				
				DataMgr league_data =
					((LeagueApp)activity.getApplication()).getData();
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
		 * Parallel to the label list built in onCreateDialog: the clicked item's index selects the
		 * action at the same index here.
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
				switch (m_menu.get(which))
				{
				// Opens the match dialog without releasing the gate; MatchDlgFragment releases it
				// on close or cancel. A missing group id (-1) becomes a null group.
				case MATCH_DETAIL:
				{
					final DispStage stage = 
						(DispStage)DeprecationClass
						.getSerializable(bundle, KEY_STAGE);
					
					final int group_id =
						bundle.getInt(KEY_GROUP, -1);
					Group group = null;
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
					
				// The team and versus actions release the gate and hand off to the activity's show
				// methods, which open no further dialog.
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
					
				// Up and down change the game order through the front view, mark the data modified
				// and call finishChange(false).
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
					
				// Delete asks for confirmation and keeps the gate held for
				// DelGameCheckDlgFragment.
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
			// Absent ids read as -1. A game entry needs a game and a team entry needs a team, and
			// the versus form replaces the single-team form when an opponent is also given.
			final int game_id = bundle.getInt(KEY_GAME, -1);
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
				// The menu order is fixed: match detail, team or versus info, move up, move down,
				// delete.
				menu.add("試合詳細\n("
					+ league_data.getTeam(home_id).getName()
					+ " vs "
					+ league_data.getTeam(away_id).getName()
					+ ")");
				m_menu.add(LPD_MENU.MATCH_DETAIL);
			}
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
				
				// Move entries appear only when the front view allows that move for this game.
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
				// Delete is offered only for a game whose result is RESULT_INV.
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
			// Only non-null entities are stored, so the -1 defaults in onCreateDialog mark the
			// missing ones.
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
						
			// Teams travel as ids and are resolved to names against the activity's current league
			// data when the dialog is built.
			ArrayList<String> teams = new ArrayList<String>();
			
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
				// The picked color is applied to the front view, which must be a TransitionView,
				// at the stored position.
				ColorPickerDlg dlg = (ColorPickerDlg)getDialog();
				Bundle bundle = getArguments();
				((TransitionView)((LeagueActivity)getActivity()).m_disp_view.get(0)).setColor(
					bundle.getInt(ARGS_POSITION),
					dlg.getColor());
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
			
			// Leaving with changes shows a confirmation as a child fragment; the CloseCancelDialog
			// methods below handle its two outcomes.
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
				CancelCheckDlgFragment.show(
					getChildFragmentManager());
			}
		}
		
		/**
		 * Closing only the child keeps the color picker open for further editing.
		 */
		@Override
		public void cancelCancelDialog()
		{
			ColorPickerDlg dlg = (ColorPickerDlg)getDialog();
			dlg.closeChildDialog();
		}

		/**
		 * Discards the edit: closes the child, dismisses the picker and releases the gate.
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

    public static class ResultGameDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A child of MatchDlgFragment: the game comes from the parent's dialog, and an entered
            // result goes back to it through setResult().
            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final ResultGameDlg dlg = new ResultGameDlg(leagueActivity);
            final MatchDlgFragment fragment = (MatchDlgFragment) getParentFragment();
            dlg.init(leagueActivity.m_lgu_data, fragment.getGame());
            dlg.setShowCancelCheckListener(new ShowCancelCheckResultGameForMatchDlgListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        /**
         * Cancelling only tells the parent that its child is gone; the gate stays held by the
         * match dialog.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            ((MatchDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ResultGameDlg dlg = (ResultGameDlg) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ResultGameDlg dlg = (ResultGameDlg) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((MatchDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager) {
            final ResultGameDlgFragment fragment = new ResultGameDlgFragment();
            fragment.show(manager, ResultGameDlgFragment.class.getSimpleName());
        }

        private class ShowCancelCheckResultGameForMatchDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ResultGameDlg dlg = (ResultGameDlg) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                final MatchDlgFragment fragment = (MatchDlgFragment) getParentFragment();
                // The result is handed to the parent before dismissal. The parent then marks
                // itself modified, so closing the match dialog calls finishChange(true).
                fragment.setResult(dlg.getResult(), dlg.getHomeScore(), dlg.getAwayScore(), dlg.getNote());
                dlg.dismiss();
                fragment.closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ResultGameDlg dlg = (ResultGameDlg) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((MatchDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    /**
     * Child of ScheduleGameDlgFragment for the Japan-time clock time. The Japan date, local time
     * and local date pickers below follow the same pattern with different parent setters.
     */
    public static class JapanTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_TIME = "time";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar japanTime = (Calendar) DeprecationClass.getSerializable(args, KEY_TIME);
            // 24-hour mode; only hour and minute are taken from the passed Calendar.
            final ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
                    leagueActivity, new OnSetJapanTime(), japanTime.get(Calendar.HOUR_OF_DAY), japanTime.get(Calendar.MINUTE), true);
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar japanTime) {
            final JapanTimePickerDlgFragment fragment = new JapanTimePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_TIME, japanTime);
            fragment.setArguments(args);
            fragment.show(manager, JapanTimePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetJapanTime implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Calendar.getInstance() starts from the current moment, so only hour and minute
                // carry the user's choice and the other fields hold the current values.
                final Calendar japanTime = Calendar.getInstance();
                japanTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                japanTime.set(Calendar.MINUTE, minute);
                fragment.setJapanTime(japanTime);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                // Calls the dialog's positive-button handler directly, the step that hands the
                // chosen time to the OnTimeSetListener given in the constructor, before the dialog
                // is dismissed.
                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    public static class JapanDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_DATE = "date";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            // The month is the zero-based Calendar value, which DatePickerDialog also uses.
            final Calendar japanDate = (Calendar) DeprecationClass.getSerializable(args, KEY_DATE);
            final ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
                    leagueActivity, new OnSetJapanDate(), japanDate.get(Calendar.YEAR), japanDate.get(Calendar.MONTH), japanDate.get(Calendar.DAY_OF_MONTH));
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar japanDate) {
            final JapanDatePickerDlgFragment fragment = new JapanDatePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_DATE, japanDate);
            fragment.setArguments(args);
            fragment.show(manager, JapanDatePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetJapanDate implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Year, zero-based month and day are set on a current-moment Calendar; the time
                // fields keep the current values.
                final Calendar japanDate = Calendar.getInstance();
                japanDate.set(Calendar.YEAR, year);
                japanDate.set(Calendar.MONTH, month);
                japanDate.set(Calendar.DAY_OF_MONTH, day);
                fragment.setJapanDate(japanDate);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    public static class LocalTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_TIME = "time";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar localTime = (Calendar) DeprecationClass.getSerializable(args, KEY_TIME);
            final ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
                    leagueActivity, new OnSetLocalTime(), localTime.get(Calendar.HOUR_OF_DAY), localTime.get(Calendar.MINUTE), true);
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar localTime) {
            final LocalTimePickerDlgFragment fragment = new LocalTimePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_TIME, localTime);
            fragment.setArguments(args);
            fragment.show(manager, LocalTimePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetLocalTime implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                final Calendar localTime = Calendar.getInstance();
                localTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                localTime.set(Calendar.MINUTE, minute);
                fragment.setLocalTime(localTime);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    public static class LocalDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_DATE = "date";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar localDate = (Calendar) DeprecationClass.getSerializable(args, KEY_DATE);
            final ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
                    leagueActivity, new OnSetLocalDate(), localDate.get(Calendar.YEAR), localDate.get(Calendar.MONTH), localDate.get(Calendar.DAY_OF_MONTH));
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar localDate) {
            final LocalDatePickerDlgFragment fragment = new LocalDatePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_DATE, localDate);
            fragment.setArguments(args);
            fragment.show(manager, LocalDatePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetLocalDate implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                final Calendar localDate = Calendar.getInstance();
                localDate.set(Calendar.YEAR, year);
                localDate.set(Calendar.MONTH, month);
                localDate.set(Calendar.DAY_OF_MONTH, day);
                fragment.setLocalDate(localDate);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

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
			// The offset in minutes is split for the picker: 540 gives 9 and 0, and -330 gives -5
			// and -30 because Java division and remainder truncate toward zero. The set listener
			// rebuilds minutes as hour*60+minute, so 9:30 becomes 570.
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
				
				if (dlg.isClicked()) {
					return;
				}
				// Dialog.BUTTON_POSITIVE is the same constant the other pickers reach through
				// DialogInterface.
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
			// Edits a GameInfo built from the parent match dialog's game; OK passes the edited
			// game back with setSchedule().
			LeagueActivity activity = (LeagueActivity) getActivity();
			MatchDlgFragment f = (MatchDlgFragment) getParentFragment();
			ScheduleGameDlg dlg = new ScheduleGameDlg(activity);
			dlg.init(activity.m_lgu_data,
					new GameInfo(activity.m_lgu_data, f.getGame()), false);
			// Each picker listener opens its picker as a child fragment and refuses while one is
			// already open; picked values come back through the private setters below.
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
				
				if (dlg.isClicked()) {
					return;
				}
				MatchDlgFragment f = (MatchDlgFragment) getParentFragment();
				// The parent receives the new schedule and marks itself modified before this
				// dialog closes.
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
			// A group id of -1 means no group; the game is looked up by id in the activity's
			// current league data.
			Bundle bundle = getArguments();
			DispStage stage = (DispStage) DeprecationClass.getSerializable(bundle, KEY_STAGE);
			int group_id = bundle.getInt(KEY_GROUP, -1);
			LeagueActivity activity = (LeagueActivity) getActivity();
			Group group = (group_id >= 0 ? activity.m_lgu_data.getGroup(group_id) : null);
			int game_id = bundle.getInt(KEY_GAME, -1);
			TzKind tz_kind = ((LeagueApp) activity.getApplication()).getData().getTimeZoneKind();
			Game game = activity.m_lgu_data.getGameById(game_id);
			MatchDlg dlg = new MatchDlg(activity, activity.m_lgu_data, game, stage, group, tz_kind);
			dlg.setOnBtnChgScheduleClickListener(new OnBtnChgSchedule());
			dlg.setOnBtnInpResultClickListener(new OnBtnInpResult());
			dlg.setOnCloseClickListener(new OnCloseClickListener());
			// m_is_modify survives recreation through the saved bundle, so pending schedule or
			// result edits still trigger finishChange(true) on close.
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
			outState.putBoolean(KEY_IS_MODIFY, m_is_modify);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancel and the close button share one rule: call finishChange(true) only if a child
			// dialog changed something, then release the gate.
			LeagueActivity activity = (LeagueActivity) getActivity();
			
			// データ終了
			if (m_is_modify) {
				((LeagueApp) activity.getApplication()).getData().finishChange(true);
			}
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
			// Set after every schedule change so that closing reports the change.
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
				// Only one child dialog at a time: schedule editing is refused while another child
				// is open.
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
				if (((MatchDlg) getDialog()).isClicked()) {
					return;
				}
				LeagueActivity activity = (LeagueActivity) getActivity();
				
				// データ終了
				if (m_is_modify) {
					((LeagueApp) activity.getApplication()).getData().finishChange(true);
				}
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
				// Items follow m_disp_view order, so the front view is item 0.
				itemlist.add(ds_view.getTitle());
			}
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
				// The chosen view moves to the front: with views [A, B, C], choosing 2 gives [C,
				// A, B]. Choosing 0 undisplays and redisplays the same view.
				LeagueActivity activity = (LeagueActivity) getActivity();
				
				// 表示停止
				activity.m_disp_view.get(0).undisplay();
				
				// 表示ビュー切り替え
				LeagueView ds_view = activity.m_disp_view.get(which);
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
			setCancelable(false);
			return dlg;
		}
		
		/**
		 * {@inheritDoc}<br>
		 * データ取得処理を行なう
		 */
		@Override
		public void onResume() {
			// Each resume attaches a new ProgressTask to the GetDataTask's number; success goes to
			// UpdateHandler.
			super.onResume();
			
			Bundle args = getArguments();
			LeagueActivity activity = (LeagueActivity) getActivity();
			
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
			setCancelable(false);
			return dlg;
		}
		
		/**
		 * {@inheritDoc}<br>
		 * データ取得処理を行なう
		 */
		@Override
		public void onResume() {
			// Each resume attaches a new ProgressTask to the GetDataTask's number; success goes to
			// DisplayHandler.
			super.onResume();
			
			Bundle args = getArguments();
			LeagueActivity activity = (LeagueActivity) getActivity();
			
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

	// データ保存確認ダイアログ
	public static class SaveCheckDlgFragment extends DialogFragment {

		private static final String ARGS_SAVE_AFTER_MODE = "save after mode";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder dlg_builder = new AlertDialog.Builder(this.getActivity());

			dlg_builder.setTitle("確認");
			dlg_builder.setMessage("変更があります。保存しますか？");

			Bundle args = this.getArguments();
			// The follow-up mode is read once from the arguments and bound into the Yes and No
			// listeners.
			SaveAfterMode next_mode = (SaveAfterMode)DeprecationClass.getSerializable(args, ARGS_SAVE_AFTER_MODE);

			dlg_builder.setPositiveButton("はい", new OnSaveOk(next_mode));
			dlg_builder.setNeutralButton("いいえ", new OnSaveNo(next_mode));
			dlg_builder.setNegativeButton("キャンセル", new OnCancelClickListener());

			return dlg_builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			LeagueActivity activity = (LeagueActivity)this.getActivity();
			activity.m_is_dlg_opening = false;

			super.onCancel(dialog);
		}


		private class OnSaveOk implements DialogInterface.OnClickListener {

			private final SaveAfterMode m_mode;

			private OnSaveOk(SaveAfterMode mode) {
				this.m_mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				// The gate is released before save(), whose save-as path checks it.
				activity.m_is_dlg_opening = false;

				activity.save(this.m_mode);
			}
		}


		private class OnSaveNo implements DialogInterface.OnClickListener {

			private final SaveAfterMode m_mode;

			private OnSaveNo(SaveAfterMode mode) {
				this.m_mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				// "No" skips saving and runs the follow-up directly, so FINISH_AFTER_SAVE finishes
				// without saving.
				activity.m_is_dlg_opening = false;

				activity.execAfterSave(this.m_mode);
			}
		}


		private class OnCancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				LeagueActivity activity = (LeagueActivity)SaveCheckDlgFragment.this.getActivity();
				// Cancel releases the gate and leaves the data unsaved and the follow-up undone.
				activity.m_is_dlg_opening = false;
			}
		}

		public static void show(FragmentManager fm, SaveAfterMode next_mode) {

			SaveCheckDlgFragment dlg = new SaveCheckDlgFragment();

			Bundle args = new Bundle();
			args.putSerializable(ARGS_SAVE_AFTER_MODE, next_mode);
			dlg.setArguments(args);

			dlg.show(fm, SaveCheckDlgFragment.class.getSimpleName());
		}
	}

	// エリミネーション数参照ダイアログの制御
	public static class SelEliminationNumDlgFragment extends DialogFragment {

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

				LeagueActivity activity = (LeagueActivity)SelEliminationNumDlgFragment.this.getActivity();

				// The front view is undisplayed before the search, and a match found at the front
				// is simply displayed again.
				if(!activity.m_disp_view.isEmpty()) {
					((LeagueView)activity.m_disp_view.get(0)).undisplay();
				}

				// 指定された一覧が既に表示されている場合は、それを再表示
				int group_id = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				ViewChkVisitor visitor = new ViewChkVisitor();
				visitor.setViewKind(EnumViewKind.VIEW_ELIMINATION_NUMBER);
				visitor.setGroup(group_id);
				visitor.setStage(stage);

				// A view already showing elimination numbers for this group and stage is moved to
				// the front instead of creating a duplicate.
				for(LeagueView view : activity.m_disp_view) {

					//「エリミネーション数」が指定されたグループ、会期について表示済か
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

				//「エリミネーション数」表示インスタンス作成
				LeagueView elimination_num_view = new EliminationNumView(activity, group_id, stage);
				// A new view gets onCreate, display and onResume by hand, like the activity's own
				// show methods.
				elimination_num_view.onCreate(null);
				elimination_num_view.display();
				elimination_num_view.onResume();

				// このビューは表示済一覧に登録
				activity.m_disp_view.add(0, elimination_num_view);

				// 画面下端の各種ボタン有効化
				activity.m_lout_content.addView(elimination_num_view.getContentView());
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

				// The same flow as the elimination selector, with clinch numbers as the view kind.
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
				// Group and stage come from SelProbabilityDlgFragment through the arguments. A new
				// ProbabilityView is always created here because the existing-view check already
				// ran there.
				int group_id = args.getInt(KEY_GROUP);
				DispStage stage = (DispStage)DeprecationClass.getSerializable(args, KEY_DISP_STAGE);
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
					// Unlike the other selectors, the front view is undisplayed only when a
					// matching view exists; otherwise the condition dialog follows.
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

				// The gate stays held for ConditionDlgFragment, which releases it.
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
				// showVsTeamView reuses or creates the view; the gate is released after dismissal.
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
				// showTeamView reuses or creates the view; the gate is released after dismissal.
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

	public static class SelRankDlgFragment extends DialogFragment {

		private class OnOkClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				SelRankDlg dlg = (SelRankDlg) getDialog();
				if (dlg.isClicked()) return;

				LeagueActivity act = ((LeagueActivity) getActivity());

				if (!act.m_disp_view.isEmpty()) {
					act.m_disp_view.get(0).undisplay();
				}

				int group = dlg.getGroupId();
				DispStage stage = dlg.getStage();
				int sort_idx = dlg.getSort();
				Sort sort = null;
				// Sort index 0 leaves sort null; any other index n selects SortFactory.create(n -
				// 1), so index 3 builds sort 2.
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

				LeagueView new_view = new RankView(act, group, stage, sort);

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
				SelRankDlg dlg = (SelRankDlg) getDialog();
				if (dlg.isClicked()) return;

				dlg.dismiss();

				((LeagueActivity) getActivity()).m_is_dlg_opening = false;
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LeagueActivity act = (LeagueActivity) getActivity();
			SelRankDlg dlg = new SelRankDlg(act);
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
			frag.show(fm, SelRankDlgFragment.class.getSimpleName());
		}
	}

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
				// The display order is part of the match key, so the same group and stage in
				// another order opens a separate view.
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
				// Both axes are part of the match key, so changing either axis opens a separate
				// graph view.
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
				// As with the star table, the order is part of the match key for schedule views.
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

	public static class ShowSaveMsgDlgFragment extends DialogFragment {
		private static final String ARGS_MESSAGE = "message";
		private static final String ARGS_TITLE = "title";
		private static final String ARGS_FILE = "file";
		private static final String ARGS_SAVE_AFTER_MODE = "save after mode";

		/**
		 * Read from the arguments in onCreateDialog and used by both buttons and by cancel.
		 */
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
				// Retry starts a fresh SaveTask to the same file with the same follow-up mode.
				act.save(m_file, m_mode);
			}
		}

		class OnSaveMsgNo implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LeagueActivity act = (LeagueActivity) getActivity();

				act.m_is_dlg_opening = false;
				// Cancel skips the save and continues with the follow-up, so FINISH_AFTER_SAVE
				// still finishes.
				act.execAfterSave(m_mode);
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			Bundle args = getArguments();

			builder.setTitle(args .getString(ARGS_TITLE));
			builder.setMessage(args.getString(ARGS_MESSAGE));

			m_mode = (SaveAfterMode) DeprecationClass.getSerializable(args, ARGS_SAVE_AFTER_MODE);

			FileContract file = FileContract.getInstance(getActivity(), DeprecationClass.getUri(args, ARGS_FILE));

			builder.setPositiveButton("再試行", new OnSaveMsgOk(file));
			builder.setNegativeButton("キャンセル", new OnSaveMsgNo());

			return builder.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			final LeagueActivity act = (LeagueActivity) getActivity();

			act.m_is_dlg_opening = false;
			// Back behaves like the cancel button.
			act.execAfterSave(m_mode);

			super.onCancel(dialog);
		}

		private static void show(FragmentManager fm, String args_title, String msg, SaveAfterMode mode, FileContract file) {
			ShowSaveMsgDlgFragment frag = new ShowSaveMsgDlgFragment();

			Bundle args = new Bundle();
			args.putString(ARGS_TITLE, args_title);
			args.putString(ARGS_MESSAGE, msg);
			args.putSerializable(ARGS_SAVE_AFTER_MODE, mode);
			args.putParcelable(ARGS_FILE, file.getUri());
			frag.setArguments(args);

			frag.show(fm, ShowSaveMsgDlgFragment.class.getSimpleName());
		}
	}

	public static class ShowMsgDlgFragment extends DialogFragment {
		private static final String ARGS_MESSAGE = "MESSAGE";
		private static final String ARGS_TITLE = "TITLE";

		private class OnOkClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final LeagueActivity act = (LeagueActivity) getActivity();

				act.m_is_dlg_opening = false;

				// In STATE_START the start choice is offered again, in STATE_DISIGNATED_FILE the
				// app finishes, and in STATE_NORMAL the dialog simply closes.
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

			// Back applies the same state rule as OK.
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
