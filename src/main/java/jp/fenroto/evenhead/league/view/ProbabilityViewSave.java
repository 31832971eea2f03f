/*
 * Keeps the group id, stage and condition needed to build a ProbabilityView again; regenerate
 * returns a new view for the given activity, and that view still needs its onCreate call.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Condition;

/**
 * {@link ProbabilityView} の状態を保持して再生成するクラス。
 *
 */
public class ProbabilityViewSave implements ViewSave {

    private final int m_group_id;

    private final DispStage m_stage;

    private final Condition m_condition;

    ProbabilityViewSave(int group_id, DispStage stage, Condition condition) {
        m_group_id = group_id;
        m_stage = stage;
        m_condition = condition;
    }

    @Override
    public LeagueView regenerate(LeagueActivity parent) {
        return new ProbabilityView(parent, m_group_id, m_stage, m_condition);
    }

}
