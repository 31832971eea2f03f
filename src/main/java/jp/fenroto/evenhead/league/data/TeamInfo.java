package jp.fenroto.evenhead.league.data;

import jp.fenroto.evenhead.common.RgbColor;

/**
 * Holds an editable copy of a team's name, color and note next to the Team it came from; the
 * no-argument form has no team and null fields.
 */
public class TeamInfo implements Cloneable
{
	private Team  m_team;
	private String m_name;
	private RgbColor  m_color;
	private String m_note;
	
	public TeamInfo()
	{
		m_team = null;
	}
	
	public TeamInfo(Team team)
	{
		m_team  = team;
		m_name  = team.getName();
		m_color = team.getColor();
		m_note  = team.getNote();
	}
	
	@Override
	public TeamInfo clone()
	{
		try
		{
			// super.clone already copies these fields, and the clone shares the same Team and
			// RgbColor objects. InternalError cannot be reached because the class implements
			// Cloneable.
			TeamInfo obj = (TeamInfo)super.clone();
			obj.m_team  = m_team;
			obj.m_name  = m_name;
			obj.m_color = m_color;
			obj.m_note  = m_note;
			
			return obj;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}
	
	public void setName( String name )
	{
		m_name = name;
	}
	
	public void setColor( RgbColor color )
	{
		m_color = color;
	}
	
	public void setNote(String note)
	{
		m_note = note;
	}
	
	public Team getTeam()
	{
		return m_team;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public RgbColor getColor()
	{
		return m_color;
	}
	
	public String getNote()
	{
		return m_note;
	}
	
}
