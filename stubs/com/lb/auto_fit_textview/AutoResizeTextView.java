/*
 * Before each measure it shrinks the text 1 px at a time, from the size last set down to the
 * minimum, until the widest line fits the width. This stub does not check the height, which the
 * real AutoResizeTextView also fits.
 */
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for AutoFitTextView's AutoResizeTextView: a TextView that shrinks its text, from the
 * size set down to the minimum size set (in sp; 8sp until set), until each line of the text fits
 * its width on one line.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            TextPaint paint = new TextPaint(getPaint());
            float size = mMaxTextSize;
            paint.setTextSize(size);
            while (size > mMinTextSize && Layout.getDesiredWidth(getText(), paint) > width) {
                size = Math.max(mMinTextSize, size - 1);
                paint.setTextSize(size);
            }
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
