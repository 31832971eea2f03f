/*
 * Computes and paints a clinch-number table for one group and stage. setData, or onCreate with no
 * saved bundle, builds a Ranking and starts a ClinchNumTask thread, keeping its progress slot
 * number in m_no. startProgressTask hands that slot to a ProgressTask, whose display callback
 * repaints the right-lower pane while the work runs. Its Handler callback, on the main looper,
 * takes m_info from the message object. paint draws one of four panes: column headers, ranked team
 * names, the result grid, or a percentage while the result is pending. The layout uses 16 units
 * per row and 80 per column, scaled by the parent's density.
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
import jp.fenroto.evenhead.league.data.CalcClinchNumber;
import jp.fenroto.evenhead.league.data.ClinchNumberInfo;
import jp.fenroto.evenhead.league.data.ClinchNumberInfoList;
import jp.fenroto.evenhead.league.data.ClinchNumberRec;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.Sort;

public class ClinchNumPainter implements Painter {

    /**
     * Bundle keys for the saved slot number and the computed result, read back in onCreate.
     */
    private static final String KEY_INFO= "clinch number info";
    private static final String KEY_STATE_NO= "state no";

    /**
     * Slot number in the parent's StateOfProgress; -1 means no task has started yet, so setData
     * and close skip cancelling.
     */
    private int m_no;
    private final int m_group_id;
    private final DispStage m_stage;
    private Ranking m_rank;
    private final ClinchNumView m_parent;
    /**
     * Stays null until the calculation result arrives; isUnsetData and the right-lower pane both
     * test it.
     */
    private ClinchNumberInfoList m_info;
    private ProgressTask m_progress_task;

    ClinchNumPainter(ClinchNumView el, int group_id, DispStage stage) {
        m_no= -1;
        m_info= null;
        m_progress_task= null;

        m_parent= el;
        m_group_id= group_id;
        m_stage= stage;
    }

    /**
     * Restarts the calculation: stops the display task, drops the old result, cancels an
     * unfinished previous slot, rebuilds the ranking from current league data and starts a new
     * thread.
     */
    void setData() {
        stopProgressTask();

        m_info= null;

        StateOfProgress progress= m_parent.getStateOfProgress();
        // The m_no>=0 test skips the cancel on the first call, when no slot exists yet.
        if (m_no>=0 && !progress.isEnd(m_no)) {
            progress.cancel(m_no);
        }

        LeagueData data= m_parent.getLeagueData();
        Conf conf= data.getConf();

        ArrayList<Sort> list= data.getConf().getSort();
        Group group= data.getGroup(m_group_id);
        m_rank= new Ranking(group, m_stage, list, conf);

        ClinchNumTask task= new ClinchNumTask();
        task.start();
        // The slot number is already valid here because ClinchNumTask obtains it in its
        // constructor, before start().
        m_no= task.getStateNo();
    }

    /**
     * With saved state, the slot number and result are restored instead of recomputed; only the
     * ranking is rebuilt. If state was saved before the result arrived, m_info comes back null and
     * isUnsetData reports true.
     */
    void onCreate(Bundle bundle) {
        if (bundle==null) {
            setData();
        } else {
            m_no= bundle.getInt(KEY_STATE_NO);
            m_info= (ClinchNumberInfoList)DeprecationClass.getSerializable(bundle, KEY_INFO);
            LeagueData data= m_parent.getLeagueData();
            Conf conf= data.getConf();

            ArrayList<Sort> list= data.getConf().getSort();
            Group group= data.getGroup(m_group_id);
            m_rank= new Ranking(group, m_stage, list, conf);
        }
    }

    /**
     * Creates at most one display task at a time. The Handler is bound to the main looper, so
     * ClinchNumDspRunnable runs on the UI thread.
     */
    void startProgressTask() {
        if (m_progress_task==null) {
            Handler handler= new Handler(Looper.getMainLooper(),new ClinchNumDspRunnable());
            m_progress_task= new ProgressTask(
                    new ClinchNumDisplay(), m_no, m_parent.getStateOfProgress(), handler, null
            );
            m_progress_task.start();
        }
    }

    void stopProgressTask() {
        if (m_progress_task!=null) {
            m_progress_task.stopThread();
            m_progress_task=null;
        }
    }

    boolean isUnsetData() {
        return m_info==null;
    }

    /**
     * m_info is stored with putSerializable, so the result list must be Serializable; a null
     * result is saved as null.
     */
    Bundle onSaveInstanceState() {
        Bundle bundle= new Bundle();
        bundle.putInt(KEY_STATE_NO, m_no);
        bundle.putSerializable(KEY_INFO, m_info);

        return bundle;
    }

    /**
     * Unlike stopProgressTask, this stops the thread but leaves the m_progress_task reference set,
     * then cancels the slot if it hasn't ended.
     */
    void close() {
        if (m_progress_task != null) {
            m_progress_task.stopThread();
        }

        StateOfProgress progress= m_parent.getStateOfProgress();
        if (m_no >= 0 && !progress.isEnd(m_no)) {
            progress.cancel(m_no);
        }
    }

    /**
     * After the canvas is scaled by density, the pixel window is divided by density to give the
     * visible span in layout units. For example, with density 2, x=160 and width 320, x_start is
     * 80 and x_end is 240.
     */
    @Override
    public void paint(Canvas canvas, EnumViewPlace place, int x, int y, int canvas_width, int canvas_height, Paint paint) {
        canvas.drawColor(Color.WHITE);
        float font_rate= m_parent.getDensity();
        canvas.scale(font_rate, font_rate);

        int x_start= (int)(x/font_rate);
        int x_end= (int)((x+canvas_width)/font_rate);
        int y_start= (int)(y/font_rate);
        int y_end= (int)((y+canvas_height)/font_rate);

        // パラメータ
        boolean is_clicked= m_parent.isClicked();
        EnumViewPlace click_place= m_parent.getClickPlace();
        int cx= (int)(m_parent.getClickX()/font_rate);
        int cy= (int)(m_parent.getClickY()/font_rate);

        paint.setColor(Color.BLACK);
        paint.setTextSize(16.0f);
        Paint.FontMetricsInt fontMetric= paint.getFontMetricsInt();
        String str;

        int team_num= m_rank.getTeamNum();

        // Header column i is right-aligned at (i+1)*80, one column per place from 1 to team_num-1.
        // With 6 teams there are 5 columns, and the last one ends at 400. A label is drawn only if
        // it overlaps the visible span.
        if (place==EnumViewPlace.VIEW_RU) {
            for (int i = 0; i < team_num-1; ++i) {
                str=String.format(Locale.JAPAN,"%d位決定", i+1);
                int xw = (i+1)*80;
                float len = paint.measureText(str);
                if (xw>=x_start && xw-len<=x_end) {
                    canvas.drawText(str, (xw-len), -fontMetric.ascent, paint);
                }
            }
        } else if (place==EnumViewPlace.VIEW_LD) {
            Team select= m_parent.getSelectTeam();
            for (int i = 0; i < team_num; ++i) {
                // yh is the text baseline. ascent is negative, so the row's top is yh+ascent and
                // the row spans 16 units from there; rows outside the visible span are skipped.
                int yh= i*16-fontMetric.ascent;
                if (yh+16+fontMetric.ascent<y_start || yh+fontMetric.ascent>y_end) {
                    continue;
                }

                // The whole row is lightly highlighted when the click was in this pane, or in the
                // result pane once results exist.
                if (is_clicked && (click_place==EnumViewPlace.VIEW_LD || (click_place==EnumViewPlace.VIEW_RD && m_info!=null))) {
                    if (yh+fontMetric.ascent<=cy && yh+fontMetric.ascent+16>cy) {
                        paint.setColor(m_parent.getColor(R.color.lightorange));
                        canvas.drawRect(0f, yh+fontMetric.ascent, (float)(canvas_width/font_rate), yh+fontMetric.ascent+16, paint);
                        paint.setColor(Color.BLACK);
                    }
                }

                Team t= m_rank.getTeam(i);
                RgbColor color= t.getColor();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                paint.setFakeBoldText(t.equals(select));

                int rank_size = m_parent.getRankSize();

                // The rank number is right-aligned inside rank_size and ellipsized if it is wider
                // than that column.
                str = String.format(Locale.JAPAN, "%d.", m_rank.getRank(i));
                float len = paint.measureText(str);
                if (len<=rank_size) {
                    canvas.drawText(str, rank_size - len, yh, paint);
                } else {
                    ViewUtil.drawEllipsisText(canvas, str, 0, yh, rank_size, paint);
                }

                int team_name_size = m_parent.getTeamNameSize();
                // A darker highlight covers only the name cell, and only when the click was in
                // this pane, on this row, and within the name column's x range.
                if (is_clicked && click_place==EnumViewPlace.VIEW_LD &&
                        yh+fontMetric.ascent<=cy && yh+fontMetric.ascent+16>cy) {
                    if (rank_size<=cx && rank_size+team_name_size>cx) {
                        paint.setColor(m_parent.getColor(R.color.orange));
                        canvas.drawRect(rank_size, yh+fontMetric.ascent, rank_size+team_name_size, yh+fontMetric.ascent+16, paint);
                        paint.setColor(Color.BLACK);
                    }
                }
                ViewUtil.drawEllipsisText(canvas, t.getName(), rank_size, yh, team_name_size, paint);
            }

            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(false);
        } else if (place==EnumViewPlace.VIEW_RD) {
            // The grid is drawn only when the slot has ended and the result has been delivered;
            // otherwise the percentage text is shown.
            StateOfProgress progress= m_parent.getStateOfProgress();
            if (progress.isEnd(m_no) && m_info!=null) {
                Team select= m_parent.getSelectTeam();

                for (int i = 0; i < team_num; ++i) {
                    // Here yh is the row's top, not the baseline, so text is drawn at yh-ascent;
                    // the rows line up with the left-lower pane.
                    int yh = i*16;
                    if (yh+16<y_start || yh>y_end) {
                        continue;
                    }

                    if (is_clicked && (click_place==EnumViewPlace.VIEW_LD || click_place==EnumViewPlace.VIEW_RD)) {
                        if (yh<=cy && yh+16>cy) {
                            paint.setColor(m_parent.getColor(R.color.lightorange));
                            canvas.drawRect(x_start, yh, x_end, yh + 16, paint);
                            paint.setColor(Color.BLACK);
                        }
                    }

                    Team t= m_rank.getTeam(i);
                    RgbColor color= t.getColor();
                    paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                    paint.setFakeBoldText(t.equals(select));

                    // Record j of a team fills column j, the same column as header j.
                    ClinchNumberInfo info= m_info.getInfo(t);
                    for (int j = 0; j < team_num - 1; ++j) {
                        ClinchNumberRec rec = info.getRecord(j);

                        // The checks run in a fixed order: decided wins over disappeared, then the
                        // team's own clinch number, and otherwise the triangle.
                        if (rec.isDecide()) {
                            str= "○";
                        } else if (rec.isDisappeared()) {
                            str= "×";
                        } else if (rec.isOneself()) {
                            str= String.format(Locale.JAPAN, "%d", rec.getClinchNumber());
                        } else {
                            str= "△";
                        }

                        int xw= (j+1)*80;
                        float len= paint.measureText(str);
                        if (xw>=x_start && xw-len<=x_end) {
                            canvas.drawText(str, (xw - len), yh - fontMetric.ascent, paint);
                            // When a record isn't marked all-pattern, an underline is drawn under
                            // its text on the row's last unit line, (i+1)*16-1.
                            if (!rec.isAllPattern()) {
                                canvas.drawLine(xw - len, (i + 1) * 16 - 1, xw, (i + 1) * 16 - 1, paint);
                            }
                        }
                    }
                }

                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(false);
            } else {
                double val= progress.getValue(m_no);
                double max= progress.getMax(m_no);
                // The percentage is truncated toward zero; for example, val 37 of max 200 gives
                // 18.
                int parcent= (int)(val/max*(double)100);

                str= "クリンチ計算中" + parcent + "%";
                float len= paint.measureText(str);
                // The text is drawn only if its width reaches x_start and the first row is within
                // the visible span.
                if (len >= x_start && 16 >= y_start) {
                    canvas.drawText(str, 0, -fontMetric.ascent, paint);
                }
            }
        }
    }

    /**
     * A header index of 0 places the separator after the rank column, and a positive index places
     * it after the rank and name columns; a negative index draws nothing. If that x lies inside
     * the left pane width, it is drawn in the left panes. Otherwise it is shifted into the right
     * panes by subtracting the left width and adding the scroll offset in layout units. For
     * example, rank 40, name 100, left 120 and index 1 give 140, which is drawn in the right panes
     * at 20 plus scrollX/density.
     */
    @Override
    public void paint_separator(Canvas canvas, EnumViewPlace place, int x, int y, int canvas_width, int canvas_height, Paint paint) {
        int left_size= m_parent.getLeftViewSize();

        int correct_index= m_parent.getHeaderIndex();
        if (correct_index>=0) {
            float font_rate= m_parent.getDensity();
            int rank_size= m_parent.getRankSize();
            if (correct_index>0) {
                rank_size+= m_parent.getTeamNameSize();
            }
            if (rank_size<left_size) {
                if (place==EnumViewPlace.VIEW_LU || place==EnumViewPlace.VIEW_LD) {
                    canvas.drawRect(rank_size, (int)(y/font_rate), rank_size+2, (int)((y+canvas_height)/font_rate), paint);
                }
            } else {
                if (place==EnumViewPlace.VIEW_RU || place==EnumViewPlace.VIEW_RD) {
                    int y_start=(int)(y/font_rate);
                    int y_end=(int)((y+canvas_height)/font_rate);
                    rank_size-= left_size;
                    rank_size+= (int)(m_parent.getScrollX()/font_rate);
                    canvas.drawRect(rank_size, y_start, rank_size+2, y_end, paint);
                }
            }
        }

    }

    /**
     * Header panes are one row tall, body panes one row per team, both converted to pixels by
     * density.
     */
    @Override
    public int getHeight(EnumViewPlace place) {
        if (place==EnumViewPlace.VIEW_LU || place==EnumViewPlace.VIEW_RU) {
            return (int)(m_parent.getDensity()* 16.0f);
        } else {
            return (int)(m_rank.getTeamNum()* 16* m_parent.getDensity());
        }
    }

    /**
     * The right width, (team_num-1)*80, matches the header columns drawn in paint.
     */
    @Override
    public int getWidth(EnumViewPlace place) {
        if (place==EnumViewPlace.VIEW_LU || place==EnumViewPlace.VIEW_LD) {
            return (int)(m_parent.getLeftViewSize()* m_parent.getDensity());
        } else {
            return (int)((m_rank.getTeamNum()-1)* 80* m_parent.getDensity());
        }
    }

    @Override
    public String getTitle() {
        String name= m_parent.getLeagueData().getGroup(m_group_id).getName();
        return "クリンチナンバーー" + name + "（" + m_stage.toString() + "）";
    }

    ClinchNumViewSave getViewSave() {
        return new ClinchNumViewSave(m_group_id, m_stage);
    }

    DispStage getStage() {
        return m_stage;
    }

    /**
     * Views match only when both the group id and the stage match.
     */
    boolean isSameView(int group_id, DispStage stage) {
        if (group_id!=m_group_id) {
            return false;
        }
        return m_stage.equals(stage);
    }

    /**
     * Returns false at once if the first sort key can't compute possibilities. Otherwise it
     * returns true if any game slot in range has games. For all stages the range runs from 0 over
     * the group's max vs number; otherwise it starts at stage*vsNum. For example, stage 2 with
     * vsNum 3 checks indices 6, 7 and 8.
     */
    boolean canDisplay() {
        LeagueData data= m_parent.getLeagueData();
        Conf conf= data.getConf();

        ArrayList<Sort> list=conf.getSort();
        if (!list.get(0).canComputePossibility()) {
            return false;
        }

        Group group= data.getGroup(m_group_id);
        int vs_num= group.getMaxVsNum();
        int stage;
        if (m_stage.isAll()) {
            stage=0;
        } else {
            stage=m_stage.getStage();
            vs_num= m_stage.getVsNum();
            stage*=vs_num;
        }

        for (int i=0; i<vs_num; ++i) {
            if (group.getGameNum(stage+i)>0) {
                return true;
            }
        }

        return false;
    }

    /**
     * y is divided by 16 with no density factor, so it is taken in layout units. Header panes, and
     * rows past the last team, yield null.
     */
    Team getTeam(EnumViewPlace place, int y) {
        if (place==EnumViewPlace.VIEW_LU || place==EnumViewPlace.VIEW_RU) {
            return null;
        }

        y/=16;
        if (y>=m_rank.getTeamNum()) {
            return null;
        } else {
            return m_rank.getTeam(y);
        }
    }

    /**
     * The slot is obtained in the constructor, on the calling thread, so setData can read it right
     * after start().
     */
    private class ClinchNumTask extends Thread {
        private final int m_no;

        private ClinchNumTask() {
            m_no= m_parent.getStateOfProgress().clear();
        }

        @Override
        public void run() {
            // The calculation runs on a clone, so it doesn't read the league data the view keeps
            // using.
            LeagueData data= m_parent.getLeagueData().clone();
            StateOfProgress progress= m_parent.getStateOfProgress();

            Group group= data.getGroup(m_group_id);
            CalcClinchNumber calc= new CalcClinchNumber(group, m_stage);
            calc.compute(data,m_no,progress);

            // The slot is marked ended before the result is posted with setMessage.
            progress.end(m_no);
            progress.setMessage(m_no, 0, 0, calc.getInfo());
        }

        private int getStateNo() {
            return m_no;
        }
    }

    /**
     * The progress values are ignored; repainting the right-lower pane makes paint read the slot's
     * value and max itself.
     */
    private class ClinchNumDisplay implements ProgressDisplay {
        @Override
        public void setProgress(int val, int max, String str) {
            m_parent.paint_rd();
        }

        @Override
        public void closeProgress() {
            // なにもやらない
        }
    }

    /**
     * Stores the result, clears the task reference so a later startProgressTask can create a new
     * one, and repaints; returning true marks the message handled.
     */
    private class ClinchNumDspRunnable implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            m_info=(ClinchNumberInfoList)message.obj;
            m_progress_task=null;
            m_parent.paint_rd();
            return true;
        }
    }
}
