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
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * ランク表対応の表示部
 *
 */
public class RankView implements LeagueView {
	/** bundleのキー：D/Qの表示部 */
	private static final String KEY_DIV_VIEW_SAVE = "save instance state of div view";
	/** bundleのキー：スクロール位置 */
	private static final String KEY_TITLE_SCROLL_X = "x position of scroll of title";
	/** bundleのキー：選択したチーム */
	private static final String KEY_SELECT_TEAM = "select team";

	/** ランクを表示するViewの内容 */
	private LinearLayout m_content_view;
	/** スクロールを保持する部分 */
	private HorizontalScrollView m_sv_title;
	/** タイトル */
	private TextView m_txt_title;
	/** D/Qの表示部 */
	private DivQuartersBaseLUView m_div_view;

	/** D/Qの表示処理 */
	private final RankPainter m_painter;
	/** 選択しているチーム */
	private Team m_select_team = null;
	/** クリックがされているか */
	private boolean m_is_clicked = false;
	/** クリックした場所 */
	private EnumViewPlace m_clk_place;
	/** クリックしたY座標 */
	private double m_clk_y;
	/** クリックしたX座標 */
	private double m_clk_x;

	/**
	 * スクロール位置の復元処理（タイトル）
	 */
	private TitleScroll m_run_title_scroll = null;

	/** アクティビティ */
	private final LeagueActivity m_parent;

	/**
	 * コンストラクタ<br>
	 * データの設定のみ
	 *
	 * @param activity アクティビティ
	 * @param group_id グループID
	 * @param stage ラウンド
	 * @param sort 順位表の並び順
	 */
	public RankView(LeagueActivity activity, int group_id, DispStage stage, Sort sort) {
		// The painter receives this object before onCreate runs. Getters such as getRankSize and
		// getScrollX read m_div_view, which stays null until onCreate, so they must not be reached
		// during construction.
		m_parent = activity;
		m_painter = new RankPainter(this, group_id, stage, sort);
	}

	/**
	 * Viewを作成する<br>
	 * このメソッドを呼ぶまでは、画面の作成は行わない
	 *
	 * @param bundle 保存された状態（ない場合はnull）
	 */
	@Override
	public void onCreate(Bundle bundle) {
		// ビューの取得
		final LayoutInflater inflater = (LayoutInflater) m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_content_view = (LinearLayout) inflater.inflate(R.layout.child_view, null);
		m_sv_title = (HorizontalScrollView) m_content_view.findViewById(R.id.sv_cv_title);
		m_txt_title = (TextView) m_content_view.findViewById(R.id.txt_cv_title);
		final FrameLayout layout = (FrameLayout) m_content_view.findViewById(R.id.ll_cv_content);

		// タイトルの設定
		m_txt_title.setText(m_painter.getTitle());

		if (bundle != null) {
			// スクロール位置を復元する
			m_run_title_scroll = new TitleScroll(bundle.getInt(KEY_TITLE_SCROLL_X));
			// Posted so the scroll runs after the title has been laid out. While it is pending,
			// m_run_title_scroll is non-null, and onSaveInstanceState saves the pending value
			// instead of the live position.
			m_sv_title.post(m_run_title_scroll);

			// 選択チームを復元する
			int select_team_num = bundle.getInt(KEY_SELECT_TEAM, -1);
			// The key is written only when a team is selected, so the default of -1 means no
			// selection. Team ids are therefore expected to be non-negative.
			if (select_team_num >= 0) {
				m_select_team = m_parent.getLeagueData().getTeam(select_team_num);
			}
		}

		// Viewの生成
		m_div_view = new DivQuartersBaseLUView(m_parent, this, m_painter);
		// Stays null when there is no saved state, so the D/Q view starts fresh.
		Bundle view_save = null;
		if (bundle != null) {
			// bundleから復元する
			view_save = bundle.getBundle(KEY_DIV_VIEW_SAVE);
		}
		m_div_view.onCreate(view_save);
		// ジェスチャイベントの登録
		m_div_view.setGestureListener(new RankGestureListener());
		// The gesture listener is registered before the view is attached, so no touch is missed.
		layout.addView(m_div_view.getContentView());

		// 一旦Viewの表示をOFFにする
		m_content_view.setVisibility(View.INVISIBLE);
	}

	/**
	 * スクロール位置などの状態を保持する
	 *
	 * @return Bundleのインスタンス
	 */
	@Override
	public Bundle onSaveInstanceState() {
		final Bundle bundle = new Bundle();

		// タイルViewの状態を保持する
		bundle.putBundle(KEY_DIV_VIEW_SAVE, m_div_view.onSaveInstanceState());

		// タイトルのスクロール位置の復元が未実行の場合は、復元予定の値を保存する
		if (m_run_title_scroll != null) {
			bundle.putInt(KEY_TITLE_SCROLL_X, m_run_title_scroll.getScrollX());
		} else {
			bundle.putInt(KEY_TITLE_SCROLL_X, m_sv_title.getScrollX());
		}

		// 選択しているチームがある場合は、保存する
		if (m_select_team != null) {
			bundle.putInt(KEY_SELECT_TEAM, m_select_team.getId());
		}

		return bundle;
	}

	/**
	 * Viewの状態を復元する<br>
	 * タイトルの状態復元は、onCreate()で行うので動作なし
	 *
	 * @param bundle このメソッド内では使用しない
	 */
	@Override
	public void onRestoreInstanceState(Bundle bundle) {
	}

	/**
	 * 再開する場合の処理<br>
	 * 特に動作なし
	 */
	@Override
	public void onResume() {
	}

	/**
	 * 一時停止する場合の処理<br>
	 * 特に動作なし
	 */
	@Override
	public void onPause() {
	}

	/**
	 * Viewを破壊する<br>
	 * タイルViewの破壊処理のみを行う
	 */
	@Override
	public void onDestroy() {
		m_div_view.onDestroy();

		// スクロール位置の復元処理中なら解除する
		if (m_run_title_scroll != null) {
			// Stops a pending scroll restore from running after this view has been destroyed.
			m_sv_title.removeCallbacks(m_run_title_scroll);
		}
	}

	/**
	 * VisitorパターンでView状態の受付を行う
	 *
	 * @param visitor 受付処理
	 */
	@Override
	public void accept(ViewVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * 表示部の内容を取得する
	 *
	 * @return 表示部
	 */
	@Override
	public View getContentView() {
		return m_content_view;
	}

	/**
	 * タイトルを取得する
	 *
	 * @return 表示部のタイトル
	 */
	@Override
	public String getTitle() {
		return m_painter.getTitle();
	}

	/**
	 * 対象Viewを表示できるか
	 *
	 * @return 表示できるならtrue、できないならfalse
	 */
	@Override
	public boolean canDisplay() {
		return m_painter.canDisplay();
	}

	/**
	 * データの更新を行う
	 *
	 * @param is_update データが更新されるか
	 */
	@Override
	public void update(boolean is_update) {
		if (is_update) {
			// タイトルの更新
			m_txt_title.setText(m_painter.getTitle());

			// データの更新
			m_painter.setData();
			// Called after setData so it works from the refreshed data, then the view is redrawn.
			m_div_view.setMinimum();
			m_div_view.invalidate();
		}
	}

	/**
	 * Viewの保存・復元を行うためのインスタンスを取得する
	 *
	 * @return Viewの保存・復元を行うためのインスタンス
	 */
	@Override
	public ViewSave getViewSave() {
		return m_painter.getViewSave();
	}

	/**
	 * 試合を下へ移動できるか<br>
	 * ランク表では常にfalse
	 *
	 * @param game 対象の試合
	 * @return 移動できるならtrue、できないならfalse
	 */
	@Override
	public boolean canDownGame(Game game) {
		return false;
	}

	/**
	 * 試合を下へ移動する<br>
	 * ランク表では動作なし
	 *
	 * @param game 対象の試合
	 */
	@Override
	public void downGame(Game game) {
	}

	/**
	 * 試合を上へ移動できるか<br>
	 * ランク表では常にfalse
	 *
	 * @param game 対象の試合
	 * @return 移動できるならtrue、できないならfalse
	 */
	@Override
	public boolean canUpGame(Game game) {
		return false;
	}

	/**
	 * 試合を上へ移動する<br>
	 * ランク表では動作なし
	 *
	 * @param game 対象の試合
	 */
	@Override
	public void upGame(Game game) {
	}

	/**
	 * 検索条件変更<br>
	 * ランク表では動作なし
	 *
	 * @param new_condition 新しい条件
	 */
	@Override
	public void changeCondition(Condition new_condition) {
	}

	/**
	 * 表示部の表示
	 */
	@Override
	public void display() {
		m_content_view.setVisibility(View.VISIBLE);
	}

	/**
	 * 表示部の非表示
	 */
	@Override
	public void undisplay() {
		m_content_view.setVisibility(View.INVISIBLE);
	}

	/**
	 * 表示部の閉じる
	 */
	@Override
	public void close() {
		// GONE also removes the view from layout, while undisplay uses INVISIBLE, which keeps its
		// space.
		m_content_view.setVisibility(View.GONE);
	}

	/**
	 * スクロール位置変更時の処理<br>
	 * クリックの処理をOFFにするだけ
	 */
	@Override
	public void onScrollChanged() {
		// A scroll cancels the pressed state, so a drag is never treated as a click.
		m_is_clicked = false;
	}

	/**
	 * 順位の列幅を取得する
	 *
	 * @return 順位の列幅
	 */
	int getRankSize() {
		return m_div_view.getSeparatorSize(0);
	}

	/**
	 * チーム名の列幅を取得する
	 *
	 * @return チーム名の列幅
	 */
	int getTeamNameSize() {
		return m_div_view.getSeparatorSize(1);
	}

	/**
	 * 左側表示部分の横幅を取得する
	 *
	 * @return 左側表示部分の横幅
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
	 * Scrollの横座標を取得する
	 *
	 * @return Scrollの横座標
	 */
	int getScrollX() {
		return m_div_view.getScrollX();
	}

	/**
	 * DisplayのDensityを取得する
	 *
	 * @return Densityの値
	 */
	float getDensity() {
		return m_parent.getDensity();
	}

	/**
	 * リーグデータの取得
	 *
	 * @return リーグデータ
	 */
	LeagueData getLeagueData() {
		return m_parent.getLeagueData();
	}

	/**
	 * 表示している内容を比較する
	 *
	 * @param group_id グループID
	 * @param stage ラウンド
	 * @param sort 順位表の並び順
	 * @return 設定されているデータと一致すればtrue、不一致ならfalse
	 */
	boolean isSameView(int group_id, DispStage stage, Sort sort) {
		return m_painter.isSameView(group_id, stage, sort);
	}

	/**
	 * 選択したチームを取得する
	 *
	 * @return 選択したチーム
	 */
	Team getSelectTeam() {
		return m_select_team;
	}

	/**
	 * クリックの状態を取得する
	 *
	 * @return クリック状態（クリック中ならtrue、非クリック中ならfalse）
	 */
	boolean isClicked() {
		return m_is_clicked;
	}

	/**
	 * クリックした場所を取得する
	 *
	 * @return クリックした場所
	 */
	EnumViewPlace getClickPlace() {
		return m_clk_place;
	}

	/**
	 * クリックのX座標を取得する
	 *
	 * @return クリックのX座標
	 */
	double getClickX() {
		return m_clk_x;
	}

	/**
	 * クリックのY座標を取得する
	 *
	 * @return クリックのY座標
	 */
	double getClickY() {
		return m_clk_y;
	}

	/**
	 * 色を取得する<br>
	 * アクティビティ経由でリソースから取得
	 *
	 * @param id リソースID
	 * @return ARGB
	 */
	int getColor(int id) {
		return m_parent.getResColor(id);
	}

	/**
	 * スクロールの値を復元する
	 */
	private class TitleScroll implements Runnable {
		/** スクロール位置 */
		private final int m_x;

		/**
		 * コンストラクタ
		 *
		 * @param x スクロール位置のX座標
		 */
		private TitleScroll(int x) {
			m_x = x;
		}

		/**
		 * 実行メソッド
		 */
		@Override
		public void run() {
			// スクロール位置の処理中を解除する
			m_run_title_scroll = null;

			// スクロール位置を復元する
			m_sv_title.scrollTo(m_x, 0);
		}

		/**
		 * スクロールの値を取得する
		 *
		 * @return スクロールのX座標値
		 */
		private int getScrollX() {
			return m_x;
		}
	}

	/**
	 * ジェスチャイベントを受け取る<br>
	 * シングルタップ、クリック開始、クリック終了、ロングタップのイベントに対応
	 */
	private class RankGestureListener implements GraphicView.GestureListener {
		/**
		 * タッチ開始イベント
		 */
		@Override
		public boolean onDown(EnumViewPlace place, MotionEvent event) {
			// クリック状態にする
			m_is_clicked = true;

			// クリックした場所を保存する
			m_clk_place = place;
			// Stored in raw pixels, unlike onLongPress, which divides by density before use.
			m_clk_x = event.getX();
			m_clk_y = event.getY();

			// 再描画する
			m_div_view.invalidate();

			return true;
		}

		/**
		 * ロングタップイベント
		 */
		@Override
		public void onLongPress(EnumViewPlace place, MotionEvent event) {
			// チーム名の列をロングタップした場合のみ処理する
			if (place == EnumViewPlace.VIEW_LD) {
				// Converts pixels to density-independent units to compare with the column widths.
				// Example: density 2.0 and x = 180px give 90. With a rank width of 30 and a team
				// name width of 100, 30 <= 90 < 130, so the press is in the team name column.
				int index = (int) (event.getX() / getDensity());
				if ((index >= getRankSize()) && (index < (getRankSize() + getTeamNameSize()))) {
					// タップ位置のチームを取得する
					Team team = m_painter.getTeam(place, (int) (event.getY() / getDensity()));
					DispStage stage = m_painter.getStage();
					// チームが存在し、試合がある場合
					if ((team != null) && (team.getWholeGameNum(stage) > 0)) {
						// 選択チームのチーム表へ遷移する
						m_parent.showTeamView(stage, team);
						// Clears the pressed highlight, since the screen moves to the team view.
						m_is_clicked = false;

						// 再描画する
						m_div_view.invalidate();
					}
				}
			}
		}

		/**
		 * タッチ終了イベント
		 */
		@Override
		public void onUp(EnumViewPlace place) {
			// クリックしていない状態にする
			m_is_clicked = false;

			// 再描画する
			m_div_view.invalidate();
		}

		/**
		 * 単一タップ
		 *
		 * @param place View上の場所
		 * @param event タッチ情報
		 * @return true：処理済み/false：未処理
		 */
		@Override
		public boolean onSingleTapConfirmed(EnumViewPlace place, MotionEvent event) {
			// Team can be null when no row is hit. With a team selected, equals(null) is false, so
			// tapping an empty area clears the selection. Tapping the selected team again also
			// clears it.
			Team team = m_painter.getTeam(place, (int) (event.getY() / getDensity()));

			// 選択しているチームがない場合は新規登録、チームが違う場合は選択チームを変更、同じチームの場合のみチーム解除
			if (m_select_team == null) {
				m_select_team = team;
			} else if (m_select_team.equals(team)) {
				m_select_team = null;
			} else {
				m_select_team = team;
			}

			// 再描画する
			m_div_view.invalidate();

			return true;
		}
	}
}
