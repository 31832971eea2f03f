/*
 * Turns a Serializable into Base64 text through Java object serialization and back. Both
 * directions return null on failure instead of throwing, and both use NO_WRAP so a string survives
 * the round trip.
 */
package jp.fenroto.evenhead.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 汎用の変換。
 */
public class Util {
    /**
     * オブジェクトを直列化して Base64 文字列にする
     * @param obj 対象(null可)
     * @return Base64 文字列（直列化できなければ null）
     */
    public static String SerializableToBase64(Serializable obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream closes before toByteArray is read, which flushes its buffered data into
        // bytes. A null obj is written as a null reference and decodes back to null.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * SerializableToBase64 の文字列からオブジェクトを復元する
     * @param text Base64 文字列(null可)
     * @return オブジェクト（復元できなければ null）
     */
    public static Serializable SerializableFromBase64(String text) {
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // Base64.decode throws IllegalArgumentException on malformed text, which is caught
            // along with the stream errors, so any unreadable text yields null.
            return (Serializable)in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
