/*
 * Contract for a transition chart's vertical axis. The horizontal axis calls clear, then getValue
 * for each team and column, and reads getMaxPos, getPos and getAxisName to map values to rows
 * counted from the bottom. paint draws the labels in the left pane, while getName and getVertAxis
 * supply the title text and the kind stored for restoring the view.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;

//-----------------------------------------------------------------------------
/// 縦軸用インターフェース
//-----------------------------------------------------------------------------
interface TransitionVertAxis {
    //-------------------------------------------------------------------------
    /// クリア
    //-------------------------------------------------------------------------
    void clear();

    //-------------------------------------------------------------------------
    /// 縦軸情報の描画（引数：キャンバス・ペイント・縦軸メモリ幅・縦軸原点座標・最大高さ）
    //-------------------------------------------------------------------------
    void paint(Canvas canvas, Paint paint, int right_pos, int min_pos, int max_pos);

    //-------------------------------------------------------------------------
    /// ゲームの結果からデータを取得（引数：チームデータ・画面ステージ・回戦情報・日付）
    //-------------------------------------------------------------------------
    int getValue(Team team, DispStage stage, Round round, GameDate date);
    /**
     * The overloads narrow the moment measured by round, by date, by both (four-argument form) or
     * by neither.
     */
    int getValue(Team team, DispStage stage, Round round);
    int getValue(Team team, DispStage stage, GameDate date);
    int getValue(Team team, DispStage stage);

    //-------------------------------------------------------------------------
    /// 縦軸の長さを取得（ラベル込み：0～最大数）
    //-------------------------------------------------------------------------
    int getMaxPos();

    //-------------------------------------------------------------------------
    /// 純粋な縦軸の座標の取得
    //-------------------------------------------------------------------------
    int getPos(int value);

    //-------------------------------------------------------------------------
    /// 縦軸の名前を取得（引数：縦軸座標）
    //-------------------------------------------------------------------------
    String getAxisName(int pos);

    //-------------------------------------------------------------------------
    /// 情報取得
    //-------------------------------------------------------------------------
    String  getName(); ///< 縦軸の名前
    /**
     * The horizontal axis stores this kind in TransitionViewSave so that the same axis can be
     * rebuilt.
     */
    EnumVertAxis getVertAxis(); //< 縦軸の種類（タイトル用）

    //-------------------------------------------------------------------------
    /// 縦軸種類判断（引数：縦軸種類）
    //-------------------------------------------------------------------------
    boolean isSame(EnumVertAxis vert_axis);
}
