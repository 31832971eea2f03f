package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.fenroto.evenhead.league.R;

/**
 * バージョン表示ダイアログ。
 */
public class VersionDlg extends Dialog {

	/**
	 * Bundle key under which m_is_clicked is saved and restored.
	 */
	private static final String KEY_IS_CLICKED = "is clicked";

	private boolean m_is_clicked	= false; // クリック済みかどうかを保持する

	/**
	 * インスタンスを初期化する。
	 * 
	 * @param context コンテキスト
	 */
     VersionDlg(Context context) {
	    super(context);

	    setContentView(R.layout.version);
	    setTitle("バージョン情報");
	    
		TextView app_name		= (TextView)findViewById(R.id.txt_ver_appname);
		TextView copyright		= (TextView)findViewById(R.id.txt_ver_copyright);
		TextView link_manual	= (TextView)findViewById(R.id.txt_ver_manual);
		TextView policy			= (TextView)findViewById(R.id.txt_ver_policy);
		Button btn_ok			= (Button)	findViewById(R.id.btn_ver_ok);

		app_name.	setText(getAppName());
		copyright.	setText(getCopyright());

		link_manual.setLinksClickable(true);
		link_manual.setText(fromHtml("<a href=\"http://app-docs.example/manual/league.htm\">マニュアル</a>"));
		// LinkMovementMethod is what makes the anchor open on tap; setText alone only renders it
		// as a link.
		link_manual.setMovementMethod(LinkMovementMethod.getInstance());
        policy.     setLinksClickable(true);
        policy.     setText(fromHtml("<a href=\"http://app-docs.example/manual/league/policy.htm\">プライバシーポリシー</a>"));
        policy.     setMovementMethod(LinkMovementMethod.getInstance());
		btn_ok.		setOnClickListener(new OnOk());

	    Window dlg_wnd = this.getWindow();

	    // Full width and content height; this is set after setContentView so it applies to the
	    // inflated layout.
	    dlg_wnd.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

	// ==========================================================================
	// ========== イベント関数
	// ==========================================================================

	// --------------------------------------------------------------------------
	// インスタンス状態保存
	// --------------------------------------------------------------------------
	/**
	 * インスタンス状態保存イベント。 インスタンス状態を保存する。
	 */
	@Override
	public Bundle onSaveInstanceState () {
	    Bundle bundle = super.onSaveInstanceState();

	    // The flag is added to the bundle built by the base Dialog, so the view state saved there
	    // is kept.
	    bundle.putBoolean(KEY_IS_CLICKED, m_is_clicked);
	    return bundle;
	}

	// --------------------------------------------------------------------------
	// インスタンス状態復元
	// --------------------------------------------------------------------------
	/**
	 * インスタンス状態復元イベント。 インスタンス状態を復元する。
	 */
	@Override
	public void onRestoreInstanceState (Bundle bundle) {
	    super.onRestoreInstanceState(bundle);

	    // A missing key reads as false, so the button stays active.
	    m_is_clicked = bundle.getBoolean(KEY_IS_CLICKED);
	}

	// ==========================================================================
	// ========== プライベート関数
	// ==========================================================================

	// --------------------------------------------------------------------------
	// アプリ名文字列取得
	// --------------------------------------------------------------------------
	/**
	 * アプリ名を取得する。
	 * @return 取得した文字列
	 */
	private String getAppName () {
		
		Context			context	= getContext();
		// " Ver." is appended before the lookup, so if the package is not found the result ends in
		// " Ver." with no version number.
		String			name	= context.getString(R.string.app_name) + " Ver.";
		PackageManager	pm		= context.getPackageManager();

		try {
			// Flags 0 fetch only basic package info, which is enough for versionName.
			PackageInfo	pack_info	= pm.getPackageInfo(context.getPackageName(), 0);
			
			return name + pack_info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return name;
		}
	}

	// --------------------------------------------------------------------------
	// HTML文字列変換
	// --------------------------------------------------------------------------
	/**
	 * Html文字列をフォーマットして取得する。
	 * 
	 * @param source フォーマットするソース文字列
	 * @return 変換結果
	 */
	private Spanned fromHtml (String source) {
	    return Html.fromHtml(source);
	}

	// --------------------------------------------------------------------------
	// 著作権文字列取得
	// --------------------------------------------------------------------------
	/**
	 * 著作権文字列を取得する。
	 * @return 取得した文字列
	 */
	private String getCopyright () {
	    return "Copyright (C) 2024-2025 Sample Works";
	}

	// ==========================================================================
	// ========== ネスト型
	// ==========================================================================

	// --------------------------------------------------------------------------
	// 閉じるボタン選択処理
	// --------------------------------------------------------------------------
	private class OnOk implements Button.OnClickListener {
		
		/**
		 * 閉じるボタン選択時の処理。 ダイアログを閉じる。
		 */
		public void onClick(View v) {
			// A second tap, even a quick one before the dialog closes, returns here, so cancel()
			// runs only once.
			if (m_is_clicked) {
				return;
			}
			m_is_clicked = true;
	
			cancel();
		}
	}
}
