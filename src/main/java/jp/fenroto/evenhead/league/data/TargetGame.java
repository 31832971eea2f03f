/*
 * Collects the games not yet played within a range of stages and sorts them by how they involve
 * the own team and a set of target teams. The constructor fills the four lists once, and the
 * getters hand out the internal lists themselves.
 */
package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;

/**
 * リーグ戦の他ゲームクラス<br>
 * 
 */
public class TargetGame
{
	private final ArrayList<Game> m_other        = new ArrayList<Game>();
	private final ArrayList<Game> m_own_vs_other = new ArrayList<Game>();
	private final ArrayList<Game> m_own_vs_target= new ArrayList<Game>();
	private final ArrayList<Game> m_between      = new ArrayList<Game>();
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param group		対戦カードグループ
	 * @param stage		ステージ
	 * @param team		自チーム
	 * @param teams		対象チーム
	 */
	TargetGame(Group group, DispStage stage, Team team, ArrayList<Team> teams)
	{
		int vs_num;
		// Sets the stage range. With vs_num 3 and getStage 2 the loop covers stages 6, 7 and 8;
		// when all stages are shown it covers 0 up to max_vs_num - 1.
		int start_stage = 0;
		int max_vs_num = group.getMaxVsNum();
		if (!stage.isAll())
		{
			vs_num        = stage.getVsNum();
			start_stage   = stage.getStage() * vs_num;
		}
		else
		{
			vs_num = max_vs_num;
		}
		for (int s = 0; s < vs_num; ++s)
		{
			int gamenum = group.getGameNum(start_stage + s);
			for (int g = 0; g < gamenum; ++g)
			{
				Game game = group.getGame(start_stage + s, g);	
				// Only games whose result is RESULT_INV are classified; played and stopped games
				// are ignored.
				if (game.getResult() == Result.RESULT_INV)
				{
					boolean is_target_home = false;
					boolean is_target_away = false;
					for (Team confTeam : teams)
					{
						if (game.getHomeTeam() == confTeam.getId())
							is_target_home = true;
						if (game.getAwayTeam() == confTeam.getId())
							is_target_away = true;
					}
					
					// 未実施の対戦カードを分類
					if (game.getHomeTeam() == team.getId())
					{
						if (is_target_away)	// 自チームVS対象チーム
							m_own_vs_target.add(game);
						else				// 自チームVS他チーム
							m_own_vs_other.add(game);
					}
					else if (game.getAwayTeam() == team.getId())
					{
						if (is_target_home)	// 自チームVS対象チーム
							m_own_vs_target.add(game);
						else				// 自チームVS他チーム
							m_own_vs_other.add(game);
					}
					else
					{
						// Neither side is the own team here. Games between two target teams go to
						// m_between, games with one target team go to m_other, and games with no
						// target team are dropped.
						if (is_target_home && is_target_away)
							m_between.add(game);
						else if (is_target_home || is_target_away)
							m_other.add(game);
					}
				}
			}	
		}
	}
	
	/**
	 * 他チーム戦取得<br>
	 * 
	 * @return	他チーム戦
	 */
	ArrayList<Game> getOther()
	{
		return m_other;
	}

	/**
	 * 自チームVS他チーム取得<br>
	 * 
	 * @return	自チームVS他チーム
	 */
	ArrayList<Game> getOwnVsOther()
	{
		return m_own_vs_other;
	}
	
	/**
	 * 自チームVS対象チーム取得<br>
	 * 
	 * @return	自チームVS対象チーム
	 */
	ArrayList<Game> getOwnVsTarget()
	{
		return m_own_vs_target;
	}

	/**
	 * 対象チーム間戦取得<br>
	 * 
	 * @return	対象チーム間戦
	 */
	ArrayList<Game> getBetweenTarget()
	{
		return m_between;
	}
}
