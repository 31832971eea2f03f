/*
 * Both result callbacks wrap their arguments in a Runnable and pass it to dispatch. dispatch runs
 * it at once only while resumed with an empty queue, and otherwise appends it to the queue. resume
 * drains the queue in arrival order, so results keep their order even when one arrives while older
 * ones are still waiting. Subclasses implement pauseOnActivityResult and may override
 * pauseOnRequestPermissionsResult.
 */
package jp.fenroto.evenhead.common;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Activity の結果とパーミッション要求の結果を、一時停止中は溜めておき再開時に順に処理するクラス.
 * 最初は一時停止の状態である. Activity の onResume で resume、onPause で pause を呼ぶ.
 */
public abstract class PauseOnResultHandler {

    private final ArrayList<Runnable> m_queue = new ArrayList<>();
    /**
     * Starts paused, so results that arrive before the first resume are queued.
     */
    private boolean m_is_paused = true;

    public PauseOnResultHandler() {
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                pauseOnActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                pauseOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }

    public void pause() {
        m_is_paused = true;
    }

    /**
     * 溜めておいた呼び出しを順に処理し、以後は pause まで直ちに処理する.
     */
    public void resume() {
        m_is_paused = false;
        // 処理中に pause された時は残りを溜めたままにする.
        while (!m_is_paused && !m_queue.isEmpty()) {
            // Each call is removed before it runs, so a pause inside it leaves only the later
            // calls queued.
            m_queue.remove(0).run();
        }
    }

    private void dispatch(Runnable call) {
        // Checking the queue as well means that a result arriving while older calls wait, for
        // example from inside a queued call during resume, goes behind them instead of jumping
        // ahead.
        if (m_is_paused || !m_queue.isEmpty()) {
            m_queue.add(call);
        } else {
            call.run();
        }
    }

    /**
     * 一時停止していない時に Activity の結果を処理する.
     */
    protected abstract void pauseOnActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 一時停止していない時にパーミッション要求の結果を処理する. 既定では何もしない.
     */
    protected void pauseOnRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
    }
}
