/*
 * Wraps a file: or content: Uri together with the application context, so that its bytes, display
 * name and write access are reached the same way for both schemes. isFile picks java.io for file:
 * and the ContentResolver for everything else. Reads are buffered fully in memory, while writes go
 * straight to the target. The static equals and isParent compare Uris from the storage access
 * framework by document id and authority, and isParent falls back to the path. Instances compare
 * and hash by their Uri alone.
 */
package jp.fenroto.evenhead.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイル（file: または content: の Uri）の情報と入出力。
 */
public class FileContract {
    private final Context m_context;
    private final Uri m_uri;

    private FileContract(Context context, Uri uri) {
        // Only the application context is kept, so the instance can outlive an activity without
        // holding on to it.
        m_context = context.getApplicationContext();
        m_uri = uri;
    }

    public static FileContract getInstance(Context context, Uri uri) {
        return new FileContract(context, uri);
    }

    public Uri getUri() {
        return m_uri;
    }

    private boolean isFile() {
        return "file".equals(m_uri.getScheme());
    }

    /**
     * 内容全体を読み込んだストリームを返す（available() がファイルサイズになる）
     */
    public InputStream openInputStream() throws IOException {
        // try-with-resources allows a null resource, so a null stream from the resolver reaches
        // the check below instead of failing on close.
        try (InputStream in = isFile() ? new FileInputStream(m_uri.getPath())
                : m_context.getContentResolver().openInputStream(m_uri)) {
            if (in == null) {
                throw new FileNotFoundException(m_uri.toString());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream and otherwise at least one byte into the
            // non-empty buffer.
            while ((len = in.read(buf)) > 0) {
                bytes.write(buf, 0, len);
            }
            // The source is closed before the caller gets the copy, and available() then gives the
            // whole size, so a 10,000-byte file reports 10000.
            return new ByteArrayInputStream(bytes.toByteArray());
        }
    }

    /**
     * 内容を切り詰めて書き込むストリームを返す（バッファしない）
     */
    public OutputStream openOutputStream() throws IOException {
        // Both branches truncate: FileOutputStream replaces the contents by default, and "wt" asks
        // the provider to write after truncating.
        OutputStream out = isFile() ? new FileOutputStream(m_uri.getPath())
                : m_context.getContentResolver().openOutputStream(m_uri, "wt");
        if (out == null) {
            throw new FileNotFoundException(m_uri.toString());
        }
        return out;
    }

    /**
     * 表示用のパス（file: はパス、content: は表示名）
     */
    public String getDisplayPath() {
        if (isFile()) {
            return m_uri.getPath();
        }
        // Only the display name column is queried, and the cursor is closed by the try.
        try (Cursor cur = m_context.getContentResolver().query(m_uri,
                new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            if ((cur != null) && cur.moveToFirst() && !cur.isNull(0)) {
                return cur.getString(0);
            }
        } catch (RuntimeException e) {
            // 問い合わせできないプロバイダは Uri の末尾で表す
        }
        String name = m_uri.getLastPathSegment();
        // A Uri with no path segment is shown whole.
        return (name != null) ? name : m_uri.toString();
    }

    public boolean canWrite() {
        if (isFile()) {
            return new File(m_uri.getPath()).canWrite();
        }
        // Passes when write permission on the Uri was granted to this process or to the calling
        // one.
        return m_context.checkCallingOrSelfUriPermission(m_uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String getDocumentId(Context context, Uri uri) {
        try {
            // The document form is tried first, so a tree Uri that also names a document yields
            // that document's id rather than the tree's.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                return DocumentsContract.getDocumentId(uri);
            }
            if (DocumentsContract.isTreeUri(uri)) {
                return DocumentsContract.getTreeDocumentId(uri);
            }
        } catch (IllegalArgumentException e) {
            // ドキュメントの Uri ではない
        }
        return null;
    }

    /**
     * 同じファイルか
     */
    public static boolean equals(Context context, Uri a, Uri b) {
        if ((a == null) || (b == null)) {
            return false;
        }
        // Plain equality comes first; otherwise two different Uris match when both yield the same
        // document id under the same authority.
        if (a.equals(b)) {
            return true;
        }
        String id_a = getDocumentId(context, a);
        // String.valueOf keeps a null authority on a from throwing.
        return (id_a != null) && id_a.equals(getDocumentId(context, b))
                && String.valueOf(a.getAuthority()).equals(b.getAuthority());
    }

    /**
     * child が parent（ツリーまたはフォルダ）の下にあるか
     */
    public static boolean isParent(Context context, Uri parent, Uri child) {
        if ((parent == null) || (child == null)
                || !String.valueOf(parent.getAuthority()).equals(child.getAuthority())) {
            return false;
        }
        String parent_id = getDocumentId(context, parent);
        String child_id = getDocumentId(context, child);
        if ((parent_id != null) && (child_id != null)) {
            // The added "/" keeps an id such as "a" from counting as the parent of "ab/x", and an
            // id never counts as its own parent.
            return child_id.startsWith(parent_id + "/");
        }
        String parent_path = parent.getPath();
        String child_path = child.getPath();
        // The same prefix rule is applied to the paths when either Uri has no document id.
        return (parent_path != null) && (child_path != null) && child_path.startsWith(parent_path + "/");
    }

    @Override
    public boolean equals(Object obj) {
        // Only exact Uri equality counts here, unlike the static equals, which also matches by
        // document id.
        return (obj instanceof FileContract) && m_uri.equals(((FileContract)obj).m_uri);
    }

    @Override
    public int hashCode() {
        return m_uri.hashCode();
    }

    @Override
    public String toString() {
        return m_uri.toString();
    }
}
