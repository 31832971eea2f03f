/*
 * Builds the head-to-head results screen for one group and stage. onCreate inflates a title bar
 * and a content frame, then places a DivQuartersBaseLUView in the frame; that view draws its cells
 * through a VersusPainter. Touches reach the inner VersusGestureListener, which records where a
 * press happened, toggles the selected team on a tap, and on a long press asks the parent activity
 * to open a team screen, a matchup screen or a game dialog. The package-level getters expose the
 * click state, selected team, column sizes and density to the view and painter. onCreate must run
 * before the save, update, destroy and visibility methods, because they use the views it creates.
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

/**
 * 星取ビュー
 */
public class VersusView implements LeagueView {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; both sides must use
     * the same strings, or the saved state is lost without error.
     */
    private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
    private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
    private static final String KEY_SELECT_TEAM = "select team";

    /**
     * Activity that supplies the inflater, league data, density and colours, and that opens the
     * team, matchup and long-press screens.
     */
    private final LeagueActivity m_parent;
    /**
     * Created once from the group id and stage. It supplies the title, group and stage, and maps
     * touch positions to teams and games.
     */
    private final VersusPainter m_painter;
    private LinearLayout m_content_view;
    private HorizontalScrollView m_sv_title;
    private TextView m_txt_title;
    private DivQuartersBaseLUView m_div_view;
    /**
     * Team picked by tapping, or null when none is picked; it is saved by id and restored only
     * when the saved id is not negative.
     */
    private Team m_select_team;
    /**
     * True from a press until release, a scroll, or a long press that opens another screen; it
     * travels with m_clk_place, m_clk_x and m_clk_y.
     */
    private boolean m_is_clicked;
    private EnumViewPlace m_clk_place;
    private float m_clk_x;
    private float m_clk_y;
    /**
     * Pending title-scroll restore; the task sets this back to null when it runs, so non-null
     * means the restore has not happened yet.
     */
    private TitleScroll m_run_title_scroll;

    /**
     * コンストラクタ
     * 星取ビューを生成する
     */
    public VersusView(LeagueActivity parent, int group_id, DispStage stage) {
        super();
        m_parent = parent;
        m_painter = new VersusPainter(this, group_id, stage);
        m_select_team = null;
        m_is_clicked = false;
        m_run_title_scroll = null;
    }

    /*
     * (ダイアログを除く)画面が実体化されるときに呼ばれる
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final LayoutInflater inflate = (LayoutInflater) m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_content_view = (LinearLayout) inflate.inflate(R.layout.child_view, null);
        m_sv_title = m_content_view.findViewById(R.id.sv_cv_title);
        m_txt_title = m_content_view.findViewById(R.id.txt_cv_title);
        final FrameLayout content_view = m_content_view.findViewById(R.id.ll_cv_content);
        m_txt_title.setText(m_painter.getTitle());
        if (savedInstanceState != null) {
            // The scroll is posted rather than done at once, so it runs only after the scroll view
            // has been laid out; the key is always written on save.
            m_run_title_scroll = new TitleScroll(savedInstanceState.getInt(KEY_TITLE_SCROLL_X));
            m_sv_title.post(m_run_title_scroll);
            // The default of -1 marks "no selection", because onSaveInstanceState writes this key
            // only when a team is selected.
            final int team_id = savedInstanceState.getInt(KEY_SELECT_TEAM, -1);
            if (team_id >= 0) {
                m_select_team = m_parent.getLeagueData().getTeam(team_id);
            }
        }

        // 星、勝敗欄表示
        m_div_view = new DivQuartersBaseLUView(m_parent, this, m_painter);
        // Stays null on a fresh start, so the inner view starts from its own defaults.
        Bundle save_instance_state = null;
        if (savedInstanceState != null) {
            save_instance_state = savedInstanceState.getBundle(KEY_DIV_VIEW_SAVE);
        }
        m_div_view.onCreate(save_instance_state);
        m_div_view.setGestureListener(new VersusGestureListener());
        content_view.addView(m_div_view.getContentView());

        // Starts hidden; the owner shows it later through display().
        m_content_view.setVisibility(View.INVISIBLE);
    }

    /*
     * (ダイアログを除く)画面の情報（画面が実体化された時に指定される情報のうち現時点で有効なデータ）を保存する
     */
    @Override
    public Bundle onSaveInstanceState() {
        // 描画の設定値を退避
        final Bundle save_instance_state = new Bundle();
        save_instance_state.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());
        // If the posted restore has not run yet, the scroll view still sits at its start position,
        // so the pending target is saved instead of the live offset.
        if (m_run_title_scroll != null) {
            save_instance_state.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
        } else {
            save_instance_state.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
        }
        if (m_select_team != null) {
            save_instance_state.putInt(KEY_SELECT_TEAM, m_select_team.getId());
        }

        return save_instance_state;
    }

    /*
     * (ダイアログを除く)画面が実体化から開放されるときに呼ばれる
     */
    @Override
    public void onDestroy() {
        // 内部ビューの廃棄
        m_div_view.onDestroy();

        // スクロールイベントがあれば取り消し
        if (m_run_title_scroll != null) {
            // Keeps the posted restore from touching the scroll view after the screen is torn
            // down.
            m_sv_title.removeCallbacks(m_run_title_scroll);
        }
    }

    /*  LeagueView#canDownGame の説明を参照 */
    @Override
    public boolean canDownGame(Game game) {
        // サポートしない
        return false;
    }

    /*  LeagueView#canUpGame の説明を参照 */
    @Override
    public boolean canUpGame(Game game) {
        // サポートしない
        return false;
    }

    /*  LeagueView#changeCondition の説明を参照 */
    @Override
    public void changeCondition(Condition condition) {
        // サポートしない
    }

    /*  LeagueView#downGame の説明を参照 */
    @Override
    public void downGame(Game game) {
        // サポートしない
    }

    /*  LeagueView#onPause の説明を参照 */
    @Override
    public void onPause() {
        // 処理なし
    }

    /*  LeagueView#onRestoreInstanceState の説明を参照 */
    @Override
    public void onRestoreInstanceState(Bundle save_instance_state) {
        // 処理なし
    }

    /*  LeagueView#onResume の説明を参照 */
    @Override
    public void onResume() {
        // 処理なし
    }

    /*  LeagueView#upGame の説明を参照 */
    @Override
    public void upGame(Game game) {
        // サポートしない
    }

    /*  LeagueView#accept の説明を参照 */
    @Override
    public void accept(ViewVisitor visitor) {
        // Double dispatch: calls the visitor's VersusView overload, which is how ViewChkVisitor
        // can tell this view apart from the other kinds.
        visitor.visit(this);
    }

    /*  LeagueView#getContentView の説明を参照 */
    @Override
    public View getContentView() {
        return m_content_view;
    }

    /*  LeagueView#getTitle の説明を参照 */
    @Override
    public String getTitle() {
        return m_painter.getTitle();
    }

    /*  LeagueView#canDisplay の説明を参照 */
    @Override
    public boolean canDisplay() {
        // True when at least one vs-slot in the checked range has a game. When all stages are
        // shown, slots 0 to getMaxVsNum()-1 are checked; otherwise only the current stage's block
        // is checked.
        boolean can_display = false;
        final Group group = m_painter.getGroup();
        final DispStage stage = m_painter.getStage();
        int max_team_id;
        int team_idx = 0;

        if (stage.isAll()) {
            // 全試合表示
            max_team_id = group.getMaxVsNum();
        } else {
            // 指定試合表示
            max_team_id = stage.getVsNum();
            // For a single stage the block starts at stage × slots-per-stage. For example, stage 2
            // with 3 slots per stage checks slots 6, 7 and 8.
            team_idx = stage.getStage() * max_team_id;
        }
        for (int idx = 0; idx < max_team_id; idx++) {
            if (group.getGameNum(team_idx + idx) > 0) {
                can_display = true;
                break;
            }
        }

        return can_display;
    }

    /*  LeagueView#update の説明を参照 */
    @Override
    public void update(boolean is_full_layout) {
        // 内部ビューの更新
        if (is_full_layout) {
            // タイトル設定
            m_txt_title.setText(m_painter.getTitle());

            // 描画データ設定
            m_painter.setData();
            // After the painter reloads its data, sizes and minimums are worked out again before
            // the redraw; a partial update (false) does nothing here.
            m_div_view.setDivSize();
            m_div_view.setMinimum();
            m_div_view.invalidate();
        }
    }

    /*  LeagueView#getViewSave の説明を参照 */
    @Override
    public ViewSave getViewSave() {
        // Lets the activity rebuild this view later from the painter's save object.
        return m_painter.getViewSave();
    }

    /**
     * ビューを折りたたみ状態にする
     */
    @Override
    public void close() {
        // GONE also frees the layout space, unlike the INVISIBLE set by undisplay, which keeps it.
        m_content_view.setVisibility(View.GONE);
    }

    /**
     * ビューを非表示状態にする
     */
    @Override
    public void undisplay() {
        m_content_view.setVisibility(View.INVISIBLE);
    }

    /**
     * ビューを表示状態にする
     */
    @Override
    public void display() {
        m_content_view.setVisibility(View.VISIBLE);
    }

    /**
     * タイトルのスクロール位置復元を行う
     */
    private class TitleScroll implements Runnable {
        /**
         * Scroll position to restore, in the scroll view's pixel units.
         */
        private final int m_x;

        private TitleScroll(int x) {
            super();
            m_x = x;
        }

        public void run() {
            // Cleared first, so that onSaveInstanceState and onDestroy treat the restore as done.
            m_run_title_scroll = null;
            m_sv_title.scrollTo(m_x, 0);
        }

        private int getScrollX() {
            return m_x;
        }
    }

    /**
     * VersusViewで使用するGestureイベント
     */
    private class VersusGestureListener implements GraphicView.GestureListener {
        /*  GestureListener#onDown の説明を参照 */
        @Override
        public boolean onDown(EnumViewPlace place, MotionEvent event) {
            // Stores the press place and raw pixel position, then redraws so the pressed state can
            // be drawn.
            m_is_clicked = true;
            m_clk_place = place;
            m_clk_x = event.getX();
            m_clk_y = event.getY();
            m_div_view.invalidate();

            return true;
        }

        /*  GestureListener#onLongPress の説明を参照 */
        @Override
        public void onLongPress(EnumViewPlace place, MotionEvent event) {
            // Pixel coordinates are divided by density before they go to the painter. For example,
            // x = 300 at density 2.0 gives 150.
            final int pos_x = (int) ((event.getX() / getDensity()));
            final int pos_y = (int) ((event.getY() / getDensity()));
            final DispStage stage;
            final Team l_team;
            final Team u_team;
            final Game game;

            // Only the VIEW_LD and VIEW_RD places react; a long press anywhere else is ignored.
            if (place == EnumViewPlace.VIEW_LD) {
                // 左下ビューが長押しされた場合
                if (pos_x >= getRankSize() && pos_x < getRankSize() + getTeamNameSize()) {
                    // チーム名エリアの長押しの場合はチームビュー起動
                    l_team = m_painter.getTeam(place, pos_y);
                    stage = m_painter.getStage();
                    // The team screen opens only when the team has played at least one game in
                    // this stage. The click state is then cleared, so the press highlight does not
                    // stay behind.
                    if (l_team != null && l_team.getWholeGameNum(stage) > 0) {
                        m_parent.showTeamView(stage, l_team);
                        m_is_clicked = false;
                        m_div_view.invalidate();
                    }
                }
            } else if (place == EnumViewPlace.VIEW_RD) {
                // 右下表ビューが長押しされた場合
                stage = m_painter.getStage();
                // A game under the finger wins and opens its dialog. Otherwise the matchup screen
                // opens, but only if both the row team and the column team exist and have met in
                // this stage.
                game = m_painter.getGame(place, pos_x, pos_y);
                l_team = m_painter.getTeam(place, pos_y);
                u_team = m_painter.getOpponentTeam(place, pos_x);
                if (game != null) {
                    // 試合の長押しの場合は長押しダイアログ表示
                    m_parent.showLongPressDlg(stage, m_painter.getGroup(), game, l_team, u_team);
                    m_is_clicked = false;
                    m_div_view.invalidate();
                } else if (l_team != null && u_team != null && l_team.getWholeGameNum(u_team, stage) > 0) {
                    // 試合以外の長押しの場合は対戦ビュー起動
                    m_parent.showVsTeamView(stage, l_team, u_team);
                    m_is_clicked = false;
                    m_div_view.invalidate();
                }
            }
        }

        /*  GestureListener#onSingleTapConfirmed の説明を参照 */
        @Override
        public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent event) {
            // Only the y position is used, so a tap anywhere along a row picks that row's team. A
            // tap that maps to no team clears any selection.
            final int pos_y = (int) ((event.getY() / getDensity()));
            final Team l_team = m_painter.getTeam(place, pos_y);

            // チーム選択処理
            if (m_select_team == null) {
                // 未選択→選択
                m_select_team = l_team;
            } else if (m_select_team.equals(l_team)) {
                // 選択済みの同じチームをクリック→未選択に戻す
                m_select_team = null;
            } else {
                // 選択済みの別のチームをクリック→選択に変更
                m_select_team = l_team;
            }

            // 再描画
            m_div_view.invalidate();
            return true;
        }

        /*  GestureListener#onUp の説明を参照 */
        @Override
        public void onUp(EnumViewPlace place) {
            // A release ends the pressed state and redraws, so the highlight goes away.
            m_is_clicked = false;
            m_div_view.invalidate();
        }
    }

    /*  スクロール時はクリック状態を解除する */
    @Override
    public void onScrollChanged() {
        // Drops the press so the highlight does not follow a scroll; unlike onUp it does not
        // redraw.
        m_is_clicked = false;
    }

    /**
     * 順位欄の幅を取得する
     *
     * @return 順位欄の幅
     */
    int getRankSize() {
        // Separator 0 is the rank column width and separator 1 the team-name column width;
        // onLongPress uses both to test whether x falls in the name column.
        return m_div_view.getSeparatorSize(0);
    }

    /**
     * チーム名の幅を取得する
     *
     * @return チーム名の幅
     */
    int getTeamNameSize() {
        return m_div_view.getSeparatorSize(1);
    }

    /**
     * 左側ビューのサイズを取得する
     *
     * @return 左側ビューのサイズ
     */
    int getLeftViewSize() {
        return m_div_view.getLeftViewSize();
    }

    /**
     * ヘッダのインデックスを取得する
     *
     * @return ヘッダのインデックス
     */
    int getHeaderIndex() {
        return m_div_view.getHeaderIndex();
    }

    /**
     * X方向のスクロール量を取得する
     *
     * @return スクロール量
     */
    int getScrollX() {
        return m_div_view.getScrollX();
    }

    /**
     * 色リソースを取得する
     *
     * @param rid リソースＩＤ
     * @return 色
     */
    int getColor(int rid) {
        return m_parent.getResColor(rid);
    }

    /**
     * 情報管理クラスを取得する
     *
     * @return 情報管理クラス
     */
    LeagueData getLeagueData() {
        return m_parent.getLeagueData();
    }

    /**
     * 端末密度を取得する
     *
     * @return 端末密度
     */
    float getDensity() {
        return m_parent.getDensity();
    }

    /**
     * 自身が同じビューかどうかを調べる
     *
     * @param group_id グループID
     * @param stage    ステージ
     * @return 同じビューならtrue
     */
    boolean isSameView(int group_id, DispStage stage) {
        return m_painter.isSameView(group_id, stage);
    }

    /**
     * 選択中のチームを取得する
     *
     * @return 選択中のチーム
     */
    Team getSelectTeam() {
        return m_select_team;
    }

    /**
     * クリック中かどうかを取得する
     *
     * @return クリック中の場合はtrue,そうでない場合はfalse
     */
    boolean isClicked() {
        return m_is_clicked;
    }

    /**
     * 入力イベント発生場所を返す
     *
     * @return 入力イベント発生場所
     */
    EnumViewPlace getClickPlace() {
        return m_clk_place;
    }

    /**
     * 入力イベントのＸ座標を返す
     *
     * @return Ｘ座標
     */
    float getClickX() {
        return m_clk_x;
    }

    /**
     * 入力イベントのＹ座標を返す
     *
     * @return Ｙ座標
     */
    float getClickY() {
        return m_clk_y;
    }
}
