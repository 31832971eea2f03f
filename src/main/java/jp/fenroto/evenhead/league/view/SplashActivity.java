/*
 * Starts TranslucentActivity in a new task with the launching intent's action and data, then
 * finishes at once so this activity is never left on screen.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * スプラッシュ アクティビティ クラス
 * TranslucentActivity を起動して終了する
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Intent activity = new Intent(this, TranslucentActivity.class);
		activity.setAction(intent.getAction());
		activity.setData(intent.getData());
		// Only the URI read and write grant flags are forwarded; all other incoming flags are
		// masked off.
		activity.addFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        activity.addCategory(Intent.CATEGORY_DEFAULT);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(activity);

		finish();
	}
}
