package jp.fenroto.evenhead.league.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.Ui;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/** Shared steps of the file jobs: data files, the picker, the file sent to the app. */
final class FileSteps {
    private FileSteps() {
    }

    /** League "name" with teams A, B and one game A-B, saved to the file: it becomes the remembered file. */
    static File saved(File file, String name) throws Exception {
        LeagueData d = LeagueFixture.create(LeagueFixture.group(name,
                LeagueFixture.team("A", new RgbColor(255, 0, 0), ""),
                LeagueFixture.team("B", new RgbColor(0, 0, 255), "")));
        d.setSchedule(new ArrayList<>(Arrays.asList(LeagueFixture.game(LeagueFixture.team(d, 0, 0),
                LeagueFixture.team(d, 0, 1), 1, LeagueFixture.offset(9 * 60), null, null))));
        return LeagueFixture.save(file);
    }

    /** A change as a result screen makes it (request 4): the result is written, then UpdateHandler's steps. */
    static void enterResult(int home, int away) {
        LeagueFixture.result(LeagueFixture.dataMgr().getLeagueData(), 0, Result.RESULT_REG, home, away, "");
        LeagueFixture.dataMgr().setModify();
        LeagueFixture.dataMgr().finishChange(true);
        Host.idle();
    }

    static String held() {
        return LeagueFixture.describe(LeagueFixture.dataMgr().getLeagueData());
    }

    /**
     * Answers the document picker that SelFileDlg opened with the file, as the host does, and
     * hands SelFileDlg's result back; returns the picker's intent.
     */
    static Intent pick(File file) {
        Activity sel = Host.next();
        assertTrue(sel instanceof SelFileDlg);
        Intent picker = shadowOf(sel).getNextStartedActivity();
        assertNotNull(picker);
        shadowOf(sel).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.finished();
        return picker;
    }

    /** Messages of the progress dialogs shown so far. */
    static List<String> progressShown() {
        List<String> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                list.add(String.valueOf(shadowOf((ProgressDialog) d).getMessage()));
            }
        }
        return list;
    }

    static void assertMainScreenOf(Activity screen, File file) {
        assertEquals(file.getPath(), Ui.title(screen));
        assertEquals(null, Host.dialog());
    }

    /** Cancels the document picker that SelFileDlg opened, as Back in it does. */
    static void cancelPick() {
        Activity sel = Host.next();
        Intent picker = shadowOf(sel).getNextStartedActivity();
        shadowOf(sel).receiveResult(picker, Activity.RESULT_CANCELED, null);
        Host.finished();
    }

    /** A .lgu sent to the app (VIEW) through its entry activity. */
    static Intent view(File file) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        it.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "jp.fenroto.evenhead.league.view.SplashActivity"));
        return it;
    }
}
