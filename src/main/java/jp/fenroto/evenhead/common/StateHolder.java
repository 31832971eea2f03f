/*
 * Store that StateOfProgress hands results, error messages and cancel flags to by id. clearState
 * issues a fresh id and clearStateAll drops every entry.
 */
package jp.fenroto.evenhead.common;

import java.io.Serializable;

/**
 * 処理の進捗状態（結果と異常メッセージ）を永続的に保持する先。
 */
public interface StateHolder {
    void clearStateAll();

    int clearState();

    void setMessage(int id, int arg1, int arg2, Serializable obj);

    void cancel(int id);

    void setErrorMessage(int id, String msg);

    boolean hasMessage(int id);

    int getArg1(int id);

    int getArg2(int id);

    Serializable getObj(int id);

    boolean isCanceled(int id);

    boolean isError(int id);

    String getErrorMessage(int id);
}
