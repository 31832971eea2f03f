/*
 * Shows a league's game schedule as a scrollable table drawn by a SchedulePainter chosen from the
 * display order, with a header row of draggable separators that set the column widths. Column
 * widths live only as the left margins of the separator views in m_separator: each width is the
 * gap from the previous separator, and the get...Size methods map each column to its separator
 * index, which shifts when the third key, the local time-zone column or the two interleague
 * group-name columns are present. The painter calls back into this class for those widths, the
 * selected game, the press position and the dragged separator. update() refreshes the painter's
 * data and inserts or deletes columns when the time zone or interleague state has changed. Scroll
 * positions are restored by runnables posted after layout, and saved state carries the column
 * widths in dp.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

public class ScheduleView implements LeagueView {
    /**
     * Keys of the Bundle built by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SELECT_GAME = "select game";
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_SCROLL_X = "x position of scroll";
    private static final String KEY_SCROLL_Y = "y position of scroll";
    private static final String KEY_COL_TZ_SIZE = "size of column of time zone";
    private static final String KEY_SEPARATOR_SIZE = "size of separators";

    private final LeagueActivity m_parent;
    private LinearLayout m_content_view;
    private TextView m_txt_title;
    private HorizontalScrollView m_sv_title;
    private GraphicView m_view;
    private SchedulePainter m_painter;
    private ObservableWholeScrollView m_scroll_view;
    /**
     * Header separators, left to right; their leftMargin values in pixels are the only store of
     * column widths. Separator 0 sits 16 dp left of the end of the first column, so its margin is
     * the first width minus 16 dp.
     */
    private final ArrayList<View> m_separator = new ArrayList<>();

    private Game m_select_game;
    /**
     * Interleague state the separator list currently reflects; update() compares it with the
     * painter to decide whether to add or drop the two group-name columns.
     */
    private boolean m_has_interleague_ball;
    /**
     * Time zone the separator list currently reflects, which can differ from the parent's setting
     * until update() runs.
     */
    private TzKind m_tz_kind;
    /**
     * Width in dp of the local time-zone column, kept while that column is removed so that it
     * comes back at the same width.
     */
    private int m_tz_col_size;
    private FrameLayout m_header;
    private FrameLayout m_child_layout;
    /**
     * Index of the separator being dragged, or -1 when none is.
     */
    private int m_header_idx;
    /**
     * Set on touch-down and cleared by scrolling, lift or a long press; together with m_clk_x and
     * m_clk_y it is exposed to the painter.
     */
    private boolean m_is_clicked = false;
    private float m_clk_x;
    private float m_clk_y;
    /**
     * Pending scroll restorations; each clears its field when it runs, so non-null means its
     * target has not been applied yet.
     */
    private TitleScroll m_run_title_scroll = null;
    private ScheduleScroll m_run_schedule_scroll = null;

    /**
     * m_header_idx starts at -1 because no separator is being dragged.
     */
    public ScheduleView(LeagueActivity activity, int group, DispStage stage, EnumOrder order) {
        m_parent = activity;
        m_header_idx = -1;

        m_painter = null;
        switch (order) {
            case ORDER_ROUND:
                m_painter = new ScheduleRoundPainter(this, group, stage);
                break;

            case ORDER_DATE:
                m_painter = new ScheduleDatePainter(this, group, stage);
                break;
        }
    }

    @Override
    public void onCreate(Bundle saved_state) {
        LayoutInflater inflater = (LayoutInflater)m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_content_view = (LinearLayout)inflater.inflate(R.layout.child_view, null);
        m_sv_title = (HorizontalScrollView)m_content_view.findViewById(R.id.sv_cv_title);
        m_txt_title = (TextView)m_content_view.findViewById(R.id.txt_cv_title);
        FrameLayout content = (FrameLayout)m_content_view.findViewById(R.id.ll_cv_content);
        LinearLayout schedule_view = (LinearLayout)inflater.inflate(R.layout.gcld_schdule_view, null);
        m_header = (FrameLayout)schedule_view.findViewById(R.id.layout_gcs_header);
        m_child_layout = (FrameLayout)schedule_view.findViewById(R.id.ll_gcsv_content);
        m_tz_kind = m_parent.getTimeZoneKind();

        m_select_game = null;
        m_has_interleague_ball = m_painter.hasInterleagueBall();
        m_txt_title.setText(m_painter.getTitle());
        // With saved state the column widths come back in dp and are re-added in order; the title
        // scroll is posted so that it runs after the title has been laid out.
        if (saved_state != null) {
            m_run_title_scroll = new TitleScroll(saved_state.getInt(KEY_TITLE_SCROLL_X));
            m_sv_title.post(m_run_title_scroll);
            m_tz_col_size = saved_state.getInt(KEY_COL_TZ_SIZE);
            for (Integer size : saved_state.getIntegerArrayList(KEY_SEPARATOR_SIZE)) {
                addSeparator(size);
            }
            // The default -1 marks that no game was selected when the state was saved.
            int game_id = saved_state.getInt(KEY_SELECT_GAME, -1);
            if (game_id >= 0) {
                m_select_game = m_parent.getLeagueData().getGameById(game_id);
            }
        }
        else {
            // Default widths in dp, in column order: first and second key, third key only for all
            // groups, time, local time zone, home result, home group name only with interleague
            // play, home name, result, away group name, away name, away result and note. Without
            // the optional columns this places separators at 0, 16, 56, 80, 248, 320, 488, 512 and
            // 680 dp.
            m_tz_col_size = 72;
            addSeparator(16);
            addSeparator(16);
            if (m_painter.isAllGroup()) addSeparator(16);
            addSeparator(40);
            if (m_tz_kind == TzKind.TZ_LOCAL) {
                addSeparator(m_tz_col_size);
            }
            addSeparator(24);
            if (m_has_interleague_ball) addSeparator(120);
            addSeparator(168);
            addSeparator(72);
            if (m_has_interleague_ball) addSeparator(120);
            addSeparator(168);
            addSeparator(24);
            addSeparator(168);
        }
        content.addView(schedule_view);

        m_scroll_view = new ObservableWholeScrollView(m_parent);
        m_view = new GraphicView(m_parent, m_scroll_view, m_painter, EnumViewPlace.VIEW_ALL);
        m_view.setMinimum();
        m_view.setGestrureListener(new ScheduleGestureListener());
        m_scroll_view.setFillViewport(true);
        m_scroll_view.addView(m_view);
        m_scroll_view.setOnScrollViewListener(new ScrollViewListener());
        m_child_layout.addView(m_scroll_view);
        // The content scroll is posted so that it is applied after the first layout; a fresh view
        // starts at the left edge and at the painter's start position vertically.
        if (saved_state != null) {
            m_run_schedule_scroll = new ScheduleScroll(saved_state.getInt(KEY_SCROLL_X),
                                                       saved_state.getInt(KEY_SCROLL_Y));
        }
        else {
            m_run_schedule_scroll
                    = new ScheduleScroll(0, m_painter.getStartPosition());
        }
        m_scroll_view.post(m_run_schedule_scroll);

        // Stays hidden until display() is called.
        m_content_view.setVisibility(View.INVISIBLE);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle saved_state = new Bundle();
        // A scroll still pending is saved by its target, because the view's own scroll position
        // has not been set yet at that point.
        if (m_run_title_scroll != null) {
            saved_state.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
        }
        else {
            saved_state.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }
        // Widths are saved in dp, so restoring them through addSeparator does not depend on the
        // pixel density.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < m_separator.size(); i++) {
            list.add(getSeparatorSize(i));
        }
        saved_state.putIntegerArrayList(KEY_SEPARATOR_SIZE, list);
        if (m_run_schedule_scroll != null) {
            saved_state.putInt(KEY_SCROLL_X, m_run_schedule_scroll.getScrollX());
            saved_state.putInt(KEY_SCROLL_Y, m_run_schedule_scroll.getScrollY());
        } else {
            saved_state.putInt(KEY_SCROLL_X, m_scroll_view.getScrollX());
            saved_state.putInt(KEY_SCROLL_Y, m_scroll_view.getScrollY());
        }
        // Saved even while the time-zone column is hidden, so its width survives.
        saved_state.putInt(KEY_COL_TZ_SIZE, m_tz_col_size);
        if (m_select_game != null)
            saved_state.putInt(KEY_SELECT_GAME, m_select_game.getId());
        return saved_state;
    }

    @Override
    public void onRestoreInstanceState(Bundle saved_state) {
        // does nothing
    }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onScrollChanged() { }

    @Override
    public void onDestroy() {
        // Drops scroll restorations that have not run yet, so they do not act on the views after
        // destruction.
        if (m_run_title_scroll != null)
            m_sv_title.removeCallbacks(m_run_title_scroll);
        if (m_run_schedule_scroll != null)
            m_scroll_view.removeCallbacks(m_run_schedule_scroll);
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
        LeagueData season = m_parent.getLeagueData();
        Group group = m_painter.getGroup();
        // Without a group the view can be shown as long as the season has at least one game.
        if (group == null)
            return season.getGameNum() > 0;

        int group_id = group.getId();
        DispStage stage = m_painter.getStage();
        int vs_num = group.getMaxVsNum();
        // With all stages the range is stage indices 0 to getMaxVsNum()-1; for one stage it is
        // that stage's block, e.g. stage 2 with getVsNum() 3 covers indices 6 to 8.
        int start = 0;
        if (!stage.isAll()) {
            vs_num = stage.getVsNum();
            start = stage.getStage() * vs_num;
        }

        int game_num = season.getGameNum();
        for (int i = 0; i < game_num; i++) {
            Game game = season.getGame(i);
            // A game counts when either team belongs to the group and the game's stage index in
            // that group falls inside the range.
            if ((season.getTeam(game.getHomeTeam()).getGroup() == group_id)
             || (season.getTeam(game.getAwayTeam()).getGroup() == group_id)) {
                int stage_ref = group.getStage(game);
                if ((start <= stage_ref) && (stage_ref < start + vs_num)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void changeCondition(Condition condition) {
        // does nothing
    }

    @Override
    public void update(boolean is_forced) {
        m_txt_title.setText(m_painter.getTitle());
        m_painter.setData();
        // idx is 1 when the third key column exists, so idx + 3 is the time-zone column's
        // separator index, after the first key, second key, optional third key and time.
        int idx = 0;
        if (m_painter.isAllGroup()) idx++;

        boolean chg_timezone = false;
        if (m_parent.getTimeZoneKind() != m_tz_kind) chg_timezone = true;
        // pushidx is 1 while the time-zone column is present, since that column shifts the
        // interleague columns one place right.
        int pushidx = 1;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_JAPAN) { // LOCAL -> JAPAN
            if (m_tz_kind == TzKind.TZ_LOCAL) {
                // The width is read before the deletion so that a later switch back to local time
                // restores it.
                m_tz_col_size = getSeparatorSize(idx + 3);
                delSeparator(idx + 3);
            }
            m_tz_kind = TzKind.TZ_JAPAN;
            pushidx = 0;
        }
        else { // JAPAN -> LOCAL
            if (m_tz_kind == TzKind.TZ_JAPAN) {
                addSeparator(idx + 3, m_tz_col_size);
            }
            m_tz_kind = TzKind.TZ_LOCAL;
        }
        if (m_painter.hasInterleagueBall()) {
            if (!m_has_interleague_ball) {
                // The home group column goes right after home result; after that insert the away
                // group column's place is 7 past idx, behind home group, home name and result.
                // Both columns take 120 dp.
                addSeparator(idx + 4 + pushidx, 120);
                idx += 7;
                addSeparator(idx + pushidx, 120);
            }
            m_has_interleague_ball = true;
        }
        else {
            if (m_has_interleague_ball) {
                // After the home group column is deleted, the away group column has moved from 7
                // to 6 places past idx, hence the smaller step.
                delSeparator(idx + 4 + pushidx);
                idx += 6;
                delSeparator(idx + pushidx);
            }
            m_has_interleague_ball = false;
        }

        // The view's minimum size follows the painter after the column set may have changed.
        m_view.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_ALL));
        m_view.setMinimumHeight(m_painter.getHeight(EnumViewPlace.VIEW_ALL));
        m_view.requestLayout();

        m_view.invalidate();
        // On a time-zone change the painter maps the current vertical scroll to a new position,
        // posted so that it applies after the relayout.
        if (chg_timezone) {
            int p = m_painter.getPositionForChangeTimeZone(m_scroll_view.getScrollY());
            m_run_schedule_scroll = new ScheduleScroll(m_scroll_view.getScrollX(), p);
            m_scroll_view.post(m_run_schedule_scroll);
        }
    }

    @Override
    public boolean canUpGame(Game game) {
        return m_painter.canUpGame(game);
    }

    @Override
    public boolean canDownGame(Game game) {
        return m_painter.canDownGame(game);
    }

    @Override
    public void upGame(Game game) {
        m_painter.upGame(game);
    }

    @Override
    public void downGame(Game game) {
        m_painter.downGame(game);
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
        m_content_view.setVisibility(View.GONE);
    }

    boolean isSameView(int group, DispStage stage, EnumOrder order) {
        return m_painter.isSameView(group, stage, order);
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

    /**
     * Game highlighted by a tap, or null.
     */
    Game getSelectGame() {
        return m_select_game;
    }

    /**
     * A width in dp is the pixel gap between this separator and the previous one divided by
     * density and truncated; column 0 adds back the 16 dp offset of separator 0. E.g. with density
     * 2 and margins 0 and 32 px the widths are 16 and 16 dp.
     */
    private int getSeparatorSize(int idx) {
        ViewGroup.MarginLayoutParams margin
                = (ViewGroup.MarginLayoutParams)m_separator.get(idx).getLayoutParams();
        if (idx == 0) {
            return (int)(margin.leftMargin / m_parent.getDensity()) + 16;
        }
        else {
            ViewGroup.MarginLayoutParams margin_bf
                    = (ViewGroup.MarginLayoutParams)m_separator.get(idx - 1).getLayoutParams();
            return (int)((margin.leftMargin - margin_bf.leftMargin) / m_parent.getDensity());
        }
    }

    /**
     * Right edge of the last column in dp, which is the sum of all column widths up to truncation
     * because separator 0 is offset by -16 dp.
     */
    int getLastSeparatorPlace() {
        int last = m_separator.size() - 1;
        ViewGroup.MarginLayoutParams margin
                = (ViewGroup.MarginLayoutParams)m_separator.get(last).getLayoutParams();
        return (int)(margin.leftMargin / m_parent.getDensity()) + 16;
    }

    int getFirstKeySize() {
        return getSeparatorSize(0);
    }

    int getSecondKeySize() {
        return getSeparatorSize(1);
    }

    int getThirdKeySize() {
        // Returns 0 when the column is absent so callers can sum all widths unconditionally; the
        // time-zone and group-name getters do the same.
        if (!m_painter.isAllGroup()) return 0;
        else return getSeparatorSize(2);
    }

    int getTimeSize() {
        if (!m_painter.isAllGroup()) return getSeparatorSize(2);
        else return getSeparatorSize(3);
    }

    int getTimeZoneSize() {
        if (m_parent.getTimeZoneKind() != TzKind.TZ_LOCAL) return 0;
        else {
            if (!m_painter.isAllGroup()) return getSeparatorSize(3);
            else return getSeparatorSize(4);
        }
    }

    int getHomeResultSize() {
        // Indices start from the layout without optional columns and rise by one for each optional
        // column to the left. These getters read the parent's current time zone and the painter's
        // interleague flag, so they match the separators only once update() has brought the list
        // in line with both.
        int idx = 3;
        if (m_painter.isAllGroup()) idx++;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getHomeGroupNameSize() {
        if (!m_painter.hasInterleagueBall()) return 0;
        int idx = 4;
        if (m_painter.isAllGroup()) idx++;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getHomeNameSize() {
        int idx = 4;
        if (m_painter.isAllGroup()) idx++;
        if (m_painter.hasInterleagueBall()) idx++;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getResultSize() {
        int idx = 5;
        if (m_painter.isAllGroup()) idx++;
        if (m_painter.hasInterleagueBall()) idx++;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getAwayGroupNameSize() {
        if (!m_painter.hasInterleagueBall()) return 0;
        int idx = 6;
        if (m_painter.isAllGroup()) idx++;
        // Base 6 is the away name's place without interleague; the home group column to the left
        // moves it to 7, where the away group column sits.
        if (m_painter.hasInterleagueBall()) idx++;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getAwayNameSize() {
        int idx = 6;
        if (m_painter.isAllGroup()) idx++;
        // Both group-name columns lie to the left of the away name, so interleague adds two.
        if (m_painter.hasInterleagueBall()) idx += 2;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getAwayResultSize() {
        int idx = 7;
        if (m_painter.isAllGroup()) idx++;
        if (m_painter.hasInterleagueBall()) idx += 2;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getNoteSize() {
        int idx = 8;
        if (m_painter.isAllGroup()) idx++;
        if (m_painter.hasInterleagueBall()) idx += 2;
        if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) idx++;
        return getSeparatorSize(idx);
    }

    int getHeaderIndex() {
        return m_header_idx;
    }

    /**
     * Width in pixels of the frame holding the scroll view.
     */
    int getScreenWidth() {
        return m_child_layout.getWidth();
    }

    boolean isClicked() {
        return m_is_clicked;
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

    ////////////////////////////////////////////////////////////////////////////
    //         implementation for this class
    ////////////////////////////////////////////////////////////////////////////

    private void addSeparator(int size) {
        // Appends a separator one column of size dp to the right of the last one. The first goes
        // at size - 16 dp, the offset that getSeparatorSize and getLastSeparatorPlace add back;
        // positions are worked out in dp and converted to pixels for the margin with truncation.
        int pos;
        if (m_separator.isEmpty()) {
            pos = size - 16;
        }
        else {
            ViewGroup.MarginLayoutParams margin
                    = (ViewGroup.MarginLayoutParams)m_separator.
                    get(m_separator.size() - 1).getLayoutParams();
            pos = (int)(margin.leftMargin / m_parent.getDensity() + size);
        }

        LayoutInflater inflater = (LayoutInflater)m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout separator = (LinearLayout)inflater.inflate(R.layout.separator, null);
        FrameLayout.LayoutParams lp
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The separator is placed only by its left margin inside the header frame and spans the
        // header's height.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = (int)(pos * m_parent.getDensity());
        m_header.addView(separator, lp);
        // Each separator gets its own listener, which finds its index by looking the view up in
        // m_separator at touch time.
        separator.setOnTouchListener(new SeparatorOnTouchListener());
        m_separator.add(separator);
        separator.requestLayout();
    }

    // inserts a column of the given size at idx by shifting the following separators
    // one column to the right; the last column is appended as a new separator
    private void addSeparator(int idx, int size) {
        // Requires idx of at least 1, since separator idx-1 is read. Each pass sets separator i to
        // the new position of i-1 plus margin_sum, then loads margin_sum with the old width of
        // column i. E.g. widths 40, 24, 168 at indices 2 to 4 with 72 inserted at 3 become 40, 72,
        // 24, and the old 168 is appended.
        int last = m_separator.size();
        int margin_sum;
        int margin_bf;
        margin_sum = (int)(size * m_parent.getDensity());
        ViewGroup.MarginLayoutParams margin
                = (ViewGroup.MarginLayoutParams)m_separator.get(idx - 1).getLayoutParams();
        margin_bf = margin.leftMargin;
        for (int i = idx; i < last; i++) {
            margin = (ViewGroup.MarginLayoutParams)m_separator.get(i - 1).getLayoutParams();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)m_separator.get(i).getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.START;
            int margin_tmp = lp.leftMargin;
            int diff = margin_tmp - margin_bf;
            if (i == 0) {
                lp.leftMargin = margin_sum - (int) (16 * m_parent.getDensity());
            }
            else {
                lp.leftMargin = margin.leftMargin + margin_sum;
            }
            margin_sum = diff;
            margin_bf = margin_tmp;
        }

        // The old width of the last column is appended in dp, and the minimum width is refreshed
        // because the table got wider.
        addSeparator((int)(margin_sum / m_parent.getDensity()));
        m_view.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_ALL));
    }

    // removes the column at idx by shifting the following separators
    // one column to the left and dropping the last separator
    private void delSeparator(int idx) {
        // Each pass sets separator i to the new position of i-1 plus the old width of column i+1,
        // read before separator i+1 moves; for separator 0 the -16 dp offset is used instead. E.g.
        // widths 72, 24, 168 at 3 to 5 with idx 3 become 24, 168 and the last separator is
        // dropped.
        int last = m_separator.size();
        for (int i = idx; i < last - 1; i++) {
            ViewGroup.MarginLayoutParams margin
                    = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
            int diff = ((ViewGroup.MarginLayoutParams) m_separator.get(i + 1).getLayoutParams()).leftMargin;
            diff -= margin.leftMargin;
            if (i == 0) {
                margin.leftMargin = diff - (int) (16 * m_parent.getDensity());
            }
            else {
                margin.leftMargin = diff
                        + ((ViewGroup.MarginLayoutParams) m_separator.get(i - 1).getLayoutParams()).leftMargin;
            }
        }
        m_header.removeView(m_separator.get(last - 1));
        m_separator.remove(last - 1);
        m_view.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_ALL));
    }

    private class ScrollViewListener implements ObservableWholeScrollView.ScrollViewListener {
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
            // Keeps the header separators aligned with the horizontally scrolled table; vertical
            // scrolling leaves the header in place. Scrolling also cancels the press highlight.
            m_header.scrollTo(scrollX, 0);
            m_is_clicked = false;
            m_view.invalidate();
        }
    }

    private class ScheduleGestureListener implements GraphicView.GestureListener {
        @Override
        public boolean onDown(EnumViewPlace place, MotionEvent event) {
            // Press position in the view's coordinates, made available to the painter through
            // isClicked, getClickX and getClickY.
            m_is_clicked = true;
            m_clk_x = event.getX();
            m_clk_y = event.getY();
            m_view.invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent event) {
            // The game is found from the y position alone. Tapping the selected game again clears
            // the selection; any other tap selects whatever getGame returns.
            Game game = m_painter.getGame((int)event.getY());
            if (m_select_game == null) {
                m_select_game = game;
            }
            else if (m_select_game.equals(game)) {
                m_select_game = null;
            }
            else {
                m_select_game = game;
            }

            m_view.invalidate();
            return true;
        }

        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent event) {
            Game game = m_painter.getGame((int)event.getY());
            if (game != null) {
                LeagueData season = m_parent.getLeagueData();
                int px_x = (int)event.getX();
                float density = getDensity();
                // key_size is the left edge in dp of the home name column, the sum of all widths
                // before it with absent columns counting 0, scaled by density to compare with the
                // touch x. Without optional columns home name spans 96 to 264 dp (16+16+40+24,
                // then 168 wide).
                int key_size = getFirstKeySize() + getSecondKeySize() + getThirdKeySize()
                        + getTimeSize() + getTimeZoneSize() + getHomeResultSize() + getHomeGroupNameSize();
                int size = getHomeNameSize();
                Team team = null;
                if ((px_x >= (int)(key_size * density)) && (px_x < (int)((key_size + size) * density))) {
                    team = season.getTeam(game.getHomeTeam());
                }
                else {
                    // Moves the edge past home name, result and away group name to the start of
                    // the away name column.
                    key_size += size + getResultSize() + getAwayGroupNameSize();
                    size = getAwayNameSize();
                    if ((px_x >= (int)(key_size * density)) && (px_x < (int)((key_size + size) * density))) {
                        team = season.getTeam(game.getAwayTeam());
                    }
                }

                // The dialog opens for any long press on a game; team stays null outside the two
                // name columns.
                m_parent.showLongPressDlg(m_painter.getStage(), m_painter.getGroup(), game, team, null);
                m_is_clicked = false;
            }
        }

        @Override
        public void onUp(EnumViewPlace place) {
            m_is_clicked = false;
            m_view.invalidate();
        }
    }

    private class SeparatorOnTouchListener implements View.OnTouchListener {
        /**
         * Pixel margins at touch-down of the dragged separator and every one to its right; a drag
         * shifts them all by the same amount, so only the column left of the dragged separator
         * changes width.
         */
        private final ArrayList<Integer> m_down_margin_left = new ArrayList<>();
        private float m_down_x;
        /**
         * Pixels the table has been auto-scrolled during this drag, added to the finger's own
         * movement.
         */
        private int m_scroll_x;
        private final Handler m_scroll_handler = new Handler(Looper.getMainLooper());
        private final Scroller m_scroller = new Scroller();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int idx = m_separator.indexOf(view);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // register information for comparing before and after scrolling.
                    m_header_idx = idx;
                    // Raw screen coordinates keep their meaning while the header scrolls under the
                    // finger.
                    m_down_x = event.getRawX();
                    m_scroll_x = 0;
                    m_down_margin_left.clear();
                    for (int i = idx; i < m_separator.size(); i++) {
                        ViewGroup.MarginLayoutParams rlp
                                = (ViewGroup.MarginLayoutParams)m_separator.get(i).getLayoutParams();
                        m_down_margin_left.add(rlp.leftMargin);
                    }
                    m_scroller.setSpeed(0, event.getRawX(), idx);
                    // The scroller polls every 50 ms from touch-down until ACTION_UP or
                    // ACTION_CANCEL. With speed 0 it only reschedules itself.
                    m_scroll_handler.postDelayed(m_scroller, 50);
                    m_view.invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Within 32 dp of either screen edge the table auto-scrolls, faster nearer the
                    // edge: x of 10 dp gives -22 px per tick, and 1 dp from the right edge gives
                    // 31. Elsewhere speed 0 halts the scrolling.
                    int w_dp = (int) (m_scroll_view.getWidth() / m_parent.getDensity());
                    int x = (int) (event.getRawX() / m_parent.getDensity());
                    if ((x > 0) && (x < 32)) {
                        m_scroller.setSpeed(x - 32, event.getRawX(), idx);
                    } else if ((x > w_dp - 32) && (x < w_dp)) {
                        m_scroller.setSpeed(32 - (w_dp - x), event.getRawX(), idx);
                    } else {
                        m_scroller.setSpeed(0, event.getRawX(), idx);
                    }

                    int diff = getDx(event.getRawX(), idx);
                    for (int i = idx; i < m_separator.size(); i++) {
                        ViewGroup.MarginLayoutParams rlp
                                = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
                        // Setting the margin keeps later layout passes in step, while layout()
                        // moves the separator at once.
                        rlp.leftMargin = m_down_margin_left.get(i - idx) + diff;
                        m_separator.get(i)
                                .layout(rlp.leftMargin,
                                        rlp.topMargin,
                                        rlp.leftMargin + m_separator.get(i).getWidth(),
                                        rlp.topMargin + m_separator.get(i).getHeight());
                    }
                    m_view.requestLayout();
                    m_view.invalidate();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // restrict minimum column size
                    m_view.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_ALL));
                    // Stops the scroller, which otherwise reposts itself every 50 ms, and ends the
                    // drag.
                    m_scroll_handler.removeCallbacksAndMessages(null);
                    m_header_idx = -1;
                    m_view.invalidate();
                    return true;
                default:
                    return view.performClick();
            }
        }

        /**
         * Drag offset in pixels, clamped so the column left of the separator never gets a negative
         * width: separator 0 stays at least -16 dp, any other stays at or right of the previous
         * separator. E.g. previous at 100 px and this one down at 150 px, a drag of -80 is cut to
         * -50.
         */
        private int getDx(float x, int idx) {
            int diff = (int) (x - m_down_x + m_scroll_x);
            if (idx == 0) {
                int size = (int) ((m_down_margin_left.get(0) + diff) / m_parent.getDensity());
                if (size + 16 < 0) diff = (int) (-16 * m_parent.getDensity()) - m_down_margin_left.get(0);
                return diff;
            } else {
                ViewGroup.MarginLayoutParams rlp
                        = (ViewGroup.MarginLayoutParams) m_separator.get(idx - 1).getLayoutParams();
                if (rlp.leftMargin > m_down_margin_left.get(0) + diff) {
                    diff = rlp.leftMargin - m_down_margin_left.get(0);
                }
                return diff;
            }
        }

        private class Scroller implements Runnable {
            private int m_speed;
            private float m_x;
            private int m_idx;

            private void setSpeed(int mov, float x, int idx) {
                m_speed = mov;
                m_x = x;
                m_idx = idx;
            }

            @Override
            public void run() {
                // Speed 0 changes nothing but still reposts below, so polling lasts until the
                // touch ends.
                if (m_speed != 0) {
                    int scroll_x = m_scroll_view.getScrollX();
                    scroll_x += m_speed;
                    // Scrolling left stops at 0, and m_scroll_x gains only the distance really
                    // moved, so the separators stay under the finger.
                    if (scroll_x < 0) scroll_x = 0;
                    m_scroll_x += scroll_x - m_scroll_view.getScrollX();

                    int diff = getDx(m_x, m_idx);
                    for (int i = m_idx; i < m_separator.size(); i++) {
                        ViewGroup.MarginLayoutParams rlp
                                = (ViewGroup.MarginLayoutParams) m_separator.get(i).getLayoutParams();
                        rlp.leftMargin = m_down_margin_left.get(i - m_idx) + diff;
                        m_separator.get(i)
                                .layout(rlp.leftMargin,
                                        rlp.topMargin,
                                        rlp.leftMargin + m_separator.get(i).getWidth(),
                                        rlp.topMargin + m_separator.get(i).getHeight());
                    }
                    // While scrolling right the minimum width is refreshed from the painter as the
                    // dragged column widens.
                    if (m_speed > 0) {
                        // restrict minimum column size
                        m_view.setMinimumWidth(m_painter.getWidth(EnumViewPlace.VIEW_ALL));
                    }
                    m_view.requestLayout();
                    m_scroll_view.scrollTo(scroll_x, m_scroll_view.getScrollY());
                }
                m_scroll_handler.postDelayed(this, 50);
            }
        }
    }

    private class TitleScroll implements Runnable {
        private final int m_x;

        private TitleScroll(int x) {
            m_x = x;
        }

        @Override
        public void run() {
            // Clearing the field first tells onSaveInstanceState that the restoration has been
            // applied.
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }

        private int getScrollX() {
            return m_x;
        }
    }

    private class ScheduleScroll implements Runnable {
        private final int m_x;
        private final int m_y;

        ScheduleScroll(int x, int y) {
            m_x = x;
            m_y = y;
        }

        @Override
        public void run() {
            m_run_schedule_scroll = null;
            m_scroll_view.scrollTo(m_x, m_y);
        }

        private int getScrollX() {
            return m_x;
        }

        private int getScrollY() {
            return m_y;
        }
    }
}
