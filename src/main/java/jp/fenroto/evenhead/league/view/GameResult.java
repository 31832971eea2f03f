/*
 * Holds an editable copy of one game's result, scores and note, keyed by game id. setResult
 * changes the copy and marks it modified. entry writes a modified copy into LeagueData through
 * getGame and clears the mark, while cancel reloads the stored values and clears it. Neither entry
 * nor cancel does anything when the copy is unmodified.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;

import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/**
 * 個別試合結果クラス
 */
class GameResult implements Cloneable, Serializable {
    private final int m_game_id;
    private Result m_result;
    private int m_home_score, m_away_score;
    private String m_note;
    private boolean m_is_modify = false;

    GameResult(final Game game) {
        m_game_id = game.getId();
        m_result = game.getResult();
        m_home_score = game.getHomeScore();
        m_away_score = game.getAwayScore();
        m_note= game.getNote();
    }

    @Override
    public GameResult clone() {
        try {
             // Object.clone makes a field-by-field copy; because the class is Cloneable, the catch
             // branch cannot be reached.
             return (GameResult)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * 試合結果を変更する。
     */
    public void setResult(final Result result, final int home_score, final int away_score, final String note) {
        m_result = result;
        m_home_score = home_score;
        m_away_score = away_score;
        m_note = note;
        m_is_modify = true;
    }

    void entry(final LeagueData data) {
        if (m_is_modify) {
            // The flag is cleared only after setResult returns, so an exception leaves the change
            // still marked as pending.
            data.setResult(m_game_id, getGame(data));
            m_is_modify = false;
        }
    }

    void cancel(final LeagueData data) {
        if (m_is_modify) {
            final Game game = data.getGameById(m_game_id);
            m_result = game.getResult();
            m_home_score = game.getHomeScore();
            m_away_score = game.getAwayScore();
            m_note = game.getNote();
            m_is_modify = false;
        }
    }

    public boolean isModify() { return m_is_modify; }

    public Game getGame(final LeagueData data) {
        // The stored game is cloned and the clone is edited, so the LeagueData entry is not
        // altered here.
        final Game game = data.getGameById(m_game_id).clone();
        game.setResult(m_result);
        game.setScore(m_home_score, m_away_score);
        game.setNote(m_note);
        return game;
    }
}
