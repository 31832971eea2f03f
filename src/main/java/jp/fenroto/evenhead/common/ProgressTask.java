/*
 * Polls one StateOfProgress id every 100 ms on its own thread and hands what it sees to the UI
 * thread through a main-looper Handler. Changes in value or max go to ProgressDisplay.setProgress.
 * A stored result closes the display and is then dispatched to the end Handler, and an error
 * closes the display and runs the error Runnable. The loop ends after the first result or error,
 * on stopThread, or on interrupt. Each posted Runnable rechecks m_is_stop when it runs.
 */
package jp.fenroto.evenhead.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 進捗状態を監視し、進捗表示の更新と終了・エラーの通知を UI スレッドで行うスレッド.
 * 計算そのものは別のスレッドで行われ、このスレッドは状態を参照するだけである.
 */
public class ProgressTask extends Thread {

    private static final long INTERVAL = 100;

    private final ProgressDisplay m_display;
    private final int m_no;
    private final StateOfProgress m_state;
    private final Handler m_end_handler;
    private final Runnable m_err_runnable;
    private final Handler m_ui_handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because stopThread writes it from another thread while run and the posted Runnables
     * read it.
     */
    private volatile boolean m_is_stop = false;

    /**
     * @param display 進捗の表示先
     * @param stateNo 監視する進捗状態の番号
     * @param state 進捗状態
     * @param endHandler 終了時に結果を受け取る Handler
     * @param errRunnable エラー時に UI スレッドで実行する処理. 無い時は null
     */
    public ProgressTask(ProgressDisplay display, int stateNo, StateOfProgress state,
                        Handler endHandler, Runnable errRunnable) {
        m_display = display;
        m_no = stateNo;
        m_state = state;
        m_end_handler = endHandler;
        m_err_runnable = errRunnable;
    }

    /**
     * 監視を止める. 以後は表示の更新も結果の通知も行わない. 計算そのものは止まらない.
     */
    public void stopThread() {
        m_is_stop = true;
        interrupt();
    }

    @Override
    public void run() {
        // Starting at -1 makes the first pass post the current progress, unless the state itself
        // holds -1 for both.
        int last_value = -1;
        int last_max = -1;
        while (!m_is_stop) {
            // The result is checked before the error, so when both are stored the result wins.
            if (m_state.hasMessage(m_no)) {
                // The message targets m_end_handler, but the Runnable below delivers it with
                // dispatchMessage, so handleMessage runs at once on the UI thread instead of being
                // queued.
                final Message msg = m_end_handler.obtainMessage();
                msg.obj = m_state.getObj(m_no);
                msg.arg1 = m_state.getArg1(m_no);
                msg.arg2 = m_state.getArg2(m_no);
                // 進捗表示を閉じてから結果を渡す. 同じ Runnable の中で順に行うので順序が保たれ、
                // 停止後に結果が渡ることもない.
                m_ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_is_stop) {
                            return;
                        }
                        m_display.closeProgress();
                        m_end_handler.dispatchMessage(msg);
                    }
                });
                // The thread ends after one post, and the posted Runnable finishes the work.
                return;
            }
            if (m_state.isError(m_no)) {
                m_ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_is_stop) {
                            return;
                        }
                        m_display.closeProgress();
                        if (m_err_runnable != null) {
                            m_err_runnable.run();
                        }
                    }
                });
                return;
            }

            final int value = m_state.getValue(m_no);
            final int max = m_state.getMax(m_no);
            // Only changes are posted, so a stalled task does not queue an identical update every
            // interval.
            if ((value != last_value) || (max != last_max)) {
                last_value = value;
                last_max = max;
                m_ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_is_stop) {
                            m_display.setProgress(value, max, null);
                        }
                    }
                });
            }
            // stopThread interrupts this sleep, so the thread ends without waiting out the
            // interval.
            try {
                sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
