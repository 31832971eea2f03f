package jp.fenroto.evenhead.league.view;

/**
 * 各ビューの種類を判別するVisitor
 */
public interface ViewVisitor {
    /**
     * 日程ビュー
     *
     * @param view 日程ビュー
     */
    void visit(ScheduleView view);

    /**
     * 順位ビュー
     *
     * @param view 順位ビュー
     */
    void visit(RankView view);

    /**
     * 星取ビュー
     *
     * @param view 星取ビュー
     */
    void visit(VersusView view);

    /**
     * 星ビュー
     *
     * @param view 星ビュー
     */
    void visit(StarView view);

    /**
     * 順位移行ビュー
     *
     * @param view 順位移行ビュー
     */
    void visit(TransitionView view);

    /**
     * チームビュー
     *
     * @param view チームビュー
     */
    void visit(TeamView view);

    /**
     * 対戦ビュー
     *
     * @param view 対戦ビュー
     */
    void visit(VsTeamView view);

    /**
     * 確率ビュー
     *
     * @param view 確率ビュー
     */
    void visit(ProbabilityView view);

    /**
     * クリンチ数ビュー
     *
     * @param view クリンチ数ビュー
     */
    void visit(ClinchNumView view);

    /**
     * 脱落数ビュー
     *
     * @param view 脱落数ビュー
     */
    void visit(EliminationNumView view);
}
