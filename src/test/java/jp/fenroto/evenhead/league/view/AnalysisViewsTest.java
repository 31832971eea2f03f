/*
 * Opens league G from a temporary file with the PLAYED results and presses one analysis button on
 * the main screen. It confirms that button's setup dialogs and checks what the view draws:
 * transition lines by colour, record tables, probability percentages, and clinch or elimination
 * tables. Drawn strings and line colours come from draw(a), and the screen title from
 * Screen.texts. Views that compute in the background are read only after 計算中 is gone.
 */
package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.view.AnalysisSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Screen;

/** The analysis views opened from their main-screen buttons on league G (first 3 rounds played). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h2000dp")
public class AnalysisViewsTest {
	/** Palette colours TransitionInfo gives A..D, which have no colour of their own. */
	static final int A = Color.rgb(0, 0, 223), B = Color.rgb(223, 0, 0), C = Color.rgb(223, 0, 223),
			D = Color.rgb(0, 223, 0);

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed ones included.
		Host.reset();
	}

	/** The four rank rows of a probability view; each must add up to 100%. */
	private static double[][] percentages(List<String> drawn) {
		// Keeps only texts made of optional leading spaces, digits, a dot, one digit and a percent
		// sign, and parses the number inside.
		double[] v = drawn.stream().filter(t -> t.matches(" *\\d+\\.\\d%")).mapToDouble(
				t -> Double.parseDouble(t.trim().replace("%", ""))).toArray();
		// 16 values are four groups of four; any other count fails here, before any row is built.
		assertEquals(16, v.length);
		double[][] rows = new double[4][];
		for (int i = 0; i < 4; i++) {
			rows[i] = java.util.Arrays.copyOfRange(v, i * 4, i * 4 + 4);
			// The 0.2 tolerance covers one-decimal rounding: four cells each off by up to 0.05 can
			// miss 100 by 0.2.
			assertEquals(100.0, java.util.Arrays.stream(rows[i]).sum(), 0.2);
		}
		return rows;
	}

	/** Headings, the rank/team column, then one line of cells per row (4 teams, 3 ranks). */
	private static List<String> table(List<String> drawn) {
		// The first three drawn texts are the column headings; the next eight are the four rank
		// and name pairs, joined into one line.
		List<String> out = new java.util.ArrayList<>(drawn.subList(0, 3));
		out.add(String.join(", ", drawn.subList(3, 11)));
		// From index 11 on, each group of three texts is one team's row; a last group shorter than
		// three makes subList throw.
		for (int i = 11; i < drawn.size(); i += 3) {
			out.add(String.join(", ", drawn.subList(i, i + 3)));
		}
		return out;
	}

	@Test
	public void transitionDrawsOneLineForEachTeamOnEachAxisPair() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		// Index i picks the same position on both axis spinners, which gives these three titles in
		// turn.
		String[] titles = {"推移表－G（総合・節・順位）", "遷移表－G（総合・日付・勝点）", "遷移表－G（総合・節（日付考慮）・勝数－敗数）"};
		for (int i = 0; i < 3; i++) {
			// The setup dialog is opened again from the main screen for each axis pair.
			Dialog d = openDialog(a, R.id.btn_disp_transition);
			select(d.findViewById(R.id.cmb_transition_horz_axis), i);
			select(d.findViewById(R.id.cmb_transition_vert_axis), i);
			click(d, R.id.btn_transition_ok);

			assertTrue(Screen.texts(a).contains(titles[i]));
			List<Integer> lines = draw(a).lineColors;
			for (int team : new int[] {A, B, C, D}) {
				// four played rounds: three segments a team
				assertEquals(titles[i], 3, lines.stream().filter(c -> c == team).count());
			}
		}
	}

	@Test
	public void transitionTapShowsInfoColourRedrawsCheckHides() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_transition);
		click(d, R.id.btn_transition_ok); // 節 × 順位

		// after 第1節 A leads, C and D share 2位 (1-1)
		longPressCell(a, 0, 1);
		// The info dialog lists the horizontal axis value, the vertical one and the teams in that
		// cell: after round 1, A has 3 points from its 2-1 win, and C and D have 1 each from their
		// draw.
		assertEquals(List.of("横軸：", "第1節", "縦軸：", "2位", "C", "D"), dialogTexts());
		button(Host.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);

		ListView teams = a.findViewById(R.id.lv_gcts_transition_team);
		// Tapping A's row opens the dialog that pickColor answers.
		tapRow(teams, 0); // A
		pickColor(Host.dialog(), Color.rgb(255, 128, 0));
		List<Integer> lines = draw(a).lineColors;
		// All three of A's segments take the picked colour, and none keeps its palette colour.
		assertEquals(3, lines.stream().filter(c -> c == Color.rgb(255, 128, 0)).count());
		assertFalse(lines.contains(A));

		// Unticking B's display box drops B's lines, while C keeps its three segments.
		teams.getChildAt(1).findViewById(R.id.chk_ttl_disp_team).performClick(); // B off
		Host.idle();
		lines = draw(a).lineColors;
		assertFalse(lines.contains(B));
		assertEquals(3, lines.stream().filter(c -> c == C).count());
	}

	@Test
	public void teamRecordListsGamesWithResultsAndMarks() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_team); // G, A, 総合
		click(d, R.id.btn_team_ok);

		assertTrue(Screen.texts(a).contains("チーム戦績ーA（総合）"));
		String drawn = String.join("|", draw(a).texts);
		// From PLAYED, A won 2-1, 3-0, 1-0 and 1-0: 12 points, 7 scored, 1 conceded, a difference
		// of 6 and a 1.000 rate.
		assertTrue(drawn, drawn.contains("合計|   4|   2|  12|   4|   0|   0|1.000|   7|   1|   6|"));
		assertTrue(drawn, drawn.contains("|第1節|2025/04/01(火)|B|ホーム|○|2-1|"));
		// Round 4 has B at home, so A is listed as アウェイ with the 1-0 from its own side.
		assertTrue(drawn, drawn.contains("|第4節|2025/04/22(火)|B|アウェイ|○|1-0|"));
		// Round 6 falls on day 1 + 7 * 5 = 36 of the start month, which the calendar rolls into
		// the next month. The game is unplayed, so the row ends with no mark or score.
		assertTrue(drawn, drawn.endsWith("|第6節|2025/05/06(火)|D|アウェイ|"));
	}

	@Test
	public void vsTeamRecordListsTheirMeetings() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_vs_team); // G 総合 A vs G B
		click(d, R.id.btn_vs_team_ok);

		assertTrue(Screen.texts(a).contains("対戦成績ーA vs B（総合）"));
		String drawn = String.join("|", draw(a).texts);
		// A beat B 2-1 and 1-0: 2 games, 6 points, 3 scored, 1 conceded, a difference of 2.
		assertTrue(drawn, drawn.contains("合計|   2|   0|   6|   2|   0|   0|1.000|   3|   1|   2|"));
		assertTrue(drawn, drawn.endsWith("|第1節|2025/04/01(火)|ホーム|○|2-1||第4節|2025/04/22(火)|アウェイ|○|1-0|"));
	}

	@Test
	public void probabilitySumsToHundredAndConditionChangeRecomputes() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_probability);
		click(d, R.id.btn_gs_ok);
		// OK in the group dialog leaves the 確率条件 dialog showing, and that dialog holds the
		// condition inputs.
		d = Host.dialog(); // 確率条件
		click(d, R.id.btn_cond_ok);
		Host.until(() -> !draw(a).texts.toString().contains("計算中"));
		assertTrue(Screen.texts(a).contains("確率ーG（総合）"));
		double[][] rows = percentages(draw(a).texts);
		// With two games left each, C reaches at most 2 + 6 = 8 points and B 1 + 6 = 7, both below
		// A's 12.
		assertEquals(0.0, rows[2][0] + rows[3][0], 0.0); // C and B can no longer be 1st
		// Only D, with up to 7 + 6 = 13 points, can pass A's 12, so A ends first or second.
		assertEquals(0.0, rows[0][2] + rows[0][3], 0.0); // nor A 3rd

		click(a, R.id.btn_dqlu_chg_condition);
		d = Host.dialog();
		EditText trials = d.findViewById(R.id.edit_cond_trial_num);
		trials.setText("");
		// An empty trial count and a count of zero each keep OK disabled.
		assertFalse("no trials", d.findViewById(R.id.btn_cond_ok).isEnabled());
		trials.setText("0");
		assertFalse("0 trials", d.findViewById(R.id.btn_cond_ok).isEnabled());
		((EditText) d.findViewById(R.id.edit_cond_draw)).setText("20");
		trials.setText("1000");
		click(d, R.id.btn_cond_ok);
		Host.until(() -> !draw(a).texts.toString().contains("計算中"));
		List<String> drawn = draw(a).texts;
		// The new conditions are drawn back, and the trial count gets a thousands separator.
		assertTrue(drawn.containsAll(List.of("引き分け確率：20％", "試行回数：1,000回")));
		percentages(drawn);
	}

	@Test
	public void clinchNumbersComputedToTheEnd() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_clinch_number);
		click(d, R.id.btn_gs_ok);
		Host.until(() -> !draw(a).texts.toString().contains("計算中"));

		// One more win takes A from 12 to 15 points, past D's best of 13, so A's 1st-place cell is
		// 1.
		assertTrue(Screen.texts(a).contains("クリンチナンバーーG（総合）"));
		// rows A, D, C, B: A needs 1 more win for 1st, C and B can't reach it
		assertEquals(List.of("1位決定", "2位決定", "3位決定", "1., A, 2., D, 3., C, 4., B",
				"1, ○, ○", "△, 1, ○", "×, △, 2", "×, △, 2"), table(draw(a).texts));
	}

	@Test
	public void eliminationNumbersComputedToTheEnd() throws Exception {
		LeagueActivity a = open(tmp.newFile("g.lgu"), PLAYED);
		Dialog d = openDialog(a, R.id.btn_disp_elimination_number);
		click(d, R.id.btn_gs_ok);
		Host.until(() -> !draw(a).texts.toString().contains("計算中"));

		// One D loss caps D at 7 + 3 = 10, under A's 12. One loss caps C at 2 + 3 = 5 and B at 1 +
		// 3 = 4, both under D's 7.
		assertTrue(Screen.texts(a).contains("エリミネーションナンバーーG（総合）"));
		// rows A, D, C, B: one more loss puts D out of 1st, C and B out of 2nd
		assertEquals(List.of("1位消滅", "2位消滅", "3位消滅", "1., A, 2., D, 3., C, 4., B",
				"△, ○, ○", "1, △, △", "×, 1, 2", "×, 1, 2"), table(draw(a).texts));
	}
}
