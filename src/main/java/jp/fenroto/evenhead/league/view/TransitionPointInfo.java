/*
 * Holds a clicked chart cell's horizontal label, vertical label and teams.
 */
package jp.fenroto.evenhead.league.view;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.data.Team;

/**
 * 遷移表クリック時の情報
 */
public class TransitionPointInfo {
	public String m_horz_axis;
	public String m_vert_axis;
	public ArrayList<Team> m_teams = new ArrayList<>();
}
