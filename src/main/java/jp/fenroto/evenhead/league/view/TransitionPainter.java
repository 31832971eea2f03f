package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Group;

/**
 * {@link Painter}を遷移表用に実装
 */
class TransitionPainter implements Painter {
	private final TransitionHorzAxis m_axis;

	TransitionPainter(TransitionHorzAxis axis) {
		m_axis = axis;
	}

	/**
	 * 描画
	 *
	 * @param canvas	{@link Canvas}
	 * @param place		表示場所
	 * @param view_x	表示座標X
	 * @param view_y	表示座標Y
	 * @param width		描画幅
	 * @param height	描画高さ
	 * @param paint		{@link Paint}
	 */
	@Override
	public void paint(Canvas canvas, EnumViewPlace place, int view_x, int view_y, int width, int height, Paint paint) {
		// All behaviour is delegated to the axis.
		m_axis.paint(canvas, place, view_x, view_y, width, height, paint);
	}

	/**
	 * セパレータ描画
	 *
	 * @param canvas	{@link Canvas}
	 * @param place		表示場所
	 * @param view_x	表示座標X
	 * @param view_y	表示座標Y
	 * @param width		描画幅
	 * @param height	描画高さ
	 * @param paint		{@link Paint}
	 */
	@Override
	public void paint_separator(Canvas canvas, EnumViewPlace place, int view_x, int view_y, int width, int height, Paint paint) {
		// 何もしない
	}

	/**
	 * 高さを取得
	 *
	 * @return	高さ
	 */
	@Override
	public int getHeight(EnumViewPlace place) {
		return m_axis.getHeight(place);
	}

	/**
	 * 幅を取得
	 *
	 * @return	幅
	 */
	@Override
	public int getWidth(EnumViewPlace place) {
		return m_axis.getWidth(place);
	}

	/**
	 * タイトルを取得
	 *
	 * @return	タイトル
	 */
	@Override
	public String getTitle() {
		return m_axis.getTitle();
	}

	/**
	 * データを設定
	 */
	void setData() {
		m_axis.setData();
	}

	/**
	 * 設定が変更されたか判定
	 *
	 * @param group_id	グループID
	 * @param stage	{@link DispStage}
	 * @param horz_axis	{@link EnumHorzAxis}
	 * @param vert_axis	{@link TransitionVertAxis}
	 * @return			true：同じ設定, false：異なる設定
	 */
	boolean isSameView(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis) {
		return m_axis.isSameView(group_id, stage, horz_axis, vert_axis);
	}

	/**
	 * グリッドの座標から対象のチーム情報を取得
	 *
	 * @param grid_x	表示座標X
	 * @param grid_y	表示座標Y
	 * @return			{@link TransitionPointInfo}
	 */
	TransitionPointInfo getTransitionPointInfo(int grid_x, int grid_y) {
		return m_axis.getTransitionPointInfo(grid_x, grid_y);
	}

	/**
	 * {@link Group} を取得
	 *
	 * @return	{@link Group}
	 */
	Group getGroup() {
		return m_axis.getGroup();
	}

	/**
	 * 保存情報の{@link TransitionViewSave}を取得
	 *
	 * @return	{@link TransitionViewSave}
	 */
	TransitionViewSave getViewSave() {
		return m_axis.getViewSave();
	}

	/**
	 * 試合の有無をチェックし、表示可否を判定
	 *
	 * @return	表示可否
	 */
	boolean canDisplay() {
		Group group = m_axis.getGroup();
		DispStage stage = m_axis.getStage();

		// This selects the same vs index range as TransitionDateAxis.setData. It returns false
		// when that range holds no games.
		int vs_num = group.getMaxVsNum();
		int game_first = 0;
		if (!stage.isAll()) {
			vs_num = stage.getVsNum();
			game_first = stage.getStage()*vs_num;
		}
		for (int i = 0; i < vs_num; i++) {
			int vs_index = game_first+i;
			int game_num = group.getGameNum(vs_index);
			if (game_num > 0) {
				return true;
			}
		}
		return false;
	}
}
