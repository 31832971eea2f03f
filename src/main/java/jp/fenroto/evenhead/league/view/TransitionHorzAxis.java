package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Group;

/**
 * 遷移表水平軸インタフェース
 */
interface TransitionHorzAxis {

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
	void paint(Canvas canvas, EnumViewPlace place, int view_x, int view_y, int width, int height, Paint paint);

	/**
	 * データを設定
	 */
	void setData();

	/**
	 * 幅を取得
	 *
	 * @return	幅
	 */
	int getWidth(EnumViewPlace place);

	/**
	 * 高さを取得
	 *
	 * @return	高さ
	 */
	int getHeight(EnumViewPlace place);

	/**
	 * タイトルを取得
	 *
	 * @return	タイトル
	 */
	String getTitle();

	/**
	 * 設定が変更されたか判定
	 *
	 * @param group_id	グループID
	 * @param stage	{@link DispStage}
	 * @param horz_axis	{@link EnumHorzAxis}
	 * @param vert_axis	{@link TransitionVertAxis}
	 * @return			true：同じ設定, false：異なる設定
	 */
	boolean isSameView(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis);

	/**
	 * グリッドの座標から対象のチーム情報を取得
	 *
	 * @param grid_x 	表示座標X
	 * @param grid_y 	表示座標Y
	 * @return			{@link TransitionPointInfo}
	 */
	TransitionPointInfo getTransitionPointInfo(int grid_x, int grid_y);

	/**
	 * {@link DispStage} を取得
	 *
	 * @return	{@link DispStage}
	 */
	DispStage getStage();

	/**
	 * {@link Group} を取得
	 *
	 * @return	{@link Group}
	 */
	Group getGroup();

	/**
	 * 保存情報の{@link TransitionViewSave}を取得
	 *
	 * @return	{@link TransitionViewSave}
	 */
	TransitionViewSave getViewSave();
}
