package jp.fenroto.evenhead.league.result;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.view.GraphicView;

/** Shared steps of the result tests: league G with its round 1 games, reopened, and the result dialog. */
final class ResultSteps {
    private ResultSteps() {
    }

    /** What a test adds to the league before it is saved: settings, more games, results. */
    interface Setup {
        void games(LeagueData d, ArrayList<GameInfo> games);

        default void results(LeagueData d) {
        }
    }

    static Activity openLeague(File dir) throws Exception {
        return openLeague(dir, (d, games) -> { });
    }

    /** G: A,B,C,D; A vs B 節1 2025/04/01 19:00, C vs D 節1 2025/04/02; saved, then the app reopens it. */
    static Activity openLeague(File dir, Setup setup) throws Exception {
        LeagueData d = leagueG();
        ArrayList<GameInfo> games = roundOneGames(d);
        setup.games(d, games);
        d.setSchedule(games);
        setup.results(d);
        return open(new File(dir, "league.lgu"));
    }

    static int points(int team) {
        return team(dataMgr().getLeagueData(), 0, team).getWinPoint(new DispStage());
    }

    /** The ranking of group G as RankView orders it: "1C 2A ...". */
    static String ranking() {
        LeagueData d = dataMgr().getLeagueData();
        Ranking r = new Ranking(d.getGroup().get(0), new DispStage(), d.getConf().getSort(), d.getConf());
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < r.getTeamNum(); i++) {
            order.append(r.getRank(i)).append(r.getTeam(i).getName()).append(' ');
        }
        return order.toString().trim();
    }

    /** In ResultGameDlg: types the scores and returns the result kinds offered. */
    static ArrayList<String> scores(String home, String away) {
        Dialog dialog = Host.dialog();
        ((EditText) dialog.findViewById(R.id.edit_rg_home_score)).setText(home);
        ((EditText) dialog.findViewById(R.id.edit_rg_away_score)).setText(away);
        Adapter adapter = ((Spinner) dialog.findViewById(R.id.cmb_rg_result)).getAdapter();
        ArrayList<String> kinds = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            kinds.add(adapter.getItem(i).toString());
        }
        return kinds;
    }

    /** In ResultGameDlg: picks the result kind and presses OK. */
    static void pickAndOk(String kind) {
        Dialog dialog = Host.dialog();
        ArrayList<String> kinds = scores(((EditText) dialog.findViewById(R.id.edit_rg_home_score)).getText().toString(),
                ((EditText) dialog.findViewById(R.id.edit_rg_away_score)).getText().toString());
        select(dialog.findViewById(R.id.cmb_rg_result), kinds.indexOf(kind));
        click(dialog, R.id.btn_rg_ok);
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static String rowText(ListView list, int position) {
        View row = row(list, position);
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.txt_rl_home_result, R.id.txt_rl_home_team, R.id.txt_rl_score,
                R.id.txt_rl_away_team, R.id.txt_rl_away_result}) {
            s.append(text(row, id)).append(' ');
        }
        return s.toString().trim().replaceAll("\\s+", " ");
    }

    /** 日程表 → SelScheduleDlg (G, 総合, 節順) → OK; returns the view's drawing panel. */
    static GraphicView openScheduleView(Activity main) {
        click(openDialog(main, R.id.btn_disp_schedule), R.id.btn_schedule_ok);
        return find(main.findViewById(R.id.layout_content), GraphicView.class);
    }

    /**
     * A finger held on the row whose top is rowDp (the group schedule in 節順: 節 and date lines,
     * then 16 dp a game) until the GestureDetector reports a long press; returns the menu shown (none: empty).
     */
    static List<String> longPress(GraphicView view, int rowDp) {
        Ui.longPress(view, 4, rowDp + 8); // in the 節 column, left of the team names
        return Host.dialog() == null ? new ArrayList<>() : items(Host.dialog()); // no game there: no menu
    }
}
