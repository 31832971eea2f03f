package jp.fenroto.evenhead.league;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.league.view.GraphicView;
import jp.fenroto.evenhead.league.view.LeagueActivity;

/** The UI steps the tests share: what a user does on the screens and dialogs, and what they see. */
public final class Ui {
    private Ui() {
    }

    /** Saves the data held as the remembered file, starts the app and waits until it has reopened it. */
    public static LeagueActivity open(File file) throws Exception {
        LeagueFixture.save(file);
        LeagueActivity main = (LeagueActivity) Host.launch();
        Host.until(() -> Host.dialog() == null && file.getPath().equals(title(main)));
        return main;
    }

    /** The main screen's title: the file name, with " *" while changed. */
    public static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.txt_fname)).getText().toString();
    }

    /** Clicks a view of the activity and lets the app go on. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /** Clicks an enabled button and returns the activity it started, if any, else the top one. */
    public static Activity press(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (!v.isEnabled()) {
            throw new AssertionError("disabled: " + v);
        }
        click(activity, id);
        Activity next = Host.next();
        return next != null ? next : Host.finished();
    }

    /** Clicks a button of the activity and returns the dialog it opens. */
    public static Dialog openDialog(Activity activity, int id) {
        click(activity, id);
        return Host.dialog();
    }

    /** The dialog showing last; fails if none shows. */
    public static Dialog shown() {
        Dialog dlg = Host.dialog();
        assertNotNull("no dialog shows", dlg);
        return dlg;
    }

    /** The AlertDialog showing; fails if another dialog or none shows. */
    public static AlertDialog alert() {
        Dialog d = Host.dialog();
        assertTrue("an AlertDialog shows: " + d, d instanceof AlertDialog);
        return (AlertDialog) d;
    }

    /** Clicks a view of the dialog by its id. */
    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of an AlertDialog. */
    public static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        Host.idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the AlertDialog showing. */
    public static void answer(int which) {
        button(alert(), which);
    }

    /** Presses the button showing the text in a dialog built without ids. */
    public static void pressText(Dialog dialog, String text) {
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (text.contentEquals(b.getText())) {
                b.performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The items of an AlertDialog's list. */
    public static List<String> items(Dialog dialog) {
        List<String> list = new ArrayList<>();
        for (CharSequence s : shadowOf((AlertDialog) dialog).getItems()) {
            list.add(s.toString());
        }
        return list;
    }

    /** Clicks the item of an AlertDialog's list that reads the text (or whose first line does). */
    public static void clickItem(Dialog dialog, String item) {
        List<String> items = items(dialog);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item) || items.get(i).startsWith(item + "\n")) {
                shadowOf((AlertDialog) dialog).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + items);
    }

    /** The dialog of the fragment shown under the tag (the fragment's class name), or null. */
    public static Dialog fragmentDialog(FragmentActivity activity, Class<?> fragment) {
        Host.idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(fragment.getSimpleName());
        return f == null ? null : f.getDialog();
    }

    /** The dialog of the child fragment of a dialog fragment, or null. */
    public static Dialog childDialog(FragmentActivity activity, Class<?> parent, Class<?> child) {
        Host.idle();
        DialogFragment p = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(parent.getSimpleName());
        DialogFragment f = (DialogFragment) p.getChildFragmentManager().findFragmentByTag(child.getSimpleName());
        return f == null ? null : f.getDialog();
    }

    /** In 色の選択: moves the R, G, B sliders and presses OK. */
    public static void pickColor(Dialog picker, int color) {
        List<SeekBar> bars = views(picker.getWindow().getDecorView(), SeekBar.class); // R, G, B
        bars.get(0).setProgress(Color.red(color));
        bars.get(1).setProgress(Color.green(color));
        bars.get(2).setProgress(Color.blue(color));
        pressText(picker, "OK");
    }

    public static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Host.idle();
    }

    /** Selects the spinner item that reads the text. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                select(spinner, i);
                return;
            }
        }
        throw new AssertionError(text + " not in spinner");
    }

    /** Taps a row of the list as a user does; a negative row counts from the end ("(追加)" is -1). */
    public static void tapRow(ListView lv, int row) {
        if (row < 0) {
            row = lv.getAdapter().getCount() + row;
        }
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, lv.getAdapter().getItemId(row));
        Host.idle();
    }

    /** The view the list's adapter makes for the row. */
    public static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views of the class under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                found.addAll(views(g.getChildAt(i), cls));
            }
        }
        return found;
    }

    /** The first view of the class under root, in layout order, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        List<T> all = views(root, cls);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The content view of the main screen's view in front, or null with none showing. */
    public static View frontView(Activity main) {
        ViewGroup content = main.findViewById(R.id.layout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The GraphicViews of the view in front. */
    public static List<GraphicView> graphics(Activity main) {
        View front = frontView(main);
        return front == null ? new ArrayList<>() : views(front, GraphicView.class);
    }

    /** Draws the GraphicViews of the view in front into a recorder. */
    public static Recorder draw(Activity main) {
        Recorder r = new Recorder();
        for (GraphicView g : graphics(main)) {
            g.draw(r);
        }
        return r;
    }

    /** The texts a view and those under it draw on a canvas (the painters draw the tables as text). */
    public static List<String> drawnTexts(View root) {
        Recorder r = new Recorder(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        root.draw(r);
        return r.texts;
    }

    /**
     * A finger held on the view at (x, y) in dp until its GestureDetector reports a long press,
     * then lifted.
     */
    public static void longPress(View view, float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x * density, y * density, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x * density, y * density, 0));
        Host.idle();
    }

    /** A canvas that keeps the texts drawn and the colours of the lines drawn. */
    public static final class Recorder extends Canvas {
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> lineColors = new ArrayList<>();

        public Recorder() {
        }

        public Recorder(Bitmap bitmap) {
            super(bitmap);
        }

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

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            lineColors.add(paint.getColor());
        }

        @Override
        public void drawLines(float[] pts, Paint paint) {
            lineColors.add(paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            lineColors.add(paint.getColor());
        }
    }
}
