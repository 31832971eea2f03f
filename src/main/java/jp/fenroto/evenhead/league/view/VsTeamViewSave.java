/*
 * Holds the two team ids and the display stage needed to rebuild a VsTeamView, and creates a fresh
 * one for a given activity in regenerate.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;

/**
 * 対戦結果を表示するためのViewを生成するための情報を保存するクラス
 */
public class VsTeamViewSave implements ViewSave {
    private final int m_team_id;
    private final int m_vs_team_id;
    private final DispStage m_disp_stage;

    VsTeamViewSave(int team_id, int vs_team_id, DispStage disp_stage) {
        m_team_id = team_id;
        m_vs_team_id = vs_team_id;
        m_disp_stage = disp_stage;
    }

    @Override
    public LeagueView regenerate(LeagueActivity parent) {
        return new VsTeamView(parent, m_team_id, m_vs_team_id, m_disp_stage);
    }
}
