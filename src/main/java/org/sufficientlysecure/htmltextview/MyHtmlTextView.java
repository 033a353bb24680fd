/*
 * HtmlTextView subclass that exposes only the single-argument constructor and adds no behaviour.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;

public class MyHtmlTextView extends HtmlTextView {

    public MyHtmlTextView(Context context) {
        super(context);
    }
}
