/*
 * Declares how a display element reports its width and height for an EnumViewPlace and draws
 * itself, or its separator, into a given rectangle on a Canvas with a supplied Paint.
 */
package jp.fenroto.evenhead.league.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 表示要素を描画するインターフェース
 *
 */
public interface Painter {
    int getWidth(EnumViewPlace place);
    int getHeight(EnumViewPlace place);
    void paint(Canvas canvas, EnumViewPlace place, int left, int top, int width, int height, Paint paint);
    void paint_separator(Canvas canvas, EnumViewPlace place, int left, int top, int width, int height, Paint paint);
    String getTitle();
}
