/*
 * Callback that a Subject calls with itself and an argument when it changes.
 */
package jp.fenroto.evenhead.common;

/**
 * Subject から変更の通知を受け取るオブザーバ。
 */
public interface Observer {
    void update(Subject subject, Object arg);
}
