package jp.fenroto.evenhead.league.result;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.result.ResultSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.GraphicView;

/** What a long press on a game in the schedule view offers besides the result: move, delete, reschedule. */
@RunWith(RobolectricTestRunner.class)
public class ViewGameTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Host.reset();
    }

    private static String order() {
        LeagueData d = dataMgr().getLeagueData();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < d.getGameNum(); i++) {
            Game g = d.getGame(i);
            s.append(d.getTeam(g.getHomeTeam()).getName()).append(d.getTeam(g.getAwayTeam()).getName()).append(' ');
        }
        return s.toString().trim();
    }

    /** A vs B and B vs C share 節1 04/01 19:00: each moves past the other; C vs D cannot move. */
    @Test
    public void gamesOfOneSlotMoveUpAndDown() throws Exception {
        Activity main = openLeague(tmp.getRoot(), (d, games) -> games.add(1,
                game(team(d, 0, 1), team(d, 0, 2), 1, offset(9 * 60),
                        new GregorianCalendar(2025, 3, 1), new GregorianCalendar(2025, 3, 1, 19, 0))));
        GraphicView view = openScheduleView(main);

        // rows: A vs B at 32 dp, B vs C at 48, the 04/02 date line, C vs D at 80
        assertEquals("[試合詳細\n(A vs B), １つ下に移動, 削除]", longPress(view, 32).toString());
        clickItem(Host.dialog(), "１つ下に移動");
        assertEquals("BC AB CD", order());
        assertEquals("[試合詳細\n(A vs B), １つ上に移動, 削除]", longPress(view, 48).toString());
        clickItem(Host.dialog(), "１つ上に移動");
        assertEquals("AB BC CD", order());
        assertEquals("[試合詳細\n(C vs D), 削除]", longPress(view, 80).toString());
    }

    /** A game without a result is deleted after 削除しますか？ はい, and its row is then empty. */
    @Test
    public void gameWithoutResultIsDeleted() throws Exception {
        Activity main = openLeague(tmp.getRoot());
        GraphicView view = openScheduleView(main);
        longPress(view, 64);
        clickItem(Host.dialog(), "削除");
        assertEquals("削除しますか？", message(Host.dialog()));
        yes();

        assertEquals("AB", order());
        assertEquals("[試合詳細\n(A vs B), 削除]", longPress(view, 32).toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[]", longPress(view, 64).toString());
    }

    /** 日程変更 to 節2 in 試合詳細 moves the game to round 2. */
    @Test
    public void scheduleChangedFromMatchDetail() throws Exception {
        Activity main = openLeague(tmp.getRoot());
        GraphicView view = openScheduleView(main);
        longPress(view, 64);
        clickItem(Host.dialog(), "試合詳細");
        Dialog match = Host.dialog();
        click(match, R.id.btn_mch_chg_schdule);
        Dialog schedule = Host.dialog();
        ((EditText) schedule.findViewById(R.id.edit_sg_round)).setText("2");
        click(schedule, R.id.btn_sg_ok);
        assertEquals("第2節", ((TextView) match.findViewById(R.id.txt_mch_round)).getText().toString());
        click(match, R.id.btn_mch_close);

        LeagueData d = dataMgr().getLeagueData();
        assertEquals("第1節 第2節", d.getGame(0).getRound() + " " + d.getGame(1).getRound());
        // A vs B at 32 dp, then 節2's 節 and date lines, C vs D at 80
        assertEquals("[試合詳細\n(C vs D), 削除]", longPress(view, 80).toString());
    }
}
