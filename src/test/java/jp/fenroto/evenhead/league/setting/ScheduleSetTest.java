/*
 * Robolectric tests of ScheduleSetActivity, the schedule entry screen. Games are added from the
 * "(追加)" row at position -1 and edited or deleted through the row menu. The tests also filter the
 * list by the round, date and group boxes, reorder rows by dragging, and enter a local time that
 * is converted to Japan time. Steps helpers drive the game dialog and its pickers, and Steps.rows
 * reads the list. After OK, and once main's title ends in " *", each test checks the league data,
 * formatting each game with game() the way the list formats its rows.
 */
package jp.fenroto.evenhead.league.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.ScheduleSetActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSetTest {
    @After
    public void tearDown() {
        // Resets Host so shown dialogs and finished activities stay within one test.
        Host.reset();
    }

    /**
     * Formats as round, Japan date, Japan time, home-away; a game with no time leaves that part
     * empty, giving two spaces, as in "第1節 2025/04/02(水)  C-D".
     */
    private static String game(LeagueData d, int i) {
        Game g = d.getGame(i);
        return g.getRound() + " " + g.getDate(TzKind.TZ_JAPAN) + " " + g.getTime(TzKind.TZ_JAPAN) + " "
                + d.getTeam(g.getHomeTeam()).getName() + "-" + d.getTeam(g.getAwayTeam()).getName();
    }

    @Test
    public void gamesAddedEditedAndDeletedAreHeld() throws Exception {
        LeagueActivity main = Steps.openLeagueG(false);
        // With no games yet the rank button is off; it is on again once a schedule is saved.
        assertFalse(main.findViewById(R.id.btn_disp_rank).isEnabled());
        ScheduleSetActivity ss = (ScheduleSetActivity) Ui.press(main, R.id.btn_inp_schedule);
        ListView lv = ss.findViewById(R.id.lv_ss_schedule);

        // A vs B, 節 1, 2025/04/01 19:00 Japan time
        Ui.tapRow(lv, -1);
        Dialog d = Steps.gameDialog(ss);
        Steps.round(d, "1");
        // pickDate takes a month counted from 1, so 4, 1 gives 2025/04/01.
        Steps.pickDate(ss, R.id.chk_sg_japan_date, R.id.btn_sg_japan_date, 2025, 4, 1);
        Steps.pickTime(ss, R.id.chk_sg_japan_time, R.id.btn_sg_japan_time, 19, 0);
        Ui.click(d, R.id.btn_sg_ok);
        // C vs D, 節 1, no date
        Ui.tapRow(lv, -1);
        d = Steps.gameDialog(ss);
        Steps.round(d, "1");
        Steps.teams(d, 1, 2); // home [A, C, D] → C; away [A, B, D] → D
        Ui.click(d, R.id.btn_sg_ok);
        // a third game by mistake, then deleted
        Ui.tapRow(lv, -1);
        // An unchanged default game, added only to be deleted.
        Ui.click(Steps.gameDialog(ss), R.id.btn_sg_ok);
        // The count includes the "(追加)" row, so one is taken off to leave the 3 games.
        assertEquals(3, lv.getAdapter().getCount() - 1);
        Ui.tapRow(lv, 2);
        Ui.clickItem(Ui.fragmentDialog(ss, ScheduleSetActivity.MenuDlgFragment.class), "削除");
        // C vs D gets 2025/04/02
        Ui.tapRow(lv, 1);
        Ui.clickItem(Ui.fragmentDialog(ss, ScheduleSetActivity.MenuDlgFragment.class), "編集");
        Steps.pickDate(ss, R.id.chk_sg_japan_date, R.id.btn_sg_japan_date, 2025, 4, 2);
        Ui.click(Steps.gameDialog(ss), R.id.btn_sg_ok);
        // A-B has date and time; C-D has a date but no time, hence the double space.
        assertEquals(Arrays.asList("第1節 2025/04/01(火) 19:00 A-B", "第1節 2025/04/02(水)  C-D"), Steps.rows(lv));

        // OK returns to main, and the saved data marks its title with " *".
        assertTrue(Ui.press(ss, R.id.btn_ss_ok) == main);
        Host.until(() -> Ui.title(main).endsWith(" *"));
        LeagueData data = LeagueFixture.dataMgr().getLeagueData();
        assertEquals(2, data.getGameNum());
        assertEquals("第1節 2025/04/01(火) 19:00 A-B", game(data, 0));
        assertEquals("第1節 2025/04/02(水)  C-D", game(data, 1));
        // Rank, result-by-date and schedule display are enabled once games exist.
        assertTrue(main.findViewById(R.id.btn_disp_rank).isEnabled());
        assertTrue(main.findViewById(R.id.btn_inp_result_date).isEnabled());
        assertTrue(main.findViewById(R.id.btn_disp_schedule).isEnabled());
    }

    /** Two groups with games: G (A-B 節1 4/1, C-D 節1 4/2, A-C 節2 undated) and H (E-F 節2 4/1). */
    private static ScheduleSetActivity openFilterData() throws Exception {
        RgbColor c = new RgbColor(0, 0, 0);
        LeagueData d = LeagueFixture.leagueG(LeagueFixture.group("H", LeagueFixture.team("E", c, ""), LeagueFixture.team("F", c, "")));
        // Steps.game arguments are group, home index, away index, round and April day, where day 0
        // leaves the game undated; the last game is H's E vs F.
        d.setSchedule(new ArrayList<>(Arrays.asList(Steps.game(d, 0, 0, 1, 1, 1), Steps.game(d, 0, 2, 3, 1, 2),
                Steps.game(d, 0, 0, 2, 2, 0), Steps.game(d, 1, 0, 1, 2, 1))));
        // Reopens the saved league and goes straight to the schedule screen.
        return (ScheduleSetActivity) Ui.press(Steps.reopen(), R.id.btn_inp_schedule);
    }

    private static List<String> items(ScheduleSetActivity ss, int combo) {
        SpinnerAdapter a = ((Spinner) ss.findViewById(combo)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            list.add(a.getItem(i).toString());
        }
        return list;
    }

    @Test
    public void filtersByRoundDateAndGroup() throws Exception {
        ScheduleSetActivity ss = openFilterData();
        ListView lv = ss.findViewById(R.id.lv_ss_schedule);
        String ab = "第1節 2025/04/01(火)  A-B", cd = "第1節 2025/04/02(水)  C-D";
        String ef = "第2節 2025/04/01(火)  E-F", ac = "第2節 開催日未定  A-C";
        // Rows are ordered by round and then date, with undated games last, so H's E-F lands
        // between G's A-C and the others, unlike the order given.
        assertEquals(Arrays.asList(ab, cd, ef, ac), Steps.rows(lv));
        assertEquals(Arrays.asList("全節", "第1節", "第2節"), items(ss, R.id.cmb_ss_round));
        assertEquals(Arrays.asList("全グループ", "G", "H"), items(ss, R.id.cmb_ss_group));

        // Item 2 is 第2節, which leaves E-F and the undated A-C.
        Ui.select(ss.findViewById(R.id.cmb_ss_round), 2);
        assertEquals(Arrays.asList(ef, ac), Steps.rows(lv));
        Ui.select(ss.findViewById(R.id.cmb_ss_round), 0);

        // 日付指定 opens the picker on the earliest date; the picked date becomes an item
        Ui.select(ss.findViewById(R.id.cmb_ss_date), 1);
        DatePickerDialog picker = (DatePickerDialog) Ui.fragmentDialog(ss, ScheduleSetActivity.DatePickerDlgFragment.class);
        // The picker opens on the earliest game date, 2025/04/01.
        assertEquals(1, picker.getDatePicker().getDayOfMonth());
        assertEquals(Calendar.APRIL, picker.getDatePicker().getMonth());
        picker.updateDate(2025, Calendar.APRIL, 1);
        Ui.button(picker, DialogInterface.BUTTON_POSITIVE);
        // The picked date becomes item 1, pushing 日付指定 and 開催日未定 down one place.
        assertEquals(Arrays.asList("全開催日", "2025/04/01(火)", "日付指定", "開催日未定"), items(ss, R.id.cmb_ss_date));
        assertEquals(Arrays.asList(ab, ef), Steps.rows(lv));

        // Item 3 is now 開催日未定; choosing it removes the picked date again.
        Ui.select(ss.findViewById(R.id.cmb_ss_date), 3);
        assertEquals(Arrays.asList("全開催日", "日付指定", "開催日未定"), items(ss, R.id.cmb_ss_date));
        assertEquals(Arrays.asList(ac), Steps.rows(lv));
        Ui.select(ss.findViewById(R.id.cmb_ss_date), 0);
        assertEquals(4, Steps.rows(lv).size());
        // the picker's キャンセル leaves the filter, and the box, as they were
        Ui.select(ss.findViewById(R.id.cmb_ss_date), 1);
        Ui.button((DatePickerDialog) Ui.fragmentDialog(ss, ScheduleSetActivity.DatePickerDlgFragment.class),
                DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the picker puts the box back on 全開催日 at index 0.
        assertEquals(0, ((Spinner) ss.findViewById(R.id.cmb_ss_date)).getSelectedItemPosition());

        // Item 2 is H, whose only game is E-F.
        Ui.select(ss.findViewById(R.id.cmb_ss_group), 2);
        assertEquals(Arrays.asList(ef), Steps.rows(lv));
        Ui.select(ss.findViewById(R.id.cmb_ss_round), 1);
        // H has no 第1節 game, so the list is empty.
        assertEquals(Arrays.asList(), Steps.rows(lv));

        // deleting E-F leaves G alone, and the screen made again offers G alone too
        Ui.select(ss.findViewById(R.id.cmb_ss_round), 0);
        // With all rounds again and H still chosen, row 0 is E-F.
        Ui.tapRow(lv, 0);
        Ui.clickItem(Ui.fragmentDialog(ss, ScheduleSetActivity.MenuDlgFragment.class), "削除");
        // Rebuilt from the data, the group box now holds G alone, without 全グループ, since H has no
        // games left.
        ss = (ScheduleSetActivity) Host.recreate(ss);
        assertEquals(Arrays.asList("G"), items(ss, R.id.cmb_ss_group));
        assertEquals(Arrays.asList(ab, cd, ac), Steps.rows((ListView) ss.findViewById(R.id.lv_ss_schedule)));
    }

    /**
     * Opens the offset picker as a child of the game dialog's fragment, sets the hour and minute,
     * and confirms them.
     */
    private static void pickZone(ScheduleSetActivity ss, Dialog d, int hour, int minute) {
        Ui.click(d, R.id.btn_sg_time_zone);
        TimePickerDialog tz = (TimePickerDialog) Ui.childDialog(ss,
                ScheduleSetActivity.ScheduleGameForAddDlgFragment.class, ScheduleSetActivity.TimeZoneDlgFragment.class);
        tz.updateTime(hour, minute);
        Ui.button(tz, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void localTimeIsHeldInJapanTime() throws Exception {
        LeagueActivity main = Steps.openLeagueG(false);
        ScheduleSetActivity ss = (ScheduleSetActivity) Ui.press(main, R.id.btn_inp_schedule);
        ListView lv = ss.findViewById(R.id.lv_ss_schedule);
        Ui.tapRow(lv, -1);
        Dialog d = Steps.gameDialog(ss);
        Steps.round(d, "1");
        Ui.select(d.findViewById(R.id.cmb_sg_time_zone), 1); // UTC-
        pickZone(ss, d, 13, 30); // beyond 12:00 snaps back to it
        assertEquals("12:00", ((TextView) d.findViewById(R.id.btn_sg_time_zone)).getText().toString());
        // UTC-5: local 04/01 20:00 is 04/02 01:00 UTC, and adding 9 hours gives 04/02 10:00 in
        // Japan.
        pickZone(ss, d, 5, 0);
        Steps.pickDate(ss, R.id.chk_sg_local_date, R.id.btn_sg_local_date, 2025, 4, 1);
        Steps.pickTime(ss, R.id.chk_sg_local_time, R.id.btn_sg_local_time, 20, 0);
        assertEquals("2025/04/02(水)", ((TextView) d.findViewById(R.id.btn_sg_japan_date)).getText().toString());
        assertEquals("10:00", ((TextView) d.findViewById(R.id.btn_sg_japan_time)).getText().toString());
        Ui.click(d, R.id.btn_sg_ok);
        assertEquals(Arrays.asList("第1節 2025/04/02(水) 10:00 A-B"), Steps.rows(lv));

        Ui.press(ss, R.id.btn_ss_ok);
        Host.until(() -> Ui.title(main).endsWith(" *"));
        Game g = LeagueFixture.dataMgr().getLeagueData().getGame(0);
        // Both the Japan and the local date and time are kept, so neither is recomputed from the
        // other here.
        assertEquals("2025/04/02(水) 10:00", g.getDate(TzKind.TZ_JAPAN) + " " + g.getTime(TzKind.TZ_JAPAN));
        assertEquals("2025/04/01(火) 20:00", g.getDate(TzKind.TZ_LOCAL) + " " + g.getTime(TzKind.TZ_LOCAL));
        // The stored zone is -5 hours, that is -18,000,000 ms.
        assertEquals(-5 * 3600 * 1000, g.getTimeZone().getRawOffset());
    }

    /**
     * The 800 dp screen height gives the list room to lay out all three rows that the drags touch.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void draggingReordersOnlyGamesOfTheSameRoundAndTime() throws Exception {
        LeagueData d = LeagueFixture.leagueG();
        // A-B and C-D share 節1 on 04/01, while A-C is on 04/02.
        d.setSchedule(new ArrayList<>(Arrays.asList(Steps.game(d, 0, 0, 1, 1, 1), Steps.game(d, 0, 2, 3, 1, 1),
                Steps.game(d, 0, 0, 2, 1, 2))));
        LeagueActivity main = Steps.reopen();
        ScheduleSetActivity ss = (ScheduleSetActivity) Ui.press(main, R.id.btn_inp_schedule);
        ListView lv = ss.findViewById(R.id.lv_ss_schedule);
        String ab = "第1節 2025/04/01(火)  A-B", cd = "第1節 2025/04/01(火)  C-D", ac = "第1節 2025/04/02(水)  A-C";

        // Dragging row 0 onto row 1 swaps the two games of the same round and date.
        Steps.drag(lv, 0, 1);
        assertEquals(Arrays.asList(cd, ab, ac), Steps.rows(lv));
        Steps.drag(lv, 1, 2); // another date: refused
        assertEquals(Arrays.asList(cd, ab, ac), Steps.rows(lv));

        Ui.press(ss, R.id.btn_ss_ok);
        Host.until(() -> Ui.title(main).endsWith(" *"));
        LeagueData held = LeagueFixture.dataMgr().getLeagueData();
        // The dragged order is what the league data keeps after OK.
        assertEquals("第1節 2025/04/01(火)  C-D", game(held, 0));
        assertEquals("第1節 2025/04/01(火)  A-B", game(held, 1));
    }

    @Test
    public void gameNeedsItsRoundWhenTicked() throws Exception {
        ScheduleSetActivity ss = (ScheduleSetActivity) Ui.press(Steps.openLeagueG(false), R.id.btn_inp_schedule);
        Ui.tapRow((ListView) ss.findViewById(R.id.lv_ss_schedule), -1);
        Dialog d = Steps.gameDialog(ss);
        View ok = d.findViewById(R.id.btn_sg_ok);
        CheckBox tick = d.findViewById(R.id.chk_sg_round);
        // With the round tick off, OK is on even with no round typed.
        assertTrue(ok.isEnabled());
        tick.setChecked(true);
        assertFalse(ok.isEnabled());
        Steps.round(d, "3");
        assertTrue(ok.isEnabled());
        // Emptying the round with the tick on disables OK again, and unticking restores it.
        Steps.round(d, "");
        assertFalse(ok.isEnabled());
        tick.setChecked(false);
        assertTrue(ok.isEnabled());
    }
}
