package jp.fenroto.evenhead.league.view;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * リーグ情報管理アプリのアクティビティ。
 */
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
         * These constants are saved into the bundle by name, so renaming or removing one breaks
         * restoring state that was saved under the old name.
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

            // The progress number is taken on the creating thread, so the caller can hand it out
            // before the thread starts.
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

            // The data is stored before the progress is ended, so it is in place once the end is
            // signalled. This runs on the worker thread.
            m_lgu_data = data.getLeagueData();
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

            if (data.isModify()) {
                // This guard keeps repeated taps from stacking a second dialog. The flag is set
                // before the dialog is shown.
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
            // While a dialog or child screen is open, further taps are ignored. The result arrives
            // under REQUEST_SET_CONF.
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            final Intent intent = new Intent(LeagueActivity.this, ConfActivity.class);
            // The init extra is false here.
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
            startActivityForResult(intent, REQUEST_SET_SCHEDULE);
        }
    }

    private Button m_btn_chg_window;
    private Button m_btn_close_window;
    private Button m_btn_disp_clinch_number;
    private Button m_btn_disp_elimination_number;
    private Button m_btn_disp_probability;
    private Button m_btn_disp_rank;
    private Button m_btn_disp_schedule;
    private Button m_btn_disp_star;
    private Button m_btn_disp_team;
    private Button m_btn_disp_transition;
    private Button m_btn_disp_versus;
    private Button m_btn_disp_vs_team;
    private Button m_btn_inp_result_date;
    private Button m_btn_inp_result_round;
    private Button m_btn_save;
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
    private FrameLayout m_lout_content;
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
     * 子ビュー
     */
    private final ArrayList<LeagueView> m_disp_view = new ArrayList<LeagueView>();
    /**
     * 画面遷移等の結果処理ハンドラ
     */
    private final ConcretePauseOnResultHandler m_on_result_handler = new ConcretePauseOnResultHandler();
    /**
     * データを読み込み済みか否か
     */
    private boolean m_has_loaded = false;
    /**
     * データ取得タスク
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
     * toolbar スクロール
     */
    private TBarScroll m_run_tbar_scroll = null;
    /**
     * ダイアログ等のオープン中判定
     */
    private boolean m_is_dlg_opening = false;

    /* (非 Javadoc)
     * アクティビティ作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        m_sv_fname = (HorizontalScrollView) findViewById(R.id.sv_fname);
        m_txt_fname = (TextView) findViewById(R.id.txt_fname);
        // Exactly one toolbar scroll view is non-null: horizontal in portrait, vertical in any
        // other orientation. Later code picks the axis by testing m_hsv_tbar for null.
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
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_INIT);
            return;
        }

        final LeagueApp app = (LeagueApp) getApplication();
        final DataMgr data = app.getData();
        // The observer is removed in onDestroy.
        data.addObserver(this);
        final Intent intent = getIntent();
        if (savedInstanceState == null) {
            // Any action other than MAIN is treated as a request to open the file in the intent
            // data.
            if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
                // 指定されたファイルを開く
                m_state = ENUM_STATE.STATE_DISIGNATED_FILE;
                // Progress state is cleared before the task starts and passes its number to the
                // progress dialog.
                data.getStateOfProgress().clearAll();
                final FileContract contract = FileContract.getInstance(this, intent.getData());
                final OpenTask task = new OpenTask(contract);
                task.start();
                // The flag is set so that buttons and Back are ignored while the dialog is shown.
                m_is_dlg_opening = true;
                ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
            } else {
                m_state = ENUM_STATE.STATE_START;
                // Temporary data is cleared only on a MAIN launch.
                data.clearTmp();
                data.getStateOfProgress().clearAll();
                final FileContract file = data.getFile();
                // With no previously opened file, the user chooses how to start from a dialog.
                if (file != null) {
                    final OpenTask task = new OpenTask(file);
                    task.start();
                    m_is_dlg_opening = true;
                    ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                } else {
                    m_is_dlg_opening = true;
                    StartSelectDlgFragment.show(getSupportFragmentManager());
                }
            }
        } else {
            // Restored state always takes precedence over the launch intent, so a file is not
            // reopened on recreation.
            m_state = (ENUM_STATE) DeprecationClass.getSerializable(savedInstanceState, KEY_STATE);
            m_has_loaded = savedInstanceState.getBoolean(KEY_HAS_LOADED);
            // When nothing was loaded, m_lgu_data stays null and no views or scroll positions are
            // restored.
            if (m_has_loaded) {
                m_lgu_data = data.getLeagueData();
                final TzKind tzKind = data.getTimeZoneKind();
                m_btn_tz_japan.setChecked(tzKind == TzKind.TZ_JAPAN);
                m_btn_tz_local.setChecked(tzKind == TzKind.TZ_LOCAL);
                final ArrayList<Bundle> bundleList = DeprecationClass.getBundleList(savedInstanceState,
                        KEY_DISP_VIEW);
                // 子ビューを再生成し、先頭のビューを表示する
                boolean isFirst = true;
                // Views are rebuilt in the saved order. Each view gets its saved state in onCreate
                // before its content view is taken. Only the first view is displayed, but every
                // content view is added to the layout.
                for (Bundle viewBundle : bundleList) {
                    final Serializable viewSave = DeprecationClass.getSerializable(viewBundle, KEY_VIEW_SAVE);
                    final LeagueView view = ((ViewSave) viewSave).regenerate(this);
                    view.onCreate(viewBundle.getBundle(KEY_SAVED_INSTANCE_STATE));
                    m_disp_view.add(view);
                    final View contentView = view.getContentView();
                    if (isFirst) {
                        view.display();
                    }
                    m_lout_content.addView(contentView);
                    isFirst = false;
                }
                // Switching windows needs at least two views, and closing needs at least one.
                m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
                m_btn_close_window.setEnabled(!m_disp_view.isEmpty());
                setFNameTitle(savedInstanceState.getInt(KEY_FNAME_SCROLL_X));
                // The scroll is posted rather than applied now, so it runs after the toolbar has
                // been laid out. It is also kept in m_run_tbar_scroll so that a save before it
                // runs stores this position, and onDestroy can remove it.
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
        // Results are passed on to the handler. The framework calls onActivityResult before
        // onResume, while the handler is still paused.
        m_on_result_handler.onActivityResult(requestCode, resultCode, data);
    }

    /* (非 Javadoc)
     * パーミッション取得完了
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_on_result_handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /* (非 Javadoc)
     * 戻るボタン
     */
    @Override
    public void onBackPressed() {
        // Back shows the finish check unless a dialog is already open.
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
        // A pending title task or file name scroll is checked first, because the live scroll view
        // has not reached its position yet. The live position is used only when neither is
        // pending.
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
        final TBarScroll tbarScroll = m_run_tbar_scroll;
        if (tbarScroll != null) {
            // A pending scroll has not been applied yet, so its stored position is saved instead
            // of the live one. Despite the method name, this is an x offset in portrait.
            outState.putInt(KEY_TBAR_SCROLL_POS, tbarScroll.getScrollY());
        } else {
            // The value saved depends on the orientation at save time: the x offset in portrait
            // and the y offset otherwise. After a rotation, TBarScroll applies it to the other
            // axis, so a portrait x of 120 becomes a landscape y of 120.
            outState.putInt(KEY_TBAR_SCROLL_POS,
                    m_hsv_tbar != null ? m_hsv_tbar.getScrollX() : m_sv_tbar.getScrollY());
        }
        final ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (LeagueView view : m_disp_view) {
            final Bundle viewBundle = new Bundle();
            // Each view is saved as a bundle holding its ViewSave and its own state, in display
            // order. onCreate and onRestoreInstanceState both rely on this order.
            viewBundle.putSerializable(KEY_VIEW_SAVE, view.getViewSave());
            viewBundle.putBundle(KEY_SAVED_INSTANCE_STATE, view.onSaveInstanceState());
            list.add(viewBundle);
        }
        outState.putParcelableArrayList(KEY_DISP_VIEW, list);
        outState.putBoolean(KEY_HAS_LOADED, m_has_loaded);
        outState.putSerializable(KEY_STATE, m_state);
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
    }

    /* (非 Javadoc)
     * 状態の復元
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Assumes the bundle list has the same length and order as m_disp_view, which onCreate
        // built from this list. When no data was loaded, m_disp_view is empty and nothing is read.
        final ArrayList<Bundle> bundleList = DeprecationClass.getBundleList(savedInstanceState, KEY_DISP_VIEW);
        int i = 0;
        for (LeagueView view : m_disp_view) {
            view.onRestoreInstanceState(bundleList.get(i).getBundle(KEY_SAVED_INSTANCE_STATE));
            i++;
        }
        // The dialog flag is restored here rather than in onCreate, so it is false until this
        // runs.
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
    }

    /* (非 Javadoc)
     * 再開
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The handler is resumed before the child views.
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
        m_on_result_handler.pause();
        // Stopping the progress thread here means any running progress display does not outlive
        // the pause.
        final ProgressTask progressTask = m_progress_task;
        if (progressTask != null) {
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
        data.delObserver(this);
        // The data task is cancelled through its progress number.
        if (m_get_data_task != null) {
            data.getStateOfProgress().cancel(m_get_data_task.getStateNo());
        }
        final SetTitleTask titleTask = m_title_task;
        if (titleTask != null) {
            titleTask.cancel();
        }
        // Pending scroll posts are removed so they do not run against the views of a destroyed
        // activity.
        final FNameScroll fnameScroll = m_run_fname_scroll;
        if (fnameScroll != null) {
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
        // Child views are destroyed before super.onDestroy().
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
            // The field is cleared first, so a later save reads the live scroll position instead
            // of this one.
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
            // The field is cleared so a later save falls back to the live position. The axis is
            // chosen by the orientation when this runs, not when it was created.
            m_run_tbar_scroll = null;
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }
}
