package gr.dorvomex.athonitetime.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.dorvomex.athonitetime.utils.time.CustomClockAdapter;

/**
 * A digital clock on one line: hours, a ":" divider, minutes, then seconds and the AM/PM text in
 * a smaller size. The view does not tick by itself: its clock adapter sets each field and blinks
 * the divider with showDivider. The divider keeps its space while hidden, so the digits do not
 * move. The digits are white: both screens show the clock on a dark panel.
 */
public class CustomDigitalClock extends LinearLayout {

    private final TextView hours;
    private final TextView divider;
    private final TextView minutes;
    private final TextView seconds;
    private final TextView ampm;
    private CustomClockAdapter clockAdapter = null;

    public CustomDigitalClock(Context context) {
        this(context, null);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBaselineAligned(true);
        hours = addField(40);
        divider = addField(40);
        divider.setText(":");
        minutes = addField(40);
        seconds = addField(18);
        ampm = addField(18);
        seconds.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics()), 0, 0, 0);
    }

    private TextView addField(int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setClockAdapter(CustomClockAdapter adapter) {
        this.clockAdapter = adapter;
    }

    public void setHours(String text) {
        hours.setText(text);
    }

    public void setMinutes(String text) {
        minutes.setText(text);
    }

    public void setSeconds(String text) {
        seconds.setText(text);
    }

    public void setAMPM(String text) {
        ampm.setText(text);
    }

    public void showDivider(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
