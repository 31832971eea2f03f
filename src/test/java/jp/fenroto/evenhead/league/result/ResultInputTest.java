/*
 * Tests entering match results through three routes: the by-date screen, the by-round screen, and
 * the match detail dialog opened from the schedule view. openLeague() opens a league saved in the
 * temp folder and returns the main screen, and press() opens the screen a button leads to and
 * returns it. A test enters scores with scores(), picks the result kind with pickAndOk() and
 * confirms with yes() where asked. points() and ranking() then read the standings. Host.recreate()
 * in the middle of an edit checks that unregistered edits survive the activity being rebuilt from
 * its saved state.
 */
package jp.fenroto.evenhead.league.result;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.result.ResultSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.view.GraphicView;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.ResultDateActivity;
import jp.fenroto.evenhead.league.view.ResultRoundActivity;

@RunWith(RobolectricTestRunner.class)
public class ResultInputTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Host.reset();
    }

    /** By date: A 2-1 B on 04/01, then C 1-1 D on 04/02, each registered. */
    @Test
    public void resultsByDate() throws Exception {
        // The league opened here has A-B on 2025/04/01 and C-D on 04/02, both in 第1節.
        Activity main = openLeague(tmp.getRoot());
        Activity rd = press(main, R.id.btn_inp_result_date);
        assertTrue(rd instanceof ResultDateActivity);
        // The screen starts on the first game date.
        assertEquals("2025/04/01(火)", ((Button) rd.findViewById(R.id.btn_rd_date)).getText().toString());
        ListView list = rd.findViewById(R.id.lv_rd_result);

        tapRow(list, 0);
        // Unequal scores offer only 通常; level scores, below, offer only 引き分け.
        assertEquals("[通常]", scores("2", "1").toString());
        pickAndOk("通常");
        // the edit outlives the screen being stopped and made again from its saved state
        rd = Host.recreate(rd);
        // Views must be looked up again on the rebuilt activity.
        list = rd.findViewById(R.id.lv_rd_result);
        click(rd, R.id.btn_rd_ok);
        // The confirmation pads the month and day with spaces, unlike the date button.
        assertEquals("2025/ 4/ 1(火)のデータを登録しますか？", message(Host.dialog()));
        yes();
        // Registering A's 2-1 win gives A 3 points and B 0.
        assertEquals(3, points(0));
        assertEquals(0, points(1));

        click(rd, R.id.btn_rd_next_date);
        assertEquals("2025/04/02(水)", ((Button) rd.findViewById(R.id.btn_rd_date)).getText().toString());
        tapRow(list, 0);
        assertEquals("[引き分け]", scores("1", "1").toString());
        pickAndOk("引き分け");
        click(rd, R.id.btn_rd_ok);
        yes();
        assertEquals(1, points(2));
        assertEquals(1, points(3));
        // A drawn row marks both sides with △ and shows the score between the names.
        assertEquals("△ C 1 － 1 D △", rowText(list, 0));

        assertTrue(press(rd, R.id.btn_rd_cancel) instanceof LeagueActivity);
        // Waits until no dialog is showing before reading the title; the registered results count
        // as unsaved changes, hence " *".
        Host.until(() -> Host.dialog() == null);
        assertTrue(title(main).endsWith("league.lgu *"));
    }

    /** By round: 節1 holds both games; the round spinner and buttons step to 節2 and back. */
    @Test
    public void resultsByRound() throws Exception {
        // Adds A-C in round 2, so 第1節 holds A-B and C-D and 第2節 holds one game.
        Activity main = openLeague(tmp.getRoot(), (d, games) -> games.add(
                game(team(d, 0, 0), team(d, 0, 2), 2, offset(9 * 60), null, null)));
        Activity rr = press(main, R.id.btn_inp_result_round);
        assertTrue(rr instanceof ResultRoundActivity);
        Spinner round = rr.findViewById(R.id.cmb_rr_round);
        ListView list = rr.findViewById(R.id.lv_rr_result);
        assertEquals("第1節", round.getSelectedItem().toString());
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, 0);
        scores("2", "1");
        pickAndOk("通常");
        tapRow(list, 1);
        scores("1", "1");
        pickAndOk("引き分け");
        // Rebuilt after both edits but before 登録, so both must survive.
        rr = Host.recreate(rr);
        round = rr.findViewById(R.id.cmb_rr_round);
        list = rr.findViewById(R.id.lv_rr_result);
        click(rr, R.id.btn_rr_ok);
        yes();
        // The win gives A 3 and B 0, and the draw gives C 1 and D 1.
        assertEquals("3 0 1 1", points(0) + " " + points(1) + " " + points(2) + " " + points(3));

        click(rr, R.id.btn_rr_next_round);
        assertEquals("第2節", round.getSelectedItem().toString());
        // A-C has no result yet, so its row has no marks or score.
        assertEquals("A － C", rowText(list, 0));
        click(rr, R.id.btn_rr_prev_round);
        assertEquals("○ A 2 － 1 B ●", rowText(list, 0));
        // Picking the spinner's second entry also shows 第2節's single game.
        select(round, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(press(rr, R.id.btn_rr_cancel) instanceof LeagueActivity);
    }

    /** From the schedule view, long press C vs D, 試合詳細 → 結果入力 3-0 → 閉じる. */
    @Test
    public void resultFromScheduleView() throws Exception {
        // Adds no games and enters A-B as 2-1 beforehand, so only C vs D is still open.
        Activity main = openLeague(tmp.getRoot(), new Setup() {
            public void games(LeagueData d, ArrayList<GameInfo> games) {
            }

            public void results(LeagueData d) {
                result(d, 0, Result.RESULT_REG, 2, 1, ""); // A 2-1 B
            }
        });
        GraphicView view = openScheduleView(main);

        // 節 and date lines, A vs B at 32 dp, the 04/02 date line, C vs D at 64 dp
        assertEquals("[試合詳細\n(C vs D), 削除]", longPress(view, 64).toString());
        clickItem(Host.dialog(), "試合詳細");
        Dialog match = Host.dialog();
        click(match, R.id.btn_mch_inp_result);
        scores("3", "0");
        pickAndOk("通常");
        // The score text is padded, so it is trimmed before comparing.
        assertEquals("3- 0", ((TextView) match.findViewById(R.id.txt_mch_score)).getText().toString().trim());
        click(match, R.id.btn_mch_close);

        // C's 3-0 win puts C level with A on 3 points, and C is ranked above A.
        assertEquals("1C 2A 3B 4D", ranking());
        // Once C vs D has a result, 削除 is no longer offered.
        assertEquals("[試合詳細\n(C vs D)]", longPress(view, 64).toString());
    }
}
