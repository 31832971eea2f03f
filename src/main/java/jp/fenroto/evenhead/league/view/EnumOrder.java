package jp.fenroto.evenhead.league.view;

/**
 * 並び順
 */
public enum EnumOrder {
    /**
     * Same three kinds as EnumHorzAxis, in a different order.
     */
    ORDER_ROUND,                  // 試合数順
    ORDER_DATE,                   // 日付の順
    ORDER_ROUND_CONSIDERING_DATE  // 日程も考慮した試合数順
}
