/*
 * Mutable holder of the settings used when standings are computed, with defaults of 5 percent
 * draws, 50 percent home advantage, neither consideration enabled and 10000 trials.
 */
package jp.fenroto.evenhead.league.data;

import java.io.Serializable;

/**
 * 順位表を計算する際に必要な条件情報を保持します。
 */
public class Condition implements Serializable {
    private int m_draw_odds = 5;                    // 引き分け率（％）
    private int m_home_advantage = 50;              // ホームアドバンテージ（％）
    private boolean m_result_consideration = false; // 成績を考慮するか
    private boolean m_versus_consideration = false; // 対戦成績を考慮するか
    private int m_trial_num = 10000;                // 確率計算時の試行回数

    /**
     * No range check is made here, so a percentage outside 0 to 100 is stored as given.
     */
    public void setDrawOdds(int odds) {
        m_draw_odds = odds;
    }

    public void setHomeAdvantage(int ratio) {
        m_home_advantage = ratio;
    }

    public void setResultConsideration(boolean consideration) {
        m_result_consideration = consideration;
    }

    public void setVersusConsideration(boolean consideration) {
        m_versus_consideration = consideration;
    }

    /**
     * Trial count for the probability calculation, stored as passed, including zero or negative
     * values.
     */
    public void setTrialNum(int trial_num) {
        m_trial_num = trial_num;
    }

    public int getDrawOdds() {
        return m_draw_odds;
    }

    public int getHomeAdvantage() {
        return m_home_advantage;
    }

    public boolean isResultConsideration() {
        return m_result_consideration;
    }

    public boolean isVersusConsideration() {
        return m_versus_consideration;
    }

    public int getTrialNum() {
        return m_trial_num;
    }
}
