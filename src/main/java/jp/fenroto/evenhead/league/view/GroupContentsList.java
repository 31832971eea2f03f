/*
 * Turns edited group snapshots back into GroupInfo objects. For each group it starts from the
 * existing Group or, for a new one, an empty GroupInfo, then applies the edited name. It builds
 * each TeamInfo the same way, applying the name, color and note. Output order follows the snapshot
 * list.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.GroupInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TeamInfo;

/**
 * 班内容のリスト
 */
class GroupContentsList implements Serializable {
    private final ArrayList<GroupContents> m_group;

    GroupContentsList(final ArrayList<GroupContents> group) { m_group = group; }
    ArrayList<GroupContents> getGroupList() { return m_group; }

    ArrayList<GroupInfo> getGroupInfoList(final LeagueData data) {
        final ArrayList<GroupInfo> group_list = new ArrayList<GroupInfo>();

        for (GroupContents group_contents : m_group) {
            final Group group = group_contents.getGroup(data);
            GroupInfo group_info;
            // A null group means the group was created during editing, so an empty GroupInfo is
            // used.
            if (group == null) {
                group_info = new GroupInfo();
            }
            else {
                group_info = new GroupInfo(group);
            }
            group_info.setName(group_contents.getName());

            final ArrayList<TeamInfo> team_list = new ArrayList<TeamInfo>();
            for (TeamContents team_contents : group_contents.getTeam()) {
                final Team team = team_contents.getTeam(data);
                TeamInfo team_info;
                // A null team likewise means the team was created during editing.
                if (team == null) {
                    team_info = new TeamInfo();
                }
                else {
                    team_info = new TeamInfo(team);
                }
                team_info.setName(team_contents.getName());
                final int color = team_contents.getColor();
                // The packed color int is split into its red, green and blue channels, and alpha
                // is dropped. For example, 0xFF336699 becomes 0x33, 0x66 and 0x99.
                team_info.setColor(new RgbColor(Color.red(color), Color.green(color), Color.blue(color)));
                team_info.setNote(team_contents.getNote());
                team_list.add(team_info);
            }

            // The group's team list is replaced entirely by the rebuilt list.
            group_info.setTeam(team_list);
            group_list.add(group_info);
        }

        return group_list;
    }
}
