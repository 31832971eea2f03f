/*
 * Hands out group ids and team ids from separate counters, each starting at 1 and increasing by
 * one per call.
 */
package jp.fenroto.evenhead.league.holder;

public class IdFactory {
	private int m_group_id = 0;
	private int m_team_id = 0;

	int getGroupId() {
		return ++m_group_id;
	}

	int getTeamId() {
		return ++m_team_id;
	}
}
