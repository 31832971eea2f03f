/*
 * Holds a serializable snapshot of one game. The constructor copies the round, time zone, local
 * date and time, team ids, result, scores, note and state flags out of a GameInfo. getGameInfo
 * rebuilds a new GameInfo from them and turns the team ids back into teams through the LeagueData
 * it is given. A missing round, date or time is stored as a false flag or null and rebuilt as an
 * empty Round, GameDate or GameTime.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;

/**
 * 試合内容
 */
class GameContents implements Serializable {
    private final int m_id;
    private final boolean m_has_round;
    private final int m_round;
    private final TimeZone m_time_zone;
    private final Calendar m_date, m_time;
    private final int m_home_team, m_away_team;
    private final Result m_result;
    private final int m_home_score, m_away_score;
    private final String m_note;
    private final boolean m_is_new, m_is_modify;

    GameContents(final GameInfo game) {
        m_id = game.getId();
        final Round round = game.getRound();
        m_has_round = round.hasRound();
        // When there is no round, 0 is only filler; m_has_round decides whether it is used.
        m_round = m_has_round ? round.getRound() : 0;
        m_time_zone = game.getTimeZone();
        final GameDate date = game.getLocalDate();
        if (date.hasDate()) {
            final Calendar tmp_date = date.getDate();
            // Calendar.getInstance starts at the current moment and only year, month and day are
            // overwritten, so the other fields of m_date carry no meaning.
            m_date = Calendar.getInstance();
            m_date.set(tmp_date.get(Calendar.YEAR), tmp_date.get(Calendar.MONTH), tmp_date.get(Calendar.DAY_OF_MONTH));
        }
        else {
            m_date = null;
        }
        final GameTime time = game.getLocalTime();
        if (time.hasTime()) {
            final Calendar tmp_time = time.getTime();
            // Only the hour and minute are copied; the date and seconds of m_time come from the
            // moment of creation and carry no meaning.
            m_time = Calendar.getInstance();
            m_time.set(Calendar.HOUR_OF_DAY, tmp_time.get(Calendar.HOUR_OF_DAY));
            m_time.set(Calendar.MINUTE, tmp_time.get(Calendar.MINUTE));
        }
        else {
            m_time = null;
        }
        // Teams are kept as ids, so getGameInfo must receive a LeagueData in which these ids
        // resolve to the intended teams.
        m_home_team = game.getHomeTeam().getId();
        m_away_team = game.getAwayTeam().getId();
        m_result = game.getResult();
        m_home_score = game.getHomeScore();
        m_away_score = game.getAwayScore();
        m_note = game.getNote();
        m_is_new = game.isNew();
        m_is_modify = game.isModify();
    }

    GameInfo getGameInfo(final LeagueData data) {
        final GameInfo game = new GameInfo(m_id);
        Round round = new Round();
        if (m_has_round) {
            round = new Round(m_round);
        }
        game.setRound(round);
        GameDate date = new GameDate();
        if (m_date != null) {
            date = new GameDate(m_date);
        }
        GameTime time = new GameTime();
        if (m_time != null) {
            time = new GameTime(m_time);
        }
        // Date and time are restored together with the saved time zone in a single call.
        game.setDateTime(m_time_zone, date, time);
        game.setTeam(data.getTeam(m_home_team), data.getTeam(m_away_team));
        game.setResult(m_result, m_home_score, m_away_score);
        game.setNote(m_note);
        game.setState(m_is_new, m_is_modify);
        return game;
    }
}
