package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;

/**
 * グループ情報の管理用クラス。<br>
 */
public class GroupInfo {
    /** グループ。 */
    private final Group m_group;
    /** グループ名。 */
    private String m_name;
    /** 所属チーム。 */
    private ArrayList<TeamInfo> m_team;

    /**
     * グループを生成する。<br>
     */
    public GroupInfo() {
        // There is no backing group, and the name stays null until setName is called.
        m_team = new ArrayList<TeamInfo>();
        m_group = null;
    }

    /**
     * グループを生成する。<br>
     *
     * @param group グループ。
     */
    public GroupInfo(Group group) {
        m_team = new ArrayList<TeamInfo>();
        m_group = group;
        // The name and team wrappers are taken once here, so later changes to the group do not
        // show.
        m_name = m_group.getName();
        for (Team team : group.getTeam()) {
            m_team.add(new TeamInfo(team));
        }
    }

    /**
     * グループ情報を設定する。<br>
     *
     * @param name グループ名。
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * チーム情報を設定する。<br>
     *
     * @param teams チーム情報リスト。
     */
    public void setTeam(ArrayList<TeamInfo> teams) { m_team = teams; }

    /**
     * データ保持先を取得する。<br>
     *
     * @return データ保持先。
     */
    public Group getGroup() {
        return m_group;
    }

    /**
     * グループ名を取得する。<br>
     *
     * @return グループ名。
     */
    public String getName() {
        return m_name;
    }

    /**
     * 所属チームを取得する。<br>
     *
     * @return 所属チーム。
     */
    public ArrayList<TeamInfo> getTeam() { return m_team; }
}
