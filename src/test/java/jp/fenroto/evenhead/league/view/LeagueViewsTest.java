/*
 * Drives the schedule, rank, versus and star views of LeagueActivity under Robolectric and checks
 * the titles and texts they draw. Most tests build league G through ViewSteps.league, with A-B 2-1
 * and C-D 1-1 in round 1, and open it from a file in the temporary folder. They then press a view
 * button, pick spinner entries in its dialog and press OK through ViewSteps.show. front reads the
 * title of the view in front, and assertDrawn needs the given texts as one unbroken run in drawing
 * order, so a change in the order or spacing of drawn texts fails it.
 */
package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.view.ViewSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/** The schedule, rank, versus and star views and the jumps inside them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h1200dp") // wide enough that every column is drawn
public class LeagueViewsTest {
    /**
     * Gives each test a fresh folder for the league file handed to open.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Host is reached only through static calls, so it is reset after each test rather than
        // rebuilt with the test instance.
        Host.reset();
    }

    @Test
    public void scheduleViewListsBothGamesByRoundAndByDate() throws Exception {
        // Builds G (A, B, C, D) with its two round 1 results before the activity is opened.
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        // with one group there is no 全グループ entry: G is all there is
        click(act, R.id.btn_disp_schedule);
        // Host.dialog() is the schedule dialog the click opened; its group spinner has exactly one
        // entry because the data has one group.
        Spinner groups = Host.dialog().findViewById(R.id.cmb_schedule_group);
        assertEquals(1, groups.getCount());
        assertEquals("G", groups.getItemAtPosition(0));
        select(Host.dialog().findViewById(R.id.cmb_schedule_order), "節順");
        click(Host.dialog(), R.id.btn_schedule_ok);
        // The title is the view name and group, then stage and order in brackets; no stage was
        // picked, and the title shows 総合.
        assertEquals("日程表ーG（総合・節順）", front(act));
        // In 節順 the round heading 第1節 leads, then each date; A won 2-1 so A gets ○ and B ●, and
        // the 1-1 draw gives △ to both C and D.
        assertDrawn(act, "第1節", "2025/04/01(火)", "19:00", "○", "A", "2 －  1", "B", "●",
                "2025/04/02(水)", "△", "C", "1 －  1", "D", "△");

        // Reopens the same dialog with 日付順: the date now leads, and 第1節 is repeated under each
        // date, as the second run shows.
        show(act, R.id.btn_disp_schedule, R.id.btn_schedule_ok, R.id.cmb_schedule_order, "日付順");
        assertEquals("日程表ーG（総合・日付順）", front(act));
        assertDrawn(act, "2025/04/01(火)", "第1節", "19:00", "○", "A", "2 －  1", "B", "●",
                "2025/04/02(水)", "第1節", "△", "C", "1 －  1", "D", "△");
        // Showing views leaves the schedule unchanged, still holding both games.
        assertEquals(2, dataMgr().getLeagueData().getGameNum());
    }

    /** The stage picked in a view's dialog outlasts the screen being made again. */
    @Test
    public void viewDialogsKeepTheirStageWhenRecreated() throws Exception {
        // Index 2 is picked in each stage spinner below, so this league must offer at least three
        // stages.
        AnalysisSteps.league(AnalysisSteps.PLAYED);
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        // Each row holds the view button, the stage spinner of its dialog and that dialog's OK
        // button.
        int[][] dialogs = {{R.id.btn_disp_schedule, R.id.cmb_schedule_stage, R.id.btn_schedule_ok},
                {R.id.btn_disp_rank, R.id.cmb_rank_stage, R.id.btn_rank_ok},
                {R.id.btn_disp_versus, R.id.cmb_gs_stage, R.id.btn_gs_ok}};
        List<String> titles = new ArrayList<>();
        for (int[] ids : dialogs) {
            click(act, ids[0]);
            // Index 2 is the 1対戦毎2ステージ entry, as the expected titles show.
            select(Host.dialog().findViewById(ids[1]), 2);
            // The activity is made again with the dialog still up; OK is then pressed on the
            // dialog of the new activity, so the stage must survive recreation.
            act = (LeagueActivity) Host.recreate(act);
            click(Host.dialog(), ids[2]);
            titles.add(front(act));
        }
        // The schedule title also carries its default 節順 order; rank and versus titles carry only
        // the stage.
        assertEquals(Arrays.asList("日程表ーG（1対戦毎2ステージ・節順）", "順位表ーG（1対戦毎2ステージ）",
                "対戦表ーG（1対戦毎2ステージ）"), titles);
    }

    @Test
    public void allGroupsScheduleListsTheGamesOfEveryGroup() throws Exception {
        // The 全グループ entry is offered only with more than one group, hence G (A, B) and H (E, F).
        LeagueData d = create(group("G", team("A", new RgbColor(255, 0, 0), ""), team("B", new RgbColor(0, 0, 255), "")),
                group("H", team("E", new RgbColor(0, 0, 0), ""), team("F", new RgbColor(0, 0, 0), "")));
        // Three games without results, all at UTC+9: one inside each group in round 1, and A
        // against F across groups in round 2.
        d.setSchedule(new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 1), null),
                game(team(d, 1, 0), team(d, 1, 1), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 2), null),
                game(team(d, 0, 0), team(d, 1, 1), 2, offset(9 * 60), new GregorianCalendar(2025, 3, 3), null))));
        LeagueActivity act = open(tmp.newFile("gh.lgu"));
        show(act, R.id.btn_disp_schedule, R.id.btn_schedule_ok, R.id.cmb_schedule_group, "全グループ");

        assertEquals("日程表ー全グループ（総合・節順）", front(act));
        // Each game line starts with its group; the cross-group game is marked 交流戦 and names both
        // groups, G for A and H for F. Unplayed games draw － with no score.
        assertDrawn(act, "第1節", "2025/04/01(火)", "G", "A", "－", "B", "2025/04/02(水)", "H", "E", "－", "F",
                "第2節", "2025/04/03(木)", "交流戦", "G", "A", "－", "H", "F");
    }

    @Test
    public void rankViewPutsWinnerFirstAndDrawnTeamsLevel() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));

        // Every spinner is picked by text, so the view does not depend on the dialog's defaults.
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok, R.id.cmb_rank_group, "G", R.id.cmb_rank_stage, "総合",
                R.id.cmb_rank_sort, "総合");

        assertEquals("順位表ーG（総合）", front(act));
        assertDrawn(act, "試合数", "残り", "勝点", "勝ち", "負け", "引分", "勝率", "得点", "失点", "得失点差", "最終順位");
        // C and D drew and share rank 2, so B's rank is 4, not 3.
        assertDrawn(act, "1.", "A", "2.", "C", "2.", "D", "4.", "B");
        // A: 1 game, 0 left, 3 points, 1 win, 0 losses, 0 draws, 1.000, scored 2, conceded 1, +1, final 1
        assertDrawn(act, "1", "0", "3", "1", "0", "0", "1.000", "2", "1", "1", "1",
                "1", "0", "1", "0", "0", "1", ".000", "1", "1", "0", "2");
        // The data gives A 3 points for its win under a default DispStage, matching the 勝点 cell
        // drawn.
        assertEquals(3, team(dataMgr().getLeagueData(), 0, 0).getWinPoint(new DispStage()));
    }

    @Test
    public void versusViewMarksTheWinOfA() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));

        // No spinner is picked, and the title shows the defaults G and 総合.
        show(act, R.id.btn_disp_versus, R.id.btn_gs_ok);

        assertEquals("対戦表ーG（総合）", front(act));
        // columns A C D B; rows A C D B; Ｘ where two teams have no game
        assertDrawn(act, "A", "C", "D", "B", "1.", "A", "2.", "C", "2.", "D", "4.", "B",
                "Ｘ", "Ｘ", "Ｘ", "○", "Ｘ", "Ｘ", "△", "Ｘ", "Ｘ", "△", "Ｘ", "Ｘ", "●", "Ｘ", "Ｘ", "Ｘ");
    }

    @Test
    public void starViewDrawsMarksInEachOrder() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));

        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "節順");
        assertEquals("星取表ーG（総合・節順）", front(act));
        // １ is the round heading in full-width digits; the marks follow rank order A, C, D, B:
        // win, draw, draw, loss.
        assertDrawn(act, "１", "1.", "A", "2.", "C", "2.", "D", "4.", "B", "○", "△", "△", "●");

        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "日付順");
        assertEquals("星取表ーG（総合・日付順）", front(act));
        // The date orders draw the same marks because each team has one game.
        assertDrawn(act, "A", "2.", "C", "2.", "D", "4.", "B", "○", "△", "△", "●");

        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "節順（日付考慮）");
        assertEquals("星取表ーG（総合・節順（日付考慮））", front(act));
        assertDrawn(act, "A", "2.", "C", "2.", "D", "4.", "B", "○", "△", "△", "●");
        // Each order opened its own view, so three views are open.
        assertEquals(3, views(act).size());
    }

    @Test
    public void longPressOnTeamNameInRankOpensTeamRecord() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);

        // lower-left panel: rank column 24dp, then the names; row 0 (16dp high) is A
        longPress(graphics(act).get(2), 24 + 10, 8);

        // A long press on a team name opens that team's record for the same stage.
        assertEquals("チーム戦績ーA（総合）", front(act));
        // A's only game: round 1 at home against B, won 2-1.
        assertDrawn(act, "第1節", "2025/04/01(火)", "19:00", "B", "ホーム", "○", "2-1");
        // The record is a new view, next to the rank view.
        assertEquals(2, views(act).size());
    }

    @Test
    public void longPressOnNonGameCellInVersusOpensVsTeamView() throws Exception {
        // A-B meet twice, so each pair has two cells; C-D's second cell holds no game
        league(d -> game(team(d, 0, 1), team(d, 0, 0), 2, offset(9 * 60), null, null));
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_versus, R.id.btn_gs_ok);

        // rows A C D B (16dp); columns A C D B, each 2 cells of 16dp and a gap of 8: D's 2nd cell is 96..111
        longPress(graphics(act).get(3), 100, 16 + 8);

        // The press hit a cell with no game, so the vs-team view for the pair C, D opens instead
        // of a game.
        assertEquals("対戦成績ーC vs D（総合）", front(act));
        // Their only game so far is the round 1 draw, listed as C's home game.
        assertDrawn(act, "C vs D(総合)", "ホーム", "アウェイ", "合計", "第1節", "2025/04/02(水)", "ホーム", "△", "1-1");
    }

    @Test
    public void openViewsRedrawWhenAResultChanges() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);
        show(act, R.id.btn_disp_star, R.id.btn_star_ok);

        // A's cell against B → 試合詳細 → 結果入力: 0-1
        longPress(graphics(act).get(3), 8, 8);
        // The long press on A's cell against B opens a menu; 試合詳細 opens the game detail.
        clickItem(Host.dialog(), "試合詳細\n(A vs B)");
        click(Host.dialog(), R.id.btn_mch_inp_result);
        ((EditText) Host.dialog().findViewById(R.id.edit_rg_home_score)).setText("0");
        // Only the home score is changed, to 0; the away score stays 1, so A's 2-1 win becomes a
        // 0-1 loss.
        click(Host.dialog(), R.id.btn_rg_ok);
        // The game detail is a fragment dialog, so it is found through fragmentDialog to be
        // closed.
        click(fragmentDialog(act, LeagueActivity.MatchDlgFragment.class), R.id.btn_mch_close);

        // The star view in front was redrawn: B now leads and A is last, the marks still in rank
        // order.
        assertDrawn(act, "1.", "B", "2.", "C", "2.", "D", "4.", "A", "○", "△", "△", "●");
        // The rank view behind must have been redrawn too; it is brought to front to check.
        click(act, R.id.btn_change_window);
        clickItem(Host.dialog(), "順位表ーG（総合）");
        assertDrawn(act, "1.", "B", "2.", "C", "2.", "D", "4.", "A");
        Game g = dataMgr().getLeagueData().getGame(0);
        // The game holds a regulation result of 0-1.
        assertEquals(Arrays.asList(Result.RESULT_REG, 0, 1),
                Arrays.asList(g.getResult(), g.getHomeScore(), g.getAwayScore()));
    }

    @Test
    public void sameSelectionBringsTheOpenViewToFront() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);
        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "節順");

        // Same picks as the open rank view: no new view is made, and the existing one comes to
        // front.
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);
        assertEquals("順位表ーG（総合）", front(act));
        assertEquals(2, views(act).size());

        // another order is another view
        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "日付順");
        assertEquals("星取表ーG（総合・日付順）", front(act));
        assertEquals(3, views(act).size());
        // Back to 節順 brings the first star view forward instead of adding a fourth.
        show(act, R.id.btn_disp_star, R.id.btn_star_ok, R.id.cmb_star_order, "節順");
        assertEquals("星取表ーG（総合・節順）", front(act));
        assertEquals(3, views(act).size());
    }
}
