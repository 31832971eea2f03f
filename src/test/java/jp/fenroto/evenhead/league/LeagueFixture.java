package jp.fenroto.evenhead.league;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.GroupInfo;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TeamInfo;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/** Builds league data through the calls the app's screens make. */
public final class LeagueFixture {
    public static DataMgr dataMgr() {
        return ((LeagueApp) RuntimeEnvironment.getApplication()).getData();
    }

    /** As GroupContentsList.getGroupInfoList does for a new team. */
    public static TeamInfo team(String name, RgbColor color, String note) {
        TeamInfo t = new TeamInfo();
        t.setName(name);
        t.setColor(color);
        t.setNote(note);
        return t;
    }

    public static GroupInfo group(String name, TeamInfo... teams) {
        GroupInfo g = new GroupInfo();
        g.setName(name);
        g.setTeam(new ArrayList<>(Arrays.asList(teams)));
        return g;
    }

    /** A new league as LeagueActivity (request 0) builds it from ConfActivity's result. */
    public static LeagueData create(GroupInfo... groups) {
        LeagueData d = dataMgr().createLeagueData(new ArrayList<>(Arrays.asList(groups)));
        Conf conf = d.getConf();
        conf.setExistExt(false); // no extra time, no lottery: draws count
        conf.setExistLot(false);
        conf.setRegame(false);
        conf.setWinReg(3);
        conf.setLoseReg(0);
        conf.setDraw(1);
        conf.setNormTimeZone(offset(9 * 60));
        // 勝ち点, then 得失点差
        conf.setSort(new ArrayList<Sort>(Arrays.asList(SortFactory.create(0), SortFactory.create(3))));
        conf.setName("ホーム", "アウェイ");
        return d;
    }

    /** Group G: teams A, B, C, D in the colours given; black (no colour of its own) for those left out. */
    public static GroupInfo groupG(RgbColor... colors) {
        String[] names = {"A", "B", "C", "D"};
        TeamInfo[] teams = new TeamInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            teams[i] = team(names[i], i < colors.length ? colors[i] : new RgbColor(0, 0, 0), "");
        }
        return group("G", teams);
    }

    /** League G: group G (A, B, C, D, no colours), then the groups given, as {@link #create} sets it. */
    public static LeagueData leagueG(GroupInfo... more) {
        ArrayList<GroupInfo> groups = new ArrayList<>();
        groups.add(groupG());
        groups.addAll(Arrays.asList(more));
        return create(groups.toArray(new GroupInfo[0]));
    }

    /** The round 1 games of G, Japan time: A vs B 節1 2025/04/01 19:00, C vs D 節1 2025/04/02. */
    public static ArrayList<GameInfo> roundOneGames(LeagueData d) {
        return new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 1),
                        new GregorianCalendar(2025, 3, 1, 19, 0)),
                game(team(d, 0, 2), team(d, 0, 3), 1, offset(9 * 60), new GregorianCalendar(2025, 3, 2), null)));
    }

    /** Saves the data held to the file, as 名前を付けて保存 does: it becomes the remembered file. */
    public static File save(File file) throws Exception {
        dataMgr().save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        return file;
    }

    /** A zone as ScheduleGameDlg and ConfActivity make it: the default with a raw offset. */
    public static TimeZone offset(int minutes) {
        TimeZone tz = TimeZone.getDefault();
        tz.setRawOffset(minutes * 60 * 1000);
        return tz;
    }

    public static Team team(LeagueData d, int group, int team) {
        return d.getGroup().get(group).getTeam(team);
    }

    /** A new game as ScheduleGameDlg.getGame builds it; round 0 means none, null date/time none. */
    public static GameInfo game(Team home, Team away, int round, TimeZone tz, Calendar date, Calendar time) {
        GameInfo g = new GameInfo(0);
        g.setRound(round > 0 ? new Round(round) : new Round());
        g.setDateTime(tz, date != null ? new GameDate(date) : new GameDate(),
                time != null ? new GameTime(time) : new GameTime());
        g.setTeam(home, away);
        g.setNote("");
        return g;
    }

    /** A result entered as ResultDateActivity does (GameResult.entry). */
    public static void result(LeagueData d, int index, Result result, int home, int away, String note) {
        Game g = d.getGame(index).clone();
        g.setResult(result);
        g.setScore(home, away);
        g.setNote(note);
        d.setResult(g.getId(), g);
    }

    /** Everything the file keeps, as text. */
    public static String describe(LeagueData d) {
        StringBuilder s = new StringBuilder();
        for (Group g : d.getGroup()) {
            s.append(g.getName()).append('\n');
            for (Team t : g.getTeam()) {
                RgbColor c = t.getColor();
                s.append(String.format(" %s #%02x%02x%02x '%s' pt=%d", t.getName(), c.getRed(),
                        c.getGreen(), c.getBlue(), t.getNote(), t.getWinPoint(new DispStage())));
                for (IncDecWinPt p : t.getIncDecWinPt()) {
                    s.append(String.format(" [%d %+d '%s']", p.stage, p.win_pt, p.note));
                }
                s.append('\n');
            }
        }
        for (int i = 0; i < d.getGameNum(); i++) {
            Game g = d.getGame(i);
            GameDate date = g.getDate(TzKind.TZ_LOCAL);
            GameTime time = g.getTime(TzKind.TZ_LOCAL);
            s.append(String.format("%s %s %s %s %s-%s %s %d-%d '%s'\n", g.getRound(),
                    date.hasDate() ? String.format("%tF", date.getDate()) : "-",
                    time.hasTime() ? String.format("%tR", time.getTime()) : "-",
                    g.getTimeZoneString(), d.getTeam(g.getHomeTeam()).getName(),
                    d.getTeam(g.getAwayTeam()).getName(), g.getResult(), g.getHomeScore(),
                    g.getAwayScore(), g.getNote()));
        }
        Conf c = d.getConf();
        s.append(String.format("ext=%b lot=%b regame=%b win=%d draw=%d lose=%d tz=%d %s/%s",
                c.isExistExt(), c.isExistLot(), c.isRegame(), c.getWinReg(), c.getDraw(),
                c.getLoseReg(), c.getNormTimeZone().getRawOffset(), c.getHomeName(), c.getAwayName()));
        for (Sort sort : c.getSort()) {
            s.append(' ').append(sort.getName());
        }
        return s.toString();
    }
}
