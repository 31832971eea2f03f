/*
 * Static helpers with no state. drawEllipsisText draws one line of text and cuts it with a
 * trailing ellipsis when it is too wide. setListViewHeightBasedOnChildren measures every adapter
 * row and sets the ListView's height to their total, so the list needs no scrolling of its own
 * inside a scrolling parent.
 */
package jp.fenroto.evenhead.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View の描画と配置の補助.
 */
public class ViewUtil {

    private static final String ELLIPSIS = "...";

    private ViewUtil() {
    }

    /**
     * 文字列を描画する. 幅に収まらない時は末尾を「...」で省略する.
     * @param canvas 描画先
     * @param text 文字列
     * @param x 左端
     * @param y ベースライン
     * @param width 描画できる幅. 0 以下なら何も描画しない
     * @param paint 描画に使う Paint
     */
    public static void drawEllipsisText(Canvas canvas, String text, int x, int y, int width, Paint paint) {
        if ((text == null) || (width <= 0)) {
            return;
        }
        if (paint.measureText(text) <= width) {
            canvas.drawText(text, x, y, paint);
            return;
        }
        float ellipsis_width = paint.measureText(ELLIPSIS);
        String str;
        // When even the ellipsis does not fit, breakText gives how many of its dots fit. For
        // example, room for two dots draws "..".
        if (ellipsis_width > width) {
            // 「...」も収まらない時は収まる分だけ描画する.
            str = ELLIPSIS.substring(0, paint.breakText(ELLIPSIS, true, width, null));
        } else {
            // Counts the characters that fit in the width left after the ellipsis. For example,
            // width 100 with an ellipsis 12 wide leaves 88.
            int n = paint.breakText(text, true, width - ellipsis_width, null);
            // サロゲートペアの途中では切らない.
            if ((n > 0) && Character.isHighSurrogate(text.charAt(n - 1))) {
                n--;
            }
            str = text.substring(0, n) + ELLIPSIS;
        }
        canvas.drawText(str, x, y, paint);
    }

    /**
     * ListView の高さを全ての行の高さの合計にする. ScrollView の中に置く ListView に使う.
     * @param listView 対象の ListView
     * @param width 行を測る幅 (ピクセル)
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int width) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width_spec;
        if (width > 0) {
            // Padding is subtracted so rows are measured at the width they get inside the list,
            // and a negative result becomes 0.
            int inner = Math.max(0, width - listView.getPaddingLeft() - listView.getPaddingRight());
            width_spec = View.MeasureSpec.makeMeasureSpec(inner, View.MeasureSpec.EXACTLY);
        } else {
            // A width of 0 or less measures rows at their natural width.
            width_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        int count = adapter.getCount();
        int total = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            // Each row is built anew with no recycled view, so the rows the list itself shows are
            // left untouched.
            View item = adapter.getView(i, null, listView);
            ViewGroup.LayoutParams item_params = item.getLayoutParams();
            if (item_params == null) {
                // A row without layout params gets MATCH_PARENT by WRAP_CONTENT before it is
                // measured.
                item_params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(item_params);
            }
            int height_spec;
            // A positive fixed height is measured exactly. MATCH_PARENT and WRAP_CONTENT are
            // negative constants, so they fall to UNSPECIFIED and the row takes its content
            // height.
            if (item_params.height > 0) {
                height_spec = View.MeasureSpec.makeMeasureSpec(item_params.height, View.MeasureSpec.EXACTLY);
            } else {
                height_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            item.measure(width_spec, height_spec);
            total += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three rows of 40 with a divider of 2 and no padding give
        // 120 + 4 = 124.
        if (count > 1) {
            total += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list without layout params gets new ones. Otherwise only the height changes, and the
        // width and other fields are kept.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total);
        } else {
            params.height = total;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
