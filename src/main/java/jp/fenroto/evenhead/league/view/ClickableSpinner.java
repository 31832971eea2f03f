/*
 * Spinner whose click can be vetoed and which reports re-selection of the item already selected.
 * performClick consults the local OnClickListener before the normal handling. Both setSelection
 * overloads call the registered OnItemSelectedListener themselves when the position stays the
 * same.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import jp.fenroto.evenhead.common.ExtendSpinner;

/**
 * スピナ
 * 任意のときにクリック通知を受け取ることができる
 * 同じ項目が選択された場合も通知を受け取ることができる
 */
public class ClickableSpinner extends ExtendSpinner {
    // クリックイベントリスナ
    private OnClickListener m_on_click_listener = null;
    // コンストラクタ
    public ClickableSpinner(Context context) {
        super(context);
    }
    public ClickableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ClickableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }
    // クリックイベントリスナ
    public void setOnClickListener(OnClickListener a_listener) {
        m_on_click_listener = a_listener;
    }
    /**
     * When the listener returns false, super.performClick is not called and false is returned, so
     * the spinner does not react to the click.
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
        }else {
            return false;
        }
    }
    /**
     * The old position is read before super.setSelection so that the comparison sees the previous
     * state. Selecting 2 while 2 is already selected calls onItemSelected(this, view, 2, id)
     * directly; a negative position such as -1 never does.
     */
    @Override
    public void setSelection(int a_position, boolean a_animate) {
        final int a_old_position = getSelectedItemPosition();
        super.setSelection(a_position, a_animate);
        if( a_position == a_old_position && a_position >= 0 ) {
            final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if( listener != null ) {
                listener.onItemSelected(this,
                        getSelectedView(),
                        a_position,
                        getSelectedItemId());
            }
        }
    }
    /**
     * Gives the same re-selection notification as the two-argument overload, for callers that pass
     * no animate flag.
     */
    @Override
    public void setSelection(int position) {
        final int a_old_position = getSelectedItemPosition();
        super.setSelection(position);
        if( position == a_old_position && position >= 0 ) {
            final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if( listener != null ) {
                listener.onItemSelected(this,
                        getSelectedView(),
                        position,
                        getSelectedItemId());
            }
        }
    }
    /**
     * スピナクリックリスナ
     */
    public interface OnClickListener {
        /**
         * クリックイベント
         * @return true:処理続行, false:処理中断
         */
        boolean onClick();
    }
}
