/*
 * Renders an activity's decor view into an ARGB bitmap, draws the dialog showing last (as
 * Host.dialog reports it) centred on top, and writes the result as a PNG. It also walks the same
 * view trees depth first, in child order, to list what a person could read. Only visible views
 * count, and a hidden view hides its whole subtree.
 */
package jp.fenroto.evenhead.league;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees of a screen: a PNG of it (native graphics) and its visible texts.
 */
public final class Screen {
    private Screen() {
    }

    /** Saves the activity's window, and the dialog above it if one shows, as a PNG. */
    public static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Puts state-animated drawables straight into their end state, so the picture shows
        // settled buttons rather than a transition frame.
        root.jumpDrawablesToCurrentState();
        // Bitmap.createBitmap rejects a width or height of zero, which a window that has not been
        // laid out yet reports, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the window. For example, a 1080x1920 window and an 800x600
            // dialog shift the canvas by (140, 660).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible texts: the buttons with their state, other texts, and any open dialog. */
    public static List<String> texts(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = Host.dialog();
        if (dialog instanceof AlertDialog) {
            lines.add("dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            // Items are read only when the dialog has a list view, so a message-only alert lists
            // no items.
            CharSequence[] items = ((AlertDialog) dialog).getListView() == null ? null
                    : shadowOf((AlertDialog) dialog).getItems();
            if (items != null) {
                for (CharSequence item : items) {
                    lines.add("  item: " + item);
                }
            }
            collect(dialog.getWindow().getDecorView(), lines);
        } else if (dialog != null) {
            lines.add("dialog:");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // A GONE or INVISIBLE view returns here, so none of its children are listed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so it must be tested first; otherwise a button would appear as
        // plain text, without its brackets and disabled mark.
        if (view instanceof Button) {
            lines.add("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
