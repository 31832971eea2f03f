/*
 * Progress table keyed by an int id: a worker thread writes into it, and ProgressTask polls the
 * same id. Value, max and the end flag live only in an in-memory SparseArray. Results, errors and
 * cancels go to the StateHolder, and isCanceled and isEnd also consult it. Every public method is
 * synchronized on this object, which also guards the SparseArray. clear issues the id that the
 * worker and the watcher share.
 */
package jp.fenroto.evenhead.common;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 作業スレッドの進捗状態。進捗値・最大値・終了・キャンセルはメモリ上に、
 * 結果と異常メッセージは StateHolder に保持する。全メソッドはスレッドセーフ。
 */
public class StateOfProgress {
    private static class Progress {
        int value = 0;
        int max = 0;
        boolean is_end = false;
        boolean is_canceled = false;
    }

    private final StateHolder m_holder;
    private final SparseArray<Progress> m_progress = new SparseArray<Progress>();

    public StateOfProgress(StateHolder holder) {
        m_holder = holder;
    }

    /**
     * Creates a zeroed entry on first use, so an unknown id reads as 0 and false instead of
     * failing.
     */
    private Progress get(int id) {
        Progress progress = m_progress.get(id);
        if (progress == null) {
            progress = new Progress();
            m_progress.put(id, progress);
        }
        return progress;
    }

    /**
     * 新しい進捗状態を確保する
     * @return 進捗状態の識別番号
     */
    public synchronized int clear() {
        // The holder chooses the id, and any memory entry already under it is replaced by a fresh
        // one.
        int id = m_holder.clearState();
        m_progress.put(id, new Progress());
        return id;
    }

    public synchronized void clearAll() {
        m_holder.clearStateAll();
        m_progress.clear();
    }

    public synchronized void start(int id, int max) {
        Progress progress = get(id);
        progress.max = max;
        // The value returns to 0, but the end and cancel flags keep their state.
        progress.value = 0;
    }

    public synchronized void setValue(int id, int value) {
        get(id).value = value;
    }

    public synchronized void setMaxAndValue(int id, int max, int value) {
        Progress progress = get(id);
        progress.max = max;
        progress.value = value;
    }

    public synchronized void incrementBy(int id, int delta) {
        get(id).value += delta;
    }

    public synchronized int getValue(int id) {
        return get(id).value;
    }

    public synchronized int getMax(int id) {
        return get(id).max;
    }

    public synchronized void cancel(int id) {
        get(id).is_canceled = true;
        // The cancel is recorded in memory and in the holder, and isCanceled accepts either, so it
        // still reads true after the memory table is cleared.
        m_holder.cancel(id);
    }

    public synchronized boolean isCanceled(int id) {
        return get(id).is_canceled || m_holder.isCanceled(id);
    }

    public synchronized void end(int id) {
        get(id).is_end = true;
    }

    /**
     * 終了したか（プロセスの再生成後も、結果か異常が保持されていれば終了とみなす）
     */
    public synchronized boolean isEnd(int id) {
        // A stored result or error also counts as the end, even when end was never called for this
        // entry.
        return get(id).is_end || m_holder.hasMessage(id) || m_holder.isError(id);
    }

    public synchronized void setMessage(int id, int arg1, int arg2, Serializable obj) {
        m_holder.setMessage(id, arg1, arg2, obj);
    }

    public synchronized boolean hasMessage(int id) {
        return m_holder.hasMessage(id);
    }

    public synchronized int getArg1(int id) {
        return m_holder.getArg1(id);
    }

    public synchronized int getArg2(int id) {
        return m_holder.getArg2(id);
    }

    public synchronized Serializable getObj(int id) {
        return m_holder.getObj(id);
    }

    public synchronized void setError(int id, String msg) {
        m_holder.setErrorMessage(id, msg);
    }

    public synchronized boolean isError(int id) {
        return m_holder.isError(id);
    }

    public synchronized String getErrorMessage(int id) {
        return m_holder.getErrorMessage(id);
    }
}
