/*
 * The text paint carries a gradient shader, and an endless linear animator moves a horizontal
 * offset across it. onDraw writes the offset into the shader's matrix on each frame, so the band
 * slides without the gradient being rebuilt. onSizeChanged builds the shader for the new width and
 * restarts the sweep, and onAttachedToWindow and onDetachedFromWindow restart and cancel it. The
 * stopped flag keeps all of these from starting it again after stopAnimation.
 */
package gr.dorvomex.athonitetime.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * TextView whose text shows a bright band sweeping across it, left to right, over a dimmed copy
 * of the text colour. The sweep starts when the view is shown and ends for good with
 * stopAnimation, which restores the plain text colour.
 */
public class ShinyTextView extends TextView {
    private static final long SWEEP_DURATION_MILLIS = 2000;

    private LinearGradient shineShader;
    private final Matrix shaderMatrix = new Matrix();
    private float shineOffset = 0;
    private ValueAnimator shineAnimator;
    private boolean stopped = false;

    public ShinyTextView(Context context) {
        super(context);
    }

    public ShinyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShinyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!stopped && w > 0) {
            int color = getCurrentTextColor();
            // Keeps the red, green and blue of the text colour and replaces its alpha byte with
            // 0x66, giving a faded copy of the same colour for the text outside the band.
            int dimmed = (color & 0x00FFFFFF) | 0x66000000;
            // The band is one view width wide and starts just left of the text.
            shineShader = new LinearGradient(-w, 0, 0, 0, new int[]{dimmed, color, dimmed},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            getPaint().setShader(shineShader);
            startAnimation(w);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator, so returning to the window starts a fresh sweep with the
        // shader built earlier; before the first size change there is no shader and nothing
        // starts.
        if (!stopped && shineShader != null) {
            startAnimation(getWidth());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (shineAnimator != null) {
            shineAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shineShader != null) {
            shaderMatrix.setTranslate(shineOffset, 0);
            // Moves the gradient right by shineOffset pixels before the text is painted with it.
            shineShader.setLocalMatrix(shaderMatrix);
        }
        super.onDraw(canvas);
    }

    private void startAnimation(int width) {
        if (shineAnimator != null) {
            shineAnimator.cancel();
        }
        // The offset runs from 0 to twice the width: at 0 the band sits just left of the text, at
        // w it covers the view, at 2w it has passed the right edge. For a 300 px view that is 0 to
        // 600 px every 2000 ms, then again; beyond the gradient CLAMP repeats the dimmed end
        // colour.
        shineAnimator = ValueAnimator.ofFloat(0, 2 * width);
        shineAnimator.setDuration(SWEEP_DURATION_MILLIS);
        shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shineAnimator.setInterpolator(new LinearInterpolator());
        shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shineOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        shineAnimator.start();
    }

    public void stopAnimation() {
        // Set first so later size changes or reattaching never restart the sweep.
        stopped = true;
        if (shineAnimator != null) {
            shineAnimator.cancel();
            shineAnimator = null;
        }
        shineShader = null;
        getPaint().setShader(null);
        invalidate();
    }
}
