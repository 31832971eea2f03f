/*
 * Keeps the group id and display stage of an elimination-number view, so that regenerate can build
 * a fresh EliminationNumView for an activity; onCreate must still be called on the result.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

public class EliminationNumViewSave implements ViewSave {
    private final int m_group_id;
    private final DispStage m_stage;

    public EliminationNumViewSave(int group_id, DispStage stage) {
        m_group_id = group_id;
        m_stage = stage;
    }

    @Override
    public LeagueView regenerate(LeagueActivity activity) {
        return new EliminationNumView(activity, m_group_id, m_stage);
    }
}
