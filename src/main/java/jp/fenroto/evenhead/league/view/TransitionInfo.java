/*
 * Holds a group's per-team chart display entries, each pairing a team with a line colour. A team
 * whose own colour is all zero gets a generated colour from the running counter m_color. update
 * rebuilds the list in the group's current team order: it reuses entries matched by team id, adds
 * entries for new teams and drops entries for teams that are gone.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Team;

/**
 * グループの遷移表状態
 */
class TransitionInfo implements Serializable {

	/**
	 * Count of generated colours, never reset by update, so new teams continue the sequence.
	 */
	private int m_color;
	private ArrayList<TransitionTeamInfo> m_info_list = new ArrayList<>();

	TransitionInfo(Group group) {
		m_color = 0;
		int team_num = group.getTeamNum();
		for (int i = 0; i < team_num; i++) {
			Team team = group.getTeam(i);
			RgbColor color = team.getColor();
			int rgb;
			// An all-zero team colour is treated as unset.
			if (color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0) {
				rgb = getColor(m_color);
				m_color++;
			} else {
				rgb = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
			}
			m_info_list.add(new TransitionTeamInfo(team, rgb));
		}
	}

	/**
	 * 遷移表情報をグループの現在の状態で更新
	 *
	 * @param group {@link Group}
	 */
	void update(Group group) {
		ArrayList<TransitionTeamInfo> info_list = new ArrayList<>();
		int team_num = group.getTeamNum();
		for (int i = 0; i < team_num; i++) {
			Team team = group.getTeam(i);
			// ArrayList.indexOf calls the key's equals on each element, so existing entries are
			// matched by team id.
			int old_pos = m_info_list.indexOf(new ChkTransitionTeamInfo(team));
			if (old_pos < 0) {
				RgbColor color = team.getColor();
				int rgb;
				if (color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0) {
					rgb = getColor(m_color);
					m_color++;
				} else {
					rgb = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
				}
				info_list.add(new TransitionTeamInfo(team, rgb));
			} else {
				TransitionTeamInfo info = m_info_list.get(old_pos);
				// Unless isChangeColor reports a change, a non-zero team colour replaces the
				// stored one.
				if (!info.isChangeColor()) {
					RgbColor color = team.getColor();
					if (color.getRed() != 0 || color.getGreen() != 0 || color.getBlue() != 0) {
						info.updateColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
					}
				}
				info_list.add(info);
			}
		}
		m_info_list = info_list;
	}

	/**
	 * 色コードを生成
	 *
	 * @param index	通番
	 * @return		色コード
	 */
	private int getColor(int index) {
		// Cycles through 49 colours: seven hue patterns at seven brightness levels; e.g. index 9
		// gives level 1 (255-64=191) and pattern 2, which is rgb(191,0,191).
		index %= 49;
		int rgb = 255-((index/7+1)*32);
		switch(index%7) {
		case 0:
			return Color.rgb(0, 0, rgb);
		case 1:
			return Color.rgb(rgb, 0, 0);
		case 2:
			return Color.rgb(rgb, 0, rgb);
		case 3:
			return Color.rgb(0, rgb, 0);
		case 4:
			return Color.rgb(0, rgb, rgb);
		case 5:
			return Color.rgb(rgb, rgb, 0);
		case 6:
			return Color.rgb(rgb, rgb, rgb);
		default:
			break;
		}
		return Color.BLACK;
	}

	int getTeamNum() {
		return m_info_list.size();
	}

	/**
	 * Linear search by team id; returns null if no entry exists.
	 */
	TransitionTeamInfo getTeamInfo(Team team) {
		int team_id = team.getId();
		for (TransitionTeamInfo info : m_info_list) {
			if (info.getTeamId() == team_id) {
				return info;
			}
		}
		return null;
	}

	TransitionTeamInfo getTeamInfo(int index) {
		return m_info_list.get(index);
	}

	/**
	 * Lookup key for indexOf whose equals matches a TransitionTeamInfo with the same team id.
	 */
	private static class ChkTransitionTeamInfo {
		private final Team m_team;

		ChkTransitionTeamInfo(Team team) {
			m_team = team;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof TransitionTeamInfo)) {
				return false;
			}
			TransitionTeamInfo info = (TransitionTeamInfo)obj;
			return (info.getTeamId() == m_team.getId());
		}

	}
}
