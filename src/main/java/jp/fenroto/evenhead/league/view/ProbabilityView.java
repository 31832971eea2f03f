/*
 * Shows a league's probability table inside a league activity. onCreate inflates the layout and
 * builds a divided view, and drawing is handed to a ProbabilityPainter. Show, hide, pause and
 * resume start or stop the painter's progress task. Touch gestures record where the press is,
 * toggle a selected team on a single tap, and open a team view on a long press over the team-name
 * column. Saved state holds the painter's bundle, the divided view's bundle, the title scroll
 * offset and the selected team id. onCreate must run before most other methods, because it creates
 * the views they use.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

/**
 * 確率を表示する View クラス。
 *
 */
public class ProbabilityView implements LeagueView {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";

    private static final String KEY_SELECT_TEAM = "select team";

    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";

    private final LeagueActivity m_parent;

    private final ProbabilityPainter m_painter;

    private LinearLayout m_content_view;

    private TextView m_txt_title;

    private HorizontalScrollView m_sv_title;

    /**
     * Created in onCreate; paint_rd and paint_right check for null, while the other callers assume
     * onCreate has already run.
     */
    private DivQuartersBaseLUView m_div_view = null;

    /** 選択状態であるチーム. */
    private Team m_select_team = null;

    /** タッチされている間 true になる. */
    private boolean m_is_clicked = false;

    /**
     * Place, x and y of the latest press; the painter can read them through the getters below
     * while isClicked is true.
     */
    private EnumViewPlace m_clk_place;

    /** clicked position x. */
    private float m_clk_x;

    /** clicked position y. */
    private float m_clk_y;

    /**
     * Title scroll posted from onCreate and cleared when it runs, so a non-null value means the
     * saved x has not been applied yet.
     */
    private TitleScroll m_run_title_scroll = null;

    /**
     * The group id, stage and condition go straight to the painter, which answers canDisplay,
     * getTitle and isSameView.
     */
    ProbabilityView(LeagueActivity parent, int group_id, DispStage stage,
                    Condition condition) {

        m_parent = parent;

        m_painter = new ProbabilityPainter(this, group_id, stage, condition);
    }

    LeagueData getLeagueData() {
        return m_parent.getLeagueData();
    }

    float getDensity() {
        return m_parent.getDensity();
    }

    @Override
    public boolean canDisplay() {
        return m_painter.canDisplay();
    }

    @Override
    public void display() {
        m_content_view.setVisibility(View.VISIBLE);
        // Loads data lazily: the progress task starts only when the view is shown and the painter
        // still has no data.
        if (m_painter.isUnsetData()) {
            m_painter.startProgressTask();
        }
    }

    boolean isSameView(int group_id, DispStage stage) {
        return m_painter.isSameView(group_id, stage);
    }

    @Override
    public void undisplay() {
        m_content_view.setVisibility(View.INVISIBLE);
        // Hiding also stops the progress task, so it does not keep running while the view is off
        // screen.
        m_painter.stopProgressTask();
    }

    StateOfProgress getStateOfProgress() {
        return m_parent.getStateOfProgress();
    }

    @Override
    public void update(boolean isChange) {
        // When nothing changed, the call does nothing. Otherwise the title and the painter data
        // are refreshed, the task restarts only if the view is visible, and the divided view is
        // reset to its minimum and redrawn.
        if (isChange) {
            m_txt_title.setText(m_painter.getTitle());
            m_painter.setData();
            if (m_content_view.getVisibility() == View.VISIBLE) {
                m_painter.startProgressTask();
            }

            // 表示を更新
            m_div_view.setMinimum();
            m_div_view.invalidate();
        }
    }

    @Override
    public void onPause() {
        m_painter.stopProgressTask();
    }

    @Override
    public void onResume() {
        // After a pause, loading restarts only if data is still missing and the view is on screen.
        if (m_painter.isUnsetData()
                && m_content_view.getVisibility() == View.VISIBLE) {
            m_painter.startProgressTask();
        }
    }

    @Override
    public void close() {
        m_painter.close();
        m_content_view.setVisibility(View.GONE);
    }

    @Override
    public View getContentView() {
        return m_content_view;
    }

    @Override
    public void onScrollChanged() {
        // A scroll cancels the pressed state, so a drag is not drawn as a touch.
        m_is_clicked = false;
    }

    @Override
    public String getTitle() {
        return m_painter.getTitle();
    }

    @Override
    public ViewSave getViewSave() {
        return m_painter.getViewSave();
    }

    @Override
    public void changeCondition(Condition condition) {
        m_painter.changeCondition(condition);
    }

    @Override
    public boolean canUpGame(Game game) {
        // Moving games up or down is not offered here; upGame and downGame do nothing.
        return false;
    }

    @Override
    public void upGame(Game game) {
    }

    @Override
    public boolean canDownGame(Game game) {
        return false;
    }

    @Override
    public void downGame(Game game) {
    }

    /**
     * Redraws only the lower-right area; paint_right also redraws the upper-right area.
     */
    void paint_rd() {
        if (m_div_view != null) {
            m_div_view.invalidate_rd();
        }
    }

    void paint_right() {
        if (m_div_view != null) {
            m_div_view.invalidate_ru();
            m_div_view.invalidate_rd();
        }
    }

    /**
     * Separator 0 is the rank column width and separator 1 the team-name column width; onLongPress
     * adds them to find the bounds of the name column.
     */
    int getRankSize() {
        return m_div_view.getSeparatorSize(0);
    }

    int getTeamNameSize() {
        return m_div_view.getSeparatorSize(1);
    }

    int getLeftViewSize() {
        return m_div_view.getLeftViewSize();
    }

    int getHeaderIndex() {
        return m_div_view.getHeaderIndex();
    }

    int getScrollX() {
        return m_div_view.getScrollX();
    }

    Team getSelectTeam() {
        return m_select_team;
    }

    boolean isClicked() {
        return m_is_clicked;
    }

    EnumViewPlace getClickPlace() {
        return m_clk_place;
    }

    float getClickX() {
        return m_clk_x;
    }

    float getClickY() {
        return m_clk_y;
    }

    int getColor(int id) {
        return m_parent.getResColor(id);
    }

    @Override
    public void onCreate(Bundle saved_state) {
        LayoutInflater inflater = (LayoutInflater) m_parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_content_view = (LinearLayout) inflater.inflate(R.layout.child_view,
                null);
        m_sv_title = (HorizontalScrollView) m_content_view
                .findViewById(R.id.sv_cv_title);
        m_txt_title = (TextView) m_content_view.findViewById(R.id.txt_cv_title);
        FrameLayout ll_content = (FrameLayout) m_content_view
                .findViewById(R.id.ll_cv_content);
        m_txt_title.setText(m_painter.getTitle());
        m_painter.onCreate(saved_state);

        if (saved_state != null) {
            int x = saved_state.getInt(KEY_TITLE_SCROLL_X);
            m_run_title_scroll = new TitleScroll(x);
            // The scroll is posted rather than done directly, so it runs from the scroll view's
            // message queue after this setup.
            m_sv_title.post(m_run_title_scroll);
            // The default of -1 means no team was saved; any id below zero leaves nothing
            // selected.
            int selected_id = saved_state.getInt(KEY_SELECT_TEAM, -1);
            if (selected_id >= 0) {
                m_select_team = m_parent.getLeagueData().getTeam(selected_id);
            }
        }

        m_div_view = new DivQuartersBaseLUView(m_parent, this, m_painter);
        Bundle saved_view_state = null;
        if (saved_state != null) {
            // The divided view gets its own sub-bundle, which stays null on a fresh start.
            saved_view_state = saved_state.getBundle(KEY_DIV_VIEW_SAVE);
        }
        m_div_view.onCreate(saved_view_state);
        m_div_view.setOnClickBtnChgConditionListener(new OnClickBtnChgConditionListener());
        m_div_view.setGestureListener(new ProbabilityGestureListener());
        ll_content.addView(m_div_view.getContentView());
        // The view starts invisible; display makes it visible.
        m_content_view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRestoreInstanceState(Bundle saved_state) {
        // onCreate で処理したため、ここでは何もしない。
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The painter's bundle is used as the base, so its keys share one namespace with the three
        // keys added here.
        Bundle bundle = m_painter.onSaveInstanceState();
        bundle.putBundle(KEY_DIV_VIEW_SAVE,
                m_div_view.onSaveInstanceState());
        // If the posted scroll has not run yet, the pending x is saved instead of the scroll
        // view's current position.
        if (m_run_title_scroll != null) {
            bundle.putInt(KEY_TITLE_SCROLL_X,
                    m_run_title_scroll.getScrollX());
        } else {
            bundle.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }
        // With no team selected, no key is written, and onCreate then reads -1.
        if (m_select_team != null) {
            bundle.putInt(KEY_SELECT_TEAM,
                    m_select_team.getId());
        }

        return bundle;
    }

    @Override
    public void onDestroy() {
        m_div_view.onDestroy();
        if (m_run_title_scroll != null) {
            // Removes a pending title scroll so it does not run after the view is destroyed.
            m_sv_title.removeCallbacks(m_run_title_scroll);
        }
    }

    @Override
    public void accept(ViewVisitor visitor) {
        visitor.visit(this);
    }

    private class ProbabilityGestureListener implements GraphicView.GestureListener {

        @Override
        public boolean onDown(EnumViewPlace place, MotionEvent me) {

            // The press state is set before the redraw, so the painter sees it when drawing.
            m_is_clicked = true;
            m_clk_place = place;
            m_clk_x = me.getX();
            m_clk_y = me.getY();

            m_div_view.invalidate();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(EnumViewPlace place,
                MotionEvent me) {
            // 必要なエリアだったかを確認
            if (place == EnumViewPlace.VIEW_LD) {
                // do nothing
            } else if (place == EnumViewPlace.VIEW_RD) {
                // データが設定済みか確認
                if (m_painter.isUnsetData()) {
                    return true;
                }
            } else {
                return true;
            }

            // Touch y is divided by density before the lookup; for example, y = 300 px at density
            // 2.0 gives 150.
            float y = me.getY() / getDensity();
            Team team = m_painter.getTeam(place, (int) y);

            // 選択処理を行う
            if (m_select_team == null) {
                m_select_team = team;
            } else {
                if (m_select_team.equals(team)) {
                    m_select_team = null;
                } else {
                    m_select_team = team;
                }
            }
            m_div_view.invalidate();

            return true;
        }

        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent me) {
            // 場所をチェック
            if (place == EnumViewPlace.VIEW_LD) {
                // チームの位置をチェック
                int x = (int) (me.getX() / getDensity());
                if (x < getRankSize()) {
                    return;
                } else if (x >= getRankSize() + getTeamNameSize()) {
                    return;
                }
            } else {
                return;
            }

            // クリックした位置を特定
            int y = (int) (me.getY() / getDensity());
            Team team = m_painter.getTeam(place, y);
            DispStage stage = m_painter.getStage();
            // Ignores rows with no team and teams with no games at the current stage.
            if (team == null || team.getWholeGameNum(stage) <= 0) {
                return;
            }

            // チーム別成績を表示する
            m_parent.showTeamView(stage, team);
            // Clears the pressed state after the team view is opened.
            m_is_clicked = false;
            m_div_view.invalidate();
        }

        @Override
        public void onUp(EnumViewPlace place) {
            m_is_clicked = false;
            m_div_view.invalidate();
        }

    }

    private class OnClickBtnChgConditionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is opened with the painter's current condition.
            m_parent.showChangeConditionDlg(m_painter.getCondition());
        }

    }

    private class TitleScroll implements Runnable {

        private final int m_x;

        private TitleScroll(int x) {
            m_x = x;
        }

        @Override
        public void run() {
            // Cleared before scrolling, so onSaveInstanceState then saves the live scroll
            // position.
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }

        private int getScrollX() {
            return m_x;
        }
    }
}
