/*
 * Lays out children as a LinearLayout, but each measure pass first passes one seventh of the
 * offered width to WeekButton.setSuggestedWidth.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithMaxWidth extends LinearLayout {

	public LinearLayoutWithMaxWidth(Context context) {
		super(context);
	}
	public LinearLayoutWithMaxWidth(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer division drops the remainder: 700 px and 703 px both give 100.
		WeekButton.setSuggestedWidth(MeasureSpec.getSize(widthMeasureSpec)/7);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
