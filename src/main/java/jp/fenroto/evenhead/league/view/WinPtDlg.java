/*
 * Dialog for editing one point value. init fills in the name and number, a text watcher marks the
 * dialog modified and enables OK only while the field holds text, and getPoint parses the entry.
 * Cancelling a modified dialog calls the confirm listener, when one is set, instead of closing;
 * closeChildDialog must be called when that confirm dialog closes, or later cancels are ignored.
 * The clicked, confirm-open and modified flags are carried through the saved instance state.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.fenroto.evenhead.common.CancelCheckDlgFragment;
import jp.fenroto.evenhead.common.ExtendNumEditText;
import jp.fenroto.evenhead.league.R;

class WinPtDlg extends Dialog {
    private final TextView m_txt_name;
    private final ExtendNumEditText m_edit_point;
    private final Button m_btn_ok;
    private final Button m_btn_cancel;

    private static final String KEY_IS_CLICKED = "is clicked";
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";
    private static final String KEY_IS_MODIFY = "is modify";

    private boolean m_is_clicked = false;
    private boolean m_is_dlg_opening = false;           // 子ダイアログが開いているかどうか
    private boolean m_is_modify = false;                // 変更されたかどうか

    private CancelCheckDlgFragment.ShowCancelCheckListener m_listener = null;

    WinPtDlg(Context context) {
        super(context);
        setContentView(R.layout.win_pt);
        setTitle("勝ち点設定");

        m_txt_name = (TextView)findViewById(R.id.txt_wp_name);
        m_edit_point = (ExtendNumEditText)findViewById(R.id.edit_wp_point);
        m_btn_ok = (Button)findViewById(R.id.btn_wp_ok);
        m_btn_cancel = (Button)findViewById(R.id.btn_wp_cancel);

        m_edit_point.setMax(255);
        // The watcher is attached before init can run, so every later setText, including the one
        // in init, passes through it.
        m_edit_point.addTextChangedListener(new OnEditPoint());

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 変更があり確認用リスナが設定されている場合は確認ダイアログを表示し、それ以外はキャンセルする
     */
    @Override
    public void cancel() {
        // An unmodified dialog, or one with no confirm listener, closes at once; otherwise a
        // second cancel while the confirm dialog is open does nothing until closeChildDialog
        // clears the flag.
        if (!m_is_modify || m_listener == null) {
            super.cancel();
        }
        else {
            if (m_is_dlg_opening)
                return;
            m_is_dlg_opening = true;
            m_listener.show();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The flags go into the bundle from super, so they survive recreation together with the
        // view state.
        Bundle ret = super.onSaveInstanceState();
        ret.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        ret.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);
        ret.putBoolean(KEY_IS_MODIFY, m_is_modify);
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = bundle.getBoolean(KEY_IS_DLG_OPENING);
        m_is_modify = bundle.getBoolean(KEY_IS_MODIFY);
    }

    /**
     * 表示内容を初期化する
     *
     * @param name 名前
     * @param point 点数
     */
    void init(String name, int point) {
        m_txt_name.setText(name);
        m_edit_point.setText(String.valueOf(point));
        // Cleared after setText, because setText fires the watcher, which sets the flag; swapping
        // the two lines would make a freshly filled dialog count as modified.
        m_is_modify = false;
    }

    /**
     * OKボタンが押下された時のリスナを設定する
     * @param listener リスナ
     */
    void setOnOkClickListener(View.OnClickListener listener) {
        m_btn_ok.setOnClickListener(listener);
    }

    /**
     * Cancelボタンが押下された時のリスナを設定する
     * @param listener リスナ
     */
    void setOnCancelClickListener(View.OnClickListener listener) {
        m_btn_cancel.setOnClickListener(listener);
    }

    /**
     * 変更されたかどうかを確認するAlertDialog表示用リスナを設定する
     *
     * @param listener リスナ
     */
    void setShowCancelCheckListener(CancelCheckDlgFragment.ShowCancelCheckListener listener) {
        m_listener = listener;
    }

    /**
     * OK stays disabled while the field is empty, so the text is a number here.
     */
    int getPoint() {
        return Integer.parseInt(m_edit_point.getText().toString());
    }

    /**
     * クリックされているかどうかを返す
     * なお、クリックされていない時は、クリックされたことを保持し次回の呼び出しはtrueが返る
     *
     * @return クリックされているかどうか
     */
    boolean isClicked() {
        // Only onRestoreInstanceState can set the flag back, and only to a saved value.
        if (m_is_clicked) {
            return true;
        }
        else {
            m_is_clicked = true;
            return false;
        }
    }

    /**
     * Lets the next cancel on a modified dialog show the confirm dialog again.
     */
    void closeChildDialog() {
        m_is_dlg_opening = false;
    }

    /**
     * Watches the point field for edits.
     */
    private class OnEditPoint implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Any change marks the dialog modified, including the text set by init, which init
            // then clears.
            m_is_modify = true;
            m_btn_ok.setEnabled(editable.length() > 0);
        }
    }
}
