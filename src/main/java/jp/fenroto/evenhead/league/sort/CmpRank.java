/*
 * Orders RankInfo entries by ascending rank, so rank 1 comes first.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.Comparator;

class CmpRank implements Comparator<RankInfo> {
	@Override
	public int compare(RankInfo a_info1, RankInfo a_info2) {
		return a_info1.rank - a_info2.rank;
	}
}
