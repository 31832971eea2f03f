/*
 * Keeps one team's running record for a stage: the list of its games plus win, draw, loss, point
 * and score totals, updated as each game is added or removed. setResult adds a game's effect and
 * delResult subtracts the same amounts, so both must see the same result for the totals to stay
 * consistent. A second set of temporary totals is built separately, by calling clearTmpResult and
 * then setTmpResult for each game, from each game's temporary result.
 */
package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;

/**
 * 指定段階のチームの対戦結果クラス<br>
 * 
 */
class Stage
{
	/**
	 * Holds every game given to the constructor or add, stopped and unplayed ones included; the
	 * counters below cover only results that count.
	 */
	private final ArrayList<Game> m_game = new ArrayList<Game>();
	private int m_stop_num  = 0;
	private int m_game_num  = 0;
	private int m_win_pt    = 0;
	private int m_win       = 0;
	private int m_draw      = 0;
	private int m_lose      = 0;
	private int m_score     = 0;
	private int m_lost_score= 0;
	
	/**
	 * Temporary totals are reset only by clearTmpResult and are never touched by setResult or
	 * delResult.
	 */
	private int	m_tmp_game_num   = 0;
	private int m_tmp_win_pt     = 0;
	private int m_tmp_win        = 0;
	private int m_tmp_draw       = 0;
	private int m_tmp_lose       = 0;
	private int m_tmp_score      = 0;
	private int m_tmp_lost_score = 0;

	private final Team m_target_team;	// 対象チーム

	Stage(Team target_team, Game game, Conf conf)
	{
		m_target_team = target_team;
		m_game.add(game);
		setResult(game, conf);
	}
	
	/**
	 * There is no duplicate check, so adding the same game twice counts it twice; callers can test
	 * with hasGame first.
	 */
	public void add(Game game, Conf conf)
	{
		m_game.add(game);
		setResult(game, conf);
	}

	
	boolean hasGame(Game game)
	{
		return(m_game.contains(game));
	}
	
	/**
	 * 指定チームとの中止でないゲームを返す
	 * 
	 * @param team_id チームID
	 * @return 指定チームとのゲーム、なければnull
	 */
	public Game getGame( int team_id )
	{
		// Returns the first non-stopped game in list order that has the team at home or away,
		// which may be a game not yet played.
		for (Game game : m_game)
		{
			if (game.getResult() == Result.RESULT_STOP)
				continue;
			if (game.getHomeTeam() == team_id || game.getAwayTeam() == team_id)
				return game;
		}
		return null;
	}
	
	/**
	 * 全ゲーム結果取得
	 * 
	 * @return 全対戦結果
	 */
	public ArrayList<Game> getGame()
	{
		// Returns the internal list itself, so changes made through it bypass the counters.
		return m_game;
	}

	/**
	 * 対戦結果削除
	 * 
	 * @param game 対戦結果
	 * @param conf 設定
	 */
	void delResult(Game game, Conf conf)
	{
		// The result is read now, so it must still equal what setResult saw, or the wrong counter
		// is decreased. The game also stays in the list.
		Result result = game.getResult();
		if (result == Result.RESULT_INV)
			return;
		
		if (result == Result.RESULT_STOP)
		{
			-- m_stop_num;
			return;
		}
		
		// Mirrors setResult step by step; for example, a drawn game removes one game, one draw,
		// its points and both scores.
		-- m_game_num;
		m_win_pt -= game.getWinPt(m_target_team, conf);
		switch (result)
		{
		case RESULT_REG:
		case RESULT_EXT:
		case RESULT_HOME:
		case RESULT_AWAY:
			if (game.isWinner(m_target_team))
				-- m_win;
			else
				-- m_lose;
			break;
		case RESULT_DRAW:
			-- m_draw;
			break;
		default:
			break;
		}
		m_score      -= game.getScore(m_target_team);
		m_lost_score -= game.getLostScore(m_target_team);
	}
	
	/**
	 * 対戦結果設定<br>
	 * 
	 * @param game 対戦結果
	 * @param conf 設定
	 */
	public void setResult(Game game, Conf conf)
	{
		Result result = game.getResult();
		if (result == Result.RESULT_INV)
			return;

		if (result == Result.RESULT_STOP)
		{
			++ m_stop_num;
			return;
		}
		
		// Unplayed games return early and stopped ones only raise the stop count, so m_game_num
		// counts played games only.
		++ m_game_num;
		m_win_pt += game.getWinPt(m_target_team, conf);
		switch (result)
		{
		case RESULT_REG:
		case RESULT_EXT:
		case RESULT_HOME:
		case RESULT_AWAY:
			if (game.isWinner(m_target_team))
				++ m_win;
			else
				++ m_lose;
			break;
		case RESULT_DRAW:
			++ m_draw;
			break;
		default:
			break;
		}
		m_score      += game.getScore(m_target_team);
		m_lost_score += game.getLostScore(m_target_team);
	}
	
	public void clearTmpResult()
	{
		m_tmp_game_num   = 0;
		m_tmp_win_pt     = 0;
		m_tmp_win        = 0;
		m_tmp_draw       = 0;
		m_tmp_lose       = 0;
		m_tmp_score      = 0;
		m_tmp_lost_score = 0;
	}

	/**
	 * 仮対戦結果設定
	 * @param game 対戦結果
	 * @param conf 設定
	 */
	public void setTmpResult(Game game, Conf conf)
	{
		// Unlike setResult, only RESULT_INV is skipped here; a stopped temporary result still adds
		// one to the temporary game count.
		Result result = game.getTmpResult();
		if (result == Result.RESULT_INV)
			return;

		++m_tmp_game_num;
		m_tmp_win_pt     += game.getTmpWinPt(m_target_team, conf);
		switch (result)
		{
		case RESULT_REG:
		case RESULT_EXT:
		case RESULT_HOME:
		case RESULT_AWAY:
			if (game.isTmpWinner(m_target_team))
				++ m_tmp_win;
			else
				++ m_tmp_lose;
			break;
		case RESULT_DRAW:
			++ m_tmp_draw;
			break;
		default:
			break;
		}
		m_tmp_score      += game.getTmpScore(m_target_team);
		m_tmp_lost_score += game.getTmpLostScore(m_target_team);
	}
	
	/**
	 * 総ゲーム数取得<br>
	 * 
	 * @return 総ゲーム数
	 */
	public int getAllGameNum()
	{
		// With results unchanged, this equals getGameNum plus getStopNum plus the number of
		// unplayed games.
		return m_game.size();
	}
	
	/**
	 * 中止試合数取得<br>
	 * 
	 * @return 中止試合数
	 */
	int getStopNum()
	{
		return m_stop_num;
	}
	
	/**
	 * ゲーム数取得<br>
	 * 
	 * @return ゲーム数
	 */
	public int getGameNum()
	{
		return m_game_num;
	}
	
	/**
	 * 勝ち点取得<br>
	 * 
	 * @return 勝ち点
	 */
	int getWinPt()
	{
		return m_win_pt;
	}
	
	/**
	 * 勝数取得<br>
	 * 
	 * @return 勝数
	 */
	public int getWinNum()
	{
		return m_win;
	}
	
	/**
	 * 引分数取得<br>
	 * 
	 * @return 引分数
	 */
	int getDrawNum()
	{
		return m_draw;
	}
	
	/**
	 * 敗数取得<br>
	 * 
	 * @return 敗数
	 */
	public int getLoseNum()
	{
		return m_lose;
	}
	
	/**
	 * 得点取得<br>
	 * 
	 * @return 得点
	 */
	int getScore()
	{
		return m_score;
	}
	
	/**
	 * 失点取得<br>
	 * 
	 * @return 失点
	 */
	int getLostScore()
	{
		return m_lost_score;
	}
	
	public int getTmpGameNum()
	{
		return m_tmp_game_num;
	}
	
	int getTmpWinPt()
	{
		return m_tmp_win_pt;
	}
	
	public int getTmpWinNum()
	{
		return m_tmp_win;
	}
	
	int getTmpDrawNum()
	{
		return m_tmp_draw;
	}
	
	public int getTmpLoseNum()
	{
		return m_tmp_lose;
	}
	
	int getTmpScore()
	{
		return m_tmp_score;
	}
	
	int getTmpLostScore()
	{
		return m_tmp_lost_score;
	}
}
