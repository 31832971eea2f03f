/*
 * Asks the user to confirm discarding edits with a Yes/No alert and reports the answer through
 * CloseCancelDialog. The Yes button, the No button and a cancel by Back or an outside touch each
 * look up the receiver afresh through getTarget, which prefers the parent fragment over the host
 * activity. If neither one implements the interface, the answer is dropped. Callers open the
 * dialog with the static show, which tags it with the class's simple name.
 */
package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 変更を破棄するかを確認するダイアログ.
 * 結果は親フラグメントが CloseCancelDialog ならそれに、そうでなければ Activity に知らせる.
 */
public class CancelCheckDlgFragment extends DialogFragment {

    /**
     * 確認の結果を受け取る.
     */
    public interface CloseCancelDialog {
        /** 「いいえ」、戻る、外側のタッチで閉じられた. */
        void cancelCancelDialog();

        /** 「はい」で変更の破棄が選ばれた. */
        void applyCancelDialog();
    }

    /**
     * 確認ダイアログを表示する. 編集中のダイアログが取消時に呼び出す.
     */
    public interface ShowCancelCheckListener {
        void show();
    }

    /**
     * Used as the fragment tag in show.
     */
    private static final String TAG = CancelCheckDlgFragment.class.getSimpleName();

    /**
     * The framework recreates fragments through a public no-argument constructor, so no arguments
     * can be passed here.
     */
    public CancelCheckDlgFragment() {
    }

    public static void show(FragmentManager fm) {
        new CancelCheckDlgFragment().show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("確認");
        builder.setMessage("変更を破棄しますか？");
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The receiver is looked up at click time rather than stored, so a parent or
                // activity recreated since the dialog opened is still reached.
                CloseCancelDialog target = getTarget();
                if (target != null) {
                    target.applyCancelDialog();
                }
            }
        });
        builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloseCancelDialog target = getTarget();
                if (target != null) {
                    target.cancelCancelDialog();
                }
            }
        });
        AlertDialog dlg = builder.create();
        // An outside touch cancels the dialog, which reaches onCancel and so cancelCancelDialog.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        CloseCancelDialog target = getTarget();
        if (target != null) {
            target.cancelCancelDialog();
        }
    }

    private CloseCancelDialog getTarget() {
        Fragment parent = getParentFragment();
        // The parent is checked first, so a dialog shown from a fragment answers to that fragment
        // even when the activity also implements the interface.
        if (parent instanceof CloseCancelDialog) {
            return (CloseCancelDialog) parent;
        }
        if (getActivity() instanceof CloseCancelDialog) {
            return (CloseCancelDialog) getActivity();
        }
        return null;
    }
}
