/*
 * Orders games by round first, then by date and time in the time zone fixed at construction,
 * giving a round-major listing.
 */
package jp.fenroto.evenhead.league;

import java.util.Comparator;

import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.TzKind;

public class CmpGameRound implements Comparator<Game>
{
	private final TzKind m_tz;

	public CmpGameRound(TzKind tz)
	{
		m_tz = tz;
	}

	@Override
	public int compare(Game a, Game b)
	{
		int ret = a.getRound().compareTo(b.getRound());
		if(ret!=0)
			return ret;
		ret = a.getDate(m_tz).compareTo(b.getDate(m_tz));
		if(ret!=0)
			return ret;
		return a.getTime(m_tz).compareTo(b.getTime(m_tz));
	}
}
