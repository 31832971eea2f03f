/*
 * Robolectric tests that drive the result entry screens from start to finish. Each test builds
 * league G through ResultSteps.openLeague in a temporary folder and opens the by-date or by-round
 * result screen from the main activity. It edits games through the result dialog with scores and
 * pickAndOk, then registers or leaves, and checks the league data held by the data manager. Host
 * carries the dialogs shown and the activities finished from step to step, so tearDown resets it
 * after every test.
 */
package jp.fenroto.evenhead.league.result;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.result.ResultSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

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
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.view.LeagueActivity;

/** The rules the result screens rest on: kinds offered, replays, and leaving with edits. */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {
    /**
     * Gives each test a fresh directory, where openLeague saves league.lgu before the app reopens
     * it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the dialog and finished activity Host remembers, so one test's screens cannot
        // answer the next test's lookups.
        Host.reset();
    }

    /** With 延長 and 抽選: blank, equal and different scores each offer their own kinds. */
    @Test
    public void kindsFollowScoresAndSettings() throws Exception {
        // Both settings go in before the league is saved, so the reopened league offers the 延長 and
        // 抽選 kinds.
        Activity main = openLeague(tmp.getRoot(), (d, games) -> {
            d.getConf().setExistExt(true);
            d.getConf().setExistLot(true);
        });
        Activity rd = press(main, R.id.btn_inp_result_date);
        ListView list = rd.findViewById(R.id.lv_rd_result);
        // Row 0 of the first date, 2025/04/01, is A vs B; tapping it opens the result dialog that
        // scores() reads.
        tapRow(list, 0);

        // A blank on either side counts as not played, so "2" against a blank still offers only
        // the pre-game kinds.
        assertEquals("[試合前, 中止]", scores("", "").toString());
        assertEquals("[試合前, 中止]", scores("2", "").toString());
        assertEquals("[通常, 延長]", scores("2", "1").toString());
        // With 抽選 on, equal scores offer only the two lot winners, with no plain draw.
        assertEquals("[抽選（ホーム勝ち）, 抽選（アウェイ勝ち）]", scores("2", "2").toString());
        pickAndOk("抽選（アウェイ勝ち）");
        // The row shows the picked kind at once, before anything is registered.
        assertEquals("▼ A 2 － 2 B ▽", rowText(list, 0));
        // The screen's OK asks first, and the result reaches the league data only after yes().
        click(rd, R.id.btn_rd_ok);
        yes();
        // 抽選（アウェイ勝ち） is stored as RESULT_AWAY, even though the score is level.
        assertEquals(Result.RESULT_AWAY, dataMgr().getLeagueData().getGame(0).getResult());
    }

    /** 再試合 on: 中止 adds an undated A vs B, listed under the unset date. */
    @Test
    public void stoppedGameIsReplayed() throws Exception {
        Activity main = openLeague(tmp.getRoot(), (d, games) -> d.getConf().setRegame(true));
        Activity rd = press(main, R.id.btn_inp_result_date);
        ListView list = rd.findViewById(R.id.lv_rd_result);
        tapRow(list, 0);
        scores("", "");
        pickAndOk("中止");
        click(rd, R.id.btn_rd_ok);
        yes();

        LeagueData d = dataMgr().getLeagueData();
        // The two round-one games plus the replay make 3.
        assertEquals(3, d.getGameNum());
        Game replay = d.getGame(2);
        // The replay keeps A at home and B away, and has no result yet.
        assertEquals("A-B RESULT_INV", d.getTeam(replay.getHomeTeam()).getName() + "-"
                + d.getTeam(replay.getAwayTeam()).getName() + " " + replay.getResult());
        assertFalse(replay.getDate(TzKind.TZ_JAPAN).hasDate());

        // The checkbox switches the list to undated games; its one row is the replay, shown
        // without scores.
        click(rd, R.id.chk_rd_date);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A － B", rowText(list, 0));
    }

    /** A draw is no replay without 再試合, and 中止 is one even then. */
    @Test
    public void replayRuleWithoutRegame() throws Exception {
        // Default settings, with 再試合 off.
        Activity main = openLeague(tmp.getRoot());
        Activity rr = press(main, R.id.btn_inp_result_round);
        ListView list = rr.findViewById(R.id.lv_rr_result);
        tapRow(list, 0);
        scores("1", "1");
        pickAndOk("引き分け");
        // Row 1 is C vs D, stopped with blank scores.
        tapRow(list, 1);
        scores("", "");
        pickAndOk("中止");
        click(rr, R.id.btn_rr_ok);
        yes();

        LeagueData d = dataMgr().getLeagueData();
        // Only the 中止 added a game: the A-B draw made no replay.
        assertEquals(3, d.getGameNum());
        // The added game has C at home, so it is the C vs D replay.
        assertEquals("C", d.getTeam(d.getGame(2).getHomeTeam()).getName());
    }

    /** Unregistered edits: stepping or leaving asks; キャンセル stays, はい registers, いいえ drops. */
    @Test
    public void leavingWithEditsAsksFirst() throws Exception {
        Activity main = openLeague(tmp.getRoot());
        Activity rd = press(main, R.id.btn_inp_result_date);
        tapRow(rd.findViewById(R.id.lv_rd_result), 0);
        scores("2", "1");
        pickAndOk("通常");

        // Stepping to the next date with an unregistered edit raises the question instead of
        // moving.
        click(rd, R.id.btn_rd_next_date);
        assertEquals("2025/ 4/ 1(火)のデータに変更があります。登録しますか？", message(Host.dialog()));
        answer(DialogInterface.BUTTON_NEGATIVE); // キャンセル
        // After キャンセル the screen still shows 04/01 and keeps the edit.
        assertEquals("2025/04/01(火)", ((Button) rd.findViewById(R.id.btn_rd_date)).getText().toString());

        // Cancel with edits asks the same question; yes() registers before the screen finishes.
        click(rd, R.id.btn_rd_cancel);
        yes();
        assertTrue(Host.finished() instanceof LeagueActivity);
        // A won 2-1 as 通常, and team 0 shows 3 points, which proves the edit was registered.
        assertEquals(3, points(0));

        Activity rr = press(main, R.id.btn_inp_result_round);
        tapRow(rr.findViewById(R.id.lv_rr_result), 1);
        scores("1", "1");
        pickAndOk("引き分け");
        rr.onBackPressed();
        // Lets the question dialog raised by back come up before it is answered.
        Host.idle();
        answer(DialogInterface.BUTTON_NEUTRAL); // いいえ
        assertTrue(Host.finished() instanceof LeagueActivity);
        // C's points stay 0 and game 1 stays RESULT_INV, so the draw was dropped.
        assertEquals(0, points(2));
        assertEquals(Result.RESULT_INV, dataMgr().getLeagueData().getGame(1).getResult());
    }

    /** The date button's picker goes to the day picked; prev/next follow the first and last day. */
    @Test
    public void datePickerChoosesDay() throws Exception {
        Activity main = openLeague(tmp.getRoot());
        Activity rd = press(main, R.id.btn_inp_result_date);
        // The screen opens on the first day, 04/01, so there is no earlier day to step to.
        assertFalse(rd.findViewById(R.id.btn_rd_prev_date).isEnabled());
        click(rd, R.id.btn_rd_date);
        DatePickerDialog picker = (DatePickerDialog) Host.dialog();
        // DatePicker months start at 0, so 3 is April and the pick is 2025/04/02.
        picker.updateDate(2025, 3, 2);
        button(picker, DialogInterface.BUTTON_POSITIVE);

        assertEquals("2025/04/02(水)", ((Button) rd.findViewById(R.id.btn_rd_date)).getText().toString());
        // 04/02 holds only C vs D, and as the last day it enables prev and disables next.
        assertEquals("C － D", rowText(rd.findViewById(R.id.lv_rd_result), 0));
        assertTrue(rd.findViewById(R.id.btn_rd_prev_date).isEnabled());
        assertFalse(rd.findViewById(R.id.btn_rd_next_date).isEnabled());
    }
}
