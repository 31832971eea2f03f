/*
 * Checks whether an existing view matches a requested one. The caller sets the view kind and the
 * keys that kind compares, passes this object to a view's accept, and then reads isSameView. Each
 * visit overload first sets the result to false, so a view of another kind, or a result left from
 * an earlier visit, never counts as a match. When the kinds agree, the view's own isSameView
 * compares the keys, and which keys depends on the kind: a versus view compares group id and
 * stage, while a team view compares team id and stage.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * 設定された条件と同一のビューかどうかを判別するVisitor
 */
public class ViewChkVisitor implements ViewVisitor {
    /**
     * Kind the visited view must have; while it is null, every visit leaves the result false.
     */
    private EnumViewKind m_kind;
    /**
     * Result of the latest visit only; it is false before any visit.
     */
    private boolean m_is_same_view;
    /**
     * Fields that were never set keep their defaults, 0 or null, and are passed to the view's
     * comparison as they are.
     */
    private DispStage m_stage;
    private int m_group_id;
    private Sort m_sort;
    private int m_team_id;
    private int m_opponent_team_id;
    private EnumOrder m_order;
    private EnumHorzAxis m_haxis;
    private EnumVertAxis m_vaxis;

    /**
     * ビュー種別設定
     *
     * @param kind ビュー種別
     */
    void setViewKind(EnumViewKind kind) {
        m_kind = kind;
    }

    /**
     * ステージ設定
     *
     * @param stage ステージ
     */
    void setStage(DispStage stage) {
        m_stage = stage;
    }

    /**
     * グループＩＤ設定
     *
     * @param group_id グループＩＤ
     */
    void setGroup(int group_id) {
        m_group_id = group_id;
    }

    /**
     * ソート設定
     *
     * @param sort ソート
     */
    void setSort(Sort sort) {
        m_sort = sort;
    }

    /**
     * チームＩＤ設定
     *
     * @param team_id チームＩＤ
     */
    void setTeam(int team_id) {
        m_team_id = team_id;
    }

    /**
     * 対戦相手チームＩＤ設定
     *
     * @param team_id 対戦相手チームＩＤ
     */
    void setOpponentTeam(int team_id) {
        m_opponent_team_id = team_id;
    }

    /**
     * 順序設定
     *
     * @param order 順序
     */
    void setOrder(EnumOrder order) {
        m_order = order;
    }

    /**
     * 横軸設定
     *
     * @param haxis 横軸
     */
    void setHorzAxis(EnumHorzAxis haxis) {
        m_haxis = haxis;
    }

    /**
     * 縦軸設定
     *
     * @param vaxis 縦軸
     */
    void setVertAxis(EnumVertAxis vaxis) {
        m_vaxis = vaxis;
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.ScheduleView)
     * 日程ビュー用。引数のビューと保持するデータが同一ならtrueをセットする。ビューがスケジュールでないならfalseをセットする。
     */
    @Override
    public void visit(ScheduleView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_SCHEDULE) {
            return;
        }

        // Schedule views compare group, stage and order.
        m_is_same_view = view.isSameView(m_group_id, m_stage, m_order);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.RankView)
     */
    @Override
    public void visit(RankView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_RANK) {
            return;
        }

        // Rank views compare the sort in place of the order.
        m_is_same_view = view.isSameView(m_group_id, m_stage, m_sort);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.VersusView)
     * 星取ビュー用。引数のビューと保持するデータが同一ならtrueをセットする。ビューが星取でないならfalseをセットする。
     */
    @Override
    public void visit(VersusView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_VERSUS) {
            return;
        }

        m_is_same_view = view.isSameView(m_group_id, m_stage);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.StarView)
     * 星ビュー用。引数のビューと保持するデータが同一ならtrueをセットする。ビューが星ビューでないならfalseをセットする。
     */
    @Override
    public void visit(StarView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_STAR) {
            return;
        }

        m_is_same_view = view.isSameView(m_group_id, m_stage, m_order);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.TransitionView)
     */
    @Override
    public void visit(TransitionView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_TRANSITION) {
            return;
        }

        // Transition views compare both axes as well as group and stage.
        m_is_same_view = view.isSameView(m_group_id, m_stage, m_haxis, m_vaxis);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.TeamView)
     * チームビュー用。引数のビューと保持するデータが同一ならtrueをセットする。ビューがチームビューでないならfalseをセットする。
     */
    @Override
    public void visit(TeamView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_TEAM) {
            return;
        }

        // Team views ignore the group id and compare only team id and stage.
        m_is_same_view = view.isSameView(m_team_id, m_stage);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.VsTeamView)
     * 対戦ビュー用。引数のビューと保持するデータが同一ならtrueをセットする。ビューが対戦ビューでないならfalseをセットする。
     */
    @Override
    public void visit(VsTeamView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_VS_TEAM) {
            return;
        }

        // Matchup views take both team ids in the order they were set through setTeam and
        // setOpponentTeam.
        m_is_same_view = view.isSameView(m_team_id, m_opponent_team_id, m_stage);
    }

    /*
     * @see jp.fenroto.evenhead.league.view.ViewVisitor#visit(jp.fenroto.evenhead.league.view.ProbabilityView)
     * 確率ビュー用。
     */
    @Override
    public void visit(ProbabilityView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_PROBABILITY) {
            return;
        }

        // Probability views, like the two number views below, compare only group and stage.
        m_is_same_view = view.isSameView(m_group_id, m_stage);
    }

    @Override
    public void visit(ClinchNumView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_CLINCH_NUMBER) {
            return;
        }

        m_is_same_view = view.isSameView(m_group_id, m_stage);
    }

    @Override
    public void visit(EliminationNumView view) {
        m_is_same_view = false;

        if (m_kind != EnumViewKind.VIEW_ELIMINATION_NUMBER) {
            return;
        }

        m_is_same_view = view.isSameView(m_group_id, m_stage);
    }

    /**
     * 同一ビュー判定を取得する
     *
     * @return 同一ビュー判定。同じならtrue
     */
    boolean isSameView() {
        // Meaningful only after accept has run this visitor on a view.
        return m_is_same_view;
    }
}
