/*
 * Draws a probability table for one group and stage on a four-part scrolling view and runs the
 * probability computation in the background. The top-right part shows the simulation settings and
 * rank column headers, the bottom-left shows ranks and team names, and the bottom-right shows, for
 * each team, the share of trials that ended at each rank. setData starts a ProbabilityTask thread
 * that reports through a StateOfProgress slot numbered m_no. startProgressTask then polls that
 * slot and passes the finished ProbabilityInfoList to the main thread, which stores it in m_info
 * and repaints. Callers must call setData before startProgressTask, as changeCondition does.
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
import jp.fenroto.evenhead.league.data.CalcProbability;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.ProbabilityInfo;
import jp.fenroto.evenhead.league.data.ProbabilityInfoList;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

public class ProbabilityPainter implements Painter {
    private static final String KEY_STATE_NO = "state no";
    private static final String KEY_INFO = "probability info";

    private final ProbabilityView m_parent;
    private final int m_group_id;
    private final DispStage m_stage;
    private Condition m_condition;

    /**
     * Slot number in the shared StateOfProgress for the current computation; -1 means no
     * computation has been started yet.
     */
    private int m_no = -1;
    private Ranking m_rank;
    /**
     * Stays null from setData until the main-thread handler receives the result, and the
     * bottom-right part shows progress text while it is null.
     */
    private ProbabilityInfoList m_info = null;
    private ProgressTask m_progress_task = null;

    ProbabilityPainter(ProbabilityView parent, int group_id, DispStage stage, Condition condition){
        m_parent = parent;
        m_group_id = group_id;
        m_stage = stage;
        m_condition = condition;
    }

    void setData(){
        // Stops polling and cancels the unfinished slot before starting a new run, so a result
        // from the old condition cannot be stored in m_info later.
        stopProgressTask();
        m_info = null;

        StateOfProgress state = m_parent.getStateOfProgress();
        if(m_no >= 0 && !state.isEnd(m_no)){
            state.cancel(m_no);
        }

        LeagueData data = m_parent.getLeagueData();
        Conf conf = data.getConf();
        ArrayList<Sort> sort = data.getConf().getSort();
        Group group = data.getGroup(m_group_id);
        // The ranking is rebuilt from current league data, so row order and team count match the
        // data the new computation reads.
        m_rank = new Ranking(group, m_stage, sort, conf);

        ProbabilityTask task = new ProbabilityTask();
        task.start();
        // The slot number comes from the task's constructor, which has already reserved it with
        // state.clear(), so it is valid before run() begins.
        m_no = task.getStateNo();
    }

    @Override
    public void paint(Canvas canvas, EnumViewPlace view_place, int x, int y, int width, int height, Paint paint){
        canvas.drawColor(Color.WHITE);

        float density = m_parent.getDensity();

        // After scaling, all drawing uses density-independent units, so the pixel bounds are
        // divided by density to get the visible window in the same units.
        canvas.scale(density, density);
        int min_x = (int)(x / density);
        int max_x = (int)((x + width) / density);
        int min_y = (int)(y / density);
        int max_y = (int)((y + height) / density);

        boolean clicked = m_parent.isClicked();
        EnumViewPlace click_place = m_parent.getClickPlace();
        int click_x = (int)(m_parent.getClickX() / density);
        int click_y = (int)(m_parent.getClickY() / density);

        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Header: five setting lines at 16-unit steps, then rank labels at y 96, inside the
        // 112-unit height that getHeight reports.
        if(view_place == EnumViewPlace.VIEW_RU){
            String str = String.format(Locale.JAPAN, "引き分け確率：%d％", m_condition.getDrawOdds());
            float str_width = paint.measureText(str);
            // A line is drawn only if its right end reaches the visible window; every line starts
            // at x 0, so lines scrolled fully off the left are skipped.
            if(str_width >= min_x) {
                canvas.drawText(str, 0, -fontMetrics.ascent, paint);
            }

            String homeAdvantage;
            // Any value other than 50 or 60 is shown as the 70% label.
            switch (m_condition.getHomeAdvantage()) {
                case 50:
                    homeAdvantage = "ホーム有利度：なし（５０％）";
                    break;
                case 60:
                    homeAdvantage = "ホーム有利度：小（６０％）";
                    break;
                default:
                    homeAdvantage = "ホーム有利度：大（７０％）";
                    break;
            }
            str_width = paint.measureText(homeAdvantage);
            if(str_width >= min_x) {
                canvas.drawText(homeAdvantage, 0, 16 - fontMetrics.ascent, paint);
            }

            String resultText = m_condition.isResultConsideration() ? "現在成績考慮：する" : "現在成績考慮：しない";
            str_width = paint.measureText(resultText);
            if(str_width >= min_x) {
                canvas.drawText(resultText, 0, 32 - fontMetrics.ascent, paint);
            }

            String other = m_condition.isVersusConsideration() ? "過去対戦成績考慮：する" : "過去対戦成績考慮：しない";
            str_width = paint.measureText(other);
            if(str_width >= min_x) {
                canvas.drawText(other, 0, 48 - fontMetrics.ascent, paint);
            }

            other = String.format(Locale.JAPAN, "試行回数：%,d回", m_condition.getTrialNum());
            str_width = paint.measureText(other);
            if(str_width >= min_x) {
                canvas.drawText(other, 0, 64 - fontMetrics.ascent, paint);
            }

            int team_num = m_rank.getTeamNum();
            for(int i  = 0; i < team_num; ++i){
                String rank = String.format(Locale.JAPAN, "%d位", i + 1);
                str_width = paint.measureText(rank);
                // Each rank label is right-aligned to the edge of its 56-unit column. For i = 2
                // the edge is at 168, so the text spans 168 - width to 168.
                if(56 * (i + 1) >= min_x && 56 * (i + 1) - str_width <= max_x) {
                    canvas.drawText(rank, 56 * (i + 1) - str_width, 96 - fontMetrics.ascent, paint);
                }
            }
        }else if(view_place == EnumViewPlace.VIEW_LD){
            int team_num = m_rank.getTeamNum();
            Team selected = m_parent.getSelectTeam();
            for(int i = 0; i < team_num; ++i){
                // dy is the text baseline. Because ascent is negative, the row top dy + ascent
                // equals i * 16, so row i covers i*16 to i*16+16.
                int dy = i * 16 - fontMetrics.ascent;
                if(dy + 16 + fontMetrics.ascent < min_y || dy + fontMetrics.ascent > max_y){
                    continue;
                }

                // The row is highlighted for a click in this part, or for a click in the
                // bottom-right part once results exist, because both parts share the same rows.
                if(clicked && (click_place == EnumViewPlace.VIEW_LD ||
                        (click_place == EnumViewPlace.VIEW_RD && m_info != null)) &&
                        dy + fontMetrics.ascent <= click_y && dy + 16 + fontMetrics.ascent > click_y){
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    canvas.drawRect(0, dy + fontMetrics.ascent, width / density, dy + 16 + fontMetrics.ascent, paint);
                    paint.setColor(Color.BLACK);
                }

                Team team = m_rank.getTeam(i);
                RgbColor color = team.getColor();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                // The selected team is drawn in fake bold. The flag is reset after the loop so
                // later drawing with this Paint is not bold.
                paint.setFakeBoldText(team.equals(selected));

                int rank_size = m_parent.getRankSize();
                String rank_str = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
                float str_width = paint.measureText(rank_str);
                // The rank number is right-aligned inside the rank column and is shortened with an
                // ellipsis only when it is wider than the column.
                if(str_width <= rank_size) {
                    canvas.drawText(rank_str, rank_size - str_width, dy, paint);
                }else{
                    ViewUtil.drawEllipsisText(canvas, rank_str, 0, dy, rank_size, paint);
                }

                int team_name_size = m_parent.getTeamNameSize();
                if(clicked && click_place == EnumViewPlace.VIEW_LD &&
                        dy + fontMetrics.ascent <= click_y && dy + fontMetrics.ascent + 16 > click_y){
                    // Only the team name cell gets the darker highlight, and only when click_x
                    // falls between the rank column and the end of the name column.
                    if(rank_size <= click_x && rank_size + team_name_size > click_x){
                        paint.setColor(m_parent.getColor(R.color.orange));
                        canvas.drawRect(rank_size, dy + fontMetrics.ascent, rank_size + team_name_size,
                                dy + fontMetrics.ascent + 16, paint);
                        paint.setColor(Color.BLACK);
                    }
                }

                ViewUtil.drawEllipsisText(canvas, team.getName(), rank_size, dy, team_name_size, paint);
            }
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(false);
        }else if(view_place == EnumViewPlace.VIEW_RD){
            StateOfProgress state = m_parent.getStateOfProgress();
            // Until the slot has ended and the result has arrived, only the percentage done is
            // shown. For example, value 300 of max 1200 gives 25%.
            if(!state.isEnd(m_no) || m_info == null){
                double numerator = state.getValue(m_no);
                double denominator = state.getMax(m_no);
                String str = "確率計算中" + (int)(numerator / denominator * 100) + "%";
                float str_width = paint.measureText(str);
                if(str_width >= min_x && 16 >= min_y) {
                    canvas.drawText(str, 0, -fontMetrics.ascent, paint);
                }
                return;
            }

            int team_num = m_rank.getTeamNum();
            Team selected = m_parent.getSelectTeam();
            for(int i = 0; i < team_num; ++i){
                // Here the row top is i * 16 and the baseline is dy - ascent. This matches the
                // bottom-left part, so rows line up on both sides.
                int dy = i * 16;
                if(dy + 16 < min_y || dy > max_y){
                    continue;
                }

                if(clicked && (click_place == EnumViewPlace.VIEW_LD || click_place == EnumViewPlace.VIEW_RD) &&
                        dy <= click_y && dy + 16 > click_y){
                    paint.setColor(m_parent.getColor(R.color.lightorange));
                    // The highlight spans only the visible x range, not the full table width.
                    canvas.drawRect(min_x, dy, max_x, dy + 16, paint);
                    paint.setColor(Color.BLACK);
                }

                Team team = m_rank.getTeam(i);
                ProbabilityInfo info = m_info.get(team);
                RgbColor color = team.getColor();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                paint.setFakeBoldText(team.equals(selected));

                for(int j  = 0; j < team_num; ++j){
                    // Each cell is the share of trials in which this team finished at rank j+1.
                    // For example, 2500 of 10000 trials gives " 25.0%".
                    String rank = String.format(Locale.JAPAN, "%5.1f%%",
                            info.getNum(j) / (double)m_condition.getTrialNum() * 100);
                    float str_width = paint.measureText(rank);
                    if(56 * (j + 1) >= min_x && 56 * (j + 1) - str_width <= max_x) {
                        canvas.drawText(rank, 56 * (j + 1) - str_width, dy - fontMetrics.ascent, paint);
                    }
                }

            }
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(false);
        }
    }

    @Override
    public void paint_separator(Canvas canvas, EnumViewPlace view_place, int x, int y, int width, int height, Paint paint){
        // Draws a 2-unit vertical bar at the boundary of the header column chosen by
        // getHeaderIndex. A negative index means nothing is drawn.
        int left_view_size = m_parent.getLeftViewSize();

        int index = m_parent.getHeaderIndex();
        if(index < 0){
            return;
        }

        float density = m_parent.getDensity();

        int offset = m_parent.getRankSize();
        // Index 0 marks the right edge of the rank column, and any higher index marks the right
        // edge of the team name column.
        if(index > 0){
            offset += m_parent.getTeamNameSize();
        }

        if(offset < left_view_size){
            if(view_place == EnumViewPlace.VIEW_LU || view_place == EnumViewPlace.VIEW_LD) {
                canvas.drawRect(offset, (int)(y / density), offset + 2, (int)((y + height) / density),
                        paint);
            }
        }else if(view_place == EnumViewPlace.VIEW_RU || view_place == EnumViewPlace.VIEW_RD){
            int min_y = (int)(y / density);
            int max_y = (int)((y + height) / density);
            int scroll_x = (int)(m_parent.getScrollX() / density);
            // When the bar falls in the right part, its x is moved into that part's coordinates.
            // For example, offset 240, left size 200 and scroll 30 give x 70.
            offset = offset - left_view_size + scroll_x;
            canvas.drawRect(offset, min_y, offset + 2, max_y, paint);
        }
    }

    @Override
    public int getHeight(EnumViewPlace view_place){
        if(view_place == EnumViewPlace.VIEW_LU || view_place == EnumViewPlace.VIEW_RU){
            // Values here are in pixels. The 112-unit header holds seven 16-unit lines.
            return (int)(112 * m_parent.getDensity());
        }else{
            // One 16-unit row per team, scaled by density into pixels.
            return (int)(16 * m_rank.getTeamNum() * m_parent.getDensity());
        }
    }

    @Override
    public int getWidth(EnumViewPlace view_place){
        if(view_place == EnumViewPlace.VIEW_LU || view_place == EnumViewPlace.VIEW_LD){
            // The left part is 200 units wide. The right part has one 56-unit column per possible
            // rank, so it grows with team count.
            return (int)(200 * m_parent.getDensity());
        }else{
            return (int)(56 * m_rank.getTeamNum() * m_parent.getDensity());
        }
    }

    @Override
    public String getTitle(){
        LeagueData data = m_parent.getLeagueData();
        String name = data.getGroup(m_group_id).getName();
        return "確率ー" + name + "（" + m_stage.toString() + "）";
    }

    /**
     * With no saved state this starts a new computation. Otherwise it restores the slot number and
     * any finished result, and rebuilds only the ranking, without restarting the work.
     */
    void onCreate(Bundle savedInstanceState){
        if(savedInstanceState == null){
            setData();
        }else{
            m_no = savedInstanceState.getInt(KEY_STATE_NO);
            m_info = (ProbabilityInfoList) DeprecationClass.getSerializable(savedInstanceState,
                    KEY_INFO);

            LeagueData data = m_parent.getLeagueData();
            Conf conf = data.getConf();
            ArrayList<Sort> sort = data.getConf().getSort();
            Group group = data.getGroup(m_group_id);
            m_rank = new Ranking(group, m_stage, sort, conf);
        }
    }

    void startProgressTask(){
        // Does nothing if a poller is already running, so repeated calls do not start a second
        // ProgressTask on the same slot.
        if(m_progress_task == null) {
            ProgressDisplay showProgress = new ProbabilityDisplay();
            // The handler uses the main looper, so ProbabilityDspRunnable writes m_info and
            // repaints on the UI thread.
            Handler endProgress = new Handler(Looper.getMainLooper(), new ProbabilityDspRunnable());
            StateOfProgress state = m_parent.getStateOfProgress();
            ProgressTask task = new ProgressTask(showProgress, m_no, state, endProgress, null);
            m_progress_task = task;
            task.start();
        }
    }

    void stopProgressTask(){
        ProgressTask task = m_progress_task;
        if(task != null) {
            task.stopThread();
            m_progress_task = null;
        }
    }

    boolean isUnsetData(){
        // Is true both while a computation is running and when no result was saved.
        return m_info == null;
    }

    Bundle onSaveInstanceState(){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE_NO, m_no);
        // A result that has not arrived is left out, so restoring yields null and the progress
        // text appears again.
        if(m_info != null){
            bundle.putSerializable(KEY_INFO, m_info);
        }
        return bundle;
    }

    /**
     * Stops polling and cancels an unfinished computation. m_progress_task is not cleared here.
     */
    void close(){
        ProgressTask task = m_progress_task;
        if(task != null) {
            task.stopThread();
        }

        StateOfProgress state = m_parent.getStateOfProgress();
        if(m_no >= 0 && !state.isEnd(m_no)){
            state.cancel(m_no);
        }
    }

    boolean isSameView(int group_id, DispStage stage){
        if(group_id != m_group_id){
            return false;
        }

        return m_stage.equals(stage);
    }

    /**
     * Maps a y position in units to the team row at y / 16. Header parts and positions below the
     * last row return null.
     */
    Team getTeam(EnumViewPlace group_place, int y){
        if(group_place == EnumViewPlace.VIEW_LU || group_place == EnumViewPlace.VIEW_RU){
            return null;
        }

        int index = y / 16;
        if(index >= m_rank.getTeamNum()){
            return null;
        }

        return m_rank.getTeam(index);
    }

    DispStage getStage(){
        return m_stage;
    }

    Condition getCondition(){
        return m_condition;
    }

    /**
     * The right side is repainted first so the new condition text appears, then the old run is
     * replaced and polling restarts.
     */
    void changeCondition(Condition condition){
        m_condition = condition;
        m_parent.paint_right();
        setData();
        startProgressTask();
    }

    ProbabilityViewSave getViewSave(){
        return new ProbabilityViewSave(m_group_id, m_stage, m_condition);
    }

    boolean canDisplay(){
        LeagueData data = m_parent.getLeagueData();

        // Only the first sort key decides whether probabilities can be computed.
        Sort sort = data.getConf().getSort().get(0);
        if(!sort.canComputePossibility()){
            return false;
        }

        Group group = data.getGroup(m_group_id);

        int stage, stage_num;
        // For all stages the game index range starts at 0 and covers the group's maximum number of
        // matchups. Otherwise stage s covers s * vsNum up to s * vsNum + vsNum - 1. For example,
        // stage 2 with vsNum 3 gives indices 6, 7 and 8.
        if(m_stage.isAll()) {
            stage = 0;
            stage_num = group.getMaxVsNum();
        }else{
            stage_num = m_stage.getVsNum();
            stage = m_stage.getStage() * stage_num;
        }

        for(int i = 0; i < stage_num; ++i){
            // The view can be shown once any game index in the range has a game count above zero.
            if(group.getGameNum(stage + i) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Computes the probabilities off the UI thread and reports progress and the result through its
     * own StateOfProgress slot.
     */
    private class ProbabilityTask extends Thread {
        /**
         * Holds the slot reserved when the task was built. It hides the outer m_no, which setData
         * then sets to this value.
         */
        private final int m_no;

        private ProbabilityTask(){
            StateOfProgress state = m_parent.getStateOfProgress();
            m_no = state.clear();
        }

        @Override
        public void run(){
            // The league data is cloned, so the computation works on a snapshot that later edits
            // cannot change mid-run.
            LeagueData data = m_parent.getLeagueData().clone();
            StateOfProgress state = m_parent.getStateOfProgress();

            CalcProbability calc = new CalcProbability(data.getGroup(m_group_id), m_stage);
            calc.compute(data, m_condition, m_no, state);
            // A cancelled run never marks its slot ended and never posts a result, so a result
            // from a replaced condition is dropped.
            if(!state.isCanceled(m_no)) {
                state.end(m_no);
                state.setMessage(m_no, 0, 0, calc.getInfo());
            }
        }

        private int getStateNo(){
            return m_no;
        }
    }

    private class ProbabilityDspRunnable implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg){
            // The message object is the ProbabilityInfoList that the task stored with setMessage.
            // Clearing m_progress_task lets startProgressTask start a new poller later.
            m_info = (ProbabilityInfoList)msg.obj;
            m_progress_task = null;
            m_parent.paint_rd();
            return true;
        }
    }

    private class ProbabilityDisplay implements ProgressDisplay{
        @Override
        public void setProgress(int max, int progress, String message){
            // The progress values are ignored. Repainting the bottom-right part makes paint read
            // the current percentage straight from the StateOfProgress slot.
            m_parent.paint_rd();
        }

        @Override
        public void closeProgress(){
        }
    }
}
