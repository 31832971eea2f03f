package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker whose OK and Cancel buttons are handled by the caller, and whose cancel asks for
 * confirmation after a change.
 */
public class ExtendDatePickerDialog extends DatePickerDialog {

    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_IS_MODIFY = "is modify";
    private View.OnClickListener m_ok_click_listener = null;
    private View.OnClickListener m_cancel_click_listener = null;
    private boolean m_is_clicked = false;
    private boolean m_is_dlg_opening = false;
    private boolean m_is_modify = false;
    private CancelCheckDlgFragment.ShowCancelCheckListener m_cancel_listener = null;

    /**
     * The buttons exist only after show, so the listeners are attached here. Setting them on the
     * Button replaces the default handling, which would close the dialog.
     */
    private class ShowListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialog) {
            if (m_ok_click_listener != null) {
                Button button = getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(m_ok_click_listener);
            }
            if (m_cancel_click_listener != null) {
                Button button = getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(m_cancel_click_listener);
            }
        }
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public ExtendDatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int dayOfMonth) {
        super(context, callBack, year, month, dayOfMonth);

        setOnShowListener(new ShowListener());
    }

    @Override
    public void cancel() {
        // After a change, cancel shows a confirmation instead of closing. m_is_dlg_opening blocks
        // a second confirmation until closeChildDialog resets it.
        if ((m_is_modify) && (m_cancel_listener != null)) {
            if (!m_is_dlg_opening) {
                m_is_dlg_opening = true;
                m_cancel_listener.show();
            }
            return;
        }
        super.cancel();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        m_is_modify = true;
        super.onDateChanged(view, year, month, dayOfMonth);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        bundle.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        bundle.putBoolean(KEY_IS_MODIFY, m_is_modify);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = savedInstanceState.getBoolean(KEY_IS_MODIFY);
    }

    /**
     * A null date leaves the limit unset.
     */
    public void setMinDate(Calendar date) {
        if (date != null) {
            getDatePicker().setMinDate(date.getTimeInMillis());
        }
    }

    public void setMaxDate(Calendar date) {
        if (date != null) {
            getDatePicker().setMaxDate(date.getTimeInMillis());
        }
    }

    /**
     * Without a listener, cancel closes the dialog even after a change.
     */
    public void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
        m_cancel_listener = listener;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        m_ok_click_listener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        m_cancel_click_listener = listener;
    }

    /**
     * One-shot guard: the first call returns false and sets the flag, and later calls return true.
     */
    public boolean isClicked() {
        if (m_is_clicked) {
            return true;
        }
        m_is_clicked = true;
        return false;
    }

    /**
     * Called when the confirmation closes, so a later cancel can show it again.
     */
    public void closeChildDialog() {
        m_is_dlg_opening = false;
    }
}
