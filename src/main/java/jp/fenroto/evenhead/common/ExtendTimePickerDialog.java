/*
 * Extends the platform time picker so that the shared PickerState tracks whether the user changed
 * the time and can hold back a cancel. The constructor passes the state's button attacher as the
 * show listener, so it runs each time the dialog is shown. onTimeChanged marks the state as
 * modified before passing the change on. The state survives recreation through the save and
 * restore overrides, written into the same bundle as the picker's own.
 */
package jp.fenroto.evenhead.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

/**
 * Time picker whose OK and Cancel buttons are handled by the caller, and whose cancel asks for
 * confirmation after a change.
 */
public class ExtendTimePickerDialog extends TimePickerDialog {

    private final PickerState m_state = new PickerState();

    public ExtendTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);

        // Registered here so that the OK and Cancel listeners given after construction are in
        // place when the dialog is shown.
        setOnShowListener(m_state.buttonAttacher(this));
    }

    @Override
    public void cancel() {
        // When holdCancel returns true, super.cancel is skipped and the dialog stays open.
        if (!m_state.holdCancel()) {
            super.cancel();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Set before super so the flag is already on while the change is passed on.
        m_state.m_is_modify = true;
        super.onTimeChanged(view, hourOfDay, minute);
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
        // Runs after super so the picker's own fields are back before the shared state is read.
        m_state.restore(savedInstanceState);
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
