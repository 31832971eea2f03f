/*
 * Builds the horizontal axis of a transition chart, where each column is one run of consecutive
 * same-round games in the sorted game list, and paints its three panes. setData collects the
 * group's games, or only the current stage's block of them, and sorts them with CmpGameDateRound.
 * It then closes a column each time the round changes, taking each team's vertical-axis value from
 * the run's last game. m_data and m_max_digit are shared by the size, paint and hit-test methods.
 * A click in the upper-right pane is resolved by getTransitionPointInfo and echoed as guide lines
 * in every pane.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.fenroto.evenhead.league.CmpGameDateRound;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

//-----------------------------------------------------------------------------
/// 横が節（日付考慮）の場合の横軸データ
//-----------------------------------------------------------------------------
class TransitionRoundConsideringDateAxis implements TransitionHorzAxis {
    //-------------------------------------------------------------------------
    /// 画面ステージ
    //-------------------------------------------------------------------------
    private final DispStage m_stage;

    //-------------------------------------------------------------------------
    /// グループID
    //-------------------------------------------------------------------------
    private final int m_group_id;

    //-------------------------------------------------------------------------
    /// 親ビュー
    //-------------------------------------------------------------------------
    private final TransitionView  m_parent;

    //-------------------------------------------------------------------------
    /// 縦軸情報
    //-------------------------------------------------------------------------
    private final TransitionVertAxis m_vert_axis;

    //-------------------------------------------------------------------------
    /// データ
    //-------------------------------------------------------------------------
    private ArrayList<TransitionRoundConsideringDateData> m_data; ///< 回戦（日付考慮）：チームId・縦軸値
    /**
     * Number of 16-dp rows needed to write a round number one digit per row. It starts at 3 and
     * grows to the widest round number, and it sets the height of the lower panes.
     */
    private int m_max_digit;  ///< 表示用桁数

    //-------------------------------------------------------------------------
    /// コンストラクタ
    //-------------------------------------------------------------------------
    TransitionRoundConsideringDateAxis(
            TransitionView m_parent, int group_id, DispStage stage, TransitionVertAxis vert_axis
        )
    {
        this.m_parent = m_parent;
        m_group_id = group_id;
        m_stage = stage;
        m_vert_axis = vert_axis;
        // setData reads the parent, group id, stage and vertical axis, so it must run after all
        // four fields are assigned.
        setData();
    }

    //-------------------------------------------------------------------------
    /// データ設定
    //-------------------------------------------------------------------------
    @Override public void setData()
    {
        // リーグデータを取得
        final Group  group = m_parent.getLeagueData().getGroup(m_group_id);

        // グループの全試合を取得
        final ArrayList<Game>  all_game = new ArrayList<Game>();
        {
            // 対戦数取得
            int  num = group.getMaxVsNum();

            // 全ステージ表示で無い場合は対戦の途中から取得
            int  start_vs = 0;
            // When only one stage is shown, the games come from that stage's contiguous block of
            // vs indexes. For example, with getVsNum 2 and getStage 1 the loop reads vs_idx 2 and
            // 3.
            if ( !m_stage.isAll() ) {
                num = m_stage.getVsNum();
                start_vs = m_stage.getStage()*num;
            }

            // 対戦毎の処理
            for (int vs = 0; vs < num; ++vs ) {
                final int  vs_idx = start_vs + vs;

                // 試合毎の処理
                final int  vs_game_num = group.getGameNum(vs_idx);
                for (int i = 0; i < vs_game_num; ++i) {
                    // 試合を取得
                    Game game = group.getGame(vs_idx, i);

                    // 試合を追加
                    all_game.add(game);
                }
            }
        }

        // 開催日時順に並び替える
        {
            // 開催日表示用時間帯
            final TzKind tz_kind = m_parent.getTimeZoneKind();
            // The grouping below relies on this order, because it starts a new column whenever a
            // game's round differs from the previous game's. Games of one round that are not
            // adjacent after sorting therefore give more than one column.
            Collections.sort(all_game, new CmpGameDateRound(tz_kind));
        }

        // The column constructors below call the vertical axis's getValue, which in the win-point
        // axis only widens a stored range. Clearing first keeps extremes from earlier data out of
        // the new range.
        m_vert_axis.clear(); ///< 縦軸クリア

        m_data = new ArrayList<TransitionRoundConsideringDateData>(); ///< 回戦データ
        // Round numbers with more than three digits raise this minimum.
        m_max_digit = 3; ///< 回戦の最大桁数

        // 事前調査（回戦毎にリスト化）
        {

            // round holds the current run's round, last_game holds its latest game, and
            // is_digestion records whether any game in the run has a result other than RESULT_INV
            // or RESULT_STOP.
            Round  round = null;    ///< 対象回戦
            Game   last_game = null; ///< 直前の処理試合
            boolean is_digestion = false; ///< 消化試合かどうか

            //-----------------------------------------------------
            // 回戦毎の処理
            //-----------------------------------------------------
            for (Game game : all_game) {
                // 回戦が変わる場合
                if ( round==null || !round.equals(game.getRound()) ) {
                    // 一度目以外
                    if ( round != null ) {
                        // 直前試合でリストを作成してリストに追加
                        final TransitionRoundConsideringDateData
                            data = new TransitionRoundConsideringDateData(last_game, group, m_stage, m_vert_axis, is_digestion);
                        // The finished run becomes one column, built from its last game, and the
                        // flag is reset so the next run is judged on its own games.
                        m_data.add(data);
                        is_digestion = false;
                    }
                    round = game.getRound();

                    // 回戦がある場合は最大桁数を保持
                    if ( round.hasRound() ) {
                        // The digit count is measured on the decimal string, so round 1234 raises
                        // m_max_digit to 4.
                        final String  round_str = String.valueOf(round.getRound());
                        if ( round_str.length() > m_max_digit ) {
                            m_max_digit = round_str.length();
                        }
                    }
                }

                // 消化試合かどうか判定
                if ( game.getResult() != Result.RESULT_INV && game.getResult() != Result.RESULT_STOP ) {
                    // One game with a real result is enough to make the whole column drawable and
                    // clickable.
                    is_digestion = true;
                }
                last_game = game;
            }

            //-----------------------------------------------------
            // 最終回の処理
            //-----------------------------------------------------
            if ( last_game != null ) {
                // 直前試合でリストを作成してリストに追加
                final TransitionRoundConsideringDateData
                    data = new TransitionRoundConsideringDateData(last_game, group, m_stage, m_vert_axis, is_digestion);
                // The last run is never closed by a round change inside the loop, so it is added
                // here. With no games, last_game stays null and m_data stays empty.
                m_data.add(data);
            }
        }
    }

    //-------------------------------------------------------------------------
    /// 幅取得
    //-------------------------------------------------------------------------
    @Override public int getWidth(EnumViewPlace place)
    {
        // The left panes are 48 dp wide, and the right panes are 24 dp per column (a 16-dp point
        // plus an 8-dp gap); both are scaled to pixels. For example, 10 columns at density 2.0
        // give 480 px.
        return (int)( ((place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_LD) ? (16+16+16) : m_data.size()*(16+8)) * m_parent.getDensity() );
    }

    //-------------------------------------------------------------------------
    /// 高さ取得
    //-------------------------------------------------------------------------
    @Override public int getHeight(EnumViewPlace place)
    {
        // The upper panes take their height from the vertical axis rows and the lower panes from
        // the digit rows, with one extra 16-dp row in each case. For example, m_max_digit 3 gives
        // 64 dp.
        final int  size = (place == EnumViewPlace.VIEW_LU || place == EnumViewPlace.VIEW_RU) ? m_vert_axis.getMaxPos() : m_max_digit;
        return (int)( 16*(size+1) * m_parent.getDensity() );
    }

    //-------------------------------------------------------------------------
    /// 描画処理
    //-------------------------------------------------------------------------
    @Override public void paint(Canvas canvas, EnumViewPlace place, int offset_x, int offset_y, int view_x, int view_y, Paint paint)
    {
        // リーグデータを取得
        final Group  group = m_parent.getLeagueData().getGroup(m_group_id);

        // 背景色
        canvas.drawColor(Color.WHITE);

        // 描画位置や大きさの算出
        final float  density = m_parent.getDensity();
        // The visible window is converted to dp because the canvas is scaled by density below, so
        // all later coordinates are in dp.
        final int  min_x = 0 + (int)(offset_x/density);
        final int  max_x = (int)((offset_x + view_x)/density);
        final int  min_y = 0 + (int)(offset_y/density);
        final int  max_y = (int)((offset_y + view_y)/density);

        // 選択状態取得
        final boolean  is_clicked = m_parent.isClicked();
        final EnumViewPlace clicked_view = m_parent.getClickPlace();

        // ポイント・ラインの幅とポイントの大きさ
        final int  point_size = 16;
        // Half a cell (8 dp), used to centre points and labels in their 16-dp cells.
        final int  point_pos = point_size / 2;
        {
            // The canvas is scaled and the colour is set before the font metrics are read, so text
            // size 16 is in dp like the rest of the layout.
            canvas.scale(density, density);
            paint.setColor(Color.BLACK);
            paint.setTextSize(16);
        }
        // 描画用フォント情報を取得
        final Paint.FontMetricsInt  fm = paint.getFontMetricsInt();

        // 描画済みかどうか（線引用）
        boolean is_draw = false;
        // last_pos_x and last_pos_y hold the current data point; last_x and last_y below hold the
        // previous one, for the connecting line.
        int last_pos_x = 0;
        int last_pos_y = 0;

        // 回戦の処理
        final int  bottom_y = m_vert_axis.getMaxPos();
        final int  title_space = 16;
        // Chart height in dp is one 16-dp row per axis position plus a 16-dp title row. For
        // example, getMaxPos 20 gives 336.
        final int  bottom_of_chart_pos = bottom_y*16 + title_space;

        // 余った領域の取得（下寄せのため）
        final int  dp_view_y = (int)((float)view_y / density);
        int draw_oy = 0;
        // A view taller than the chart pushes the chart down so that it sits at the bottom. For
        // example, a 400-dp view and a 336-dp chart give draw_oy 64.
        if ( dp_view_y > bottom_of_chart_pos ) {
            draw_oy = dp_view_y - bottom_of_chart_pos;
        }

        // クリックin時に参考線を引くための座標
        final int  st_pos_x = (int)((float)m_parent.getClickX() / density);
        // The click is converted to dp, and its y is shifted by draw_oy so that it is measured
        // from the chart top, which is what getTransitionPointInfo expects.
        final int  st_pos_y = (int)((float)m_parent.getClickY() / density) - draw_oy;

        // 描画実体
        if ( place == EnumViewPlace.VIEW_LU ) {
            // 縦軸のメモリ幅
            final int  vert_space = 16;
            // The axis line sits 1 dp inside the pane's right edge so that it is not clipped.
            final int  right_pos = (int)((float)getWidth(place) / density) - 1;

            // 縦軸ライン
            canvas.drawLine(right_pos, draw_oy, right_pos, draw_oy + title_space + vert_space*bottom_y, paint);

            // 縦軸の値メモリなど
            m_vert_axis.paint(canvas, paint, right_pos, min_y, dp_view_y);

            // クリックした座標が右上にある場合
            if ( is_clicked && clicked_view==EnumViewPlace.VIEW_RU ) {
                // 座標からデータを抽出
                final TransitionPointInfo
                    info = getTransitionPointInfo(st_pos_x, st_pos_y);

                // データがある場合は参考線を表示
                if ( info != null ) {
                    // The shared paint is switched to orange stroke here and restored to black
                    // fill afterwards, because later drawing reuses it.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(m_parent.getColor(R.color.orange));

                    // 横線のみ描画
                    final float  half_ofs = (float)vert_space/2;
                    final float  zero_line_y = draw_oy;
                    // The click is snapped to its 16-dp row and centred in it. For example,
                    // st_pos_y 37 with draw_oy 64 gives 64 + 32 + 8 = 104.
                    final float  cross_pos_y = zero_line_y + vert_space * (st_pos_y/vert_space) + half_ofs;
                    canvas.drawLine(min_x, cross_pos_y, max_x, cross_pos_y, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                }
            }
        } else

        // 横軸を描画する場合
        if ( place == EnumViewPlace.VIEW_RD ) {
            // 0軸表示
            final int  bottom_line = 0;
            // Total width in dp of all columns, so the zero line spans the whole axis.
            final int  size_x = m_data.size()*(16+8);
            canvas.drawLine(0, bottom_line, size_x, bottom_line, paint); ///< 0軸の線表示

            // 回戦数の描画
            {
                int  pos_x = 0; // 表示位置

                // 回戦情報の数だけループ
                for (TransitionRoundConsideringDateData data : m_data ) {
                    final Round  round = data.getRound();
                    do {
                        // 領域外はパス
                        if ( (pos_x + 16) < min_x || pos_x > max_x ) {
                            break;
                        }
                        // 回戦取得
                        if ( round.hasRound() ) {
                            int  disp_round = round.getRound();
                            if ( !m_stage.isAll() ) {
                                // For a single stage, the number written is the one group.getRound
                                // returns for that stage and time zone, not the raw round.
                                disp_round = (int)group.getRound(m_stage, disp_round, m_parent.getTimeZoneKind());
                            }
                            // 最上位の桁から縦に並べる
                            int  value = (int)Math.pow(10, m_max_digit-1);
                            int  pos_y = point_pos;
                            for (int i = 0; i < m_max_digit; ++i) {
                                if ( disp_round >= value ) {
                                    final int  rem = (disp_round/value)%10;
                                    canvas.drawText("０１２３４５６７８９".substring(rem, rem+1), pos_x, pos_y - fm.ascent, paint); ///< 文字描画
                                    pos_y += 16;
                                }
                                value /= 10;
                            }
                        }
                        else {
                            // 「未定」という表記
                            canvas.drawText("未", pos_x, point_pos - fm.ascent, paint);
                            canvas.drawText("定", pos_x, 16+point_pos - fm.ascent, paint);
                        }
                    } while ( false );

                    // Every column advances 24 dp, drawn or not, so the labels stay aligned with
                    // the chart columns.
                    pos_x += 16+8;
                }
            }

            // クリックした座標が右上にある場合
            if ( is_clicked && clicked_view==EnumViewPlace.VIEW_RU ) {
                // 座標からデータを抽出
                final TransitionPointInfo
                    info = getTransitionPointInfo(st_pos_x, st_pos_y);

                // データがある場合は参考線を表示
                if ( info != null ) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(m_parent.getColor(R.color.orange));

                    // 縦線のみ描画
                    final float  half_ofs = 8;
                    // The click is snapped to its column start and centred on the 16-dp point. For
                    // example, st_pos_x 50 gives 48 + 8 = 56.
                    final float  cross_pos_x = (st_pos_x/(16+8))*(16+8) + half_ofs;
                    canvas.drawLine(cross_pos_x, min_y, cross_pos_x, max_y, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                }
            }
        }
        // 右上を描画する場合
        else {
            // 全チーム数
            final int  team_num = group.getTeamNum();

            // 全チーム描画
            for (int i = 0; i < team_num; ++i) {
                // チーム情報を取得
                final Team  team = group.getTeam(i);
                // The parent supplies each team's visibility and colour.
                final TransitionTeamInfo  info = m_parent.getTransitionTeamInfo(team);

                //-----------------------------------------------------------------
                // 表示している場合
                //-----------------------------------------------------------------
                if ( info.isDisplay() ) {
                    paint.setColor(info.getColor()); ///< チームカラー

                    // データに従い座標算出し描画
                    is_draw = false;
                    int last_x = 0;
                    int last_y = 0;
                    // The x position restarts at the first column's centre for each team.
                    last_pos_x = point_pos;
                    for (TransitionRoundConsideringDateData data : m_data ) {
                        // 消化試合の場合のみ描画
                        if ( data.isDigestion() ) {
                            // 回戦数／縦軸の値の縦軸に置ける位置を算出
                            last_pos_y = (bottom_y - m_vert_axis.getPos(data.getValue(team))) * 16 + point_pos + draw_oy;

                            // 円表示
                            do {
                                // The 2-dp point is drawn only when it lies wholly inside the
                                // visible window.
                                if ( last_pos_x-1 < min_x || last_pos_x+1 > max_x ) break; ///< 範囲外の場合は表示しない
                                if ( last_pos_y-1 < min_y || last_pos_y+1 > max_y ) break;
                                final RectF  point = new RectF(last_pos_x-1, last_pos_y-1, last_pos_x+1, last_pos_y+1);
                                canvas.drawOval(point, paint);
                            } while ( false );

                            // ラインを引く
                            if ( is_draw ) {
                                // 範囲内のもの
                                do {
                                    // A segment is skipped when both ends are outside the x range.
                                    // For y it is skipped when both ends are outside, unless one
                                    // is above the view and the other below, since that segment
                                    // still crosses the view.
                                    if ( (last_x < min_x || last_x > max_x) && (last_pos_x < min_x || last_pos_x > max_x) ) {
                                        break;
                                    }
                                    if ( (last_y < min_y || last_y > max_y) && (last_pos_y < min_y || last_pos_y > max_y) ) {
                                        if ( !((last_y < min_y && last_pos_y > max_y) || (last_y > max_y && last_pos_y < min_y)) ) {
                                            break;
                                        }
                                    }
                                    canvas.drawLine(last_x, last_y, last_pos_x, last_pos_y, paint);
                                } while ( false );
                            }
                            // Columns without results are passed over without resetting these
                            // values, so the line joins the nearest drawn points on either side.
                            last_x = last_pos_x;
                            last_y = last_pos_y;
                            is_draw = true; ///< 線描画済み状態
                        }
                        // x advances for every column, including columns without results, so
                        // points stay under their round labels.
                        last_pos_x += 16+8;
                    }
                }

                // クリックした座標が右上にある場合
                if ( is_clicked && clicked_view==EnumViewPlace.VIEW_RU ) {
                    // 座標からデータを抽出
                    final TransitionPointInfo
                        point_info = getTransitionPointInfo(st_pos_x, st_pos_y);

                    // データがある場合は参考線を表示
                    if ( point_info != null ) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(m_parent.getColor(R.color.orange));

                        // クリック座標からポイント座標の算出と円表示
                        final float  point_x = (st_pos_x/(16+8))*(16+8);
                        // The click is snapped to its cell, and draw_oy is added back to return to
                        // canvas coordinates; the 16-dp circle then covers that cell.
                        final float  point_y = (st_pos_y/16)*16 + draw_oy;
                            final RectF  point = new RectF(point_x, point_y, point_x+16, point_y+16);
                        canvas.drawOval(point, paint);
                        // 参考線を表示
                        final float  half_ofs = 8;
                        final float  cross_pos_x = (st_pos_x/(16+8))*(16+8) + half_ofs;
                        canvas.drawLine(cross_pos_x, min_y, cross_pos_x, max_y, paint);
                        // The horizontal guide runs through the centre of the clicked row,
                        // matching the guide drawn in the left pane.
                        final float  cross_pos_y = (st_pos_y/16)*16 + draw_oy + half_ofs;
                        canvas.drawLine(min_x, cross_pos_y, max_x, cross_pos_y, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.BLACK);
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    /// タイトル取得
    //-------------------------------------------------------------------------
    @Override public String getTitle()
    {
        // The title combines the group name, the stage text and the vertical axis name.
        return "遷移表－" + m_parent.getLeagueData().getGroup(m_group_id).getName() + "（" + m_stage.toString() + "・節（日付考慮）・" + m_vert_axis.getName() + "）";
    }

    //-------------------------------------------------------------------------
    /// viewの種類判断（引数：グループID・画面ステージ・横軸・遷移縦軸）
    //-------------------------------------------------------------------------
    @Override public boolean isSameView(int group_id, DispStage stage, EnumHorzAxis horz_axis, EnumVertAxis vert_axis)
    {
        // 横軸が異なる場合
        if ( horz_axis != EnumHorzAxis.ROUND_CONSIDERING_DATE_AXIS ) {
            // The view matches only when the horizontal axis kind, vertical axis kind, group id
            // and stage all agree.
            return false;
        }
        // 縦軸が異なる場合
        if ( !m_vert_axis.isSame(vert_axis) ) {
            return false;
        }
        // グループが異なる
        if ( group_id != m_group_id ) {
            return false;
        }
        // ステージが異なる
        if ( !m_stage.equals(stage) ) {
            return false;
        }
        return true;
    }

    //-------------------------------------------------------------------------
    /// 指定座標の情報取得
    //-------------------------------------------------------------------------
    @Override public TransitionPointInfo getTransitionPointInfo(int view_x, int view_y)
    {
        // Coordinates are in dp, and y is measured from the chart top. A click in the 8-dp gap
        // after each point returns null; for example, x 40 gives 40 % 24 = 16, which is a gap,
        // while x 30 falls in column 1.
        do {
            // 余白部分の場合
            if ( (view_x % (16+8)) >= 16 ) break;

            // 横軸の位置
            final int  draw_pos_x = view_x / (16+8);
            if ( draw_pos_x >= m_data.size() ) break;

            // 縦軸の位置
            final int  max_pos = m_vert_axis.getMaxPos();
            if ( view_y < 0 ) break;
            final int  draw_pos_y = view_y / 16;
            // Rows run from 0 at the top to max_pos inclusive; a y past that returns null.
            if ( draw_pos_y > max_pos ) break;

            // リーグデータを取得
            final Group  group = m_parent.getLeagueData().getGroup(m_group_id);

            // 消化試合かどうかチェック
            final TransitionRoundConsideringDateData data = m_data.get(draw_pos_x);
            // Columns whose games have no results give no information, just as they get no point
            // in paint.
            if ( !data.isDigestion() ) break;

            // 対象データを算出
            ArrayList<Team> team_list = new ArrayList<Team>();
            // The row is converted to an axis position counted from the bottom, the same mapping
            // paint uses. For example, max_pos 20 and row 15 give position 5.
            final int  check_value = max_pos - draw_pos_y;
            // 表示しているチームで同じ値の場合のみリストに追加
            for (Team team : group.getTeam()) {
                final TransitionTeamInfo  info = m_parent.getTransitionTeamInfo(team);
                // 表示しているチーム
                if ( !info.isDisplay() ) continue;
                // 値が一緒かどうか
                if ( m_vert_axis.getPos(data.getValue(team)) != check_value ) continue;
                // リストに追加
                team_list.add(team);
            }
            // チームがいない場合は何もしない
            if ( team_list.isEmpty() ) break;

            // 情報を組み立てて返却
            TransitionPointInfo  info = new TransitionPointInfo();
            // The horizontal label comes from the round's own formatting for this stage, group and
            // time zone, and the vertical label from the axis.
            info.m_horz_axis = data.getRound().toString(m_stage, group, m_parent.getTimeZoneKind());
            info.m_vert_axis = m_vert_axis.getAxisName(check_value);
            info.m_teams = team_list;

            return info;
        } while ( false );

        // 何もしない
        return null;
    }

    //-------------------------------------------------------------------------
    /// ステージ取得
    //-------------------------------------------------------------------------
    @Override public DispStage getStage()
    {
        return m_stage;
    }

    //-------------------------------------------------------------------------
    /// グループデータ取得
    //-------------------------------------------------------------------------
    @Override public Group getGroup()
    {
        return m_parent.getLeagueData().getGroup(m_group_id);
    }

    //-------------------------------------------------------------------------
    /// 復帰用情報取得
    //-------------------------------------------------------------------------
    @Override public TransitionViewSave getViewSave()
    {
        // 遷移表データを構築して返却
        return new TransitionViewSave(m_group_id, m_stage, EnumHorzAxis.ROUND_CONSIDERING_DATE_AXIS, m_vert_axis.getVertAxis());
    }

    //-------------------------------------------------------------------------
    /// 回戦情報（日付考慮）
    //-------------------------------------------------------------------------
    private class TransitionRoundConsideringDateData {
        //---------------------------------------------------------------------
        /// 回戦情報（日付考慮）
        //---------------------------------------------------------------------
        TransitionRoundConsideringDateData(Game game, Group group, DispStage stage, TransitionVertAxis vert_axis, boolean is_digestion)
        {
            // Values are fixed at the run's last game, so the column shows standings as of that
            // game's round and date.
            m_round = game.getRound();
            final GameDate  game_date = game.getDate(m_parent.getTimeZoneKind());
            m_is_digestion = is_digestion;

            // 全メンバー分の縦軸値を保持
            final int  team_num = group.getTeamNum();
            for (int i = 0; i < team_num; ++i) {
                final Team  team = group.getTeam(i);
                // This getValue call is what feeds the vertical axis its range, so the axis is
                // sized only after all columns have been built.
                m_val.put(team, vert_axis.getValue(team, stage, m_round, game_date));
            }
        }

        //---------------------------------------------------------------------
        /// 情報取得
        //---------------------------------------------------------------------
        public Round getRound()
        {
            return m_round;
        }

        //---------------------------------------------------------------------
        /// 消化試合かどうか
        //---------------------------------------------------------------------
        boolean isDigestion()
        {
            return m_is_digestion;
        }

        //---------------------------------------------------------------------
        /// 縦軸値取得
        //---------------------------------------------------------------------
        int getValue(Team team)
        {
            // The team must be one of the group's teams when the column was built; otherwise get
            // returns null and unboxing throws a NullPointerException.
            return m_val.get(team);
        }

        //---------------------------------------------------------------------
        /// データ
        //---------------------------------------------------------------------
        private final Round  m_round; ///< 回戦
        /**
         * A column is drawn and clickable only when this is true.
         */
        private final boolean  m_is_digestion; ///< 消化試合か否か（true:消化 false:非消化・予定）
        private final HashMap<Team, Integer>  m_val = new HashMap<Team, Integer>(); ///< 縦軸値（チームId毎）
    }
}
