package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * State a picker dialog shares with its caller: the one-shot button guard, whether a change was
 * made, whether the cancel confirmation is open, and the caller's OK and Cancel handlers.
 */
class PickerState {

    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_IS_MODIFY = "is modify";
    boolean m_is_modify = false;
    CancelCheckDlgFragment.ShowCancelCheckListener m_cancel_listener = null;
    View.OnClickListener m_ok_click_listener = null;
    View.OnClickListener m_cancel_click_listener = null;
    private boolean m_is_clicked = false;
    private boolean m_is_dlg_opening = false;

    /**
     * The buttons of an AlertDialog exist only after show, so the caller's handlers are attached
     * then. Setting them on the Button replaces the default handling, which would close the
     * dialog.
     */
    DialogInterface.OnShowListener buttonAttacher(final AlertDialog dialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (m_ok_click_listener != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(m_ok_click_listener);
                }
                if (m_cancel_click_listener != null) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(m_cancel_click_listener);
                }
            }
        };
    }

    /**
     * After a change, a cancel shows the confirmation instead of closing: true then. The
     * confirmation shows once until closeChildDialog. Without a listener the cancel goes on.
     */
    boolean holdCancel() {
        if ((m_is_modify) && (m_cancel_listener != null)) {
            if (!m_is_dlg_opening) {
                m_is_dlg_opening = true;
                m_cancel_listener.show();
            }
            return true;
        }
        return false;
    }

    /**
     * One-shot guard: the first call returns false and sets the flag, and later calls return true.
     */
    boolean isClicked() {
        if (m_is_clicked) {
            return true;
        }
        m_is_clicked = true;
        return false;
    }

    /**
     * Called when the confirmation closes, so a later cancel can show it again.
     */
    void closeChildDialog() {
        m_is_dlg_opening = false;
    }

    void save(Bundle bundle) {
        bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        bundle.putBoolean(KEY_IS_MODIFY, m_is_modify);
    }

    void restore(Bundle bundle) {
        m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = bundle.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = bundle.getBoolean(KEY_IS_MODIFY);
    }
}
