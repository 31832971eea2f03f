/*
 * Keeps observers without duplicates and calls update on each one in the order they were added,
 * passing itself and the argument.
 */
package jp.fenroto.evenhead.common;

import java.util.ArrayList;

/**
 * オブザーバを保持し、変更を通知するサブジェクト。
 */
public class Subject {
    private final ArrayList<Observer> m_observers = new ArrayList<Observer>();

    public void addObserver(Observer observer) {
        if (!m_observers.contains(observer)) {
            m_observers.add(observer);
        }
    }

    public void delObserver(Observer observer) {
        m_observers.remove(observer);
    }

    /**
     * 登録されている全オブザーバに通知する（呼び出したスレッドで同期的に呼ぶ）。
     */
    protected void notify(Object arg) {
        // Looping over a copy lets update add or remove observers safely. Those changes apply from
        // the next notify.
        for (Observer observer : new ArrayList<Observer>(m_observers)) {
            observer.update(this, arg);
        }
    }
}
