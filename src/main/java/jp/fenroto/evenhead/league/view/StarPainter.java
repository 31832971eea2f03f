package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Team;

/**
 * In the date-order painter, getTeam and getGame take density-independent coordinates and return
 * null when no team row or game cell is hit.
 */
public interface StarPainter extends Painter
{
	/**
	 * データ生成
	 */
	void setData();

	/**
	 * 同じデータで表示されているかチェック
	 * @param group_id グループ識別ID
	 * @param stage 対象ステージ
	 * @param order 順番
	 */
	boolean isSameView(int group_id, DispStage stage, EnumOrder order);

	/**
	 * セルクリック状態からチームを取得
	 * @param place 場所
	 * @param sy クリックしたY座標
	 * @return チーム
	 */
	Team getTeam(EnumViewPlace place, int sy);

	/**
	 * セルクリック状態から試合を取得
	 * @param place 場所
	 * @param sx クリックしたX座標
	 * @param sy クリックしたY座標
	 * @return 試合
	 */
	Game getGame(EnumViewPlace place, int sx, int sy);

	/**
	 * ステージ
	 * @return ステージ
	 */
	DispStage getStage();

	/**
	 * グループ
	 * @return グループ
	 */
	Group getGroup();

	/**
	 * ビューの保存情報を取得
	 * @return ビューの保存情報
	 */
	StarViewSave getViewSave();
}
