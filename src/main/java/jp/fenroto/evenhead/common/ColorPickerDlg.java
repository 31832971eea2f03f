/*
 * Builds a colour picker dialog in code: a preview strip, then for each of red, green and blue a
 * row with a label, a 0–255 slider and its number, then Cancel and OK buttons. Every slider move
 * goes through OnSeekBar, which refreshes the numbers and preview and marks the shared PickerState
 * as modified only for moves made by the user. OK only forwards to the listener from
 * setOnOkClickListener, and the dialog does not close itself. Cancel and Back both go through the
 * overridden cancel, and the colour and PickerState survive recreation through the save and
 * restore overrides.
 */
package jp.fenroto.evenhead.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog that picks an opaque colour with one slider for each of red, green and blue. OK is
 * handled by the caller; Cancel and Back ask for confirmation after a change.
 */
public class ColorPickerDlg extends Dialog {

    private static final String KEY_COLOR = "color";
    private static final String[] LABELS = {"R", "G", "B"};
    private final View m_view_preview;
    /**
     * Index 0 is red, 1 green and 2 blue, matching LABELS; init and getColor rely on this order.
     */
    private final SeekBar[] m_seek_bars = new SeekBar[3];
    private final TextView[] m_txt_values = new TextView[3];
    /**
     * Holds the modified flag and the listeners; the time picker uses the same helper.
     */
    private final PickerState m_state = new PickerState();

    private class OnSeekBar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made by init or the restore are not modifications.
            if (fromUser) {
                m_state.m_is_modify = true;
            }
            updatePreview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public ColorPickerDlg(Context context) {
        super(context);
        setTitle("色の選択");

        // dp converts density-independent units to pixels, so at density 2.0 this 16 becomes 32
        // px.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        m_view_preview = new View(context);
        root.addView(m_view_preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        for (int i = 0; i < 3; ++i) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(8), 0, 0);

            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            row.addView(label, new LinearLayout.LayoutParams(dp(24),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            m_seek_bars[i] = new SeekBar(context);
            // With the minimum at 0 and the maximum at 255, a slider's progress is the channel
            // value itself.
            m_seek_bars[i].setMax(255);
            m_seek_bars[i].setOnSeekBarChangeListener(new OnSeekBar());
            // A width of 0 with weight 1 gives the slider the room left after the 24 dp label and
            // the 40 dp number.
            row.addView(m_seek_bars[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            m_txt_values[i] = new TextView(context);
            row.addView(m_txt_values[i], new LinearLayout.LayoutParams(dp(40),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(row);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        Button btn_cancel = new Button(context);
        btn_cancel.setText("キャンセル");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        Button btn_ok = new Button(context);
        btn_ok.setText("OK");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK does nothing and the dialog stays open.
                if (m_state.m_ok_click_listener != null) {
                    m_state.m_ok_click_listener.onClick(v);
                }
            }
        });
        buttons.addView(btn_ok, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        root.addView(buttons);

        setContentView(root);
        // Applied after setContentView so the dialog window spans the full width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Progress set from code arrives with fromUser false, so the starting black does not count
        // as a change.
        init(Color.BLACK);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, so 16 at density 1.5 gives 24 and 1 at 1.25 gives 1.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private void updatePreview() {
        for (int i = 0; i < 3; ++i) {
            m_txt_values[i].setText(String.valueOf(m_seek_bars[i].getProgress()));
        }
        // getColor is always opaque, so the preview never shows a partly transparent colour.
        m_view_preview.setBackgroundColor(getColor());
    }

    /**
     * Sets the colour shown; alpha is ignored. This is not a modification.
     */
    public void init(int color) {
        // Only the colour bits are read, so 0x80FF8000 sets the sliders to 255, 128 and 0 and
        // drops the alpha.
        m_seek_bars[0].setProgress(Color.red(color));
        m_seek_bars[1].setProgress(Color.green(color));
        m_seek_bars[2].setProgress(Color.blue(color));
        // setProgress with an unchanged value fires no callback, so on the first init, where black
        // sets 0 on sliders already at 0, the numbers and preview would otherwise stay empty.
        updatePreview();
    }

    /**
     * The chosen colour, always opaque.
     */
    public int getColor() {
        // Color.rgb fills alpha with 0xFF.
        return Color.rgb(m_seek_bars[0].getProgress(), m_seek_bars[1].getProgress(),
                m_seek_bars[2].getProgress());
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        m_state.m_ok_click_listener = listener;
    }

    public void setCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
        m_state.m_cancel_listener = listener;
    }

    @Override
    public void cancel() {
        // After a change, Cancel and Back show a confirmation instead of closing.
        if (!m_state.holdCancel()) {
            super.cancel();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // The sliders are created in code without ids, so the view state saving does not cover
        // them and the colour is stored under its own key.
        bundle.putInt(KEY_COLOR, getColor());
        m_state.save(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // init takes the colour back without marking a change; m_state.restore then brings back
        // the saved state.
        init(savedInstanceState.getInt(KEY_COLOR));
        m_state.restore(savedInstanceState);
    }

    /**
     * Delegates to the shared state so the host can ask about this picker as it does about the
     * date and time pickers.
     */
    public boolean isButtonClicked() {
        return m_state.isClicked();
    }

    public void closeChildDialog() {
        m_state.closeChildDialog();
    }
}
