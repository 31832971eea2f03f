/*
 * Checks group ordering on small leagues built with LeagueFixture. Ranking uses the conf's own
 * sort list on a four-team group with every game played. RankingMinMax uses a single away-goal
 * sort on a two-team group with one meeting unplayed. Each test sets a schedule, enters results by
 * schedule position and reads ranks back.
 */
package jp.fenroto.evenhead.league.sort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    @Test
    public void ordersByPointsThenGoalDifference() {
        RgbColor c = new RgbColor(0, 0, 0);
        LeagueData d = create(group("G", team("A", c, ""), team("B", c, ""),
                team("C", c, ""), team("D", c, "")));
        // offset(540) is 9 * 60 minutes, the same offset Steps.game builds; no game has a date.
        d.setSchedule(new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 3), 1, offset(540), null, null),
                game(team(d, 0, 0), team(d, 0, 1), 2, offset(540), null, null),
                game(team(d, 0, 1), team(d, 0, 3), 3, offset(540), null, null),
                game(team(d, 0, 2), team(d, 0, 3), 2, offset(540), null, null))));
        result(d, 0, Result.RESULT_REG, 1, 0, "");  // A 1-0 D
        result(d, 1, Result.RESULT_DRAW, 0, 0, ""); // A 0-0 B
        result(d, 2, Result.RESULT_REG, 3, 0, "");  // B 3-0 D
        result(d, 3, Result.RESULT_REG, 6, 0, "");  // C 6-0 D
        // A 4 pts +1, B 4 pts +3, C 3 pts +6, D 0 pts -10

        Ranking r = new Ranking(d.getGroup().get(0), new DispStage(), d.getConf().getSort(), d.getConf());

        // Each position adds its rank and team name and then a space, which is why the expected
        // string ends in one.
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < r.getTeamNum(); i++) {
            order.append(r.getRank(i)).append(r.getTeam(i).getName()).append(' ');
        }
        // A and B tie on 4 points, so B's +3 against A's +1 puts B first.
        assertEquals("1B 2A 3C 4D ", order.toString());
    }

    /** Away goals between the two: each may still score away in its unplayed meeting, so A can end first or second. */
    @Test
    public void awayGoalRangeCountsTheUnplayedMeeting() {
        RgbColor c = new RgbColor(0, 0, 0);
        LeagueData d = create(group("G", team("A", c, ""), team("B", c, "")));
        d.setSchedule(new ArrayList<>(Arrays.asList(
                game(team(d, 0, 0), team(d, 0, 1), 1, offset(540), null, null),
                game(team(d, 0, 1), team(d, 0, 0), 2, offset(540), null, null))));
        result(d, 0, Result.RESULT_REG, 0, 2, ""); // A 0-2 B: B 2 away goals, A none yet

        // The sort list holds only the away-goal sort, so points play no part in the ranking.
        RankingMinMax r = new RankingMinMax(d.getGroup().get(0), new DispStage(),
                new ArrayList<Sort>(Arrays.asList(new SortTargetAwayScore())), d.getConf());

        Team a = team(d, 0, 0);
        // B is at home in the unplayed meeting and cannot add to its 2 away goals, while A can
        // still score any number away, so A's best rank is 1 and its worst 2.
        assertEquals("1-2", r.getMaxRank(a) + "-" + r.getMinRank(a));
    }
}
