package jp.fenroto.evenhead.league.view;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.excep.ControlException;

/**
 * リーグ戦メインクラス
 */
public class LeagueActivity extends FragmentActivity implements Observer {

    /**
     * Dropped when a file load starts and set after new data is created from the setup screen.
     */
    private boolean m_has_loaded = false; //一度読み込み済みか
    private LeagueData m_lgu_data; //リーグデータ
    /**
     * Holds the latest refresh task, whose progress number the update dialog follows.
     */
    private GetDataTask m_get_data_task = null;
    private CompoundButton m_btn_tz_japan, m_btn_tz_local; //時刻表示種別ボタン

    //状態
    private enum ENUM_STATE {
        STATE_INIT, //初期状態(データ読み出し要求前)
        STATE_START, //読み出し要求済み
        STATE_DISIGNATED_FILE, //ファイル指定
        STATE_NORMAL //通常
    }

    private ENUM_STATE m_state = ENUM_STATE.STATE_INIT;

    /**
     * Guards against a second dialog or activity from repeated taps until the current one returns.
     */
    private boolean m_is_dlg_opening = false; //ダイアログ・アクティビティー遷移中か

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
            m_has_loaded = false;
            m_file = file;
            // A fresh progress number is taken here, on the caller's thread, so getStateNo() is
            // valid for the dialog before run() starts. The loaded flag is dropped at the same
            // time.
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
                // On success end() comes before the message is cleared. On failure end() is never
                // called; only the error, prefixed with the file's display path, is recorded.
                state.end(m_no);
                state.setMessage(m_no, 0, 0, null);
            } catch (ControlException ex) {
                //エラー処理
                state.setError(m_no, m_file.getDisplayPath() + ex.getMessage());
            }
        }

        private void sleep() {
            try {
                // This resolves to the static Thread.sleep, so it blocks whichever thread calls it
                // for 10 seconds; an interruption is ignored.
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
     * データ読み出しクラス
     */
    private class GetDataTask extends Thread {
        private final int m_no;

        /**
         * コンストラクタ
         */
        private GetDataTask() {
            m_no = ((LeagueApp) getApplication()).getData().getStateOfProgress().clear();
        }

        /**
         * 実行
         */
        @Override
        public void run() {
            DataMgr data = ((LeagueApp) getApplication()).getData();
            // This replaces the activity's league data from the worker thread; the progress dialog
            // shown with this task's number waits for end().
            m_lgu_data = data.getLeagueData();
            StateOfProgress state = data.getStateOfProgress();
            state.end(m_no);
            state.setMessage(m_no, 0, 0, null);
        }

        private int getStateNo() {
            return m_no;
        }
    }

    /**
     * ファイル上書き保存後遷移モード
     */
    public enum SaveAfterMode {
        NONE_AFTER_SAVE, //保存後何もしない
        NEW_AFTER_SAVE, //保存後クリア
        OPEN_AFTER_SAVE, //保存後ファイル読み出し
        FINISH_AFTER_SAVE //保存後終了
    }

    /**
     * Results are handled only through PauseOnResultHandler's callbacks; the request codes 0 to 9
     * tie each screen to its branch below.
     */
    private class ConcretePauseOnResultHandler extends PauseOnResultHandler {
        @Override
        protected void pauseOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Cleared on every result, including cancels, so the guarded buttons respond again;
            // branches that show a progress dialog set it back to true.
            m_is_dlg_opening = false;

            //結果
            if (resultCode == RESULT_OK) {
                LeagueApp app = ((LeagueApp) getApplication());
                switch (requestCode) {
                    case 0:
                        //初期状態
                        m_state = ENUM_STATE.STATE_NORMAL;

                        //初期化
                        closeAllWindows();
                        // Request 0 builds new league data from the setup screen. Open windows are
                        // closed first so none keeps showing the old data.
                        GroupContentsList group_contents = (GroupContentsList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraGroup));
                        DataMgr dataMgr = app.getData();
                        m_lgu_data = dataMgr.createLeagueData(group_contents.getGroupInfoList(m_lgu_data));
                        Conf conf = m_lgu_data.getConf();
                        // Missing flags default to extension and lottery present and no regame;
                        // missing point values default to 0.
                        boolean is_exist_ext = data.getBooleanExtra(getString(R.string.ConfIntentExtraExt), true);
                        boolean is_exist_lot = data.getBooleanExtra(getString(R.string.ConfIntentExtraLot), true);
                        conf.setExistExt(is_exist_ext);
                        conf.setExistLot(is_exist_lot);
                        conf.setRegame(data.getBooleanExtra(getString(R.string.ConfIntentExtraRegame), false));
                        conf.setWinReg(data.getIntExtra(getString(R.string.ConfIntentExtraWinReg), 0));
                        conf.setLoseReg(data.getIntExtra(getString(R.string.ConfIntentExtraLoseReg), 0));
                        // Extension points are read only when extensions exist. Draw points are
                        // read only when there is no lottery, so with a lottery the previous draw
                        // value is kept.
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
                        conf.setNormTimeZone((TimeZone) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraNormTimeZone)));
                        SortInfoList sort_info = (SortInfoList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraSort));
                        conf.setSort(sort_info.getSortList());
                        conf.setName(data.getStringExtra(getString(R.string.ConfIntentExtraHomeName)), data.getStringExtra(getString(R.string.ConfIntentExtraAwayName)));
                        // New data always starts in Japan time. A local setting in DataMgr is
                        // switched back so it matches the buttons.
                        m_btn_tz_japan.setChecked(true);
                        m_btn_tz_local.setChecked(false);
                        if (dataMgr.getTimeZoneKind() == TzKind.TZ_LOCAL) {
                            dataMgr.setTimeZoneKind(TzKind.TZ_JAPAN);
                        }
                        dataMgr.finishChange(true);
                        m_has_loaded = true;
                        break;
                    case 1:
                        //リーグ設定リザルト
                        GroupContentsList group_contents1 = (GroupContentsList) DeprecationClass.getSerializable(data, getString(R.string.ConfIntentExtraGroup));
                        // Request 1 edits the existing league in place instead of creating a new
                        // one, then refreshes through GetDataTask rather than finishChange.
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
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        // Set again after the reset above, because a progress dialog now takes
                        // over the screen.
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    case 2:
                        //ペナルティ入力リターン
                        PenaltyList plist = (PenaltyList) DeprecationClass.getSerializable(data, getString(R.string.PenaltyIntentExtraPenalty));
                        // Each team's list is rebuilt from the whole penalty list, so a team with
                        // no entries gets an empty list and loses earlier penalties. The cost is
                        // teams times penalties.
                        Iterator<Group> groups = m_lgu_data.getGroup().iterator();
                        while (groups.hasNext()) {
                            for (Team team : groups.next().getTeam()) {
                                //penalty_listにインクリメントデクリメントリストにセット
                                ArrayList<IncDecWinPt> inc_dec_win_pt_list = new ArrayList<>();
                                for (Penalty penalty : plist.getPenaltyList()) {
                                    //ペナルティでチームを検索
                                    if (penalty.getTeam(m_lgu_data).equals(team)) {
                                        IncDecWinPt win_pt = new IncDecWinPt();
                                        win_pt.stage = penalty.getStage();
                                        win_pt.win_pt = penalty.getPenalty();
                                        win_pt.note = penalty.getNote();
                                        inc_dec_win_pt_list.add(win_pt);
                                    }
                                }
                                team.setIncDecWinPt(inc_dec_win_pt_list);
                            }
                        }
                        dataMgr = app.getData();
                        // The data is marked modified before finishChange, so observers see the
                        // change.
                        dataMgr.setModify(); //変更通知
                        dataMgr.finishChange(true);
                        break;
                    case 3:
                        //スケジュール入力リターン
                        ScheduleList schedule_list = (ScheduleList) DeprecationClass.getSerializable(data, getString(R.string.ScheduleIntentExtraSchedule));
                        m_lgu_data.setSchedule(schedule_list.getGameList(m_lgu_data));
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    case 4:
                        //結果入力リターン
                        m_get_data_task = new GetDataTask();
                        m_get_data_task.start(); //変化したデータからの値取得
                        m_is_dlg_opening = true;
                        GetDataForUpdateProgressDlgFragment.show(getSupportFragmentManager(), m_get_data_task.getStateNo());
                        break;
                    case 5:
                        //ファイルオープンリターン
                        Uri uri = DeprecationClass.getUri(data, getString(R.string.SelFileIntentFile));
                        FileContract file = FileContract.getInstance(LeagueActivity.this, uri);
                        OpenTask task = new OpenTask(file);
                        task.start(); //コール
                        m_is_dlg_opening = true;
                        ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                        break;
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
                // Cancelling request 0 or 5 closes the activity only in STATE_START, the launcher
                // start with nothing loaded yet. After a file opened from an intent, or once setup
                // succeeded, a cancel leaves the current data on screen.
                if (m_state == ENUM_STATE.STATE_START) {
                    finish(); //終了
                }
            }
        }

        @Override
        protected void pauseOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array means the permission request was interrupted; then nothing is
            // loaded and no dialog is shown.
            if (grantResults.length > 0) {
                //データの取得
                DataMgr data = ((LeagueApp) getApplication()).getData();
                data.addObserver(LeagueActivity.this);
                m_lgu_data = data.getLeagueData();
                TzKind tz_kind = data.getTimeZoneKind();
                m_btn_tz_japan.setChecked(tz_kind == TzKind.TZ_JAPAN);
                m_btn_tz_local.setChecked(tz_kind == TzKind.TZ_LOCAL);
                Intent intent = getIntent(); //呼び出し元のIntentを取得

                //呼び出し
                if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
                    m_state = ENUM_STATE.STATE_DISIGNATED_FILE;
                    // Progress slots are reset before OpenTask takes a new number, so the dialog
                    // cannot see a state left by an earlier task.
                    data.getStateOfProgress().clearAll();
                    FileContract file = FileContract.getInstance(LeagueActivity.this, intent.getData()); //リーグ定義ファイルの取得
                    OpenTask task = new OpenTask(file);
                    task.start(); //コール
                    m_is_dlg_opening = true;
                    ProgressDlgFragment.show(getSupportFragmentManager(), task.getStateNo());
                } else {
                    m_state = ENUM_STATE.STATE_START;
                    // A launcher start drops temporary data, then reopens the last file if DataMgr
                    // has one; otherwise the user picks a start option.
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


    //****************************** 新規押下
    private class OnBtnNew implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The save check is guarded only when data is modified. Unmodified data clears or
            // opens directly, even while a dialog is marked open.
            if (((LeagueApp) getApplication()).getData().isModify()) {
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

    //****************************** 開く
    private class OnBtnOpen implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            DataMgr data = ((LeagueApp) getApplication()).getData();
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

    //****************************** 上書き保存
    private class OnBtnSave implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            save(SaveAfterMode.NONE_AFTER_SAVE);
        }
    }

    //****************************** 名前を付けて保存
    private class OnBtnSaveAs implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveAs(SaveAfterMode.NONE_AFTER_SAVE);
        }
    }

    //****************************** 環境設定
    private class OnBtnEnv implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            Intent intent = new Intent(LeagueActivity.this, ConfActivity.class);
            // false asks the setup screen to edit the current settings; its result returns as
            // request 1.
            intent.putExtra(getString(R.string.ConfIntentExtraInit), false);
            startActivityForResult(intent, 1);
        }
    }

    //****************************** ペナルティ
    private class OnBtnPenalty implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            Intent intent = new Intent(LeagueActivity.this, PenaltyActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    //****************************** スケジュール入力
    private class OnBtnInpSchedule implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (m_is_dlg_opening) {
                return;
            }
            m_is_dlg_opening = true;
            Intent intent = new Intent(LeagueActivity.this, ScheduleSetActivity.class);
            // Request 3 returns the new schedule, which replaces the league's schedule before the
            // refresh.
            startActivityForResult(intent, 3);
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

}
