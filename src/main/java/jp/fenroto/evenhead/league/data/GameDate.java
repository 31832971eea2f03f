/*
 * Holds a match day that may still be undetermined: a flag plus a Calendar that exists only while
 * the flag is set. Equality, ordering and the hash use only year, month and day of month (the hash
 * uses day of year), so time-of-day and zone fields of the Calendar are ignored. An undated value
 * sorts after every dated one, and two undated values compare equal. The constructor stores a copy
 * of the Calendar, but getDate returns the stored Calendar itself.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 試合の開催日を管理するクラスです。
 */
public class GameDate implements Cloneable, Serializable
{
    private boolean m_has_date; // 日付が存在するか?
    private Calendar m_date;    // 日付

    /**
     * コンストラクタ（開催日未定）
     */
    public GameDate()
    {
        m_has_date = false;
    }
    
    /**
     * コンストラクタ（開催日決定）
     * @param date 開催日
     */
    public GameDate(final Calendar date)
    {
        m_has_date = true;
        // A copy is kept so later changes to the caller's Calendar do not move the match day.
        m_date = (Calendar) date.clone();
    }
    
    /**
     * このクラスのクローンを生成します。
     * @return このクラスの新しいクローンです。
     */
    @Override
    public GameDate clone()
    {
        try
        {
            final GameDate other = (GameDate) super.clone();
            
            other.m_has_date = m_has_date;
            if (m_has_date)
            {
                other.m_date = (Calendar) m_date.clone();
            }

            return other;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new InternalError(ex.getMessage());
        }
    }

    /**
     * ハッシュ値を取得します。
     * @return ハッシュ値
     */
    @Override
    public int hashCode()
    {
        if (!m_has_date)
        {
            return -1;
        }

        // Undated values hash to -1. Example: 2020-03-01 has MONTH 2 and DAY_OF_YEAR 61, giving
        // 2020*366 + 24 + 60 = 739404.
        return (m_date.get(Calendar.YEAR) * 366) + (m_date.get(Calendar.MONTH) * 12) + m_date.get(Calendar.DAY_OF_YEAR) - 1;
    }

    /**
     * 同じかどうかを判定します。
     * @param o 比較対象
     * @return 同じ時、trueが返されます。
     */
    public boolean equals(final GameDate o)
    {
        // Overloads equals for GameDate instead of overriding equals(Object), so calls through an
        // Object reference use the inherited identity comparison.
        if (m_has_date)
        {
            if (o.m_has_date)
            {
                if (m_date.get(Calendar.YEAR) != o.m_date.get(Calendar.YEAR))
                {
                    return false;
                }
                if (m_date.get(Calendar.MONTH) != o.m_date.get(Calendar.MONTH))
                {
                    return false;
                }
                return m_date.get(Calendar.DAY_OF_MONTH) == o.m_date.get(Calendar.DAY_OF_MONTH);
            }
            return false;
        }
        return !o.m_has_date;
    }

    /**
     * 大小関係を判定します。
     * @param o 比較対象
     * @return o < this なら正数, == 0, > this なら負数
     */
    public int compareTo(final GameDate o)
    {
        if (m_has_date)
        {
            if (o.m_has_date)
            {
                // Returns raw differences, not -1/0/1. Example: 2021 against 2019 returns 2; same
                // year and month, day 5 against day 9 returns -4.
                int diff = m_date.get(Calendar.YEAR) - o.m_date.get(Calendar.YEAR);
                if (diff != 0)
                {
                    return diff;
                }

                diff = m_date.get(Calendar.MONTH) - o.m_date.get(Calendar.MONTH);
                if (diff != 0)
                {
                    return diff;
                }

                return m_date.get(Calendar.DAY_OF_MONTH) - o.m_date.get(Calendar.DAY_OF_MONTH);
            }
            // A dated value sorts before an undated one, so undetermined games go to the end.
            return -1;
        }
        else
        {
            if (o.m_has_date)
            {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 指定日と同じかどうかを判定します。
     * @param date 比較対象
     * @return 一致するならtrue
     */
    public boolean equals(final Calendar date)
    {
        // An undated value never matches any Calendar.
        if (m_has_date)
        {
            if (m_date.get(Calendar.YEAR) != date.get(Calendar.YEAR))
            {
                return false;
            }
            if (m_date.get(Calendar.MONTH) != date.get(Calendar.MONTH))
            {
                return false;
            }

            return m_date.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
        }

        return false;
    }

    /**
     * 開催日が決まっているかどうかを判定します。
     * @return 開催日が決まっている場合、trueが返されます。
     */
    public boolean hasDate()
    {
        return m_has_date;
    }

    /**
     * 開催日を取得します。
     * @return 開催日
     */
    public Calendar getDate()
    {
        return m_date;
    }
    
    /**
     * 文字列に変換します。
     * @return 文字列
     */
    @Override
    public String toString()
    {
        if (!m_has_date)
        {
            return "開催日未定";
        }
        // The pattern gives the year/month/day plus the weekday in Japanese; format formats the
        // Calendar's instant in the formatter's default time zone, not the Calendar's own zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
        return format.format(m_date.getTime());
    }
}
