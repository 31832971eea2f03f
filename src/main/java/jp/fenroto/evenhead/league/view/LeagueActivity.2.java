package jp.fenroto.evenhead.league.view;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.Iterator;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.common.Subject;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.excep.ControlException;
import jp.fenroto.evenhead.league.sort.Sort;

/**
* 戦績を表すリーグを表示するActivityクラス
* ．
*/
public class LeagueActivity extends FragmentActivity implements Observer {
    //finalでないフィールド
    private ScrollView m_sv_tbar;                        //縦のツールバーScrollViewクラス
    private HorizontalScrollView m_hsv_tbar;            //横のツールバーScrollViewクラス
    private Button m_btn_inp_result_date;              //日付ごと試合結果入力ボタン
    private Button m_btn_inp_result_round;             //月ラウンドごと試合結果入力ボタン
    private Button m_btn_disp_schedule;                //日程表示ボタン
    private Button m_btn_disp_rank;                    //順位表示ボタン
    private Button m_btn_disp_versus;                  //対戦表示ボタン
    private Button m_btn_disp_star;                    //星取表表示ボタン
    private Button m_btn_disp_transition;              //推移グラフ表示ボタン
    private Button m_btn_disp_team;                    //チーム戦績表示ボタン
    private Button m_btn_disp_vs_team;                 //対チーム試合結果一覧表示ボタン
    private Button m_btn_disp_probability;             //確率表示ボタン
    private Button m_btn_disp_clinch_number;           //勝ち抜け確定勝利数表示ボタン
    private Button m_btn_disp_elimination_number;      //敗退確定敗北数表示ボタン
    private Button m_btn_chg_window;                        //表示Viewを切り替えボタン
    private Button m_btn_close_window;                       //表示Viewを閉じるボタン
    private Button m_btn_save;                      //上書きボタン
    private ProgressTask m_progress_task = null;    //長い処理中などに表示するプログレスタスククラス
    private LeagueData m_lgu_data;                  //リーグ対戦データ
    /**
     * Views kept open in front-to-back order; index 0 is displayed.
     */
    private final ArrayList<LeagueView> m_disp_view = new ArrayList<>();    //表示Viewリスト
    private SetTitleTask m_title_task = null;                    //ファイル名を設定するタスククラス
    /**
     * Non-null while a toolbar scroll is posted and not yet run.
     */
    private TBarScroll m_run_tbar_scroll = null;    //ツールバーのスクロールRunnableオブジェクト
    /**
     * Dialog openers return early while this is true, so only one dialog or child screen is open
     * at a time.
     */
    private boolean m_is_dlg_opening = false;            //いずれのダイアログオープン中
    private FrameLayout m_lout_content;             //試合結果表示コンテントレイアウトオブジェクト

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
            m_progress_task = null;
            m_has_loaded = true;
            m_state = ENUM_STATE.STATE_NORMAL;

            // データ取得スレッドを起動
            m_get_data_task = new GetDataTask();
            m_get_data_task.start();

            // Set before showing the dialog so init, selectFile, saveAs and the other dialog
            // openers return early while the load progress is on screen.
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
            m_progress_task = null;
            // m_no is the progress state number that load passed in, so the message shown belongs
            // to this load.
            StateOfProgress stateOfProgress = ((LeagueApp) getApplication()).getData().getStateOfProgress();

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

            // Views built on the previous data are all closed before the newly loaded data is
            // shown.
            closeAllWindows();

            DataMgr dataMgr = ((LeagueApp) getApplication()).getData();
            // After a load the time zone always starts as Japan time: the toggle buttons and the
            // stored kind are set to match.
            m_btn_tz_japan.setChecked(true);
            m_btn_tz_local.setChecked(false);
            if (dataMgr.getTimeZoneKind() == TzKind.TZ_LOCAL) {
                // 日本時刻に戻す
                dataMgr.setTimeZoneKind(TzKind.TZ_JAPAN);
            }

            // -1 is passed through to SetTitleTask as the scroll position.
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
            // Marks the data as changed, so the title gets the " *" suffix on its next refresh.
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
            // clear() is called on the creating thread, so m_no is ready before start();
            // save(FileContract, ...) passes it to the progress dialog right after starting the
            // thread.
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
                // On failure the message is the file's display path followed by the exception
                // text; end() is then never called for this state.
                stateOfProgress.setError(m_no,
                        m_file.getDisplayPath() + e.getMessage());
                return;
            }
            stateOfProgress.end(m_no);
            // The save mode goes with the message; SavedHandler casts msg.obj back to
            // SaveAfterMode.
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
            setFNameTitle(-1);

            // msg.obj must be a SaveAfterMode; any other type throws ClassCastException here.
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
        // The front view is remembered so it is redisplayed only when removals change which view
        // is in front.
        LeagueView before_view = null;
        if (!m_disp_view.isEmpty()) {
            before_view = m_disp_view.get(0);
        }
        // Removal uses the iterator because removing from the list inside a for-each would throw
        // ConcurrentModificationException.
        for (Iterator<LeagueView> itr = m_disp_view.iterator(); itr.hasNext();) {
            LeagueView view = itr.next();
            if (!view.canDisplay()) {
                m_lout_content.removeView(view.getContentView());
                view.close();
                itr.remove();
            }
        }
        if (!m_disp_view.isEmpty()) {
            if (before_view != m_disp_view.get(0)) {
                m_disp_view.get(0).display();
            }
        }
        // Switching only makes sense with two or more views; closing needs at least one.
        m_btn_chg_window.setEnabled(m_disp_view.size() > 1);
        m_btn_close_window.setEnabled(!m_disp_view.isEmpty());

        // The notifier must pass a Boolean; a null argument throws NullPointerException when
        // unboxed.
        boolean is_diff_target = ((Boolean)_arg).booleanValue();
        for (LeagueView view : m_disp_view) {
            view.update(is_diff_target);
        }

        setFNameTitle(-1);
    }

    /**
     * 初期設定Activityを起動する
     */
    private void init() {
        if (m_is_dlg_opening) {
            return;
        }
        m_is_dlg_opening = true;
        Intent conf_intent = new Intent(LeagueActivity.this, ConfActivity.class);
        conf_intent.putExtra(getResources().getString(R.string.ConfIntentExtraInit), true);
        // Request code 0 marks the result as coming from the initial-setup screen.
        startActivityForResult(conf_intent, 0);
    }

    /**
     * ファイル名をタイトルに設定し、ボタンの有効状態を更新する
     * @param _pos 移動先ポジション
     */
    private void setFNameTitle(int _pos) {
        // Overwrite stays off until the background title task reports whether the current file can
        // be overwritten.
        m_btn_save.setEnabled(false);
        m_title_task = new SetTitleTask(_pos);
        m_title_task.start();

        int cnt_game = m_lgu_data.getGameNum();
        // The first sort rule decides the possibility-based buttons; an empty sort list throws
        // IndexOutOfBoundsException here.
        Sort sort = m_lgu_data.getConf().getSort().get(0);
        // With no games every result and display button is disabled; the last three also need a
        // sort that can compute possibilities.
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
        if (_file == null) {
            // The cast selects the Parcelable overload, so an explicit null extra is stored for
            // "no current file".
            selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), (Parcelable)null);
        }
        else {
            selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFile), _file.getUri());
        }
        SelFileDlg.FilterList filter = new SelFileDlg.FilterList();
        filter.addFilter(new SelFileDlg.Filter("リーグ戦順位表ファイル", "lgu"));
        filter.addFilter(new SelFileDlg.Filter("全てのファイル", "*"));
        selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilter), filter);
        selfile_intent.putExtra(getResources().getString(R.string.SelFileIntentFilterIndex), 0);

        // Request code 5 is a plain load; execAfterSave reuses it so an open-after-save is handled
        // the same way.
        startActivityForResult(selfile_intent, 5);
    }

    /**
     * 表示WindowをClose
     */
    private void closeAllWindows() {
        for (LeagueView view : m_disp_view) {
            // Each view is closed before the list and the layout are cleared.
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
        // With no file yet, saving falls back to asking for a name.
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
        // The request code carries the save mode through the file dialog: NONE 6, NEW 7, OPEN 8,
        // FINISH 9.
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
        // NONE_AFTER_SAVE does nothing after saving.
        switch (_mode) {
            case NEW_AFTER_SAVE:
                init();
                break;
            case OPEN_AFTER_SAVE:
                // If a dialog is already open, the open-after-save request is dropped.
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

                // Same request code as selectFile, so the chosen file is loaded as a normal open.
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
        return m_lgu_data;
    }

    /**
     * プログレス情報オブジェクトを参照取得する
     * @return プログレス情報オブジェクト
     */
    StateOfProgress getStateOfProgress() {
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
        // The current front view is hidden first; whichever view ends up in front is displayed.
        if (!m_disp_view.isEmpty()) {
            m_disp_view.get(0).undisplay();
        }

        ViewChkVisitor visitor = new ViewChkVisitor();
        int team_no = _home_team.getId();
        visitor.setViewKind(EnumViewKind.VIEW_TEAM);
        visitor.setTeam(team_no);
        visitor.setStage(_stage);
        // Views are matched by kind, team and stage; a match is moved to the front instead of
        // creating a duplicate.
        for (LeagueView disp_view : m_disp_view) {
            disp_view.accept(visitor);
            if (visitor.isSameView()) {
                disp_view.display();
                // Changing the list inside the for-each is acceptable only because the loop
                // returns immediately afterwards.
                m_disp_view.remove(disp_view);
                m_disp_view.add(0, disp_view);
                return;
            }
        }

        LeagueView team_view = new TeamView(this, team_no, _stage);
        // Lifecycle order for a new view: onCreate with no saved state, display, then onResume.
        team_view.onCreate(null);
        team_view.display();
        team_view.onResume();
        // Index 0 of m_disp_view is always the view being shown.
        m_disp_view.add(0, team_view);
        m_lout_content.addView(team_view.getContentView());
        // The change button is enabled only when another view is kept behind the new one.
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

        int home_no = _home_team.getId();
        int away_no = _away_team.getId();
        ViewChkVisitor visitor = new ViewChkVisitor();
        visitor.setViewKind(EnumViewKind.VIEW_VS_TEAM);
        visitor.setTeam(home_no);
        visitor.setOpponentTeam(away_no);
        visitor.setStage(_stage);
        // Both team ids and the stage must match for an existing view to be reused.
        for (LeagueView disp_view : m_disp_view) {
            disp_view.accept(visitor);
            if (visitor.isSameView()) {
                disp_view.display();
                // Safe to modify the list here only because the method returns straight away.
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
        ChangeConditionDlgFragment.show(getSupportFragmentManager(),_condition);
    }

    /**
     * スクロールのpostクラス
     */
    private class TBarScroll implements Runnable {
        //成員変数
        private final int m_pos;                            //スクロールの移動先位置

        /**
         * コンストラクタ
         *@param _pos スクロールの移動先位置
         */
        private TBarScroll (int _pos) {
            m_pos = _pos;
        }

        /**
         * スクロールを実行する
         */
        @Override
        public void run() {
            // Cleared first so a new scroll can be posted while this one runs.
            m_run_tbar_scroll = null;
            // Only the landscape layout has a horizontal toolbar; otherwise the vertical one
            // scrolls on the y axis.
            if (m_hsv_tbar != null) {
                //ランドスケープ
                m_hsv_tbar.scrollTo(m_pos, 0);
            }
            else {
                //ポートレート
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }

        /**
         * 移動先位置を取得する
         * @return 移動先位置
         */
        private int getScrollY() {return m_pos;}
    }

    /**
     * スクロールのpostクラス
     */
    private class FNameScroll implements Runnable {
        //成員変数
        private final int m_x;                            //横スクロールの移動先位置

        /**
         * コンストラクタ
         *@param _x 横スクロールの移動先位置
         */
        private FNameScroll (int _x) {
            m_x = _x;
        }

        /**
         * スクロールを実行する
         */
        @Override
        public void run() {
            // Cleared first so a new file-name scroll can be posted.
            m_run_fname_scroll = null;
            m_sv_fname.scrollTo(m_x, 0);
        }

        /**
         * 移動先X座標を取得する
         * @return 移動先X座標
         */
        private int getScrollX() {return m_x;}
    }

    /**
     * ファイル名をタイトルに設定するスレッドクラス．
     */
    private class SetTitleTask extends Thread {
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
            // The handler runs on the main looper, so the title and buttons are updated on the UI
            // thread.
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
            if (file == null) {
                //No Title
                f_name = "無題";
            }
            else {
                f_name = file.getDisplayPath();
            }

            if (data_mgr.isModify()) {
                // Modified data gets " *", for example "league.lgu *".
                f_name += " *";
            }

            Message msg = m_handler.obtainMessage(0);
            // arg1 is 1 only when there is a file, the data is not SOC data and the file can be
            // written.
            if ((file != null) && !data_mgr.isSocData() && file.canWrite()) {
                msg.arg1 = 1;               //上書き保存可能
            }
            else {
                msg.arg1 = 0;               //上書き保存不可
            }
            msg.obj = f_name;
            // A cancelled task sends nothing; cancel also removes a message already queued with
            // what 0.
            if (!m_is_cancel) {
                m_handler.sendMessage(msg);
            }
        }

        private void cancel() {
            m_is_cancel = true;
            // Messages are obtained with what 0, so this drops only this task's pending title
            // update.
            m_handler.removeMessages(0);
        }
    }

    /**
     * 保存後の処理
     */
    public enum SaveAfterMode {
        /**
         * Each mode maps to its own saveAs request code, 6 to 9 in this order.
         */
        NONE_AFTER_SAVE,            //なし
        NEW_AFTER_SAVE,             //新規
        OPEN_AFTER_SAVE,            //開く
        FINISH_AFTER_SAVE,          //アプリ終了
    }
}
