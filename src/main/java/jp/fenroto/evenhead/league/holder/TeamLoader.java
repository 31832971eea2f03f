/*
 * Reads one team's name, color, note and list of win-point adjustments from a buffer, and which
 * fields are present depends on the save version. GroupLoader creates each team through load.
 * loadPenalty may later add adjustments read from the older penalty layout to the same list.
 */
package jp.fenroto.evenhead.league.holder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.excep.FileErrException;

public class TeamLoader {
	private final GroupLoader m_group;
	private final int m_id;
	private String m_name;
	private RgbColor m_color;
	private final ArrayList<IncDecWinPt> m_id_win_pt = new ArrayList<IncDecWinPt>();
	private String m_note = "";

	private TeamLoader(GroupLoader a_group, int a_id) {
		m_group = a_group;
		m_id = a_id;
	}

	static TeamLoader load(ByteBuffer a_buf, GroupLoader a_group, IdFactory a_id_factory, int a_save_ver) throws FileErrException {
		TeamLoader ret = new TeamLoader(a_group, a_id_factory.getTeamId());

		if (a_save_ver >= 200) {
			ret.m_name = FileUtil.getString(a_buf, 2);
		} else {
			ret.m_name = FileUtil.getString(a_buf, 1);
		}

		// Saves older than 120 store no color, so the team stays black.
		ret.m_color = new RgbColor(0, 0, 0);
		if (a_save_ver >= 120) ret.m_color = RgbColor.loadColorref(a_buf);
		if (a_save_ver >= 210) ret.m_note = FileUtil.getString(a_buf, 2);

		// Saves older than 200 have no per-stage list here; their adjustments come only from
		// loadPenalty.
		if (a_save_ver >= 200) {
			int n = a_buf.getShort();

			for (int i = 0; i < n; i++) {
				IncDecWinPt d = new IncDecWinPt();
				d.stage = a_buf.getShort();

				if (a_save_ver >= 210) {
					// sign flag: 0 = positive, 1 = negative
					int flg = a_buf.get();
					// The magnitude is read as a 16-bit value and the flag sets its sign, so flag
					// 1 with 5 gives -5; any other flag raises FileErrException.
					int pt = (int)a_buf.getShort();
					if (flg == 0) {
					} else if (flg == 1) {
						pt *= -1;
					} else {
						throw new FileErrException();
					}
					d.win_pt = pt;
					d.note = FileUtil.getString(a_buf, 2);
				} else {
					// Before 210 the stored value is a deduction, so a stored 3 becomes win_pt -3.
					d.win_pt = -a_buf.getShort();
				}

				ret.m_id_win_pt.add(d);
			}
		}

		return ret;
	}

	/**
	 * Versions below 110 read nothing. Only a stored value above zero is kept, as a negative
	 * win_pt. For example, with 3 stages and stored values 0, 2, 0, 1, the method adds -2 for
	 * stage 2 and inserts -1 for stage 0 at the front.
	 */
	void loadPenalty(ByteBuffer a_buf, int a_stage_number, int a_save_ver) {
		if (a_save_ver >= 110) {
			// With one stage or fewer, only the stage-0 value follows in the buffer.
			if (a_stage_number > 1) {
				for (int i = 0; i < a_stage_number; i++) {
					IncDecWinPt d = new IncDecWinPt();
					d.win_pt = -a_buf.getShort();
					if (d.win_pt < 0) {
						d.stage = i + 1;
						m_id_win_pt.add(d);
					}
				}
			}

			IncDecWinPt d = new IncDecWinPt();
			d.win_pt = -a_buf.getShort();
			if (d.win_pt < 0) {
				d.stage = 0;
				m_id_win_pt.add(0, d);
			}
		}
	}

	public GroupLoader getGroup() {return m_group;}
	public int getId() {return m_id;}
	public String getName() {return m_name;}
	public RgbColor getColor() {return m_color;}
	public String getNote() {return m_note;}
	public ArrayList<IncDecWinPt> getIncDecWinPt() {return m_id_win_pt;}
}
