/*
 * One visit overload per ordering class, fourteen in all. Each class's accept passes itself to its
 * own overload, so a new criterion needs a new overload here.
 */
package jp.fenroto.evenhead.league.sort;

public interface SortVisitor {
	void visit(SortDiffScore s);
	void visit(SortLostScore s);
	void visit(SortScore s);
	void visit(SortTargetAwayScore s);
	void visit(SortTargetDiffScore s);
	void visit(SortTargetDoubleDiffScore s);
	void visit(SortTargetLostScore s);
	void visit(SortTargetScore s);
	void visit(SortTargetWin s);
	void visit(SortTargetWinPercent s);
	void visit(SortTargetWinPt s);
	void visit(SortWin s);
	void visit(SortWinPercent s);
	void visit(SortWinPt s);
}
