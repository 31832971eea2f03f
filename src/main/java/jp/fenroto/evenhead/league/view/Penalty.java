package jp.fenroto.evenhead.league.view;

import java.io.Serializable;

import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

/**
 * ペナルティー
 * 
 */
class Penalty  implements Serializable {

	/**
	 * Only the team id is kept, so instances serialize without the Team object. getTeam() resolves
	 * it against a LeagueData.
	 */
	private final int m_team;		//!< チームコード
	private int m_stage;			//!< ステージ
	private int m_penalty;			//!< ペナルティー
	private String m_note;			//!< 注記

	/**
	 * コンストラクタ
	 * <p>
	 * @param		team		チーム
	 * @param		stage		ステージ
	 * @param		penalty		ペナルティ
	 * @param		note		備考
	 */
	Penalty(final Team team, final int stage, final int penalty, final String note) {
		// team must not be null. Its id is fixed for the object's life, while stage, penalty and
		// note can change.
		m_team = team.getId();
		m_stage = stage;
		m_penalty = penalty;
		m_note = note;
	}

	/**
	 * ステージを設定
	 * <p>
	 * @param		stage		ステージ
	 */
	public void setStage(final int stage) {
		m_stage = stage;
	}

	/**
	 * ペナルティを設定
	 * <p>
	 * @param		penalty		ペナルティ
	 */
	public void setPenalty(final int penalty) {
		m_penalty = penalty;
	}

	/**
	 * 備考を設定
	 * <p>
	 * @param		note		備考
	 */
	public void setNote(final String note) {
		m_note = note;
	}

	/**
	 * チームを取得
	 * <p>
	 * @param		data		リーグデータ
	 * @return		チームデータ
	 */
	public Team getTeam(final LeagueData data) {
		// Returns whatever the given data maps this id to.
		return data.getTeam(m_team);
	}

	/**
	 * ステージを取得
	 * <p>
	 * @return		ステージ
	 */
	public int getStage() {
		return m_stage;
	}

	/**
	 * ペナルティを取得
	 * <p>
	 * @return		ペナルティ
	 */
	public int getPenalty() {
		return m_penalty;
	}

	/**
	 * 注記を取得
	 * <p>
	 * @return		注記
	 */
	public String getNote() {
		return m_note;
	}
}
