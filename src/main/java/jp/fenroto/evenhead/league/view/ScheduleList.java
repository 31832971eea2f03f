/*
 * Holds a game list in serializable form. The constructor turns each GameInfo into a GameContents.
 * getGameList() rebuilds GameInfo objects against the league data it is passed, in the same order
 * as the list they came from.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;

/**
 * ゲーム一覧の内容をまとめたクラス（シリアライザ機能対応）
 *
 */
class ScheduleList implements Serializable {
	/** ゲームを保持するリスト（シリアライザ機能対応） */
	private final ArrayList<GameContents> m_game = new ArrayList<>();

	/**
	 * コンストラクタ
	 *
	 * @param game_list ゲーム一覧
	 */
	ScheduleList(ArrayList<GameInfo> game_list) {
		// 各ゲーム情報をSerializable用のクラスに変換する
		for (GameInfo info : game_list) {
			m_game.add(new GameContents(info));
		}
	}

	/**
	 * ゲーム一覧を取得する
	 *
	 * @param lgu_data 対象リーグデータ
	 * @return ゲーム一覧
	 */
	ArrayList<GameInfo> getGameList(LeagueData lgu_data) {
		ArrayList<GameInfo> list = new ArrayList<>();

		// 各リストの生成
		for (GameContents game : m_game) {
			// Each entry is rebuilt against the league data that is passed in.
			list.add(game.getGameInfo(lgu_data));
		}

		return list;
	}
}
