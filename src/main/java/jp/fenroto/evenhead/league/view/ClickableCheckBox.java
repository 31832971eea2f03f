/*
 * Check box whose click can be vetoed. performClick first asks its own OnClickListener, and only
 * when that returns true, or when none is set, does it run the normal click handling that toggles
 * the box.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * クリックイベントを通知可能なチェックボックス
 */
public class ClickableCheckBox extends AppCompatCheckBox {
    // クリックイベントリスナ
    private OnClickListener m_on_click_listener = null;
    // コンストラクタ
    public ClickableCheckBox(Context context) {
        super(context, null);
    }
    public ClickableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }
    public ClickableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the listener returns false, super.performClick is skipped, so the checked state does not
     * change and false is returned.
     */
    @Override
    public boolean performClick() {
        boolean a_handled = true;
        // 通知
        if( m_on_click_listener != null ) {
            a_handled = m_on_click_listener.onClick();
        }
        // スーパークラスのイベントを実行
        if( a_handled ) {
            return super.performClick();
        }
        return false;
    }
    /**
     * Package-private overload taking this class's own listener type, separate from the
     * View.OnClickListener setter; passing null removes the veto.
     */
    void setOnClickListener(OnClickListener a_listener) {
        m_on_click_listener = a_listener;
    }
    /**
     * チェックボックスクリックイベントリスナ
     */
    public interface OnClickListener{
        /**
         * クリックイベント
         * @return true:処理続行, false:処理中断
         */
        boolean onClick();
    }
}
