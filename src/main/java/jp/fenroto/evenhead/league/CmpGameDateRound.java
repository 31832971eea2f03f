/*
 * Orders games by date in the chosen time zone, then by round, then by time, so one day's games
 * group by round before time decides.
 */
package jp.fenroto.evenhead.league;

import java.util.Comparator;

import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.TzKind;

public class CmpGameDateRound implements Comparator<Game>
{
	private final TzKind m_tz;

	public CmpGameDateRound(TzKind tz)
	{
		m_tz = tz;
	}

	@Override
	public int compare(Game a, Game b)
	{
		int ret = a.getDate(m_tz).compareTo(b.getDate(m_tz));
		if(ret!=0)
			return ret;
		ret = a.getRound().compareTo(b.getRound());
		if(ret!=0)
			return ret;
		return a.getTime(m_tz).compareTo(b.getTime(m_tz));
	}
}
