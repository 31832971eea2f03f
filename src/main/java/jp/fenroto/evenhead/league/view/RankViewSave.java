package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * ランク表対応Viewの保存・復元を行うクラス
 *
 */
public class RankViewSave implements ViewSave {
	/** 対象グループID */
	private final int m_group_id;
	/** 表示ラウンド */
	private final DispStage m_stage;
	/** Sort */
	private final Sort m_sort;

	/**
	 * コンストラクタ<br>
	 * 表示する内容を保持する
	 *
	 * @param group_id 対象グループID
	 * @param stage 表示ラウンド
	 * @param sort Sort
	 */
	RankViewSave(int group_id, DispStage stage, Sort sort) {
		// Keeps only group, stage and sort. The scroll position and the selected team travel
		// separately in the Bundle given to RankView.onCreate.
		m_group_id = group_id;
		m_stage = stage;
		m_sort = sort;
	}

	/**
	 * Viewを再生成する
	 *
	 * @param parent アクティビティ
	 * @return 表示部
	 */
	@Override
	public LeagueView regenerate(LeagueActivity parent) {
		// Each call builds a new RankView whose views do not exist until its onCreate is called.
		return new RankView(parent, m_group_id, m_stage, m_sort);
	}
}
