package jp.fenroto.evenhead.league.data;

/**
 * タイムゾーン区分<br>
 * 
 */
public enum TzKind
{
	/**
	 * 日本時間<br>
	 */
	TZ_JAPAN,
	
	/**
	 * 現地時間<br>
	 */
	TZ_LOCAL
}
