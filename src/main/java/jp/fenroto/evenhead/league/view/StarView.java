/*
 * Shows one group's games in a "star" grid: a horizontally scrolling title above a
 * DivQuartersBaseLUView whose cells are drawn by a StarPainter picked from the order passed in.
 * onCreate must run first, since it builds the views and the grid that every later call uses.
 * Touch events from the grid are turned into shared state: which team is selected and where the
 * finger is down. The painter and grid can read this state back through the package getters. The
 * saved Bundle holds the grid's own state, the title scroll position and the selected team's id,
 * and onCreate restores them.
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
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

public class StarView implements LeagueView {
    /**
     * Bundle keys; their text only needs to stay stable between save and restore.
     */
    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_SELECT_TEAM = "select team";
    private final LeagueActivity m_parent;
    private final StarPainter m_painter;
    private LinearLayout m_content_view;
    private HorizontalScrollView m_sv_title;
    private TextView m_txt_title;
    private DivQuartersBaseLUView m_div_view;
    /**
     * Null means no team is selected; a single tap sets it, and tapping the same team again clears
     * it.
     */
    private Team m_select_team;
    /**
     * True from a grid press until it is released, scrolled or consumed by a long-press action;
     * m_clk_place, m_clk_x and m_clk_y are meaningful only while this is true.
     */
    private boolean m_is_clicked = false;
    private EnumViewPlace m_clk_place;
    private float m_clk_x;
    private float m_clk_y;
    /**
     * Title scroll posted by onCreate that has not run yet; it is null once it has run or when
     * nothing was restored.
     */
    private TitleScroll m_run_title_scroll = null;

    /**
     * The index is handed to the painter; ORDER_ROUND and ORDER_DATE get their own painter, and
     * every other order falls back to StarRoundConsideringDatePainter.
     */
    StarView( LeagueActivity parent, int index, DispStage stage, EnumOrder order ) {
        m_parent = parent;
        m_select_team = null;
        switch ( order ) {
        case ORDER_ROUND:
            m_painter = new StarRoundPainter( this, index, stage );
            break;
        case ORDER_DATE:
            m_painter = new StarDatePainter( this, index, stage );
            break;
        default:
            m_painter = new StarRoundConsideringDatePainter( this, index, stage );
            break;
        }
    }

    @Override
    public void onCreate( Bundle bundle ) {
        // Inflated with no parent; the caller attaches the view through getContentView.
        LayoutInflater layout_inflater = (LayoutInflater) m_parent.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        m_content_view = (LinearLayout) layout_inflater.inflate( R.layout.child_view, null );
        m_sv_title = (HorizontalScrollView) m_content_view.findViewById( R.id.sv_cv_title );
        m_txt_title = (TextView) m_content_view.findViewById( R.id.txt_cv_title );
        FrameLayout div_content_view = (FrameLayout) m_content_view.findViewById( R.id.ll_cv_content );
        m_txt_title.setText( m_painter.getTitle() );

        Bundle bundle_view = null;
        if ( bundle != null ) {
            // The scroll is posted rather than applied now, so it takes effect once the title has
            // been laid out.
            m_run_title_scroll = new TitleScroll( bundle.getInt( KEY_TITLE_SCROLL_X ) );
            m_sv_title.post( m_run_title_scroll );

            // The default of -1 covers a save with no selected team, because onSaveInstanceState
            // leaves the key out in that case.
            int team_result_id = bundle.getInt( KEY_SELECT_TEAM, -1 );
            if ( team_result_id >= 0 ) {
                m_select_team = m_parent.getLeagueData().getTeam( team_result_id );
            }

            bundle_view = bundle.getBundle( KEY_DIV_VIEW_SAVE );
        }
        // Built after the restore so that its own saved Bundle (or null on a fresh start) can be
        // passed to its onCreate.
        m_div_view = new DivQuartersBaseLUView( m_parent, this, m_painter );
        m_div_view.onCreate( bundle_view );
        m_div_view.setGestureListener( new StarGestureListener() );
        div_content_view.addView( m_div_view.getContentView() );

        // Starts hidden, and display() makes it visible.
        m_content_view.setVisibility( View.INVISIBLE );
    }

    @Override
    public void onRestoreInstanceState( Bundle bundle ) {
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
        bundle.putBundle( KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState() );
        // If the restore scroll is still pending, the current scroll position is not yet the
        // restored one, so the pending x is saved instead.
        if ( m_run_title_scroll != null ) {
            bundle.putInt( KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX() );
        } else {
            bundle.putInt( KEY_TITLE_SCROLL_X, m_sv_title.getScrollX() );
        }
        if ( m_select_team != null ) {
            bundle.putInt( KEY_SELECT_TEAM, m_select_team.getId() );
        }
        return bundle;

    }

    @Override
    public void onDestroy() {
        m_div_view.onDestroy();
        // Drops a scroll that has not run yet, so it cannot touch the title after teardown.
        if ( m_run_title_scroll != null ) {
            m_sv_title.removeCallbacks( m_run_title_scroll );
        }
    }

    @Override
    public void upGame( Game game ) {
    }

    @Override
    public void downGame( Game game ) {
    }

    @Override
    public boolean canUpGame( Game game ) {
        return false;
    }

    @Override
    public boolean canDownGame( Game game ) {
        return false;
    }

    @Override
    public void changeCondition( Condition condition ) {
    }

    @Override
    public void accept( ViewVisitor visitor ) {
        visitor.visit( this );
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
        // Returns true as soon as any round in range has a game. With a single stage the range is
        // that stage's block of rounds; for example, getVsNum 3 and getStage 2 give offset 6, so
        // rounds 6, 7 and 8 are checked. Otherwise every round from 0 to getMaxVsNum - 1 is
        // checked.
        Group group = m_painter.getGroup();
        DispStage stage = m_painter.getStage();
        int offset;
        int max_vs_num = group.getMaxVsNum();
        if ( stage.isAll() == false ) {
            max_vs_num = stage.getVsNum();
            offset = stage.getStage() * max_vs_num;
        } else {
            offset = 0;
        }
        for ( int vs_index=0; vs_index<max_vs_num; vs_index++ ) {
            if ( group.getGameNum( offset + vs_index ) > 0 ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update( boolean is_add_game ) {
        // Refreshes the title and the painter's data, then resizes the grid and redraws it.
        m_txt_title.setText( m_painter.getTitle() );

        m_painter.setData();

        m_div_view.setDivSize();
        m_div_view.setMinimum();
        m_div_view.invalidate();
    }

    @Override
    public ViewSave getViewSave() {
        return m_painter.getViewSave();
    }

    @Override
    public void display() {
        m_content_view.setVisibility( View.VISIBLE );
    }

    @Override
    public void undisplay() {
        m_content_view.setVisibility( View.INVISIBLE );
    }

    @Override
    public void close() {
        m_content_view.setVisibility( View.GONE );
    }

    @Override
    public void onScrollChanged() {
        // Scrolling cancels the pressed state, so no press is shown after the grid moves.
        m_is_clicked = false;
    }

    LeagueData getLeagueData() {
        return m_parent.getLeagueData();
    }

    TzKind getTimeZoneKind() {
        return m_parent.getTimeZoneKind();
    }

    /**
     * The grid's first separator gives the rank column width, and the second gives the team-name
     * column width.
     */
    int getRankSize() {
        return m_div_view.getSeparatorSize( 0 );
    }

    int getTeamNameSize() {
        return m_div_view.getSeparatorSize( 1 );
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

    float getDensity() {
        return m_parent.getDensity();
    }

    boolean isSameView( int index, DispStage stage, EnumOrder order ) {
        return m_painter.isSameView( index, stage, order );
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

    int getColor( int res_id ) {
        return m_parent.getResColor( res_id );
    }

    private class StarGestureListener implements GraphicView.GestureListener {
        @Override
        public boolean onDown( EnumViewPlace place, MotionEvent event ) {
            m_is_clicked = true;
            m_clk_place = place;
            m_clk_x = event.getX();
            m_clk_y = event.getY();
            m_div_view.invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed( EnumViewPlace place, MotionEvent event ) {
            // The tap's y is divided by the screen density before the painter looks up the team
            // row.
            int vpos = (int)( event.getY() / getDensity() );
            Team team = m_painter.getTeam( place, vpos );
            // A tap on the selected team clears the selection, and a tap anywhere else selects
            // whatever team the painter returns, which may be null.
            if ( m_select_team == null ) {
                m_select_team = team;
            } else {
                if ( m_select_team.equals( team ) ) {
                    m_select_team = null;
                } else {
                    m_select_team = team;
                }
            }
            m_div_view.invalidate();
            return true;
        }

        @Override
        public void onLongPress( EnumViewPlace place, MotionEvent event ) {
            Team team;
            // In the lower-left area only the team-name column counts. For example, with a rank
            // width of 40 and a name width of 100, hpos 40 to 139 is accepted and anything else is
            // ignored.
            if ( place == EnumViewPlace.VIEW_LD ) {
                int hpos = (int)( event.getX() / getDensity() );
                if ( hpos < m_div_view.getSeparatorSize( 0 ) ||
                        hpos >= m_div_view.getSeparatorSize( 0 ) + m_div_view.getSeparatorSize( 1 ) ) {
                    return;
                }

                int vpos = (int)( event.getY() / getDensity() );
                team = m_painter.getTeam( place, vpos );
                DispStage stage = m_painter.getStage();
                // Opens the team view only for a team that has at least one game in the current
                // stage.
                if ( team != null && team.getWholeGameNum( stage ) > 0 ) {
                    m_parent.showTeamView( stage, team );
                    m_is_clicked = false;
                    m_div_view.invalidate();
                }
            }
            else if ( place == EnumViewPlace.VIEW_RD ) {
                int hpos = (int)( event.getX() / getDensity() );
                int vpos = (int)( event.getY() / getDensity() );
                Game game = m_painter.getGame( place, hpos, vpos );
                if ( game != null ) {
                    m_parent.showLongPressDlg( m_painter.getStage(), m_painter.getGroup(), game, null, null );
                    m_is_clicked = false;
                    m_div_view.invalidate();
                }
            }
        }

        @Override
        public void onUp( EnumViewPlace place ) {
            m_is_clicked = false;
            m_div_view.invalidate();
        }
    }

    private class TitleScroll implements Runnable {
        private final int m_x;

        private TitleScroll( int x ) {
            m_x = x;
        }

        private int getScrollX() {
            return m_x;
        }

        @Override
        public void run() {
            // Clears the pending marker before scrolling, so a save made after this point reads
            // the live scroll position.
            m_run_title_scroll = null;
            m_sv_title.scrollTo( m_x, 0 );
        }
    }
}
