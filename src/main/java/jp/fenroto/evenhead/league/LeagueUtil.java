/*
 * Static helpers that turn a game result into a mark from one team's side, and a win/loss pair
 * into a three-decimal rate string.
 */
package jp.fenroto.evenhead.league;

import java.util.Locale;

import jp.fenroto.evenhead.league.data.Game;

/**
 * 共通のstaticメソッド
 */
public class LeagueUtil
{

	/**
	 * 試合の結果マークを取得
	 *
	 * @param game 試合
	 * @param id チームID
	 * @param mark_holiday 休み
	 * @param mark_stop 休止
	 * @return マーク
	 */
	public static String getResultMark(Game game, int id, String mark_holiday, String mark_stop)
	{
		// Scores are read from the side of the given ID; any ID that is not the home team is
		// treated as away.
		int own, tar;
		if(game.getHomeTeam()==id) {
			own = game.getHomeScore();
			tar = game.getAwayScore();
		} else {
			own = game.getAwayScore();
			tar = game.getHomeScore();
		}

		String point_mark;
		switch(game.getResult()) {
			case RESULT_DRAW:
				point_mark = "△";
				break;
			case RESULT_REG:
				// Equal scores in a regulation or extra-time result fall to the losing mark, since
				// only own>tar gives the winning one.
				point_mark = own>tar ? "○" : "●";
				break;
			case RESULT_EXT:
				point_mark = own>tar ? "□" : "■";
				break;
			case RESULT_HOME:
				point_mark = (game.getHomeTeam()==id) ? "▽" : "▼";
				break;
			case RESULT_AWAY:
				point_mark = (game.getHomeTeam()==id) ? "▼" : "▽";
				break;
			case RESULT_STOP: // 試合中止
				point_mark = mark_stop;
				break;
			case RESULT_INV: // 休み
				point_mark = mark_holiday;
				break;
			default:
				point_mark = "";
				break;
		}
		return point_mark;
	}

	/**
	 * 得点以外の統計の勝率を文字列で取得
	 *
	 * @param win 勝利数
	 * @param lose 敗北数
	 * @return 勝率文字列(3桁小数点)
	 */
	public static String getWinPercentString(int win, int lose)
	{
		String win_str;
		int all = win + lose; // 全試合数
		if(all==0)
			win_str = ".000";
		else if(lose==0)
			win_str = "1.000";
		else {
			// Truncates, so 2 wins and 1 loss give 666, shown as ".666"; the lose==0 branch keeps
			// 1000 from reaching this format.
			int x_1000 = (int)(win/(double)all*1000.0); // 0-1000
			win_str = "." + String.format(Locale.JAPAN, "%03d", x_1000);
		}
		return win_str;
	}
}
