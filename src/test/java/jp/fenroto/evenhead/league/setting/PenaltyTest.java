/*
 * Robolectric tests of PenaltyActivity, the 勝点増減 screen, opened on league G through
 * Steps.openLeagueG. addRow opens the add dialog from the trailing "(追加)" row, and fill types a
 * whole entry into it. The tests check that registered entries change win points and appear under
 * ※勝点増減 in the rank view. They also check which penalty and stage inputs enable OK, and that back
 * with unsaved entries asks before anything is discarded.
 */
package jp.fenroto.evenhead.league.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.PenaltyActivity;

@RunWith(RobolectricTestRunner.class)
public class PenaltyTest {
    @After
    public void tearDown() {
        // Resets Host so the dialogs and finished activity of one test do not reach the next.
        Host.reset();
    }

    /** Taps the "(追加)" row and returns the 勝点増減設定 dialog. */
    private static Dialog addRow(PenaltyActivity pa) {
        // Position -1 is the "(追加)" row past the entries; tapping it opens the add dialog, not the
        // row menu.
        Ui.tapRow(pa.findViewById(R.id.lv_pe_penalty), -1);
        return Ui.fragmentDialog(pa, PenaltyActivity.PenaltyRecForAddDlgFragment.class);
    }

    /**
     * team is the spinner index (1 is B, 2 is C); synthesis is the checkbox that lets an entry go
     * without a stage number.
     */
    private static void fill(Dialog d, int team, boolean synthesis, String stage, String penalty, String note) {
        ((Spinner) d.findViewById(R.id.cmb_pr_team)).setSelection(team);
        ((CheckBox) d.findViewById(R.id.chk_pr_synthesis)).setChecked(synthesis);
        ((EditText) d.findViewById(R.id.edit_pr_stage)).setText(stage);
        ((EditText) d.findViewById(R.id.edit_pr_penalty)).setText(penalty);
        ((EditText) d.findViewById(R.id.edit_pr_note)).setText(note);
        // Runs pending work so the dialog's checks settle before the caller reads the OK button.
        Host.idle();
    }

    @Test
    public void penaltiesChangePointsAndShowInRank() throws Exception {
        LeagueActivity main = Steps.openLeagueG(true);
        PenaltyActivity pa = (PenaltyActivity) Ui.press(main, R.id.btn_penalty);

        Dialog d = addRow(pa);
        assertEquals("勝点増減設定", shadowOf(d).getTitle().toString());
        // B, synthesis ticked with no stage, -2 points, note "x".
        fill(d, 1, true, "", "-2", "x");
        Ui.click(d, R.id.btn_pr_ok);
        // the next one through the menu of B's row
        Ui.tapRow(pa.findViewById(R.id.lv_pe_penalty), 0);
        Dialog menu = Ui.fragmentDialog(pa, PenaltyActivity.MenuDlgFragment.class);
        assertEquals(Arrays.asList("追加", "編集", "削除"), Ui.items(menu));
        Ui.clickItem(menu, "追加");
        d = Ui.fragmentDialog(pa, PenaltyActivity.PenaltyRecForAddDlgFragment.class);
        // C, synthesis off, stage 1, +5 points, note "y".
        fill(d, 2, false, "1", "5", "y");
        Ui.click(d, R.id.btn_pr_ok);
        // OK goes back to main, whose title gains " *" once the league data has changed; until
        // waits for that.
        Activity top = Ui.press(pa, R.id.btn_pe_ok);

        assertTrue(top == main);
        Host.until(() -> Ui.title(main).endsWith(" *"));
        LeagueData data = LeagueFixture.dataMgr().getLeagueData();
        // A has no entry and keeps 0, B gets its -2, and C gets its +5 under the default stage.
        assertEquals(0, LeagueFixture.team(data, 0, 0).getWinPoint(new DispStage()));
        assertEquals(-2, LeagueFixture.team(data, 0, 1).getWinPoint(new DispStage()));
        assertEquals(5, LeagueFixture.team(data, 0, 2).getWinPoint(new DispStage()));
        // a stage's adjustment counts only where that stage is shown
        assertEquals(5, LeagueFixture.team(data, 0, 2).getWinPoint(new DispStage(1, 0)));
        // C's +5 belongs to stage 1, so DispStage(1, 0) gives 5 and DispStage(1, 1) gives 0.
        assertEquals(0, LeagueFixture.team(data, 0, 2).getWinPoint(new DispStage(1, 1)));

        // Opens the rank view through its selection dialog; idle lets it draw before the texts are
        // read.
        Ui.press(main, R.id.btn_disp_rank);
        Dialog sel = Ui.fragmentDialog(main, LeagueActivity.SelRankDlgFragment.class);
        Ui.click(sel, R.id.btn_rank_ok);
        Host.idle();
        List<String> drawn = Ui.drawnTexts(main.getWindow().getDecorView());
        assertTrue(drawn.toString(), drawn.contains("※勝点増減"));
        // Each entry is drawn as team, signed points and note, with two spaces between them.
        assertTrue(drawn.toString(), drawn.contains("B  -2  x"));
        assertTrue(drawn.toString(), drawn.contains("C  +5  y"));
    }

    @Test
    public void penaltyOfZeroOrBeyond65535IsRefused() throws Exception {
        PenaltyActivity pa = (PenaltyActivity) Ui.press(Steps.openLeagueG(false), R.id.btn_penalty);
        Dialog d = addRow(pa);
        View ok = d.findViewById(R.id.btn_pr_ok);
        // The penalty box starts empty, so OK starts off.
        assertFalse(ok.isEnabled());
        // Zero, anything past ±65535 and a lone minus sign keep OK off; exactly ±65535 turns it
        // on.
        for (String refused : new String[] {"0", "65536", "-65536", "-"}) {
            fill(d, 1, true, "", refused, "");
            assertFalse(refused, ok.isEnabled());
        }
        for (String accepted : new String[] {"65535", "-65535"}) {
            fill(d, 1, true, "", accepted, "");
            assertTrue(accepted, ok.isEnabled());
        }
        fill(d, 1, false, "", "3", ""); // a stage of its own needs its number
        assertFalse(ok.isEnabled());
        fill(d, 1, false, "2", "3", "");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void backWithChangesAsksBeforeDiscarding() throws Exception {
        LeagueActivity main = Steps.openLeagueG(false);
        PenaltyActivity pa = (PenaltyActivity) Ui.press(main, R.id.btn_penalty);
        Dialog d = addRow(pa);
        fill(d, 1, true, "", "-2", "x");
        // Back on the dialog with unsaved input opens CancelCheckDlgFragment as a child of the add
        // dialog's fragment.
        d.onBackPressed();
        Dialog ask = Ui.childDialog(pa, PenaltyActivity.PenaltyRecForAddDlgFragment.class, CancelCheckDlgFragment.class);
        assertEquals("変更を破棄しますか？", Ui.message(ask));
        Ui.button(ask, DialogInterface.BUTTON_NEGATIVE); // いいえ: the editor stays
        assertTrue(d.isShowing());
        d.onBackPressed();
        ask = Ui.childDialog(pa, PenaltyActivity.PenaltyRecForAddDlgFragment.class, CancelCheckDlgFragment.class);
        Ui.button(ask, DialogInterface.BUTTON_POSITIVE); // はい: discarded
        assertFalse(d.isShowing());
        // Only the "(追加)" row remains, so the discarded entry was never added.
        assertEquals(1, ((ListView) pa.findViewById(R.id.lv_pe_penalty)).getAdapter().getCount());

        // the screen too asks once something was added
        d = addRow(pa);
        // This time the entry is registered, so the screen itself now holds a change.
        fill(d, 1, true, "", "-2", "x");
        Ui.click(d, R.id.btn_pr_ok);
        // back closes a row's menu, and the rows answer taps again
        for (int i = 0; i < 2; i++) {
            Ui.tapRow(pa.findViewById(R.id.lv_pe_penalty), 0);
            // The second pass opens a menu again only if back fully closed the first one.
            Ui.fragmentDialog(pa, PenaltyActivity.MenuDlgFragment.class).onBackPressed();
            Host.idle();
        }
        // With an entry added, back on the screen asks at the activity level.
        pa.onBackPressed();
        ask = Ui.fragmentDialog(pa, CancelCheckDlgFragment.class);
        assertTrue(ask.isShowing());
        Ui.button(ask, DialogInterface.BUTTON_POSITIVE);
        // はい drops the addition: main comes back, B has no entries, and main's title carries no "
        // *".
        assertTrue(Host.finished() == main);
        assertTrue(LeagueFixture.team(LeagueFixture.dataMgr().getLeagueData(), 0, 1).getIncDecWinPt().isEmpty());
        assertFalse(Ui.title(main).endsWith(" *"));
    }
}
