package com.hamondigital.unlock;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Stand-in for UnlockBar: a slider whose thumb, dragged from the start to the end, calls
 * OnUnlockListener.onUnlock; let go before the end, it slides back. A touch that does not start
 * on the thumb is ignored.
 */
public class UnlockBar extends SeekBar {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener mOnUnlockListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getProgress() >= 95 && mOnUnlockListener != null) {
                    mOnUnlockListener.onUnlock();
                }
                ObjectAnimator.ofInt(UnlockBar.this, "progress", 0).setDuration(200).start();
            }
        });
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        mOnUnlockListener = onUnlockListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() - getThumbOffset() + getThumb().getBounds().right) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
