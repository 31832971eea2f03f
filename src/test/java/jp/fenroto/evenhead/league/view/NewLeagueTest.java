/*
 * Creates and edits league settings through ConfActivity as a user would, using NewLeagueSteps,
 * and compares LeagueFixture.describe of the held data with the expected text. One test builds S0
 * from the start choice and checks the buttons stay disabled. Another opens 環境設定 on S0 and changes
 * a point and a team name. The last reopens a league that has the replay rule set.
 */
package jp.fenroto.evenhead.league.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.Screen;
import jp.fenroto.evenhead.league.setting.Steps;

/** 新規作成 and 環境設定 through ConfActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewLeagueTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void newLeagueFromStartChoiceIsHeldUntitledAndModified() {
        // Host.launch must leave the start choice dialog showing, which createS0 clicks through.
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());

        TextView title = main.findViewById(R.id.txt_fname);
        // The title is waited for rather than read at once; 無題 with * marks untitled, modified
        // data.
        Host.until(() -> "無題 *".contentEquals(title.getText()));
        // A's colour is COLOR_A, rgb(200, 30, 60), which is #c81e3c; tz=32400000 is 9 hours in
        // milliseconds.
        assertEquals("G\n"
                + " A #c81e3c '' pt=0\n"
                + " B #000000 '' pt=0\n"
                + " C #000000 '' pt=0\n"
                + " D #000000 '' pt=0\n"
                + "ext=false lot=false regame=false win=3 draw=1 lose=0 tz=32400000 ホーム/アウェイ 勝ち点 得失点差",
                LeagueFixture.describe(LeagueFixture.dataMgr().getLeagueData()));
        // With no schedule yet, every result-entry and view button stays disabled.
        for (int id : new int[] {R.id.btn_inp_result_date, R.id.btn_inp_result_round, R.id.btn_disp_schedule,
                R.id.btn_disp_rank, R.id.btn_disp_versus, R.id.btn_disp_star, R.id.btn_disp_transition,
                R.id.btn_disp_team, R.id.btn_disp_vs_team, R.id.btn_disp_probability,
                R.id.btn_disp_clinch_number, R.id.btn_disp_elimination_number}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void settingsShowTheLeagueAndKeepEditedPointsAndTeamName() {
        LeagueActivity main = NewLeagueSteps.createS0((LeagueActivity) Host.launch());

        // 環境設定 opens ConfActivity filled from the current league, as the text list below shows.
        main.findViewById(R.id.btn_env).performClick();
        ConfActivity conf = NewLeagueSteps.openedConf();
        assertEquals("[延長, なし, 抽選, なし, [再試合], 勝ち点, 勝ち, 3, 引き分け, 1, 負け, 0, 時差, UTC+, [9:00], "
                + "順位決定方法, 勝ち点, 得失点差, グループ, G, (追加), ホーム名称, ホーム, アウェイ名称, アウェイ, [OK], "
                + "[キャンセル]]", Screen.texts(conf).toString());
        // Win points go from 3 to 2.
        NewLeagueSteps.setWinPt(conf, 0, 2);
        // Row 0 is group G; 編集 in its menu opens グループ設定, where team row 1 is B.
        Ui.tapRow(conf.findViewById(R.id.lv_conf_group), 0);
        Ui.clickItem(Ui.shown(), "編集");
        Dialog group = Ui.shown();
        Ui.tapRow(group.findViewById(R.id.lv_grp_team), 1);
        Ui.clickItem(Ui.shown(), "編集");
        Dialog team = Ui.shown();
        ((EditText) team.findViewById(R.id.edit_team_name)).setText("B2");
        Ui.click(team, R.id.btn_team_ok);
        Ui.click(group, R.id.btn_grp_ok);
        main = NewLeagueSteps.ok(conf);

        // Applying the settings shows 処理中; the data is read only after that dialog closes.
        Host.until(() -> Host.dialog() == null); // 処理中 has closed
        assertEquals("無題 *", Ui.title(main));
        // Only win=2 and the name B2 differ from the data S0 created.
        assertEquals("G\n"
                + " A #c81e3c '' pt=0\n"
                + " B2 #000000 '' pt=0\n"
                + " C #000000 '' pt=0\n"
                + " D #000000 '' pt=0\n"
                + "ext=false lot=false regame=false win=2 draw=1 lose=0 tz=32400000 ホーム/アウェイ 勝ち点 得失点差",
                LeagueFixture.describe(LeagueFixture.dataMgr().getLeagueData()));
    }

    /** A league kept with 再試合 opens its settings with the box ticked, and OK keeps the rule. */
    @Test
    public void settingsKeepTheReplayRule() throws Exception {
        // The replay rule is set on the fixture league before Steps.reopen opens it.
        LeagueFixture.leagueG().getConf().setRegame(true);
        LeagueActivity main = Steps.reopen();

        main.findViewById(R.id.btn_env).performClick();
        ConfActivity conf = NewLeagueSteps.openedConf();
        assertTrue(((CheckBox) conf.findViewById(R.id.chk_conf_regame)).isChecked());
        // OK with nothing changed must keep the rule in the held data.
        NewLeagueSteps.ok(conf);
        assertTrue(LeagueFixture.dataMgr().getLeagueData().getConf().isRegame());
    }
}
