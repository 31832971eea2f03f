package jp.fenroto.evenhead.league.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.ScheduleSetActivity;

/** Shared steps of the penalty and schedule tests: league G reopened, the 日程入力 dialog. */
public final class Steps {
    private Steps() {
    }

    /** League G (group G: A, B, C, D), saved and reopened by the app at its start. */
    public static LeagueActivity openLeagueG(boolean withGames) throws Exception {
        LeagueData d = LeagueFixture.leagueG();
        if (withGames) {
            d.setSchedule(new ArrayList<>(Arrays.asList(game(d, 0, 0, 1, 1, 1), game(d, 0, 2, 3, 1, 1))));
        }
        return reopen();
    }

    /** A game in Japan time: group, home, away, round (0 none), day of April 2025 (0 none). */
    public static GameInfo game(LeagueData d, int group, int home, int away, int round, int april) {
        return LeagueFixture.game(LeagueFixture.team(d, group, home), LeagueFixture.team(d, group, away), round,
                LeagueFixture.offset(9 * 60), april > 0 ? new GregorianCalendar(2025, Calendar.APRIL, april) : null,
                null);
    }

    /** Saves the data built so far to a file and starts the app, which reopens it. */
    public static LeagueActivity reopen() throws Exception {
        return Ui.open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "g.lgu"));
    }

    /** The 日程入力 dialog open on the schedule screen (add or edit). */
    public static Dialog gameDialog(FragmentActivity ss) {
        Dialog d = Ui.fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForAddDlgFragment.class);
        return d != null && d.isShowing() ? d : Ui.fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForEditDlgFragment.class);
    }

    private static Class<?> gameFragment(FragmentActivity ss) {
        Dialog d = Ui.fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForAddDlgFragment.class);
        return d != null && d.isShowing() ? ScheduleSetActivity.ScheduleGameForAddDlgFragment.class
                : ScheduleSetActivity.ScheduleGameForEditDlgFragment.class;
    }

    /** Ticks the box (if not ticked), presses the date button and picks the date in the picker. */
    public static void pickDate(FragmentActivity ss, int check, int button, int y, int m, int day) {
        DatePickerDialog p = (DatePickerDialog) openPicker(ss, check, button, button == R.id.btn_sg_japan_date
                ? ScheduleSetActivity.JapanDatePickerDlgFragment.class
                : ScheduleSetActivity.LocalDatePickerDlgFragment.class);
        p.updateDate(y, m - 1, day);
        Ui.button(p, DialogInterface.BUTTON_POSITIVE);
    }

    /** Ticks the box, presses the time button and picks the time in the picker. */
    public static void pickTime(FragmentActivity ss, int check, int button, int hour, int minute) {
        TimePickerDialog p = (TimePickerDialog) openPicker(ss, check, button, button == R.id.btn_sg_japan_time
                ? ScheduleSetActivity.JapanTimePickerDlgFragment.class
                : ScheduleSetActivity.LocalTimePickerDlgFragment.class);
        p.updateTime(hour, minute);
        Ui.button(p, DialogInterface.BUTTON_POSITIVE);
    }

    /** In 日程入力: ticks the box, presses the button and returns the picker it opens. */
    private static Dialog openPicker(FragmentActivity ss, int check, int button, Class<?> picker) {
        Dialog d = gameDialog(ss);
        ((CheckBox) d.findViewById(check)).setChecked(true);
        Ui.click(d, button);
        return Ui.childDialog(ss, gameFragment(ss), picker);
    }

    /** Ticks 節 and types the round (null leaves it unticked). */
    public static void round(Dialog d, String round) {
        if (round != null) {
            ((CheckBox) d.findViewById(R.id.chk_sg_round)).setChecked(true);
            ((EditText) d.findViewById(R.id.edit_sg_round)).setText(round);
        }
    }

    /** Picks home and away by their position in the team spinners as they read at that moment. */
    public static void teams(Dialog d, int home, int away) {
        Ui.select(d.findViewById(R.id.cmb_sg_home_team), home);
        Ui.select(d.findViewById(R.id.cmb_sg_away_team), away);
    }

    /** The rows the schedule list shows, as "round date time home-away". */
    public static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            View row = Ui.row(lv, i);
            rows.add(Ui.text(row, R.id.txt_sl_round) + " " + Ui.text(row, R.id.txt_sl_date) + " "
                    + Ui.text(row, R.id.txt_sl_time) + " " + Ui.text(row, R.id.txt_sl_home) + "-"
                    + Ui.text(row, R.id.txt_sl_away));
        }
        return rows;
    }

    /** Long-presses the row and drags it to the middle of another row, through the list's touch events. */
    public static void drag(ListView lv, int from, int to) {
        View start = lv.getChildAt(from - lv.getFirstVisiblePosition());
        View end = lv.getChildAt(to - lv.getFirstVisiblePosition());
        float x = lv.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, mid(start), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, mid(end), 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, mid(end), 0));
        Host.idle();
    }

    private static float mid(View row) {
        return (row.getTop() + row.getBottom()) / 2f;
    }
}
