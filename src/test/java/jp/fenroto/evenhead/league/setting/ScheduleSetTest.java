package jp.fenroto.evenhead.league.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.ScheduleSetActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSetTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    private static String game(LeagueData d, int i) {
        Game g = d.getGame(i);
        return g.getRound() + " " + g.getDate(TzKind.TZ_JAPAN) + " " + g.getTime(TzKind.TZ_JAPAN) + " "
                + d.getTeam(g.getHomeTeam()).getName() + "-" + d.getTeam(g.getAwayTeam()).getName();
    }

    @Test
    public void gamesAddedEditedAndDeletedAreHeld() throws Exception {
        LeagueActivity main = Steps.openJ1(false);
        assertFalse(main.findViewById(R.id.btn_disp_rank).isEnabled());
        ScheduleSetActivity ss = (ScheduleSetActivity) Steps.press(main, R.id.btn_inp_schedule);
        ListView lv = ss.findViewById(R.id.lv_ss_schedule);

        // A vs B, 節 1, 2025/04/01 19:00 Japan time
        Steps.tapRow(lv, -1);
        Dialog d = Steps.gameDialog(ss);
        Steps.round(d, "1");
        Steps.pickDate(ss, R.id.chk_sg_japan_date, R.id.btn_sg_japan_date, 2025, 4, 1);
        Steps.pickTime(ss, R.id.chk_sg_japan_time, R.id.btn_sg_japan_time, 19, 0);
        Steps.click(d, R.id.btn_sg_ok);
        // C vs D, 節 1, no date
        Steps.tapRow(lv, -1);
        d = Steps.gameDialog(ss);
        Steps.round(d, "1");
        Steps.teams(d, 1, 2); // home [A, C, D] → C; away [A, B, D] → D
        Steps.click(d, R.id.btn_sg_ok);
        // a third game by mistake, then deleted
        Steps.tapRow(lv, -1);
        Steps.click(Steps.gameDialog(ss), R.id.btn_sg_ok);
        assertEquals(3, lv.getAdapter().getCount() - 1);
        Steps.tapRow(lv, 2);
        Steps.clickItem(Steps.fragmentDialog(ss, ScheduleSetActivity.MenuDlgFragment.class), "削除");
        // C vs D gets 2025/04/02
        Steps.tapRow(lv, 1);
        Steps.clickItem(Steps.fragmentDialog(ss, ScheduleSetActivity.MenuDlgFragment.class), "編集");
        Steps.pickDate(ss, R.id.chk_sg_japan_date, R.id.btn_sg_japan_date, 2025, 4, 2);
        Steps.click(Steps.gameDialog(ss), R.id.btn_sg_ok);
        assertEquals(Arrays.asList("第1節 2025/04/01(火) 19:00 A-B", "第1節 2025/04/02(水)  C-D"), Steps.rows(lv));

        assertTrue(Steps.press(ss, R.id.btn_ss_ok) == main);
        Host.until(() -> Steps.title(main).endsWith(" *"));
        LeagueData data = LeagueFixture.dataMgr().getLeagueData();
        assertEquals(2, data.getGameNum());
        assertEquals("第1節 2025/04/01(火) 19:00 A-B", game(data, 0));
        assertEquals("第1節 2025/04/02(水)  C-D", game(data, 1));
        assertTrue(main.findViewById(R.id.btn_disp_rank).isEnabled());
        assertTrue(main.findViewById(R.id.btn_inp_result_date).isEnabled());
        assertTrue(main.findViewById(R.id.btn_disp_schedule).isEnabled());
    }
}
