/*
 * Builds a message asking for a newer program version, written as ver/100 and two digits of
 * ver%100, so 210 becomes 2.10.
 */
package jp.fenroto.evenhead.league.excep;

import java.util.Locale;

public class VerErrException extends ControlException
{
	public VerErrException(int ver)
	{
		super(getMessage(ver));
	}
	private static String getMessage(int ver)
	{
		return "はこのプログラムでは読めません。\nプログラムバージョン"
			+ String.format(Locale.JAPAN, "%d.%02d", ver/100, ver%100)
			+ "以降を御使用ください。";
		
	}
}
