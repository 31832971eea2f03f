/*
 * Models one league match and writes it to the league file. The schedule part (round, time zone,
 * local date and time, team ids, note) is set through setRound, setDateTime and setTeam, and
 * setDateTime also derives the Japan-time (GMT+9) date and time from the local values. Results are
 * held in two layers: a confirmed result with its scores, and a provisional result that the Tmp
 * queries use only while the confirmed result is RESULT_INV. The 4-argument setResult and
 * setSchedule update this object and then pass the change on to the Holder, and getTransfer asks
 * the Holder for a new id for an unscheduled copy of the same fixture. save and clone dereference
 * the round, date and time fields, so setRound and setDateTime must have been called first.
 */
package jp.fenroto.evenhead.league.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.holder.Holder;

/**
 * 試合のデータを管理するクラスです。
 */
public class Game implements Cloneable
{
    /**
     * Receives result and schedule changes from this game and hands out ids for transferred games;
     * several Game objects may share it.
     */
    private final Holder m_holder;
    private final int m_id;
    private Round m_round;
    private TimeZone m_time_zone;
    /**
     * The local fields are what the caller supplied; the Japan fields are derived from them in
     * setDateTime and are only refreshed there or in setSchedule.
     */
    private GameDate m_local_date;
    private GameDate m_japan_date;
    private GameTime m_local_time;
    private GameTime m_japan_time;
    private int m_home_team;
    private int m_away_team;
    private String m_note;

    /**
     * RESULT_INV means no result is recorded; the score queries return 0 and the point query falls
     * to its default of 0 for it.
     */
    private Result m_result = Result.RESULT_INV;
    private int m_home_score;
    private int m_away_score;
    /**
     * Provisional outcome and scores, read by the Tmp queries only while m_result is still
     * RESULT_INV.
     */
    private Result m_tmp_result = Result.RESULT_INV;
    private int m_tmp_home_score;
    private int m_tmp_away_score;

    /**
     * コンストラクタ
     * @param holder このクラスを呼び出すホルダークラスです。
     * @param id 試合ID
     */
    public Game(final Holder holder, final int id)
    {
        m_holder = holder;
        m_id = id;
    }

    /**
     * このクラスのクローンを生成します。
     * @return このクラスの新しいクローンです。
     */
    @Override
    public Game clone()
    {
        try
        {
            // super.clone copies every field shallowly, so the five schedule objects are replaced
            // with their own clones below while m_time_zone and m_note stay shared with the
            // original.
            final Game other = (Game) super.clone();

            other.m_round = m_round.clone();
            other.m_local_date = m_local_date.clone();
            other.m_japan_date = m_japan_date.clone();
            other.m_local_time = m_local_time.clone();
            other.m_japan_time = m_japan_time.clone();

            return other;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new InternalError(ex.getMessage());
        }
    }

    /**
     * 同じかどうかを判定します。
     * @param o 比較対象
     * @return 同じ時、trueが返されます。
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == null)
        {
            return false;
        }

        // Exact class comparison keeps subclasses from ever matching; after that only the id
        // decides, so two games with the same id but different schedules are equal.
        if (o.getClass() != Game.class)
        {
            return false;
        }

        return ((Game) o).m_id == m_id;
    }
    
    /**
     * リーグデータをファイルに保存します。
     * @param out ファイル出力クラス
     * @param data リーグデータ
     * @throws java.io.IOException 出力に失敗
     */
    void save(final DataOutputStream out, final LeagueData data) throws IOException
    {
        // 状態・オプションの保存
        final int round_flag;
        // State byte bits: 0x01 round set, 0x02 local date set, 0x04 local time set. For example,
        // a game with a round and a time but no date writes 0x05, and the reader must then expect
        // the round and time fields but no date.
        int state = round_flag = (m_round.hasRound())? 0x01: 0x00;
        final int local_date_flag = (m_local_date.hasDate())? 0x02: 0x00;
        state += local_date_flag;
        final int local_time_flag = (m_local_time.hasTime())? 0x04: 0x00;
        state += local_time_flag;
        out.write(state);

        // 戦、時差、日、時の保存
        if (round_flag != 0x00)
        {
            out.writeShort(m_round.getRound());
        }

        final int absolute_offset;
        final int time_zone = m_time_zone.getRawOffset();
        int time_zone_hour;
        if (time_zone < 0)
        {
            absolute_offset = -time_zone;
        }
        else
        {
            absolute_offset = time_zone;
        }
        // 時は符号付き、分は絶対値で保存
        time_zone_hour = (time_zone / (60 * 60 * 1000));
        final int time_zone_minute = (absolute_offset / (60 * 1000)) % 60;
        // DataOutputStream.write keeps only the low 8 bits, so a negative hour such as -3 is
        // stored as the byte 0xFD and must be read back as a signed byte.
        out.write(time_zone_hour);
        out.write(time_zone_minute);

        if (local_date_flag != 0x00)
        {
            final Calendar local_date = m_local_date.getDate();
            out.writeShort(local_date.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added to store January as 1.
            out.write(local_date.get(Calendar.MONTH) + 1);
            out.write(local_date.get(Calendar.DAY_OF_MONTH));
        }
        if (local_time_flag != 0x00)
        {
            final Calendar local_time = m_local_time.getTime();
            out.write(local_time.get(Calendar.HOUR_OF_DAY));
            out.write(local_time.get(Calendar.MINUTE));
        }

        // ホームとアウェーの保存
        final Team home_team = data.getTeam(m_home_team);
        final Group home_group = data.getGroup(home_team.getGroup());
        out.writeShort(data.getGroupNo(home_group));
        out.writeShort(home_group.getTeamNo(home_team));
        final Team away_team = data.getTeam(m_away_team);
        final Group away_group = data.getGroup(away_team.getGroup());
        out.writeShort(data.getGroupNo(away_group));
        out.writeShort(away_group.getTeamNo(away_team));

        // 結果の保存
        out.write(m_home_score);
        out.write(m_away_score);

        // 状態の保存
        switch (m_result)
        {
        case RESULT_INV:
            out.write(0x00);
            break;
        case RESULT_REG:
            out.write(0x01);
            break;
        case RESULT_EXT:
            out.write(0x02);
            break;
        case RESULT_DRAW:
            out.write(0x03);
            break;
        case RESULT_HOME:
            out.write(0x04);
            break;
        case RESULT_AWAY:
            out.write(0x05);
            break;
        case RESULT_STOP:
            out.write(0x06);
            break;
        }

        // 備考の保存
        FileUtil.writeString(out, m_note, 2);
    }

    /**
     * 戦をセットします。
     * @param round 戦
     */
    public void setRound(final Round round)
    {
        m_round = round.clone();
    }

    /**
     * 日時をセットします。
     * @param time_zone 時差
     * @param date 日
     * @param time 時間
     */
    public void setDateTime(final TimeZone time_zone, final GameDate date, final GameTime time)
    {
        // The local values are stored as given, without copying, so later changes the caller makes
        // to these objects show through here.
        m_time_zone = time_zone;
        m_local_date = date;
        m_local_time = time;

        if (time.hasTime())
        {
            if (date.hasDate())
            {
                // Both date and time are known: the local wall-clock moment is built in the game's
                // zone and then viewed in GMT+9, so the Japan date can roll over. Example: 20:00
                // on the 10th at UTC+1 becomes 04:00 on the 11th.
                final Calendar cal = Calendar.getInstance(time_zone);
                cal.set(date.getDate().get(Calendar.YEAR), date.getDate().get(Calendar.MONTH), date.getDate().get(Calendar.DAY_OF_MONTH), time.getTime().get(Calendar.HOUR_OF_DAY), time.getTime().get(Calendar.MINUTE));
                // タイムゾーン変更の前後でフィールドを再計算させる
                cal.getTimeInMillis();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+9:00"));
                cal.get(Calendar.HOUR_OF_DAY);
                
                m_japan_date = new GameDate(cal);
                m_japan_time = new GameTime(cal);
            }
            else
            {
                // The date is unknown, so the Japan date is copied as undetermined and the time is
                // converted using today's date in the local zone. Example: 19:00 at UTC-5 becomes
                // 09:00; the day shift is lost.
                m_japan_date = m_local_date.clone();
                final Calendar cal = Calendar.getInstance(time_zone);
                cal.set(Calendar.HOUR_OF_DAY, time.getTime().get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, time.getTime().get(Calendar.MINUTE));
                // タイムゾーン変更の前後でフィールドを再計算させる
                cal.getTimeInMillis();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+9:00"));
                cal.get(Calendar.HOUR_OF_DAY);
                m_japan_time = new GameTime(cal);
            }
        }
        else
        {
            // No time: nothing to convert, so the Japan date and time are plain copies of the
            // local ones.
            m_japan_date = m_local_date.clone();
            m_japan_time = m_local_time.clone();
        }
    }

    /**
     * 対戦チームをセットします。
     * @param home_team ホーム
     * @param away_team アウェー
     */
    public void setTeam(final int home_team, final int away_team)
    {
        m_home_team = home_team;
        m_away_team = away_team;
    }

    /**
     * 勝敗をセットします。
     * @param result 勝敗
     */
    public void setResult(final Result result)
    {
        m_result = result;
    }

    /**
     * スコアをセットします。
     * @param home ホームチームのスコア
     * @param away アウェーチームのスコア
     */
    public void setScore(final int home, final int away)
    {
        m_home_score = home;
        m_away_score = away;
    }

    /**
     * 試合情報の設定し、ホルダーにも登録します。
     * @param result 勝敗
     * @param home_score ホームチームのスコア
     * @param away_score アウェーチームのスコア
     * @param memo 備考
     */
    public void setResult(final Result result, final int home_score, final int away_score, final String memo)
    {
        m_result = result;
        m_home_score = home_score;
        m_away_score = away_score;
        m_note = memo;

        // The holder is told after the fields are updated; the single-argument setResult and
        // setScore only change this object.
        m_holder.setResult(m_id, result, home_score, away_score, memo);
    }

    /**
     * 試合備考をセットします。
     * @param note 試合備考
     */
    public void setNote(final String note)
    {
        m_note = note;
    }

    /**
     * 連動する試合日程の変更を行います。
     * @param game 変更する試合日程
     */
    public void setSchedule(final Game game)
    {
        // Copies the full schedule and the note from game into independent objects, leaving this
        // game's results untouched, then passes the source game itself to the holder.
        m_round = game.m_round.clone();
        m_time_zone = (TimeZone) game.m_time_zone.clone();
        m_local_date = game.m_local_date.clone();
        m_local_time = game.m_local_time.clone();
        m_japan_date = game.m_japan_date.clone();
        m_japan_time = game.m_japan_time.clone();
        m_home_team = game.m_home_team;
        m_away_team = game.m_away_team;
        m_note = game.m_note;

        m_holder.setSchedule(game);
    }

    /**
     * 仮スコアをクリアします。
     */
    public void clearTmpResult()
    {
        // Only the result is reset; the stale provisional scores are ignored afterwards because
        // every Tmp query returns false or 0 when m_tmp_result is RESULT_INV.
        m_tmp_result = Result.RESULT_INV;
    }

    /**
     * 仮スコアをセットします。
     * @param home_score ホームチームのスコア
     * @param away_score アウェーチームのスコア
     * @param tmp_result 仮の勝敗
     */
    public void setTmpResult(final int home_score, final int away_score, final Result tmp_result)
    {
        m_tmp_home_score = home_score;
        m_tmp_away_score = away_score;
        m_tmp_result = tmp_result;
    }

    /**
     * 同じ対戦カードの日程未定の試合をホルダーに登録して返します。
     * @return 移行先の試合
     */
    Game getTransfer()
    {
        // The holder allocates the id first; the new game keeps the teams and a copy of the time
        // zone but has an undetermined round, date and time, no result and an empty note. Because
        // the time is empty, setDateTime just copies the empty date and time into the Japan
        // fields.
        final int transfer_id = m_holder.insertGame(m_time_zone, m_home_team, m_away_team);
        final Game transfer = new Game(m_holder, transfer_id);
        transfer.setTeam(m_home_team, m_away_team);
        transfer.setRound(new Round());
        transfer.setDateTime((TimeZone) m_time_zone.clone(), new GameDate(), new GameTime());
        transfer.setResult(Result.RESULT_INV);
        transfer.setNote("");

        return transfer;
    }

    /**
     * 試合IDを取得します。
     * @return 試合ID
     */
    public int getId()
    {
        return m_id;
    }

    /**
     * 戦を取得します。
     * @return この試合の戦です。
     */
    public Round getRound()
    {
        return m_round;
    }

    /**
     * 時差をタイムゾーンで取得します。
     * @return 時差
     */
    public TimeZone getTimeZone()
    {
        return m_time_zone;
    }

    /**
     * 時差を文字列で取得します。
     * @return UTCからの時差
     */
    public String getTimeZoneString()
    {
        final String str;

        // Uses the raw offset, so daylight saving is ignored. Example: -12600000 ms gives
        // "UTC-3:30" and 32400000 ms gives "UTC+9:00"; the sign is printed separately so the
        // minutes never come out negative.
        final int time_zone = m_time_zone.getRawOffset();
        if (time_zone < 0)
        {
            final int absolute_offset  = -time_zone;
            str = String.format(
                    Locale.JAPAN,
                    "UTC-%d:%02d",
                    absolute_offset / (60 * 60 * 1000),
                    (absolute_offset / (60 * 1000)) % 60);
        }
        else
        {
            str = String.format(
                    Locale.JAPAN,
                    "UTC+%d:%02d",
                    time_zone / (60 * 60 * 1000),
                    (time_zone / (60 * 1000)) % 60);
        }

        return str;
    }

    /**
     * 日付を取得します。
     * @param tz ローカルか日本か
     * @return 日付
     */
    public GameDate getDate(final TzKind tz)
    {
        if (tz == TzKind.TZ_LOCAL)
        {
            return m_local_date;
        }
        else
        {
            return m_japan_date;
        }
    }

    /**
     * 時刻を取得します。
     * @param tz ローカルか日本か
     * @return 時刻
     */
    public GameTime getTime(final TzKind tz)
    {
        if (tz == TzKind.TZ_LOCAL)
        {
            return m_local_time;
        }
        else
        {
            return m_japan_time;
        }
    }

    /**
     * ホームチームのIDを取得します。
     * @return ホーム
     */
    public int getHomeTeam()
    {
        return m_home_team;
    }

    /**
     * アウェーチームのIDを取得します。
     * @return アウェー
     */
    public int getAwayTeam()
    {
        return m_away_team;
    }

    /**
     * 試合結果を取得します。
     * @return 試合結果
     */
    public Result getResult()
    {
        return m_result;
    }

    /**
     * 仮スコアの試合結果を取得します。
     * @return 仮の試合結果
     */
    public Result getTmpResult()
    {
        return m_tmp_result;
    }

    /**
     * 指定したチームが勝利したかを判定します。
     * @param team 判定したいチーム
     * @return 勝利したなら、trueが返されます
     */
    boolean isWinner(final Team team)
    {
        switch (m_result)
        {
        case RESULT_REG:
        case RESULT_EXT:
            // Regular and extra-time results are decided by score; any team whose id is not the
            // home id is treated as the away side. Equal scores make neither side the winner.
            if (((m_home_team == team.getId()) && (m_home_score > m_away_score)) || ((m_home_team != team.getId()) && (m_home_score < m_away_score)))
            {
                return true;
            }
            break;
        case RESULT_HOME:
            // HOME and AWAY name the winner directly, without looking at scores; getWinPt scores
            // them with the lot points.
            if (m_home_team == team.getId())
            {
                return true;
            }
            break;
        case RESULT_AWAY:
            if (m_away_team == team.getId())
            {
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * 指定したチームが仮のスコアで勝利したかを判定します。
     * @param team 判定したいチーム
     * @return 仮のスコアで勝利したなら、trueが返されます
     */
    boolean isTmpWinner(final Team team)
    {
        // A confirmed result always takes precedence; the provisional result is consulted only
        // while none is recorded.
        if (m_result != Result.RESULT_INV)
        {
            return isWinner(team);
        }

        switch (m_tmp_result)
        {
        case RESULT_REG:
        case RESULT_EXT:
            if (((m_home_team == team.getId()) && (m_tmp_home_score > m_tmp_away_score)) || ((m_home_team != team.getId()) && (m_tmp_home_score < m_tmp_away_score)))
            {
                return true;
            }
            break;
        case RESULT_HOME:
            if (m_home_team == team.getId())
            {
                return true;
            }
            break;
        case RESULT_AWAY:
            if (m_away_team == team.getId())
            {
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * 指定したチームが敗北したかを判定します。
     * @param team 判定したいチーム
     * @return 敗北したなら、trueが返されます
     */
    boolean isLoser(final Team team)
    {
        switch (m_result)
        {
        case RESULT_REG:
        case RESULT_EXT:
            // Mirror of isWinner: the side with fewer goals loses, and under HOME or AWAY the
            // named side's opponent loses. DRAW, STOP and INV give false.
            if (((m_home_team == team.getId()) && (m_home_score < m_away_score)) || ((m_home_team != team.getId()) && (m_home_score > m_away_score)))
            {
                return true;
            }
            break;
        case RESULT_HOME:
            if (m_away_team == team.getId())
            {
                return true;
            }
            break;
        case RESULT_AWAY:
            if (m_home_team == team.getId())
            {
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * 指定したチームが仮のスコアで敗北したかを判定します。
     * @param team 判定したいチーム
     * @return 敗北したなら、trueが返されます
     */
    boolean isTmpLoser(final Team team)
    {
        if (m_result != Result.RESULT_INV)
        {
            return isLoser(team);
        }

        switch (m_tmp_result)
        {
        case RESULT_REG:
        case RESULT_EXT:
            if (((m_home_team == team.getId()) && (m_tmp_home_score < m_tmp_away_score)) || ((m_home_team != team.getId()) && (m_tmp_home_score > m_tmp_away_score)))
            {
                return true;
            }
            break;
        case RESULT_HOME:
            if (m_away_team == team.getId())
            {
                return true;
            }
            break;
        case RESULT_AWAY:
            if (m_home_team == team.getId())
            {
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * 結果から指定したチームの勝ち点を取得します。
     * @param team 判定したいチーム
     * @param conf 勝ち点
     * @return 指定したチームの勝ち点
     */
    int getWinPt(final Team team, final Conf conf)
    {
        int win_pt;
        switch (m_result)
        {
        case RESULT_REG:
            // Under REG or EXT a team that is not the winner gets the losing points, including
            // when the scores are level.
            win_pt = isWinner(team)? conf.getWinReg(): conf.getLoseReg();
            break;
        case RESULT_EXT:
            win_pt = isWinner(team)? conf.getWinExt(): conf.getLoseExt();
            break;
        case RESULT_DRAW:
            // Both teams receive the same draw points.
            win_pt = conf.getDraw();
            break;
        case RESULT_HOME:
        case RESULT_AWAY:
            win_pt = isWinner(team)? conf.getWinLot(): conf.getLoseLot();
            break;
        default:
            // RESULT_INV and RESULT_STOP earn no points.
            win_pt = 0;
            break;
        }
        
        return win_pt;
    }

    /**
     * 仮のスコアから指定したチームの仮の勝ち点を取得します。
     * @param team 判定したいチーム
     * @param conf 勝ち点
     * @return 指定したチームの仮の勝ち点
     */
    int getTmpWinPt(final Team team, final Conf conf)
    {
        // Falls back to the confirmed points when a result exists; otherwise the same table is
        // applied to the provisional result.
        if (m_result != Result.RESULT_INV)
        {
            return getWinPt(team, conf);
        }
        
        int win_pt;
        switch (m_tmp_result)
        {
        case RESULT_REG:
            win_pt = isTmpWinner(team)? conf.getWinReg(): conf.getLoseReg();
            break;
        case RESULT_EXT:
            win_pt = isTmpWinner(team)? conf.getWinExt(): conf.getLoseExt();
            break;
        case RESULT_DRAW:
            win_pt = conf.getDraw();
            break;
        case RESULT_HOME:
        case RESULT_AWAY:
            win_pt = isTmpWinner(team)? conf.getWinLot(): conf.getLoseLot();
            break;
        default:
            win_pt = 0;
            break;
        }

        return win_pt;
    }

    /**
     * ホームチームのスコアを取得します。
     * @return ホームチームのスコア
     */
    public int getHomeScore()
    {
        return m_home_score;
    }

    /**
     * アウェーチームのスコアを取得します。
     * @return アウェーチームのスコア
     */
    public int getAwayScore()
    {
        return m_away_score;
    }

    /**
     * 指定したチームのスコアを取得します。
     * @param team チーム
     * @return 指定したチームのスコア
     */
    int getScore(Team team)
    {
        // Unplayed or stopped games add nothing to a team's goal totals; every other result,
        // including DRAW, HOME and AWAY, counts the recorded scores.
        if ((m_result == Result.RESULT_INV) || (m_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_home_score;
        }
        else
        {
            return m_away_score;
        }
    }

    /**
     * 指定したチームの仮のスコアを取得します。
     * @param team チーム
     * @return 指定したチームの仮のスコア
     */
    int getTmpScore(Team team)
    {
        if (m_result != Result.RESULT_INV)
        {
            return getScore(team);
        }

        // Same rule as getScore, applied to the provisional result when no confirmed result
        // exists.
        if ((m_tmp_result == Result.RESULT_INV) || (m_tmp_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_tmp_home_score;
        }
        else
        {
            return m_tmp_away_score;
        }
    }

    /**
     * 指定したチームの失点を取得します。
     * @param team チーム
     * @return 指定したチームの失点
     */
    int getLostScore(Team team)
    {
        // Goals conceded are the opponent's score; a team that is not the home team is taken to be
        // the away team.
        if ((m_result == Result.RESULT_INV) || (m_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_away_score;
        }
        else
        {
            return m_home_score;
        }
    }

    /**
     * 指定したチームの仮の失点を取得します。
     * @param team チーム
     * @return 指定したチームの失点
     */
    int getTmpLostScore(Team team)
    {
        if (m_result != Result.RESULT_INV)
        {
            return getLostScore(team);
        }

        if ((m_tmp_result == Result.RESULT_INV) || (m_tmp_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_tmp_away_score;
        }
        else
        {
            return m_tmp_home_score;
        }
    }

    /**
     * 指定したチームの得点を、アウェーでの得点を2倍にして取得します。
     * @param team チーム
     * @return 指定したチームの得点（アウェーでは2倍）
     */
    int getDoubleScore(Team team)
    {
        // Goals scored away count double. Example: home 1, away 2 gives the home team 1 and the
        // away team 4; getDoubleLostScore gives the home team 4 and the away team 1.
        if ((m_result == Result.RESULT_INV) || (m_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_home_score;
        }
        else
        {
            return 2 * m_away_score;
        }
    }

    /**
     * 指定したチームの仮の得点を、アウェーでの得点を2倍にして取得します。
     * @param team チーム
     * @return 指定したチームの仮得点（アウェーでは2倍）
     */
    int getTmpDoubleScore(Team team)
    {
        if (m_result != Result.RESULT_INV)
        {
            return getDoubleScore(team);
        }

        if ((m_tmp_result == Result.RESULT_INV) || (m_tmp_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return m_tmp_home_score;
        }
        else
        {
            return 2 * m_tmp_away_score;
        }
    }

    /**
     * 指定したチームの失点を、アウェーチームの得点を2倍にして取得します。
     * @param team チーム
     * @return 指定したチームの失点（アウェーチームの得点は2倍）
     */
    int getDoubleLostScore(Team team)
    {
        if ((m_result == Result.RESULT_INV) || (m_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        // The home team concedes the away side's goals doubled, matching the away side's value in
        // getDoubleScore.
        if (m_home_team == team.getId())
        {
            return 2 * m_away_score;
        }
        else
        {
            return m_home_score;
        }
    }

    /**
     * 指定したチームの仮の失点を、アウェーチームの得点を2倍にして取得します。
     * @param team チーム
     * @return 指定したチームの仮失点（アウェーチームの得点は2倍）
     */
    int getTmpDoubleLostScore(Team team)
    {
        if (m_result != Result.RESULT_INV)
        {
            return getDoubleLostScore(team);
        }

        // Provisional counterpart of getDoubleLostScore, used only while no confirmed result
        // exists.
        if ((m_tmp_result == Result.RESULT_INV) || (m_tmp_result == Result.RESULT_STOP))
        {
            return 0;
        }
        
        if (m_home_team == team.getId())
        {
            return 2 * m_tmp_away_score;
        }
        else
        {
            return m_tmp_home_score;
        }
    }

    /**
     * 試合備考を取得します。
     * @return 試合備考
     */
    public String getNote()
    {
        return m_note;
    }
}
