/*
 * Decides, when launched, whether to forward straight to LeagueActivity or first offer to save the
 * league data already loaded, then hands the launch intent's action, data and URI grant flags to
 * LeagueActivity and finishes itself. When this activity is the task root it forwards at once.
 * When it is opened for a file, it finishes if that file is already loaded, asks to save if the
 * loaded data is modified, and otherwise forwards. Saving either writes to the current file or
 * asks SelFileDlg for a location, whose result comes back through a PauseOnResultHandler that is
 * paused and resumed along with this activity.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import jp.fenroto.evenhead.common.DeprecationClass;
import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.PauseOnResultHandler;
import jp.fenroto.evenhead.common.SelFileDlg;
import jp.fenroto.evenhead.league.LeagueApp;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.DataMgr;

public class TranslucentActivity extends FragmentActivity {

	/**
	 * Request code that pauseOnActivityResult matches to pick out the save-location result.
	 */
	private static final int REQUEST_FILE_SAVE  = 0;

	/**
	 * Every activity result is routed here, and its pause and resume calls follow this activity's
	 * onPause and onResume.
	 */
	private final ConcretePauseOnResultHandler m_on_result_handler = new ConcretePauseOnResultHandler();

    @Override
    public void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);

        if (isTaskRoot()) {
            // アプリ起動のみの処理
            openLeagueActivity();

        } else {
            // ファイル関連付け起動の処理
            Intent it = getIntent();
            FileContract contract = FileContract.getInstance(this, it.getData());
            DataMgr data = ((LeagueApp)getApplication()).getData();

            if (contract.equals(data.getFile())) {
                 // すでに操作対象が起動ファイルならば操作対象を切り替えずにアクティビティを終了する
                 finish();
            } else if (data.isModify()) {
                // Switching files would leave the modified data unsaved, so the user is asked
                // first; the dialog then calls either save() or openLeagueActivity().
                SaveCheckPreDataDlgFragment.show(getSupportFragmentManager());
            } else {
                openLeagueActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent it) {
        super.onActivityResult(request_code, result_code, it);
        // Results are not handled inline; the handler passes them to pauseOnActivityResult below.
        m_on_result_handler.onActivityResult(request_code, result_code, it);
    }

    @Override
    protected void onPause() {
        super.onPause();

        m_on_result_handler.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        m_on_result_handler.resume();
    }

    private void save() {
        DataMgr data = ((LeagueApp)getApplication()).getData();
        FileContract file = data.getFile();

        // A null file means the data has no save location yet, so the user must choose one through
        // the picker first.
        if (file == null) {
            saveAs();
        } else {
            save(file);
        }
    }

    private void save (FileContract file) {
        DataMgr data = ((LeagueApp) getApplication()).getData();
        String disp_file_name;

        // LeagueActivity is opened only after a successful write; on failure the error dialog
        // decides what happens next.
        try {
            data.save(file);

        } catch (Exception e) {
            disp_file_name = file.getDisplayPath();
            // The display path and the exception message are joined with no separator.
            String msg = disp_file_name + e.getMessage();
            ShowSaveMsgDlgFragment.show(getSupportFragmentManager(), "エラー", msg, file);
            return;
        }
        openLeagueActivity();
    }

    private void saveAs() {
        Intent it = new Intent(this, SelFileDlg.class);
        // SAVE mode asks SelFileDlg for a destination; the chosen URI comes back under the
        // SelFileIntentFile key.
        it.putExtra(getString(R.string.SelFileIntentMode), SelFileDlg.FMODE.SAVE);
        startActivityForResult(it, REQUEST_FILE_SAVE);
    }

    private void openLeagueActivity() {
        Intent it = getIntent();

        Intent next = new Intent(this, LeagueActivity.class);
        next.setAction(it.getAction());
        next.setData(it.getData());
        // Only the read and write URI grant bits are copied from the launch intent, so
        // LeagueActivity can open the same content URI; the other launch flags are dropped.
        next.addFlags(it.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // CLEAR_TOP reuses an existing LeagueActivity and removes activities above it instead of
        // stacking a second instance.
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        next.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(next);
        // Finishing keeps this forwarding activity out of the back stack.
        finish();
    }

    private class ConcretePauseOnResultHandler extends PauseOnResultHandler {

        @Override
        protected void pauseOnActivityResult(int request_code, int result_code, Intent it) {
            Uri uri;

            switch (request_code) {
            case REQUEST_FILE_SAVE:
                // Cancelling the picker neither saves nor opens the new file; the task is sent to
                // the background instead.
                if (result_code == RESULT_OK ) {
                    uri = DeprecationClass.getUri(it, getString(R.string.SelFileIntentFile));
                    FileContract contract = FileContract.getInstance(TranslucentActivity.this, uri);
                	save(contract);
                } else {
                	moveTaskToBack(true);
                	finish();
                }
                break;
            }
        }
    }

    /**
     * Asks whether to save the modified data before another file is opened: "yes" runs save(),
     * "no" opens LeagueActivity without saving, and cancelling the dialog moves the task to the
     * back and finishes. Its listeners cast the host to TranslucentActivity, so it must only be
     * shown from that activity.
     */
    public static class SaveCheckPreDataDlgFragment extends DialogFragment {

	public Dialog onCreateDialog(Bundle saved_instance_state) {
			final String MSG_SAVE_PRE_DATA = "保存していないデータが開かれています。保存しますか？";

			AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());

			dlg.setTitle("確認");
			dlg.setMessage(MSG_SAVE_PRE_DATA);
			dlg.setPositiveButton("はい", new OnSavePreDataOk());
			dlg.setNegativeButton("いいえ", new OnSavePreDataNo());

			return (dlg.create());
		}

	public void onCancel (DialogInterface dialog) {
        Activity activity = getActivity();

		activity.moveTaskToBack(true);
		activity.finish();
	}

	public static void show (android.support.v4.app.FragmentManager manager) {
	    SaveCheckPreDataDlgFragment dlg = new SaveCheckPreDataDlgFragment();

	    // The class's simple name serves as the fragment tag.
	    dlg.show(manager, SaveCheckPreDataDlgFragment.class.getSimpleName());
	}

	class OnSavePreDataOk implements DialogInterface.OnClickListener {
	    public void onClick(DialogInterface dialog, int whichButton) {
	        ((TranslucentActivity)getActivity()).save();
	    }
	}

	class OnSavePreDataNo implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
	        ((TranslucentActivity)getActivity()).openLeagueActivity();
        }
	}

    }

    /**
     * Reports a failed save and offers a retry or a cancel. The target file is stored as a URI in
     * the fragment arguments, which are kept when the fragment is re-created, and is turned back
     * into a FileContract in onCreateDialog.
     */
    public static class ShowSaveMsgDlgFragment extends DialogFragment {

        private static final String KEY_TITLE   = "title";
        private static final String KEY_MESSAGE = "message";
        private static final String KEY_FILE    = "file";

	public Dialog onCreateDialog(Bundle saved_instance_state) {
	    Activity act = getActivity();
	    AlertDialog.Builder dlg = new AlertDialog.Builder(act);
	    Bundle args = getArguments();

	    dlg.setTitle(args.getString(KEY_TITLE));
	    dlg.setMessage(args.getString(KEY_MESSAGE));

        final FileContract FILE = FileContract.getInstance(act, DeprecationClass.getUri(args,
                                                                                        KEY_FILE));

        // Retrying calls save(FileContract) with the same file, which shows this dialog again if
        // the write fails again.
        dlg.setPositiveButton("再試行", new OnSaveMsgOk(FILE));
        // Cancel gives up on saving and opens LeagueActivity anyway.
        dlg.setNegativeButton("キャンセル", new OnSaveMsgNo());

	    return (dlg.create());
	    }

	public void onCancel (DialogInterface dialog) {
        Activity activity = getActivity();

		activity.moveTaskToBack(true);
		activity.finish();
 	}

	public static void show (FragmentManager manager, String title, String message,
	                         FileContract file) {
	    ShowSaveMsgDlgFragment dlg = new ShowSaveMsgDlgFragment();
	    Bundle args = new Bundle();

	    args.putString(KEY_TITLE, title);
	    args.putString(KEY_MESSAGE, message);
	    // Only the file's URI is stored, because a Bundle holds it as a Parcelable.
	    args.putParcelable(KEY_FILE, file.getUri());
	    dlg.setArguments(args);
	    dlg.show(manager, ShowSaveMsgDlgFragment.class.getSimpleName());
	}

	private class OnSaveMsgOk implements DialogInterface.OnClickListener {

	    private final FileContract m_file;

	    private OnSaveMsgOk(FileContract file) {

	        m_file = file;
	    }

        public void onClick(DialogInterface dialog, int whichButton) {
	        ((TranslucentActivity)getActivity()).save(m_file);
	    }
	}

	private class OnSaveMsgNo implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int whichButton) {
	        ((TranslucentActivity)getActivity()).openLeagueActivity();
        }

	}

    }

}
