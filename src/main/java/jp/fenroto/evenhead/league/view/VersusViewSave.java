/*
 * Serializable record of a head-to-head view's group id and stage. regenerate builds a fresh
 * VersusView from them, and that new view still needs its onCreate call.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

/**
 * 星取ビュー用の保存クラス
 */
public class VersusViewSave implements ViewSave {
    private final int m_group_id;
    private final DispStage m_stage;

    /**
     * コンストラクタ
     *
     * @param group_id グループＩＤ
     * @param stage    リーグステージ
     */
    VersusViewSave(int group_id, DispStage stage) {
        super();
        m_group_id = group_id;
        m_stage = stage;
    }

    /*  ViewSave#regenerate の説明を参照 */
    @Override
    public LeagueView regenerate(LeagueActivity parent) {
        return new VersusView(parent, m_group_id, m_stage);
    }
}
