package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.sort.Ranking;

/**
 * 推移表の順位軸クラス。
 */
class TransitionRankAxis implements TransitionVertAxis {

	/** 派生元ビュー。 */
	private final TransitionView m_parent;

	/** チーム数。 */
	private final int m_team_num;

	/** 有効フラグ。 */
	private boolean m_is_valid = false;
	/** 日付。 */
	private GameDate m_date;
	/** 有効フラグ。 */
	private boolean m_is_valid_date = false;
	/** 節。 */
	private Round m_round;
	/** 有効フラグ。 */
	private boolean m_is_valid_round = false;
	/** チーム順位。 */
	private Ranking m_rank;

	/**
	 * コンストラクタ。
	 *
	 * @param parent   派生元ビュー
	 * @param team_num チーム数
	 */
	TransitionRankAxis(TransitionView parent, int team_num) {
		m_parent = parent;
		m_team_num = team_num;
	}

	/**
	 * 再表示で必要になるデータをクリアする。<br>
	 * データの入れ替え時に利用される。<br>
	 */
	@Override
	public void clear() {
		m_is_valid = false;
	}

	/**
	 * 軸を描画する。
	 *
	 * @param canv 描画オブジェクト
	 * @param paint 描画スタイル
	 * @param x   描画対象のＸ座標
	 * @param y   描画対象のＹ座標
	 * @param height 描画対象の領域の高さ
	 */
	@Override
	public void paint(Canvas canv, Paint paint, int x, int y, int height) {
		int offset_y;
		// The table is bottom-aligned: it is one 16 px row per team (getMaxPos()*16+16), and any
		// extra height goes above it. For example, 10 teams in a height of 200 gives an offset of
		// 200-160 = 40.
		if (height > getMaxPos() * 16 + 16) {
			offset_y = height - (getMaxPos() * 16 + 16);
		} else {
			offset_y = 0;
		}
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Draw a label only if its 16 px row overlaps the visible band y..y+height.
		if (offset_y + 16 >= y && offset_y <= y + height) {
			canv.drawText("1位", x - paint.measureText("1位") - 8, offset_y - metrics.ascent, paint); // 1 位
		}
		// Labels go on every 5th rank below the last. The last rank is drawn separately after the
		// loop, so 12 teams show 1, 5, 10, 12 and 10 teams show 1, 5, 10 with no duplicate 10.
		for (int rank = 5; rank < m_team_num; rank += 5) {
			// Rank r sits on row r-1 counted from the top, so rank 1 is the top row.
			int pos = offset_y + (rank - 1) * 16;
			if (pos + 16 >= y && pos <= y + height) {
				String rank_str = String.format(Locale.JAPAN, "%d位", rank);
				canv.drawText(rank_str, x - paint.measureText(rank_str) - 8, pos - metrics.ascent, paint); // 5 位以降
			}
		}
		int pos = offset_y + (m_team_num - 1) * 16;
		if (pos + 16 >= y && pos <= y + height) {
			String rank_str = String.format(Locale.JAPAN, "%d位", m_team_num);
			canv.drawText(rank_str, x - paint.measureText(rank_str) - 8, pos - metrics.ascent, paint); // ラスト
		}
	}

	/**
	 * 指定チーム、指定段階の軸データを取得する。<br>
	 *
	 * @param team  チーム
	 * @param stage 段階
	 * @param date  日付
	 * @return Ｙ軸のデータ値（順位）
	 */
	@Override
	public int getValue(Team team, DispStage stage, GameDate date) {
		// The cached ranking is keyed only by date. Team group and stage are not part of the key,
		// so clear() must be called before switching group or stage.
		if (!m_is_valid || !m_is_valid_date || !m_date.equals(date)) {
			m_is_valid = true;
			m_is_valid_date = true;
			// Clearing the round flag makes a later round-based query rebuild instead of reusing
			// this date-based ranking.
			m_is_valid_round = false;
			m_date = date;
			LeagueData league = m_parent.getLeagueData();
			Conf conf = league.getConf();
			TzKind tz_kind = m_parent.getTimeZoneKind();
			m_rank = new Ranking(league.getGroup(team.getGroup()), stage, conf.getSort(), tz_kind, date, conf);
		}
		return m_rank.getRank(team);
	}

	/**
	 * 指定試合、指定段階の軸データを取得する。<br>
	 *
	 * @param team   チーム
	 * @param stage  段階
	 * @param round 節
	 * @return Ｙ軸のデータ値（順位）
	 */
	@Override
	public int getValue(Team team, DispStage stage, Round round) {
		if (!m_is_valid || !m_is_valid_round || !round.equals(m_round)) {
			m_is_valid = true;
			m_is_valid_date = false;
			m_is_valid_round = true;
			m_round = round;
			LeagueData league = m_parent.getLeagueData();
			Conf conf = league.getConf();
			m_rank = new Ranking(league.getGroup(team.getGroup()), stage, conf.getSort(), round, conf);
		}
		return m_rank.getRank(team);
	}

	/**
	 * 指定試合、指定日付、指定段階の軸データを取得する。<br>
	 *
	 * @param team   チーム
	 * @param stage  段階
	 * @param round  節
	 * @param date 日付
	 * @return Ｙ軸のデータ値（順位）
	 */
	@Override
	public int getValue(Team team, DispStage stage, Round round, GameDate date) {
		// Reuse the cached ranking only if both the round and the date match the ones it was built
		// with.
		if (!m_is_valid || !m_is_valid_round || !round.equals(m_round) || !m_is_valid_date || !date.equals(m_date)) {
			m_is_valid = true;
			m_is_valid_date = true;
			m_is_valid_round = true;
			m_round = round;
			m_date = date;
			LeagueData league = m_parent.getLeagueData();
			Conf conf = league.getConf();
			TzKind tz_kind = m_parent.getTimeZoneKind();
			m_rank = new Ranking(league.getGroup(team.getGroup()), stage, conf.getSort(), tz_kind, round, date, conf);
		}
		return m_rank.getRank(team);
	}

	/**
	 * 現在日付、指定段階の軸データを取得する。<br>
	 *
	 * @param team   チーム
	 * @param stage  段階
	 * @return Ｙ軸のデータ値（順位）
	 */
	@Override
	public int getValue(Team team, DispStage stage) {
		// Reuse only a ranking built with neither date nor round. Any date- or round-based ranking
		// forces a rebuild.
		if (!m_is_valid || m_is_valid_date || m_is_valid_round) {
			m_is_valid = true;
			m_is_valid_date = false;
			m_is_valid_round = false;
			LeagueData league = m_parent.getLeagueData();
			Conf conf = league.getConf();
			m_rank = new Ranking(league.getGroup(team.getGroup()), stage, conf.getSort(), conf);
		}
		return m_rank.getRank(team);
	}

	/**
	 * 最大位置を取得する。<br>
	 *
	 * @return 最大位置(0 ～ n-1)
	 */
	@Override
	public int getMaxPos() {
		return m_team_num - 1;
	}

	/**
	 * 指定成績値の座標を取得する。<br>
	 *
	 * @param val 順位（１位が1、最下位がＮ）
	 * @return Ｙ座標（１位がＮ－１、最下位が0）
	 */
	@Override
	public int getPos(int val) {
		// Inverse of rank. With 10 teams, rank 1 maps to 9 (top) and rank 10 maps to 0.
		return m_team_num - val;
	}

	/**
	 * 軸の名称を取得する。<br>
	 *
	 * @return 軸の名称
	 */
	@Override
	public String getName() {
		return "順位";
	}

	/**
	 * 同じ設定か否かを判定する。<br>
	 *
	 * @param type　比較対象
	 * @return true: 同一、false: それ以外
	 */
	@Override
	public boolean isSame(EnumVertAxis type) {
		return type == EnumVertAxis.RANK_AXIS;
	}

	@Override
	public String getAxisName(int pos) {
		// Inverse of getPos. With 10 teams, pos 9 gives "1位".
		return String.format(Locale.JAPAN, "%d位", m_team_num - pos);
	}

	@Override
	public EnumVertAxis getVertAxis() {
		return EnumVertAxis.RANK_AXIS;
	}

}
