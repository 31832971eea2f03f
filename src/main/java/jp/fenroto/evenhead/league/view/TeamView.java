/*
 * Shows one team's games as a grid of resizable columns inside a DivHalves area, under a title
 * that scrolls sideways. TeamPainter supplies the title, the games and their positions. The
 * painter reads back this view's column widths, selected game and press state through the
 * package-level getters. Taps select or clear a game, and a long press asks the activity for a
 * dialog about that game. The time-zone column exists only in local time-zone mode, so update()
 * removes or reinserts it at index 3 and the getters after it shift their index. Layout, scroll,
 * selection and the time-zone column width survive in a Bundle.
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

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.TzKind;

public class TeamView implements LeagueView {

    /**
     * A title scroll that waits to be applied after state is restored. run() scrolls to the saved
     * x and clears m_run_title_scroll. Until that happens, onSaveInstanceState saves this x
     * instead of the scroll view's own position, which may not be laid out yet, and onDestroy can
     * still remove it from the queue.
     */
    private class TitleScroll implements Runnable {
        private final int m_x;

        private TitleScroll(int x) {
            m_x = x;
        }
        @Override
        public void run() {
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }

        private int getScrollX() {
            return m_x;
        }
    }

    /**
     * Tracks the press so the view can draw feedback: a down records the place and y of the touch,
     * and an up or a long press clears the pressed flag; each change redraws the div view.
     */
    private class TeamGestureListener implements GraphicView.GestureListener {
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
            // The touch y is in pixels, so it is divided by the screen density before the painter
            // looks up the game at that position.
            Game game = m_painter.getGame(place, (int)(e.getY() / getDensity()));
            // Tapping the selected game again clears the selection, and tapping another game
            // selects it. A tap where getGame finds nothing gives null, and equals(null) is false,
            // so the selection ends up null.
            if (m_select_game == null) {
                m_select_game = game;
            } else {
                if (m_select_game.equals(game)) {
                    m_select_game = null;
                } else {
                    m_select_game = game;
                }
            }
            m_div_view.invalidate();
            return true;
        }

        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent e) {
            Game game = m_painter.getGame(place, (int)(e.getY() / getDensity()));
            if (game != null) {
                m_parent.showLongPressDlg(m_painter.getStage(), m_painter.getGroup(), game, null, null);
            }
            // The pressed flag is cleared here as well, so the press highlight ends once the
            // dialog has been requested.
            m_is_clicked = false;
            m_div_view.invalidate();
        }

        @Override
        public void onUp(EnumViewPlace place) {
            m_is_clicked = false;
            m_div_view.invalidate();
        }
    }

    /**
     * Keys for the Bundle written by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_SELECT_GAME = "select game";
    private static final String KEY_COL_TZ_SIZE = "size of column of time zone";

    private final LeagueActivity m_parent;

    private final TeamPainter m_painter;
    private LinearLayout m_content_view;
    private DivHalves m_div_view;
    private TitleScroll m_run_title_scroll;
    private HorizontalScrollView m_sv_title;
    private TextView m_txt_title;
    private Game m_select_game = null;
    private boolean m_is_clicked = false;
    private EnumViewPlace m_clk_place;
    private float m_clk_y;
    /**
     * Width of the time-zone column, kept while the column is removed so update() can reinsert it
     * at the same width; it starts at 80 when there is no saved state.
     */
    private int m_tz_col_size;

    TeamView(LeagueActivity parent, int team_id, DispStage stage) {
        m_run_title_scroll = null;
        m_parent = parent;
        m_painter = new TeamPainter(this, team_id, stage);
    }

    @Override
    public void accept(ViewVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //xmlファイルからViewを構築する。
        LayoutInflater inflater = (LayoutInflater) m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_content_view = (LinearLayout) inflater.inflate(R.layout.child_view, null);
        m_sv_title = (HorizontalScrollView) m_content_view.findViewById(R.id.sv_cv_title);
        m_txt_title = (TextView) m_content_view.findViewById(R.id.txt_cv_title);
        FrameLayout content_view = (FrameLayout) m_content_view.findViewById(R.id.ll_cv_content);

        //タイトルの設定
        m_txt_title.setText(m_painter.getTitle());

        //フィールドの初期化
        if (savedInstanceState != null) {
            // The title cannot scroll until it has been laid out, so the saved x is posted to the
            // scroll view rather than applied now.
            m_run_title_scroll = new TitleScroll(savedInstanceState.getInt(KEY_TITLE_SCROLL_X));
            m_sv_title.post(m_run_title_scroll);
            // A missing key gives -1, which means no game was selected when the state was saved.
            int id = savedInstanceState.getInt(KEY_SELECT_GAME, -1);
            if (id >= 0) {
                m_select_game = m_parent.getLeagueData().getGameById(id);
            }
            m_tz_col_size = savedInstanceState.getInt(KEY_COL_TZ_SIZE);
        } else {
            m_tz_col_size = 80;
        }

        //ボタン表示エリアの生成
        m_div_view = new DivHalves(m_parent, this, m_painter);

        //ボタン表示エリアの設定
        if (savedInstanceState != null) {
            m_div_view.onCreate(savedInstanceState.getBundle(KEY_DIV_VIEW_SAVE));
        } else {
            m_div_view.onCreate(null);
            // Widths in column order. The time-zone column goes in at index 3 only for TZ_LOCAL,
            // which gives 9 separators with it and 8 without; update() depends on those counts.
            m_div_view.addSeparator(112);
            m_div_view.addSeparator(120);
            m_div_view.addSeparator(48);
            if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
                m_div_view.addSeparator(m_tz_col_size);
            }
            m_div_view.addSeparator(160);
            m_div_view.addSeparator(64);
            m_div_view.addSeparator(32);
            m_div_view.addSeparator(32);
            m_div_view.addSeparator(160);
            m_div_view.addView();
            // The start position is set only on a fresh create; a restored div view brings back
            // its own state from the Bundle.
            m_div_view.setStartPosition(m_painter.getHeight(EnumViewPlace.VIEW_TOP), m_painter.getStartPosition());
        }
        content_view.addView(m_div_view.getContentView());
        m_div_view.setGestureListener(new TeamGestureListener());
        // Stays hidden until display() is called.
        m_content_view.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());
        // If the posted scroll has not run yet, the scroll view's position is not meaningful, so
        // the pending x is saved instead.
        if (m_run_title_scroll != null) {
            bundle.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
        } else {
            bundle.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }
        // The id is written only when a game is selected, so a missing key reads back as -1 in
        // onCreate.
        if (m_select_game != null) {
            bundle.putInt(KEY_SELECT_GAME, m_select_game.getId());
        }
        bundle.putInt(KEY_COL_TZ_SIZE, m_tz_col_size);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        m_div_view.onRestoreInstanceState(savedInstanceState.getBundle(KEY_DIV_VIEW_SAVE));
    }

    @Override
    public void onDestroy() {
        m_div_view.onDestroy();
        if (m_run_title_scroll != null) {
            m_sv_title.removeCallbacks(m_run_title_scroll);
        }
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
    public void update(boolean clear) {
        m_txt_title.setText(m_painter.getTitle());
        // Example: switching to TZ_JAPAN with 9 separators stores the current width of index 3,
        // for instance 80, and deletes that column. Switching back with 8 separators reinserts
        // index 3 at that width. The count checks make repeated calls in the same mode do nothing.
        if (m_parent.getTimeZoneKind() == TzKind.TZ_JAPAN) {
            if (m_div_view.getSeparatorNum() == 9) {
                m_tz_col_size = m_div_view.getSeparatorSize(3);
                m_div_view.delSeparator(3);
            }
        } else {
            if (m_div_view.getSeparatorNum() == 8) {
                m_div_view.addSeparator(3, m_tz_col_size);
            }
        }
        m_div_view.setMinimum();
        m_div_view.invalidate();
    }

    @Override
    public boolean canDownGame(Game game) {
        return false;
    }

    @Override
    public void downGame(Game game) {

    }

    @Override
    public boolean canUpGame(Game game) {
        return false;
    }

    @Override
    public void upGame(Game game) {

    }

    @Override
    public void changeCondition(Condition condition) {

    }

    @Override
    public void close() {
        m_div_view.close();
        // GONE takes the view out of layout, while undisplay() uses INVISIBLE and keeps its space.
        m_content_view.setVisibility(View.GONE);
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
    public void onScrollChanged() {
        // A scroll cancels the pressed state, so a drag does not leave a press highlight behind.
        m_is_clicked = false;
    }

    LeagueData getLeagueData() {
        return m_parent.getLeagueData();
    }

    TzKind getTimeZoneKind() {
        return m_parent.getTimeZoneKind();
    }

    float getDensity() {
        return m_parent.getDensity();
    }

    boolean isSameView(int group_id, DispStage stage) {
        return m_painter.isSameView(group_id, stage);
    }

    int getHeaderIndex() {
        return m_div_view.getHeaderIndex();
    }

    Game getSelectGame() {
        return m_select_game;
    }

    int getLastSeparatorPlace() {
        return m_div_view.getLastSeparatorPlace();
    }

    /**
     * Indices 0 to 2 come before the time-zone column, so their indices never change.
     */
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
        // Returns 0 when the column is absent in TZ_JAPAN mode; otherwise it reads index 3.
        if (m_parent.getTimeZoneKind() == TzKind.TZ_JAPAN) {
            return 0;
        } else {
            return m_div_view.getSeparatorSize(3);
        }
    }

    int getOpponentTeamSize() {
        int kind;
        // From this column on, the index is one higher when the time-zone column is present. For
        // example, getNoteSize reads index 8 under TZ_LOCAL and index 7 otherwise.
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            kind = 4;
        } else {
            kind = 3;
        }
        return m_div_view.getSeparatorSize(kind);
    }

    int getPlaceSize() {
        int kind;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            kind = 5;
        } else {
            kind = 4;
        }
        return m_div_view.getSeparatorSize(kind);
    }

    int getResultSize() {
        int kind;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            kind = 6;
        } else {
            kind = 5;
        }
        return m_div_view.getSeparatorSize(kind);
    }

    int getScoreSize() {
        int kind;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            kind = 7;
        } else {
            kind = 6;
        }
        return m_div_view.getSeparatorSize(kind);
    }

    int getNoteSize() {
        int kind;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
            kind = 8;
        } else {
            kind = 7;
        }
        return m_div_view.getSeparatorSize(kind);
    }

    EnumOrder getOrder() {
        return m_div_view.getOrder();
    }

    /**
     * The place and y keep their last values after the press ends, so they only mean something
     * while isClicked() is true.
     */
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
