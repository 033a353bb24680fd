package org.sufficientlysecure.htmltextview;

/**
 * Stand-in for html-textview's HtmlResImageGetter: loads the drawable named in an
 * {@code <img src="name">} of the text view's HTML; with theme 2 (dark) its colours are inverted,
 * as the project's MyHtmlLocalImageGetter does.
 */
public class HtmlResImageGetter extends MyHtmlLocalImageGetter {

    public HtmlResImageGetter(HtmlTextView textView) {
        super(textView.getContext());
    }

    public HtmlResImageGetter(HtmlTextView textView, int theme) {
        super(textView.getContext(), theme);
    }
}
