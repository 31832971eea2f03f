package jp.fenroto.evenhead.league.view;

/**
 * 縦軸種類
 */
enum EnumVertAxis {
    /**
     * Picks what the vertical axis plots: points, rank or points gap.
     */
    WIN_PT_AXIS,   // 勝ち点軸
    RANK_AXIS,     // 順位軸
    DIFF_WIN_AXIS  // 勝ち点差軸
}
