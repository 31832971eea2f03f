package jp.fenroto.evenhead.league.view;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import java.util.Calendar;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.ExtendDatePickerDialog;
import jp.fenroto.evenhead.common.ExtendTimePickerDialog;
import jp.fenroto.evenhead.common.Observer;
import jp.fenroto.evenhead.league.data.LeagueData;

/**
 * Each dialog fragment is a public static nested class, so the framework can recreate it. Each one
 * gets its state from getActivity(), getParentFragment() and its arguments instead of holding
 * references.
 */
public class LeagueActivity extends FragmentActivity implements Observer {
    private LeagueData m_lgu_data;

    /**
     * Result entry dialog shown as a child of MatchDlgFragment. It reports the result through
     * setResult and closeChildDialog.
     */
    public static class ResultGameDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The hosting activity must be LeagueActivity, because its league data seeds the
            // result dialog.
            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final ResultGameDlg dlg = new ResultGameDlg(leagueActivity);
            // This fragment must be added through a MatchDlgFragment's child FragmentManager.
            // Otherwise the cast throws, or getParentFragment() is null and getGame() fails.
            final MatchDlgFragment fragment = (MatchDlgFragment) getParentFragment();
            dlg.init(leagueActivity.m_lgu_data, fragment.getGame());
            dlg.setShowCancelCheckListener(new ShowCancelCheckResultGameForMatchDlgListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        /**
         * Back-press and outside-touch cancellation arrive here. The buttons call dismiss(), which
         * does not reach onCancel, so every closing path informs the parent on its own.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            ((MatchDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        /**
         * The user backed out of the cancel confirmation. Only the confirmation closes, and this
         * dialog stays open for editing.
         */
        @Override
        public void cancelCancelDialog() {
            final ResultGameDlg dlg = (ResultGameDlg) getDialog();
            dlg.closeChildDialog();
        }

        /**
         * The user confirmed cancelling. The confirmation closes first, then this dialog, then the
         * parent is told its child is gone.
         */
        @Override
        public void applyCancelDialog() {
            final ResultGameDlg dlg = (ResultGameDlg) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((MatchDlgFragment) getParentFragment()).closeChildDialog();
        }

        /**
         * Private, so only code inside LeagueActivity can open this dialog.
         */
        private static void show(FragmentManager manager) {
            final ResultGameDlgFragment fragment = new ResultGameDlgFragment();
            fragment.show(manager, ResultGameDlgFragment.class.getSimpleName());
        }

        private class ShowCancelCheckResultGameForMatchDlgListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ResultGameDlg dlg = (ResultGameDlg) getDialog();

                // While isClicked() reports true the tap is ignored. No result reaches the parent
                // and nothing is dismissed.
                if (dlg.isClicked()) {
                    return;
                }

                final MatchDlgFragment fragment = (MatchDlgFragment) getParentFragment();
                // The result, home score, away score and note are handed to the parent before this
                // dialog is dismissed.
                fragment.setResult(dlg.getResult(), dlg.getHomeScore(), dlg.getAwayScore(), dlg.getNote());
                dlg.dismiss();
                fragment.closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ResultGameDlg dlg = (ResultGameDlg) getDialog();

                // Ignored while isClicked() is true, so the dialog stays open.
                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((MatchDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    /**
     * Time picker shown as a child of ScheduleGameDlgFragment. The chosen time goes back through
     * setJapanTime, and every close path calls the parent's closeChildDialog.
     */
    public static class JapanTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_TIME = "time";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            // The Calendar is read back from the arguments every time the dialog is built. A
            // recreated fragment therefore starts again from the value given to show(), not from
            // the last value the parent received.
            final Calendar japanTime = (Calendar) DeprecationClass.getSerializable(args, KEY_TIME);
            // The last argument true selects the 24-hour view.
            final ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
                    leagueActivity, new OnSetJapanTime(), japanTime.get(Calendar.HOUR_OF_DAY), japanTime.get(Calendar.MINUTE), true);
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar japanTime) {
            final JapanTimePickerDlgFragment fragment = new JapanTimePickerDlgFragment();
            final Bundle args = new Bundle();
            // Calendar is Serializable, so it can be kept in the arguments Bundle, which survives
            // fragment recreation.
            args.putSerializable(KEY_TIME, japanTime);
            fragment.setArguments(args);
            // The class's simple name is the fragment tag, so every dialog of this kind shares one
            // tag.
            fragment.show(manager, JapanTimePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetJapanTime implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Calendar.getInstance() starts from the current date and time, and only hour and
                // minute are replaced. Picking 18:30 yields today's date at 18:30, with the
                // seconds and milliseconds of the moment the time was set.
                final Calendar japanTime = Calendar.getInstance();
                japanTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                japanTime.set(Calendar.MINUTE, minute);
                fragment.setJapanTime(japanTime);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                // Ignored while isClicked() is true. In that case no time is delivered and the
                // parent is not told.
                if (dlg.isClicked()) {
                    return;
                }

                // Calling onClick with BUTTON_POSITIVE makes the platform TimePickerDialog pass
                // the picker's current hour and minute to OnSetJapanTime. The value therefore
                // reaches the parent before the dialog is dismissed and before the parent is told
                // its child closed.
                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                // Ignored while isClicked() is true, so the dialog stays open.
                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    /**
     * Date picker shown as a child of ScheduleGameDlgFragment. The chosen date goes back through
     * setJapanDate.
     */
    public static class JapanDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_DATE = "date";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar japanDate = (Calendar) DeprecationClass.getSerializable(args, KEY_DATE);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
            // unchanged.
            final ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
                    leagueActivity, new OnSetJapanDate(), japanDate.get(Calendar.YEAR), japanDate.get(Calendar.MONTH), japanDate.get(Calendar.DAY_OF_MONTH));
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar japanDate) {
            final JapanDatePickerDlgFragment fragment = new JapanDatePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_DATE, japanDate);
            fragment.setArguments(args);
            fragment.show(manager, JapanDatePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetJapanDate implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Only year, month and day are replaced, so the time of day stays at the current
                // clock. Both the picker and Calendar.MONTH count months from zero, so March
                // arrives as 2 and is stored as 2.
                final Calendar japanDate = Calendar.getInstance();
                japanDate.set(Calendar.YEAR, year);
                japanDate.set(Calendar.MONTH, month);
                japanDate.set(Calendar.DAY_OF_MONTH, day);
                fragment.setJapanDate(japanDate);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                // Ignored while isClicked() is true. In that case no date is delivered and the
                // parent is not told.
                if (dlg.isClicked()) {
                    return;
                }

                // Calling onClick with BUTTON_POSITIVE makes the platform DatePickerDialog pass
                // the current year, month and day to OnSetJapanDate. This happens before dismiss
                // and before the parent is told its child closed.
                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                // Ignored while isClicked() is true, so the dialog stays open.
                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    /**
     * Time picker shown as a child of ScheduleGameDlgFragment. The chosen time goes back through
     * setLocalTime.
     */
    public static class LocalTimePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_TIME = "time";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar localTime = (Calendar) DeprecationClass.getSerializable(args, KEY_TIME);
            final ExtendTimePickerDialog dlg = new ExtendTimePickerDialog(
                    leagueActivity, new OnSetLocalTime(), localTime.get(Calendar.HOUR_OF_DAY), localTime.get(Calendar.MINUTE), true);
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar localTime) {
            final LocalTimePickerDlgFragment fragment = new LocalTimePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_TIME, localTime);
            fragment.setArguments(args);
            fragment.show(manager, LocalTimePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetLocalTime implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Same as the Japan time: today's date with the chosen hour and minute, and
                // seconds taken from now.
                final Calendar localTime = Calendar.getInstance();
                localTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                localTime.set(Calendar.MINUTE, minute);
                fragment.setLocalTime(localTime);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                // Ignored while isClicked() is true.
                if (dlg.isClicked()) {
                    return;
                }

                // Delivers the picked time to OnSetLocalTime before dismissing, in the same order
                // as the Japan time picker.
                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendTimePickerDialog dlg = (ExtendTimePickerDialog) getDialog();

                // Ignored while isClicked() is true.
                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

    /**
     * Date picker shown as a child of ScheduleGameDlgFragment. The chosen date goes back through
     * setLocalDate.
     */
    public static class LocalDatePickerDlgFragment extends DialogFragment implements CancelCheckDlgFragment.CloseCancelDialog {
        private static final String KEY_DATE = "date";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();

            final LeagueActivity leagueActivity = (LeagueActivity) getActivity();
            final Calendar localDate = (Calendar) DeprecationClass.getSerializable(args, KEY_DATE);
            final ExtendDatePickerDialog dlg = new ExtendDatePickerDialog(
                    leagueActivity, new OnSetLocalDate(), localDate.get(Calendar.YEAR), localDate.get(Calendar.MONTH), localDate.get(Calendar.DAY_OF_MONTH));
            dlg.setShowCancelCheckListener(new ShowCancelCheckListener());
            dlg.setOnOkClickListener(new OnOkClickListener());
            dlg.setOnCancelClickListener(new OnCancelClickListener());
            return dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            super.onCancel(dialog);
        }

        @Override
        public void cancelCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
        }

        @Override
        public void applyCancelDialog() {
            final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();
            dlg.closeChildDialog();
            dlg.dismiss();
            ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
        }

        private static void show(FragmentManager manager, Calendar localDate) {
            final LocalDatePickerDlgFragment fragment = new LocalDatePickerDlgFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_DATE, localDate);
            fragment.setArguments(args);
            fragment.show(manager, LocalDatePickerDlgFragment.class.getSimpleName());
        }

        private class OnSetLocalDate implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                final ScheduleGameDlgFragment fragment = (ScheduleGameDlgFragment) getParentFragment();
                // Same as the Japan date: month is zero-based on both sides, and the time of day
                // is taken from now.
                final Calendar localDate = Calendar.getInstance();
                localDate.set(Calendar.YEAR, year);
                localDate.set(Calendar.MONTH, month);
                localDate.set(Calendar.DAY_OF_MONTH, day);
                fragment.setLocalDate(localDate);
            }
        }

        private class ShowCancelCheckListener implements CancelCheckDlgFragment.ShowCancelCheckListener {
            @Override
            public void show() {
                CancelCheckDlgFragment.show(getChildFragmentManager());
            }
        }

        private class OnOkClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                // Ignored while isClicked() is true.
                if (dlg.isClicked()) {
                    return;
                }

                // Delivers the picked date to OnSetLocalDate before dismissing, in the same order
                // as the Japan date picker.
                dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }

        private class OnCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                final ExtendDatePickerDialog dlg = (ExtendDatePickerDialog) getDialog();

                // Ignored while isClicked() is true.
                if (dlg.isClicked()) {
                    return;
                }

                dlg.dismiss();
                ((ScheduleGameDlgFragment) getParentFragment()).closeChildDialog();
            }
        }
    }

}
