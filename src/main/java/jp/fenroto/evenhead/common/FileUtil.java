package jp.fenroto.evenhead.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * ファイルの文字列の読み書き。文字列は Shift_JIS のバイト列で、その前にバイト数を
 * 1 または 2 バイトで置く。
 */
public class FileUtil {
    private static final Charset CHARSET = Charset.forName("Shift_JIS");

    /**
     * 固定長の文字列を読む
     * @param buf 読み込み元
     * @param length バイト数
     * @return 文字列
     * @throws java.nio.BufferUnderflowException 残りが足りない
     */
    public static String getFixString(ByteBuffer buf, int length) {
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return new String(bytes, CHARSET);
    }

    /**
     * 長さ付きの文字列を読む
     * @param buf 読み込み元
     * @param width 長さのバイト数（1 または 2）
     * @return 文字列
     * @throws java.nio.BufferUnderflowException 残りが足りない
     */
    public static String getString(ByteBuffer buf, int width) {
        int length = (width == 1) ? (buf.get() & 0xff) : (buf.getShort() & 0xffff);
        return getFixString(buf, length);
    }

    /**
     * 長さ付きの文字列を書く
     * @param out 書き込み先
     * @param str 文字列(null は空文字列)
     * @param width 長さのバイト数（1 または 2）
     */
    public static void writeString(DataOutputStream out, String str, int width) throws IOException {
        byte[] bytes = (str == null) ? new byte[0] : str.getBytes(CHARSET);
        if (bytes.length > ((width == 1) ? 0xff : 0xffff)) {
            throw new IOException("string too long: " + bytes.length + " bytes");
        }
        if (width == 1) {
            out.writeByte(bytes.length);
        } else {
            out.writeShort(bytes.length);
        }
        out.write(bytes);
    }
}
