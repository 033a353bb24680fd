/*
 * The state is a fade level (shadowAlpha, 0 to 1) and a vertical offset. draw reads both on every
 * frame. setShadowTopOffset and setShadowVisible change them, then invalidate so the next frame
 * uses the new values. A running fade is always cancelled before another starts or the level is
 * set directly, so only one animator writes shadowAlpha at a time.
 */
package gr.dorvomex.athonitetime.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a soft shadow over its content, shadowTopOffset pixels from its top, so
 * the toolbar above seems to float over the page. The shadow can fade in and out.
 */
public class DrawShadowFrameLayout extends FrameLayout {
    /**
     * Converted to pixels once in the constructor, e.g. 4 dp is 8 px at density 2.
     */
    private static final int SHADOW_HEIGHT_DP = 4;
    private static final long FADE_DURATION_MILLIS = 250;

    /**
     * Runs from part-transparent black at the top of the strip to fully transparent at its foot,
     * so the shadow fades out downward.
     */
    private final GradientDrawable shadowDrawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x44000000, 0x00000000});
    private int shadowHeight;
    private int shadowTopOffset = 0;
    private float shadowAlpha = 1f;
    private ValueAnimator fadeAnimator;

    public DrawShadowFrameLayout(Context context) {
        this(context, null);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowHeight = Utilities.dpToPixels(context, SHADOW_HEIGHT_DP);
        // ViewGroups skip their own draw by default; clearing the flag makes the framework call
        // the draw override so the shadow gets painted.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the children, so the shadow lies on top of the content.
        if (shadowAlpha > 0) {
            shadowDrawable.setBounds(0, shadowTopOffset, getWidth(), shadowTopOffset + shadowHeight);
            // Scales the 0 to 1 fade level to the drawable's 0 to 255 alpha, e.g. 0.5 gives
            // Math.round(127.5) = 128.
            shadowDrawable.setAlpha(Math.round(255 * shadowAlpha));
            shadowDrawable.draw(canvas);
        }
    }

    public void setShadowTopOffset(int shadowTopOffset) {
        this.shadowTopOffset = shadowTopOffset;
        invalidate();
    }

    public void setShadowVisible(boolean shadowVisible, boolean animate) {
        float target = shadowVisible ? 1f : 0f;
        // Cancelled first so an older fade cannot keep writing shadowAlpha after the new target is
        // chosen.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (!animate || shadowAlpha == target) {
            shadowAlpha = target;
            invalidate();
            return;
        }
        // Starts from the current level, so reversing mid-fade carries on smoothly, e.g. from 0.4
        // back to 1 over 250 ms.
        fadeAnimator = ValueAnimator.ofFloat(shadowAlpha, target);
        fadeAnimator.setDuration(FADE_DURATION_MILLIS);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shadowAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeAnimator.start();
    }
}
