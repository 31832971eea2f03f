/*
 * Immutable RGB triple with each component masked to 0 to 255, read and written as one 4-byte int
 * with red in the low byte.
 */
package jp.fenroto.evenhead.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * RGB の色。ファイルには Windows の COLORREF 値（0x00BBGGRR）を 4 バイトで保存する。
 */
public class RgbColor {
    private final int m_red;
    private final int m_green;
    private final int m_blue;

    public RgbColor(int red, int green, int blue) {
        m_red = red & 0xff;
        m_green = green & 0xff;
        m_blue = blue & 0xff;
    }

    public int getRed() {
        return m_red;
    }

    public int getGreen() {
        return m_green;
    }

    public int getBlue() {
        return m_blue;
    }

    public static RgbColor loadColorref(ByteBuffer buf) {
        int colorref = buf.getInt();
        // The constructor masks each argument with 0xff, so the shifts alone pick out the bytes:
        // 0x00332211 gives red 0x11, green 0x22 and blue 0x33, and the top byte is dropped.
        return new RgbColor(colorref, colorref >> 8, colorref >> 16);
    }

    public void saveColorref(DataOutputStream out) throws IOException {
        out.writeInt((m_blue << 16) | (m_green << 8) | m_red);
    }
}
