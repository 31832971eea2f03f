/*
 * Draws one team's record in a two-part scrolling view. paint sends VIEW_TOP to a summary (team
 * name, notes, a home/away/total stats table and rank) and every other place to a list of the
 * team's games, one 16-unit row each. Both parts scale the canvas by the parent's density and
 * divide the clip bounds by it, so layout runs in unscaled units and only items overlapping the
 * visible range are drawn. getHeight and getWidth report the sizes the parent scrolls over, so
 * they must match the painting constants. paint_bottom, getHeight, getStartPosition and getGame
 * each rebuild the game list with the same stage filter, and all but getHeight sort it the same
 * way, so a row index means the same game in each.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.RankingMinMax;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * Keeps only a team id and a stage; league data, density, click and selection state, sort order
 * and column widths are read from the parent on every call, so painting follows changes without
 * rebuilding the painter.
 */
class TeamPainter implements Painter
{
	/**
	 * Supplies league data, display density, time-zone kind, sort order, click and selection state
	 * and the bottom column widths.
	 */
	private final TeamView		m_parent;
	// 表示するチーム ID
	private final int			m_team_id;			// Team ID
	// 表示する段階
	private final DispStage		m_stage;
	
	// コンストラクタ
	TeamPainter( TeamView p_view, int p_team_id, DispStage p_stage )
	{
		m_parent	= p_view;
		m_team_id	= p_team_id;
		m_stage		= p_stage;
	}

	/**
	 * Any place other than VIEW_TOP is painted as the game list.
	 */
	@Override
	public void paint( Canvas p_canvas, EnumViewPlace p_place, int p_left, int p_top, int p_width, int p_height, Paint p_paint )
	{
		// 描画部分ごとに処理を分類
		if ( p_place == EnumViewPlace.VIEW_TOP )
			paint_top( p_canvas, p_left, p_top, p_width, p_height, p_paint );			// 上部描画
		else
			paint_bottom( p_canvas, p_left, p_top, p_width, p_height, p_paint );		// 下部描画
	}
	
	private void paint_top( Canvas p_canvas, int p_left, int p_top, int p_width, int p_height, Paint p_paint )
	{		
		// Layout constants in unscaled units: 16 per text row, 32 minimum label-column width, 16
		// note indent, widths rounded to multiples of 8, and 40 between stat columns.
		final int line_height	= 16;
		final int title_size	= 32;
		final int notes_size	= 16;
		final int item_size		=  8;
		final int w_size		= 40;
		
		LeagueData	data	= m_parent.getLeagueData();
		Conf		conf	= data.getConf();
		Team		team	= data.getTeam( m_team_id );

		// 背景描画
		p_canvas.drawColor( 0xFFFFFFFF );
		
		// 縮尺考慮
		float	density	= m_parent.getDensity();
		// Clip bounds are converted into the units the canvas uses after the scale call below; for
		// example, p_top 320 at density 2 gives top 160.
		int		left	= (int)( p_left / density );
		int		right	= (int)( ( p_left + p_width ) / density );
		int		top		= (int)( p_top / density );
		int		bottom	= (int)( ( p_top + p_height ) / density );
		// From here on every coordinate in this method is in units of density pixels.
		p_canvas.scale( density, density );
		
		// 文字効果処理
		p_paint.setColor( Color.BLACK );
		// Text size equals the row height, so each drawn line fills one 16-unit row.
		p_paint.setTextSize( line_height );
		p_paint.setStyle( Paint.Style.FILL );
		
		// テキスト短縮考慮
		Paint.FontMetricsInt	fm		= p_paint.getFontMetricsInt();
		
		//------------------------
		// コントロール描画位置の計算
		String	text	= team.getName() + "(" + m_stage.toString() + ")";
		float	size	= p_paint.measureText( text );
		// xpos holds the y of the next row despite its name; the title occupies 0 to 16, so notes
		// start at 16.
		int		xpos	= line_height;
		// Y 軸描画チェック
		if ( ( size >= left ) && ( top <= line_height ) )
			// チーム名描画
			p_canvas.drawText( text, 0, - fm.ascent, p_paint );

		String	notes	= team.getNote();
		// An empty note adds no rows; getHeight uses the same rule, so the row count stays in
		// step.
		if ( ! notes.isEmpty() )
		{
			for ( String note : notes.split( "\n" ) )
			{
				if ( ( p_paint.measureText( note ) >= left )
				&&   ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
					// ノート描画
					p_canvas.drawText( note, notes_size, xpos - fm.ascent, p_paint );
				// The row advances even when the line was not drawn, so later rows keep their
				// positions.
				xpos	+= line_height;
			}
		}
		
		// ホーム名の幅
		int		title_w	= (int)p_paint.measureText( conf.getHomeName() );
		// 最低幅を確保
		if ( title_size >= title_w )
			title_w	= title_size;
		// アウェイ名の方が広ければそちらに合わせる
		int		read_w	= (int)p_paint.measureText( conf.getAwayName() );
		if ( title_w < read_w )
			title_w	= read_w;
		// 8 の倍数に切り上げ
		title_w	+= item_size - 1;
		title_w /= item_size;
		title_w *= item_size;
		
		// Y 軸描画チェック
		if ( ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
			paint_top_title( p_canvas, p_paint, xpos, title_w, left, right );
		xpos	+= line_height;
		
		// Y 軸描画チェック
		if ( ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
		{
			text	= conf.getHomeName();
			if ( p_paint.measureText( text ) >= left )
				// チーム名描画
				p_canvas.drawText( text, 0, xpos - fm.ascent, p_paint );
			// ホーム成績・成績
			int x	= title_w + 64;
			// Stat cells are right-aligned: x is each column's right edge, starting 64 past the
			// label column and then stepping 40, 48 before the win rate, and 72 before the
			// difference; "%4d" pads each number to four characters.
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeGameNum( m_stage ) );
			float	lng		= p_paint.measureText( text );
			// A cell is drawn when its right edge reaches the clip's left edge and its left edge
			// (x - lng) does not pass the clip's right edge.
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			// Remaining home games equal scheduled minus played, e.g. 17 scheduled and 12 played
			// prints 5.
			text	= String.format( Locale.JAPAN, "%4d", team.getAllHomeGameNum( m_stage ) - team.getHomeGameNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合残り
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			// The home and away point getters take conf, while the total row calls getWinPoint
			// with the stage only.
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeWinPoint( m_stage, conf ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeWinNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 負け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeDrawNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 引き分け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 48;
			// The win rate is built from wins and losses only; draws are not passed in.
			text	= LeagueUtil.getWinPercentString( team.getHomeWinNum( m_stage ), team.getHomeLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝率
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 失点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 72;
			// Scored minus conceded, e.g. 20 and 25 prints "  -5".
			text	= String.format( Locale.JAPAN, "%4d", team.getHomeScore( m_stage ) - team.getHomeLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得失点差
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
		}
		xpos	+= line_height;
		
		// Y 軸描画チェック
		if ( ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
		{
			// The away row repeats the home row's column steps with the away getters, so its cells
			// line up under the same headers.
			text	= conf.getAwayName();
			if ( p_paint.measureText( text ) >= left )
				// チーム名描画
				p_canvas.drawText( text, 0, xpos - fm.ascent, p_paint );
			// アウェイ成績・成績
			int x	= title_w + 64;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayGameNum( m_stage ) );
			float	lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAllAwayGameNum( m_stage ) - team.getAwayGameNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合残り
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayWinPoint( m_stage, conf ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayWinNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 負け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayDrawNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 引き分け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 48;
			text	= LeagueUtil.getWinPercentString( team.getAwayWinNum( m_stage ), team.getAwayLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝率
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 失点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 72;
			text	= String.format( Locale.JAPAN, "%4d", team.getAwayScore( m_stage ) - team.getAwayLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得失点差
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
		}
		xpos	+= line_height;
		
		// Y 軸描画チェック
		if ( ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
		{
			// The total row uses the overall getters with the same x steps, under a fixed label.
			text	= "合計";
			if ( p_paint.measureText( text ) >= left )
				// 合計描画
				p_canvas.drawText( text, 0, xpos - fm.ascent, p_paint );
			// 合計成績・成績
			int x	= title_w + 64;
			text	= String.format( Locale.JAPAN, "%4d", team.getGameNum( m_stage ) );
			float	lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getAllGameNum( m_stage ) - team.getGameNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 試合残り
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getWinPoint( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getWinNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝ち数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 負け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getDrawNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 引分け数
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 48;
			text	= LeagueUtil.getWinPercentString( team.getWinNum( m_stage ), team.getLoseNum( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 勝率
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += w_size;
			text	= String.format( Locale.JAPAN, "%4d", team.getLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 失点
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
			x += 72;
			text	= String.format( Locale.JAPAN, "%4d", team.getScore( m_stage ) - team.getLostScore( m_stage ) );
			lng		= p_paint.measureText( text );
			if ( ( x >= left ) && ( x - lng ) <= right )
				// 得失点差
				p_canvas.drawText( text, x - lng, xpos - fm.ascent, p_paint );
		}
		xpos	+= line_height;
		
		// 順位表示
		{
			String	rank_disp	= "";
			// The extra advance leaves one blank row before the rank; getHeight's 7 fixed rows are
			// the name, header, home, away, total, blank and rank rows.
			xpos	+= line_height;
			// Y 軸描画チェック
			if ( ( ( xpos + line_height ) >= top ) && ( xpos <= bottom ) )
			{
				// グループとソート条件の取得
				Group				group	= data.getGroup( team.getGroup() );
				ArrayList<Sort>		sort	= conf.getSort();
				// 順位計算
				Ranking				ranking	= new Ranking( group, m_stage, sort, conf );
				rank_disp	+= String.format( Locale.JAPAN
											, "\u9806\u4f4d%2d\u4f4d "
											, ranking.getRank( team ) );
				// 最終順位計算
				RankingMinMax	min_max	= new RankingMinMax( group, m_stage, sort, conf );
				// When the two bounds from RankingMinMax are equal a single rank is printed;
				// otherwise both are printed as a range, max first.
				int	max	= min_max.getMaxRank( team );
				int	min	= min_max.getMinRank( team );
				if ( max == min )
					rank_disp	+= String.format( Locale.JAPAN
												, "\u6700\u7d42\u9806\u4f4d%2d\u4f4d"
												, max );
				else
					rank_disp	+= String.format( Locale.JAPAN
												, "\u6700\u7d42\u9806\u4f4d%2d-%2d\u4f4d"
												, max, min );
				// 順位描画
				if ( p_paint.measureText( rank_disp ) >= left )
					// 順位描画
					p_canvas.drawText( rank_disp, 0, xpos - fm.ascent, p_paint );
			}
		}
	}
	/**
	 * Draws the header labels at y p_ypos using the same right-aligned x steps as the stat rows in
	 * paint_top (start p_item_width + 64, then 40s, 48 before the seventh, 72 before the last), so
	 * each label sits over its column.
	 */
	private void paint_top_title( Canvas p_canvas, Paint p_paint, int p_ypos, int p_item_width, int p_left, int p_right )
	{
		final int	w_size	= 40;
		
		Paint.FontMetricsInt	fm		= p_paint.getFontMetricsInt();
		int						x		= p_item_width + 64;
		float					size	= p_paint.measureText( "\u8a66\u5408\u6570" );
		String					text	= "\u8a66\u5408\u6570";
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 試合数
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u6b8b\u308a";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 試合残り
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u52dd\u70b9";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 勝ち点
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u52dd\u3061";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 勝ち数
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u8ca0\u3051";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 負け数
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u5f15\u5206";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 引き分け数
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += 48;
		text	= "\u52dd\u7387";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 勝率
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u5f97\u70b9";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 得点
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		x += w_size;
		text	= "\u5931\u70b9";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 失点
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
		// The last column's right edge lands at p_item_width + 464, the figure getWidth adds to
		// the label width.
		x += 72;
		text	= "\u5f97\u5931\u70b9\u5dee";
		size	= p_paint.measureText( text );
		if ( ( x >= p_left ) && ( x - size ) <= p_right )
			// 得失点差
			p_canvas.drawText( text, x - size, p_ypos - fm.ascent, p_paint );
	}
	
	/**
	 * Draws one 16-unit row per game in the parent's chosen order, with column widths from the
	 * parent; the clicked row gets an orange background and the selected game is drawn bold.
	 */
	private void paint_bottom( Canvas p_canvas, int p_left, int p_top, int p_width, int p_height, Paint p_paint )
	{
		final int w_size		= 16;
		
		LeagueData	data	= m_parent.getLeagueData();
		Conf		conf	= data.getConf();
		Team		team	= data.getTeam( m_team_id );

		// 背景描画
		p_canvas.drawColor( 0xFFFFFFFF );
	
		// 縮尺考慮
		float	density	= m_parent.getDensity();
		int		left	= (int)( p_left / density );
		int		right	= (int)( ( p_left + p_width ) / density );
		int		top		= (int)( p_top / density );
		int		bottom	= (int)( ( p_top + p_height ) / density );
		// クリック点もあわせる
		boolean		click		= m_parent.isClicked();		// クリック情報
		EnumViewPlace	placeClick	= m_parent.getClickPlace();	// クリック状況
		// The click y is converted into the same unscaled units as the rows.
		int			yClick		= (int)( m_parent.getClickY() / density );
		// The highlight bar for a clicked row spans from 0 to this separator position.
		int			lastSepPlace = m_parent.getLastSeparatorPlace();
		p_canvas.scale( density, density );
		
		// 文字効果処理
		p_paint.setColor( Color.BLACK );
		p_paint.setTextSize( w_size );
		p_paint.setStyle( Paint.Style.FILL );
		
		// テキスト短縮考慮
		Paint.FontMetricsInt	fm		= p_paint.getFontMetricsInt();
		
		//------------------------
		// 試合一覧の作成
		ArrayList<Game>	game_list	= new ArrayList<>();
		// With all stages every vs index up to getMaxVsNum is used; otherwise only one stage's
		// block is used, e.g. vsNum 2 and stage 1 gives indexes 2 and 3.
		int		idx_max		= team.getMaxVsNum();
		int		idx_start	= 0;
		// 選択されたグループ分だけを表示
		if ( ! m_stage.isAll() )
		{
			idx_max		= m_stage.getVsNum();
			idx_start	= m_stage.getStage() * idx_max;
		}
		for ( int vs = 0 ; vs < idx_max ; ++vs )
		{
			int	vs_index	= idx_start + vs;
			for ( int game = 0, max = team.getGameNum( vs_index ) ; game < max ; ++game )
				game_list.add( team.getGame( vs_index, game ) );
		}
		//------------------------
		TzKind	tz	= m_parent.getTimeZoneKind();	// タイムゾーン
		Comparator<Game>	comparator;	// ソート用Comparator
		// ORDER_ROUND sorts by round; any other order sorts by date, both using the current
		// time-zone kind.
		if ( m_parent.getOrder() == EnumOrder.ORDER_ROUND )
			comparator	= new CmpGameRound( tz );
		else
			comparator	= new CmpGameDate( tz );
		
		// 試合結果リストをソート
		Collections.sort( game_list, comparator );
		
		int		ypos	= 0;
		Group	group	= data.getGroup( team.getGroup() );
		Game	game_sel	= m_parent.getSelectGame();	// 選択された場合はボールドにする
		for ( Game game : game_list )
		{
			// Y 軸描画チェック
			if ( ( ypos + w_size ) >= top && ( ypos ) <= bottom )
			{
				// クリック点の処理
				if ( click && ( placeClick == EnumViewPlace.VIEW_BOTTOM ) && ( ypos <= yClick ) && ( ypos + w_size > yClick ) )
				{
					// クリック行を強調色にする
					p_paint.setColor( m_parent.getColor( R.color.orange ) );
					// The background is filled before any text so the text stays on top, and the
					// color is reset to black for the text.
					p_canvas.drawRect( 0, ypos, lastSepPlace, ypos + w_size, p_paint );
					// 色を戻す
					p_paint.setColor( Color.BLACK );
				}
				// Bold is set for every row and cleared at the end, because the Paint is shared
				// with the caller.
				p_paint.setFakeBoldText( game.equals( game_sel ) );
				int	xpos	= 0;
				int	region;
				// ROUND
				region	= m_parent.getRoundSize();
				// Each column advances xpos by its width whether or not it was drawn, so later
				// columns stay aligned.
				if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
					ViewUtil.drawEllipsisText( p_canvas, game.getRound().toString( m_stage, group, tz ), xpos, ypos - fm.ascent, region, p_paint );
				xpos	+= region;
				// 日付
				region	= m_parent.getDateSize();
				if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
				{
					GameDate	date	= game.getDate( tz );
					if ( date.hasDate() )
						ViewUtil.drawEllipsisText( p_canvas, date.toString(), xpos, ypos - fm.ascent, region, p_paint );
				}
				xpos	+= region;
				// 時刻
				region	= m_parent.getTimeSize();
				if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
				{
					GameTime	time	= game.getTime( tz );
					if ( time.hasTime() )
						ViewUtil.drawEllipsisText( p_canvas, time.toString(), xpos, ypos - fm.ascent, region, p_paint );
				}
				xpos	+= region;
				// タイムゾーン
				if ( tz == TzKind.TZ_LOCAL )
				{
					region	= m_parent.getTimeZoneSize();
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, game.getTimeZoneString(), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
				}
				// 対戦相手
				region	= m_parent.getOpponentTeamSize();
				// When this team is home, the opponent is the away team and the place shows the
				// home name; otherwise the reverse.
				if ( game.getHomeTeam() == team.getId() )
				{
					
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, data.getTeam( game.getAwayTeam() ).getName(), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
					// ホーム
					region	= m_parent.getPlaceSize();
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, conf.getHomeName(), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
				}
				else
				{
					
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, data.getTeam( game.getHomeTeam() ).getName(), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
					// アウェイ
					region	= m_parent.getPlaceSize();
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, conf.getAwayName(), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
				}
				// 結果マーク
				region	= m_parent.getResultSize();
				// RESULT_STOP shows a fixed label in the result column and skips the score column;
				// RESULT_INV leaves both blank but keeps their space.
				if ( game.getResult() == Result.RESULT_STOP )
				{
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, "\u4e2d\u6b62", xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
					xpos	+= m_parent.getScoreSize();
				}
				else if ( game.getResult() == Result.RESULT_INV )
					xpos	+= region + m_parent.getScoreSize();
				else
				{
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
						ViewUtil.drawEllipsisText( p_canvas, LeagueUtil.getResultMark( game, team.getId(), "", "" ), xpos, ypos - fm.ascent, region, p_paint );
					xpos	+= region;
					// 結果・得点
					region	= m_parent.getScoreSize();
					if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
					{
						// The team's own score comes first, e.g. away with home 1 and away 3
						// prints "3-1".
						if ( game.getHomeTeam() == team.getId() )
							ViewUtil.drawEllipsisText( p_canvas, game.getHomeScore() + "-" + game.getAwayScore(), xpos, ypos - fm.ascent, region, p_paint );
						else
							ViewUtil.drawEllipsisText( p_canvas, game.getAwayScore() + "-" + game.getHomeScore(), xpos, ypos - fm.ascent, region, p_paint );
					}
					xpos	+= region;
				}
				// ノート
				region	= m_parent.getNoteSize();
				if ( ( ( xpos + region ) >= left ) && ( xpos <= right ) )
					ViewUtil.drawEllipsisText( p_canvas, game.getNote(), xpos, ypos - fm.ascent, region, p_paint );
			}
			// ypos advances for every game, drawn or not, so row positions match the list index.
			ypos	+= w_size;
		}
		
		// Restores normal weight on the shared Paint.
		p_paint.setFakeBoldText( false );
	}

	@Override
	public void paint_separator( Canvas p_canvas, EnumViewPlace p_place, int p_left, int p_top, int p_width, int p_height, Paint p_paint )
	{
		// Only the game list gets a separator: a 2-unit vertical bar at the right edge of the
		// column chosen by the parent's header index, with nothing drawn for a negative index.
		// Columns are counted in paint_bottom's order: round, date, time, optional time zone,
		// opponent, place, result, score, note.
		if ( p_place == EnumViewPlace.VIEW_BOTTOM )
		{
			// 選択中の見出し位置
			int	header	= m_parent.getHeaderIndex();
			//-----------------------------
			//--------- 分割の作成 ---------
			//-----------------------------
			if ( header >= 0 )
			{
				// ROUND
				int	xpos =  m_parent.getRoundSize();
				// Date
				if ( header > 0 )
					xpos += m_parent.getDateSize();
				// 時刻
				if ( header > 1 )
					xpos += m_parent.getTimeSize();
				
				// index is the last header number before the opponent column: 2 normally, 3 with
				// the time-zone column, e.g. header 4 with TZ_LOCAL ends after the opponent, and
				// without it ends after the place.
				int index	= 2;
				// タイムゾーン
				if ( m_parent.getTimeZoneKind() == TzKind.TZ_LOCAL )
				{
					if ( header > index )
						xpos	+= m_parent.getTimeZoneSize();
					index	= 3;
				}
				// 対戦相手
				if ( header > index )
					xpos += m_parent.getOpponentTeamSize();
				// 場所
				if ( header > index + 1 )
					xpos += m_parent.getPlaceSize();
				// 結果マーク
				if ( header > index + 2 )
					xpos += m_parent.getResultSize();
				// 結果・得点
				if ( header > index + 3 )
					xpos += m_parent.getScoreSize();
				// ノート
				if ( header > index + 4 )
					xpos += m_parent.getNoteSize();
				
				// 縮尺考慮
				float	density	= m_parent.getDensity();
				int		left	= xpos;
				int		right	= xpos + 2;
				int		top		= (int)( p_top / density );
				int		bottom	= (int)( ( p_top + p_height ) / density );
				// 区切り線部分を表示
				p_paint.setColor( Color.BLACK );
				p_canvas.drawRect( left, top, right, bottom, p_paint );
			}
		}
	}

	/**
	 * Top height is the note rows plus 7 fixed rows; bottom height is one row per game. Both are
	 * scaled by density, e.g. two note lines at density 1.5 give (2+7)*16*1.5 = 216.
	 */
	@Override
	public int getHeight( EnumViewPlace p_place )
	{
		final int line_height = 16;

		Team	team	= m_parent.getLeagueData().getTeam( m_team_id );
		// 縦幅の設定
		if ( p_place == EnumViewPlace.VIEW_TOP )
		{
			int	height	= 0;
			// ノート情報の高さ計算
			if ( ! team.getNote().isEmpty() )
				height	+= team.getNote().split( "\n" ).length;
			// チーム名・見出し・成績・順位の行も加える (+7)
			return (int)( ( height + 7 ) * line_height * m_parent.getDensity() );
		}

		//------------------------
		// 試合一覧の作成
		ArrayList<Game>	game_list	= new ArrayList<>();
		int		idx_max		= team.getMaxVsNum();
		int		idx_start	= 0;
		// 選択されたグループ分だけを表示
		if ( ! m_stage.isAll() )
		{
			idx_max		= m_stage.getVsNum();
			idx_start	= m_stage.getStage() * idx_max;
		}
		for ( int vs = 0 ; vs < idx_max ; ++vs )
		{
			int	vs_index	= idx_start + vs;
			for ( int game = 0, max = team.getGameNum( vs_index ) ; game < max ; ++game )
				game_list.add( team.getGame( vs_index, game ) );
		}
		//-----------------------------------------
		return (int)( game_list.size() * line_height * m_parent.getDensity() );
	}
	
	/**
	 * Top width is the largest of the rounded title width, each note's width plus its 16 indent,
	 * and the label column plus the stat columns; bottom width is the last separator plus 48. The
	 * result is scaled by density.
	 */
	@Override
	public int getWidth( EnumViewPlace p_place )
	{
		int	width;
		float	density	= m_parent.getDensity();
		if ( p_place == EnumViewPlace.VIEW_TOP )
		{
			LeagueData	data	= m_parent.getLeagueData();
			Conf		conf	= data.getConf();
			Team		team	= data.getTeam( m_team_id );
			// A fresh Paint at size 16 matches paint_top's text size, so widths are measured in
			// the same unscaled units.
			Paint	paint	= new Paint();
			paint.setTextSize( 16 );
			width	= (int)paint.measureText( team.getName() + "(" + m_stage.toString() + ")" );
			width	+= 7;
			width	/= 8;
			width	*= 8;
			for ( String note : team.getNote().split( "\n" ) )
			{
				int	wd	= (int)paint.measureText( note ) + 16;
				if ( width < wd )
					width	= wd;
			}
			// ホーム名の幅
			int	title_w	= (int)paint.measureText( conf.getHomeName() );
			// 最低幅を確保
			if ( 32 >= title_w )
				title_w	= 32;
			// アウェイ名の方が広ければそちらに合わせる
			int	_w	= (int)paint.measureText( conf.getAwayName() );
			if ( title_w < _w )
				title_w	= _w;
			title_w	+= 7;
			title_w	/= 8;
			title_w	*= 8;
			// 項目幅分を計算
			title_w	+= 464;
			if ( width < title_w )
				width	= title_w;
		}
		else
			width	= m_parent.getLastSeparatorPlace() + 48;
		return (int)( width * density );
	}
	
	@Override
	public String getTitle()
	{
		// Built from a fixed prefix, the team's name and the stage in full-width parentheses.
		return "\u30c1\u30fc\u30e0\u6226\u7e3e\u30fc" + m_parent.getLeagueData().getTeam( m_team_id ).getName()
				+ "（" + m_stage.toString() + "）";
	}
	
	// 指定されたチーム・段階と同じか？
	boolean isSameView( int p_team_id, DispStage p_stage )
	{
		// The team id is checked first; the stages are compared with equals.
		if ( p_team_id != m_team_id )
			return	false;
		return	m_stage.equals( p_stage );
	}
	
	// 最適な開始位置を求める
	int	getStartPosition()
	{
		// Returns the scroll offset of the first RESULT_INV game in the sorted list, scaled by
		// density, using the same list building and sort as paint_bottom.
		int	line_height = 16;
		
		LeagueData	data	= m_parent.getLeagueData();
		
		Team	team		= data.getTeam( m_team_id );
		//------------------------
		// 試合一覧の作成
		ArrayList<Game>	game_list	= new ArrayList<>();
		int		idx_max		= team.getMaxVsNum();
		int		idx_start	= 0;
		// 選択されたグループ分だけを表示
		if ( ! m_stage.isAll() )
		{
			idx_max		= m_stage.getVsNum();
			idx_start	= m_stage.getStage() * idx_max;
		}
		for ( int vs = 0 ; vs < idx_max ; ++vs )
		{
			int	vs_index	= idx_start + vs;
			for ( int game = 0, max = team.getGameNum( vs_index ) ; game < max ; ++game )
				game_list.add( team.getGame( vs_index, game ) );
		}
		//------------------------
		TzKind	tz	= m_parent.getTimeZoneKind();	// タイムゾーン
		Comparator<Game>	comparator;	// ソート用Comparator
		if ( m_parent.getOrder() == EnumOrder.ORDER_ROUND )
			comparator	= new CmpGameRound( tz );
		else
			comparator	= new CmpGameDate( tz );
		
		// 試合結果リストをソート
		Collections.sort( game_list, comparator );
		
		int		ypos	= 0;
		for ( Game game : game_list )
		{
			if ( game.getResult() == Result.RESULT_INV )
				// 一番先頭の未実施の試合を表示
				return (int)( ypos * line_height * m_parent.getDensity() );
			ypos++;
		}
		
		// Zero when no game has RESULT_INV.
		return	0;
	}
	
	// 指定された座標の試合を返す
	Game getGame( EnumViewPlace p_place, int p_xpos )
	{
		// Maps a position in the game list to its game by rebuilding and sorting the list exactly
		// as paint_bottom does; p_xpos is treated as the row offset.
		int	line_height = 16;
		
		// 詳細部分の場合に処理する
		if ( p_place == EnumViewPlace.VIEW_BOTTOM )
		{
			LeagueData	data	= m_parent.getLeagueData();
			
			Team	team		= data.getTeam( m_team_id );
			//------------------------
			// 試合一覧の作成
			ArrayList<Game>	game_list	= new ArrayList<>();
			int		idx_max		= team.getMaxVsNum();
			int		idx_start	= 0;
			// 選択されたグループ分だけを表示
			if ( ! m_stage.isAll() )
			{
				idx_max		= m_stage.getVsNum();
				idx_start	= m_stage.getStage() * idx_max;
			}
			for ( int vs = 0 ; vs < idx_max ; ++vs )
			{
				int	vs_index	= idx_start + vs;
				for ( int game = 0, max = team.getGameNum( vs_index ) ; game < max ; ++game )
					game_list.add( team.getGame( vs_index, game ) );
			}
			//------------------------
			TzKind	tz	= m_parent.getTimeZoneKind();	// タイムゾーン
			Comparator<Game>	comparator;	// ソート用Comparator
			if ( m_parent.getOrder() == EnumOrder.ORDER_ROUND )
				comparator	= new CmpGameRound( tz );
			else
				comparator	= new CmpGameDate( tz );
			
			// 試合結果リストをソート
			Collections.sort( game_list, comparator );
			// The row index is the offset divided by 16, e.g. 40 gives index 2.
			int		gameIndex	= p_xpos / line_height;
			if ( gameIndex < game_list.size() )
				return	game_list.get( gameIndex );
		}
		
		// Null for the top part or for a position past the last row.
		return	null;
	}
	
	DispStage	getStage()
	{
		return	m_stage;
	}
	
	Group	getGroup()
	{
		LeagueData	data	= m_parent.getLeagueData();
		// Looks up the team's group from the current data on each call.
		return	data.getGroup( data.getTeam( m_team_id ).getGroup() );
	}
	
	TeamViewSave getViewSave()
	{
		// Returns a new object holding only the team id and stage.
		return	new TeamViewSave( m_team_id, m_stage );
	}
	
	boolean	canDisplay()
	{
		// 試合が存在するか？
		return ( m_parent.getLeagueData().getTeam( m_team_id ).getAllGameNum( m_stage ) > 0 );
	}
}
