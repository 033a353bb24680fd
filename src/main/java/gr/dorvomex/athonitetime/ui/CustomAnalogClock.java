package gr.dorvomex.athonitetime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import gr.dorvomex.athonitetime.utils.time.CustomClockAdapter;

import java.util.Calendar;

/**
 * A twelve-hour dial with hour, minute and second hands, drawn for the time last given to
 * setTime. The view does not tick by itself: its clock adapter sets the time (world or Byzantine)
 * once a second and invalidates it.
 */
public class CustomAnalogClock extends View {

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calendar time = Calendar.getInstance();
    private CustomClockAdapter clockAdapter = null;

    public CustomAnalogClock(Context context) {
        this(context, null);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        facePaint.setColor(Color.rgb(250, 250, 245));
        rimPaint.setColor(Color.rgb(60, 60, 60));
        rimPaint.setStyle(Paint.Style.STROKE);
        handPaint.setColor(Color.rgb(40, 40, 40));
        handPaint.setStrokeCap(Paint.Cap.ROUND);
        secondPaint.setColor(Color.rgb(192, 0, 0));
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setClockAdapter(CustomClockAdapter adapter) {
        this.clockAdapter = adapter;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the offered sides, or 200dp when neither side is bounded.
        int fallback = (int) (200 * getResources().getDisplayMetrics().density);
        int w = resolveSize(fallback, widthMeasureSpec);
        int h = resolveSize(fallback, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) * 0.95f;
        if (r <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, r, facePaint);
        rimPaint.setStrokeWidth(r * 0.04f);
        canvas.drawCircle(cx, cy, r, rimPaint);

        // 60 marks; every fifth (the hours) is longer and thicker.
        for (int i = 0; i < 60; i++) {
            boolean hour = i % 5 == 0;
            handPaint.setStrokeWidth(r * (hour ? 0.03f : 0.01f));
            drawRadial(canvas, cx, cy, i / 60f, r * (hour ? 0.82f : 0.9f), r * 0.95f, handPaint);
        }

        float seconds = time.get(Calendar.SECOND);
        float minutes = time.get(Calendar.MINUTE) + seconds / 60f;
        float hours = time.get(Calendar.HOUR) + minutes / 60f;

        handPaint.setStrokeWidth(r * 0.06f);
        drawRadial(canvas, cx, cy, hours / 12f, -r * 0.1f, r * 0.5f, handPaint);
        handPaint.setStrokeWidth(r * 0.04f);
        drawRadial(canvas, cx, cy, minutes / 60f, -r * 0.1f, r * 0.75f, handPaint);
        secondPaint.setStrokeWidth(r * 0.015f);
        drawRadial(canvas, cx, cy, seconds / 60f, -r * 0.15f, r * 0.85f, secondPaint);
        canvas.drawCircle(cx, cy, r * 0.05f, secondPaint);
    }

    /**
     * Draws a line along the direction given as a fraction of a full turn clockwise from 12
     * o'clock, from distance "from" to distance "to" from the center.
     */
    private void drawRadial(Canvas canvas, float cx, float cy, float turn, float from, float to, Paint paint) {
        double angle = turn * 2 * Math.PI;
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        canvas.drawLine(cx + from * sin, cy - from * cos, cx + to * sin, cy - to * cos, paint);
    }
}
