package jp.fenroto.evenhead.league.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Screen;

/** J1 新規作成 and J2 環境設定 through ConfActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewLeagueTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void newLeagueFromStartChoiceIsHeldUntitledAndModified() {
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());

        TextView title = main.findViewById(R.id.txt_fname);
        Host.until(() -> "無題 *".contentEquals(title.getText()));
        System.out.println(Screen.texts(main));
        assertEquals("G\n"
                + " A #c81e3c '' pt=0\n"
                + " B #000000 '' pt=0\n"
                + " C #000000 '' pt=0\n"
                + " D #000000 '' pt=0\n"
                + "ext=false lot=false regame=false win=3 draw=1 lose=0 tz=32400000 ホーム/アウェイ 勝ち点 得失点差",
                LeagueFixture.describe(LeagueFixture.dataMgr().getLeagueData()));
        for (int id : new int[] {R.id.btn_inp_result_date, R.id.btn_inp_result_round, R.id.btn_disp_schedule,
                R.id.btn_disp_rank, R.id.btn_disp_versus, R.id.btn_disp_star, R.id.btn_disp_transition,
                R.id.btn_disp_team, R.id.btn_disp_vs_team, R.id.btn_disp_probability,
                R.id.btn_disp_clinch_number, R.id.btn_disp_elimination_number}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
    }
}
