/*
 * The message is a sentence tail beginning with は, with no subject.
 */
package jp.fenroto.evenhead.league.excep;

public class FileOpenErrException extends ControlException
{
	public FileOpenErrException()
	{
		super("は開けません。");
	}
}
