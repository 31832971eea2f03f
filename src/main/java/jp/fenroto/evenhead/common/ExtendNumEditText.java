package jp.fenroto.evenhead.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field for a non-negative integer. Input above the maximum is replaced by the maximum.
 */
public class ExtendNumEditText extends EditText {

    private int m_max = Integer.MAX_VALUE;

    /**
     * Added before any caller's watcher, so callers see the clamped text last.
     */
    private class MaxWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                return;
            }
            long value;
            try {
                value = Long.parseLong(s.toString());
            } catch (NumberFormatException e) {
                // Too many digits for a long.
                value = Long.MAX_VALUE;
            }
            if (value > m_max) {
                // replace calls the watchers again, with text that is now in range.
                s.replace(0, s.length(), String.valueOf(m_max));
            }
        }
    }

    public ExtendNumEditText(Context context) {
        super(context);
        init();
    }

    public ExtendNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendNumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Digits only: no sign, no decimal point, no grouping.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new MaxWatcher());
    }

    /**
     * The current text is clamped at once if it is already above max.
     */
    public void setMax(int max) {
        m_max = max;
        Editable text = getText();
        if (text != null) {
            new MaxWatcher().afterTextChanged(text);
        }
    }
}
