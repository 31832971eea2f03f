/*
 * Vertical axis that plots win points. Each getValue overload asks the team for its points at the
 * given stage, round or date and widens a shared minimum and maximum, so getMaxPos, getPos,
 * getAxisName and paint reflect every value read since the last clear. Rows are one point each,
 * counted up from the minimum, and the top is the next multiple of five strictly above the
 * maximum.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;

//-----------------------------------------------------------------------------
/// 縦軸が勝点の場合の詳細
//-----------------------------------------------------------------------------
class TransitionWinPtAxis implements TransitionVertAxis {
    //-------------------------------------------------------------------------
    /// 親ビュー
    //-------------------------------------------------------------------------
    private final TransitionView  m_parent;

    //-------------------------------------------------------------------------
    /// 最大勝点／最小勝点
    //-------------------------------------------------------------------------
    private int  m_max_win_pt;
    /**
     * Both start at 0 after clear and only widen, so the range always includes 0.
     */
    private int  m_min_win_pt;

    //-------------------------------------------------------------------------
    /// コンストラクタ
    //-------------------------------------------------------------------------
    TransitionWinPtAxis(TransitionView parent)
    {
        m_parent = parent;
    }

    //-------------------------------------------------------------------------
    /// クリア
    //-------------------------------------------------------------------------
    @Override public void clear()
    {
        // Must run before a new set of getValue calls, or extremes from earlier data would stay in
        // the range.
        m_max_win_pt = 0;
        m_min_win_pt = 0;
    }

    //-------------------------------------------------------------------------
    /// 縦軸情報の描画（引数：キャンバス・ペイント・縦軸メモリ幅・縦軸原点座標・最大高さ）
    //-------------------------------------------------------------------------
    @Override public void paint(Canvas canvas, Paint paint, int right_pos, int min_pos, int max_pos)
    {
        // 縦軸の長さ算出
        final int  bottom_of_chart_pos = getMaxPos()*16 + 16;

        // 余った領域の取得
        int oy = 0;
        // Here max_pos is the view height in dp, and the labels are bottom-aligned just like the
        // chart. For example, a height of 400 and a chart of 336 give oy 64.
        if ( max_pos > bottom_of_chart_pos ) {
            oy = (int)max_pos - bottom_of_chart_pos;
        }

        // 描画用フォント情報を取得
        final Paint.FontMetricsInt  fm = paint.getFontMetricsInt();

        // 縦軸の値メモリなど
        {
            // 最上段の勝点
            final int  top_pt = ( (m_max_win_pt / 5) + 1 )*5;

            // 最上段から５点刻みで順に描画
            for (int pt = top_pt; pt > m_min_win_pt; pt -= 5 ) {
                // 座標取得
                final int  draw_pos = (top_pt - pt)*16 + oy;
                // 領域内の場合は描画
                do {
                    // Labels above min_pos or below min_pos plus the view height are skipped.
                    if ( (draw_pos+16) < min_pos || draw_pos > min_pos + max_pos ) {
                        break;
                    }
                    final String  value = String.format(Locale.JAPAN, "%d", pt);
                    // Labels are right-aligned 8 dp left of the axis line.
                    final float   str_x = right_pos - paint.measureText(value) - (float)8;
                    canvas.drawText(value, str_x, draw_pos - fm.ascent, paint); ///< 文字描画
                } while ( false );
            }

            // 最小勝点は一枚追加で描画
            {
                // 座標取得
                final int  draw_pos = (top_pt - m_min_win_pt)*16 + oy;
                // 領域内の場合は描画
                do {
                    if ( (draw_pos+16) < min_pos || draw_pos > min_pos + max_pos ) {
                        break;
                    }
                    final String  value = String.format(Locale.JAPAN, "%d", m_min_win_pt);
                    final float  str_x = right_pos - paint.measureText(value) - (float)8;
                    canvas.drawText(value, str_x, draw_pos - fm.ascent, paint); ///< 文字描画
                } while ( false );
            }
        }
    }

    //-------------------------------------------------------------------------
    /// ゲームの結果からデータを取得（引数：チームデータ・画面ステージ・回戦情報・日付）
    //-------------------------------------------------------------------------
    @Override public int getValue(Team team, DispStage stage, GameDate date)
    {
        // 指定条件の勝点
        final Conf  conf = m_parent.getLeagueData().getConf();
        // Every overload tracks the range the same way and differs only in which getWinPoint
        // variant it calls.
        final int  win_pt = team.getWinPoint(stage, m_parent.getTimeZoneKind(), date, conf);
        // 最大最小をチェック
        if ( win_pt > m_max_win_pt ) {
            m_max_win_pt = win_pt;
        }
        if ( win_pt < m_min_win_pt ) {
            m_min_win_pt = win_pt;
        }
        return win_pt;
    }
    @Override public int getValue(Team team, DispStage stage, Round round)
    {
        // 指定回戦の勝点
        final int  win_pt = team.getWinPoint(stage, round, m_parent.getLeagueData().getConf());
        // 最大最小をチェック
        if ( win_pt > m_max_win_pt ) {
            m_max_win_pt = win_pt;
        }
        if ( win_pt < m_min_win_pt ) {
            m_min_win_pt = win_pt;
        }
        return win_pt;
    }
    @Override public int getValue(Team team, DispStage stage, Round round, GameDate date)
    {
        // 指定回戦・日付の勝点
        final Conf  conf = m_parent.getLeagueData().getConf();
        final int  win_pt = team.getWinPoint(stage, m_parent.getTimeZoneKind(), round, date, conf);
        // 最大最小をチェック
        if ( win_pt > m_max_win_pt ) {
            m_max_win_pt = win_pt;
        }
        if ( win_pt < m_min_win_pt ) {
            m_min_win_pt = win_pt;
        }
        return win_pt;
    }
    @Override public int getValue(Team team, DispStage stage)
    {
        // 指定ステージの勝点
        final int  win_pt = team.getWinPoint(stage);
        // 最大最小をチェック
        if ( win_pt > m_max_win_pt ) {
            m_max_win_pt = win_pt;
        }
        if ( win_pt < m_min_win_pt ) {
            m_min_win_pt = win_pt;
        }
        return win_pt;
    }

    //-------------------------------------------------------------------------
    /// 縦軸の長さを取得（ラベル込み：0～最大数）
    //-------------------------------------------------------------------------
    @Override public int getMaxPos()
    {
        // Row count from the minimum up to the rounded top. For example, maximum 23 and minimum -3
        // give 25 + 3 = 28.
        return ( (m_max_win_pt / 5) + 1 )*5 - m_min_win_pt;
    }

    //-------------------------------------------------------------------------
    /// 純粋な縦軸の座標の取得
    //-------------------------------------------------------------------------
    @Override public int getPos(int value)
    {
        // Positions are counted from the minimum; for example, a minimum of -3 puts 2 points at
        // position 5.
        return value - m_min_win_pt;
    }

    //-------------------------------------------------------------------------
    /// 縦軸の名前を取得
    //-------------------------------------------------------------------------
    @Override public String getName()
    {
        return "勝点";
    }

    //-------------------------------------------------------------------------
    /// 縦軸種類判断（引数：縦軸種類）
    //-------------------------------------------------------------------------
    @Override public boolean isSame(EnumVertAxis vert_axis)
    {
        return ( vert_axis == EnumVertAxis.WIN_PT_AXIS );
    }

    //-------------------------------------------------------------------------
    /// 縦軸の名前を取得（引数：縦軸座標）
    //-------------------------------------------------------------------------
    @Override public String getAxisName(int pos)
    {
        // Inverse of getPos: position 5 with a minimum of -3 gives a label of 2 points.
        return String.format(Locale.JAPAN, "%d点", m_min_win_pt + pos);
    }

    //-------------------------------------------------------------------------
    /// 縦軸の種類（タイトル用）
    //-------------------------------------------------------------------------
    @Override public EnumVertAxis getVertAxis()
    {
        return EnumVertAxis.WIN_PT_AXIS;
    }
}
