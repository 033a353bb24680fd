/*
 * A ToggleButton whose text is white when checked and the accent color otherwise, set on every
 * draw and on each toggle. Its measure squares it to the shorter side unless that side's spec is
 * EXACTLY.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ToggleButton;


import gr.dorvomex.athonitetime.R;

public class WeekButton extends ToggleButton {

	public WeekButton(Context context) {
		super(context);
	}

	public WeekButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WeekButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (isChecked()) {
			setTextColor(Color.WHITE);
		} else {
			setTextColor(getResources().getColor(R.color.colorAccent));
		}


	}

	public static void setSuggestedWidth(int width) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// w holds the measured height and h the width, so the swap branches restore the size super
		// chose.
		int w = getMeasuredHeight();
		int h = getMeasuredWidth();
		if (h > 0 && w > 0) {
			// Width smaller than height: unless the height spec is EXACTLY, both sides become the
			// width, so 80×120 becomes 80×80.
			if (h < w) {
				if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
					w = h;
				} else {
					int temp = h;
					h = w;
					w = temp;
				}

			} else if (h > w) {
				// Width larger than height: unless the width spec is EXACTLY, both become the
				// height, so 120×80 becomes 80×80.
				if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
					h = w;
				} else {
					int temp = h;
					h = w;
					w = temp;
				}
			} else {
				int temp = h;
				h = w;
				w = temp;
			}

		} else {
			int temp = h;
			h = w;
			w = temp;
		}
		setMeasuredDimension(w, h);
	}

	@Override
	public void toggle() {
		super.toggle();
		if (isChecked()) {
			setTextColor(Color.WHITE);
		} else {
			setTextColor(getResources().getColor(R.color.colorAccent));
		}
	}
}
