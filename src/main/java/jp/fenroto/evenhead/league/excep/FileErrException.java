/*
 * Thrown by the loaders when file content fails a range or consistency check.
 */
package jp.fenroto.evenhead.league.excep;

public class FileErrException extends ControlException
{
	public FileErrException()
	{
		super("は異常です。");
	}
}
