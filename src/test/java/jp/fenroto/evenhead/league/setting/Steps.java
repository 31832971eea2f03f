package jp.fenroto.evenhead.league.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.view.LeagueActivity;

/** Shared steps of the penalty and schedule tests. */
public final class Steps {
    private Steps() {
    }

    /** The J1 league (group G: A, B, C, D), saved and reopened by the app at its start. */
    public static LeagueActivity openJ1(boolean withGames) throws Exception {
        RgbColor c = new RgbColor(0, 0, 0);
        LeagueData d = LeagueFixture.create(LeagueFixture.group("G", LeagueFixture.team("A", c, ""),
                LeagueFixture.team("B", c, ""), LeagueFixture.team("C", c, ""), LeagueFixture.team("D", c, "")));
        if (withGames) {
            ArrayList<jp.fenroto.evenhead.league.data.GameInfo> games = new ArrayList<>();
            games.add(LeagueFixture.game(LeagueFixture.team(d, 0, 0), LeagueFixture.team(d, 0, 1), 1,
                    LeagueFixture.offset(9 * 60), new GregorianCalendar(2025, Calendar.APRIL, 1), null));
            games.add(LeagueFixture.game(LeagueFixture.team(d, 0, 2), LeagueFixture.team(d, 0, 3), 1,
                    LeagueFixture.offset(9 * 60), new GregorianCalendar(2025, Calendar.APRIL, 1), null));
            d.setSchedule(games);
        }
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
}
