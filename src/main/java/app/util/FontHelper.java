/*
 * Applies typefaces from the assets fonts folder to text views. Each Typeface is cached by file
 * name, so each asset is read at most once per process.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {

    /**
     * The map is a plain HashMap that loadTypeface both reads and writes, so calls should stay on
     * a single thread such as the UI thread.
     */
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    @NonNull
    private static Typeface loadTypeface(@NonNull Context context, @NonNull String fontName) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * A view that is neither a check box nor a text view is left unchanged. If the named font
     * asset is missing, createFromAsset throws instead of falling back.
     */
    public static void applyFont(@NonNull View view, @NonNull String fontName) {
        if (view instanceof AppCompatCheckBox) {
            ((AppCompatCheckBox) view).setTypeface(loadTypeface(view.getContext(), fontName));
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(loadTypeface(view.getContext(), fontName));
        }
    }
}
