/*
 * Keeps a group id and display stage so that regenerate can build a fresh ClinchNumView for the
 * same table.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

public class ClinchNumViewSave implements ViewSave {
	private final int m_group_id;
	private final DispStage m_stage;

	ClinchNumViewSave(int group_id, DispStage stage) {
		m_group_id = group_id;
		m_stage = stage;
	}

	@Override
	public LeagueView regenerate(LeagueActivity parent) {
		return new ClinchNumView(parent, m_group_id, m_stage);
	}
}
