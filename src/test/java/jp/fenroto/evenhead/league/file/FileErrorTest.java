package jp.fenroto.evenhead.league.file;

import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.file.FileSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.view.LeagueActivity;

@RunWith(RobolectricTestRunner.class)
public class FileErrorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * The remembered file with a byte appended, then (開く) a file of another kind: each shows
     * エラー with the path and the reason, and after OK on the first start 開始選択 comes back.
     */
    @Test
    public void badFilesAtFirstStartShowErrorThenStartChoice() throws Exception {
        File broken = saved(tmp.newFile("broken.lgu"), "G");
        Files.write(broken.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
        File text = tmp.newFile("memo.lgu");
        Files.write(text.toPath(), "memo: not a league".getBytes(StandardCharsets.UTF_8));

        Activity screen = Host.launch();
        assertError(broken.getPath() + "は異常です。");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertStartChoice();

        shadowOf(alert()).clickOnItem(1); // 開く
        Host.idle();
        pick(text);
        assertError(text.getPath() + "はリーグ戦順位表のファイルではありません。");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertStartChoice();
        assertEquals("無題", title(screen));

        shadowOf(alert()).clickOnItem(1); // 開く, then Back in the picker: the app ends
        Host.idle();
        cancelPick();
        assertTrue(screen.isFinishing());
    }

    /** A broken file sent to the app (VIEW) when it is not running: エラー, and OK ends the app. */
    @Test
    public void brokenFileSentToAppShowsErrorThenEnds() throws Exception {
        File broken = saved(tmp.newFile("broken.lgu"), "G");
        Files.write(broken.toPath(), new byte[] {0}, StandardOpenOption.APPEND);

        Activity screen = Host.follow(view(broken));
        assertTrue(screen instanceof LeagueActivity);
        assertError(broken.getPath() + "は異常です。");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /** 開く of a broken file while a league is shown: エラー, and OK keeps the league and its title. */
    @Test
    public void openErrorWhileLeagueShownKeepsIt() throws Exception {
        File good = saved(tmp.newFile("good.lgu"), "G");
        String expected = held();
        File broken = tmp.newFile("broken.lgu");
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(good.toPath()), 20));
        Activity screen = Host.launch();

        click(screen, R.id.btn_open);
        pick(broken);
        assertError(broken.getPath() + "は異常です。");
        answer(DialogInterface.BUTTON_POSITIVE);

        assertMainScreenOf(screen, good);
        assertEquals(expected, held());
    }

    /** 名前を付けて保存 to a place that cannot be written: エラー "…は開けません。"; 再試行 saves there. */
    @Test
    public void saveErrorThenRetrySaves() throws Exception {
        saved(tmp.newFile("base.lgu"), "G");
        Activity screen = Host.launch();
        enterResult(2, 2);
        File dir = new File(tmp.getRoot(), "later");
        File out = new File(dir, "out.lgu");

        click(screen, R.id.btn_save_as);
        pick(out);
        assertError(out.getPath() + "は開けません。");
        assertEquals(tmp.getRoot() + "/base.lgu *", title(screen));

        assertTrue(dir.mkdir());
        answer(DialogInterface.BUTTON_POSITIVE); // 再試行
        assertMainScreenOf(screen, out);
        assertTrue(out.length() > 7);
    }

    private static void assertError(String message) {
        AlertDialog d = alert();
        assertEquals("エラー", shadowOf(d).getTitle().toString());
        assertEquals(message, message(d));
    }

    private static void assertStartChoice() {
        AlertDialog d = alert();
        assertEquals("開始選択", shadowOf(d).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"新規作成", "開く"}, shadowOf(d).getItems());
    }
}
