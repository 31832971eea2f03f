/*
 * Keeps the four values that identify a transition view (group id, stage, horizontal axis kind and
 * vertical axis kind) and builds a new TransitionView from them for the given activity when
 * regenerate is called.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

//-----------------------------------------------------------------------------
/// 遷移Viewの状態保持
//-----------------------------------------------------------------------------
public class TransitionViewSave implements ViewSave {
    //-------------------------------------------------------------------------
    /// コンストラクタ
    //-------------------------------------------------------------------------
    TransitionViewSave(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis)
    {
        // The values arrive from a horizontal axis's getViewSave; for example, the round-by-date
        // axis passes ROUND_CONSIDERING_DATE_AXIS and its vertical axis's getVertAxis.
        m_group_id = group_id;
        m_stage = stage;
        m_horz_axis = horz_axis;
        m_vert_axis = vert_axis;
    }

    //-------------------------------------------------------------------------
    /// View再生成
    //-------------------------------------------------------------------------
    @Override public LeagueView regenerate(LeagueActivity activity)
    {
        return new TransitionView(activity, m_group_id, m_stage, m_horz_axis, m_vert_axis);
    }

    //-------------------------------------------------------------------------
    /// データ
    //-------------------------------------------------------------------------
    private final int m_group_id;           ///< グループId
    private final DispStage m_stage;        ///< ステージ
    private final EnumHorzAxis m_horz_axis; ///< 横軸
    private final EnumVertAxis m_vert_axis; ///< 縦軸
}
