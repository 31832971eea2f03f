package jp.fenroto.evenhead.league.data;

import static jp.fenroto.evenhead.league.LeagueFixture.dataMgr;
import static jp.fenroto.evenhead.league.view.AnalysisSteps.PLAYED;
import static jp.fenroto.evenhead.league.view.AnalysisSteps.byName;
import static jp.fenroto.evenhead.league.view.AnalysisSteps.league;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;

/** The rules under the clinch, elimination and probability views, on league G (A..D, two meetings). */
@RunWith(RobolectricTestRunner.class)
public class CalcPossibilityTest {
	/** All 12 games: A 18 points, B 9, C 6, D 3. */
	private static final int[][] ALL = {{2, 0}, {1, 0}, {1, 0}, {0, 1}, {1, 0}, {2, 1}, {0, 1}, {0, 3}, {0, 1},
			{0, 2}, {0, 1}, {0, 1}};
	private static final String[] ORDER = {"A", "B", "C", "D"};

	private final StateOfProgress progress = dataMgr().getStateOfProgress();

	/** ○ (decided) for rank n at or below the team's rank, × (out of reach) above it, as one line a team. */
	private static String expectedDecided(int teams) {
		StringBuilder s = new StringBuilder();
		for (int k = 1; k <= teams; k++) {
			for (int n = 1; n < teams; n++) {
				s.append(n >= k ? "○" : "×");
			}
			s.append('\n');
		}
		return s.toString();
	}

	private String clinch(LeagueData d, DispStage stage) {
		CalcClinchNumber calc = new CalcClinchNumber(d.getGroup(d.getGroup().get(0).getId()), stage);
		int id = progress.clear();
		calc.compute(d, id, progress);
		StringBuilder s = new StringBuilder();
		for (String name : ORDER) {
			ClinchNumberInfo info = calc.getInfo().getInfo(byName(d, name));
			for (int n = 0; n < 3; n++) {
				ClinchNumberRec r = info.getRecord(n);
				s.append(r.isDecide() ? "○" : r.isDisappeared() ? "×" : r.isOneself() ? "" + r.getClinchNumber() : "△");
			}
			s.append('\n');
		}
		return s.toString();
	}

	private String elimination(LeagueData d, DispStage stage) {
		CalcEliminationNumber calc = new CalcEliminationNumber(d.getGroup(d.getGroup().get(0).getId()), stage);
		int id = progress.clear();
		calc.compute(d, id, progress);
		StringBuilder s = new StringBuilder();
		for (String name : ORDER) {
			EliminationNumberInfo info = calc.getInfo().getInfo(byName(d, name));
			for (int n = 0; n < 3; n++) {
				EliminationNumberRec r = info.getRecord(n);
				s.append(r.isDecide() ? "○" : r.isDisappeared() ? "×" : r.isOneself() ? "" + r.getEliminationNumber() : "△");
			}
			s.append('\n');
		}
		return s.toString();
	}

	@Test
	public void finishedLeagueDecidesEveryRankAndRulesOutTheOnesAbove() {
		LeagueData d = league(ALL);

		assertEquals(expectedDecided(4), clinch(d, new DispStage()));
		assertEquals(expectedDecided(4), elimination(d, new DispStage()));
	}

	@Test
	public void finishedStageIsDecidedWhileTheWholeSeasonIsStillOpen() {
		// rounds 1-4 played: the first meetings (rounds 1-3) are over with A 9, D 4, C 2, B 1
		LeagueData d = league(PLAYED);
		DispStage first = new DispStage(1, 0);
		String byRank = "○○○\n×××\n××○\n×○○\n"; // rows A, B, C, D

		assertEquals(byRank, clinch(d, first));
		assertEquals(byRank, elimination(d, first));
		assertEquals("1○○\n×△2\n×△2\n△1○\n", clinch(d, new DispStage()));
	}

	/** With every game played, every trial puts each team at its final rank (AnalysisViewsTest checks the sums of open leagues). */
	@Test
	public void finishedLeagueIsEveryTrialAtTheFinalRank() {
		Condition cond = new Condition();
		cond.setTrialNum(500);

		LeagueData d = league(ALL);
		ProbabilityInfoList done = probability(d, cond);
		for (int k = 0; k < 4; k++) {
			assertEquals(ORDER[k], 500, done.get(byName(d, ORDER[k])).getNum(k));
		}
	}

	private ProbabilityInfoList probability(LeagueData d, Condition cond) {
		CalcProbability calc = new CalcProbability(d.getGroup(d.getGroup().get(0).getId()), new DispStage());
		calc.compute(d, cond, progress.clear(), progress);
		return calc.getInfo();
	}
}
