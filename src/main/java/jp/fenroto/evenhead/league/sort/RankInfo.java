/*
 * Pairs a team with its working rank, which starts at 1 so that all teams begin tied; equals
 * matches a team by id.
 */
package jp.fenroto.evenhead.league.sort;

import jp.fenroto.evenhead.league.data.Team;

class RankInfo {
	final Team team;
	int rank;

	RankInfo(Team a_team) {
		team = a_team;
		rank = 1;
	}

	public boolean equals(Team a_team) {
		return (team.getId() == a_team.getId());
	}
}
