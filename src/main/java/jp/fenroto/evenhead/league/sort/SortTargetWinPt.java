/*
 * Ordering criterion with factory number 6 reporting isTargetRank true and canComputePossibility
 * false. The draw checks answer false, getTmpMax and getTmpMin answer null even for non-empty
 * lists, and compareTmp and getTmpGamesBehind answer 0 for any input.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

public class SortTargetWinPt implements Sort {
	public void accept(SortVisitor sv){ sv.visit(this); }
	public String getName() { return "当該チーム間成績（勝ち点）"; }
	/**
	 * Equality depends only on the class, so SortFactory.getSortNo maps any SortTargetWinPt to 6.
	 */
	public boolean equals(Object another){
		return ( another instanceof SortTargetWinPt );
	}
	public boolean canComputePossibility() { return false; }
	public boolean isTargetRank() { return true; }
	public boolean isTmpDrawForClinchNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	public boolean isTmpDrawForEliminationNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	public Team getTmpMax(DispStage ds, ArrayList<Team> a) { return null; }
	public Team getTmpMin(DispStage ds, ArrayList<Team> a) { return null; }
	public int compareTmp(DispStage ds,LeagueData ld,Game g){ return 0; }
	public int getTmpGamesBehind(DispStage ds, Team a, Team t, Conf lc){ return 0; }
}
