/*
 * Drives ConfActivity and its dialogs from the main screen through Host and NewLeagueSteps. It
 * checks which missing inputs keep an OK button disabled and when leaving asks for confirmation
 * first. Tests start either from an S0 league made by createS0 or from item 0 of the start-up
 * dialog. They then open the settings screen and its win-point, group, team, colour and sort
 * dialogs. Finally they read enabled states, dialog texts, and the data the data manager holds
 * after OK or a discard.
 */
package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.Ui.click;
import static jp.fenroto.evenhead.league.Ui.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.sort.Sort;

/** The checks ConfActivity and its dialogs make before they accept or discard input. */
@RunWith(RobolectricTestRunner.class)
public class ConfChecksTest {
    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included.
        Host.reset();
    }

    /** From the 新規 button (modified data: 保存しますか？ → いいえ) to a fresh ConfActivity. */
    @Test
    public void okNeedsASortAGroupAndBothNames() {
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());
        main.findViewById(R.id.btn_new).performClick();
        Host.idle();
        AlertDialog save = (AlertDialog) shown();
        assertEquals("変更があります。保存しますか？", Ui.message(save));
        // BUTTON_NEUTRAL carries いいえ here, so the data is dropped unsaved and a fresh conf screen
        // opens.
        save.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // いいえ
        Host.idle();
        ConfActivity conf = NewLeagueSteps.openedConf();
        View ok = conf.findViewById(R.id.btn_conf_ok);

        // A fresh conf has no group and no sort yet, so OK starts disabled.
        assertFalse(ok.isEnabled());
        // Row 0 of the win-point list opens the 勝ち点設定 dialog, whose window title must be visible.
        Ui.tapRow(conf.findViewById(R.id.lv_conf_win_pt), 0);
        Dialog winPt = shown();
        View title = winPt.getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue("title shown", title != null && title.isShown());
        assertEquals("勝ち点設定", Ui.text(title, android.R.id.title));
        View winPtOk = winPt.findViewById(R.id.btn_wp_ok);
        ((EditText) winPt.findViewById(R.id.edit_wp_point)).setText("");
        assertFalse("no point", winPtOk.isEnabled());
        ((EditText) winPt.findViewById(R.id.edit_wp_point)).setText("2");
        click(winPt, R.id.btn_wp_ok);
        Dialog group = NewLeagueSteps.openNewGroup(conf);
        ((EditText) group.findViewById(R.id.edit_grp_name)).setText("H");
        NewLeagueSteps.addTeam(group, "E");
        NewLeagueSteps.addTeam(group, "F");
        click(group, R.id.btn_grp_ok);
        // A group of two named teams is not enough; OK stays disabled until a sort exists.
        assertFalse("no sort yet", ok.isEnabled());
        Dialog sorts = NewLeagueSteps.openSortList(conf);
        NewLeagueSteps.addSort(sorts, 0, "勝ち数");
        click(sorts, R.id.btn_sl_ok);
        // The first sort enables OK because the home and away names are still filled in.
        assertTrue(ok.isEnabled());
        EditText home = conf.findViewById(R.id.edit_conf_home_name);
        EditText away = conf.findViewById(R.id.edit_conf_away_name);
        home.setText("");
        assertFalse("no home name", ok.isEnabled());
        // Home is restored first, so only the missing away name keeps OK disabled.
        home.setText("H");
        away.setText("");
        assertFalse("no away name", ok.isEnabled());
    }

    @Test
    public void groupNeedsANameAndTwoTeamsAndTeamNeedsAName() {
        Host.launch();
        // Item 0 of the start-up dialog opens ConfActivity directly, with no save check.
        shadowOf((AlertDialog) shown()).clickOnItem(0); // 新規作成
        ConfActivity conf = NewLeagueSteps.openedConf();
        Dialog group = NewLeagueSteps.openNewGroup(conf);
        View groupOk = group.findViewById(R.id.btn_grp_ok);
        EditText groupName = group.findViewById(R.id.edit_grp_name);

        Dialog team = NewLeagueSteps.openNewTeam(group);
        View teamOk = team.findViewById(R.id.btn_team_ok);
        EditText teamName = team.findViewById(R.id.edit_team_name);
        // The new team dialog keeps OK disabled until a name is typed.
        assertFalse(teamOk.isEnabled());
        teamName.setText("A");
        assertTrue(teamOk.isEnabled());
        teamName.setText("");
        assertFalse("no team name", teamOk.isEnabled());
        teamName.setText("A");
        click(team, R.id.btn_team_ok);

        groupName.setText("G");
        // A named group holding only team A is rejected; adding B meets the two-team minimum.
        assertFalse("one team", groupOk.isEnabled());
        NewLeagueSteps.addTeam(group, "B");
        assertTrue(groupOk.isEnabled());
        groupName.setText("");
        assertFalse("no group name", groupOk.isEnabled());
    }

    /** 環境設定: back leaves at once without changes, and asks (確認) after one. */
    @Test
    public void changedSettingsAreDiscardedOnlyAfterTheCheck() {
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());
        main.findViewById(R.id.btn_env).performClick();
        ConfActivity conf = NewLeagueSteps.openedConf();
        // With nothing changed, back leaves without a confirmation dialog, and the assertion
        // expects main.
        conf.onBackPressed();
        assertSame(main, Host.finished());

        main.findViewById(R.id.btn_env).performClick();
        conf = NewLeagueSteps.openedConf();
        // Setting row 0 of the win points to 2 counts as a change, so back now shows the
        // 変更を破棄しますか？ check.
        NewLeagueSteps.setWinPt(conf, 0, 2);
        conf.onBackPressed();
        Host.idle();
        AlertDialog check = (AlertDialog) shown();
        assertEquals("変更を破棄しますか？", Ui.message(check));
        // いいえ keeps the settings screen open with the change still pending, so the next back asks
        // again.
        check.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // いいえ
        assertSame(conf, Host.finished());
        conf.onBackPressed();
        Host.idle();
        ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // はい
        assertSame(main, Host.finished());
        // The discarded 2 never reached the data: getWinReg still returns 3.
        assertEquals(3, LeagueFixture.dataMgr().getLeagueData().getConf().getWinReg());
    }

    /** A moved colour slider is discarded by キャンセル only after the check; the team keeps its colour. */
    @Test
    public void colourPickerCancelAsksAfterAChange() {
        Host.launch();
        shadowOf((AlertDialog) shown()).clickOnItem(0); // 新規作成
        ConfActivity conf = NewLeagueSteps.openedConf();
        Dialog group = NewLeagueSteps.openNewGroup(conf);
        Dialog team = NewLeagueSteps.openNewTeam(group);
        TeamDlg teamDlg = (TeamDlg) team;
        click(team, R.id.btn_team_color);
        Dialog picker = shown();
        SeekBar red = Ui.find(picker.getWindow().getDecorView(), SeekBar.class);
        // One right key press moves the slider by one step, which is enough to count as a change.
        red.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // キャンセル after a change opens a separate confirmation dialog, and the picker stays showing.
        Ui.pressText(picker, "キャンセル");
        AlertDialog check = (AlertDialog) shown();
        assertNotSame(picker, check);
        assertTrue(picker.isShowing());
        // はい discards the slider change and closes the picker, so the team dialog keeps black.
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // はい
        Host.idle();
        assertFalse(picker.isShowing());
        assertEquals(Color.BLACK, teamDlg.getColor());
    }

    /** 削除 never leaves a rank-targeted (当該) sort first, and 当該 sorts are not offered first. */
    @Test
    public void sortMenuKeepsRankTargetedSortsOffFirstPlace() {
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());
        main.findViewById(R.id.btn_env).performClick();
        ConfActivity conf = NewLeagueSteps.openedConf();
        Dialog sorts = NewLeagueSteps.openSortList(conf);
        ListView lv = sorts.findViewById(R.id.lv_sl_sort);

        // Before any change, row 0 offers 削除.
        assertEquals("[追加, 編集, 削除]", menuAt(lv, 0));
        // Deleting row 0 removes 勝ち点, and row 0's menu then no longer offers 削除.
        Ui.clickItem(shown(), "削除"); // 勝ち点
        assertEquals("[追加, 編集]", menuAt(lv, 0));
        Ui.clickItem(shown(), "編集");
        Dialog edit = shown();
        Spinner cmb = edit.findViewById(R.id.cmb_sort_sort);
        // The edit dialog for the first place offers no sort whose name starts with 当該.
        for (int i = 0; i < cmb.getCount(); i++) {
            assertFalse(cmb.getItemAtPosition(i).toString().startsWith("当該"));
        }
        NewLeagueSteps.pickSort(edit, "勝ち数");
        click(edit, R.id.btn_sort_ok);
        // With a 当該 sort now at position 1, deleting row 0 would put it first, so row 0 still
        // lacks 削除.
        NewLeagueSteps.addSort(sorts, 1, "当該チーム間成績（勝ち点）");
        assertEquals("[追加, 編集]", menuAt(lv, 0));
        ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        click(sorts, R.id.btn_sl_ok);
        NewLeagueSteps.ok(conf);

        // The saved list is the edited 勝ち数 followed by the added 当該 sort, which shows that one
        // sort was left after the deletion.
        assertEquals("[勝ち数, 当該チーム間成績（勝ち点）]",
                LeagueFixture.dataMgr().getLeagueData().getConf().getSort().stream()
                        .map(Sort::getName).collect(Collectors.toList()).toString());
    }

    /**
     * Taps the row and returns the labels of the dialog that opens, in list toString form.
     */
    private static String menuAt(ListView lv, int row) {
        Ui.tapRow(lv, row);
        return Ui.items(shown()).toString();
    }
}
