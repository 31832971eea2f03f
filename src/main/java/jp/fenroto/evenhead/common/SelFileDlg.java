/*
 * Sets no content view and forwards to the system document picker. On first creation it launches
 * ACTION_CREATE_DOCUMENT with a suggested name when the mode is SAVE, and ACTION_OPEN_DOCUMENT
 * otherwise. onActivityResult then returns the chosen Uri to the caller and finishes.
 * getDefaultName builds the suggested name from the caller's current file and first filter. Extra
 * keys come from string resources, so the caller must use the same resources.
 */
package jp.fenroto.evenhead.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import jp.fenroto.evenhead.league.R;

/**
 * ファイル選択. 読込・保存するファイルを Android のドキュメント選択画面で選ばせ、その Uri を返す.
 * <p>
 * 受け取る Extra (キーはアプリの文字列リソース): SelFileIntentMode (FMODE),
 * SelFileIntentFile (現在のファイルの Uri, 省略可), SelFileIntentFilter (FilterList, 省略可),
 * SelFileIntentFilterIndex (int, 省略可). 結果は RESULT_OK と SelFileIntentFile の Uri.
 */
public class SelFileDlg extends Activity {

    /** 読込か保存か. */
    public enum FMODE {
        LOAD,
        SAVE
    }

    /** ファイルの種類. */
    public static class Filter implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Only the extension is kept, and the description argument is dropped.
         */
        private final String m_extension;

        /**
         * @param description 説明 (ドキュメント選択画面には出ない)
         * @param extension 拡張子 (ドット無し). "*" は全てのファイル
         */
        public Filter(String description, String extension) {
            m_extension = extension;
        }

        public String getExtension() {
            return m_extension;
        }
    }

    /** ファイルの種類の一覧. */
    public static class FilterList implements Serializable {
        private static final long serialVersionUID = 1L;
        private final ArrayList<Filter> m_filters = new ArrayList<>();

        public void addFilter(Filter filter) {
            m_filters.add(filter);
        }

        /**
         * Null for an empty list, and getDefaultName then keeps the default extension.
         */
        Filter getFirst() {
            return m_filters.isEmpty() ? null : m_filters.get(0);
        }
    }

    /**
     * onActivityResult checks this code and ignores results from any other request.
     */
    private static final int REQUEST_DOCUMENT = 1;
    private static final String DEFAULT_NAME = "無題";
    private static final String DEFAULT_EXTENSION = "lgu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 再生成された時は選択画面が既に開いている.
        if (savedInstanceState != null) {
            return;
        }
        Intent it = getIntent();
        Intent pick;
        // Any mode value other than FMODE.SAVE opens an existing document.
        if (DeprecationClass.getSerializable(it, getString(R.string.SelFileIntentMode)) == FMODE.SAVE) {
            pick = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            pick.putExtra(Intent.EXTRA_TITLE, getDefaultName(it));
        } else {
            pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        }
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        try {
            startActivityForResult(pick, REQUEST_DOCUMENT);
        } catch (ActivityNotFoundException e) {
            // When no picker activity exists, the caller gets RESULT_CANCELED at once.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT) {
            return;
        }
        // data can be null when the picker is backed out of. A missing Uri is treated like a
        // cancel.
        Uri uri = (data == null) ? null : data.getData();
        if ((resultCode == RESULT_OK) && (uri != null)) {
            // 次回の起動でも開けるように、与えられた権限を永続化する.
            int flags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // Only the read and write grant bits found on the result are passed, because this
                // call accepts no other flags.
                getContentResolver().takePersistableUriPermission(uri, flags);
            } catch (SecurityException e) {
                // 永続化できない Uri でも今回は使える.
            }
            Intent result = new Intent();
            result.putExtra(getString(R.string.SelFileIntentFile), (Parcelable) uri);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 保存時の既定のファイル名. 現在のファイル名 (無ければ「無題」) の拡張子を最初のフィルタのものにする.
     */
    private String getDefaultName(Intent it) {
        // Example: a current file shown as dir/report.txt with a first filter of csv gives
        // report.csv. With no current file and no usable filter, the result is DEFAULT_NAME with
        // .lgu.
        String ext = DEFAULT_EXTENSION;
        Serializable filters = DeprecationClass.getSerializable(it, getString(R.string.SelFileIntentFilter));
        if (filters instanceof FilterList) {
            Filter first = ((FilterList) filters).getFirst();
            // A null extension or the all-files "*" cannot form a file name, so the default
            // extension stays.
            if ((first != null) && (first.getExtension() != null) && !"*".equals(first.getExtension())) {
                ext = first.getExtension();
            }
        }
        Uri file = DeprecationClass.getUri(it, getString(R.string.SelFileIntentFile));
        String name = (file == null) ? "" : FileContract.getInstance(this, file).getDisplayPath();
        // Only the part after the last slash is kept. With no slash, lastIndexOf gives -1 and the
        // whole name stays.
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = DEFAULT_NAME;
        }
        String suffix = "." + ext;
        // The comparison ignores case, so Data.LGU is returned as is and does not become
        // Data.LGU.lgu.
        if (name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot: .hidden becomes .hidden.lgu, while a.b becomes a.lgu.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + suffix;
    }
}
