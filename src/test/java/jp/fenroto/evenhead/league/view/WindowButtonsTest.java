/*
 * Checks the LeagueActivity buttons that switch between and close open views, switch shown times
 * between Japan and local time, and show the version dialog, on league G from ViewSteps. Views are
 * opened with ViewSteps.show and read through front, views and assertDrawn. The two time tests add
 * an A-C game entered at UTC-5, so its date differs between the two modes; the second also checks
 * that loading a file resets the mode.
 */
package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.view.ViewSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.TzKind;

/** Change window, close window, Japan/local time, version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h1200dp")
public class WindowButtonsTest {
    /**
     * Gives each test a fresh folder for the league file handed to open.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Host is reached only through static calls, so it is reset after each test.
        Host.reset();
    }

    @Test
    public void changeWindowListsOpenViewsAndBringsThePickToFront() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);
        // Change window stays disabled with one view open and is enabled once a second view is
        // open.
        assertFalse(act.findViewById(R.id.btn_change_window).isEnabled());
        show(act, R.id.btn_disp_star, R.id.btn_star_ok);
        assertTrue(act.findViewById(R.id.btn_change_window).isEnabled());

        click(act, R.id.btn_change_window);
        // The list starts with the view in front, the star view opened last.
        assertEquals(Arrays.asList("星取表ーG（総合・節順）", "順位表ーG（総合）"),
                items(Host.dialog()));
        clickItem(Host.dialog(), "順位表ーG（総合）");

        // Picking from the list brings the rank view to front without opening another, so two
        // views remain.
        assertEquals("順位表ーG（総合）", front(act));
        assertDrawn(act, "1.", "A", "2.", "C", "2.", "D", "4.", "B");
        assertEquals(2, views(act).size());
    }

    @Test
    public void closeWindowShowsTheNextViewAndDisablesWithNoneLeft() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        // Close is disabled before any view is open.
        assertFalse(act.findViewById(R.id.btn_close_window).isEnabled());
        show(act, R.id.btn_disp_rank, R.id.btn_rank_ok);
        show(act, R.id.btn_disp_star, R.id.btn_star_ok);

        // Closing the front star view puts the rank view in front; with one view left, change
        // window is disabled again.
        click(act, R.id.btn_close_window);
        assertEquals("順位表ーG（総合）", front(act));
        assertEquals(1, views(act).size());
        assertFalse(act.findViewById(R.id.btn_change_window).isEnabled());
        assertTrue(act.findViewById(R.id.btn_close_window).isEnabled());

        // Closing the last view leaves no front title and disables close.
        click(act, R.id.btn_close_window);
        assertNull(front(act));
        assertEquals(0, views(act).size());
        assertFalse(act.findViewById(R.id.btn_close_window).isEnabled());
    }

    /** The data above plus A-C 節2 entered in local time UTC-5 2025/04/01 20:00. */
    private static void leagueWithLocalGame() {
        // A-C in round 2 at 2025/04/01 20:00, UTC-5, is 2025/04/02 10:00 at UTC+9, 14 hours later;
        // GregorianCalendar months start at 0, so 3 is April.
        league(d -> game(team(d, 0, 0), team(d, 0, 2), 2, offset(-5 * 60), new GregorianCalendar(2025, 3, 1),
                new GregorianCalendar(2025, 3, 1, 20, 0)));
    }

    @Test
    public void localTimeShowsTheGameOnItsOwnDate() throws Exception {
        leagueWithLocalGame();
        LeagueActivity act = open(tmp.newFile("g.lgu"));
        show(act, R.id.btn_disp_schedule, R.id.btn_schedule_ok);
        // In Japan time the game falls on 04/02 at 10:00.
        assertDrawn(act, "第2節", "2025/04/02(水)", "10:00", "A");

        // Local time redraws the open schedule, each game on its own date and tagged with its
        // offset.
        click(act, R.id.btn_tz_local);

        assertDrawn(act, "第2節", "2025/04/01(火)", "20:00", "UTC-5:00", "A");
        assertEquals(TzKind.TZ_LOCAL, dataMgr().getTimeZoneKind());
        assertTrue(((CompoundButton) act.findViewById(R.id.btn_tz_local)).isChecked());
        assertFalse(((CompoundButton) act.findViewById(R.id.btn_tz_japan)).isChecked());

        click(act, R.id.btn_tz_japan);
        assertDrawn(act, "第2節", "2025/04/02(水)", "10:00", "A");
        assertEquals(TzKind.TZ_JAPAN, dataMgr().getTimeZoneKind());
    }

    @Test
    public void localTimeIsKeptForNewViewsUntilAFileIsLoaded() throws Exception {
        leagueWithLocalGame();
        File file = tmp.newFile("g.lgu");
        LeagueActivity act = open(file);
        click(act, R.id.btn_tz_local);

        // A view opened after the switch is drawn in local time, so A-C sits on 04/01 right after
        // A-B, before the 04/02 date.
        show(act, R.id.btn_disp_schedule, R.id.btn_schedule_ok, R.id.cmb_schedule_order, "日付順");
        // on its local date, after A-B
        assertDrawn(act, "2025/04/01(火)", "第1節", "19:00", "UTC+9:00", "○", "A", "2 －  1", "B", "●",
                "第2節", "20:00", "UTC-5:00", "A", "－", "C", "2025/04/02(水)");

        // 開く → the document picker answers with the file
        click(act, R.id.btn_open);
        // Host.next is the picker started by 開く; its intent is taken so a result can be delivered
        // to the activity.
        Activity picker = Host.next();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Answers with the same file, so the league is loaded again.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.finished();
        // The load shows a dialog; the checks wait until it has closed.
        Host.until(() -> Host.dialog() == null);

        // Loading resets the time mode to Japan, with the buttons to match, and closes all views.
        assertEquals(TzKind.TZ_JAPAN, dataMgr().getTimeZoneKind());
        assertTrue(((CompoundButton) act.findViewById(R.id.btn_tz_japan)).isChecked());
        assertFalse(((CompoundButton) act.findViewById(R.id.btn_tz_local)).isChecked());
        assertEquals(0, views(act).size());
        show(act, R.id.btn_disp_schedule, R.id.btn_schedule_ok);
        // A new view draws in Japan time again.
        assertDrawn(act, "第2節", "2025/04/02(水)", "10:00", "A");
    }

    @Test
    public void versionDialogShowsNameAndVersionAndOkClosesIt() throws Exception {
        league();
        LeagueActivity act = open(tmp.newFile("g.lgu"));

        click(act, R.id.btn_version);
        assertEquals("リーグ戦順位表 Ver.1.11.00",
                ((TextView) Host.dialog().findViewById(R.id.txt_ver_appname)).getText().toString());
        assertEquals("Copyright (C) 2024-2025 Sample Works",
                ((TextView) Host.dialog().findViewById(R.id.txt_ver_copyright)).getText().toString());
        assertEquals("マニュアル", ((TextView) Host.dialog().findViewById(R.id.txt_ver_manual)).getText().toString());
        assertEquals("プライバシーポリシー",
                ((TextView) Host.dialog().findViewById(R.id.txt_ver_policy)).getText().toString());
        // OK must close the dialog, leaving no dialog open.
        click(Host.dialog(), R.id.btn_ver_ok);
        assertNull(Host.dialog());

        // OK let go of the dialog guard: the next button opens its dialog
        click(act, R.id.btn_version);
        // A second press opens a new VersionDlg.
        assertTrue(Host.dialog() instanceof VersionDlg);
    }
}
