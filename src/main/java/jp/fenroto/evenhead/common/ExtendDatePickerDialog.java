package jp.fenroto.evenhead.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker whose OK and Cancel buttons are handled by the caller, and whose cancel asks for
 * confirmation after a change.
 */
public class ExtendDatePickerDialog extends DatePickerDialog {

    private final PickerState m_state = new PickerState();

    /**
     * month is zero-based, as in Calendar.
     */
    public ExtendDatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int dayOfMonth) {
        super(context, callBack, year, month, dayOfMonth);

        setOnShowListener(m_state.buttonAttacher(this));
    }

    @Override
    public void cancel() {
        if (!m_state.holdCancel()) {
            super.cancel();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        m_state.m_is_modify = true;
        super.onDateChanged(view, year, month, dayOfMonth);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        m_state.save(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_state.restore(savedInstanceState);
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
        m_state.m_cancel_listener = listener;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        m_state.m_ok_click_listener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        m_state.m_cancel_click_listener = listener;
    }

    public boolean isClicked() {
        return m_state.isClicked();
    }

    public void closeChildDialog() {
        m_state.closeChildDialog();
    }
}
