/*
 * Tests what happens when a .lgu file is sent by VIEW while the app already shows a league, using
 * the Host and FileSteps helpers. If the sent file is the one already open, the current screen
 * comes back with its unsaved change and no question is asked. If another file is sent, the app
 * asks whether to save; はい writes the held data to its own file, and then the sent file opens on a
 * new LeagueActivity.
 */
package jp.fenroto.evenhead.league.file;

import static jp.fenroto.evenhead.league.Ui.*;
import static jp.fenroto.evenhead.league.file.FileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.LeagueFixture;
import jp.fenroto.evenhead.league.view.LeagueActivity;

/** TranslucentActivity's routes for a file sent to the running app. */
@RunWith(RobolectricTestRunner.class)
public class FileViewRouteTest {
    /**
     * A fresh directory for each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the shared host state between tests.
        Host.reset();
    }

    /** The file already open is sent again: no question, no reload, the unsaved change stays. */
    @Test
    public void sameFileSentAgainKeepsCurrentData() throws Exception {
        File file = saved(tmp.newFile("same.lgu"), "G");
        Activity screen = Host.launch();
        enterResult(5, 0);
        String changed = held();

        // follow returns the activity on top after the routing, so equality shows that no new
        // screen was made.
        assertEquals(screen, Host.follow(view(file))); // TranslucentActivity came and went
        assertNull(Host.dialog());
        // The application has nothing left queued to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(changed, held());
        assertEquals(file.getPath() + " *", title(screen));
    }

    /** はい to 保存していないデータが…: the data is saved to its own file, then the sent file opens. */
    @Test
    public void yesSavesCurrentFileThenOpensSentFile() throws Exception {
        File sent = saved(tmp.newFile("sent.lgu"), "Sent");
        String expected = held();
        // current.lgu is saved last, so it is the remembered file the app starts on.
        File current = saved(tmp.newFile("current.lgu"), "Current");
        Host.launch();
        enterResult(5, 0);
        String changed = held();

        Host.follow(view(sent));
        answer(DialogInterface.BUTTON_POSITIVE); // はい
        // The routing activity finishes first; only then does Host.next() return the new screen.
        Host.finished();
        Activity screen = Host.next();

        assertTrue(screen instanceof LeagueActivity);
        assertMainScreenOf(screen, sent);
        assertEquals(expected, held());
        // The save before the switch clears the modified flag.
        assertFalse(LeagueFixture.dataMgr().isModify());
        // Loading current.lgu back gives the changed data, which shows that はい saved it there.
        LeagueFixture.dataMgr().load(0, FileContract.getInstance(screen, Uri.fromFile(current)));
        assertEquals(changed, held());
    }
}
