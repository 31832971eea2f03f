/*
 * Holds one team's chart settings, keyed by team id: whether its line is drawn, its colour, and
 * whether that colour came through setColor. New instances start visible with the given colour and
 * the change flag cleared.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;

import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

//-----------------------------------------------------------------------------
/// 遷移表チーム情報
//-----------------------------------------------------------------------------
class TransitionTeamInfo implements Serializable {
    //-------------------------------------------------------------------------
    /// コンストラクタ
    //-------------------------------------------------------------------------
    TransitionTeamInfo(Team team, int col)
    {
        m_team_id = team.getId();
        m_is_display = true;
        m_col = col;
        m_is_chg_col = false;
    }

    //-------------------------------------------------------------------------
    /// 一緒チーム判断（引数：チームデータ）
    //-------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        // Equality is tested against a Team and matches on id alone, so another TransitionTeamInfo
        // is never equal to this one.
        if ( !(obj instanceof Team) ) return false;
        return ((Team)obj).getId() == m_team_id;
    }

    //-------------------------------------------------------------------------
    /// 各種情報のGet処理
    //-------------------------------------------------------------------------
    public Team getTeam(LeagueData ld)
    {
        // The team is looked up by id in whatever league data is passed, rather than held here.
        return ld.getTeam(m_team_id);
    }
    int getTeamId()
    {
        return m_team_id;
    }
    boolean isDisplay()
    {
        return m_is_display;
    }
    public int getColor()
    {
        return m_col;
    }

    //-------------------------------------------------------------------------
    /// 各種情報のSet処理
    //-------------------------------------------------------------------------
    void setDisplayable(boolean is_dsp)
    {
        m_is_display = is_dsp;
    }
    void setColor(int col)
    {
        m_col = col;
        // setColor marks the colour as changed, while updateColor below replaces it without
        // marking; isChangeColor tells the two apart.
        m_is_chg_col = true;
    }

    void updateColor(int col)
    {
        m_col = col;
    }
    boolean isChangeColor()
    {
        return m_is_chg_col;
    }

    //-------------------------------------------------------------------------
    /// データ
    //-------------------------------------------------------------------------
    private final int  m_team_id; ///< チームId
    private boolean    m_is_display; ///< 表示するかどうか
    private int        m_col; ///< チームカラー
    private boolean    m_is_chg_col; ///< チームカラー変更かどうか
}
