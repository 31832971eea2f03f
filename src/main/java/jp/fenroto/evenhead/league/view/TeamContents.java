/*
 * Holds one team's editable name, color and note, either copied from an existing Team or made for
 * a team that does not exist yet. An existing team is recorded by its group and team positions
 * rather than by a reference, and getTeam resolves those positions against the LeagueData passed
 * in.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Color;

import java.io.Serializable;

import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

class TeamContents implements Serializable, Cloneable {
    /**
     * True for contents that came from no Team; getTeam then returns null.
     */
    private final boolean m_has_create;
    private int m_group;
    private int m_team;
    private int m_color;

    private String m_name;
    private String m_note;

    TeamContents() {
        m_has_create = true;
    }
    TeamContents( LeagueData league_data, Team team ) {
        m_has_create = false;

        // Keeps positions instead of the Team itself, so the lookup in getTeam depends on group
        // and team order in the data staying the same.
        Group group = league_data.getGroup( team.getGroup() );
        m_group = league_data.getGroupNo( group );
        m_team = group.getTeamNo( team );

        m_name = team.getName();

        RgbColor color = team.getColor();
        // Packs the team's RGB into one opaque Android color int.
        m_color = Color.rgb( color.getRed(), color.getGreen(), color.getBlue() );

        m_note = team.getNote();
    }
    TeamContents( String name, int color, String note ) {
        m_has_create = true;

        m_name = name;
        m_color = color;
        m_note = note;
    }

    public TeamContents clone() {
        try {
            // A field-by-field copy; the String fields are immutable, so edits made through the
            // setters on the copy do not reach the original.
            return (TeamContents)super.clone();
        } catch ( CloneNotSupportedException e ) {
            throw new InternalError( e.getMessage() );
        }
    }

    public void setName( String name ) {
        m_name = name;
    }

    public void setColor( int color ) {
        m_color = color;
    }

    void setNote( String note ) {
        m_note = note;
    }

    public Team getTeam( LeagueData data ) {
        if ( m_has_create ) {
            return null;
        }

        Group group = (Group)data.getGroup().get( m_group );
        return group.getTeam( m_team );
    }

    public String getName() {
        return m_name;
    }

    public int getColor() {
        return m_color;
    }

    public String getNote() {
        return m_note;
    }
}
