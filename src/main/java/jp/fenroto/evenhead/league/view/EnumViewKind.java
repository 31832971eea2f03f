package jp.fenroto.evenhead.league.view;

/**
 * 画面種類
 */
public enum EnumViewKind {
    VIEW_SCHEDULE,   // 日程表示
    VIEW_RANK,       // 順位表示
    VIEW_VERSUS,     // 対戦表示
    VIEW_STAR,      // 星取表示
    VIEW_TEAM,       // チーム毎の星取表示
    VIEW_VS_TEAM,    // チーム毎の対戦相手毎の成績表示
    VIEW_TRANSITION, // 順位推移
    VIEW_PROBABILITY, // 順位確率推移
    VIEW_CLINCH_NUMBER,  // マジック番号表示
    /**
     * Same name as the class comment of EliminationNumView.
     */
    VIEW_ELIMINATION_NUMBER,  // 消化試合数表示
}
