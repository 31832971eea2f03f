package jp.fenroto.evenhead.league.result;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.view.GraphicView;

/** Shared steps of the result tests: the league of J1/J9, reopened, and the dialogs' buttons. */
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
        RgbColor black = new RgbColor(0, 0, 0);
        LeagueData d = create(group("G", team("A", black, ""), team("B", black, ""),
                team("C", black, ""), team("D", black, "")));
        ArrayList<GameInfo> games = new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(9 * 60),
                        new GregorianCalendar(2025, 3, 1), new GregorianCalendar(2025, 3, 1, 19, 0)),
                game(team(d, 0, 2), team(d, 0, 3), 1, offset(9 * 60),
                        new GregorianCalendar(2025, 3, 2), null)));
        setup.games(d, games);
        d.setSchedule(games);
        setup.results(d);
        File file = new File(dir, "league.lgu");
        dataMgr().save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        Activity main = Host.launch();
        Host.until(() -> main.findViewById(R.id.btn_inp_result_date).isEnabled() && Host.dialog() == null);
        return main;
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

    /** Presses a button of the activity and comes to the screen it opens, if any. */
    static Activity press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
        Activity next = Host.next();
        return next != null ? next : Host.finished();
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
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
        Spinner cmb = dialog.findViewById(R.id.cmb_rg_result);
        ArrayList<String> kinds = scores(((EditText) dialog.findViewById(R.id.edit_rg_home_score)).getText().toString(),
                ((EditText) dialog.findViewById(R.id.edit_rg_away_score)).getText().toString());
        cmb.setSelection(kinds.indexOf(kind));
        Host.idle();
        dialog.findViewById(R.id.btn_rg_ok).performClick();
        Host.idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the AlertDialog showing. */
    static void answer(int which) {
        ((AlertDialog) Host.dialog()).getButton(which).performClick();
        Host.idle();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.txt_rl_home_result, R.id.txt_rl_home_team, R.id.txt_rl_score,
                R.id.txt_rl_away_team, R.id.txt_rl_away_result}) {
            s.append(((android.widget.TextView) row.findViewById(id)).getText()).append(' ');
        }
        return s.toString().trim().replaceAll("\\s+", " ");
    }

    /** 日程表 → SelScheduleDlg (G, 総合, 節順) → OK; returns the view's drawing panel. */
    static GraphicView openScheduleView(Activity main) {
        main.findViewById(R.id.btn_disp_schedule).performClick();
        Host.idle();
        Host.dialog().findViewById(R.id.btn_schedule_ok).performClick();
        Host.idle();
        return find(main.findViewById(R.id.layout_content), GraphicView.class);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger held on the row whose top is rowDp (the group schedule in 節順: 節 and date lines,
     * then 16 dp a game) until the GestureDetector reports a long press; returns the menu shown (none: empty).
     */
    static ArrayList<String> longPress(GraphicView view, int rowDp) {
        float density = view.getResources().getDisplayMetrics().density;
        float x = 4 * density; // in the 節 column, left of the team names
        float y = (rowDp + 8) * density;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
        ArrayList<String> items = new ArrayList<>();
        if (Host.dialog() == null) {
            return items; // no game there: no menu
        }
        for (CharSequence item : shadowOf((AlertDialog) Host.dialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    static void pick(String item) {
        AlertDialog menu = (AlertDialog) Host.dialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(item)) {
                shadowOf(menu).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }
}
