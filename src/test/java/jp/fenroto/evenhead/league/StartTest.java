/*
 * Checks that a first launch from the launcher comes to rest on LeagueActivity titled 無題, with a
 * 開始選択 dialog offering 新規作成 and 開く. After each test, Host.reset empties the activity stack so the
 * next launch starts with no activity below it.
 */
package jp.fenroto.evenhead.league;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenroto.evenhead.league.view.LeagueActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void firstStartReachesMainScreenWithStartChoice() {
        Activity screen = Host.launch();

        assertTrue(screen instanceof LeagueActivity);
        assertEquals("無題", Ui.title(screen));
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertEquals("開始選択", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"新規作成", "開く"}, shadowOf(dialog).getItems());
    }
}
