package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner whose choices open in its own dialog. A ClickCheckListener lets the host allow only one
 * child dialog at a time, and the host saves and restores an open dialog through
 * saveManagedDialogs and restoreManagedDialogs.
 */
public class ExtendSpinner extends Spinner {

    private static final String KEY_IS_SHOWING = "is showing";
    private ClickCheckListener m_click_check_listener = null;
    private AlertDialog m_popup = null;
    private Runnable m_run_restore = null;

    /**
     * Host flag shared with its other child dialogs.
     */
    public interface ClickCheckListener {
        /** The popup is about to open. */
        void openDialog();

        /** true keeps the popup from opening. */
        boolean isDialogOpening();

        /** The popup has closed. */
        void closeDialog();
    }

    /**
     * Shows the adapter's drop-down views as a single-choice list.
     */
    private static class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapter m_adapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            m_adapter = adapter;
        }

        @Override
        public int getCount() {
            return m_adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return m_adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return m_adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return m_adapter.getDropDownView(position, convertView, parent);
        }
    }

    private class OnPickItem implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The public setSelection, so a subclass can react to the same item picked again.
            setSelection(which);
            dialog.dismiss();
        }
    }

    private class OnPopupDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (m_popup == dialog) {
                m_popup = null;
            }
            if (m_click_check_listener != null) {
                m_click_check_listener.closeDialog();
            }
        }
    }

    // MODE_DIALOG: the platform drop-down would otherwise open on a drag over the spinner,
    // bypassing performClick.
    public ExtendSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public ExtendSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public ExtendSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, MODE_DIALOG);
    }

    public void setClickCheckListener(ClickCheckListener listener) {
        m_click_check_listener = listener;
    }

    @Override
    public boolean performClick() {
        if (m_popup != null || getAdapter() == null) {
            return true;
        }
        if (m_click_check_listener != null) {
            if (m_click_check_listener.isDialogOpening()) {
                return true;
            }
            m_click_check_listener.openDialog();
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        showPopup();
        return true;
    }

    private void showPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getPrompt() != null) {
            builder.setTitle(getPrompt());
        }
        builder.setSingleChoiceItems(new DropDownAdapter(getAdapter()), getSelectedItemPosition(),
                new OnPickItem());
        m_popup = builder.create();
        m_popup.setOnDismissListener(new OnPopupDismiss());
        m_popup.show();
    }

    /**
     * Closes the popup, for example before the host window goes away. The listener is told
     * through the dismissal.
     */
    public void closeDialog() {
        if (m_run_restore != null) {
            removeCallbacks(m_run_restore);
            m_run_restore = null;
        }
        if (m_popup != null) {
            m_popup.dismiss();
        }
    }

    /**
     * @return whether the popup is open, for restoreManagedDialogs
     */
    public Bundle saveManagedDialogs() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_SHOWING, (m_popup != null) && m_popup.isShowing());
        return bundle;
    }

    /**
     * Reopens the popup if it was open. Posted, so it shows once this view is attached, above the
     * host window. state may be null.
     */
    public void restoreManagedDialogs(Bundle state) {
        if ((state == null) || !state.getBoolean(KEY_IS_SHOWING)) {
            return;
        }
        m_run_restore = new Runnable() {
            @Override
            public void run() {
                m_run_restore = null;
                if ((m_popup != null) || (getAdapter() == null)) {
                    return;
                }
                if (m_click_check_listener != null) {
                    m_click_check_listener.openDialog();
                }
                showPopup();
            }
        };
        post(m_run_restore);
    }
}
