package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static jp.fenroto.evenhead.league.Ui.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/** Shared steps of the view tests: league G with its round 1 results, the view buttons and what is drawn. */
final class ViewSteps {
    private ViewSteps() {
    }

    /** A game added after the two of {@link #league}, made from the teams of the data. */
    interface Extra {
        GameInfo make(LeagueData d);
    }

    /**
     * League G with its round 1 results: G: A,B,C,D; A-B 節1 2025/04/01 19:00 2-1; C-D 節1 2025/04/02 1-1
     * (Japan time); then the extra games without results.
     */
    static LeagueData league(Extra... extra) {
        LeagueData d = create(groupG(new RgbColor(255, 0, 0), new RgbColor(0, 0, 255), new RgbColor(0, 128, 0)));
        ArrayList<GameInfo> games = roundOneGames(d);
        for (Extra e : extra) {
            games.add(e.make(d));
        }
        d.setSchedule(games);
        result(d, 0, Result.RESULT_REG, 2, 1, "");
        result(d, 1, Result.RESULT_DRAW, 1, 1, "");
        return d;
    }

    /** Opens a view with its button, picks the spinner texts (id, text, ...) and presses OK. */
    static void show(Activity act, int button, int ok, Object... picks) {
        click(act, button);
        for (int i = 0; i < picks.length; i += 2) {
            select(Host.dialog().findViewById((Integer) picks[i]), (String) picks[i + 1]);
        }
        click(Host.dialog(), ok);
    }

    /** The content views of the open views, front (visible) first. */
    static List<View> views(Activity act) {
        ViewGroup content = act.findViewById(R.id.layout_content);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                list.add(0, v);
            } else if (v.getVisibility() == View.INVISIBLE) {
                list.add(v);
            }
        }
        return list;
    }

    /** The title of the view in front, or null with none showing. */
    static String front(Activity act) {
        View v = frontView(act);
        return v == null ? null : text(v, R.id.txt_cv_title);
    }

    /** The texts the GraphicViews of the front view draw, in drawing order, trimmed, blanks left out. */
    static List<String> drawn(Activity act) {
        List<String> texts = new ArrayList<>();
        for (String t : draw(act).texts) {
            if (!t.trim().isEmpty()) {
                texts.add(t.trim());
            }
        }
        return texts;
    }

    /** Asserts that the front view draws these texts one after another. */
    static void assertDrawn(Activity act, String... run) {
        List<String> texts = drawn(act);
        if (Collections.indexOfSubList(texts, Arrays.asList(run)) < 0) {
            throw new AssertionError(Arrays.toString(run) + " not drawn in " + texts);
        }
    }
}
