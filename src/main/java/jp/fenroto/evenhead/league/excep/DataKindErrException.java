/*
 * The message is a Japanese sentence tail beginning with は; its subject is not included.
 */
package jp.fenroto.evenhead.league.excep;

public class DataKindErrException extends ControlException
{
	public DataKindErrException()
	{
		super("はリーグ戦順位表のファイルではありません。");
	}
}
