/*
 * Holds a team with a rank range and a tie flag. The range starts with max_rank 1 and min_rank set
 * to the given rank, and equals matches a team by id.
 */
package jp.fenroto.evenhead.league.sort;

import jp.fenroto.evenhead.league.data.Team;

class RankMinMaxInfo {
	final Team team;
	int max_rank;
	int min_rank;
	boolean is_tie;

	RankMinMaxInfo(Team a_team, int a_rank) {
		team = a_team;
		max_rank = 1;
		min_rank = a_rank;
		is_tie = false;
	}

	public boolean equals(Team a_team) {
		return (team.getId() == a_team.getId());
	}
}
