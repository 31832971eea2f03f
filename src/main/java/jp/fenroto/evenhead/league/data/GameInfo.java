/*
 * Editable snapshot of a match, used while games are being created or changed: it holds Team
 * objects rather than ids and tracks whether the game is new or modified. It is built empty for a
 * new id, from an existing Game (sharing that game's schedule objects without copying), or as a
 * schedule template with id 0 and no teams. Japan date and time are computed here by minute
 * arithmetic instead of Calendar zone switching: local minutes plus 540 minus the zone's raw
 * offset in minutes, wrapped once into one day. setRound, setTeam and setNote set the modified
 * flag, while setDateTime and setResult leave it unchanged and setState sets both flags directly.
 */
package jp.fenroto.evenhead.league.data;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 試合のデータを管理するクラスです。
 */
public class GameInfo
{
    private final int m_id;
    private Round m_round;
    private TimeZone m_time_zone;
    private GameDate m_local_date;
    private GameDate m_japan_date;
    private GameTime m_local_time;
    private GameTime m_japan_time;
    private Team m_home_team;
    private Team m_away_team;
    private String m_note;

    private Result m_result;
    private int m_home_score;
    private int m_away_score; 

    /**
     * New and modified flags; the empty and template constructors start as new, the Game-based one
     * as neither.
     */
    private boolean m_is_new;
    private boolean m_is_modify;

    /**
     * コンストラクタ(空)
     * @param game_id ID
     */
    public GameInfo(final int game_id)
    {
        // Round, time zone, dates, times and note stay null here until their setters run.
        m_id = game_id;
        m_home_team = null;
        m_away_team = null;
        m_result = Result.RESULT_INV;
        m_home_score = 0;
        m_away_score = 0;

        m_is_new = true;
        m_is_modify = false;
    }

    /**
     * コンストラクタ(リーグデータ)
     * @param data リーグデータ
     * @param game リーグデータの試合
     */
    public GameInfo(final LeagueData data, final Game game)
    {
        m_id = game.getId();
        // These objects are the Game's own instances, not copies, so changing them in place
        // changes the Game as well.
        m_round = game.getRound();
        m_time_zone = game.getTimeZone();
        m_japan_date = game.getDate(TzKind.TZ_JAPAN);
        m_local_date = game.getDate(TzKind.TZ_LOCAL);
        m_japan_time = game.getTime(TzKind.TZ_JAPAN);
        m_local_time = game.getTime(TzKind.TZ_LOCAL);
        m_home_team = data.getTeam(game.getHomeTeam());
        m_away_team = data.getTeam(game.getAwayTeam());
        m_note = game.getNote();

        m_result = game.getResult();
        m_home_score = game.getHomeScore();
        m_away_score = game.getAwayScore();

        m_is_new = false;
        m_is_modify = false;
    }

    /**
     * コンストラクタ(日程コピー)
     * @param round 戦
     * @param time_zone 時差
     * @param date 日
     * @param time 時間
     */
    public GameInfo(final Round round, final TimeZone time_zone, final GameDate date, final GameTime time)
    {
        m_id = 0;

        m_round = round;
        m_time_zone = time_zone;

        m_local_date = date.clone();
        m_local_time = time.clone();

        Calendar game_date;
        if (date.hasDate())
        {
            game_date = (Calendar) date.getDate().clone();
        }
        else
        {
            // With no date, today's date is only a scratch value for the day shift and is dropped
            // below.
            game_date = Calendar.getInstance();
        }
        // 試合時間決定（日本時間 = 試合時間 - 試合時間のタイムゾーン + 540)
        if (time.hasTime())
        {
            final Calendar cal = (Calendar) time.getTime().clone();
            // Example: 19:00 at UTC-5 (-300 minutes) gives 1140 + 540 + 300 = 1980, which wraps to
            // 540 = 09:00 on the next day; 01:00 at UTC+14 gives -240, which wraps to 1200 = 20:00
            // on the previous day. One wrap covers raw offsets from -15 to +33 hours.
            int game_minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + (540 - time_zone.getRawOffset() / (60 * 1000));

            if (game_minute < 0)
            {
                game_minute += (60 * 24);
                game_date.add(Calendar.DAY_OF_MONTH, -1);
            }
            else if (game_minute >= (60 * 24))
            {
                game_minute -= (60 * 24);
                game_date.add(Calendar.DAY_OF_MONTH, 1);
            }

            // cal is a copy of the local time Calendar, so only hour and minute change and its
            // other fields stay as they were.
            cal.set(Calendar.HOUR_OF_DAY, (game_minute / 60));
            cal.set(Calendar.MINUTE, (game_minute % 60));

            if (date.hasDate())
            {
                // The shifted date is used only when a local date exists; otherwise the Japan date
                // stays undetermined.
                m_japan_date = new GameDate(game_date);
            }
            else
            {
                m_japan_date = new GameDate();
            }
            m_japan_time = new GameTime(cal);
        }
        else
        {
            // Without a time there is nothing to shift, so the Japan values are copies of the
            // local ones.
            m_japan_date = date.clone();
            m_japan_time = time.clone();
        }

        m_home_team = null;
        m_away_team = null;
        m_note = "";

        m_result = Result.RESULT_INV;
        m_home_score = 0;
        m_away_score = 0;

        m_is_new = true;
        m_is_modify = false;
    }

    /**
     * 戦をセットします。
     * @param round 戦
     */
    public void setRound(final Round round)
    {
        m_round = round;

        m_is_modify = true;
    }

    /**
     * 日時をセットします。
     * @param time_zone 時差
     * @param date 日
     * @param time 時間
     */
    public void setDateTime(final TimeZone time_zone, final GameDate date, final GameTime time)
    {
        m_time_zone = time_zone;
        // Date and time are cloned, while the time zone is stored as given.
        m_local_date = date.clone();
        m_local_time = time.clone();

        if (time.hasTime())
        {
            Calendar game_date;
            if (date.hasDate())
            {
                game_date = (Calendar) date.getDate().clone();
            }
            else
            {
                game_date = Calendar.getInstance();
            }

            // 試合時間決定（日本時間 = 試合時間 - 試合時間のタイムゾーン + 540)
            final int time_zone_minute = time_zone.getRawOffset() / (60 * 1000);
            // Same formula as the template constructor: for example 08:00 at UTC+10 (600 minutes)
            // gives 480 + 540 - 600 = 420, which is 07:00 on the same day.
            final int tmp_minute = time.getTime().get(Calendar.HOUR_OF_DAY) * 60 + time.getTime().get(Calendar.MINUTE) + (540 - time_zone_minute);
            int game_minute;

            if (tmp_minute < 0)
            {
                game_minute = tmp_minute + (60 * 24);
                game_date.add(Calendar.DAY_OF_MONTH, -1);
            }
            else if (tmp_minute >= (60 * 24))
            {
                game_minute = tmp_minute - (60 * 24);
                game_date.add(Calendar.DAY_OF_MONTH, 1);
            }
            else
            {
                game_minute = tmp_minute;
            }

            // A fresh Calendar keeps the current values for every field except the hour and minute
            // set here.
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, (game_minute / 60));
            cal.set(Calendar.MINUTE, (game_minute % 60));

            m_japan_time = new GameTime(cal);
            if (date.hasDate())
            {
                m_japan_date = new GameDate(game_date);
            }
            else
            {
                m_japan_date = new GameDate();
            }
        }
        else
        {
            m_japan_date = date.clone();
            m_japan_time = time.clone();
        }
    }

    /**
     * 対戦チームをセットします。
     * @param home_team ホーム
     * @param away_team アウェー
     */
    public void setTeam(final Team home_team, final Team away_team)
    {
        m_home_team = home_team;
        m_away_team = away_team;

        m_is_modify = true;
    }

    /**
     * 試合備考をセットします。
     * @param note 試合備考
     */
    public void setNote(final String note)
    {
        m_note = note;

        m_is_modify = true;
    }

    /**
     * 結果をセットします。
     * @param result 勝敗
     * @param home_score ホームチームのスコア
     * @param away_score アウェーチームのスコア
     */
    public void setResult(final Result result, final int home_score, final int away_score)
    {
        // Stores the result only; the modified flag is not touched.
        m_result = result;
        m_home_score = home_score;
        m_away_score = away_score;
    }

    /**
     * 試合の状態を設定します。
     * @param is_new 新規試合
     * @param is_modify 変更試合
     */
    public void setState(final boolean is_new, final boolean is_modify)
    {
        m_is_new = is_new;
        m_is_modify = is_modify;
    }

    /**
     * 新規試合かどうかを取得します。
     * @return 新規試合の場合、trueが返されます
     */
    public boolean isNew()
    {
        return m_is_new;
    }

    /**
     * 変更試合かどうかを取得します。
     * @return 変更試合の場合、trueが返されます
     */
    public boolean isModify()
    {
        return m_is_modify;
    }

    public int getId()
    {
        return m_id;
    }

    public Round getRound()
    {
        return m_round;
    }

    public TimeZone getTimeZone()
    {
        return m_time_zone;
    }

    public GameDate getDate(final TzKind tz)
    {
        // Any value other than TZ_JAPAN, including null, returns the local date.
        if (tz == TzKind.TZ_JAPAN)
        {
            return m_japan_date;
        }
        else
        {
            return m_local_date;
        }
    }

    public GameTime getTime(final TzKind tz)
    {
        // Any value other than TZ_JAPAN, including null, returns the local time.
        if (tz == TzKind.TZ_JAPAN)
        {
            return m_japan_time;
        }
        else
        {
            return m_local_time;
        }
    }

    public GameDate getLocalDate()
    {
        return m_local_date;
    }

    public GameDate getJapanDate()
    {
        return m_japan_date;
    }

    public GameTime getLocalTime()
    {
        return m_local_time;
    }

    public GameTime getJapanTime()
    {
        return m_japan_time;
    }

    public Team getHomeTeam()
    {
        return m_home_team;
    }

    public Team getAwayTeam()
    {
        return m_away_team;
    }

    public String getNote()
    {
        return m_note;
    }

    public Result getResult()
    {
        return m_result;
    }

    public int getHomeScore()
    {
        return m_home_score;
    }

    public int getAwayScore()
    {
        return m_away_score;
    }
}
