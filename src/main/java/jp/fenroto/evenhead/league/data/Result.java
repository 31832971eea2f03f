/*
 * Result codes a game can hold; RESULT_INV counts as no result entered.
 */
package jp.fenroto.evenhead.league.data;

/**
 * 対戦結果コード。
 *
 */
public enum Result {
    RESULT_INV,
    RESULT_REG,
    RESULT_EXT,
    RESULT_DRAW,
    RESULT_HOME,
    RESULT_AWAY,
    RESULT_STOP,
}
