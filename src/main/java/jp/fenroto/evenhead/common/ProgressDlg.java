/*
 * Horizontal ProgressDialog that ProgressTask drives through ProgressDisplay. Closing goes to a
 * CloseProgressListener when the caller has set one, and otherwise the dialog dismisses itself.
 */
package jp.fenroto.evenhead.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 横棒の進捗ダイアログ.
 */
public class ProgressDlg extends ProgressDialog implements ProgressDisplay {

    /**
     * 進捗表示を閉じる時の処理.
     */
    public interface CloseProgressListener {
        void close();
    }

    private CloseProgressListener m_close_listener = null;

    public ProgressDlg(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
    }

    public void setCloseProgressListener(CloseProgressListener listener) {
        m_close_listener = listener;
    }

    @Override
    public void setProgress(int value, int max, String message) {
        // The max is set before the value, so the value is placed against the new max and not the
        // old one.
        setMax(max);
        setProgress(value);
        // A null message keeps the text already shown, and ProgressTask only ever passes null.
        if (message != null) {
            setMessage(message);
        }
    }

    /**
     * リスナーがあればそれに閉じる処理を任せ、無ければ自身を閉じる.
     */
    @Override
    public void closeProgress() {
        if (m_close_listener != null) {
            m_close_listener.close();
        } else {
            dismiss();
        }
    }
}
