/*
 * Contract for one ordering criterion, created by number in SortFactory and dispatched on by
 * SortVisitor, with tmp-based helpers for list extremes, game comparison and games behind.
 */
package jp.fenroto.evenhead.league.sort;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

public interface Sort extends Serializable {
	String getName();
	void accept(SortVisitor sv);
	boolean canComputePossibility();
	boolean isTargetRank();
	boolean isTmpDrawForClinchNumber(DispStage ds,Team team,LeagueData ld,Game g);
	boolean isTmpDrawForEliminationNumber(DispStage ds,Team team,LeagueData ld,Game g);
	/**
	 * The implementations shown treat any two instances of the same class as equal.
	 */
	boolean equals(Object another);
	Team getTmpMax(DispStage ds, ArrayList<Team> a);
	Team getTmpMin(DispStage ds, ArrayList<Team> a);
	int compareTmp(DispStage ds,LeagueData ld,Game g);
	int getTmpGamesBehind(DispStage ds, Team a, Team t, Conf lc);
}
