/*
 * Shows a league's clinch-number table: a ClinchNumPainter draws it inside a DivQuartersBaseLUView
 * below a horizontally scrolling title. Touch gestures write the shared click flag, press place
 * and coordinates and the selected team into this object, then invalidate the view; package
 * getters hand that state and the column sizes back out. onCreate inflates the layout, restores
 * the pending title scroll and the selected team, and builds the divided view. display, undisplay,
 * onResume, onPause and update start or stop the painter's progress task, starting it only while
 * the content is visible. Game editing and condition changes are refused or ignored.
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

public class ClinchNumView implements LeagueView {
	/**
	 * Bundle keys: the divided view's nested state, the title scroll offset, and the selected
	 * team's id.
	 */
	private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
	private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
	private static final String KEY_SELECT_TEAM = "select team";

	private class ClinchNumGestureListener implements GraphicView.GestureListener {
		@Override
		public boolean onDown(EnumViewPlace place, MotionEvent event) {
			// The press place and raw pixel coordinates are kept until onUp, a long press or a
			// scroll clears the flag, and are exposed through isClicked, getClickPlace, getClickX
			// and getClickY.
			m_is_clicked = true;
			m_clk_place = place;
			m_clk_x = event.getX();
			m_clk_y = event.getY();
			m_div_view.invalidate();				// 再描画
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent e) {
			// Taps on the left-lower pane are always handled; taps on the right-lower pane are
			// handled only once the painter has data.
			if (place == EnumViewPlace.VIEW_LD || (place == EnumViewPlace.VIEW_RD && !m_painter.isUnsetData())) {
				// The pixel y is divided by density before the row lookup, e.g. 300 px at density
				// 2.0 becomes 150.
				int y = (int)(e.getY() / getDensity());
				Team team = m_painter.getTeam(place, y);
				// Tapping the selected team again clears the selection, and tapping another team
				// replaces it; a tap where getTeam returns null leaves no team selected.
				if (m_select_team == null) {
					m_select_team = team;						// 選択するチームのチームIDをセットする
				} else if (m_select_team.equals(team)) {
					m_select_team = null;			// 選択チームをなしに変更（再クリック）
				} else {
					m_select_team = team;						// 選択するチームのチームIDをセットする
				}
				m_div_view.invalidate();				// 選択、未選択が変わるため、再描画
			}
			return true;
		}

		@Override
		public void onLongPress(EnumViewPlace place, MotionEvent e) {
			if (place == EnumViewPlace.VIEW_LD) {
				// The long press counts only inside the team-name column, whose range is [rank
				// width, rank width + name width), e.g. rank 40 and name 120 accept x from 40 to
				// 159.
				int x = (int)(e.getX() / getDensity());
				int team_x = getRankSize();
				int team_ex = team_x + getTeamNameSize();
				if (x < team_x || team_ex <= x) {
					return;
				}
				int y = (int)(e.getY() / getDensity());
				Team team = m_painter.getTeam(place, y);
				DispStage stage = m_painter.getStage();
				// Rows without a team, and teams with no games in the current stage, open no team
				// view.
				if (team == null || team.getWholeGameNum(stage) <= 0) {
					return;
				}
				m_parent.showTeamView(stage, team);
				// The press flag is cleared here because opening the team view means no up event
				// clears it.
				m_is_clicked = false;
				m_div_view.invalidate();			// 強制的にＵＰイベントを発行しないと、クリアされないので再描画
			}
		}

		@Override
		public void onUp(EnumViewPlace place) {
			m_is_clicked = false;
			m_div_view.invalidate();				// 再描画
		}
	}

	/**
	 * Runnable that applies a saved title scroll offset once posted; run nulls m_run_title_scroll
	 * so that onSaveInstanceState reads the live offset from then on.
	 */
	private class TitleScroll implements Runnable {
		private final int m_x;

		TitleScroll(int x) {
			m_x = x;
		}

		@Override
		public void run() {
			m_run_title_scroll = null;
			m_sv_title.scrollTo(getScrollX(), 0);					// 初期オフセットを設定
		}

		private int getScrollX() {
			return m_x;
		}
	}

	private final LeagueActivity m_parent;
	private LinearLayout m_content_view;
	private HorizontalScrollView m_sv_title;
	private TextView m_txt_title;
	private DivQuartersBaseLUView m_div_view = null;
	private final ClinchNumPainter m_painter;
	/**
	 * Currently selected team, or null for none; saved and restored by its id.
	 */
	private Team m_select_team;
	private boolean m_is_clicked = false;
	private EnumViewPlace m_clk_place;
	private float m_clk_x, m_clk_y;

	/**
	 * Non-null only between posting a TitleScroll and its run, and read by onSaveInstanceState and
	 * onDestroy.
	 */
	private TitleScroll m_run_title_scroll = null;					// ステート復元時、スクロール位置タスク実行中のタスクオブジェクト保持用

	/**
	 * The painter is built here, so getTitle, canDisplay and getViewSave work before onCreate.
	 */
	ClinchNumView(LeagueActivity activity, int group_id, DispStage stage) {
		m_parent = activity;
		m_painter = new ClinchNumPainter(this, group_id, stage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// コンテンツ画面の生成
		LayoutInflater inflater = (LayoutInflater)m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_content_view = (LinearLayout)inflater.inflate(R.layout.child_view, null);
		m_sv_title = (HorizontalScrollView)m_content_view.findViewById(R.id.sv_cv_title);
		m_txt_title = (TextView)m_content_view.findViewById(R.id.txt_cv_title);
		// タイトルテキスト設定
		m_txt_title.setText(m_painter.getTitle());

		// The painter restores its own state before the divided view that draws it is created.
		m_painter.onCreate(savedInstanceState);

		// スクロールオフセットの調整→０，０の描画完了後に処理を動かすようにする
		if (savedInstanceState != null) {
			// The scroll is posted, not applied at once, so it runs after the title's first layout
			// at offset 0.
			m_run_title_scroll = new TitleScroll(savedInstanceState.getInt(KEY_TITLE_SCROLL_X));
			m_sv_title.post(m_run_title_scroll);
			// -1 means no team was saved, because onSaveInstanceState omits the key when nothing
			// is selected.
			int team_id = savedInstanceState.getInt(KEY_SELECT_TEAM, -1);
			if (team_id >= 0) {
				m_select_team = m_parent.getLeagueData().getTeam(team_id);
			}
		}
		FrameLayout ll = (FrameLayout)m_content_view.findViewById(R.id.ll_cv_content);

		// コンテンツ画面の生成
		m_div_view = new DivQuartersBaseLUView(m_parent, this, m_painter);
		// On a fresh start the divided view gets null instead of a nested bundle.
		Bundle b = savedInstanceState != null ? savedInstanceState.getBundle(KEY_DIV_VIEW_SAVE) : null;
		m_div_view.onCreate(b);
		m_div_view.setGestureListener(new ClinchNumGestureListener());
		ll.addView(m_div_view.getContentView());

		m_content_view.setVisibility(View.INVISIBLE);		// 初期状態は非表示
	}

	@Override
	public Bundle onSaveInstanceState() {
		// The painter's bundle is the base, and this view's keys are added into it.
		Bundle save = m_painter.onSaveInstanceState();
		save.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());
		// While the posted scroll has not run yet, the live offset is still 0, so the target
		// offset is saved instead.
		if (m_run_title_scroll != null) {
			save.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
		} else {
			save.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
		}

		if (m_select_team != null) {
			save.putInt(KEY_SELECT_TEAM, m_select_team.getId());
		}
		return save;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// EMPTY
	}

	@Override
	public void onPause() {
		m_painter.stopProgressTask();
	}

	@Override
	public void onResume() {
		// The progress task is restarted only when data is still unset and this view is the one
		// showing.
		if (m_painter.isUnsetData() && m_content_view.getVisibility() == View.VISIBLE) {
			m_painter.startProgressTask();
		}
	}

	/* package */ LeagueData getLeagueData() {
		return m_parent.getLeagueData();
	}

	/* package */ float getDensity() {
		return m_parent.getDensity();
	}

	/* package */ boolean isSameView(int group_id, DispStage stage) {
		return m_painter.isSameView(group_id, stage);
	}

	/* package */ StateOfProgress getStateOfProgress() {
		return m_parent.getStateOfProgress();
	}

	@Override
	public void onDestroy() {
		m_div_view.onDestroy();
		// A scroll still pending is removed so that it cannot run against a destroyed view.
		if (m_run_title_scroll != null) {
			m_sv_title.removeCallbacks(m_run_title_scroll);
		}
	}

	@Override
	public void accept(ViewVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean canUpGame(Game game) {
		// This view never lets a game be moved up or down, so upGame and downGame do nothing.
		return false;
	}

	@Override
	public boolean canDownGame(Game game) {
		return false;
	}

	@Override
	public void upGame(Game game) {
		// ありえない
	}

	@Override
	public void downGame(Game game) {
		// ありえない
	}

	/* package */ void paint_rd() {
		// m_div_view is null until onCreate, so calls before then do nothing.
		if (m_div_view != null) {
			m_div_view.invalidate_rd();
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
	public void update(boolean is_result_update) {
		if (is_result_update) {
			// タイトルテキスト設定
			m_txt_title.setText(m_painter.getTitle());

			// New data is set before the minimum size is applied and the view is redrawn; the
			// progress task starts only while visible.
			m_painter.setData();
			if (m_content_view.getVisibility() == View.VISIBLE) {
				m_painter.startProgressTask();					// 表示中の場合だけプログレスダイアログタスクを実行
			}
			m_div_view.setMinimum();
			m_div_view.invalidate();
		}
	}

	@Override
	public void changeCondition(Condition cond) {
		// ありえない
	}

	@Override
	public void display() {
		m_content_view.setVisibility(View.VISIBLE);
		if (m_painter.isUnsetData()) {
			// 未セットの場合はデータ取得のタスク実行（プログレスダイアログが出る）
			m_painter.startProgressTask();
		}
	}

	@Override
	public void undisplay() {
		// INVISIBLE keeps the layout space, unlike close, which sets GONE.
		m_content_view.setVisibility(View.INVISIBLE);
		m_painter.stopProgressTask();
	}

	@Override
	public void close() {
		m_painter.close();
		m_content_view.setVisibility(View.GONE);
	}

	@Override
	public ViewSave getViewSave() {
		return m_painter.getViewSave();
	}

	/* package */ int getRankSize() {
		// Separator 0 is the rank column width and separator 1 the team-name width; onLongPress
		// uses both for its hit test.
		return m_div_view.getSeparatorSize(0);
	}

	/* package */ int getTeamNameSize() {
		return m_div_view.getSeparatorSize(1);
	}

	/* package */ int getLeftViewSize() {
		return m_div_view.getLeftViewSize();
	}

	/* package */ int getHeaderIndex() {
		return m_div_view.getHeaderIndex();
	}

	/* package */ int getScrollX() {
		return m_div_view.getScrollX();
	}

	/* package */ int getColor(int resource_id) {
		return m_parent.getResColor(resource_id);
	}

	/* package */ Team getSelectTeam() {
		return m_select_team;
	}

	/* package */ boolean isClicked() {
		return m_is_clicked;
	}

	/* package */ EnumViewPlace getClickPlace() {
		return m_clk_place;
	}

	/* package */ float getClickX() {
		return m_clk_x;
	}

	/* package */ float getClickY() {
		return m_clk_y;
	}

	@Override
	public void onScrollChanged() {
		m_is_clicked = false;		// スクロールによって強制的にＵＰイベントを発行しないと、クリアされないのでタップイベント状態は保持しない
	}
}
