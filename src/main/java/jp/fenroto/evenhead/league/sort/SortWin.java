/*
 * Orders teams by tmp win count for a given DispStage and reports canComputePossibility as true.
 * Its helpers all read getTmpWinNum, and games behind also reads getTmpLoseNum. Both draw checks
 * give false.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;
import java.util.Iterator;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

public class SortWin implements Sort {
	public void accept(SortVisitor sv){ sv.visit(this); }
	public String getName() { return "勝ち数"; }
	public boolean equals(Object another){
		return ( another instanceof SortWin );
	}
	public boolean canComputePossibility() { return true; }
	public boolean isTargetRank() { return false; }
	public boolean isTmpDrawForClinchNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	public boolean isTmpDrawForEliminationNumber(DispStage ds,Team team,LeagueData ld,Game g){ return false; }
	/**
	 * Ties keep the earlier team because the comparison is strict, and an empty list gives null.
	 */
	public Team getTmpMax(DispStage ds, ArrayList<Team> a) {
		if( a.isEmpty() ){
			return null;
		}
		Iterator<Team> it = a.iterator();
		Team max = it.next();
		while( it.hasNext() ){
			Team n = it.next();
			if( max.getTmpWinNum(ds) < n.getTmpWinNum(ds) ){
				max = n;
			}
		}
		return max;
	}
	public Team getTmpMin(DispStage ds, ArrayList<Team> a) {
		if( a.isEmpty() ){
			return null;
		}
		Iterator<Team> it = a.iterator();
		Team min = it.next();
		while( it.hasNext() ){
			Team n = it.next();
			if( min.getTmpWinNum(ds) > n.getTmpWinNum(ds) ){
				min = n;
			}
		}
		return min;
	}
	/**
	 * Positive when the home team has more tmp wins, negative when the away team has more, and 0
	 * on equal counts.
	 */
	public int compareTmp(DispStage ds,LeagueData ld,Game g){
		Team home = ld.getTeam(g.getHomeTeam());
		Team away = ld.getTeam(g.getAwayTeam());
		return ( home.getTmpWinNum(ds) - away.getTmpWinNum(ds) );
	}
	/**
	 * Half the gap in win-minus-loss, truncated toward zero by integer division. With a at 10-4
	 * and t at 7-6 the result is (6-1)/2 = 2, and with the teams swapped it is -2.
	 */
	public int getTmpGamesBehind(DispStage ds, Team a, Team t, Conf lc){
		int w1 = a.getTmpWinNum(ds);
		int l1 = a.getTmpLoseNum(ds);
		int w2 = t.getTmpWinNum(ds);
		int l2 = t.getTmpLoseNum(ds);
		return ( ( ( w1 - l1 ) - ( w2 - l2 ) ) / 2 );
	}
}
