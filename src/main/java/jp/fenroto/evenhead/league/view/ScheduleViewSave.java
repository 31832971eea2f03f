/*
 * Keeps a schedule view's group id, display stage and order so regenerate can build a new
 * ScheduleView with the same three settings.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

public class ScheduleViewSave
        implements ViewSave
{
    private final int m_group_id;
    private final DispStage m_stage;
    private final EnumOrder m_order;

    ScheduleViewSave(int group_id, DispStage stage, EnumOrder order)
    {
        m_group_id = group_id;
        m_stage = stage;
        m_order = order;
    }

    @Override
    public LeagueView regenerate(LeagueActivity activity)
    {
        return new ScheduleView(activity, m_group_id, m_stage, m_order);
    }
}

// end of file
