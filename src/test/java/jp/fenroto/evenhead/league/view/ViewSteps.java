package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/** Shared steps of the view tests: the league of J1/J9/J10, the view buttons and what is drawn. */
final class ViewSteps {
    private ViewSteps() {
    }

    /** A game added after the two of {@link #league}, made from the teams of the data. */
    interface Extra {
        GameInfo make(LeagueData d);
    }

    /**
     * The data of J1, J9 and J10: G: A,B,C,D; A-B 節1 2025/04/01 19:00 2-1; C-D 節1 2025/04/02 1-1
     * (Japan time); then the extra games without results.
     */
    static LeagueData league(Extra... extra) {
        LeagueData d = create(group("G", team("A", new RgbColor(255, 0, 0), ""),
                team("B", new RgbColor(0, 0, 255), ""), team("C", new RgbColor(0, 128, 0), ""),
                team("D", new RgbColor(0, 0, 0), "")));
        ArrayList<GameInfo> games = new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 1),
                        new GregorianCalendar(2025, 3, 1, 19, 0)),
                game(team(d, 0, 2), team(d, 0, 3), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 2), null)));
        for (Extra e : extra) {
            games.add(e.make(d));
        }
        d.setSchedule(games);
        result(d, 0, Result.RESULT_REG, 2, 1, "");
        result(d, 1, Result.RESULT_DRAW, 1, 1, "");
        return d;
    }

    /** Saves the data as the remembered file and starts the app, which reopens it. */
    static LeagueActivity open(File file) throws Exception {
        dataMgr().save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        LeagueActivity act = (LeagueActivity) Host.launch();
        Host.until(() -> Host.dialog() == null && act.getLeagueData() != null
                && act.findViewById(R.id.btn_disp_rank).isEnabled());
        return act;
    }

    static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        Host.idle();
    }

    /** Picks a spinner item of the dialog showing by its text. */
    static void pick(int spinnerId, String text) {
        Spinner s = Host.dialog().findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in spinner");
    }

    static void press(int buttonId) {
        Host.dialog().findViewById(buttonId).performClick();
        Host.idle();
    }

    /** Opens a view with its button, picks the spinner texts (id, text, ...) and presses OK. */
    static void show(Activity act, int button, int ok, Object... picks) {
        click(act, button);
        for (int i = 0; i < picks.length; i += 2) {
            pick((Integer) picks[i], (String) picks[i + 1]);
        }
        press(ok);
    }

    /** The dialog of the fragment shown under the class's simple name (the app's tag). */
    static Dialog dialogOf(FragmentActivity act, Class<?> fragment) {
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()))
                .getDialog();
    }

    static void pickItem(String item) {
        AlertDialog dlg = (AlertDialog) Host.dialog();
        CharSequence[] items = shadowOf(dlg).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dlg).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError(item + " not in " + Arrays.toString(items));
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
        ViewGroup content = act.findViewById(R.id.layout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                return ((TextView) v.findViewById(R.id.txt_cv_title)).getText().toString();
            }
        }
        return null;
    }

    /** The GraphicViews of the front view. */
    static List<GraphicView> graphics(Activity act) {
        ViewGroup content = act.findViewById(R.id.layout_content);
        List<GraphicView> list = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                collect(v, list);
            }
        }
        return list;
    }

    private static void collect(View v, List<GraphicView> list) {
        if (v instanceof GraphicView) {
            list.add((GraphicView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    /** The texts the GraphicViews of the front view draw, in drawing order, trimmed, blanks left out. */
    static List<String> drawn(Activity act) {
        Recorder rec = new Recorder();
        for (GraphicView g : graphics(act)) {
            g.draw(rec);
        }
        List<String> texts = new ArrayList<>();
        for (String t : rec.texts) {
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

    /** Presses and holds on the panel at (x, y) in dp, as a finger does, then lifts. */
    static void longPress(GraphicView g, float x, float y) {
        float density = g.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * density, y * density, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        g.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x * density, y * density, 0));
        Host.idle();
    }

    /** A Canvas that keeps the texts drawn on it. */
    static final class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.substring(start, end));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            texts.add(new String(text, index, count));
        }
    }
}
