/*
 * Reads a league's scoring and ranking settings from a byte buffer in a fixed order whose layout
 * depends on the file version ver, where 210 means 2.10. The static load reads a flag byte, then
 * the point values, then a base time zone offset, then the ranking rules and the home and away
 * labels; the getters only return what load stored. Any out-of-range value stops loading with
 * FileErrException.
 */
package jp.fenroto.evenhead.league.holder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.excep.FileErrException;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

public class ConfLoader
{
	private TimeZone m_norm_time_zone;				// ゲーム時間のタイムゾーン
	private final ArrayList<Sort> m_sort = new ArrayList<Sort>();	// 順位規定
	private boolean m_is_exist_ext = false;
	private boolean m_is_exist_lot = false;
	private boolean m_is_regame = false;
	private byte m_win_reg         = 0;
	private byte m_win_ext         = 0;
	private byte m_win_lot         = 0;
	private byte m_draw            = 0;
	private byte m_lose_reg        = 0;
	private byte m_lose_ext        = 0;
	private byte m_lose_lot        = 0;
	private String m_home_name     = "ホーム";
	private String m_away_name     = "アウェイ";
	
	public static ConfLoader load(ByteBuffer src, int ver) throws FileErrException
	{
		ConfLoader obj = new ConfLoader();
		byte ext_lot = src.get();
		// Flag bits: 0x01 means extra time exists, 0x02 means a lottery decides ties, and 0x04 is
		// the replay setting, which is read only from version 2.00.
		obj.m_is_exist_ext = ((ext_lot & (byte)01) != 0); 
		obj.m_is_exist_lot = ((ext_lot & (byte)02) != 0);
		if (ver >= 200)
			obj.m_is_regame    = ((ext_lot & (byte)04) != 0);
		
		obj.m_win_reg      = src.get();
		if (obj.m_is_exist_ext)
			obj.m_win_ext = src.get();
		// Draw points are stored only when there is no lottery, matching GameLoader, which rejects
		// draws when a lottery exists. Absent values are skipped in the byte order.
		if (obj.m_is_exist_lot)
			obj.m_win_lot = src.get();
		else
			obj.m_draw    = src.get();
		obj.m_lose_reg     = src.get();
		if (obj.m_is_exist_ext)
			obj.m_lose_ext = src.get();
		if (obj.m_is_exist_lot)
			obj.m_lose_lot = src.get();
		
		// 基準タイムゾーン取得
		obj.m_norm_time_zone = TimeZone.getTimeZone("Asia/Tokyo");
		if (ver >= 210)
		{
			byte offset_hour = src.get();
			if (offset_hour < -12 || offset_hour > 12)
				throw new FileErrException();
			byte offset_min = src.get();
			// The allowed range is -12:00 to +12:00. At ±12 the minutes must be 0; otherwise they
			// must be 0 to 59.
			if (offset_hour == 12 || offset_hour == -12)
			{
				if (offset_min != 0)
					throw new FileErrException();
			}
			else
			{
				if (offset_min < 0 || offset_min > 59)
					throw new FileErrException();
			}
			
			// Minutes take the hour's sign: hour -5 and minute 30 give (-300 - 30) * 60000 =
			// -19800000 ms, which is -5:30.
			int offset = (offset_hour < 0) ? (offset_hour * 60 - offset_min) * 60 * 1000 : (offset_hour * 60 + offset_min) * 60 * 1000;
			obj.m_norm_time_zone.setRawOffset(offset);
		}			

		if (ver >= 200)
		{
			// From 2.00 a short count comes before the 0-based rule kinds; before 2.10 only kinds
			// 0 to 12 are accepted.
			short sort_num = src.getShort();
			for (int s = 0; s < sort_num; ++s)
			{
				byte sort_kind = src.get();
				if (sort_kind < 0)
					throw new FileErrException();
				if (ver < 210)
				{
					if (sort_kind >= 13)	// Ver.2.10 未満は順位規定は13種だけ
						throw new FileErrException();
				}
				else
				{
					if (sort_kind >= SortFactory.getSortNum())
						throw new FileErrException();
				}
				obj.m_sort.add(SortFactory.create(sort_kind));
			}
			obj.m_home_name = FileUtil.getString(src, 2);
			obj.m_away_name = FileUtil.getString(src, 2);
		}
		else
		{
			// Older files hold a fixed number of slots, 3 before 1.20 and 10 after. Each slot is
			// 1-based with 0 meaning unused, which is why create is called with sort_kind - 1.
			int sort_num;
			if (ver >= 120)
				sort_num = 10;
			else
				sort_num = 3;
			for (int s= 0; s < sort_num; ++s)
			{
				int sort_kind = (int)src.get();

				if (sort_kind > SortFactory.getSortNum())
					throw new FileErrException();

				// Slots of zero or below are skipped. The allowed maximum grows with the version:
				// 5 before 1.10, 6 before 1.20, then 13.
				if (sort_kind > 0)
				{
					if (ver < 110)
					{
						if (sort_kind > 5)
							throw new FileErrException();
					}
					else if (ver < 120)
					{
						if (sort_kind > 6)
							throw new FileErrException();
					}
					else if (sort_kind > 13)
					{
						throw new FileErrException();
					}
					obj.m_sort.add(SortFactory.create(sort_kind-1));
				}
			}
			// Files before 2.00 carry no labels, so the defaults are used.
			obj.m_home_name = "ホーム";
			obj.m_away_name = "アウェイ";
		}
		return obj;
	}
	
	boolean isExistExt()
	{
		return m_is_exist_ext;
	}
	
	boolean isExistLot()
	{
		return m_is_exist_lot;
	}
	
	byte getWinReg()
	{
		return m_win_reg;
	}
	
	byte getWinExt()
	{
		return m_win_ext;
	}
	
	byte getWinLot()
	{
		return m_win_lot;
	}
	
	byte getDraw()
	{
		return m_draw;
	}
	
	byte getLoseReg()
	{
		return m_lose_reg;
	}
	
	byte getLoseExt()
	{
		return m_lose_ext;
	}
	
	byte getLoseLot()
	{
		return m_lose_lot;
	}
	
	boolean isRegame()
	{
		return m_is_regame;
	}

	public ArrayList<Sort> getSort()
	{
		return m_sort;
	}
	
	public TimeZone getNormTimeZone()
	{
		return m_norm_time_zone;
	}
	
	String getHomeName()
	{
		return m_home_name;
	}
	
	String getAwayName()
	{
		return m_away_name;
	}
}
