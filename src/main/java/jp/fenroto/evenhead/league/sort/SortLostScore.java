/*
 * Ordering criterion with factory number 5 that supplies only a name and visitor dispatch.
 * isTargetRank, canComputePossibility and both draw checks give false. getTmpMax and getTmpMin
 * return null whatever list they get, and compareTmp and getTmpGamesBehind always return 0.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

public class SortLostScore implements Sort {
	public void accept(SortVisitor sv){ sv.visit(this); }
	public String getName() { return "失点"; }
	/**
	 * Equality depends only on the class, so SortFactory.getSortNo maps any SortLostScore to 5.
	 */
	public boolean equals(Object another){
		return ( another instanceof SortLostScore );
	}
	public boolean canComputePossibility() { return false; }
	public boolean isTargetRank() { return false; }
	public boolean isTmpDrawForClinchNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	public boolean isTmpDrawForEliminationNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	public Team getTmpMax(DispStage ds, ArrayList<Team> a) { return null; }
	public Team getTmpMin(DispStage ds, ArrayList<Team> a) { return null; }
	public int compareTmp(DispStage ds,LeagueData ld,Game g){ return 0; }
	public int getTmpGamesBehind(DispStage ds, Team a, Team t, Conf lc){ return 0; }
}
