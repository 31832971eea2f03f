/*
 * Static helpers that choose between a current API and its deprecated predecessor by
 * Build.VERSION.SDK_INT, so callers need not repeat the version checks. The Serializable lookups
 * switch to the typed form from Android 13 (TIRAMISU), the Parcelable ones from Android 14, and
 * the window width from Android 11 (R). The colour filter and background helpers call one
 * non-deprecated form on every version. @SuppressWarnings silences the warnings that the fallback
 * branches raise.
 */
package jp.fenroto.evenhead.common;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 非推奨になった API を SDK のバージョンに応じて呼び分けるクラス.
 */
public class DeprecationClass {

    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * helpers.
     */
    private DeprecationClass() {
    }

    @SuppressWarnings("deprecation")
    public static Serializable getSerializable(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asking for Serializable.class accepts any serializable value, so both branches look
            // up the same kinds of values.
            return bundle.getSerializable(key, Serializable.class);
        }
        return bundle.getSerializable(key);
    }

    @SuppressWarnings("deprecation")
    public static Serializable getSerializable(Intent intent, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getSerializableExtra(key, Serializable.class);
        }
        return intent.getSerializableExtra(key);
    }

    // 型指定の getParcelable 系は Android 13 に不具合があるため 14 から使う.
    @SuppressWarnings("deprecation")
    public static Uri getUri(Intent intent, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Uri.class matches the value stored under the key, so both branches return the same
            // Uri.
            return intent.getParcelableExtra(key, Uri.class);
        }
        return intent.getParcelableExtra(key);
    }

    @SuppressWarnings("deprecation")
    public static Uri getUri(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return bundle.getParcelable(key, Uri.class);
        }
        return bundle.getParcelable(key);
    }

    @SuppressWarnings("deprecation")
    public static ArrayList<Bundle> getBundleList(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Each element is asked for as a Bundle, the same element type the unchecked fallback
            // returns.
            return bundle.getParcelableArrayList(key, Bundle.class);
        }
        return bundle.getParcelableArrayList(key);
    }

    /**
     * setColorFilter(int, Mode) の代わりに、どの版でも非推奨でない ColorFilter 版を使う.
     */
    public static void setColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    /**
     * setBackgroundDrawable の代わり. setBackground は最小 SDK (21) で使える.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // Always takes the one path, with no version check, because the API is present from the
        // minimum SDK upward.
        view.setBackground(drawable);
    }

    /**
     * 画面 (ウィンドウ) の幅をピクセルで返す.
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayWidth(WindowManager wm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return wm.getCurrentWindowMetrics().getBounds().width();
        }
        Point size = new Point();
        // getSize fills the Point passed in, and only its x is returned.
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
