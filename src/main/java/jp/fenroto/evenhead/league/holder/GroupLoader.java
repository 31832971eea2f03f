/*
 * Reads one group and its teams from a save-data buffer, taking group ids from a shared IdFactory
 * and handing itself to each TeamLoader it creates. The first load reads a name and a team count
 * whose widths depend on the save version. The second builds one group with a fixed name for a
 * caller-given team count. load_penalty runs after the teams are loaded and reads values for them
 * in list order.
 */
package jp.fenroto.evenhead.league.holder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.league.excep.FileErrException;

public class GroupLoader {
	private int m_id;
	private String m_name;
	private final ArrayList<TeamLoader> m_team = new ArrayList<TeamLoader>();

	public static GroupLoader load(ByteBuffer a_buf, IdFactory a_id_factory, int a_save_ver) throws FileErrException {
		GroupLoader ret = new GroupLoader();
		ret.m_id = a_id_factory.getGroupId();

		int n;
		// Versions 200 and above pass 2 to FileUtil.getString and store the count as a 16-bit
		// short; older saves pass 1 and store a single byte.
		if (a_save_ver >= 200) {
			ret.m_name = FileUtil.getString(a_buf, 2);
			n = a_buf.getShort();
		} else {
			ret.m_name = FileUtil.getString(a_buf, 1);
			n = a_buf.get();
		}

		for (int i = 0; i < n; i++) {
			ret.m_team.add(TeamLoader.load(a_buf, ret, a_id_factory, a_save_ver));
		}

		return ret;
	}

	public static GroupLoader load(ByteBuffer a_buf, int a_team_num, IdFactory a_id_factory, int a_save_ver) throws FileErrException {
		GroupLoader ret = new GroupLoader();
		ret.m_id = a_id_factory.getGroupId();
		ret.m_name = "総合";

		for (int i = 0; i < a_team_num; i++) {
			ret.m_team.add(TeamLoader.load(a_buf, ret, a_id_factory, a_save_ver));
		}

		return ret;
	}

	/**
	 * The buffer must hold each team's penalty block in the same order the teams were loaded,
	 * because every team reads its own values in turn.
	 */
	public void load_penalty(ByteBuffer a_buf, int a_stage_number, int a_save_ver) {
		for (TeamLoader i: m_team) {
			i.loadPenalty(a_buf, a_stage_number, a_save_ver);
		}
	}

	int getId() {return m_id;}
	String getName() {return m_name;}
	TeamLoader getTeam(int a_index) {return m_team.get(a_index);}
	public int getTeamNum() {return m_team.size();}
	public ArrayList<TeamLoader> getTeam() {return m_team;}
}
