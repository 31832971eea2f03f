/*
 * Reads one match card from a byte buffer in one of three layouts and keeps the raw values for
 * later use. The first load reads a bit mask of present fields, then an optional round, date and
 * time, a time zone offset from 2.10, and the teams as group and team indexes. The other two read
 * 1-based team numbers from a single team group: one takes a given date and byte-sized numbers,
 * the other has no date and uses short-sized numbers. All three end with two unsigned scores, a
 * result code checked against the ConfLoader settings by getResult, and a note.
 */
package jp.fenroto.evenhead.league.holder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.excep.FileErrException;

public class GameLoader
{
	/**
	 * False only for a card with no teams, which the second and third load produce when the home
	 * number is 0.
	 */
	private boolean m_is_valid   = true;		// 対戦カード有効無効状態 true:有効 false:無効（設定なし）
	private Round    m_round     = new Round();	// 対戦ラウンド
	private GameDate m_date      = new GameDate();		// 対戦日
	private GameTime m_time      = new GameTime();		// 時間時刻
	private TimeZone m_time_zone;				// 時間時刻のタイムゾーン
	private TeamLoader m_home_team   = null;			// ホームチーム
	private TeamLoader m_away_team   = null;			// アウェイチーム
	private Result   m_result    = Result.RESULT_INV;	// 試合結果
	private int     m_home_score = 0;			// ホームチーム得点
	private int     m_away_score = 0;			// アウェイチーム得点	
	private String   m_note      = "";			//  対戦カードメモ
	
	/**
	 * 対戦カード読み込み<br>
	 * 
	 * @param src	ファイル
	 * @param group	対戦カードグループ
	 * @param conf	設定
	 * @param ver	ファイルバージョン
	 * @return		対戦カード
	 */
	public static GameLoader load(ByteBuffer src, ArrayList<GroupLoader> group, ConfLoader conf, int ver) throws FileErrException
	{
		GameLoader obj = new GameLoader();
		obj.m_is_valid = true;
	
		// 有効個所取得
		byte valid = src.get();
		
		// ラウンド取得
		obj.m_round = new Round();
		// Mask bits: 0x01 is the round, 0x02 the date and 0x04 the time. An absent field keeps its
		// empty default, and its bytes are not in the file.
		if ((valid & (byte)0x01) != 0)
			obj.m_round = new Round(src.getShort());
		
		// タイムゾーン取得
		obj.m_time_zone = TimeZone.getTimeZone("Asia/Tokyo");
		if (ver >= 210)
		{
			byte offset_hour = src.get();
			if (offset_hour < -12 || offset_hour > 12)
				throw new FileErrException();
			byte offset_min = src.get();
			// Uses the same offset check and calculation as ConfLoader: ±12 requires 0 minutes,
			// and hour -9 with minute 30 gives -570 minutes, which is -34200000 ms.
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
					
			int offset = (offset_hour < 0) ? (offset_hour * 60 - offset_min) * 60 * 1000 : (offset_hour * 60 + offset_min) * 60 * 1000;
			obj.m_time_zone.setRawOffset(offset);
		}
		
		// 日付取得
		obj.m_date = new GameDate();
		if ((valid & (byte)0x02) != 0)
		{
			short year  = src.getShort();
			int month = src.get();
			int day   = src.get();
			// The file month is 1-based while Calendar's is 0-based. The lenient calendar rolls
			// invalid days over, so month 2, day 30 lands in month 3, and the field comparison
			// then rejects the date.
			GregorianCalendar date = new GregorianCalendar(year, month - 1, day);
			if (date.get(Calendar.YEAR) != (int)year || date.get(Calendar.MONTH) != month - 1 || date.get(Calendar.DATE) != day)
				throw new FileErrException();
			obj.m_date = new GameDate(date);
		}
		
		// 時刻取得
		obj.m_time = new GameTime();
		if ((valid &(byte)0x04) != 0)
		{
			int hour = src.get();
			int min  = src.get();
			// Only hour and minute are set; the other fields keep the moment of loading.
			Calendar time = new GregorianCalendar();
			time.set(Calendar.HOUR_OF_DAY, hour);
			time.set(Calendar.MINUTE, min);
			obj.m_time = new GameTime(time);
		}
				
		// ホームチーム取得
		int home_group_no = src.getShort();
		// Indexes are 0-based and are checked against group.size() and that group's team count
		// before use.
		if (home_group_no < 0 || home_group_no >= group.size())
			throw new FileErrException();

		int home_team_no = src.getShort();				
		if (home_team_no < 0 || home_team_no >= group.get(home_group_no).getTeamNum())
			throw new FileErrException();
		
		obj.m_home_team = group.get(home_group_no).getTeam(home_team_no);
		
		// アウェイチーム取得
		int away_group_no = src.getShort();
		if (away_group_no < 0 || away_group_no >= group.size())
			throw new FileErrException();

		int away_team_no = src.getShort();
		if (away_team_no < 0 || away_team_no >= group.get(away_group_no).getTeamNum())
			throw new FileErrException();
		
		obj.m_away_team = group.get(away_group_no).getTeam(away_team_no);
		
		// 試合点数取得
		obj.m_home_score = src.get() & 0xff;
		obj.m_away_score = src.get() & 0xff;
		
		// 試合結果取得
		byte result_kind = src.get();
		obj.m_result = getResult(result_kind, conf);
		
		obj.m_note = FileUtil.getString(src, 2);

		return obj;
	}
	
	/**
	 * 対戦カード読み込み（日付付き）<br>
	 * 
	 * @param src	ファイル
	 * @param team	参加チーム
	 * @param date	日付
	 * @param round	ラウンド
	 * @param conf	設定
	 * @param ver	ファイルバージョン
	 * @return		対戦カード
	 */
	public static GameLoader load(ByteBuffer src, GroupLoader team, Calendar date, int round, ConfLoader conf, int ver) throws FileErrException
	{
		GameLoader obj = new GameLoader();
		// The card starts invalid and becomes valid only when a home team number is present.
		obj.m_is_valid = false;					// 有効無効状態
		obj.m_round    = new Round( round );	// 対戦ラウンド
		obj.m_date = new GameDate(date);		// 対戦日
		obj.m_time = new GameTime();			// 時間時刻
		obj.m_time_zone = TimeZone.getTimeZone("Asia/Tokyo");	// 時間時刻のタイムゾーン
		
		// ホームチーム
		int home_no = src.get() & 0xff;
		if (home_no != 0)
		{
			obj.m_is_valid = true;
			if (home_no > team.getTeamNum())
				throw new FileErrException();
			obj.m_home_team = team.getTeam(home_no-1);
		}
			
		// アウェイチーム
		int away_no = src.get() & 0xff;
		// Both numbers must be zero together or nonzero together; a card with only a home or only
		// an away team is rejected.
		if (away_no != 0)
		{
			if (home_no == 0 || away_no > team.getTeamNum())
				throw new FileErrException();
			obj.m_away_team = team.getTeam(away_no-1);
		}
		else if (home_no > 0)
		{
			throw new FileErrException();
		}

		// 試合点数
		obj.m_home_score = src.get() & 0xff;
		obj.m_away_score = src.get() & 0xff;

		// 試合結果取得
		byte result_kind = src.get();
		obj.m_result = getResult(result_kind , conf);

		// This layout's note is read with argument 1 to FileUtil.getString, where the other
		// layouts use 2.
		obj.m_note = FileUtil.getString(src, 1);	

		return obj;
	}

	/**
	 * 対戦カード読み込み（日付なし）<br>
	 * 
	 * @param src	ファイル
	 * @param team	参加チーム
	 * @param round	ラウンド
	 * @param conf	設定
	 * @param ver	ファイルバージョン
	 * @return 対戦カード
	 */
	public static GameLoader load(ByteBuffer src, GroupLoader team, int round, ConfLoader conf, int ver) throws FileErrException
	{
		GameLoader obj = new GameLoader();
		obj.m_is_valid = false;					// 有効無効状態
		obj.m_round    = new Round( round );	// 対戦ラウンド
		obj.m_date = new GameDate();						// 対戦日
		obj.m_time = new GameTime();						// 時間時刻
		obj.m_time_zone = TimeZone.getTimeZone("Asia/Tokyo");	// 時間時刻のタイムゾーン
		
		// ホームチーム
		int home_no = src.getShort() & 0xffff;
		if (home_no != 0)
		{
			if (home_no > team.getTeamNum())
				throw new FileErrException();
			obj.m_is_valid = true;
			obj.m_home_team = team.getTeam(home_no-1);
		}		

		// アウェイチーム
		int away_no = src.getShort() & 0xffff;
		if (away_no != 0)
		{
			if (home_no == 0 || away_no > team.getTeamNum())
				throw new FileErrException();
			obj.m_away_team = team.getTeam(away_no-1);
		}
		else if (home_no > 0)
		{
			throw new FileErrException();
		}

		// 試合点数
		obj.m_home_score = src.get() & 0xff;
		obj.m_away_score = src.get() & 0xff;

		// 試合結果取得
		byte result_kind = src.get();
		obj.m_result = getResult(result_kind, conf);

		obj.m_note = FileUtil.getString(src, 2);	

		return obj;
	}

	/**
	 * 試合結果取得<br>
	 * 
	 * @param result_kind	試合結果コード
	 * @param conf	設定
	 * @return 試合結果
	 * @throws FileErrException
	 */
	private static Result getResult(int result_kind, ConfLoader conf)
		throws FileErrException
	{
		// Code 0 leaves RESULT_INV for an unplayed game. Codes are checked against the settings:
		// extra-time wins need extra time, draws need no lottery, and lottery wins need a lottery.
		// Any code above 6 or below 0 throws.
		Result result = Result.RESULT_INV;
		switch ( result_kind )
		{
		case 0x00:	// 未実施
			break;
		case 0x01:	// 勝敗（規定）
			result = Result.RESULT_REG;
			break;
		case 0x02:	// 勝敗（延長）
			if (!conf.isExistExt())
				throw new FileErrException();
			result = Result.RESULT_EXT;
			break;
		case 0x03:	// 引分
			if (conf.isExistLot())
				throw new FileErrException();
			result = Result.RESULT_DRAW;
			break;
		case 0x04:	// 勝敗（抽選）ホーム勝
			if (!conf.isExistLot())
				throw new FileErrException();
			result = Result.RESULT_HOME;
			break;
		case 0x05: 	// 勝敗（抽選）アウェイ勝
			if (!conf.isExistLot())
				throw new FileErrException();
			result = Result.RESULT_AWAY;
			break;
		case 0x06:	// 中止
			result = Result.RESULT_STOP;
			break;
		default:	
			throw new FileErrException();
		}
		return result;
	}

	public boolean isValid()
	{
		return m_is_valid;
	}
	
	TimeZone getTimeZone()
	{
		return m_time_zone;
	}
	
	GameDate getDate()
	{
		return m_date;
	}
	
	GameTime getTime()
	{
		return m_time;
	}
	
	Round getRound()
	{
		return m_round;
	}
	
	TeamLoader getHomeTeam()
	{
		return m_home_team;
	}
	
	TeamLoader getAwayTeam()
	{
		return m_away_team;
	}
	
	Result getResult()
	{
		return m_result;
	}
	
	int getHomeScore()
	{
		return m_home_score;
	}
	
	int getAwayScore()
	{
		return m_away_score;
	}
	
	String getNote()
	{
		return m_note;
	}	
}
