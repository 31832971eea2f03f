/*
 * Shows the match results between two teams as a scrollable table. A VsTeamPainter supplies the
 * title, the row height and the game under each row, and a DivHalves hosts the drawing and holds
 * the column separators; this class wires both to the LeagueActivity. Touch events arrive through
 * VsTeamGestureListener, which updates the selected game and the pressed state exposed by the
 * accessors near the end, then invalidates the DivHalves. Most calls use the views built in
 * onCreate, so onCreate must come first. The time-zone column is added or removed as the
 * activity's time-zone kind changes, which shifts the separator index of every later column.
 */
package jp.fenroto.evenhead.league.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * 対戦結果画面
 */
public class VsTeamView implements LeagueView {
    private final LeagueActivity m_parent;

    private final VsTeamPainter m_painter;

    /**
     * Keys for the Bundle written by onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_SELECT_GAME = "select game";
    private static final String KEY_COL_TZ_SIZE = "size of column of time zone";

    private HorizontalScrollView m_sv_title;
    private TextView m_txt_title;
    private LinearLayout m_content_view;
    private DivHalves m_div_view;

    /**
     * Game chosen by a tap, or null when none is chosen; it is saved by id and looked up again
     * from LeagueData on restore.
     */
    private Game m_select_game = null;

    /**
     * Pressed state, set in onDown and cleared by onUp, by onScrollChanged and by onLongPress when
     * a game is found; read through isClicked, getClickPlace and getClickY.
     */
    private boolean m_is_clicked = false;
    private EnumViewPlace m_clk_place;
    private float m_clk_y;

    /**
     * Width of the time-zone column, kept while the column is removed so that update can put it
     * back at the same width; a fresh create starts it at 80.
     */
    private int m_tz_col_size;

    /**
     * Only the painter is built here; the views wait for onCreate.
     */
    VsTeamView(LeagueActivity parent, int team_id, int vs_team_id,
               DispStage disp_stage) {
        m_parent = parent;
        m_painter = new VsTeamPainter(this, team_id, vs_team_id, disp_stage);
    }

    /**
     * Turns gestures on the table into selection and pressed-state changes, and redraws after each
     * one.
     */
    private class VsTeamGestureListener implements GraphicView.GestureListener {
        @Override
        public boolean onDown(EnumViewPlace place, MotionEvent e) {
            m_is_clicked = true;
            m_clk_place = place;
            m_clk_y = e.getY();
            m_div_view.invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent e) {
            // Pixel y divided by density gives the row position in density-independent units, e.g.
            // y=300 at density 2.0 gives row 150; the painter maps that to a game for the touched
            // place.
            int row = (int)(e.getY() / getDensity());

            Game game = m_painter.getGame(place, row);
            // Tapping the game that is already selected clears the selection; tapping another row
            // replaces it with the game returned for that row.
            if (m_select_game == null) {
                m_select_game = game;
            }
            else {
                if (m_select_game.equals(game)) {
                    m_select_game = null;
                }
                else {
                    m_select_game = game;
                }
            }
            m_div_view.invalidate();
            return true;
        }

        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent e) {
            int row = (int)(e.getY() / getDensity());
            Game game = m_painter.getGame(place, row);
            // Only a row that maps to a game opens the dialog, and in that case the pressed state
            // is dropped at once instead of waiting for onUp.
            if (game != null) {
                m_parent.showLongPressDlg(m_painter.getStage(), m_painter.getGroup(),
                        game, null, null);
                m_is_clicked = false;
                m_div_view.invalidate();
            }
        }

        @Override
        public void onUp(EnumViewPlace place) {
            m_is_clicked = false;
            m_div_view.invalidate();
        }
    }

    /**
     * 横スクロール遅延実行クラス
     */
    private class TitleScroll implements Runnable {
        private final int m_x;

        private TitleScroll(int x) {
            m_x = x;
        }

        @Override
        public void run() {
            // Clearing the reference first lets onSaveInstanceState and onDestroy see that the
            // scroll has already been applied.
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }

        private int getScrollX() {
            return m_x;
        }
    }

    /**
     * Pending restored title scroll, or null once it has run or when nothing was restored; while
     * pending, its x is saved instead of the live scroll position, which has not moved yet.
     */
    private TitleScroll m_run_title_scroll = null;

    @Override
    public void onCreate(Bundle save_instance_state) {
        LayoutInflater inflater = (LayoutInflater)m_parent.getSystemService(LeagueActivity.LAYOUT_INFLATER_SERVICE);
        m_content_view = (LinearLayout)inflater.inflate(R.layout.child_view, null);
        m_sv_title = (HorizontalScrollView)m_content_view.findViewById(R.id.sv_cv_title);
        m_txt_title = (TextView)m_content_view.findViewById(R.id.txt_cv_title);
        FrameLayout content = (FrameLayout)m_content_view.findViewById(R.id.ll_cv_content);

        m_txt_title.setText(m_painter.getTitle());

        boolean is_init;
        if (save_instance_state != null) {
            // The restored x is posted rather than applied directly, so the scroll runs later from
            // the view's queue instead of inside onCreate.
            m_run_title_scroll = new TitleScroll(save_instance_state.getInt(KEY_TITLE_SCROLL_X));
            m_sv_title.post(m_run_title_scroll);

            // -1 means no selection, because onSaveInstanceState writes this key only when a game
            // is selected.
            int select_game_id = save_instance_state.getInt(KEY_SELECT_GAME, -1);
            if (select_game_id >= 0) {
                m_select_game = m_parent.getLeagueData().getGameById(select_game_id);
            }

            m_tz_col_size = save_instance_state.getInt(KEY_COL_TZ_SIZE);

            is_init = false;
        }
        else {
            m_tz_col_size = 80;
            is_init = true;
        }

        m_div_view = new DivHalves(m_parent, this, m_painter);
        if (is_init) {
            // Separators are added in column order: indexes 0 to 2 feed getRoundSize, getDateSize
            // and getTimeSize, index 3 is the time-zone column only under TZ_LOCAL, and the rest
            // feed getPlaceSize through getNoteSize, so adding or reordering one shifts all those
            // getters.
            m_div_view.onCreate(null);
            m_div_view.addSeparator(112);
            m_div_view.addSeparator(40 + 40 + 40);
            m_div_view.addSeparator(8 + 40);
            if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL)
                m_div_view.addSeparator(m_tz_col_size);
            m_div_view.addSeparator(16 + 48);
            m_div_view.addSeparator(32);
            m_div_view.addSeparator(32);
            m_div_view.addSeparator(160);
            m_div_view.addView();
            m_div_view.setStartPosition(m_painter.getHeight(EnumViewPlace.VIEW_TOP),
                    m_painter.getStartPosition());
        }
        else {
            // On restore the DivHalves rebuilds its separators from its own saved bundle, so the
            // list above is not added again.
            m_div_view.onCreate(save_instance_state.getBundle(KEY_DIV_VIEW_SAVE));
        }
        content.addView(m_div_view.getContentView());

        m_div_view.setGestureListener(new VsTeamGestureListener());

        // Kept hidden until display() is called.
        m_content_view.setVisibility(View.INVISIBLE);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle ret = new Bundle();

        ret.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());

        // While a restored scroll is still pending, its target x is saved, since the scroll view
        // has not reached it yet.
        if (m_run_title_scroll != null) {
            ret.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
        }
        else {
            ret.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }

        if (m_select_game != null) {
            ret.putInt(KEY_SELECT_GAME, m_select_game.getId());
        }

        ret.putInt(KEY_COL_TZ_SIZE, m_tz_col_size);

        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle save_instance_state) {
        // Only the DivHalves state is applied here; title scroll, selection and column width are
        // read back in onCreate.
        m_div_view.onRestoreInstanceState(save_instance_state.getBundle(KEY_DIV_VIEW_SAVE));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        m_div_view.onDestroy();
        // A restored scroll that has not yet run is removed from the queue.
        if (m_run_title_scroll != null)
            m_sv_title.removeCallbacks(m_run_title_scroll);
    }

    @Override
    public void accept(ViewVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public View getContentView() {
        return m_content_view;
    }

    @Override
    public String getTitle() {
        return m_painter.getTitle();
    }

    @Override
    public boolean canDisplay() {
        return m_painter.canDisplay();
    }

    @Override
    public void changeCondition(Condition condition) {
        // do nothing
    }

    @Override
    public void update(boolean reset_scroll) {
        m_txt_title.setText(m_painter.getTitle());

        // Under TZ_JAPAN the time-zone column at index 3 is removed after its width is stored;
        // otherwise it is put back at index 3 with that width. The count checks, 8 with the column
        // and 7 without, make repeated calls add or remove it only once.
        if (m_parent.getTimeZoneKind() == TzKind.TZ_JAPAN) {
            if (m_div_view.getSeparatorNum() == 8) {
                m_tz_col_size = m_div_view.getSeparatorSize(3);
                m_div_view.delSeparator(3);
            }
        }
        else {
            if (m_div_view.getSeparatorNum() == 7) {
                m_div_view.addSeparator(3, m_tz_col_size);
            }
        }

        m_div_view.setMinimum();
        m_div_view.invalidate();
    }

    @Override
    public boolean canUpGame(Game game) {
        return false;
    }

    @Override
    public boolean canDownGame(Game game) {
        return false;
    }

    @Override
    public void upGame(Game game) {
        // do nothing
    }

    @Override
    public void downGame(Game game) {
        // do nothing
    }

    @Override
    public ViewSave getViewSave() {
        return m_painter.getViewSave();
    }

    @Override
    public void display() {
        m_content_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void undisplay() {
        m_content_view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void close() {
        m_div_view.close();
        m_content_view.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged() {
        m_is_clicked = false;
    }

    LeagueData getLeagueData() {
        return m_parent.getLeagueData();
    }

    float getDensity() {
        return m_parent.getDensity();
    }

    TzKind getTimeZoneKind() {
        return m_parent.getTimeZoneKind();
    }

    int getLastSeparatorPlace() {
        return m_div_view.getLastSeparatorPlace();
    }

    int getRoundSize() {
        return m_div_view.getSeparatorSize(0);
    }

    int getDateSize() {
        return m_div_view.getSeparatorSize(1);
    }

    int getTimeSize() {
        return m_div_view.getSeparatorSize(2);
    }

    int getTimeZoneSize() {
        return m_div_view.getSeparatorSize(3);
    }

    int getPlaceSize() {
        // Under TZ_LOCAL the time-zone column takes index 3, pushing place from 3 to 4; result,
        // score and note shift by one in the same way below.
        int place;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL)
            place = 4;
        else
            place = 3;
        return m_div_view.getSeparatorSize(place);
    }

    int getResultSize() {
        int place;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL)
            place = 5;
        else
            place = 4;
        return m_div_view.getSeparatorSize(place);
    }

    int getScoreSize() {
        int place;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL)
            place = 6;
        else
            place = 5;
        return m_div_view.getSeparatorSize(place);
    }

    int getNoteSize() {
        int place;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL)
            place = 7;
        else
            place = 6;
        return m_div_view.getSeparatorSize(place);
    }

    boolean isSameView(int team_id, int vs_team_id, DispStage disp_stage) {
        return m_painter.isSameView(team_id, vs_team_id, disp_stage);
    }

    int getHeaderIndex() {
        return m_div_view.getHeaderIndex();
    }

    Game getSelectGame() {
        return m_select_game;
    }

    EnumOrder getOrder() {
        return m_div_view.getOrder();
    }

    boolean isClicked() {
        return m_is_clicked;
    }

    EnumViewPlace getClickPlace() {
        return m_clk_place;
    }

    float getClickY() {
        return m_clk_y;
    }

    int getColor(int id) {
        return m_parent.getResColor(id);
    }
}
