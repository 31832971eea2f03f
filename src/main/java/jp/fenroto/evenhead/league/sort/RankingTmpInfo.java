/*
 * Pairs a team with its working rank, which starts at 1; equality is by team.
 */
package jp.fenroto.evenhead.league.sort;

import jp.fenroto.evenhead.league.data.Team;

public class RankingTmpInfo {
	final Team team;
	int rank;

	RankingTmpInfo(Team team) {
		this.team = team;
		rank = 1;
	}

	public boolean equals(Team t) {
		return team.equals(t);
	}
}
