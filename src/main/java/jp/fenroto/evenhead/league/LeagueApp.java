/*
 * Builds one DataMgr over a Holder on the application context in onCreate and shares it through
 * getData.
 */
package jp.fenroto.evenhead.league;

import android.app.Application;

import jp.fenroto.evenhead.league.data.DataMgr;
import jp.fenroto.evenhead.league.holder.Holder;

public class LeagueApp extends Application
{
	private DataMgr m_data;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_data = new DataMgr(new Holder(getApplicationContext()));
	}

	public DataMgr getData()
	{
		return m_data;
	}
}
