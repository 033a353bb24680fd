package gr.dorvomex.athonitetime.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets once per path and reused, since every createFromAsset call
 * would load the font file again.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * Sets the asset font (e.g. "fonts/Genesis.otf") on the view. A font that cannot be loaded
     * leaves the view's typeface as it is.
     */
    public static void applyFont(Context context, TextView textView, String assetPath) {
        Typeface typeface = getTypeface(context, assetPath);
        if (typeface != null && textView != null) {
            textView.setTypeface(typeface);
        }
    }

    private static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            } catch (RuntimeException e) {
                return null;
            }
            fontCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
