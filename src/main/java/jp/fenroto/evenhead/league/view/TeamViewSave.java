/*
 * Stores a team id and display stage so that regenerate can rebuild the same TeamView for a given
 * activity.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

public class TeamViewSave implements ViewSave {

    private final int m_team_id;
    private final DispStage m_stage;

    TeamViewSave(int team_id, DispStage stage) {
        m_team_id = team_id;
        m_stage = stage;
    }

    @Override
    public LeagueView regenerate(LeagueActivity parent) {
        return new TeamView(parent, m_team_id, m_stage);
    }
}
