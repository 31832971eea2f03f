/*
 * Builds and runs the elimination-number screen. onCreate inflates a layout with a horizontally
 * scrolling title and a frame, adds a DivQuartersBaseLUView drawn by an EliminationNumPainter, and
 * leaves the whole view invisible until display. Visibility controls the painter's background
 * progress task: display starts it when data is unset, undisplay and onPause stop it, and onResume
 * and update restart it only while visible. Gestures record the press position and toggle a
 * selected team, and the painter reads these through the package-level getters.
 * onSaveInstanceState writes the painter bundle, divided-view bundle, title scroll offset and
 * selected team id, which onCreate reads back, so the view-based methods need onCreate to have run
 * first.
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
 * 消化試合数
 */
public class EliminationNumView implements LeagueView {
    /**
     * These keys go into the bundle returned by the painter's onSaveInstanceState, so they must
     * differ from any key the painter writes there.
     */
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
    private static final String KEY_SELECT_TEAM = "select team";

    private final LeagueActivity m_parent;
    private final EliminationNumPainter m_painter;
    private LinearLayout m_content_view;
    private HorizontalScrollView m_sv_title;
    private TextView m_txt_title;
    private DivQuartersBaseLUView m_div_view = null;
    private Team m_select_team;
    private boolean m_is_clicked = false;
    private EnumViewPlace m_clk_place;
    private float m_clk_x, m_clk_y;

    /**
     * Holds a title scroll that has been posted but has not run yet; it is non-null only in that
     * window, which lets onSaveInstanceState save the intended offset and onDestroy cancel the
     * post.
     */
    private TitleScroll m_run_title_scroll = null;
    private class TitleScroll implements Runnable {
        private final int m_x;
        private TitleScroll(final int x) { m_x = x; }
        public void run() {
            // Cleared before scrolling so that later saves read the live scroll position of the
            // title instead of this target.
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }
        private int getScrollX() { return m_x; }
    }

    /**
     * The painter is given this view so it can call back into the getters below for data, sizes,
     * click state and the selected team.
     */
    EliminationNumView(LeagueActivity la, int group_id, DispStage stage) {
        m_parent = la;
        m_painter = new EliminationNumPainter(this, group_id, stage);
    }

    /**
     * インスタンスが生成された時の処理。
     * インスタンスの生成時に渡された引数を受けとる。
     * @param savedInstanceState　インスタンス回復時の内容を格納したインスタンス
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LayoutInflater li = (LayoutInflater) m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_content_view = (LinearLayout) li.inflate(R.layout.child_view, null);
        m_sv_title = (HorizontalScrollView) m_content_view.findViewById(R.id.sv_cv_title);
        m_txt_title = (TextView) m_content_view.findViewById(R.id.txt_cv_title);
        m_txt_title.setText(m_painter.getTitle());
        m_painter.onCreate(savedInstanceState);

        // The restored title offset is posted rather than applied directly, so it runs from the
        // scroll view's message queue after the freshly inflated layout is attached; a missing key
        // restores 0.
        if (savedInstanceState != null) {
            m_run_title_scroll = new TitleScroll(savedInstanceState.getInt(KEY_TITLE_SCROLL_X));
            m_sv_title.post(m_run_title_scroll);

            // The default of -1 means no team was saved, because onSaveInstanceState writes this
            // key only when a team is selected.
            final int team_id = savedInstanceState.getInt(KEY_SELECT_TEAM, -1);
            if (team_id >= 0) {
                m_select_team = m_parent.getLeagueData().getTeam(team_id);
            }
        }

        final FrameLayout fl = (FrameLayout) m_content_view.findViewById(R.id.ll_cv_content);
        m_div_view = new DivQuartersBaseLUView(m_parent, this, m_painter);
        // On a first creation the divided view receives null; on a restore it receives its own
        // nested bundle.
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle(KEY_DIV_VIEW_SAVE);
        }
        m_div_view.onCreate(bundle);
        m_div_view.setGestureListener(new EliminationNumGestureListener());
        fl.addView(m_div_view.getContentView());
        m_content_view.setVisibility(View.INVISIBLE);  // 最初は表示しない
    }

    /**
     * インスタンスの再生成時に渡す引数を作成する。
     * @return  作成した引数を格納したBundle
     */
    @Override
    public Bundle onSaveInstanceState() {
        // The painter's bundle serves as the container, and the divided view's state is nested
        // under its own key.
        Bundle bundle = m_painter.onSaveInstanceState();
        bundle.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());
        // If the posted scroll has not run yet, the scroll view has not moved, so the pending
        // target is saved. For example, a view restored at 240 and saved again before layout still
        // saves 240 instead of 0.
        if (m_run_title_scroll != null) {
            bundle.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
        }
        else {
            bundle.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }
        if (m_select_team != null) {
            bundle.putInt(KEY_SELECT_TEAM, m_select_team.getId());
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Bundle restoreInstanceState) {
    }

    /**
     * アクティビティの一時停止処理時の処理。
     */
    @Override
    public void onPause() {
        m_painter.stopProgressTask();
    }

    /**
     * アクティビティ再開時の処理。
     */
    @Override
    public void onResume() {
        // An invisible view does not start the task here; display starts it later when the view is
        // shown.
        if (m_painter.isUnsetData() && m_content_view.getVisibility() == View.VISIBLE) {
            m_painter.startProgressTask();
        }
    }

    /**
     * アクティビティ終了時の処理。
     */
    @Override
    public void onDestroy() {
        m_div_view.onDestroy();
        // The pending scroll is removed so it cannot run after this view has been destroyed.
        if (m_run_title_scroll != null) {
            m_sv_title.removeCallbacks(m_run_title_scroll);
        }
    }

    @Override
    public void accept(final ViewVisitor visitor) { visitor.visit(this); }

    /**
     * このフラグメントのビューを返す。
     * @return  このフラグメントのビュー
     */
    @Override
    public View getContentView() { return m_content_view; }

    /**
     * このビューのタイトル情報を返す。
     * @return  このビューのタイトル情報
     */
    @Override
    public String getTitle() { return m_painter.getTitle(); }

    @Override
    public boolean canDisplay() { return m_painter.canDisplay(); }

    /**
     * アクティビティの更新時の処理。
     */
    @Override
    public void changeCondition(final Condition condition) { }

    /**
     * アクティビティの更新時の処理。
     */
    @Override
    public void update(final boolean is_updated) {
        // Nothing is refreshed when is_updated is false. Otherwise the title and data are
        // reloaded, the progress task restarts only if visible, and the divided view's minimum
        // size is reset and redrawn.
        if (is_updated) {
            m_txt_title.setText(m_painter.getTitle());
            m_painter.setData();
            if (m_content_view.getVisibility() == View.VISIBLE) {
                m_painter.startProgressTask();
            }
            m_div_view.setMinimum();
            m_div_view.invalidate();
        }
    }

    /**
     * このフラグメントの情報を保存。
     * @return  保存した情報
     */
    @Override
    public ViewSave getViewSave() { return m_painter.getViewSave(); }

    /**
     * フラグメントの表示処理を行う。
     */
    @Override
    public void display() {
        // The view becomes visible before the task starts, matching the visibility check used by
        // onResume and update.
        m_content_view.setVisibility(View.VISIBLE);
        if (m_painter.isUnsetData()) {
            m_painter.startProgressTask();
        }
    }

    /**
     * フラグメントの非表示処理を行う。
     */
    @Override
    public void undisplay() {
        m_content_view.setVisibility(View.INVISIBLE);
        m_painter.stopProgressTask();
    }

    /**
     * フラグメントの終了処理を行う。
     */
    @Override
    public void close() {
        m_painter.close();
        // GONE, unlike the INVISIBLE used by undisplay, also frees the layout space.
        m_content_view.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged() { m_is_clicked = false; }

    LeagueData getLeagueData() { return m_parent.getLeagueData(); }
    int getColor(final int color) { return m_parent.getResColor(color); }

    /**
     * 画面の濃さ度合いを返す。
     * @return  画面の濃さ度合い
     */
    float getDensity() { return m_parent.getDensity(); }

    boolean isSameView(int group_id, DispStage stage) {
        return m_painter.isSameView(group_id, stage);
    }

    StateOfProgress getStateOfProgress() { return m_parent.getStateOfProgress(); }

    /**
     * The null check covers calls from the painter before onCreate has created the divided view.
     */
    void paint_rd() {
        if (m_div_view != null) {
            m_div_view.invalidate_rd();
        }
    }

    /**
     * Separator 0 is the rank column and separator 1 is the team-name column; onLongPress uses
     * their sizes to find the name column.
     */
    int getRankSize() { return m_div_view.getSeparatorSize(0); }
    int getTeamNameSize() { return m_div_view.getSeparatorSize(1); }
    int getLeftViewSize() { return m_div_view.getLeftViewSize(); }
    int getHeaderIndex() { return m_div_view.getHeaderIndex(); }
    int getScrollX() { return m_div_view.getScrollX(); }
    Team getSelectTeam() { return m_select_team; }

    boolean isClicked() { return m_is_clicked; }
    EnumViewPlace getClickPlace() { return m_clk_place; }
    float getClickX() { return m_clk_x; }
    float getClickY() { return m_clk_y; }

    /**
     * Translates gestures on the divided view into the shared click and selection fields, then
     * redraws so the painter can show them.
     */
    private class EliminationNumGestureListener implements GraphicView.GestureListener {
        @Override
        public boolean onDown(EnumViewPlace place, MotionEvent e) {
            // Coordinates are stored in pixels exactly as received. Returning true tells
            // GestureDetector to keep delivering the rest of the gesture.
            m_is_clicked = true;
            m_clk_place = place;
            m_clk_x = e.getX();
            m_clk_y = e.getY();
            m_div_view.invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent e) {
            // Taps are handled in the left-down area at any time, but in the right-down area only
            // once the painter's data is set.
            if (place == EnumViewPlace.VIEW_LD || (place == EnumViewPlace.VIEW_RD && !m_painter.isUnsetData())) {
                // The painter expects density-independent units. For example, y = 300 px at
                // density 2.0 becomes 150.
                final Team team = m_painter.getTeam(place, (int) (e.getY() / getDensity()));
                // This toggle deselects the team when the same team is tapped again and switches
                // to the tapped team otherwise.
                if (m_select_team == null) {
                    m_select_team = team;
                }
                else if (m_select_team.equals(team)) {
                    m_select_team = null;
                }
                else {
                    m_select_team = team;
                }

                m_div_view.invalidate();
            }
            return true;
        }

        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent e) {
            // A long press counts only in the left-down area inside the team-name column. With a
            // rank width of 30 and a name width of 100, x from 30 to 129 qualifies.
            if (place == EnumViewPlace.VIEW_LD) {
                final int x = (int) (e.getX() / getDensity());
                if (x >= getRankSize() && x < getRankSize() + getTeamNameSize()) {
                    final int y = (int) (e.getY() / getDensity());
                    final Team team = m_painter.getTeam(place, y);
                    final DispStage stage = m_painter.getStage();
                    // A team view opens only for a team with at least one game in the current
                    // stage. The press state is cleared because the touch is not followed by a
                    // normal release on this view.
                    if (team != null && team.getWholeGameNum(stage) > 0) {
                        m_parent.showTeamView(stage, team);
                        m_is_clicked = false;
                        m_div_view.invalidate();
                    }
                }
            }
        }

        @Override
        public void onUp(EnumViewPlace place) {
            // Called from GraphicView on ACTION_UP and ACTION_CANCEL, so the press state is
            // cleared even when the gesture detector reports no release.
            m_is_clicked = false;
            m_div_view.invalidate();
        }
    }

    /**
     * This screen does not move games; both checks return false, so the matching upGame and
     * downGame do nothing.
     */
    @Override
    public boolean canUpGame(final Game game) { return false; }

    @Override
    public void upGame(final Game game) { }

    @Override
    public boolean canDownGame(final Game game) { return false; }

    @Override
    public void downGame(final Game game) { }
}
