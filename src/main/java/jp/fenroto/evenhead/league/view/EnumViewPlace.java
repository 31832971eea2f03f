package jp.fenroto.evenhead.league.view;

/**
 * 場所
 */
public enum EnumViewPlace {
    /**
     * EliminationNumView reacts to taps only in VIEW_LD and VIEW_RD.
     */
    VIEW_ALL,     // 左上全て
    VIEW_LU,      // 左上左
    VIEW_RU,      // 左上右
    VIEW_LD,      // 左下左
    VIEW_RD,      // 左下右
    VIEW_TOP,     // 右
    VIEW_BOTTOM,  // 下
}
