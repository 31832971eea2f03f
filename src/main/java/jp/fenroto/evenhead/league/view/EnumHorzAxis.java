package jp.fenroto.evenhead.league.view;

/**
 * 横軸種類
 */
enum EnumHorzAxis {
    /**
     * Listed date first, while EnumOrder lists round first, so map between them by name, not
     * ordinal.
     */
    DATE_AXIS,  // 月日軸
    ROUND_AXIS,  // 試合数軸
    ROUND_CONSIDERING_DATE_AXIS  // 日程も考慮した試合数軸
}
