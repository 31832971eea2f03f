package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * {@link TransitionVertAxis} の勝敗差実装
 */
class TransitionDiffWinAxis implements TransitionVertAxis {

	private final TransitionView m_parent;

	/**
	 * After clear, both values are 0, so the range always includes zero.
	 */
	private int m_max_diff_win;
	private int m_min_diff_win;

	TransitionDiffWinAxis(TransitionView parent) {
		m_parent = parent;
	}

	/**
	 * データをクリア
	 */
	@Override
	public void clear() {
		m_max_diff_win = 0;
		m_min_diff_win = 0;
	}

	/**
	 * 描画
	 *
	 * @param canvas	{@link Canvas}
	 * @param paint		{@link Paint}
	 * @param view_x	ポジションX
	 * @param view_y	ポジションY
	 * @param height	高さ（スケール補正済み）
	 */
	@Override
	public void paint(Canvas canvas, Paint paint, int view_x, int view_y, int height) {
		int max_pos = getMaxPos();
		int vert_height = 16+max_pos*16;
		int offset = 0;
		if (height > vert_height) {
			offset = height-vert_height;
		}
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// max_value is the next multiple of 5 strictly above the maximum, and min_value is the
		// multiple of 5 at or below the minimum. For example, max 7 gives 10, max 10 gives 15, and
		// min -7 gives -10.
		int max_value = (m_max_diff_win/5+1)*5;
		int min_value = ((m_min_diff_win-4)/5)*5;
		// There is one 16dp row per unit and a label every 5 units. The loop stops before
		// min_value, which is drawn separately below.
		for (int i = max_value; i > min_value; i -= 5) {
			int pos = offset+(max_value-i)*16;
			if (!(pos+16 < view_y || pos > view_y+height)) {
				String s = String.format(Locale.JAPAN, "%d", i);
				float len = paint.measureText(s);
				// Labels are right-aligned 8dp to the left of the axis line at view_x.
				canvas.drawText(s, view_x-len-8, pos-fontMetrics.ascent, paint);
			}
		}
		int pos = offset+(max_value-min_value)*16;
		if (!(pos+16 < view_y || pos > view_y+height)) {
			String s = String.format(Locale.JAPAN, "%d", min_value);
			float len = paint.measureText(s);
			canvas.drawText(s, view_x-len-8, pos-fontMetrics.ascent, paint);
		}
	}

	/**
	 * 値を取得
	 *
	 * @param team	{@link Team}
	 * @param stage	{@link DispStage}
	 * @param date	{@link GameDate}
	 * @return		軸の値
	 */
	@Override
	public int getValue(Team team, DispStage stage, GameDate date) {
		// All getValue overloads share the same min and max tracking. They must all be called
		// before getMaxPos, getPos or paint give a full range.
		TzKind tz_kind = m_parent.getTimeZoneKind();
		int diff_win = team.getWinNum(stage, tz_kind, date)-team.getLoseNum(stage, tz_kind, date);
		if (diff_win > m_max_diff_win) {
			m_max_diff_win = diff_win;
		}
		if (diff_win < m_min_diff_win) {
			m_min_diff_win = diff_win;
		}
		return diff_win;
	}

	/**
	 * 値を取得
	 *
	 * @param team	{@link Team}
	 * @param stage	{@link DispStage}
	 * @param round	{@link Round}
	 * @return		軸の値
	 */
	@Override
	public int getValue(Team team, DispStage stage, Round round) {
		int diff_win = team.getWinNum(stage, round)-team.getLoseNum(stage, round);
		if (diff_win > m_max_diff_win) {
			m_max_diff_win = diff_win;
		}
		if (diff_win < m_min_diff_win) {
			m_min_diff_win = diff_win;
		}
		return diff_win;
	}

	/**
	 * 値を取得
	 *
	 * @param team	{@link Team}
	 * @param stage	{@link DispStage}
	 * @param round	{@link Round}
	 * @param date	{@link GameDate}
	 * @return		軸の値
	 */
	@Override
	public int getValue(Team team, DispStage stage, Round round, GameDate date) {
		TzKind tz_kind = m_parent.getTimeZoneKind();
		int diff_win = team.getWinNum(stage, tz_kind, round, date)-team.getLoseNum(stage, tz_kind, round, date);
		if (diff_win > m_max_diff_win) {
			m_max_diff_win = diff_win;
		}
		if (diff_win < m_min_diff_win) {
			m_min_diff_win = diff_win;
		}
		return diff_win;
	}

	/**
	 * 値を取得
	 *
	 * @param team	{@link Team}
	 * @param stage	{@link DispStage}
	 * @return		軸の値
	 */
	@Override
	public int getValue(Team team, DispStage stage) {
		int diff_win = team.getWinNum(stage)-team.getLoseNum(stage);
		if (diff_win > m_max_diff_win) {
			m_max_diff_win = diff_win;
		}
		if (diff_win < m_min_diff_win) {
			m_min_diff_win = diff_win;
		}
		return diff_win;
	}

	/**
	 * 軸の最大位置情報を取得
	 *
	 * @return	最大位置
	 */
	@Override
	public int getMaxPos() {
		// For example, max 7 and min -7 give 10 - (-10) = 20.
		return ((m_max_diff_win/5+1)*5)-(((m_min_diff_win-4)/5)*5);
	}

	/**
	 * 位置を取得
	 *
	 * @param val	スコア
	 * @return		位置
	 */
	@Override
	public int getPos(int val) {
		// Shifts a value so that min_value becomes position 0. For example, -7 maps to 3 when
		// min_value is -10.
		return val-(((m_min_diff_win-4)/5)*5);
	}


	/**
	 * 名前を取得
	 *
	 * @return	名前
	 */
	@Override
	public String getName() {
		return "勝数－敗数";
	}

	/**
	 * 設定が変更されたか判定
	 *
	 * @param vert_axis_type	{@link EnumVertAxis}
	 * @return					true：同じ設定、false：異なる設定
	 */
	@Override
	public boolean isSame(EnumVertAxis vert_axis_type) {
		return vert_axis_type == EnumVertAxis.DIFF_WIN_AXIS;
	}

	/**
	 * 位置に応じたガイドラベル名を取得
	 *
	 * @param pos	位置
	 * @return		ラベル名
	 */
	@Override
	public String getAxisName(int pos) {
		// This is the inverse of getPos.
		int val = ((m_min_diff_win-4)/5)*5+pos;
		return String.format(Locale.JAPAN, "%d", val);
	}

	/**
	 * {@link EnumVertAxis} を取得
	 *
	 * @return	{@link EnumVertAxis}
	 */
	@Override
	public EnumVertAxis getVertAxis() {
		return EnumVertAxis.DIFF_WIN_AXIS;
	}
}
