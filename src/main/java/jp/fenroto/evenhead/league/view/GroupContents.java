/*
 * Holds an editable snapshot of a group. The first constructor is for a newly created group, which
 * has no index in the data. The second copies an existing group's index, name and teams, with each
 * team wrapped as TeamContents. getGroup returns null for a new group and otherwise looks the
 * group up again by its saved index.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

/**
 * 組内容
 */
class GroupContents implements Serializable {
    private final boolean m_has_create;
    private int m_group;
    private String m_name;
    private ArrayList<TeamContents> m_team = new ArrayList<TeamContents>();

    /**
     * m_group stays 0 here and is never read, because getGroup checks m_has_create first.
     */
    GroupContents(final String name, final ArrayList<TeamContents> team) {
        m_has_create = true;
        m_name = name;
        // The list is stored as given, so later changes to it by the caller are visible here.
        m_team = team;
    }

    GroupContents(final LeagueData data, final Group group) {
        m_has_create = false;
        m_group = data.getGroupNo(group);
        m_name = group.getName();
        for (Team team : group.getTeam()) {
            m_team.add(new TeamContents(data, team));
        }
    }

    public void setName(final String name) { m_name = name; }
    public void setTeam(final ArrayList<TeamContents> team) { m_team = team; }

    public Group getGroup(final LeagueData data) {
        if (m_has_create) {
            return null;
        }
        else {
            // The saved index is valid only while the data's group list keeps the order it had
            // when the snapshot was taken.
            return data.getGroup().get(m_group);
        }
    }
    public String getName() { return m_name; }
    public ArrayList<TeamContents> getTeam() { return m_team; }
}
