package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;

/** Shared steps of the analysis views: the league G with its double round robin, the transition graph. */
public final class AnalysisSteps {
    /** Double round robin of A,B,C,D: round r is played on 2025/04/(r*7-6). */
    static final String[][] ROUNDS = {{"A", "B", "C", "D"}, {"A", "C", "B", "D"}, {"A", "D", "B", "C"},
            {"B", "A", "D", "C"}, {"C", "A", "D", "B"}, {"D", "A", "C", "B"}};

    /** Rounds 1-4 played: A 12 pts (4 wins), D 7, C 2, B 1; two games left a team. */
    public static final int[][] PLAYED = {{2, 1}, {1, 1}, {3, 0}, {0, 2}, {1, 0}, {2, 2}, {0, 1}, {1, 0}};

    private AnalysisSteps() {
    }

    /** Group G (A..D, no colour), 12 games with rounds and dates; results for the first games, in schedule order. */
    public static LeagueData league(int[][] scores) {
        LeagueData d = leagueG();
        ArrayList<GameInfo> games = new ArrayList<>();
        for (int r = 0; r < ROUNDS.length; r++) {
            for (int k = 0; k < 4; k += 2) {
                games.add(game(byName(d, ROUNDS[r][k]), byName(d, ROUNDS[r][k + 1]), r + 1, offset(9 * 60),
                        new GregorianCalendar(2025, 3, 1 + 7 * r), null));
            }
        }
        d.setSchedule(games);
        for (int i = 0; i < scores.length; i++) {
            int r = i / 2, k = (i % 2) * 2;
            int[] s = scores[i];
            result(d, indexOf(d, ROUNDS[r][k], ROUNDS[r][k + 1]), s[0] == s[1] ? Result.RESULT_DRAW : Result.RESULT_REG,
                    s[0], s[1], "");
        }
        return d;
    }

    public static Team byName(LeagueData d, String name) {
        for (int i = 0; i < 4; i++) {
            if (team(d, 0, i).getName().equals(name)) {
                return team(d, 0, i);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static int indexOf(LeagueData d, String home, String away) {
        for (int i = 0; i < d.getGameNum(); i++) {
            Game g = d.getGame(i);
            if (d.getTeam(g.getHomeTeam()).getName().equals(home) && d.getTeam(g.getAwayTeam()).getName().equals(away)) {
                return i;
            }
        }
        throw new IllegalArgumentException(home + "-" + away);
    }

    /** Saves the league as the remembered file and starts the app, which reopens it. */
    static LeagueActivity open(File file, int[][] scores) throws Exception {
        league(scores);
        return Ui.open(file);
    }

    /** Long-presses the cell of column {@code col}, row {@code row} (from the top) of the transition graph. */
    static void longPressCell(LeagueActivity a, int col, int row) {
        GraphicView ru = null;
        for (GraphicView g : graphics(a)) {
            if (g.getParent() instanceof ObservableWholeScrollView) {
                ru = g;
            }
        }
        float density = a.getResources().getDisplayMetrics().density;
        View sv = (View) ru.getParent();
        float offset = Math.max(0, sv.getHeight() - ru.getMinimumHeight()) / density;
        longPress(ru, col * 24 + 4, offset + row * 16 + 4);
    }

    /** Texts of the dialog showing, its list items included. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        collectTexts(Host.dialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof Button) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
