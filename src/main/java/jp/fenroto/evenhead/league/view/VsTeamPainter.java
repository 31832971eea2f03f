/*
 * Draws the head-to-head record between one team and one opponent on an Android canvas, in two
 * parts: a top summary table and a bottom list of the individual games between them. The top part
 * has fixed 16-unit rows for a title, a header, a home row, an away row and a total row, each
 * showing games, remaining, points, wins, losses, draws, win percentage, scored, conceded and
 * difference. The bottom part collects the team's games for the chosen stage, keeps those
 * involving the opponent, sorts them by round or date, and draws one 16-unit row per game. paint
 * divides the incoming pixel bounds by the parent's density and scales the canvas, so layout works
 * in unscaled units, while getHeight, getWidth and getStartPosition multiply back to pixels.
 * Column widths, click state, the selected game, sort order and time zone kind all come from the
 * parent VsTeamView, and paint, getStartPosition and getGame rebuild the same sorted list so that
 * row index i means the same game in each.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import jp.fenroto.evenhead.common.ViewUtil;
import jp.fenroto.evenhead.league.CmpGameDate;
import jp.fenroto.evenhead.league.CmpGameRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * Keeps only ids and the stage, and looks the Team objects up again from the parent's LeagueData
 * on each call, so changed data shows up on the next paint or size query.
 */
class VsTeamPainter implements Painter {
	private final VsTeamView m_parent;
	/**
	 * The team whose side the figures are taken from: home or away is judged against this id, and
	 * the result mark and score order are relative to it.
	 */
	private final int m_team_id;		
	private final int m_opponent_team_id;
	/**
	 * Limits which per-stage game lists are read; when isAll is true, every index up to the team's
	 * getMaxVsNum is used.
	 */
	private final DispStage m_stage;

	VsTeamPainter(VsTeamView parent, int teamID, int opponentID, DispStage stage) {
		m_parent = parent;
		m_team_id = teamID;
		m_opponent_team_id = opponentID;
		m_stage = stage;
	}

	/**
	 * x, y, width and height give the visible region in pixels; each cell is drawn only when it
	 * overlaps that region, so off-screen text costs only a width measurement.
	 */
	public void paint(Canvas canvas, EnumViewPlace viewPlace, int x, int y, int width, int height, Paint paint) {
		LeagueData leagueData = m_parent.getLeagueData();
        Conf conf = leagueData.getConf();
        Team team = leagueData.getTeam(m_team_id);
        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);

        canvas.drawColor(Color.WHITE);

        float density = m_parent.getDensity();
        // Converts the visible bounds to the unscaled units used after canvas.scale, e.g. density
        // 2 and x = 100 gives calcX = 50.
        int calcX = (int)(x / density);  
        int calcRight = (int)((x + width) / density);
        int calcY = (int)(y / density);
        int calcBottom = (int)((y + height) / density);

        boolean clicked = m_parent.isClicked();
        EnumViewPlace clickPlace = m_parent.getClickPlace();
        // The click position is converted the same way so it can be compared with row tops and
        // bottoms in the bottom part.
        int clickY = (int)(m_parent.getClickY() / density);

        // Canvas を拡げる
        canvas.scale(density, density);	
        
        // A text size of 16 matches the 16-unit row height; drawing at rowTop - ascent works
        // because ascent is negative, which puts the top of the glyphs at the row top.
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        FontMetricsInt metrics = paint.getFontMetricsInt();
        
        if (viewPlace == EnumViewPlace.VIEW_TOP) {
        	// 上パート
        	{
        		String title = team.getName() +" vs "+ opponentTeam.getName() + "("+ m_stage.toString() + ")";
        		float titleWidth = paint.measureText(title);
        		// The title starts at x = 0, so it is skipped when its right end lies left of the
        		// visible area or when the visible area starts below the first row.
        		if (titleWidth >= calcX && calcY <= 16) {
        			canvas.drawText(title, 0.0f, -metrics.ascent, paint);
        		}
        	}

        	// The name column is as wide as the wider of the home and away names, at least 32, and
        	// rounded up to a multiple of 8. For example, widths 40 and 45 give 45 + 7 = 52, and
        	// 52 / 8 * 8 = 48.
        	int columnWidth;
        	{
        		int homeNameWidth = (int)paint.measureText(conf.getHomeName());
        		if (32 >= homeNameWidth) {
        			homeNameWidth = 32;
        		}
        		int awayNameWidth = (int)paint.measureText(conf.getAwayName());
        		if (homeNameWidth < awayNameWidth) {
        			homeNameWidth = awayNameWidth;
        		}
        		columnWidth = homeNameWidth + 7; 
        		columnWidth = (columnWidth / 8) * 8;
        	}

        	// The header row covers y 16 to 32 and is drawn only when that band overlaps the
        	// visible rows.
        	if (calcY <= 32 && calcBottom >= 16) {
        		{
        			// Each header is right-aligned so that its right edge sits at drawPlace. It is
        			// drawn when that edge is at or right of calcX and its left edge is at or left
        			// of calcRight.
        			int drawPlace = columnWidth + 64; 
        			String title = "試合数";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 104; 
        			String title = "残り";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 144; 
        			String title = "勝点";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 184; 
        			String title = "勝ち";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 224; 
        			String title = "負け";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 264; 
        			String title = "引分";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			// This column's right edge is 48 past the previous one, not 40, and the
        			// difference column below is 72 past the conceded column. The data rows use
        			// the same offsets, so the columns still line up.
        			int drawPlace = columnWidth + 312; 
        			String title = "勝率";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 352; 
        			String title = "得点";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 392; 
        			String title = "失点";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawPlace = columnWidth + 464; 
        			String title = "得失点差";
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 16 - metrics.ascent, paint);
        			}
        		}        		
        	}

        	// The home row covers y 32 to 48.
        	if (calcY <= 48 && calcBottom >= 32) {
        		// HOME
        		{
        			String title = conf.getHomeName();
        			float width_text = paint.measureText(title);
        			// Names are left-aligned at x = 0, so only their right end needs to reach the
        			// visible area.
        			if (width_text >= calcX) {
        				canvas.drawText(title, 0.0f, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			// drawStart + 40 equals columnWidth + 64, the right edge of the matching
        			// header, and every later offset here matches its header in the same way.
        			int drawStart = columnWidth + 24;
        			// %4d only pads to four characters; the actual right alignment comes from
        			// subtracting the measured width from drawPlace.
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 40; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			// Shows the value of getAllHomeGameNum minus getHomeGameNum for this opponent
        			// and stage.
        			String title = String.format(Locale.JAPAN, "%4d", team.getAllHomeGameNum(opponentTeam, m_stage) - team.getHomeGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 80; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeWinPoint(opponentTeam, m_stage, conf));
        			int drawPlace = drawStart + 120; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeWinNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 160; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 200; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeDrawNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 240; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			// Only wins and losses are passed in; draws do not enter the percentage
        			// string.
        			String title = LeagueUtil.getWinPercentString(team.getHomeWinNum(opponentTeam, m_stage), team.getHomeLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 288; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 328; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getHomeLostScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 368; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			// The difference can be negative, and %4d keeps the minus sign within the
        			// padded width.
        			int scoreDiff = team.getHomeScore(opponentTeam, m_stage) -  team.getHomeLostScore(opponentTeam, m_stage);
        			String title = String.format(Locale.JAPAN, "%4d", scoreDiff);
        			int drawPlace = drawStart + 440; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 32 - metrics.ascent, paint);
        			}
        		}
        	}
        	// The away row covers y 48 to 64 and mirrors the home row with the away getters.
        	if (calcY <= 64 && calcBottom >= 48) {
        		// AWAY
        		{
        			String title = conf.getAwayName();
        			float width_text = paint.measureText(title);
        			if (width_text >= calcX) {
        				canvas.drawText(title, 0.0f, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 40; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAllAwayGameNum(opponentTeam, m_stage) - team.getAwayGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 80; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayWinPoint(opponentTeam, m_stage, conf));
        			int drawPlace = drawStart + 120; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayWinNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 160; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 200; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayDrawNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 240; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = LeagueUtil.getWinPercentString(team.getAwayWinNum(opponentTeam, m_stage), team.getAwayLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 288; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 328; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAwayLostScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 368; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			int scoreDiff = team.getAwayScore(opponentTeam, m_stage) - team.getAwayLostScore(opponentTeam, m_stage);
        			String title = String.format(Locale.JAPAN, "%4d", scoreDiff);
        			int drawPlace = drawStart + 440; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 48 - metrics.ascent, paint);
        			}
        		}
        	}
        	// The total row covers y 64 to 80 and uses the getters that have no home or away
        	// split.
        	if (calcY <= 80 && calcBottom >= 64) {
        		// 合計
        		{
        			String title = "合計";
        			float width_text = paint.measureText(title);
        			if (width_text >= calcX) {
        				canvas.drawText(title, 0.0f, 64 - metrics.ascent, paint);
        			}
        		}        		
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 40; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getAllGameNum(opponentTeam, m_stage) - team.getGameNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 80; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getWinPoint(opponentTeam, m_stage, conf));
        			int drawPlace = drawStart + 120; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getWinNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 160; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 200; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getDrawNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 240; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = LeagueUtil.getWinPercentString(team.getWinNum(opponentTeam, m_stage), team.getLoseNum(opponentTeam, m_stage));
        			int drawPlace = drawStart + 288; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 328; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			String title = String.format(Locale.JAPAN, "%4d", team.getLostScore(opponentTeam, m_stage));
        			int drawPlace = drawStart + 368; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        		{
        			int drawStart = columnWidth + 24;
        			int scoreDiff = team.getScore(opponentTeam, m_stage) - team.getLostScore(opponentTeam, m_stage);
        			String title = String.format(Locale.JAPAN, "%4d", scoreDiff);
        			int drawPlace = drawStart + 440; 
        			float width_text = paint.measureText(title);
        			if (drawPlace >= calcX && drawPlace - width_text <= calcRight) {
        				canvas.drawText(title, drawPlace - width_text, 64 - metrics.ascent, paint);
        			}
        		}
        	}
        }
        else {
        	// Any place other than VIEW_TOP is drawn as the per-game list.
        	ArrayList<Game> games = new ArrayList<Game>();
        	// For a specific stage, the range of stage indices starts at stage * vsNum. For
        	// example, vsNum 2 and stage 1 read indices 2 and 3; for all stages, indices start at
        	// 0.
        	int vs_num = team.getMaxVsNum();
        	int teamVs = 0;
        	if (m_stage.isAll() == false) {
        		vs_num = m_stage.getVsNum();
        		teamVs = m_stage.getStage() * vs_num;
        	}
        	for (int i=0; i<vs_num; i++) {
        		int team_stage = teamVs + i;
        		int TeamVsGameNum = team.getGameNum(team_stage);
        		for (int j=0; j<TeamVsGameNum; j++) {
        			Game teamVsGame = team.getGame(team_stage, j);
        			// Keeps a game only when the opponent is its home or away team.
        			if (teamVsGame.getHomeTeam() != opponentTeam.getId() && teamVsGame.getAwayTeam() != opponentTeam.getId()) {
        				continue;
        			}
	        		games.add(teamVsGame);
        		}
        	}

    		TzKind tzKind = m_parent.getTimeZoneKind();
        	// The comparator must match the one in getStartPosition and getGame, or a click or the
        	// start offset would point at a different row than the one painted.
        	Collections.sort(games, (m_parent.getOrder() == EnumOrder.ORDER_ROUND) ? new CmpGameRound(tzKind) : new CmpGameDate(tzKind));
        	
	    	Group group = leagueData.getGroup(team.getGroup());
	    	Game game_select = m_parent.getSelectGame();
            // The right end of the last separator sets how far the click highlight extends.
            int separatorPlace = m_parent.getLastSeparatorPlace();

	    	int position_y = 0;
            for (Game game: games) {
            	// Every game takes a 16-unit row. Rows outside the visible band are skipped, but
            	// position_y still advances so later rows keep their place.
            	int bottom_y = position_y + 16;
            	if (bottom_y >= calcY && position_y <= calcBottom) {
            		// 描画すべき
            		
            		// クリックされた行はオレンジ色を付ける
                	if (clicked == true) {
                		if (clickPlace == EnumViewPlace.VIEW_BOTTOM) {
                			// The highlight is drawn only when the last click was in the bottom
                			// part and clickY falls within [position_y, bottom_y) of this row. The
                			// colour is then set back to black for the text.
                			if (position_y <= clickY && bottom_y > clickY) {
	            				paint.setColor(m_parent.getColor(R.color.orange));
	                        	canvas.drawRect(0, position_y, separatorPlace, bottom_y, paint);
	            				paint.setColor(Color.BLACK);
	            			}
                		}
                	}
                    // Set on every visible row, so only the selected game is bold; the flag is
                    // cleared after the loop so later drawing with this Paint is not bold.
                    paint.setFakeBoldText(game.equals(game_select));

                	// Columns are laid out left to right in the order round, date, time, optional
                	// time zone, place, result, score and note. place_x advances even when a cell
                	// is not drawn, which keeps the following columns aligned.
                	int place_x = 0;
            		int drawWidth = m_parent.getRoundSize();
            		if (drawWidth >= calcX && place_x <= calcRight) {
                		ViewUtil.drawEllipsisText(canvas, game.getRound().toString(m_stage, group, tzKind), place_x, position_y - metrics.ascent, drawWidth, paint);
                	}
            		place_x += drawWidth;
            		
            		drawWidth = m_parent.getDateSize();
            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
                		GameDate gameDate = game.getDate(tzKind);
                		// A game without a date or time leaves its cell empty, but the column
                		// still takes up its width.
                		if (gameDate.hasDate()) {
                			ViewUtil.drawEllipsisText(canvas, gameDate.toString(), place_x, position_y - metrics.ascent, drawWidth, paint);
                		}
            		}
            		place_x += drawWidth;

            		drawWidth = m_parent.getTimeSize();
            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
                		GameTime gameTime = game.getTime(tzKind);
                		if (gameTime.hasTime()) {
                			ViewUtil.drawEllipsisText(canvas, gameTime.toString(), place_x, position_y - metrics.ascent, drawWidth, paint);
                		}
            		}
            		place_x += drawWidth;

            		// The time zone column exists only for TZ_LOCAL; paint_separator shifts its
            		// column indices by one in the same case.
            		if (tzKind == TzKind.TZ_LOCAL) {
	            		drawWidth = m_parent.getTimeZoneSize();
	            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
		            		ViewUtil.drawEllipsisText(canvas, game.getTimeZoneString(), place_x, position_y - metrics.ascent, drawWidth, paint);
	            		}
	            		place_x += drawWidth;
            		}
            		
            		drawWidth = m_parent.getPlaceSize();
            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
	            		// The place column shows the configured home name when this team hosted
	            		// the game, otherwise the away name.
	            		if (game.getHomeTeam() == team.getId()) {
	            			ViewUtil.drawEllipsisText(canvas, conf.getHomeName(), place_x, position_y - metrics.ascent, drawWidth, paint);
	            		}
	            		else {
	            			ViewUtil.drawEllipsisText(canvas, conf.getAwayName(), place_x, position_y - metrics.ascent, drawWidth, paint);
	            		}
            		}
            		place_x += drawWidth;

            		drawWidth = m_parent.getResultSize();
            		// A stopped game shows 中止 in the result column and leaves the score empty.
            		// RESULT_INV leaves both empty. Both branches step past the result column and
            		// load the score width, so the shared advance below then skips the score
            		// column.
            		if (game.getResult() == Result.RESULT_STOP) {
                		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
		            		ViewUtil.drawEllipsisText(canvas, "中止", place_x, position_y - metrics.ascent, drawWidth, paint);
                		}
	            		place_x += drawWidth;
	            		drawWidth = m_parent.getScoreSize();
            		}
            		else if (game.getResult() == Result.RESULT_INV) {
                		place_x += drawWidth;
                		drawWidth = m_parent.getScoreSize();
            		}
                	else {
                		// resultマーク表示
                		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
		            		ViewUtil.drawEllipsisText(canvas, LeagueUtil.getResultMark(game, team.getId(), "", ""), place_x, position_y - metrics.ascent, drawWidth, paint);
                		}
	            		place_x += drawWidth;

	            		drawWidth = m_parent.getScoreSize();
	            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
		            		// The score is written with this team's goals first. For example, home
		            		// 3 and away 1, with this team away, is shown as 1-3.
		            		if (game.getHomeTeam() == team.getId()) {
		            			ViewUtil.drawEllipsisText(canvas, game.getHomeScore() + "-" + game.getAwayScore(), place_x, position_y - metrics.ascent, drawWidth, paint);
		            		}
		            		else {
		            			ViewUtil.drawEllipsisText(canvas, game.getAwayScore() + "-" + game.getHomeScore(), place_x, position_y - metrics.ascent, drawWidth, paint);
		            		}
	            		}
                	}
            		// Moves past the score column for every result kind, so the note column always
            		// starts at the same x.
            		place_x += drawWidth;

            		drawWidth = m_parent.getNoteSize();
            		if (place_x + drawWidth >= calcX && place_x <= calcRight) {
            			ViewUtil.drawEllipsisText(canvas, game.getNote(), place_x, position_y - metrics.ascent, drawWidth, paint);
            		}
        		}
            	position_y = bottom_y;
            }
            paint.setFakeBoldText(false);
       	}
	}

	/**
	 * Draws a 2-unit-wide vertical bar at the right edge of the column whose index is
	 * getHeaderIndex, and only in the bottom part; a negative index means no bar. For example,
	 * without the time zone column, index 3 gives round + date + time + place.
	 */
	public void paint_separator(Canvas canvas, EnumViewPlace viewPlace, int x, int y, int width, int height, Paint paint) {
        if (viewPlace == EnumViewPlace.VIEW_BOTTOM) {
    		int separator = m_parent.getHeaderIndex();
        	if (separator < 0) {
        		// セパレータ不要
        		return;
        	}

        	int separator_x = m_parent.getRoundSize();
    		if (separator > 0) {
    			separator_x += m_parent.getDateSize();
    		}
    		if (separator > 1) {
    			separator_x += m_parent.getTimeSize();
    		}

    		int nextSeparator = 2;
    		// With the time zone column present, indices from 3 upward refer to one column further
    		// right, so place, result, score and note are tested against a threshold raised by
    		// one.
    		if (m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL) {
    			if (separator > 2) {
    				separator_x += m_parent.getTimeZoneSize();
    			}
    			nextSeparator = 3;
    		}
    		if (separator > nextSeparator) {
    			separator_x += m_parent.getPlaceSize();
       		}
    		if (separator > nextSeparator + 1) {
    			separator_x += m_parent.getResultSize();
    		}
    		if (separator > nextSeparator +2) {
    			separator_x += m_parent.getScoreSize();
    		}
    		if (separator > nextSeparator + 3) {
    			separator_x += m_parent.getNoteSize();
    		}

            // separator_x is already in the unscaled column units, so only the y bounds are
            // divided by density to match them; the bar is placed correctly only on a canvas
            // scaled by density as paint does.
            float density = m_parent.getDensity();
    		paint.setColor(Color.BLACK);
    		canvas.drawRect(separator_x, (int)(y / density), separator_x + 2, (int)((y + height) / density), paint);
        }
	}

	/**
	 * The top part is five 16-unit rows, so 80 units. The bottom part is 16 units per game with
	 * the opponent; only the count matters, so the list is not sorted. For example, 7 games at
	 * density 1.5 gives 168 pixels.
	 */
	public int getHeight(EnumViewPlace viewPlace) {
		if (viewPlace == EnumViewPlace.VIEW_TOP) {
			// 上パートはtitle + header + home + away + totalで5行
			return (int)(80.0f * m_parent.getDensity());
		}
        
        // The game collection repeats the filtering in paint, so the height always covers exactly
        // the rows painted.
        LeagueData leagueData = m_parent.getLeagueData();
        Team team = leagueData.getTeam(m_team_id);
        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
        
    	ArrayList<Game> games = new ArrayList<Game>();
    	int vs_num = team.getMaxVsNum();
    	int teamVs = 0;
    	if (m_stage.isAll() == false) {
    		vs_num = m_stage.getVsNum();
    		teamVs = m_stage.getStage() * vs_num;
    	}
    	for (int i=0; i<vs_num; i++) {
    		int team_stage = teamVs + i;
    		int TeamVsGameNum = team.getGameNum(team_stage);
    		for (int j=0; j<TeamVsGameNum; j++) {
    			Game teamVsGame = team.getGame(team_stage, j);
    			if (teamVsGame.getHomeTeam() != opponentTeam.getId() && teamVsGame.getAwayTeam() != opponentTeam.getId()) {
    				continue;
    			}
        		games.add(teamVsGame);
    		}
    	}

		return (int)(games.size() * 16 * m_parent.getDensity());
	}

	/**
	 * The top width is the larger of the title width and the right edge of the difference column.
	 * The bottom width is the last separator place plus 48. Both are converted to pixels by
	 * density.
	 */
	public int getWidth(EnumViewPlace viewPlace) {
		int width = 0;
		if (viewPlace == EnumViewPlace.VIEW_TOP) {
	        LeagueData leagueData = m_parent.getLeagueData();
	        Conf conf = leagueData.getConf();
	        Team team = leagueData.getTeam(m_team_id);
	        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
        	// A separate Paint with the same text size 16 is used so these measurements match the
        	// widths paint computes for the same strings.
        	Paint paint = new Paint();
	        paint.setTextSize(16);
			
			// TITLE幅
	        width = (int)paint.measureText(team.getName() +" vs "+ opponentTeam.getName() + "("+ m_stage.toString() + ")");

			// 名前列の幅は最低32、8単位に揃える
			int columnWidth = 32;
			{
				int homeNameWidth = (int)paint.measureText(conf.getHomeName());
				if (columnWidth >= homeNameWidth) {
					homeNameWidth = columnWidth;
				}
				int awayNameWidth = (int)paint.measureText(conf.getAwayName());
				if (homeNameWidth < awayNameWidth) {
					homeNameWidth = awayNameWidth;
				}
				columnWidth = homeNameWidth + 7; 
				columnWidth = (columnWidth / 8) * 8;
			}

			{
				// 得失点差 の位置まで
				int temp = columnWidth + 464; 
				if (width < temp) {
					width = temp;
				}
			}			
		}
		else if (viewPlace == EnumViewPlace.VIEW_BOTTOM) {
			// Any other place is neither top nor bottom, so the width stays 0.
			width = m_parent.getLastSeparatorPlace() + 48;
		}
		return (int)(width * m_parent.getDensity());
	}
	
	public String getTitle() {
        LeagueData leagueData = m_parent.getLeagueData();
        Team team = leagueData.getTeam(m_team_id);
        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
		// This title uses full-width parentheses, unlike the title drawn on the canvas, which uses
		// ASCII ones.
		return "対戦成績ー" + team.getName() +" vs "+ opponentTeam.getName() + "（" + m_stage.toString() + "）";
	}
	
	/**
	 * True only when both team ids and the stage are equal, with the stage compared through
	 * equals.
	 */
	boolean isSameView(int teamID, int opponentID, DispStage stage) {
		if (teamID != m_team_id) {
			return false;
		}
		if (opponentID != m_opponent_team_id) {
			return false;
		}
		return m_stage.equals(stage);
	}

	/**
	 * Returns the pixel offset of the first game in the sorted list whose result is RESULT_INV, or
	 * 0 if there is none. For example, index 4 at density 2 gives 128.
	 */
	int getStartPosition() {
        LeagueData leagueData = m_parent.getLeagueData();
        Team team = leagueData.getTeam(m_team_id);
        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
    	ArrayList<Game> games = new ArrayList<Game>();
    	int vs_num = team.getMaxVsNum();
    	int teamVs = 0;
    	if (m_stage.isAll() == false) {
    		vs_num = m_stage.getVsNum();
    		teamVs = m_stage.getStage() * vs_num;
    	}
    	for (int i=0; i<vs_num; i++) {
    		int team_stage = teamVs + i;
    		int TeamVsGameNum = team.getGameNum(team_stage);
    		for (int j=0; j<TeamVsGameNum; j++) {
    			Game teamVsGame = team.getGame(team_stage, j);
    			if (teamVsGame.getHomeTeam() != opponentTeam.getId() && teamVsGame.getAwayTeam() != opponentTeam.getId()) {
    				continue;
    			}
        		games.add(teamVsGame);
    		}
    	}

		TzKind tzKind = m_parent.getTimeZoneKind();
    	// Uses the same order as paint, so the returned offset lands on the row that paint draws
    	// for that game.
    	Collections.sort(games, (m_parent.getOrder() == EnumOrder.ORDER_ROUND) ? new CmpGameRound(tzKind) : new CmpGameDate(tzKind));

		int idx = 0;
    	for (Game game: games) {
			if (game.getResult() == Result.RESULT_INV) {
				return (int)(idx * 16 * m_parent.getDensity());
			}
			idx++;
    	}
		return 0;
	}

	/**
	 * Maps a vertical position to a game by dividing it by the 16-unit row height. For example, 40
	 * gives index 2, the third game. Returns null for the top part or for a position past the last
	 * row.
	 */
	Game getGame(EnumViewPlace viewPlace, int bottomY) {
		if (viewPlace == EnumViewPlace.VIEW_BOTTOM) {

	        LeagueData leagueData = m_parent.getLeagueData();
	        Team team = leagueData.getTeam(m_team_id);
	        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
	    	ArrayList<Game> games = new ArrayList<Game>();
	    	int vs_num = team.getMaxVsNum();
	    	int teamVs = 0;
	    	if (m_stage.isAll() == false) {
	    		vs_num = m_stage.getVsNum();
	    		teamVs = m_stage.getStage() * vs_num;
	    	}
	    	for (int i=0; i<vs_num; i++) {
	    		int team_stage = teamVs + i;
	    		int TeamVsGameNum = team.getGameNum(team_stage);
	    		for (int j=0; j<TeamVsGameNum; j++) {
	    			Game teamVsGame = team.getGame(team_stage, j);
	    			if (teamVsGame.getHomeTeam() != opponentTeam.getId() && teamVsGame.getAwayTeam() != opponentTeam.getId()) {
	    				continue;
	    			}
	        		games.add(teamVsGame);
	    		}
	    	}

    		TzKind tzKind = m_parent.getTimeZoneKind();
	    	Collections.sort(games, (m_parent.getOrder() == EnumOrder.ORDER_ROUND) ? new CmpGameRound(tzKind) : new CmpGameDate(tzKind));
	        			
	        // bottomY is divided by 16 without a density factor, so it has to be in the unscaled
	        // row units, not in pixels.
	        int idx = bottomY / 16;
	        if (idx < games.size()) {
	        	return games.get(idx);
	        }
		}
		return null;
	}

	DispStage getStage() {
		return m_stage;
	}

	/**
	 * This is the same group that paint passes when formatting each row's round text.
	 */
	Group getGroup() {
        LeagueData leagueData = m_parent.getLeagueData();
        Team team = leagueData.getTeam(m_team_id);
		return leagueData.getGroup(team.getGroup());
	}

	/**
	 * The saved state holds only the two ids and the stage, which is enough to rebuild this
	 * painter.
	 */
	VsTeamViewSave getViewSave() {
		return new VsTeamViewSave(m_team_id, m_opponent_team_id, m_stage);
	}

	/**
	 * True only when getAllGameNum for this opponent and stage is above zero.
	 */
	boolean canDisplay() {
        LeagueData leagueData = m_parent.getLeagueData();
    	Team team = leagueData.getTeam(m_team_id);
        Team opponentTeam = leagueData.getTeam(m_opponent_team_id);
		return team.getAllGameNum(opponentTeam, m_stage) > 0;
	}
}
