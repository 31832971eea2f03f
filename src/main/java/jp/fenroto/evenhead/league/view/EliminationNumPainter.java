/*
 * Shows a league group's elimination numbers in four panels (upper/lower, left/right) and computes
 * them on a background thread. setData, or onCreate without saved state, builds a Ranking from the
 * league data and starts EliminationNumTask, which reports through the shared StateOfProgress
 * under the number kept in m_no. A ProgressTask started by startProgressTask repaints the
 * lower-right panel through EliminationNumDisplay, and EliminationNumDspRunnable stores a handler
 * Message's obj as m_info. Until m_info is set, the lower-right panel shows a percentage. Layout
 * uses rows 16 units high and columns 80 units wide, scaled by screen density.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ProgressDisplay;
import jp.fenroto.evenhead.common.ProgressTask;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.CalcEliminationNumber;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.EliminationNumberInfo;
import jp.fenroto.evenhead.league.data.EliminationNumberInfoList;
import jp.fenroto.evenhead.league.data.EliminationNumberRec;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * エリミネーションナンバーの表示を担当する
 */
public class EliminationNumPainter implements Painter {
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back, so the two methods must
     * use the same constants.
     */
    private final static String KEY_STATE_NO = "state number";
    private final static String KEY_INFO = "elimination number info";

    private final EliminationNumView m_parent;
    private final int m_group_id;
    private final DispStage m_stage;

    private Ranking m_rank;
    private int m_no = -1;  // 進行状況を保持するクラスの id
    /**
     * Stays null until the calculation result is delivered through the handler; paint and
     * isUnsetData both test for this.
     */
    private EliminationNumberInfoList m_info = null;
    /**
     * Holds at most one progress task; startProgressTask and stopProgressTask use null to mean
     * none is running.
     */
    private ProgressTask m_progress_task = null;

    /**
     * コンストラクタ
     * @param parent EliminationNumPainter の親クラス。
     * @param group_id 表示するグループの id
     * @param stage 表示するグループのステージ
     */
    EliminationNumPainter(EliminationNumView parent, int group_id, DispStage stage) {
        m_parent = parent;
        m_group_id = group_id;
        m_stage = stage;
    }

    /**
     * 描画に用いるデータを格納する
     */
    void setData() {
        // Ends the previous progress display and drops the old result, so stale numbers are not
        // drawn while the new calculation runs.
        stopProgressTask();
        m_info = null;

        final StateOfProgress state = m_parent.getStateOfProgress();
        // Cancels an earlier calculation that is still running; the initial value -1 skips this on
        // the first call.
        if (0 <= m_no && !state.isEnd(m_no)) {
            state.cancel(m_no);
        }

        // 複製を生成
        final LeagueData data = m_parent.getLeagueData().clone();
        final Conf conf = data.getConf();
        final ArrayList<Sort> sort = data.getConf().getSort();
        final Group grp = data.getGroup(m_group_id);

        // 順位の計算
        m_rank =  new Ranking(grp, m_stage, sort, conf);

        // エリミネーションナンバーの計算をスレッドで実行する
        final EliminationNumTask task = new EliminationNumTask();
        task.start();

        // The number is assigned in the task's constructor, so it is valid here even though the
        // thread has already started.
        m_no = task.getStateNo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Canvas canvas, EnumViewPlace place, int x, int y, int width, int heigth, Paint paint) {
        // 背景を白くする
        canvas.drawColor(Color.WHITE);

        final float scale = m_parent.getDensity();
        // After this scale, drawing uses density-independent units, so the visible pixel rectangle
        // below is divided by the same factor. For example, with density 2, x=160 and width=320
        // give left 80 and right 240.
        canvas.scale(scale, scale);

        final int left = (int)(x / scale);
        final int right = (int)((x + width) / scale);
        final int top = (int)(y / scale);
        final int bottom = (int)((y + heigth) / scale);

        final boolean clicked = m_parent.isClicked();
        final EnumViewPlace clickPlace = m_parent.getClickPlace();
        // Click coordinates are divided the same way so they can be compared with the scaled row
        // and column positions.
        final int clickX = (int)(m_parent.getClickX() / scale);
        final int clickY = (int)(m_parent.getClickY() / scale);

        paint.setColor(Color.BLACK);
        paint.setTextSize(16.0F);
        final Paint.FontMetricsInt fom = paint.getFontMetricsInt();

        final int team_cnt = m_rank.getTeamNum();

        if (place == EnumViewPlace.VIEW_RU) {
            // 右上の処理
            // 位置のラベルの作成
            for (int i = 0; i < team_cnt - 1; i++) {
                final String score = String.format(Locale.JAPAN, "%d位消滅", i + 1);
                final int start_offset = 80 * (i + 1);   // 各得点事の描画開始位置のオフセット
                float offset = paint.measureText(score);

                // 表示範囲外なら描画しない
                if (start_offset < left || start_offset - offset > right) {
                    continue;
                }

                canvas.drawText(score, start_offset - offset, -fom.ascent, paint);
            }

        } else if (place == EnumViewPlace.VIEW_LD) {
            // 左下の処理
            // 選択中のチームの情報を参照
            final Team select_team = m_parent.getSelectTeam();

            // 順位と、チーム名の作成
            for (int i = 0; i < team_cnt; i++) {
                // Because ascent is negative, this baseline puts the top of row i at 16*i.
                final int y_offset = 16 * i - fom.ascent;

                // Skips rows that fall wholly above or below the visible band.
                if (y_offset + 16 + fom.ascent < top || y_offset + fom.ascent > bottom) {
                    continue;
                }

                // クリックされた場所だったらハイライトする処理を追加
                if (clicked && (clickPlace == EnumViewPlace.VIEW_LD ||
                        (clickPlace == EnumViewPlace.VIEW_RD && m_info != null))) {
                    if (y_offset + fom.ascent <= clickY && y_offset + fom.ascent + 16 > clickY) {
                        paint.setColor(m_parent.getColor(R.color.lightorange));
                        canvas.drawRect(0, y_offset + fom.ascent,
                                width / scale, y_offset + fom.ascent + 16, paint);
                        paint.setColor(Color.BLACK);
                    }
                }

                final Team team = m_rank.getTeam(i);
                final RgbColor bg_color = team.getColor();

                paint.setColor(Color.rgb(bg_color.getRed(), bg_color.getGreen(), bg_color.getBlue()));
                // 選択中のチームを太文字にして、選択中であることを強調する
                paint.setFakeBoldText(team.equals(select_team));
                final int rank_size = m_parent.getRankSize();
                final int team_size = m_parent.getTeamNameSize();

                // The rank is right-aligned within the rank column and shortened with an ellipsis
                // when it is wider than rank_size.
                final String rank = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));   // 順位
                final float offset = paint.measureText(rank);
                if (offset <= rank_size) {
                    canvas.drawText(rank, rank_size - offset, y_offset, paint);
                } else {
                    ViewUtil.drawEllipsisText(canvas, rank, 0, y_offset, rank_size, paint);
                }

                // クリックした時に選択されたセルを背景色で示す
                if (clicked && clickPlace == EnumViewPlace.VIEW_LD) {
                    if (y_offset + fom.ascent <= clickY && y_offset + fom.ascent + 16 > clickY) {
                        if (rank_size <= clickX && rank_size + team_size > clickX) {
                            paint.setColor(m_parent.getColor(R.color.orange));
                            canvas.drawRect(rank_size, y_offset + fom.ascent,
                                    rank_size + team_size, y_offset + fom.ascent + 16, paint);
                            paint.setColor(Color.BLACK);
                        }
                    }
                }

                ViewUtil.drawEllipsisText(canvas, team.getName(), rank_size, y_offset, team_size, paint);
            }

            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(false);   // 対象のチームを強調するために使ったボールドを元に戻す

        } else if (place == EnumViewPlace.VIEW_RD) {
            // 右下の処理

            // エリミネーションナンバーが計算済みか確認
            final StateOfProgress state = m_parent.getStateOfProgress();

            // Both checks are needed: the state can be finished before the handler has delivered
            // the result to m_info.
            if (state.isEnd(m_no) && m_info != null) {
                // ハイライトするチームを選択
                final Team select = m_parent.getSelectTeam();

                // データの描画
                for (int i = 0; i < team_cnt; i++) {
                    // Rows here start at 0, so the text baseline below is y_offset - ascent.
                    final int y_offset = 16 * i;
                    final int offset_bottom = y_offset + 16;
                    if (offset_bottom < top || y_offset > bottom) {
                        continue;
                    }

                    // クリックした場合の処理
                    if (clicked && (clickPlace == EnumViewPlace.VIEW_LD ||
                            clickPlace == EnumViewPlace.VIEW_RD)) {
                        if (y_offset <= clickY && offset_bottom > clickY) {
                            paint.setColor(m_parent.getColor(R.color.lightorange));
                            canvas.drawRect(left, y_offset, right, offset_bottom, paint);
                            paint.setColor(Color.BLACK);
                        }
                    }

                    final Team team = m_rank.getTeam(i);
                    final RgbColor bg_color = team.getColor();

                    paint.setColor(Color.rgb(bg_color.getRed(), bg_color.getGreen(), bg_color.getBlue()));
                    paint.setFakeBoldText(team.equals(select));

                    final EliminationNumberInfo info = m_info.getInfo(team);

                    // The checks run in a fixed order and the first true flag wins: decided gives
                    // a circle, disappeared a cross, "oneself" the numeric elimination number, and
                    // anything else a triangle.
                    for (int j = 0; j < team_cnt - 1; j++) {
                        final String text;
                        final EliminationNumberRec data = info.getRecord(j);
                        if (data.isDecide()) {
                            text = "\u25CB";
                        } else if (data.isDisappeared()) {
                            text = "\u00D7";
                        } else if (data.isOneself()) {
                            text = String.format(Locale.JAPAN, "%d", data.getEliminationNumber());
                        } else {
                            text = "\u25B3";
                        }
                        // Uses the same right-aligned column edges as the upper-right labels, so
                        // values line up under their headers.
                        int start_offset = (j + 1) * 80;

                        float offset = paint.measureText(text);

                        if (start_offset < left || start_offset - offset > right){
                            continue;
                        }

                        canvas.drawText(text, start_offset - offset, y_offset - fom.ascent, paint);

                        // 全パターンを計算していない場合は、下線を追加する
                        if(!data.isAllPattern()) {
                            canvas.drawLine(start_offset - offset, offset_bottom - 1, start_offset, offset_bottom - 1, paint);
                        }
                    }
                }

                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(false);   // 選択中のチームを強調するために変更した太文字の設定を戻す

            } else {
                // 進行状況を取得
                double value = state.getValue(m_no);
                double max = state.getMax(m_no);
                value /= max;

                // まだ計算作業中の場合
                String text = "エリミネーション計算中" + ((int)(value * 100)) + "%";
                // Returns when the text lies left of the visible area or the panel is scrolled
                // below its one 16-unit line.
                if (paint.measureText(text) < left || 16 < top) {
                    return ;
                }

                canvas.drawText(text, 0, - fom.ascent, paint);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint_separator(Canvas canvas, EnumViewPlace place, int x, int y, int width, int heigth, Paint paint) {
        final int screen_width = m_parent.getLeftViewSize();
        final int header_idx = m_parent.getHeaderIndex();
        // 画面外の場合は処理を抜ける
        if(header_idx < 0) {
            return ;
        }

        final float scale = m_parent.getDensity();

        // The separator sits after the rank column, or after the team-name column too when the
        // header index is positive.
        int view_width = m_parent.getRankSize();
        if (0 < header_idx) {
            // 順位～チーム部分なら、チーム部分を追加する
            view_width += m_parent.getTeamNameSize();
        }

        // When the separator fits inside the left view, it is drawn only on the left panels.
        // Otherwise only the right panels draw it, shifted by the left view width and the scroll
        // offset.
        if (view_width < screen_width) {
            if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
                canvas.drawRect(view_width, (int)(y / scale), view_width + 2, (int)((y + heigth) / scale), paint);
                return ;
            }
            return ;
        }

        if (place == EnumViewPlace.VIEW_RU || place == EnumViewPlace.VIEW_RD) {
            final int top = (int)(y / scale);
            final int bottom = (int)((y + heigth) / scale);
            // Converts the position into right-panel coordinates. For example, rank 40 plus team
            // 160 gives 200; with screen_width 150 and scrollX 0, the line lands at 50.
            view_width -= screen_width;
            view_width += (int)(m_parent.getScrollX() / scale);
            canvas.drawRect(view_width, top, view_width + 2, bottom, paint);
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight(EnumViewPlace place) {
        // Upper panels hold one header row; lower panels hold one 16-unit row per team. Both are
        // converted to pixels by density.
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
            return (int)(16 * m_parent.getDensity());
        } else {
            return (int)(16 * m_rank.getTeamNum() * m_parent.getDensity());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getWidth(EnumViewPlace place) {
        // The left side is a fixed 200 units; the right side is one 80-unit column per losable
        // rank.
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) {
            return (int)(200 * m_parent.getDensity());
        } else {
            return (int)(80 * (m_rank.getTeamNum() - 1) * m_parent.getDensity());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // Builds the title, then the group name, then the stage in full-width parentheses.
        String title = "エリミネーションナンバーー";
        final LeagueData data = m_parent.getLeagueData();

        final Group group = data.getGroup(m_group_id);
        title += group.getName();
        title += "（" + m_stage.toString();

        return title + "）";
    }

    /**
     * データを初期化する。保存データがなければ計算を開始する。
     * @param savedInstanceState 保存したデータ
     */
    void onCreate(Bundle savedInstanceState) {
        // With no saved state, the calculation starts fresh. Otherwise the state number and result
        // are restored, and the ranking is rebuilt from the current league data. The result may be
        // null if it was saved before the calculation finished.
        if (savedInstanceState == null) {
            setData();
        } else {
            m_no = savedInstanceState.getInt(KEY_STATE_NO);
            m_info = (EliminationNumberInfoList)DeprecationClass.getSerializable(savedInstanceState, KEY_INFO);

            final LeagueData data = m_parent.getLeagueData();
            final Conf conf = data.getConf();
            final ArrayList<Sort> sort = data.getConf().getSort();
            final Group grp = data.getGroup(m_group_id);

            // 順位の計算
            m_rank =  new Ranking(grp, m_stage, sort, conf);
        }
    }

    /**
     * 進行バー表示タスクを開始する
     */
    void startProgressTask() {
        // Uses the current m_no, so it must be called after setData or onCreate has set that
        // number.
        if (m_progress_task == null) {
            m_progress_task = new ProgressTask(new EliminationNumDisplay(), m_no, m_parent.getStateOfProgress(),
                    new Handler(Looper.getMainLooper(), new EliminationNumDspRunnable()), null);
            m_progress_task.start();
        }
    }

    /**
     * 進行バー表示タスクを停止する
     */
    void stopProgressTask() {
        if (m_progress_task != null) {
            m_progress_task.stopThread();
            // Clearing the reference lets startProgressTask create a new task later.
            m_progress_task = null;
        }
    }

    /**
     * データがセットされているかを取得する
     * @return データを設定していない場合は {@code true}
     */
    boolean isUnsetData() {
        return m_info == null;
    }

    /**
     * インスタンスを保存する
     * @return 保存データ
     */
    Bundle onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE_NO, m_no);
        bundle.putSerializable(KEY_INFO, m_info);

        return bundle;
    }

    /**
     * クローズ時の処理をする
     */
    void close() {
        if (m_progress_task != null) {
            m_progress_task.stopThread();
        }
        final StateOfProgress state = m_parent.getStateOfProgress();
        // Cancels a calculation still in progress so the shared state does not keep working after
        // the view closes.
        if (0 <= m_no && !state.isEnd(m_no)) {
            state.cancel(m_no);
        }
    }

    /**
     * これを担当するのが、引数の場所なのかを判定する。
     * @param group_id グループID
     * @param stage ステージ、全ステージも含める
     * @return 合う場合は {@code true}
     */
    boolean isSameView(int group_id, DispStage stage) {
        // A view matches only when both the group id and the stage are equal.
        if(group_id != m_group_id) {
            return false;
        }

        return m_stage.equals(stage);
    }

    /**
     * 指定した座標にあるチームを取得する。上側の場合はナル。
     * @param place どのパネルが対象かを指定
     * @param y 座標
     * @return place が下側で、y がパネル上を指定していればチームを取得。範囲外の場合はナル
     */
    Team getTeam(EnumViewPlace place, int y) {
        if (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) {
            return null;
        }

        // Maps y to a row using the 16-unit row height. For example, y=35 gives index 2.
        final int index = y / 16;

        if (index < m_rank.getTeamNum()) {
            return m_rank.getTeam(index);
        }

        return null;
    }

    /**
     * 画面保存オブジェクトの取得
     * @return 画面保存オブジェクト
     */
    EliminationNumViewSave getViewSave() {
        return new EliminationNumViewSave(m_group_id, m_stage);
    }

    /**
     * 表示するステージを取得する
     *
     * @return 表示するステージ
     */
    DispStage getStage() {
        return m_stage;
    }

    /**
     * ナンバーが表示可能な状態かを取得する
     *
     * @return 表示可能な場合は {@code true}
     */
    boolean canDisplay() {
        final LeagueData data = m_parent.getLeagueData();

        // 先頭のソート条件で可能性を計算できなければ表示不可
        if (!data.getConf().getSort().get(0).canComputePossibility()) {
            return false;
        }

        final Group group = data.getGroup(m_group_id);
        final int vs_num;
        final int start_pos;
        // For all stages, positions 0 to maxVsNum-1 are checked. Otherwise the stage's block is
        // checked; for example, stage 2 with vs_num 3 checks positions 6, 7 and 8.
        if (m_stage.isAll()) {
            vs_num = group.getMaxVsNum();
            start_pos = 0;

        } else {
            vs_num = m_stage.getVsNum();
            start_pos = m_stage.getStage() * vs_num;
        }

        // 試合数が存在しなければ表示不可
        for (int i = 0; i < vs_num; i++) {
            // A single position with at least one game is enough to allow display.
            if (0 < group.getGameNum(start_pos + i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * エリミネーション計算タスク
     */
    private class EliminationNumTask extends Thread {
        // 識別番号
        private final int m_no;

        public EliminationNumTask() {
            // clear() on the shared state hands out the number that identifies this calculation's
            // progress entry.
            m_no = m_parent.getStateOfProgress().clear();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // データを取得
            final LeagueData data = m_parent.getLeagueData().clone();
            final StateOfProgress state = m_parent.getStateOfProgress();
            final CalcEliminationNumber calc = new CalcEliminationNumber(data.getGroup(m_group_id), m_stage);

            // データの計算
            calc.compute(data, m_no, state);
            // スレッドの終了
            state.end(m_no);

            // Passes the computed info list through the shared state; the two zero arguments carry
            // no value here.
            state.setMessage(m_no, 0, 0, calc.getInfo());
        }

        /**
         * 識別用番号の取得
         * @return 識別用番号
         */
        private int getStateNo() {
            return m_no;
        }
    }

    /**
     * ProgressDisplay の実装クラス
     */
    private class EliminationNumDisplay implements ProgressDisplay {
        /**
         * {@inheritDoc}
         */
        @Override
        public void setProgress(int no, int value, String msg) {
            // Each progress update only repaints the lower-right panel, which reads the progress
            // itself; the arguments are ignored.
            m_parent.paint_rd();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void closeProgress() {
            // 何もしない
        }
    }

    /**
     * Handler で処理をする Runnable クラスの実装
     */
    private class EliminationNumDspRunnable implements Handler.Callback {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean handleMessage(Message msg) {
            // Takes the calculation result from the message object, then repaints so the grid
            // replaces the percentage text.
            m_info = (EliminationNumberInfoList)msg.obj;
            m_parent.paint_rd();

            return true;
        }
    }
}
