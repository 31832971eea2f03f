package jp.fenroto.evenhead.league.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.PenaltyActivity;

@RunWith(RobolectricTestRunner.class)
public class PenaltyTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    /** Taps the "(追加)" row and returns the 勝点増減設定 dialog. */
    private static Dialog addRow(PenaltyActivity pa) {
        ListView lv = pa.findViewById(R.id.lv_pe_penalty);
        int last = lv.getAdapter().getCount() - 1;
        lv.performItemClick(lv.getChildAt(last), last, last);
        return Steps.fragmentDialog(pa, PenaltyActivity.PenaltyRecForAddDlgFragment.class);
    }

    private static void fill(Dialog d, int team, boolean synthesis, String stage, String penalty, String note) {
        ((Spinner) d.findViewById(R.id.cmb_pr_team)).setSelection(team);
        ((CheckBox) d.findViewById(R.id.chk_pr_synthesis)).setChecked(synthesis);
        ((EditText) d.findViewById(R.id.edit_pr_stage)).setText(stage);
        ((EditText) d.findViewById(R.id.edit_pr_penalty)).setText(penalty);
        ((EditText) d.findViewById(R.id.edit_pr_note)).setText(note);
        Host.idle();
    }

    @Test
    public void penaltiesChangePointsAndShowInRank() throws Exception {
        LeagueActivity main = Steps.openJ1(true);
        PenaltyActivity pa = (PenaltyActivity) Steps.press(main, R.id.btn_penalty);

        Dialog d = addRow(pa);
        assertEquals("勝点増減設定", org.robolectric.Shadows.shadowOf(d).getTitle().toString());
        fill(d, 1, true, "", "-2", "x");
        Steps.click(d, R.id.btn_pr_ok);
        d = addRow(pa);
        fill(d, 2, false, "1", "5", "y");
        Steps.click(d, R.id.btn_pr_ok);
        Activity top = Steps.press(pa, R.id.btn_pe_ok);

        assertTrue(top == main);
        Host.until(() -> Steps.title(main).endsWith(" *"));
        LeagueData data = LeagueFixture.dataMgr().getLeagueData();
        assertEquals(0, LeagueFixture.team(data, 0, 0).getWinPoint(new DispStage()));
        assertEquals(-2, LeagueFixture.team(data, 0, 1).getWinPoint(new DispStage()));
        assertEquals(5, LeagueFixture.team(data, 0, 2).getWinPoint(new DispStage()));

        Steps.press(main, R.id.btn_disp_rank);
        Dialog sel = Steps.fragmentDialog(main, LeagueActivity.SelRankDlgFragment.class);
        Steps.click(sel, R.id.btn_rank_ok);
        Host.idle();
        List<String> drawn = Steps.drawnTexts(main.getWindow().getDecorView());
        assertTrue(drawn.toString(), drawn.contains("※勝点増減"));
        assertTrue(drawn.toString(), drawn.contains("B  -2  x"));
        assertTrue(drawn.toString(), drawn.contains("C  +5  y"));
    }
}
