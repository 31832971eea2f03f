/*
 * Base for this package's load errors; its constructor is visible only inside the package.
 */
package jp.fenroto.evenhead.league.excep;

public class ControlException extends Exception
{
	ControlException( String str )
	{
		super( str );
	}
}
