package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

public class MyHtmlLocalImageGetter implements Html.ImageGetter {

    Context context;
    /**
     * Only 2 has an effect; the one-argument constructor leaves 0, meaning no filter.
     */
    int filterMode;

    /**
     * Each RGB channel becomes 255 minus its value and alpha stays; red 200 becomes 55.
     */
    final float[] invertMatrix = new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    };

    public MyHtmlLocalImageGetter(Context context){
        super();
        this.context = context;
    }

    public MyHtmlLocalImageGetter(Context context, int filterMode){
        super();
        this.context = context;
        this.filterMode = filterMode;
    }

    /**
     * An HTML ImageGetter which allows HTML resources to be loaded by [resource-name] identifier:
     * e.g. <pre>some HTML text in the body <img src="some-image-file-name-without-extension" /></pre>
     * With filter mode 2 the drawable's colors are inverted.
     */
    @Override
    public Drawable getDrawable(String source) {

        //To refer an image resource just put the name of the resource in your html.
        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        // Falls back to the framework's own drawables when the app has none by that name.
        if (id == 0) {
            // the drawable resource wasn't found in our package, maybe it is a stock android drawable?
            id = context.getResources().getIdentifier(source, "drawable", "android");
        }
        if (id == 0) {
            Log.e("HtmlTextView", "source could not be found: " + source);
            return null;
        } else {

            Drawable d = context.getResources().getDrawable(id).mutate();
            // Removes any earlier filter, so modes other than 2 draw the drawable unfiltered.
            d.clearColorFilter();

            // Without bounds the drawable would draw at zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            if (filterMode == 2){
                d.setColorFilter(new ColorMatrixColorFilter(invertMatrix));
            }

            return d;
        }
    }
}
