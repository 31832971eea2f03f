/*
 * Maps between ordering criteria and their numbers. create builds a fresh instance for each
 * number, and getSortNo finds a number by building each candidate in turn and testing it with
 * equals.
 */
package jp.fenroto.evenhead.league.sort;

/**
 * ソート基準を切り替えるためのファクトリクラス
 *
 */
public class SortFactory {
	/**
	 * 与えられた通し番号に対応する順位決定法を生成する
	 * @param no 順位決定法の通し番号
	 * @return 順位決定法
	 */
	public static Sort create(int no){
		switch( no ){
		case 0: return new SortWinPt();
		case 1: return new SortWin();
		case 2: return new SortWinPercent();
		case 3: return new SortDiffScore();
		case 4: return new SortScore();
		case 5: return new SortLostScore();
		case 6: return new SortTargetWinPt();
		case 7: return new SortTargetWin();
		case 8: return new SortTargetWinPercent();
		case 9: return new SortTargetDiffScore();
		case 10: return new SortTargetDoubleDiffScore();
		case 11: return new SortTargetScore();
		case 12: return new SortTargetLostScore();
		case 13: return new SortTargetAwayScore();
		// Any number outside 0 to 13, including a negative one, yields null.
		default: return null;
		}
	}
	/**
	 * 順位決定法の通し番号を取得する
	 * 該当する順位決定法がない場合は、先頭の順位決定法の通し番号を返す
	 * @param s 順位決定法
	 * @return 順位決定法の通し番号
	 */
	public static int getSortNo(Sort s){
		int num = getSortNum();
		for( int i = 0 ; i < num ; ++i ){
			if( create(i).equals(s)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Must equal the count of cases in create, because getSortNo only probes numbers below this
	 * value.
	 */
	public static int getSortNum(){ return 14; }
}
