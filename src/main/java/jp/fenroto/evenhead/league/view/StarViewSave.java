/*
 * Records the group id, stage and order of a StarView, so that regenerate can build an equal new
 * StarView for a given activity.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

public class StarViewSave implements ViewSave {
    private final int m_group_id;
    private final DispStage m_stage;
    private final EnumOrder m_order;

    StarViewSave( int group_id, DispStage stage, EnumOrder order ) {
        m_group_id = group_id;
        m_stage = stage;
        m_order = order;
    }

    @Override
    public LeagueView regenerate( LeagueActivity parent ) {
        return new StarView( parent, m_group_id, m_stage, m_order );
    }
}
