package jp.fenroto.evenhead.league.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GroupInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.LeagueActivity;
import jp.fenroto.evenhead.league.view.ScheduleSetActivity;

/** Shared steps of the penalty and schedule tests. */
public final class Steps {
    private Steps() {
    }

    /** The J1 league (group G: A, B, C, D), saved and reopened by the app at its start. */
    public static LeagueActivity openJ1(boolean withGames) throws Exception {
        LeagueData d = j1();
        if (withGames) {
            d.setSchedule(new ArrayList<>(Arrays.asList(game(d, 0, 0, 1, 1, 1), game(d, 0, 2, 3, 1, 1))));
        }
        return reopen();
    }

    public static LeagueData j1(GroupInfo... more) {
        RgbColor c = new RgbColor(0, 0, 0);
        ArrayList<GroupInfo> groups = new ArrayList<>();
        groups.add(LeagueFixture.group("G", LeagueFixture.team("A", c, ""), LeagueFixture.team("B", c, ""),
                LeagueFixture.team("C", c, ""), LeagueFixture.team("D", c, "")));
        groups.addAll(Arrays.asList(more));
        return LeagueFixture.create(groups.toArray(new GroupInfo[0]));
    }

    /** A game in Japan time: group, home, away, round (0 none), day of April 2025 (0 none). */
    public static GameInfo game(LeagueData d, int group, int home, int away, int round, int april) {
        return LeagueFixture.game(LeagueFixture.team(d, group, home), LeagueFixture.team(d, group, away), round,
                LeagueFixture.offset(9 * 60), april > 0 ? new GregorianCalendar(2025, Calendar.APRIL, april) : null,
                null);
    }

    /** Saves the data built so far to a file and starts the app, which reopens it. */
    public static LeagueActivity reopen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "j1.lgu");
        LeagueFixture.dataMgr().save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        LeagueActivity main = (LeagueActivity) Host.launch();
        Host.until(() -> Host.dialog() == null && title(main).contains("j1.lgu"));
        return main;
    }

    public static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.txt_fname)).getText().toString();
    }

    /** Clicks the view and returns the activity it started, if any, else the top one. */
    public static Activity press(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (!v.isEnabled()) {
            throw new AssertionError("disabled: " + v);
        }
        v.performClick();
        Activity next = Host.next();
        return next != null ? next : Host.finished();
    }

    /** The dialog of the fragment shown under the tag (the fragment's class name). */
    public static Dialog fragmentDialog(FragmentActivity activity, Class<?> fragment) {
        Host.idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(fragment.getSimpleName());
        return f == null ? null : f.getDialog();
    }

    /** The dialog of the child fragment of a dialog fragment. */
    public static Dialog childDialog(FragmentActivity activity, Class<?> parent, Class<?> child) {
        Host.idle();
        DialogFragment p = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(parent.getSimpleName());
        DialogFragment f = (DialogFragment) p.getChildFragmentManager().findFragmentByTag(child.getSimpleName());
        return f == null ? null : f.getDialog();
    }

    public static void clickItem(Dialog menu, String item) {
        CharSequence[] items = shadowOf((AlertDialog) menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf((AlertDialog) menu).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    public static List<String> items(Dialog menu) {
        List<String> list = new ArrayList<>();
        for (CharSequence s : shadowOf((AlertDialog) menu).getItems()) {
            list.add(s.toString());
        }
        return list;
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    public static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        Host.idle();
    }

    /** The texts a view draws on its canvas (the painters draw the tables as text). */
    public static List<String> drawnTexts(View root) {
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        root.draw(canvas);
        return texts;
    }

    /** Taps the row of the list (the last row is the "(追加)" row). */
    public static void tapRow(ListView lv, int row) {
        if (row < 0) {
            row = lv.getAdapter().getCount() + row;
        }
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
        Host.idle();
    }

    /** The 日程入力 dialog open on the schedule screen (add or edit). */
    public static Dialog gameDialog(FragmentActivity ss) {
        Dialog d = fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForAddDlgFragment.class);
        return d != null && d.isShowing() ? d : fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForEditDlgFragment.class);
    }

    private static Class<?> gameFragment(FragmentActivity ss) {
        Dialog d = fragmentDialog(ss, ScheduleSetActivity.ScheduleGameForAddDlgFragment.class);
        return d != null && d.isShowing() ? ScheduleSetActivity.ScheduleGameForAddDlgFragment.class
                : ScheduleSetActivity.ScheduleGameForEditDlgFragment.class;
    }

    /** Ticks the box (if not ticked), presses the date button and picks the date in the picker. */
    public static void pickDate(FragmentActivity ss, int check, int button, int y, int m, int day) {
        Dialog d = gameDialog(ss);
        ((CheckBox) d.findViewById(check)).setChecked(true);
        click(d, button);
        Class<?> picker = button == R.id.btn_sg_japan_date ? ScheduleSetActivity.JapanDatePickerDlgFragment.class
                : ScheduleSetActivity.LocalDatePickerDlgFragment.class;
        DatePickerDialog p = (DatePickerDialog) childDialog(ss, gameFragment(ss), picker);
        p.updateDate(y, m - 1, day);
        button(p, DialogInterface.BUTTON_POSITIVE);
    }

    /** Ticks the box, presses the time button and picks the time in the picker. */
    public static void pickTime(FragmentActivity ss, int check, int button, int hour, int minute) {
        Dialog d = gameDialog(ss);
        ((CheckBox) d.findViewById(check)).setChecked(true);
        click(d, button);
        Class<?> picker = button == R.id.btn_sg_japan_time ? ScheduleSetActivity.JapanTimePickerDlgFragment.class
                : ScheduleSetActivity.LocalTimePickerDlgFragment.class;
        TimePickerDialog p = (TimePickerDialog) childDialog(ss, gameFragment(ss), picker);
        p.updateTime(hour, minute);
        button(p, DialogInterface.BUTTON_POSITIVE);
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
        ((Spinner) d.findViewById(R.id.cmb_sg_home_team)).setSelection(home);
        Host.idle();
        ((Spinner) d.findViewById(R.id.cmb_sg_away_team)).setSelection(away);
        Host.idle();
    }

    /** The rows the schedule list shows, as "round date time home-away". */
    public static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.txt_sl_round) + " " + text(row, R.id.txt_sl_date) + " "
                    + text(row, R.id.txt_sl_time) + " " + text(row, R.id.txt_sl_home) + "-"
                    + text(row, R.id.txt_sl_away));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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
