/*
 * Round-trip tests for DataMgr saving and loading a league file through a FileContract on a
 * temporary file. build() fills the shared DataMgr with a fixed league, and describe() turns it
 * into text that is compared with EXPECTED both before saving and after loading back. The refusal
 * test damages a saved file in three ways. For each it checks that load throws the matching
 * exception and that the held league and the remembered file stay as they were. create() replaces
 * the held data, so each test builds, saves and replaces the data before it loads.
 */
package jp.fenroto.evenhead.league.data;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.excep.DataKindErrException;
import jp.fenroto.evenhead.league.excep.FileErrException;
import jp.fenroto.evenhead.league.excep.VerErrException;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DataMgrFileTest {
    /**
     * Each test gets a fresh directory, so the fixed name league.lgu used by saved() does not
     * clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The fixture helpers create(), result() and describe() work on the data this DataMgr holds,
     * so build(), save and load all go through this one instance.
     */
    private final DataMgr mgr = dataMgr();
    /**
     * The lines follow build(): Lions-Bears has a date and a time, Hawks-Owls has neither ("-"),
     * and Foxes-Lions has a date only. offset(9 * 60) shows as UTC+9:00 and offset(-(5 * 60 + 30))
     * as UTC-5:30.
     */
    private static final String EXPECTED =
            "東地区\n"
            + " Lions #c03412 '赤' pt=1 [0 -2 '罰金']\n"
            + " Bears #1234ab '' pt=0\n"
            + "West\n"
            + " Hawks #000000 'h' pt=1\n"
            + " Owls #ffffff '' pt=1\n"
            + " Foxes #80ff01 '' pt=0\n"
            + "第1節 2024-04-06 18:30 UTC+9:00 Lions-Bears RESULT_REG 130-98 '開幕'\n"
            + "第1節 - - UTC-5:30 Hawks-Owls RESULT_DRAW 1-1 ''\n"
            + "節未定 2024-05-03 - UTC+9:00 Foxes-Lions RESULT_INV 0-0 ''\n"
            + "ext=false lot=false regame=false win=3 draw=1 lose=0 tz=32400000 ホーム/アウェイ"
            + " 勝ち点 得失点差";

    /** Two groups, colours, notes, a penalty, dated/undated games, a win and a draw. */
    private LeagueData build() {
        // Group 0 holds Lions and Bears, and group 1 holds Hawks, Owls and Foxes; team(d, g, i)
        // below picks teams by these indices, so Foxes-Lions crosses groups.
        LeagueData d = create(
                group("東地区", team("Lions", new RgbColor(0xc0, 0x34, 0x12), "赤"),
                        team("Bears", new RgbColor(0x12, 0x34, 0xab), "")),
                group("West", team("Hawks", new RgbColor(0, 0, 0), "h"),
                        team("Owls", new RgbColor(0xff, 0xff, 0xff), ""),
                        team("Foxes", new RgbColor(0x80, 0xff, 0x01), "")));
        // GregorianCalendar months are zero-based, so month 3 is April and 4 is May, which gives
        // 2024-04-06 and 2024-05-03. Rounds 1, 1 and 0 show as 第1節, 第1節 and 節未定.
        d.setSchedule(new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(9 * 60),
                        new GregorianCalendar(2024, 3, 6), new GregorianCalendar(2024, 3, 6, 18, 30)),
                game(team(d, 1, 0), team(d, 1, 1), 1, offset(-(5 * 60 + 30)), null, null),
                game(team(d, 1, 2), team(d, 0, 0), 0, offset(9 * 60),
                        new GregorianCalendar(2024, 4, 3), null))));
        // Game index 0 is Lions-Bears, which matches the first game line in EXPECTED.
        result(d, 0, Result.RESULT_REG, 130, 98, "開幕"); // scores are one unsigned byte
        // The third game gets no result, so it is described as RESULT_INV 0-0.
        result(d, 1, Result.RESULT_DRAW, 1, 1, "");
        // as LeagueActivity applies PenaltyActivity's list (request 2)
        IncDecWinPt p = new IncDecWinPt();
        // These values appear on the Lions line as "[0 -2 '罰金']".
        p.stage = 0;
        p.win_pt = -2;
        p.note = "罰金";
        team(d, 0, 0).setIncDecWinPt(new ArrayList<>(Arrays.asList(p)));
        // Flags the held data as changed after the direct edits above, as a user edit would.
        mgr.setModify();
        return d;
    }

    private FileContract contract(File f) {
        return FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(f));
    }

    private File saved() throws Exception {
        File f = tmp.newFile("league.lgu");
        mgr.save(contract(f));
        return f;
    }

    @Test
    public void savedLeagueLoadsBackUnchanged() throws Exception {
        // Checks the built league first, so a mismatch after loading can only come from the file.
        assertEquals(EXPECTED, describe(build()));
        File f = saved();
        // DataInputStream reads the shorts big-endian, so bytes 3-4 and 5-6 are compared as whole
        // values after the three-letter tag.
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            assertEquals("LGU", "" + (char) in.readByte() + (char) in.readByte() + (char) in.readByte());
            assertEquals(210, in.readShort());
            assertEquals(110, in.readShort());
        }

        // Other held data, so the check after load passes only if load really replaced it.
        create(group("Other", team("X", new RgbColor(1, 2, 3), "x")));
        mgr.load(mgr.getStateOfProgress().clear(), contract(f));

        assertEquals(EXPECTED, describe(mgr.getLeagueData()));
        // A successful load also remembers the file it read.
        assertEquals(contract(f), mgr.getFile());
    }

    @Test
    public void refusedFileLeavesHeldDataAlone() throws Exception {
        build();
        // The valid bytes; each case below changes a clone so that the cases stay independent.
        byte[] good = Files.readAllBytes(saved().toPath());
        // held data other than the file's, so a wrongly applied file shows
        create(group("Other", team("X", new RgbColor(1, 2, 3), "x")));

        byte[] head = good.clone();
        head[0] = 'X'; head[1] = 'Y'; head[2] = 'Z';
        assertRefused(head, DataKindErrException.class);

        byte[] version = good.clone();
        // Byte 4 is the low byte of the first short after the tag.
        version[4] = (byte) 211;
        assertRefused(version, VerErrException.class);

        // Every byte is intact but there is one extra at the end, and load still refuses the file.
        assertRefused(Arrays.copyOf(good, good.length + 1), FileErrException.class);
    }

    private void assertRefused(byte[] bytes, Class<? extends Exception> kind) throws Exception {
        // Taken before the failed load to prove nothing was partly applied.
        String before = describe(mgr.getLeagueData());
        FileContract held = mgr.getFile();
        // The unnamed newFile() gives a new unique file on each call, so assertRefused can run
        // several times in one test.
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);

        assertThrows(kind, () -> mgr.load(mgr.getStateOfProgress().clear(), contract(f)));

        assertEquals(before, describe(mgr.getLeagueData()));
        assertEquals(held, mgr.getFile());
    }
}
