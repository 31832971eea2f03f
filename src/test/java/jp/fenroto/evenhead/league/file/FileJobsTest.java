/*
 * End-to-end tests of the file jobs on the running app: save as, overwrite, open, a file sent by
 * VIEW, and ending with or without saving. Each test first writes a league with FileSteps.saved(),
 * which makes that file the remembered one. Host.launch() then shows it, and enterResult() makes
 * an unsaved change. The title shows the file path, with " *" added while changes are unsaved.
 * Dialog questions are answered by button with answer(), and pick() answers the document picker
 * that SelFileDlg starts. Host.reset() after each test clears the shared host state.
 */
package jp.fenroto.evenhead.league.file;

import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.file.FileSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.view.LeagueActivity;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * A fresh directory for each test, removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test so the next test does not meet activities or dialogs left over
        // from this one.
        Host.reset();
    }

    /** 名前を付けて保存 to a new file, then a change and 上書き保存. */
    @Test
    public void saveAsThenOverwrite() throws Exception {
        // base.lgu becomes the remembered file, so launch opens it and the title starts with its
        // path.
        saved(tmp.newFile("base.lgu"), "G");
        Activity screen = Host.launch();
        enterResult(2, 1);
        assertEquals(tmp.getRoot() + "/base.lgu *", title(screen));
        // The file does not exist yet; the picker's answer points at this new path.
        File out = new File(tmp.getRoot(), "new.lgu");

        click(screen, R.id.btn_save_as);
        // The picker must create a document and suggest the current file's name.
        Intent picker = pick(out);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("base.lgu", picker.getStringExtra(Intent.EXTRA_TITLE));

        byte[] first = Files.readAllBytes(out.toPath());
        // The header written is the LGU tag followed by the two big-endian shorts that
        // DataMgrFileTest reads back.
        assertArrayEquals(new byte[] {'L', 'G', 'U', 0, (byte) 210, 0, 110}, Arrays.copyOf(first, 7));
        assertEquals(out.getPath(), title(screen));
        // After save as, the title drops " *" and shows the new path, and 上書き保存 is enabled.
        assertTrue(screen.findViewById(R.id.btn_save).isEnabled());
        assertTrue(progressShown().contains("保存中"));

        enterResult(3, 0);
        assertEquals(out.getPath() + " *", title(screen));
        click(screen, R.id.btn_save);
        // The overwrite wrote different bytes to the same file, and the title is clean again.
        assertFalse(Arrays.equals(first, Files.readAllBytes(out.toPath())));
        assertEquals(out.getPath(), title(screen));
        assertTrue(held().contains(" A-B RESULT_REG 3-0 "));
    }

    /** 開く a file with unsaved other data (いいえ to the save question); the next start reopens it. */
    @Test
    public void openThenNextStartReopens() throws Exception {
        // open.lgu is saved first and its text kept; other.lgu is saved last, so it is the
        // remembered file that launch opens.
        File file = saved(tmp.newFile("open.lgu"), "Opened");
        String expected = held();
        saved(tmp.newFile("other.lgu"), "Other");
        Activity screen = Host.launch();
        // The unsaved change is what makes 開く ask about saving.
        enterResult(1, 0);

        click(screen, R.id.btn_open);
        assertEquals("変更があります。保存しますか？", message(alert()));
        // In this question the neutral button is いいえ; in the VIEW question below, いいえ is the
        // negative button.
        answer(DialogInterface.BUTTON_NEUTRAL); // いいえ
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(file).getAction());

        assertMainScreenOf(screen, file);
        assertEquals(expected, held());
        // Loading shows both the 読込中 and 処理中 progress dialogs.
        assertTrue(progressShown().containsAll(Arrays.asList("読込中", "処理中")));

        // Nothing has changed since the open, so 終了 asks nothing.
        click(screen, R.id.btn_end); // unchanged: the app ends at once
        assertTrue(screen.isFinishing());
        Host.finished();
        // The loads counted so far let the next check show that the restart loads exactly once
        // more.
        int loads = Collections.frequency(progressShown(), "読込中");
        Activity again = Host.launch();
        assertEquals(loads + 1, Collections.frequency(progressShown(), "読込中"));
        assertTrue(again instanceof LeagueActivity);
        // The restart reopens the last opened file, not other.lgu.
        assertMainScreenOf(again, file);
        assertEquals(expected, held());
    }

    /** A .lgu sent to the app (VIEW) while other data is unsaved: いいえ to the question opens it. */
    @Test
    public void viewIntentWithUnsavedDataOpensFileOnNo() throws Exception {
        // As above, the sent file is saved first and other.lgu last, so the app starts on
        // other.lgu.
        File file = saved(tmp.newFile("sent.lgu"), "Sent");
        String expected = held();
        saved(tmp.newFile("other.lgu"), "Other");
        Host.launch();
        enterResult(1, 0);

        // The VIEW intent goes through the entry activity; the question is asked while that
        // routing activity is on top.
        Activity router = Host.follow(view(file));
        assertEquals("保存していないデータが開かれています。保存しますか？", message(alert()));
        answer(DialogInterface.BUTTON_NEGATIVE); // いいえ
        // The routing activity finishes, and Host.next() then yields the LeagueActivity that shows
        // the sent file.
        assertTrue(router.isFinishing());
        Host.finished();
        Activity screen = Host.next();

        assertTrue(screen instanceof LeagueActivity);
        assertMainScreenOf(screen, file);
        assertEquals(expected, held());
    }

    /** Back asks 終了しますか？, then 変更があります。保存しますか？; はい saves to the file and ends. */
    @Test
    public void backWithUnsavedDataSavesAndFinishes() throws Exception {
        File file = saved(tmp.newFile("end.lgu"), "G");
        Activity screen = Host.launch();
        enterResult(4, 2);
        // The changed data, compared with the file's contents after the save on exit.
        String changed = held();

        // Back asks two questions in order: whether to end, then whether to save.
        screen.onBackPressed();
        Host.idle();
        assertEquals("終了しますか？", message(alert()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("変更があります。保存しますか？", message(alert()));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        // The save on exit clears the modified flag.
        assertFalse(LeagueFixture.dataMgr().isModify());
        // Replaces the held data so that the load below must bring back what was saved on exit.
        saved(tmp.newFile("scratch.lgu"), "X"); // other data held, then the saved file read back
        LeagueFixture.dataMgr().load(0, FileContract.getInstance(screen, Uri.fromFile(file)));
        assertEquals(changed, held());
    }

    /** 終了 with unsaved data: キャンセル stays; いいえ ends without saving. */
    @Test
    public void endWithUnsavedDataCancelOrNo() throws Exception {
        File file = saved(tmp.newFile("end.lgu"), "G");
        // The file's bytes before, to prove later that いいえ leaves the file untouched.
        byte[] before = Files.readAllBytes(file.toPath());
        Activity screen = Host.launch();
        enterResult(4, 2);

        click(screen, R.id.btn_end);
        assertEquals("変更があります。保存しますか？", message(alert()));
        // In this question positive is はい, neutral is いいえ and negative is キャンセル.
        answer(DialogInterface.BUTTON_NEGATIVE); // キャンセル
        assertFalse(screen.isFinishing());
        // キャンセル keeps the screen and the unsaved mark.
        assertEquals(file.getPath() + " *", title(screen));

        click(screen, R.id.btn_end);
        answer(DialogInterface.BUTTON_NEUTRAL); // いいえ
        assertTrue(screen.isFinishing());
        // Ending with いいえ wrote nothing.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }
}
